/*
 * Mutable record for one group or friend notification. Group fields (gid, gname, gavatar) and user
 * fields (uid, name, avatar, post) sit side by side, together with a type, a state string, a long
 * date and the isGroupNotify flag. Every field starts at its Java default (null, 0 or false) and
 * is filled only through the setters.
 */
package com.garmenia.muniu.doctor.xmpp.bean;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.NotifyType;

/**
 * 群通知与好友通知，对应 mynotify 表，getter 与表的列同名(setId 写入 notifyId 列)。
 */
public class Notify {

	private String notifyId;
	private String gid;
	private String gname;
	private String gavatar;
	private String uid;
	private String name;
	private String avatar;
	private String post;
	private NotifyType type;
	private String state;
	/**
	 * Kept as a raw long; getDate returns it with no conversion.
	 */
	private long date;
	private boolean isGroupNotify;

	/**
	 * Unlike the other setters, this one is not named after its field: it writes notifyId, which
	 * getNotifyId reads back.
	 */
	public void setId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getGavatar() {
		return gavatar;
	}

	public void setGavatar(String gavatar) {
		this.gavatar = gavatar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public NotifyType getType() {
		return type;
	}

	public void setType(NotifyType type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isGroupNotify() {
		return isGroupNotify;
	}

	public void setGroupNotify(boolean isGroupNotify) {
		this.isGroupNotify = isGroupNotify;
	}
}
