package com.evrinix.frame.utils;

/**
 * 过滤输入文字中的表情符号
 */
public class EmojiFilter {

	/**
	 * Removes emoji: every character outside the Basic Multilingual Plane (surrogate pairs), the
	 * technical, miscellaneous symbol and dingbat blocks, variation selectors, the keycap mark and
	 * the zero width joiner. Letterlike symbols and arrows such as ℃ and ↑ stay. Null gives null.
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(source.length());
		int i = 0;
		while (i < source.length()) {
			int codePoint = source.codePointAt(i);
			if (!isEmoji(codePoint)) {
				buf.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return buf.toString();
	}

	private static boolean isEmoji(int codePoint) {
		return codePoint > 0xFFFF                                // 表情图形都在辅助平面
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF)   // 杂项技术符号 (⌚ ⏰)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)   // 杂项符号、装饰符号
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)   // 杂项符号和箭头 (⭐)
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)   // 变体选择符
				|| codePoint == 0x200D                            // 零宽连接符
				|| codePoint == 0x20E3;                           // 组合用键帽
	}
}
