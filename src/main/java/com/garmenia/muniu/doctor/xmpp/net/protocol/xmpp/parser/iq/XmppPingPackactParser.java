/*
 * Detects a ping element in an IQ and reports it together with the IQ's id, from and to.
 * parseIQPackage captures those values and parses the stream with this object as callback. The get
 * and result start-tag methods set type to 0 or 1 when they see a ping tag. At document end,
 * onCallback calls onJxaGetPingEvent only if a ping was found.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;

public class XmppPingPackactParser extends BaseIQParser implements IQParseEventHandler.IQXmlParseEventCallback{

    // -1: 未解析到ping, 0: get ping, 1: result ping
    private int type = -1;
    private String id;
    private String from;
    private String to;
    @Override
    public void parseIQPackage(IQ iq, String stream, XmppListener listener) throws Exception {
        mListener = listener;
        // Reset for each packet, so a ping seen in an earlier packet is not reported again for
        // this one.
        type = -1;
        id = iq.getId();
        from = iq.getFrom();
        to = iq.getTo();
        startParse(iq, stream, this);
        Mylog.d("开始解析");
    }

    @Override
    public void processSetStartTag(String tag) {

    }

    @Override
    public void processStartDocument() {

    }

    @Override
    public void processEndDocument() {
        onCallback();
    }

    @Override
    public void processEndTag(String tag) {
    }

    @Override
    public void onCallback() {
        // A packet without a ping tag leaves type at -1, and no event is sent.
        if (type!=-1) {
            if (mListener!=null) {
                mListener.onJxaGetPingEvent(type, id, from, to);
            }
        }
    }

    @Override
    public void processGetStartTag(String startTag) {
        if (startTag.equals("ping")) {
            type = 0;
        }
    }

    @Override
    public void processErrorStartTag(String startTag) {

    }

    @Override
    public void processResultStartTag(String startTag) {
        if (startTag.equals("ping")) {
            type = 1;
        }
    }

}
