/*
 * Pulls order number, body and status text out of one XML string into a fresh PlazanotifyBean,
 * then hands that bean to the application object's cancleNotify method. The constructor builds an
 * inner pull parser on the string and registers this object as its callback. startParsePresence
 * drives that parser, which reports each opening tag to onTagStart and the end of input to
 * onDocumentEnd. Construct first, then call startParsePresence once, since the bean is only
 * delivered when the document end is reached.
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

/**
 * xml解析for  消息 type
 * 
 * 
 */
public class CancleNotifyParser extends BaseParser implements
		BaseXmlParser.XmlParseCallback {

	/**
	 * Inner parser over this object's stream; it reports its events back to this object.
	 */
	private PresenceXmlParser mParser;

	/**
	 * One bean per parser instance, filled field by field as matching tags arrive and delivered
	 * whole at document end.
	 */
	private PlazanotifyBean bean;

	public CancleNotifyParser(Presence presence, String stream,
			XmppListener mListener) {
		this.stream = stream;
		this.bean = new PlazanotifyBean();
		this.mListener = mListener;
		try {
			// Passing this as the callback routes every tag event into onTagStart, onTagEnd and
			// the document hooks below.
			mParser = new PresenceXmlParser(stream, this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始解析消息
	 */
	public void startParsePresence() {
		Mylog.d("start parsing presence...");
		try {
			// Runs the whole parse synchronously, so all callbacks, including delivery in
			// onDocumentEnd, have finished before the second log line.
			mParser.start();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Mylog.d("presence parse done!");
	}

	@Override
	public void onTagStart(String tag) {
		Mylog.d("节点开始了: " + tag);
		try {
			// Only these three tags are read, each by its element text; any exception while
			// reading is swallowed, so that field simply stays unset.
			if (tag.equals("orderno")) {
				bean.setOrderNo(mParser.readText());
			} else if (tag.equals("body")) {
				bean.setBody(mParser.readText());
			} else if (tag.equals("status")) {
				bean.setStatus(mParser.readText());
			}
		} catch (Exception e) {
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
		// Delivery happens here rather than per tag, so the bean carries every field found
		// anywhere in the document.
		MyApplication.getApplication().cancleNotify(bean);
	}

	/**
	 * 消息-内部xml解析器
	 */
	protected class PresenceXmlParser extends BaseXmlParser {

		protected PresenceXmlParser(String xml, XmlParseCallback mCallback)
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
