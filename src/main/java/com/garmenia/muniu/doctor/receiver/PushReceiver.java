/*
 * Receiver tied to an Activity that shows a push popup when an order-cancel broadcast arrives,
 * passing the serialized bean from the "data" extra. The order-notify action is matched but does
 * nothing.
 */
package com.garmenia.muniu.doctor.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.ui.base.BaseCommonFragmentActivity;
import com.garmenia.muniu.doctor.xmpp.bean.PlazanotifyBean;

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MSG = "com.user.push_msg";

    private Activity activity;

    public PushReceiver(Activity activity) {
        super();
        this.activity = activity;
    }

    public PushReceiver(){};
    @Override
    public void onReceive(Context context, Intent intent) {

    	if("action.order.notify".equals(intent.getAction())){
    	} else if ("action.order.cancle".equals(intent.getAction())) {
    		PlazanotifyBean bean = (PlazanotifyBean) intent.getSerializableExtra("data");
    		// Requires the one-argument constructor, because the no-argument one leaves activity
    		// null. A class named MainActivity is cast to BaseCommonFragmentActivity and any other
    		// class to BaseCommonAcitivty, so the activity must extend the matching base class.
    		if (activity.getClass().getSimpleName().equals("MainActivity")) {
    			((BaseCommonFragmentActivity) activity).showPushWindow(bean);
			} else {
				((BaseCommonAcitivty)activity).showPushWindow(bean);
			}
    	}
    }

}
