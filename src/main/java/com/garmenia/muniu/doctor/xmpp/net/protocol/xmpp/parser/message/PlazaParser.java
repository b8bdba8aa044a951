/*
 * Builds a fresh PlazanotifyBean from one presence stanza string and passes it to the application
 * when the document ends. The constructor wires an inner pull parser to this callback, and
 * startParsePresence runs it. During the parse, onTagStart copies the orderno and body text into
 * the bean. onDocumentEnd then hands the bean to MyApplication.plazaNotify, not to the
 * XmppListener.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message;

import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.xmpp.bean.PlazanotifyBean;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Presence;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.BaseParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PlazaParser extends BaseParser implements BaseXmlParser.XmlParseCallback {
	private PresenceXmlParser mParser;
	private PlazanotifyBean bean = null;

	public PlazaParser(Presence presence, String stream, XmppListener listener) {
		this.stream = stream;
		// The bean is created here rather than supplied by the caller, so each parser instance
		// produces its own notification object.
		this.bean = new PlazanotifyBean();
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
		try {
			if (tag.equals("orderno")) {
				String orderno = mParser.readText();
				bean.setOrderNo(orderno);
			} else if (tag.equals("body")) {
				String body = mParser.readText();
				bean.setBody(body);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTagEnd(String tag) {
	}

	@Override
	public void onDocumentEnd() {
		MyApplication.getApplication().plazaNotify(bean);
	}

	@Override
	public void onDocumentStart() {
	}
}
