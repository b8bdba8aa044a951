/*
 * Reads an XML notification about group changes into a caller-supplied GroupMessage and forwards
 * it to the XMPP listener. The constructor stores the stream, listener and message, snapshots the
 * message type, and wires an inner pull parser back to this object. startParseMessage runs that
 * parser synchronously: onTagStart copies the old group id, the new group id, avatar and name
 * (from attributes) and the group id and body (from element text) into the message. When the
 * document ends, onCallback forwards the filled message only when the snapshotted type is not null
 * and a listener is set.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析for 群组消息 type
 * 
 * 
 */
public class GroupChatNotifyParser extends BaseParser implements
		BaseXmlParser.XmlParseCallback {

	private GroupMessageXMLParser gParser;

	/**
	 * Supplied by the caller and filled in place, so the caller's own reference sees every field
	 * set during parsing.
	 */
	private GroupMessage gMessage = null;

	/**
	 * Taken from the message once, in the constructor, and used to decide whether to deliver at
	 * document end.
	 */
	private MessageType type = null;

	public GroupChatNotifyParser(GroupMessage gMessage, String stream,
			XmppListener mListener) {
		this.stream = stream;
		this.gMessage = gMessage;
		type = gMessage.getMsgType();
		this.mListener = mListener;
		try {
			gParser = new GroupMessageXMLParser(stream, this);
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
			gParser.start();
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

		try {
			// oldgroup and newgroup carry their data as attributes, while gid and body carry it as
			// element text, hence the two different read calls.
			if (tag.equals("oldgroup")) {
				gMessage.setOldGroupId(gParser.getAttValue("id"));
			} else if (tag.equals("newgroup")) {
				gMessage.setNewGroupId(gParser.getAttValue("id"));
				gMessage.setGcb_newAvater(gParser.getAttValue("avatar"));
				gMessage.setGcb_newName(gParser.getAttValue("name"));
			} else if (tag.equals("gid")) {
				gMessage.setGroupId(gParser.readText());
			} else if (tag.equals("body")) {
				gMessage.setMsg_text(gParser.readText());
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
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
		// With a null type nothing is delivered, so a caller that passes a message without a type
		// gets no event.
		if (type == null || type.equals("error")) {
			if (mListener != null) {
			}
		} else {
			if (mListener != null) {
				// The same GroupMessage object passed to the constructor is handed on, now holding
				// the parsed fields.
				mListener.onGroupMessageReciverEvent(gMessage);
			}
		}
	}

	/**
	 * xml解析
	 */
	protected class GroupMessageXMLParser extends BaseXmlParser {

		protected GroupMessageXMLParser(String xml, XmlParseCallback mCallback)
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
