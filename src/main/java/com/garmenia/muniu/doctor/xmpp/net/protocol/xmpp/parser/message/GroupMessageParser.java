/*
 * Reads one group chat message from XML into a caller-supplied GroupMessage and reports it to the
 * XMPP listener. The constructor snapshots the message type and wires an inner pull parser back to
 * this object; startParseMessage runs it synchronously. onTagStart fills the message from element
 * text (gid, body, id, data, link, len) and from attributes (sender, delay), and onDocumentEnd
 * then calls onCallback. A null snapshotted type sends only the sender and message id to
 * onGroupMessageReciverBackEvent; any other type sends the whole message to
 * onGroupMessageReciverEvent.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析for 群组消息 type
 * 
 * 
 */
public class GroupMessageParser extends BaseParser implements
		BaseXmlParser.XmlParseCallback {

	private GroupMessageXMLParser gParser;

	private GroupMessage gMessage = null;

	/**
	 * Snapshot of the message type at construction, used only to choose the listener event at
	 * document end.
	 */
	private MessageType type = null;

	public GroupMessageParser(GroupMessage gMessage, String stream,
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
			// A new UserBean is made for every tag but attached only for sender, so each sender
			// tag replaces the message's from-user.
			UserBean bean = new UserBean();
			if (tag.equals("gid")) {
				gMessage.setGroupId(gParser.readText());// id
			} else if (tag.equals("body")) {
				gMessage.setMsg_text(gParser.readText());
			} else if (tag.equals("id")) {
				gMessage.setGMessageId(gParser.readText());// id
			} else if (tag.equals("data")) {
				gMessage.setString2ImageCode(gParser.readText());
			} else if (tag.equals("link")) {
				// Routing uses the message's current type rather than the snapshot; a link under
				// any other type is not read at all.
				if (gMessage.getMsgType() == MessageType.IMAGE_MSG) {
					gMessage.setLink_image(gParser.readText());
				} else if (gMessage.getMsgType() == MessageType.Voice_MSG) {
					gMessage.setLink_voice(gParser.readText());
				} else if (gMessage.getMsgType() == MessageType.VIDEO_MSG) {
					gMessage.setLink_video(gParser.readText());
				}
			} else if (tag.equals("len")) {
				// Empty or non-numeric text leaves the voice length unset.
				gMessage.setVoice_len(Integer.parseInt(gParser.readText()));
			} else if (tag.equals("sender")) {
				// Sender details come from attributes: uid, name and avatar, the last stored as
				// the small avatar.
				bean.setUid(gParser.getAttValue("uid"));
				bean.setName(gParser.getAttValue("name"));
				bean.setSmallavatar(gParser.getAttValue("avatar"));
				gMessage.setFromUserBean(bean);
			} else if (tag.equals("delay")) {
				// The stamp must match yyyy-MM-dd HH:mm:ss and is read in the device's default
				// time zone, then stored as epoch milliseconds.
				String stamp = gParser.getAttValue("stamp");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date;
				try {
					date = sdf.parse(stamp);
					gMessage.setMsg_Date(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		} catch (XmlPullParserException e) {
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

	@Override
	public void onDocumentStart() {

	}

	@Override
	public void onDocumentEnd() {
		onCallback();
	}

	private void onCallback() {
		if (type == null || type.equals("error")) {
			if (mListener != null) {
				// With no type, only the sender and the message id parsed from the id tag are
				// reported, not the full message.
				mListener.onGroupMessageReciverBackEvent(gMessage.getFromuser(),
						gMessage.getGMessageId());
			}
		} else {
			if (mListener != null) {
				// With a type, the caller's GroupMessage, now filled in place, is reported whole.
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
