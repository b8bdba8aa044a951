/*
 * Mutable container for one iq stanza. Header values (id, from, to, type, namespace) have getters
 * and setters, while the parsed payload is kept as a string map, a list of SimpleMessage or a
 * Notify. Of the payload fields, only smList can be read back here.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact;

import com.garmenia.muniu.doctor.xmpp.bean.Notify;
import com.garmenia.muniu.doctor.xmpp.bean.SimpleMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一个 iq 节: 头部属性与子节点的命名空间由 XmppMSGManager 填写，解析结果由各解析器填写。
 */
public class IQ {

	private String id;
	private String from;
	private String to;
	/**
	 * Null until setType is called; callers that switch on it must handle that case.
	 */
	private IQType type;
	private String nameSpace;
	/**
	 * The map is stored by reference, so later changes the caller makes to it also show here and
	 * in toString.
	 */
	private HashMap<String, String> map;
	private ArrayList<SimpleMessage> smList;
	private Notify notify;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public IQType getType() {
		return type;
	}

	public void setType(IQType type) {
		this.type = type;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public ArrayList<SimpleMessage> getSmList() {
		return smList;
	}

	public void setSmList(ArrayList<SimpleMessage> smList) {
		this.smList = smList;
	}

	public void setNotify(Notify notify) {
		this.notify = notify;
	}

	@Override
	public String toString() {
		// HashMap.toString lists entries in hash order rather than insertion order; smList and
		// notify are not printed.
		return "IQ [id=" + id + ", from=" + from + ", to=" + to + ", type=" + type + ", nameSpace="
				+ nameSpace + ", map=" + map + "]";
	}
}
