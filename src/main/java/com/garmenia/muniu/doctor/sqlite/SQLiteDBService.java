/*
 * Stores the logged-in user's chat messages, conversation summaries, notifications and contact
 * lookups in SQLite, through a SQLiteDBOpenHelper_user held by a lazily created singleton. On
 * login the order is clear, then initLoginUserId, then getInstence. clear closes the helper and
 * drops the instance, so the next getInstence builds a helper after the new id is set. Every
 * instance method is synchronized on the singleton, so database work from different threads runs
 * one call at a time. In simpleMessage, each conversation is kept to one live row, keyed by type
 * plus userId for a chat or type plus groupId for a group, by updating first and inserting only
 * when nothing matched.
 */
package com.garmenia.muniu.doctor.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.xmpp.bean.ChatMessage;
import com.garmenia.muniu.doctor.xmpp.bean.Notify;
import com.garmenia.muniu.doctor.xmpp.bean.SimpleMessage;

/**
 * 当前登录用户的数据库 (表见 SQLiteDBOpenHelper_user)。登录时先 clear 再 initLoginUserId,
 * 之后的 getInstence 打开该用户自己的数据库文件。
 */
public class SQLiteDBService {

	/** simpleMessage.type: 单聊 */
	private static final int SMESSAGE_TYPE_CHAT = 0;
	/** simpleMessage.type: 群 */
	private static final int SMESSAGE_TYPE_GROUP = 1;

	/**
	 * Null until the first getInstence, and again after clear.
	 */
	private static SQLiteDBService instence;

	private SQLiteDBOpenHelper_user helper;

	private SQLiteDBService() {
		// Built with the application context; the file it opens depends on the id given earlier to
		// initLoginUserId.
		helper = new SQLiteDBOpenHelper_user(MyApplication.getApplication());
	}

	public static synchronized SQLiteDBService getInstence() {
		if (instence == null) {
			instence = new SQLiteDBService();
		}
		return instence;
	}

	/**
	 * 关闭当前数据库, 下次 getInstence 时按新的用户重新打开
	 */
	public static synchronized void clear() {
		if (instence != null) {
			// Closing the helper closes its open database, and dropping the instance forces a new
			// helper on the next getInstence.
			instence.helper.close();
			instence = null;
		}
	}

	/**
	 * 以用户id作为数据库文件名, 须在 getInstence 之前调用
	 */
	public static void initLoginUserId(String uid) {
		// Only passes the id to the helper class and never touches an existing instance, so clear
		// must run first for a new id to take effect.
		SQLiteDBOpenHelper_user.init(uid);
	}

	public synchronized UserBean getUserBeanByUserjId(String jId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Soft-deleted rows (isdelete not 0) are skipped, and if several live rows share the jid
		// only the first one is used.
		Cursor cursor = db.rawQuery("select userId,name,smallAvatar from userBean where jid=? and isdelete=0",
				new String[] { jId });
		// Stays null when no live row matches, so callers must handle a null result.
		UserBean userBean = null;
		try {
			if (cursor.moveToFirst()) {
				userBean = new UserBean();
				userBean.setUid(cursor.getString(0));
				userBean.setName(cursor.getString(1));
				userBean.setSmallavatar(cursor.getString(2));
			}
		} finally {
			// In finally, so the cursor is closed even if reading a column throws.
			cursor.close();
		}
		return userBean;
	}

