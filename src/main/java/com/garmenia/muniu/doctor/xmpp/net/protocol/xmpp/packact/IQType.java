package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact;

/**
 * iq 节的 type 属性: error、get、set、result。
 */
public enum IQType {
	ERROR, GET, SET, RESULT
}
