/*
 * Receives network-change broadcasts and forwards the current active network info to
 * ALConnectionManager.updateConnectionInfo.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络状态广播接收器
 * 
 */
public class ALNetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getActiveNetworkInfo returns null when no network is active, and that null is passed on
		// as is.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 更新网络状态
		ALConnectionManager.updateConnectionInfo(manager.getActiveNetworkInfo());
	}

}
