/*
 * Mutable container for one one-to-one chat message. Header values (from, to, type, date) sit
 * beside body, message id, inline data and one media URL per kind. Every field starts as null or 0
 * until its setter runs. Only fromNick has no getter.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact;

import java.util.Date;

/**
 * 一条单聊消息节: from、to、type、日期由 XmppMSGManager 预先填写，其余由 MessageParser 填写。
 */
public class Message {

	private String from;
	private String to;
	private MessageType type;
	private String fromNick;
	private String body;
	private String msgId;
	private String bob;// data 节点的 base64 内容
	private String imageUrl;
	private String voiceUrl;
	private String videoUrl;
	/**
	 * An int with default 0, so a message whose duration was never set reads back as 0, not as
	 * null.
	 */
	private int duration;
	/**
	 * getDate returns the same Date instance that was stored, so changing it from outside also
	 * changes this message.
	 */
	private Date date;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getBob() {
		return bob;
	}

	public void setBob(String bob) {
		this.bob = bob;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		// Leaves out bob, the media URLs, duration and date, which keeps a long base64 payload out
		// of logged strings.
		return "Message [from=" + from + ", to=" + to + ", type=" + type + ", fromNick=" + fromNick
				+ ", body=" + body + ", msgId=" + msgId + "]";
	}
}
