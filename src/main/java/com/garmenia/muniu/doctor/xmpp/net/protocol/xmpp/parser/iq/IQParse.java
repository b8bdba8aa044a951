/*
 * Parses group and friend IQ replies into a flat key-value map and a single listener event. The
 * constructor builds an IQXmlParser on the stream with this object as its callback, and
 * startParseMessage runs it. onTagStart records which query namespace was seen and copies the text
 * or attributes of known tags into map, or into smList for offline message counts. onDocumentEnd
 * then calls onCallback, which attaches the collected data to the IQ and invokes the listener
 * method matching the namespace. The stream is fixed in the constructor and map is never cleared,
 * so each instance serves exactly one packet.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.muniu.doctor.xmpp.bean.Group;
import com.garmenia.muniu.doctor.xmpp.bean.SimpleMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppEvent;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class IQParse extends BaseParser implements BaseXmlParser.XmlParseCallback {

	private IQXmlParser mParser;
	/**
	 * Keys are tag names or derived names such as erro_code and group_id; a repeated tag
	 * overwrites the earlier value, so only the last occurrence survives.
	 */
	private HashMap<String, String> map = new HashMap<>();// 这里面存放了IQ解析的内容
    /**
     * Copied from the IQ in the constructor; onCallback dispatches only when it is neither null
     * nor ERROR.
     */
    private IQType type;//IQ类型
	private Group group;//群组对象
	private IQ iq;//传过来的IQjavabean
    /**
     * Stays null unless the offline message count namespace is seen; onCallback hands it to the IQ
     * only when non-null.
     */
    private ArrayList<SimpleMessage> smList;
    /**
     * Set from the xmlns of the last query tag seen; while it is DEFAULT, the switch in onCallback
     * calls no listener method.
     */
    private XmppEvent event = XmppEvent.DEFAULT;

	/**
	 * If building the parser throws, the error is only printed and mParser stays null.
	 */
	public IQParse(IQ iq,String stream,XmppListener listener) {
		this.stream = stream;
		this.type=iq.getType();
		this.iq=iq;
		this.group = new Group();
		this.mListener = listener;
		try {
			mParser = new IQXmlParser(stream,this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parse errors are printed rather than thrown, so the caller cannot tell from this method
	 * whether the listener was notified.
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
	public void onDocumentStart() {

	}

	@Override
	public void onDocumentEnd() {
        // All dispatch waits until the document ends, so map and smList are complete by the time
        // the listener reads them.
        onCallback();
	}

	@Override
	public void onTagStart(String tag) {
        Mylog.d("节点开始了: "+tag);
		try {
			// Example: <query xmlns="jabber:group:create"> sets event to
			// XMPP_GROUPCREATED_BACK_RECEIVE_EVENT. A query with no xmlns or with an unlisted
			// namespace resets event to DEFAULT, so only the last query tag decides the event.
			if (tag.equals("query")) {
                String xmlns = mParser.getAttValue("xmlns");
                if (xmlns == null) {
                    event = XmppEvent.DEFAULT;
                }else if (xmlns.equals("jabber:group:create")) {
                    event = XmppEvent.XMPP_GROUPCREATED_BACK_RECEIVE_EVENT;
                }else if (xmlns.equals("jabber:group:add:member")) {//增加群成员反馈
                    event = XmppEvent.sendGroupAddMemberBack;
                }else if (xmlns.equals("jabber:group:delete:member")) {//删除群成员反馈
                    event = XmppEvent.sendGroupDeleteMemberBack;
                }else if (xmlns.equals("jabber:group:quite")) {//退出群组反馈
                    event = XmppEvent.sendGroupQuietBack;
                }else if (xmlns.equals("jabber:group:levelup")) {//管理员转正
                    event = XmppEvent.sendGroupLeveUpBack;
                }else if (xmlns.equals("jabber:group:invite")) {//管理员邀请
                    event = XmppEvent.sendGroupHarmastInvitedBack;
                }else if (xmlns.equals("jabber:group:invite:process")) {//管理员邀请反馈
                    event = XmppEvent.sendGroupInvitedReBackBack;
                }else if (xmlns.equals("jabber:group:join:request")) {//申请入群
                    event = XmppEvent.sendGroupRequestAddBack;
                }else if (xmlns.equals("jabber:group:join:request:process")) {//申请入群反馈
                    event = XmppEvent.sendGroupRequestDealWithBack;
                }else if (xmlns.equals("jabber:groupchat:offline:message")) {//单个群里面的离线消息
                    event = XmppEvent.sendGroupGetOfflinMessageBack;
                }else if (xmlns.equals("jabber:sns:add:friend")) {//加好友
                    event = XmppEvent.sendGroupMakeFriendBack;
                }else if (xmlns.equals("jabber:sns:request:process")) {//加好友通知反馈
                    event = XmppEvent.sendGroupAgreeFriendBack;
                }else if (xmlns.equals("jabber:sns:delete:friend")) {//删除好友通知反馈
                    event = XmppEvent.sendGroupDeleteFriendBack;
                }else if(xmlns.equals("jabber:groupchat:offline:message:count")){
                    event = XmppEvent.getGroupOfflineMessageNumble;
                    // A fresh list for each count query; the group tags handled below fill it.
                    smList = new ArrayList<>();
                }else if (xmlns.equals("jabber:groupchat:offline:message")) {//单个群里面的离线消息
                    event = XmppEvent.getGroupOfflineMessage;
                }else{
                    event = XmppEvent.DEFAULT;
                }
            }else if(tag.equals("status")){
                // From here on, leaf tags store their element text under a key equal to the tag
                // name, e.g. <gid>42</gid> gives map gid=42.
                String status = mParser.readText();
                map.put("status", status);//状态码
            }else if(tag.equals("name")){
                String name = mParser.readText();
                map.put("name", name);//群名字
            }else if(tag.equals("type")){
                // This local String type hides the IQType field only inside this branch, so the
                // dispatch check in onCallback is unaffected.
                String type = mParser.readText();//群类型
                map.put("type", type);
            }else if(tag.equals("avatar")){
                String avatar = mParser.readText();//小头像
                map.put("avatar", avatar);
            }else if(tag.equals("largeavatar")){
                String largeAvatar = mParser.readText();//大头像
                map.put("largeavatar", largeAvatar);
            }else if(tag.equals("gid")){//群ID
                String gid = mParser.readText();
                map.put("gid", gid);
            }else if(tag.equals("uid")){//用户ID
                String uid = mParser.readText();
                map.put("uid", uid);
            }else if(tag.equals("member")){//群成员身份
                String member = mParser.readText();
                map.put("member", member);
            }else if(tag.equals("erro")){//组删除群成员失败返回信息
                // Code and msg attributes are recorded only for a delete-member reply; an erro tag
                // under any other namespace is ignored.
                if (event==XmppEvent.sendGroupDeleteMemberBack) {
                    String erro_code = mParser.getAttValue("code");
                    map.put("erro_code", erro_code);
                    String erro_msg = mParser.getAttValue("msg");
                    map.put("erro_msg", erro_msg);
                }
            }else if(tag.equals("group")){
                // What a group tag means depends on the namespace already recorded, so the query
                // tag must come before it in the stream.
                if (event==XmppEvent.sendGroupLeveUpBack) {//管理员转正，获取群信息
                    String group_id = mParser.getAttValue("id");
                    map.put("group_id", group_id);
                    String group_name = mParser.getAttValue("name");
                    map.put("group_name", group_name);
                    String group_avatar = mParser.getAttValue("avatar");
                    map.put("group_avatar", group_avatar);
                }else if(event==XmppEvent.getGroupOfflineMessageNumble){
                    // Example: <group gid="g1" count="3"/> adds a SimpleMessage with id g1 and an
                    // unread count of 3.
                    SimpleMessage sm = new SimpleMessage();
                    String gid = mParser.getAttValue("gid");
                    sm.setId(gid);
                    String count = mParser.getAttValue("count");
                    // A missing or non-numeric count leaves that group out.
                    sm.setNotReadNumble(Integer.valueOf(count));
                    smList.add(sm);
                }
            }else if(tag.equals("more")){
                String more = mParser.readText();//还有更多信息
                map.put("more", more);
            }
        } catch (XmlPullParserException e) {
            // Each failure only ends handling of the current tag; map keeps whatever was stored
            // before it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onTagEnd(String tag) {

	}

	/**
	 * Wires the stream and the callback in its constructor, so start only has to run the parse.
	 */
	protected class IQXmlParser extends BaseXmlParser{

		protected IQXmlParser(String stream, XmlParseCallback callback) throws XmlPullParserException {
			createParser(stream);
			setXmlParseCallback(callback);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

	/**
	 * iq回报 分发
	 */
	private void onCallback() {
        // type为空或为error时表示回报语句错误,不分发
        if (type != null && type != IQType.ERROR) {//回报语句正确,接下来分发回报语句以生成对应事件
            //回调xmppjavaBean
            if (mListener != null) {
                // Map is attached before the switch, so the IQ carries it even when event is
                // DEFAULT and no listener method runs.
                iq.setMap(map);
                if (smList!=null) {
                    iq.setSmList(smList);
                }
                // Each recognized namespace maps to one listener method. Example: a result IQ
                // whose query was jabber:sns:add:friend ends in
                // mListener.sendGroupMakeFriendBack(iq), with that IQ now holding map.
                switch (event) {
                    case XMPP_GROUPCREATED_BACK_RECEIVE_EVENT:
                        mListener.onGroupCreatedBackEvent(iq);
                        break;
                    case sendGroupAddMemberBack:
                        mListener.sendGroupAddMemberBack(iq);
                        break;
                    case sendGroupDeleteMemberBack:
                        mListener.sendGroupDeleteMemberBack(iq);
                        break;
                    case sendGroupQuietBack:
                        mListener.sendGroupQuietBack(iq);
                        break;
                    case sendGroupLeveUpBack:
                        mListener.sendGroupLeveUpBack(iq);
                        break;
                    case sendGroupHarmastInvitedBack:
                        mListener.sendGroupHarmastInvitedBack(iq);
                        break;
                    case sendGroupRequestAddBack:
                        mListener.sendGroupRequestAddBack(iq);
                        break;
                    case sendGroupRequestDealWithBack:
                        mListener.sendGroupRequestDealWithBack(iq);
                        break;
                    case sendGroupGetOfflinMessageBack:
                        mListener.sendGroupGetOfflinMessageBack(iq);
                        break;
                    case sendGroupMakeFriendBack:
                        mListener.sendGroupMakeFriendBack(iq);
                        break;
                    case sendGroupAgreeFriendBack:
                        mListener.sendGroupAgreeFriendBack(iq);
                        break;
                    case sendGroupDeleteFriendBack:
                        mListener.sendGroupDeleteFriendBack(iq);
                        break;
                    case sendGroupInvitedReBackBack:
                        mListener.sendGroupInvitedReBackBack(iq);
                        break;
                    case getGroupOfflineMessageNumble:
                        mListener.getGroupMessageOfflineNumbleBack(iq);
                        break;
                    case getGroupOfflineMessage:
                        mListener.getGroupOfflineMessageBack(iq);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
