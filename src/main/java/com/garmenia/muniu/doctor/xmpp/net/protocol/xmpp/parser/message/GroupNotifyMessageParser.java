/*
 * Turns one XML notification about group invitations, group join requests or friend relations into
 * a Notify, stores it, and reports it to the XMPP listener. The constructor clears the notify
 * type, creates an empty Notify, takes the SQLite service and wires an inner pull parser back to
 * this object. While startParseMessage runs, the message tag decides the type from its action
 * attribute and child tags then copy attributes into the shared Notify; how request and invite
 * tags are read depends on that type, so the message tag must precede them. A friend tag can set
 * or replace the type when the message type is sns. At document end onCallback completes the
 * Notify for that type, saves it (or, for a friend delete, removes the stored user) and calls the
 * matching listener method with the Notify wrapped in an IQ.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.muniu.doctor.sqlite.SQLiteDBService;
import com.garmenia.muniu.doctor.xmpp.bean.Notify;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.NotifyType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析for 群消息提醒
 */
public class GroupNotifyMessageParser extends BaseParser implements
		BaseXmlParser.XmlParseCallback {

	private NotifyXmlParser mParser;

	/**
	 * The DEFAULT initializer is replaced by null in the constructor, so a document whose actions
	 * match nothing keeps a null type and produces no callback.
	 */
	private NotifyType type = NotifyType.DEFAULT;

	/**
	 * Action attribute of the message tag, which selects one of the four group notify types.
	 */
	private String action;

	/**
	 * Type attribute of the message tag; friend actions count only when it equals sns.
	 */
	private String type_text;

	private String action_f;// 好友申请

	/**
	 * One Notify gathers fields from every tag; a later tag setting the same field overwrites the
	 * earlier value.
	 */
	private Notify notify;

	private SQLiteDBService dbservice;

	public GroupNotifyMessageParser(String stream, XmppListener mListener) {
		this.stream = stream;
		type = null;
		this.mListener = mListener;
		notify = new Notify();
		// Used at document end to save the notify, or to delete a user for a friend delete.
		dbservice = SQLiteDBService.getInstence();
		try {
			mParser = new NotifyXmlParser(stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始解析消息
	 */
	public void startParseMessage() {
		Mylog.d("start parsing message...");
		try {
			mParser.start();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Mylog.d("message parse done!");
	}

	@Override
	public void onTagStart(String tag) {
		Mylog.d("节点开始了: " + tag);
		if (tag.equals("message")) {
			notify.setId(mParser.getAttValue("id"));
			type_text = mParser.getAttValue("type");
			action = mParser.getAttValue("action");
			// Any other action value, or a missing one, leaves type as it was.
			if (action != null) {
				if (action.equals("invite")) {// 邀请你加入群
					type = NotifyType.NOTIFY_invite;
				} else if (action.equals("inviteprocess")) {// 邀请你加入群-处理之后返回
					type = NotifyType.NOTIFY_inviteprocess;
				} else if (action.equals("requestprocess")) {// 申请加入群-处理同意/拒绝之后返回
					type = NotifyType.NOTIFY_requestprocess;
				} else if (action.equals("joinrequest")) {// 申请加入群
					type = NotifyType.NOTIFY_joinrequest;
				}
			}

			if (tag.equals("invite")) {
				try {
					String gid = mParser.getAttributes("gid").toString();
					String gavatar = mParser.getAttributes("gavatar").toString();
					String gname = mParser.getAttributes("gname").toString();
					String uid = mParser.getAttributes("uid").toString();

					notify.setGid(gid);
					notify.setGavatar(gavatar);
					notify.setGname(gname);
					notify.setUid(uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (tag.equals("request")) {// 申请加入群
			// For requestprocess the tag holds group details plus a process result mapped to a
			// state: agree gives 已同意, refuse gives 已拒绝, anything else gives 未处理; otherwise it
			// holds the requester's details.
			if (type == NotifyType.NOTIFY_requestprocess) {
				notify.setGid(mParser.getAttValue("gid"));// 群ID
				notify.setGavatar(mParser.getAttValue("gavatar"));// 群头像
				notify.setGname(mParser.getAttValue("gname"));// 群名称
				notify.setPost(mParser.getAttValue("post"));
				String process = mParser.getAttValue("process");
				if ("agree".equals(process)) {
					notify.setState("已同意");
				} else if ("refuse".equals(process)) {
					notify.setState("已拒绝");
				} else {
					notify.setState("未处理");
				}
			} else {
				notify.setGid(mParser.getAttValue("gid"));// 群ID
				notify.setAvatar(mParser.getAttValue("avatar"));// 头像
				notify.setGavatar(mParser.getAttValue("gavatar"));// 群头像
				notify.setGname(mParser.getAttValue("gname"));// 群名称
				notify.setUid(mParser.getAttValue("requestid"));// 申请人id
				notify.setName(mParser.getAttValue("requestname"));// 申请人名称
				notify.setPost(mParser.getAttValue("post"));// 备注
			}

		} else if (tag.equals("friend")) {// 好友
			// Example: type sns with action agree gives NOTIFY_personalrequestagree; without sns
			// the type stays whatever the message action set.
			action_f = mParser.getAttValue("action");
			notify.setUid(mParser.getAttValue("uid"));// 用户id
			notify.setAvatar(mParser.getAttValue("avatar"));// 用户头像
			notify.setName(mParser.getAttValue("name"));// 用户名称
			if (action_f != null && type_text != null
					&& type_text.equals("sns")) {// 好友请求
				if (action_f.equals("request")) {
					type = NotifyType.NOTIFY_personalrequest;
				} else if (action_f.equals("refuse")) {
					type = NotifyType.NOTIFY_personalrequestrefuse;
				} else if (action_f.equals("agree")) {
					type = NotifyType.NOTIFY_personalrequestagree;
				} else if (action_f.equals("delete")) {
					type = NotifyType.NOTIFY_personalrequestdelete;
				}
			}
		} else if (tag.equals("invite")) {
			// The invite tag is read differently per type: inviter fields for invite, a responder
			// and process state for inviteprocess, requester fields for joinrequest.
			if (type == NotifyType.NOTIFY_invite) {// 接受到邀请信息
				notify.setGid(mParser.getAttValue("gid"));// 群ID
				notify.setGavatar(mParser.getAttValue("gavatar"));// 群头像
				notify.setGname(mParser.getAttValue("gname"));// 群名称
				notify.setUid(mParser.getAttValue("inviterid"));// 邀请人id
				notify.setName(mParser.getAttValue("invitername"));// 邀请人名称
			} else if (type == NotifyType.NOTIFY_inviteprocess) {// 邀请你加入群-处理之后返回
				notify.setGid(mParser.getAttValue("gid"));// 群ID
				notify.setGavatar(mParser.getAttValue("gavatar"));// 群头像
				notify.setGname(mParser.getAttValue("gname"));// 群名称
				notify.setUid(mParser.getAttValue("uid"));// 邀请人id
				notify.setName(mParser.getAttValue("name"));// 邀请人名字
				notify.setPost(mParser.getAttValue("post"));// 备注
				String process = mParser.getAttValue("process");
				// Example: process agree stores 已同意您的邀请, refuse stores 已拒绝您的邀请, and a missing or
				// other value stores 未处理.
				if ("agree".equals(process)) {
					notify.setState("已同意您的邀请");
				} else if ("refuse".equals(process)) {
					notify.setState("已拒绝您的邀请");
				} else {
					notify.setState("未处理");
				}
			} else if (type == NotifyType.NOTIFY_joinrequest) {// 申请加入群
				notify.setGid(mParser.getAttValue("gid"));// 群ID
				notify.setAvatar(mParser.getAttValue("avatar"));// 头像
				notify.setGname(mParser.getAttValue("gname"));// 群名称
				notify.setUid(mParser.getAttValue("requestid"));// 申请人id
				notify.setName(mParser.getAttValue("requestname"));// 申请人名称
				notify.setPost(mParser.getAttValue("post"));// 备注
			}
		} else if (tag.equals("post")) {// 备注TEXT
			try {
				// Element text for post replaces any post attribute taken from an earlier tag.
				notify.setPost(mParser.readText());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTagEnd(String tag) {
	}

	@Override
	public void onDocumentStart() {

	}

	@Override
	public void onDocumentEnd() {
		onCallback();
	}

	private void onCallback() {
		// A null type means no recognised action was seen, so nothing is saved or reported.
		if (type == null || type.equals("error")) {
			if (mListener != null) {
			}
		} else {
			if (mListener != null) {
				// A new IQ wraps the shared Notify for whichever listener method the switch
				// selects.
				IQ iq = new IQ();
				switch (type) {
				case NOTIFY_invite:// 邀请你加入群
					notify.setType(type);// 类型
					notify.setState("同意");// 状态
					notify.setGroupNotify(true);
					// Any parsed post is replaced by a built line; inviter name A and group G give
					// A邀请你加入群-G.
					notify.setPost(notify.getName() + "邀请你加入群-"
							+ notify.getGname());
					// Each stored notify is dated with the time of parsing, not any time carried
					// in the XML.
					notify.setDate(new Date().getTime());
					// Each saved case stores the notify before its listener method is called.
					dbservice.saveNotify(notify);
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_invite(iq);
					break;
				case NOTIFY_inviteprocess:// 邀请你加入群-处理之后返回
					// Unlike invite, state and post are kept as parsed from the invite tag, so the
					// process result shows through.
					notify.setType(type);// 类型
					notify.setGroupNotify(true);
					notify.setDate(new Date().getTime());
					dbservice.saveNotify(notify);
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_inviteprocess(iq);
					break;
				case NOTIFY_requestprocess:// 申请加入群-处理同意/拒绝之后返回
					// State comes from the process attribute read in the request branch.
					notify.setType(type);// 类型
					notify.setGroupNotify(true);
					notify.setDate(new Date().getTime());
					dbservice.saveNotify(notify);
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_requestprocess(iq);
					break;
				case NOTIFY_joinrequest:// 申请加入群
					notify.setType(type);// 类型
					notify.setState("同意");// 状态
					notify.setGroupNotify(true);
					// As with invite, the parsed post is replaced by requester name plus group
					// name.
					notify.setPost(notify.getName() + "申请加入群-"
							+ notify.getGname());
					notify.setDate(new Date().getTime());
					dbservice.saveNotify(notify);
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_joinrequest(iq);
					break;
				case NOTIFY_personalrequest:// 好友请求
					notify.setType(type);// 类型
					notify.setState("同意");// 状态
					// Friend notifies are flagged as non-group, which the group cases set to true.
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					dbservice.saveNotify(notify);
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequest(iq);
					break;
				case NOTIFY_personalrequestrefuse:// 好友请求-拒绝
					notify.setType(type);// 类型
					notify.setState("已拒绝");// 状态
					// Refuse and agree replace the post with a fixed line, while a plain friend
					// request keeps the parsed post.
					notify.setPost("已拒绝你的好友请求");
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					dbservice.saveNotify(notify);
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequestrefuse(iq);
					break;
				case NOTIFY_personalrequestagree:// 好友请求-同意
					notify.setType(type);// 类型
					notify.setState("已同意");// 状态
					notify.setPost("已同意你的好友请求");
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					dbservice.saveNotify(notify);
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequestagree(iq);
					break;
				case NOTIFY_personalrequestdelete:// 好友解除关系
					notify.setType(type);// 类型
					notify.setState("");// 状态
					notify.setGroupNotify(false);
					notify.setDate(new Date().getTime());
					// A delete is not saved as a notify; instead the stored user whose uid came
					// from the friend tag is removed.
					dbservice.deleteUserBeanByUserUId(notify.getUid());
					iq.setNotify(notify);
					mListener.ReciverNOTIFY_personalrequestdelete(iq);
					break;
				// Any other NotifyType value is ignored without a callback.
				default:
					break;
				}
			}
		}

	}

	/**
	 * 通知-内部xml解析器
	 */
	protected class NotifyXmlParser extends BaseXmlParser {

		/**
		 * The XML string is loaded and this outer object is set as the callback before start can
		 * run.
		 */
		protected NotifyXmlParser(String xml, XmlParseCallback mCallback)
				throws XmlPullParserException {
			createParser(xml);
			setXmlParseCallback(mCallback);
		}

		/**
		 * 开始解析
		 */
		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

}
