package com.evrinix.doctor.db;

import android.content.Context;

import com.evrinix.doctor.constant.GlobalParameters;

/**
 * Names used by LeanCloudMessageDB. Each doctor has a database of their own; inside it a users
 * table, a groups table and one message table per LeanCloud conversation.
 */
public class LeanCloudDBConfig {
	public static final int DATABASE_VERSION = 1;
	public static final String USER_TABLE = "lc_user";
	public static final String GROUP_TABLE = "lc_group";
	private static final String DB_NAME_PREFIX = "leancloud_message_";
	private static final String MESSAGE_TABLE_PREFIX = "lc_msg_";

	/**
	 * 会话对应的消息表名。Only letters, digits and '_' are kept, so the name is safe in SQL.
	 */
	public static String getMessagesTableName(String conversationId) {
		return MESSAGE_TABLE_PREFIX + safeName(conversationId);
	}

	/**
	 * 当前医生的数据库文件名
	 */
	public static String getDBName(String doctorId) {
		return DB_NAME_PREFIX + safeName(doctorId) + ".db";
	}

	/**
	 * 当前登录医生的 id，未登录时为 ""（never null）. The id comes from GlobalParameters; the
	 * context is not needed for it.
	 */
	public static String getDoctorId(Context context) {
		String doctorId = GlobalParameters.getInstance().getDoctorId();
		return doctorId == null ? "" : doctorId;
	}

	private static String safeName(String name) {
		return String.valueOf(name).replaceAll("[^A-Za-z0-9_]", "_");
	}
}
