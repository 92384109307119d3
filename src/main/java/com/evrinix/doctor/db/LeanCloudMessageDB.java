/*
 * Keeps received LeanCloud chat messages in a per-doctor SQLite database. Each read and write goes
 * through getDB, which first calls initLeanCloudDB so the helper matches the doctor now in
 * GlobalParameters, then opens the writable database. User and group rows are upserted by their
 * primary key, while each conversation's messages go to a table of their own that
 * insertMessageTable creates on demand. Reads check sqlite_master first, so a conversation with no
 * table yields an empty list or 0. The static dbHelper and dbDoctorId are shared by all callers
 * and are changed only inside the class lock of initLeanCloudDB.
 */
package com.evrinix.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;
import com.evrinix.frame.utils.LogUtils;

import java.util.ArrayList;

/**
 * 本地消息库：保存从 LeanCloud 收到的 chat_msg（VideoSevice 写入，消息中心读取）。
 * The database belongs to the doctor logged in (LeanCloudDBConfig.getDoctorId); a change of
 * doctor opens the other doctor's database. Message tables are made when a conversation's
 * first message is stored; reading a conversation without a table gives no rows.
 */
public class LeanCloudMessageDB {
	private static final String TAG = "LeanCloudMessageDB";
	/**
	 * Column name of the autoincrement key of every message table. Updates find their row by it,
	 * and newest-first ordering sorts on it.
	 */
	private static final String LOCAL_ID = "m_local_id";

	/**
	 * The shared helper and the doctor id it was opened for. Both are replaced together in
	 * initLeanCloudDB.
	 */
	private static LeanCloudDBHelper dbHelper;
	private static String dbDoctorId;

