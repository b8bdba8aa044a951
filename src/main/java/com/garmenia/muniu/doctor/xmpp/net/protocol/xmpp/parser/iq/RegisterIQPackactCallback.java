/*
 * IQ parser contract that also accepts a registration result string.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq;

public interface RegisterIQPackactCallback extends IQPackageCallback{

    void parseRegisterResult(String result);
    
}
