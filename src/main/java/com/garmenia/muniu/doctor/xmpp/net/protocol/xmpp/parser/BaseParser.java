/*
 * Holds the raw stream text, listener and XML reader that the parsers extending this class share.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmlReader;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;

public class BaseParser {
    protected String stream;
    protected XmppListener mListener;
    protected XmlReader mReader;
}
