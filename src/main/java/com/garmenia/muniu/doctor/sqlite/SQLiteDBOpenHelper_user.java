/*
 * Creates and upgrades a per-user SQLite database holding chat messages, contacts, conversation
 * summaries, group messages, groups, group members and notifications. The file name sits in a
 * static field that init() rewrites, so init must run before a helper is constructed for that
 * user; a helper built earlier keeps the default or the previous name. At schema version 2, an
 * upgrade from 1 adds one column. Any other upgrade drops all seven tables and recreates them,
 * losing their rows.
 */
package com.garmenia.muniu.doctor.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 每个用户有其独立的数据库
 */
public class SQLiteDBOpenHelper_user extends SQLiteOpenHelper {

	/**
	 * File used when init has never been called.
	 */
	private static String name = "zmz_default.sqlite";

	public static void init(String name){
		// Appends the extension, so init("u42") selects "u42.sqlite". Because the field is static,
		// the change applies to every helper created afterwards.
		SQLiteDBOpenHelper_user.name = name + ".sqlite";
	}
	
	/**
	 * Raising this makes onUpgrade run on the next open; any old-to-new pair it does not match
	 * falls into the drop-and-recreate branch.
	 */
	private static final int version = 2;

	public SQLiteDBOpenHelper_user(Context context) {
		super(context, name, null, version);
	}

	/**
	 * Every table uses an autoincrement integer id. Domain ids such as messageId are plain text
	 * columns with no unique constraint, so the schema does not reject duplicates.
	 */
	private final String createChatTableSQL = "CREATE TABLE IF NOT EXISTS chat_message(id integer primary key autoincrement,messageId varchar(50) not null,fromuser varchar(50),touser varchar(50),message varchar(100),dateTimelong long ,msgtype varchar(50),filePath varchar(100),imageUrl varchar(100),voiceUrl varchar(100),videoUrl varchar(100),duration integer,image64_str text,isDelivered smallint default 0,isDisplayed smallint default 0,isSend smallint default 0,isdelete smallint default 0)";
	private final String createUserBeanTableSQL = "CREATE TABLE IF NOT EXISTS userBean(id integer primary key autoincrement,userId varchar(50) not null,account varchar(50),password varchar(50),position varchat(50),sex varchar(2),focusBusiness varchar(50),companyName varchar(50),smallAvatar varchar(50),companyUrl varchar(50),name varchar(50),largeAvatar varchar(50),companytel varchar(50),companyAddress varchar(50),email varchar(50),phone varchar(50),education varchar(50),interests varchar(50),profession varchar(50),atBusiness varchar(50),companyDesc varchar(50),goodat varchar(50),selfintroduce varchar(50),jid varchar(50),isFriend smallint default 0,isdelete smallint default 0)";
	/**
	 * Inserts must supply modifytime, which is NOT NULL with no default.
	 */
	private final String createSMessageTableSQL = "CREATE TABLE IF NOT EXISTS simpleMessage(id integer primary key autoincrement,type smallint default 0,userId varchar(50),nickName varchar(50),jid varchar(50),headerpic_url varchar(50),cMsgid varchar(50),messageId varchar(50),dateString varchar(50),dateTimelong long,msgtype smallint,message varchar(50),groupId varchar(50),groupName varchar(50),headsmallImageUrl varchar(50),headlargerImageUrl varchar(50),modifytime long not null,notReadNumble smallint default 0,isdelete smallint default 0)";
	
	/**
	 * link_video is part of the fresh schema too, so new installs at version 2 match databases
	 * that onUpgrade's ALTER brought up from version 1.
	 */
	private final String createGroupMessageTableSQL = "CREATE TABLE IF NOT EXISTS groupMessage(id integer primary key autoincrement,groupId varchar(50),gid varchar(50),gMessageId varchar(50),msg_text varchar(50),link_image varchar(50),link_voice varchar(50),link_video varchar(100),string2ImageCode text,voice_len integer,erroCode varchar(50),erroMsg varchar(50),msg_Date long,msgType smallint,fromuser varchar(50),touser varchar(50),fromuserName varchar(50),fromouserhead varchar(50),filePath varchar(50),isSendMessage smallint default 0,isSendSuccess smallint default 0,isReaded smallint default 0,oldGroupId varchar(50),newGroupId varchar(50),gcb_newAvater varchar(50),gcb_newName varchar(50),gcb_userid varchar(50),isdelete smallint default 0)";

	private final String createGroupTableSQL = "CREATE TABLE IF NOT EXISTS mychatgroup(id integer primary key autoincrement,groupId varchar(50),name varchar(50),headsmallImageUrl varchar(50),headlargerImageUrl varchar(50),introduction varchar(50),harmastId varchar(50),harmastName varchar(50),isPrivates varchar(50),status smallint default 1,isdelete smallint default 0,picturecount smallint,membercount smallint,groupType varchar(50))";
	private final String createGroupMemberTableSQL = "CREATE TABLE IF NOT EXISTS groupMember(id integer primary key autoincrement,groupId varchar(50),userId varchar(50))";

	private final String createNotifyTableSQL = "CREATE TABLE IF NOT EXISTS mynotify(id integer primary key autoincrement,notifyId varchar(50),gid  varchar(50),gname varchar(50),gavatar varchar(50),uid varchar(50),name varchar(50),avatar varchar(50),post varchar(50),type smallint default -1,state varchar(50),date long,isGroupNotify smallint default 0,isDelete smallint default 0)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; IF NOT EXISTS also lets onUpgrade
		// call it safely after the drops.
		db.execSQL(createChatTableSQL);
		db.execSQL(createUserBeanTableSQL);
		db.execSQL(createSMessageTableSQL);
		db.execSQL(createGroupMessageTableSQL);
		db.execSQL(createGroupTableSQL);
		db.execSQL(createGroupMemberTableSQL);
		db.execSQL(createNotifyTableSQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the exact 1→2 step keeps data; a 2→3 upgrade, for example, would reach the else
		// branch and wipe every table.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("alter table groupMessage add column link_video varchar(100) ");
		} else {

			db.execSQL("DROP TABLE IF EXISTS chat_message");
			db.execSQL("DROP TABLE IF EXISTS userBean");
			db.execSQL("DROP TABLE IF EXISTS simpleMessage");
			db.execSQL("DROP TABLE IF EXISTS groupMessage");
			db.execSQL("DROP TABLE IF EXISTS mychatgroup");
			db.execSQL("DROP TABLE IF EXISTS groupMember");
			db.execSQL("DROP TABLE IF EXISTS mynotify");

			// Rebuilds the current schema after the drops, leaving all tables empty.
			onCreate(db);
		}

	}
}
