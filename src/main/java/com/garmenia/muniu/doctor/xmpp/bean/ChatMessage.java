/*
 * Holds one single-chat message in the shape of a chat_message row. The constructor fixes the
 * sender, receiver, text, type, local file path, inline image string and the two flags. The
 * message id, the remote image, voice and video URLs and the duration are filled in later through
 * setters. The time is stored as a long rather than as a Date.
 */
package com.garmenia.muniu.doctor.xmpp.bean;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.MessageType;

import java.util.Date;

/**
 * 单聊消息，对应 chat_message 表，属性与表的列同名。
 */
public class ChatMessage {

	/**
	 * Null until setMessageId is called, because the constructor takes no id.
	 */
	private String messageId;
	private String fromuser;
	private String touser;
	private String message;
	/**
	 * Milliseconds since the epoch, taken from Date.getTime(); the constructor needs a non-null
	 * date.
	 */
	private long dateTimelong;
	private MessageType msgtype;
	private String filePath;
	private String imageUrl;
	private String voiceUrl;
	private String videoUrl;
	/**
	 * Stays 0 until setDuration is called.
	 */
	private int duration;
	private String image64_str;
	/**
	 * isDelivered and isSend are set only by the constructor and have no setters, so changing
	 * either one needs a new object.
	 */
	private boolean isDelivered;
	private boolean isSend;

	/**
	 * 收到的消息: isSend 为 false(对方发来)，isDelivered 为 true。
	 */
	public ChatMessage(String fromuser, String touser, String message, Date date, MessageType msgtype,
			String filePath, String image64_str, boolean isSend, boolean isDelivered) {
		this.fromuser = fromuser;
		this.touser = touser;
		this.message = message;
		this.dateTimelong = date.getTime();
		this.msgtype = msgtype;
		this.filePath = filePath;
		this.image64_str = image64_str;
		this.isSend = isSend;
		this.isDelivered = isDelivered;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFromuser() {
		return fromuser;
	}

	public String getTouser() {
		return touser;
	}

	public String getMessage() {
		return message;
	}

	public long getDateTimelong() {
		return dateTimelong;
	}

	public MessageType getMsgtype() {
		return msgtype;
	}

	public String getFilePath() {
		return filePath;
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

	public String getImage64_str() {
		return image64_str;
	}

	public boolean isDelivered() {
		return isDelivered;
	}

	public boolean isSend() {
		return isSend;
	}
}
