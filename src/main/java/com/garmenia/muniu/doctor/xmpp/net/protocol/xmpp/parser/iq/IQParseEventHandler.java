/*
 * Adapts BaseXmlParser's generic parse events to IQ-specific callbacks. Start tags go to the
 * process method for the IQ type given at construction, while end tags and document start and end
 * are forwarded whatever the type. It also wraps the parser's text and attribute reads, turning
 * read failures into null results. Every forward is skipped while no callback is set.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq;

import android.text.TextUtils;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQType;
import com.garmenia.muniu.doctor.xmpp.utils.xml.BaseXmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class IQParseEventHandler implements BaseXmlParser.XmlParseCallback{

    /**
     * Implemented by each IQ parser; for a given handler, only one of the four type-specific
     * start-tag methods can be reached, because the type never changes after construction.
     */
    protected interface IQXmlParseEventCallback {
        public void processSetStartTag(String tag);
        public void processStartDocument();
        public void processEndDocument();
        public void processEndTag(String tag);
        public void processGetStartTag(String startTag);
        public void processErrorStartTag(String startTag);
        public void processResultStartTag(String startTag);
    }

    private IQType mType;
    private BaseXmlParser mParser;
    private IQXmlParseEventCallback mCallback;

    public IQParseEventHandler(BaseXmlParser parser, IQType type,IQXmlParseEventCallback callback){
        mParser = parser;
        mType = type;
        mCallback = callback;
    }

    public void setIQParseEventCallback(IQXmlParseEventCallback callback){
        mCallback = callback;
    }

    /**
     * Text comes from the parser's current position; any failure yields null.
     */
    public String processText(String att){
        String text = null;
        try {
            text = mParser.readText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Rejects a null or empty name up front with IllegalArgumentException instead of passing it to
     * the parser.
     */
    public String getAttValue(String att){
        if (TextUtils.isEmpty(att)) {
            throw new IllegalArgumentException("att should not null");
        }
        return mParser.getAttValue(att);
    }

    /**
     * Returns null, not an empty list, when reading fails, so callers must check before iterating.
     */
    public ArrayList<String> getAttributes(String tag){
        ArrayList<String> list = null;
        try {
            list = mParser.getAttributes(tag);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only runs the parser; registering this handler as the parser's callback is left to the
     * caller, as BaseIqXmlParser.start does before calling this.
     */
    public void startParse() throws XmlPullParserException, IOException {
        mParser.startParse();
    }

    @Override
    public void onTagStart(String tag) {
        // Example: for a GET IQ, a ping start tag reaches processGetStartTag; any other type value
        // is dropped without a callback.
        switch (mType) {
            case ERROR:
                if (mCallback!=null) {
                    mCallback.processErrorStartTag(tag);
                }
                break;
            case GET:
                if (mCallback!=null) {
                    mCallback.processGetStartTag(tag);
                }
                break;
            case SET:
                if (mCallback!=null) {
                    mCallback.processSetStartTag(tag);
                }
                break;
            case RESULT:
                if (mCallback!=null) {
                    mCallback.processResultStartTag(tag);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTagEnd(String tag) {
        if (mCallback!=null) {
            mCallback.processEndTag(tag);
        }
    }

    @Override
    public void onDocumentStart() {
        if (mCallback!=null) {
            mCallback.processStartDocument();
        }
    }

    @Override
    public void onDocumentEnd() {
        if (mCallback!=null) {
            mCallback.processEndDocument();
        }
    }

}
