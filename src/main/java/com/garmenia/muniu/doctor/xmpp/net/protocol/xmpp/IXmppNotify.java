/*
 * Callback contract for UI objects that want XMPP events. There is one method per kind of event:
 * connection state, login and logout, single and group messages and their receipts, replies to
 * group and friend requests, and group or friend notifications that arrive as IQ packets.
 * XmppIsCallbackEnable lets a registered listener stop receiving callbacks without unregistering.
 * Every IQ-based callback receives the IQ object itself, not extracted fields.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp;

import com.garmenia.muniu.doctor.xmpp.bean.ChatMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.muniu.doctor.xmpp.pojo.LocalData;

/**
 * 界面一侧的 XMPP 事件监听器，通过 XmppEventNotifyManager.registerListener 注册，
 * 在主线程上被回调。
 */
public interface IXmppNotify {

	/**
	 * 返回 false 时本监听器不接收回调
	 */
	boolean XmppIsCallbackEnable();

	/**
	 * XmppEventNotifyManager 以 (新状态, 旧状态) 的顺序调用
	 */
	void XmppConnectStateChangedEvent(XmppConnectionState oldState, XmppConnectionState newState);

	void XmppLoginedEvent(LocalData local);

	void XmppLogoutEvent();

	void XmppOnMessageReceipt();

	/**
	 * Each arrival delivers both the protocol Message packet and a ChatMessage, so a listener gets
	 * the packet and the table-row form together.
	 */
	void XmppOnNewMessageArrivedEvent(Message msg, ChatMessage chatMessage);

	void XmppOnConflictEvent();

	void XmppOnGroupMessageReceipt();

	void XmppAuthFailedEvent(String error);

	void XmppConnectionLostEvent(String error);

	String XmppGetItemName();

	void XmppOnNewGroupMessageArrivedEvent(GroupMessage msg);

	void XmppOnCreateGroupReceipt(IQ iq);

	void sendGroupHarmastInvitedBack(IQ iq);

	void sendGroupInvitedReBackBack(IQ iq);

	void sendGroupRequestDealWithBack(IQ iq);

	void sendGroupRequestAddBack(IQ iq);

	void sendGroupAddMemberBack(IQ iq);

	void sendGroupDeleteMemberBack(IQ iq);

	void sendGroupMakeFriendBack(IQ iq);

	void sendGroupGetOfflinMessageBack(IQ iq);

	void sendGroupQuietBack(IQ iq);

	void sendGroupAgreeFriendBack(IQ iq);

	void sendGroupDeleteFriendBack(IQ iq);

	void sendGroupLeveUpBack(IQ iq);

	void getGroupOfflineMessageBack(IQ iq);

	void getGroupOfflineMessageNumbleBack(IQ iq);

	void ReciverGroupChatNotify(IQ iq);

	void ReciverNOTIFY_inviteprocess(IQ iq);

	void ReciverNOTIFY_invite(IQ iq);

	void ReciverNOTIFY_joinrequest(IQ iq);

	void ReciverNOTIFY_requestprocess(IQ iq);

	void ReciverNOTIFY_personalrequest(IQ iq);

	void ReciverNOTIFY_personalrequestagree(IQ iq);

	void ReciverNOTIFY_personalrequestdelete(IQ iq);

	void ReciverNOTIFY_personalrequestrefuse(IQ iq);
}
