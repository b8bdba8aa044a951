/*
 * Kinds of events raised by the XMPP layer: connection state changes, login failure and logout,
 * and received IQ, message, presence and group stanzas. It also covers replies to group and friend
 * requests, group and friend notifications, group offline messages and a DEFAULT fallback. The
 * constants mix naming styles, so lookups through valueOf must use the exact spelling. ordinal()
 * follows declaration order, so inserting a constant shifts the ordinal of every constant after
 * it.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data;

public enum XmppEvent {

	/**
	 * XMPP链接状态变更事件
	 */
	XMPP_CONNECTION_STATE_CHANGED_EVENT,
	/**
	 * XMPP链接已建立事件
	 */
	XMPP_CONNECTION_ESTABLISHED_EVENT,
	/**
	 * XMPP连接断开事件
	 */
	XMPP_CONNECTION_LOST_EVENT,
	/**
	 * XMPP授权不通过事件
	 */
	XMPP_AUTH_FAILED_EVENT,

	/**
	 * XMPP登出成功事件
	 */
	XMPP_LOGOUT_SUCCESS_EVENT,
	/**
	 * XMPP发生了IQ报文接收事件
	 */
	XMPP_IQ_PACKAGE_RECEIVE_EVENT,
	/**
	 * XMPP发生了消息接收事件
	 */
	XMPP_MESSAGE_PACKAGE_RECEIVE_EVENT,
	/**
	 * 发生了消息返回接收事件
	 */
	XMPP_MESSAGE_BACK_RECEIVE_EVENT,

	/**
	 * XMPP发生了用户在线状态通知事件
	 */
	XMPP_PRESENCE_PACKAGE_RECEIVE_EVENT,
	
	/**
	 * 发生了群消息接收事件
	 */
	XMPP_GROUPMESSAGE_RECEIVE_EVENT,
	/**
	 * 发生了群消息返回接收事件
	 */
	XMPP_GROUPMESSAGE_BACK_RECEIVE_EVENT,
	/**
	 * 发生了群组创建安全事件
	 */
	XMPP_GROUPCREATED_BACK_RECEIVE_EVENT,

	/**
	 * 发生了群组增加人员安全事件
	 */
	sendGroupAddMemberBack,
	/**
	 * 发生了群组删除人员安全事件
	 */
	sendGroupDeleteMemberBack,
	
	/**
	 * Declared without a description; valueOf("sendGroupQuietBack") and switch labels depend on
	 * this exact name.
	 */
	sendGroupQuietBack,
	
	sendGroupLeveUpBack,
	/**
	 * 发生群组邀请好友加入群 成功的安全返回
	 */
	sendGroupHarmastInvitedBack,
	/**
	 * 群验证处理成功安全返回
	 */
	sendGroupInvitedReBackBack,
	
	/**
	 * 群申请加群安全返回
	 */
	sendGroupRequestAddBack,
	/**
	 * 管理员同意拒绝加群消息安全返回
	 */
	sendGroupRequestDealWithBack,
	/**
	 * 获取群主离线消息安全返回
	 */
	sendGroupGetOfflinMessageBack,
	
	/**
	 * 临时群聊请求加好友返回
	 * 
	 */
	sendGroupMakeFriendBack,
	
	/**
	 * 临时群聊同意加好友(请求)
	 * 
	 */
	sendGroupAgreeFriendBack,
	
	/**
	 * 删除好友
	 * 
	 */
	sendGroupDeleteFriendBack,
	
	
	/**
	 * 群申请人加群通知
	 * 
	 */
	NOTIFY_joinrequest,
	/**
	 * 请求处理结果
	 * 
	 */
	NOTIFY_requestprocess,
	/**
	 * 群邀加好友通知
	 * 
	 */
	NOTIFY_invite,
	/**
	 * 受邀邀请结果值
	 * 
	 */
	NOTIFY_inviteprocess,
	/**
	 * 临时群聊好友的申请加好友通知 
	 * 
	 */
	NOTIFY_personalrequest,
	/**
	 * 拒绝加好友通知
	 * 
	 */
	NOTIFY_personalrequestrefuse,
	/**
	 * 同意加好友通知
	 * 
	 */
	NOTIFY_personalrequestagree,
	/**
	 * 删除好友通知
	 *  
	 */
	NOTIFY_personalrequestdelete,
	

	/**
	 *新建群聊 
	 * 
	 */
	GROUPCHATNOTIFY,
	/**
	 *离线消息群消息数 
	 * 
	 */
	getGroupOfflineMessageNumble,
	/**
	 *群聊离线消息
	 * 
	 */
	getGroupOfflineMessage,

	/**
	 * 默认事件
	 */
	DEFAULT

}
