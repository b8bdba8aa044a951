/*
 * Reads whether the WLAN radio is on from the system WifiManager.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WLAN 开关状态
 */
public class ALWifiManager {

	/**
	 * WLAN 是否已打开(不表示已连上网络)
	 */
	public static boolean isWifiEnable(Context context) {
		// The lookup goes through the application context, so any Context can be passed in.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
}
