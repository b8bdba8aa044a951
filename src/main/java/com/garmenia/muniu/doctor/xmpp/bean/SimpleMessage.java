/*
 * Holds a conversation id and its unread count. The count starts at 0, and nothing here increments
 * or bounds it, so callers always set the whole value.
 */
package com.garmenia.muniu.doctor.xmpp.bean;

/**
 * 会话摘要(simpleMessage 表)。离线群消息计数时 id 为群 ID，notReadNumble 为未读条数。
 */
public class SimpleMessage {

	private String id;
	private int notReadNumble;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNotReadNumble() {
		return notReadNumble;
	}

	public void setNotReadNumble(int notReadNumble) {
		this.notReadNumble = notReadNumble;
	}
}
