package com.evrinix.doctor.ui.chat;

/**
 * 字符串判断
 */
public class Strings {

    /**
     * null 或长度为 0 时返回 true；只有空格不算空。
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
