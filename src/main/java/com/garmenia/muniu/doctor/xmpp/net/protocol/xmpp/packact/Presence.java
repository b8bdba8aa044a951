package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact;

/**
 * 一个 presence 节，type 与 from 由 XmppMSGManager 按节的属性填写。
 */
public class Presence {

	/**
	 * 没有 type 属性的 presence 为 available(上线)。
	 */
	public enum Type {
		available
	}

	private Type type;
	private String from;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
