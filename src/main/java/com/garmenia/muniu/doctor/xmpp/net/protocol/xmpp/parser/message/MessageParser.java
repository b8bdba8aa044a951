/*
 * Fills a Message supplied by the caller from one XML stanza string, then hands it to an
 * XmppListener. The constructor builds an inner pull parser over the string and registers this
 * object as its callback. startParseMessage then runs the parse; onTagStart copies the text or
 * attribute of each known child tag into the message, and onDocumentEnd reports the result. Parse
 * and I/O errors are printed and swallowed, so fields whose tags are absent or fail to read keep
 * their earlier values.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class MessageParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private MessageXmlParser mParser;
	private Message msg = null;
	/**
	 * The type is captured once, at construction, and onCallback uses this copy, while the link
	 * branch rereads msg.getType().
	 */
	private MessageType type = null;

	public MessageParser(Message msg, String stream, XmppListener listener) {
		this.stream = stream;
		this.msg = msg;
		this.type = msg.getType();
		this.mListener = listener;
		try {
			// If building the parser fails, the error is only printed and mParser stays null.
			this.mParser = new MessageXmlParser(stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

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

	protected class MessageXmlParser extends BaseXmlParser {
		/**
		 * The wrapper only binds the base parser to the stanza text and to the callback; start
		 * exposes startParse to the outer class.
		 */
		protected MessageXmlParser(String stream, XmlParseCallback callBack)
				throws XmlPullParserException {
			createParser(stream);
			setXmlParseCallback(callBack);
		}

		protected void start() throws XmlPullParserException, IOException {
			startParse();
		}
	}

	@Override
	public void onTagStart(String tag) {
		Mylog.d("节点开始了: " + tag);
		try {
			if (tag.equals("fromnick")) {
				String fromnick = mParser.readText();
				msg.setFromNick(fromnick);
			} else if (tag.equals("body")) {
				String body = mParser.readText();
				msg.setBody(body);
			} else if (tag.equals("id")) {
				String id = mParser.readText();
				msg.setMsgId(id);
			} else if (tag.equals("data")) {
				String bob = mParser.readText();
				msg.setBob(bob);
			} else if (tag.equals("link")) {
				// One link tag carries the image, voice or video URL, chosen by the message type;
				// for any other type its text is not read.
				if (msg.getType() == MessageType.IMAGE_MSG) {
					String imageUrl = mParser.readText();
					msg.setImageUrl(imageUrl);
				} else if (msg.getType() == MessageType.Voice_MSG) {
					String voiceUrl = mParser.readText();
					msg.setVoiceUrl(voiceUrl);
				} else if (msg.getType() == MessageType.VIDEO_MSG) {
					String videoUrl = mParser.readText();
					msg.setVideoUrl(videoUrl);
				}
			} else if (tag.equals("len")) {
				String duration = mParser.readText();
				// An empty or non-numeric len leaves the duration unset.
				msg.setDuration(Integer.parseInt(duration));
			} else if (tag.equals("delay")) {
				// The timestamp comes from the stamp attribute, not the element text, and is read
				// in the device's default time zone; a value that does not match the pattern is
				// printed and leaves the date unset.
				String stamp = mParser.getAttValue("stamp");
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sf.parse(stamp);
					msg.setDate(date);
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
	public void onDocumentEnd() {
		// Dispatch waits for the end of the document, so every field set in onTagStart is already
		// in place.
		onCallback();
	}

	private void onCallback() {
		Mylog.d(">>>>>>>>>>>>>>>>>>>>>>>>>on calback" + type);
		// A non-null type other than "error" delivers the filled message; otherwise only the
		// sender and the message id are reported, through the message-back event.
		if (type != null && !type.equals("error")) {
			if (mListener != null) {
				mListener.onJxaMessageEvent(msg);
			}
		} else {
			if (mListener != null) {
				mListener.onJxaGetMessageBackEvent(msg.getFrom(), msg.getMsgId());
			}
		}

	}

	@Override
	public void onDocumentStart() {
	}
}
