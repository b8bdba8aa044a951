/*
 * Single entry point each IQ parser implements, taking the IQ, its raw XML text and the listener
 * to notify with results.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppListener;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;

public interface IQPackageCallback {
    void parseIQPackage(IQ iq, String stream, XmppListener listener) throws Exception;
}
