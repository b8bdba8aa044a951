/*
 * Subclasses call createParser with a stanza string, then setXmlParseCallback, then startParse.
 * Inside the callbacks they read from the parser's current position with readText, getAttValue and
 * getAttributes. The parser and the callback are instance fields, and createParser replaces the
 * parser, so one instance parses one document at a time.
 */
package com.garmenia.muniu.doctor.xmpp.utils.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 基于 XmlPullParser 的节解析器。命名空间处理关闭，所以 xmlns 可以当作普通属性读取，
 * 标签名即写在节里的名字。
 */
public class BaseXmlParser {

	/**
	 * 解析事件回调，onTagStart 对任意深度的开始标签都会触发
	 */
	public interface XmlParseCallback {
		void onDocumentStart();

		void onTagStart(String tag);

		void onTagEnd(String tag);

		void onDocumentEnd();
	}

	private XmlPullParser mParser;
	private XmlParseCallback mCallback;

	protected void createParser(String xml) throws XmlPullParserException {
		mParser = XmlPullParserFactory.newInstance().newPullParser();
		mParser.setInput(new StringReader(xml));
	}

	protected void setXmlParseCallback(XmlParseCallback callback) {
		mCallback = callback;
	}

	/**
	 * 依次分发文档开始、标签开始/结束、文档结束事件。回调里调用 readText 会把解析位置移到该元素的结束标签，
	 * 之后从那里继续，因此被读取文本的元素不再产生 onTagEnd。
	 */
	public void startParse() throws XmlPullParserException, IOException {
		// Right after setInput the event is START_DOCUMENT, so onDocumentStart fires exactly once
		// before any tag.
		int eventType = mParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// mCallback must be set before startParse runs, or this line throws a
				// NullPointerException.
				mCallback.onDocumentStart();
				break;
			case XmlPullParser.START_TAG:
				mCallback.onTagStart(mParser.getName());
				break;
			case XmlPullParser.END_TAG:
				mCallback.onTagEnd(mParser.getName());
				break;
			// Text, whitespace and other events are skipped, so callbacks see only tags; text is
			// read on demand with readText.
			default:
				break;
			}
			eventType = mParser.next();
		}
		// Reached only when END_DOCUMENT arrives; if next() throws on malformed XML, onDocumentEnd
		// is not called.
		mCallback.onDocumentEnd();
	}

	/**
	 * 读取当前元素的文本(只含文本的元素)，空元素返回 ""
	 */
	public String readText() throws XmlPullParserException, IOException {
		// nextText needs the current event to be START_TAG and throws an XmlPullParserException if
		// the element holds child tags.
		return mParser.nextText();
	}

	/**
	 * 当前开始标签上的属性值，没有该属性时返回 null
	 */
	public String getAttValue(String name) {
		// A null namespace matches the attribute by its plain name, including xmlns attributes.
		return mParser.getAttributeValue(null, name);
	}

	/**
	 * 当前开始标签的全部属性名；当前位置不是名为 tag 的开始标签时抛出 XmlPullParserException
	 */
	public ArrayList<String> getAttributes(String tag) throws XmlPullParserException, IOException {
		mParser.require(XmlPullParser.START_TAG, null, tag);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < mParser.getAttributeCount(); i++) {
			// Names are added in the order the parser reports them, and an element without
			// attributes gives an empty list.
			list.add(mParser.getAttributeName(i));
		}
		return list;
	}
}
