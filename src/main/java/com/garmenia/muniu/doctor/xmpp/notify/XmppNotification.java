/*
 * Sends app-wide broadcasts through the application context: one carries a grab-order bean under
 * the "data" extra, and one carries no payload for being kicked. Receivers must register for the
 * matching action strings.
 */
package com.garmenia.muniu.doctor.xmpp.notify;

import android.content.Intent;

import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.xmpp.bean.PlazanotifyBean;

public class XmppNotification {
	public final static String ACTION_BEITI = "action.beiti";
	public final static String ACTION_GRAB_NOTIFY = "action.grab.notify";

	/**
	 * 抢单消息
	 */
	public static void grabNotify(PlazanotifyBean bean) {
		Intent mIntent = new Intent(ACTION_GRAB_NOTIFY);
		mIntent.putExtra("data", bean);
		MyApplication.getApplication().sendBroadcast(mIntent);
	}

	/**
	 * 被踢
	 * 
	 */
	public static void beiTi() {
		Intent mIntent = new Intent(ACTION_BEITI);
		MyApplication.getApplication().sendBroadcast(mIntent);
	}
}
