/*
 * Callbacks for losing data connectivity and regaining it, reporting the new connection's
 * ALConnectionManager.ALConnectionType.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android.net;

public interface ALNetworkChangedListener {

	/**
	 * 当没有网络时的回调
	 */
	void onDataConnectionLost();

	/**
	 * 当网络可用时的回调
	 * 
	 * @param connectionType
	 *            网络的类型，具体请看{@link ALConnectionManager.ALConnectionType}
	 * */
	void onDataConnectionEstablished(ALConnectionManager.ALConnectionType connectionType);

}
