/*
 * Handles feedback IQ packets for logging only. parseIQPackage keeps the listener and parses the
 * stream with this object as the event callback. For a result IQ, each start tag's attribute names
 * and values are logged; for an error IQ, each start tag logs an error line. Get and set start
 * tags, end tags and document start are ignored.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class FeedBackIQPackactParser extends BaseIQParser implements IQParseEventHandler.IQXmlParseEventCallback{

    @Override
    public void parseIQPackage(IQ iq, String stream, XmppListener listener) throws Exception {
        mListener = listener;
        startParse(iq,stream,this);
    }

    @Override
    public void processSetStartTag(String tag) {

    }

    @Override
    public void processStartDocument() {

    }

    /**
     * onCallback has an empty body, so reaching the end of the document calls no listener method.
     */
    @Override
    public void processEndDocument() {
        onCallback();
    }

    @Override
    public void processEndTag(String tag) {

    }

    @Override
    public void onCallback() {
    }

    @Override
    public void processGetStartTag(String startTag) {

    }

    @Override
    public void processErrorStartTag(String startTag) {
        Mylog.e("出现错误");
    }

    /**
     * If reading the attributes throws, atts stays the empty list created here, so nothing is
     * logged for that tag.
     */
    @Override
    public void processResultStartTag(String startTag) {
        ArrayList<String> atts = new ArrayList<String>();
        try {
            atts = getAttributes(startTag);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String string : atts) {
            Mylog.e("属性有: "+string+" value为: "+getAttValue(string));
        }
    }

}
