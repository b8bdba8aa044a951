/*
 * Callbacks from the stanza parsers, one for each kind of parsed result: pings, chat and group
 * messages and their receipts, presence, and IQ replies or notifications for groups and friends.
 * XmppMSGManager implements it. It answers ping gets itself and ignores ping results. Every other
 * callback is wrapped in a LocalData event for the UI.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;

/**
 * 解析器解析完一个节后的回调，由 XmppMSGManager 实现并转成 XmppEvent 通知界面。
 */
public interface XmppListener {

	/**
	 * @param type 0: 收到 get ping, 1: 收到 result ping
	 */
	void onJxaGetPingEvent(int type, String id, String from, String to);

	void onJxaMessageEvent(Message msg);

	/**
	 * XmppMSGManager wraps from and msgId into a new Message with only those two fields set.
	 */
	void onJxaGetMessageBackEvent(String from, String msgId);

	void onGroupMessageReciverEvent(GroupMessage gmsg);

	void onGroupMessageReciverBackEvent(String fromuser, String gMessageId);

	void onJxaStatusEvent(String from, String status);

	void onGroupCreatedBackEvent(IQ iq);

	void sendGroupAddMemberBack(IQ iq);

	void sendGroupDeleteMemberBack(IQ iq);

	void sendGroupQuietBack(IQ iq);

	void sendGroupLeveUpBack(IQ iq);

	void sendGroupHarmastInvitedBack(IQ iq);

	void sendGroupInvitedReBackBack(IQ iq);

	void sendGroupRequestAddBack(IQ iq);

	void sendGroupRequestDealWithBack(IQ iq);

	void sendGroupGetOfflinMessageBack(IQ iq);

	void sendGroupMakeFriendBack(IQ iq);

	void sendGroupAgreeFriendBack(IQ iq);

	void sendGroupDeleteFriendBack(IQ iq);

	void getGroupMessageOfflineNumbleBack(IQ iq);

	void getGroupOfflineMessageBack(IQ iq);

	void ReciverNOTIFY_invite(IQ iq);

	void ReciverNOTIFY_inviteprocess(IQ iq);

	void ReciverNOTIFY_requestprocess(IQ iq);

	void ReciverNOTIFY_joinrequest(IQ iq);

	void ReciverNOTIFY_personalrequest(IQ iq);

	void ReciverNOTIFY_personalrequestrefuse(IQ iq);

	void ReciverNOTIFY_personalrequestagree(IQ iq);

	void ReciverNOTIFY_personalrequestdelete(IQ iq);
}
