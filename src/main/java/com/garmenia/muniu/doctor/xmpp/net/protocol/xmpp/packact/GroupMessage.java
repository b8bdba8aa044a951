/*
 * Mutable holder for one group message, filled field by field through setters; only message type,
 * sender and message id can be read back through getters. Every field starts as null, 0 or 0L, and
 * a parser that skips a setter leaves that default in place. toString prints only type, sender,
 * group id, message id and text, so media links, dates, sender bean and group-change fields are
 * left out of its output.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact;

import com.garmenia.muniu.doctor.bean.UserBean;

/**
 * 一条群消息节(groupMessage 表): msgType 与 fromuser 由 XmppMSGManager 预先填写，其余由群消息解析器填写。
 */
public class GroupMessage {

	private MessageType msgType;
	private String fromuser;
	private String groupId;
	private String gMessageId;
	private String msg_text;
	private String link_image;
	private String link_voice;
	private String link_video;
	private String string2ImageCode;
	/**
	 * Stays 0 when no length is set, for example on a text or image message.
	 */
	private int voice_len;
	/**
	 * Stays 0L until setMsg_Date is called, so a zero value means no date was recorded.
	 */
	private long msg_Date;
	private UserBean fromUserBean;
	/**
	 * The four fields from here down are write-only in this class: they have setters but no
	 * getters and are not part of toString.
	 */
	private String oldGroupId;
	private String newGroupId;
	private String gcb_newAvater;
	private String gcb_newName;

	public MessageType getMsgType() {
		return msgType;
	}

	public void setMsgType(MessageType msgType) {
		this.msgType = msgType;
	}

	public String getFromuser() {
		return fromuser;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGMessageId() {
		return gMessageId;
	}

	public void setGMessageId(String gMessageId) {
		this.gMessageId = gMessageId;
	}

	public void setMsg_text(String msg_text) {
		this.msg_text = msg_text;
	}

	public void setLink_image(String link_image) {
		this.link_image = link_image;
	}

	public void setLink_voice(String link_voice) {
		this.link_voice = link_voice;
	}

	public void setLink_video(String link_video) {
		this.link_video = link_video;
	}

	public void setString2ImageCode(String string2ImageCode) {
		this.string2ImageCode = string2ImageCode;
	}

	public void setVoice_len(int voice_len) {
		this.voice_len = voice_len;
	}

	public void setMsg_Date(long msg_Date) {
		this.msg_Date = msg_Date;
	}

	public void setFromUserBean(UserBean fromUserBean) {
		this.fromUserBean = fromUserBean;
	}

	public void setOldGroupId(String oldGroupId) {
		this.oldGroupId = oldGroupId;
	}

	public void setNewGroupId(String newGroupId) {
		this.newGroupId = newGroupId;
	}

	public void setGcb_newAvater(String gcb_newAvater) {
		this.gcb_newAvater = gcb_newAvater;
	}

	public void setGcb_newName(String gcb_newName) {
		this.gcb_newName = gcb_newName;
	}

	@Override
	public String toString() {
		return "GroupMessage [msgType=" + msgType + ", fromuser=" + fromuser + ", groupId=" + groupId
				+ ", gMessageId=" + gMessageId + ", msg_text=" + msg_text + "]";
	}
}
