/*
 * Carries the outcome of one XMPP event: the event type given at construction, plus optional
 * fields a handler may fill. These include the result flag, response code, credentials, connection
 * states, error text, and a message, group message, group or IQ. Unset fields stay null, except
 * the flag, which stays false, the code, which stays 0, and the error text, which stays empty.
 */
package com.garmenia.muniu.doctor.xmpp.pojo;

import com.garmenia.muniu.doctor.xmpp.bean.Group;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppEvent;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;

public class LocalData {
	private XmppEvent type = null;
	// 根据返回值设置数据的状态
	private boolean result = false;
	// 根据返回值设置数据的状态
	private int responsCode = 0;
	private String jid = null;
	private String pwd = null;
	
	private GroupMessage gmsg;
	private Group group;
	private IQ iq;
	// 保存connect之前和之后的状态值
	private XmppConnectionState newConnectionState, lastConnectionState;
	// 错误信息
	private String errorMessage = "";
	// 消息
	private Message msg;

	/**
	 * The type is not fixed by the constructor; setType can replace it later.
	 */
	public LocalData(XmppEvent type) {
		this.type = type;
	}

	public void setType(XmppEvent type) {
		this.type = type;
	}

	public XmppEvent getType() {
		return type;
	}

	public void setBoolean(boolean result) {
		this.result = result;
	}

	public boolean getBoolean() {
		return result;
	}

	public void setResponseCode(int responsCode) {
		this.responsCode = responsCode;
	}

	public int getResponseCode() {
		return responsCode;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getJid() {
		return jid;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPwd() {
		return pwd;
	}

	public void setNewConnectionState(XmppConnectionState newConnectionState) {
		this.newConnectionState = newConnectionState;
	}

	public XmppConnectionState getNewConnectionState() {
		return newConnectionState;
	}

	public void setLastConnectionState(XmppConnectionState lastConnectionState) {
		this.lastConnectionState = lastConnectionState;
	}

	public XmppConnectionState getLastConnectionState() {
		return lastConnectionState;
	}

	public void setErrorMessage(String errorMessage) {
		// Null is ignored, so getErrorMessage never returns null; it returns the empty string
		// until non-null text is set.
		if (errorMessage != null) {
			this.errorMessage = errorMessage;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setMessage(Message msg) {
		this.msg = msg;
	}

	public Message getMessage() {
		return msg;
	}

	public GroupMessage getGmsg() {
		return gmsg;
	}

	public void setGmsg(GroupMessage gmsg) {
		this.gmsg = gmsg;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public IQ getIq() {
		return iq;
	}

	public void setIq(IQ iq) {
		this.iq = iq;
	}

}
