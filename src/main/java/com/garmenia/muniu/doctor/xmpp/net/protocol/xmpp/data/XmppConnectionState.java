/*
 * Stages of an XMPP connection, declared in order from idle through socket connect, stream opening
 * and login checks to an established connection.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data;

public enum XmppConnectionState {

	/**
	 * 空闲状态
	 */
	XMPP_STATE_IDLE,
	/**
	 * 正在建立socket连接
	 */
	XMPP_STATE_CONNECTING_SOCKET,
	/**
	 * socket建立连接
	 */
	XMPP_STATE_SOCKET_CONNECTED,
	/**
	 * 打开XMPP流
	 */
	XMPP_STATE_OPENNING_STREAM,
	/**
	 * 正在检查协议与用户身份
	 */
	XMPP_STATE_CHECKING_LOGIN_PROTOCOL,
	/**
	 * 建立连接
	 */
	XMPP_STATE_CONNECTION_ESTABLISHED
}
