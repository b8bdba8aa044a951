/*
 * Keeps the latest connection type in a static field that starts as NONE until the first update.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 保存当前的数据连接类型，由 ALNetworkReceiver 在网络变化时更新。
 */
public class ALConnectionManager {

	/**
	 * 网络的类型
	 */
	public enum ALConnectionType {
		NONE, WIFI, MOBILE
	}

	private static ALConnectionType connectionType = ALConnectionType.NONE;

	/**
	 * ni 为 null 或未连接时为 NONE
	 */
	public static void updateConnectionInfo(NetworkInfo ni) {
		if (ni == null || !ni.isConnected()) {
			connectionType = ALConnectionType.NONE;
		} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			connectionType = ALConnectionType.WIFI;
		} else {
			// Any connected type other than TYPE_WIFI, such as ethernet, is counted as MOBILE.
			connectionType = ALConnectionType.MOBILE;
		}
	}
}