	/**
	 * 保存一条单聊消息, 并更新与该联系人的会话 (最后一条消息和未读数)
	 */
	public synchronized void saveChatMessage(ChatMessage msg, UserBean userBean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The message insert and the conversation update commit together, or both roll back.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("messageId", msg.getMessageId());
			values.put("fromuser", msg.getFromuser());
			values.put("touser", msg.getTouser());
			values.put("message", msg.getMessage());
			values.put("dateTimelong", msg.getDateTimelong());
			// The message type is stored in its string form, not as a number.
			values.put("msgtype", String.valueOf(msg.getMsgtype()));
			values.put("filePath", msg.getFilePath());
			values.put("imageUrl", msg.getImageUrl());
			values.put("voiceUrl", msg.getVoiceUrl());
			values.put("videoUrl", msg.getVideoUrl());
			values.put("duration", msg.getDuration());
			values.put("image64_str", msg.getImage64_str());
			// Booleans are stored as 1 or 0, SQLite having no boolean type.
			values.put("isDelivered", msg.isDelivered() ? 1 : 0);
			values.put("isSend", msg.isSend() ? 1 : 0);
			db.insert("chat_message", null, values);

			ContentValues sm = new ContentValues();
			sm.put("type", SMESSAGE_TYPE_CHAT);
			sm.put("userId", userBean.getUid());
			sm.put("nickName", userBean.getName());
			// The conversation's jid is the sender of msg, so this path records messages received
			// from the contact.
			sm.put("jid", msg.getFromuser());
			sm.put("headerpic_url", userBean.getSmallavatar());
			sm.put("messageId", msg.getMessageId());
			sm.put("dateTimelong", msg.getDateTimelong());
			sm.put("message", msg.getMessage());
			sm.put("modifytime", System.currentTimeMillis());
			// update returns how many live rows matched, telling whether this conversation already
			// has a row.
			int rows = db.update("simpleMessage", sm, "type=? and userId=? and isdelete=0",
					new String[] { String.valueOf(SMESSAGE_TYPE_CHAT), userBean.getUid() });
			// Example: the first message from a contact matches 0 rows, so a row is inserted with
			// notReadNumble 1; the next message updates that row and the else branch raises it to
			// 2.
			if (rows == 0) {
				sm.put("notReadNumble", 1);
				db.insert("simpleMessage", null, sm);
			} else {
				// The count is raised in SQL from the stored value; sm leaves out notReadNumble on
				// this path, so the update above keeps the old count.
				db.execSQL("update simpleMessage set notReadNumble=notReadNumble+1 where type=? and userId=? and isdelete=0",
						new Object[] { SMESSAGE_TYPE_CHAT, userBean.getUid() });
			}
			// Without this mark, endTransaction rolls back both writes.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 设置群的离线消息数 (smsg 的 id 为群id)
	 */
	public synchronized void setGroupOffLineNumble(SimpleMessage smsg) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Sets the unread count to the given value instead of adding one as the chat path does.
		values.put("notReadNumble", smsg.getNotReadNumble());
		values.put("modifytime", System.currentTimeMillis());
		int rows = db.update("simpleMessage", values, "type=? and groupId=? and isdelete=0",
				new String[] { String.valueOf(SMESSAGE_TYPE_GROUP), smsg.getId() });
		// No live group row yet, so one is inserted with its type and groupId added. These two
		// writes run outside any transaction.
		if (rows == 0) {
			values.put("type", SMESSAGE_TYPE_GROUP);
			values.put("groupId", smsg.getId());
			db.insert("simpleMessage", null, values);
		}
	}

	public synchronized void saveNotify(Notify notify) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notifyId", notify.getNotifyId());
		values.put("gid", notify.getGid());
		values.put("gname", notify.getGname());
		values.put("gavatar", notify.getGavatar());
		values.put("uid", notify.getUid());
		values.put("name", notify.getName());
		values.put("avatar", notify.getAvatar());
		values.put("post", notify.getPost());
		// The enum is stored as its ordinal and null as -1, so reordering the enum's constants
		// would change the meaning of rows already saved.
		values.put("type", notify.getType() == null ? -1 : notify.getType().ordinal());
		values.put("state", notify.getState());
		values.put("date", notify.getDate());
		values.put("isGroupNotify", notify.isGroupNotify() ? 1 : 0);
		db.insert("mynotify", null, values);
	}

	public synchronized void deleteUserBeanByUserUId(String uId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes every row with that userId outright, including soft-deleted ones, unlike the
		// reads that filter on isdelete=0.
		db.delete("userBean", "userId=?", new String[] { uId });
	}
}
