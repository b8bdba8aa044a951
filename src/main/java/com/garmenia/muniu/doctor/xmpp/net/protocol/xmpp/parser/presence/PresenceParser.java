/*
 * Reads one presence stanza against a Presence supplied by the caller and reports availability to
 * an XmppListener. The constructor wires an inner pull parser to this callback, and
 * startParsePresence runs it. onTagStart only logs each tag's attributes, so the stanza content
 * changes nothing here. onDocumentEnd reports from the Presence object exactly as it was passed
 * in.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.presence;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Presence;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class PresenceParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private PresenceXmlParser mParser;
	private Presence presence = null;

	public PresenceParser(Presence presence, String stream, XmppListener listener) {
		this.stream = stream;
		this.presence = presence;
		this.mListener = listener;
		try {
			this.mParser = new PresenceXmlParser(stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	public void startParsePresence() {
		Mylog.d("start parsing presence...");
		try {
			mParser.start();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Mylog.d("presence parse done!");
	}

	protected class PresenceXmlParser extends BaseXmlParser {
		protected PresenceXmlParser(String stream, XmlParseCallback callBack)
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
		// The list starts empty, so if reading the attributes fails, the loop below logs nothing.
		ArrayList<String> attributes = new ArrayList<String>();
		try {
			attributes = mParser.getAttributes(tag);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String attName : attributes) {
			Mylog.e("属性有: " + attName + " value为: " + mParser.getAttValue(attName));
		}
	}

	@Override
	public void onTagEnd(String tag) {
	}

	@Override
	public void onDocumentEnd() {
		onCallback();
	}

	private void onCallback() {
		if (mListener != null) {
			// Only the available type produces an event, reported with the sender and the status
			// string "online"; every other type is ignored.
			switch (presence.getType()) {
			case available:// 上线
				mListener.onJxaStatusEvent(presence.getFrom(), "online");
				break;
			default:
				break;
			}
		}
		// Both references are cleared after dispatch, so one instance serves a single document.
		mParser = null;
		presence = null;
	}

	@Override
	public void onDocumentStart() {
	}
}
