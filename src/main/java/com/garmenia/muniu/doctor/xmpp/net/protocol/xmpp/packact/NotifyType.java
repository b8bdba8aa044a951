package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact;

/**
 * 群通知与好友通知的类型。
 */
public enum NotifyType {
	DEFAULT,
	/** 邀请你加入群 */
	NOTIFY_invite,
	/** 邀请你加入群-处理之后返回 */
	NOTIFY_inviteprocess,
	/** 申请加入群-处理同意/拒绝之后返回 */
	NOTIFY_requestprocess,
	/** 申请加入群 */
	NOTIFY_joinrequest,
	/** 好友请求 */
	NOTIFY_personalrequest,
	/** 好友请求-拒绝 */
	NOTIFY_personalrequestrefuse,
	/** 好友请求-同意 */
	NOTIFY_personalrequestagree,
	/** 好友解除关系 */
	NOTIFY_personalrequestdelete
}
