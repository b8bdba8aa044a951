/*
 * Reports a connection attempt's success, or its failure with a cause.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android.net;

public interface AndroidNetEventListener {

	public void onConnectSuccess();

	public void onConnectFail(String cause);

}