	static class LeanCloudDBHelper extends SQLiteOpenHelper {
		public LeanCloudDBHelper(Context c, String name) {
			// The version comes from LeanCloudDBConfig; the same value is used for every doctor's
			// database.
			super(c, name, null, LeanCloudDBConfig.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only the user and group tables are made with the database. Message tables are added
			// later, one per conversation, by insertMessageTable.
			db.execSQL("create table " + LeanCloudDBConfig.USER_TABLE + " ( user_id text primary key,"
					+ " user_nickname text, user_face text, user_type text )");
			db.execSQL("create table " + LeanCloudDBConfig.GROUP_TABLE + " ( g_id text primary key,"
					+ " g_name text, g_img text, g_type text, g_last_msg_time integer, g_ext_string15 text )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		}
	}

	/**
	 * 打开当前医生的数据库（登录后调用；already open for this doctor does nothing）
	 */
	public static synchronized void initLeanCloudDB() {
		// getDoctorId does not use its context, so null is passed. Before login the id is "", and
		// a database is still opened under the name built from it.
		String doctorId = LeanCloudDBConfig.getDoctorId(null);
		if (dbHelper != null && doctorId.equals(dbDoctorId)) {
			return;
		}
		// The previous doctor's helper is closed before the new one replaces it, so that database
		// is not left open.
		if (dbHelper != null) {
			dbHelper.close();
		}
		dbDoctorId = doctorId;
		dbHelper = new LeanCloudDBHelper(DoctorApplication.getApp(), LeanCloudDBConfig.getDBName(doctorId));
	}

	private static synchronized SQLiteDatabase getDB() {
		initLeanCloudDB();
		// getWritableDatabase creates the file and runs onCreate on first use. Reads use it too,
		// since one handle serves every method.
		return dbHelper.getWritableDatabase();
	}

	/**
	 * 用户表：the row for user_id is replaced, so it keeps the latest name and face.
	 */
	public static long insertUserTable(ContentValues values) {
		// CONFLICT_REPLACE deletes the clashing row and inserts the new one, so any column missing
		// from values becomes null instead of keeping its old value.
		return getDB().insertWithOnConflict(LeanCloudDBConfig.USER_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 群表：the row for g_id is replaced, so it keeps the latest message time and content.
	 */
	public static long insertGroupTable(ContentValues values) {
		return getDB().insertWithOnConflict(LeanCloudDBConfig.GROUP_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 消息表：tableName comes from LeanCloudDBConfig.getMessagesTableName; the row gets a new
	 * m_local_id.
	 */
	public static long insertMessageTable(String tableName, ContentValues values) {
		SQLiteDatabase db = getDB();
		// Runs on every insert; "if not exists" makes later calls leave the table and its rows as
		// they are. The name is quoted here and in every later statement on it.
		db.execSQL("create table if not exists \"" + tableName + "\" ( " + LOCAL_ID + " integer primary key autoincrement,"
				+ " m_group_id text, m_msg text, m_user_id text, m_server_id text, m_group_type text, m_user_name text,"
				+ " m_click_state integer default 0, m_msg_read_state integer default 0, m_msg_style text,"
				+ " m_ext_string16 text, m_msg_timeline integer, m_ext_string3 text, m_ext_int2 integer, m_ext_string1 text )");
		// Returns the new row id, which equals m_local_id because that column is the integer
		// primary key, or -1 if the insert fails.
		return db.insert("\"" + tableName + "\"", null, values);
	}

	/**
	 * Updates the row whose m_local_id is in values with the other values. Returns the rows
	 * changed (0 without a local id or a table).
	 */
	public static int updateMessageTable(String tableName, ContentValues values) {
		SQLiteDatabase db = getDB();
		// The key is read from values itself, so callers pass back the m_local_id they got from a
		// query.
		String localId = values.getAsString(LOCAL_ID);
		if (localId == null || !tableExists(db, tableName)) {
			LogUtils.e(TAG, "no row to update in " + tableName + " localId=" + localId);
			return 0;
		}
		// A copy is edited so the caller's values keep their m_local_id; removing the key stops
		// the update from rewriting it.
		ContentValues update = new ContentValues(values);
		update.remove(LOCAL_ID);
		return db.update("\"" + tableName + "\"", update, LOCAL_ID + "=?", new String[]{localId});
	}

	/**
	 * 会话的全部消息，最新的在前 (newest = last stored, the order the live lists insert in)
	 */
	public static ArrayList<MessageBean> queryMessageTable(String groupId) {
		return queryMessageTable(groupId, 0);
	}

	/**
	 * 会话最新的 limit 条消息，最新的在前（limit <= 0: all）
	 */
	public static ArrayList<MessageBean> queryMessageTable(String groupId, int limit) {
		ArrayList<MessageBean> list = new ArrayList<MessageBean>();
		SQLiteDatabase db = getDB();
		// groupId is turned into the table name the same way as on insert, so it must be the same
		// conversation id that was used to store the messages.
		String tableName = LeanCloudDBConfig.getMessagesTableName(groupId);
		if (!tableExists(db, tableName)) {
			return list;
		}
		// Sorting by m_local_id descending puts the newest stored row first. With limit 3 and rows
		// 1 to 10, the result is ids 10, 9 and 8.
		Cursor cursor = db.query("\"" + tableName + "\"", null, null, null, null, null,
				LOCAL_ID + " desc", limit > 0 ? String.valueOf(limit) : null);
		try {
			while (cursor.moveToNext()) {
				list.add(toMessageBean(cursor));
			}
		} finally {
			// Closed in finally so the cursor is released even if mapping a row throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * 会话未读消息数
	 */
	public static int queryMessageUnreadCount(String groupId) {
		SQLiteDatabase db = getDB();
		String tableName = LeanCloudDBConfig.getMessagesTableName(groupId);
		if (!tableExists(db, tableName)) {
			return 0;
		}
		// Counts the rows whose m_msg_read_state is still its default of 0.
		return (int) DatabaseUtils.queryNumEntries(db, "\"" + tableName + "\"", "m_msg_read_state=?", new String[]{"0"});
	}

	/**
	 * 所有会话（群表里的）未读消息总数，首页消息角标用
	 */
	public static int mainMessageUnreadCount() {
		SQLiteDatabase db = getDB();
		ArrayList<String> groupIds = new ArrayList<String>();
		// All group ids are collected and the cursor is closed first; each count then runs its own
		// query.
		Cursor cursor = db.query(LeanCloudDBConfig.GROUP_TABLE, new String[]{"g_id"}, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				groupIds.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		int count = 0;
		for (String groupId : groupIds) {
			// A conversation that is in the group table but has no message table adds 0.
			count += queryMessageUnreadCount(groupId);
		}
		return count;
	}

	/**
	 * Looks up the bare name in sqlite_master; the quotes used in the other statements are only
	 * SQL syntax around the same name.
	 */
	private static boolean tableExists(SQLiteDatabase db, String tableName) {
		return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' and name=?", new String[]{tableName}) > 0;
	}

	private static MessageBean toMessageBean(Cursor cursor) {
		MessageBean bean = new MessageBean();
		// Every column is read as a string, so integer columns such as m_click_state come back as
		// text like "0".
		bean.mLocalId = cursor.getString(cursor.getColumnIndex(LOCAL_ID));
		bean.mGroupId = cursor.getString(cursor.getColumnIndex("m_group_id"));
		bean.mMsg = cursor.getString(cursor.getColumnIndex("m_msg"));
		bean.mUserId = cursor.getString(cursor.getColumnIndex("m_user_id"));
		bean.mServerId = cursor.getString(cursor.getColumnIndex("m_server_id"));
		bean.mGroupType = cursor.getString(cursor.getColumnIndex("m_group_type"));
		bean.mNickName = cursor.getString(cursor.getColumnIndex("m_user_name"));
		bean.mMsgClickState = cursor.getString(cursor.getColumnIndex("m_click_state"));
		bean.mMsgReadState = cursor.getString(cursor.getColumnIndex("m_msg_read_state"));
		bean.mMsgStyle = cursor.getString(cursor.getColumnIndex("m_msg_style"));
		bean.mMsgTimeLine = cursor.getString(cursor.getColumnIndex("m_msg_timeline"));
		bean.mGotoInfo = cursor.getString(cursor.getColumnIndex("m_ext_string3"));
		bean.mGotoType = cursor.getString(cursor.getColumnIndex("m_ext_int2"));
		bean.mMsgFace = cursor.getString(cursor.getColumnIndex("m_ext_string1"));
		return bean;
	}
}
