/*
 * Robolectric tests of push delivery to a signed-in doctor: the server's new-order and
 * order-cancel messages over the push connection, and broadcasts addressed the way the JPush
 * service sends them. Each test asks the server to place or cancel an order, then checks what the
 * app must do in turn. That covers in-app broadcasts limited to the app's package, the refreshed
 * home list, the spoken text, the dialog, and the activity it opens. The helpers read state back
 * through Robolectric shadows: the adapter behind the pull-to-refresh list, the last broadcast
 * with a given action, the last TextToSpeech utterance, the dialogs showing 查看, and MyReceiver's
 * log lines.
 */
package com.garmenia.muniu.doctor.xmpp;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.adapter.MainServcieAdapter;
import com.garmenia.muniu.doctor.bean.OrderBean;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;
import com.garmenia.muniu.doctor.xmpp.bean.PlazanotifyBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 30-32: new-order and order-cancel pushes over the push connection, JPush notifications. */
public class PushTest extends AppTestBase {
    /**
     * Job 30: an order placed near the doctor reaches the home list by itself: the push refreshes the list.
     */
    @Test
    public void newOrderPushRefreshesHomeList() {
        MainActivity main = loggedIn();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.plv);
        // Nearby orders appear only once the doctor has a position, so locate feeds positions
        // until the list is non-empty; the count taken next is the baseline.
        locate("the orders near the doctor", () -> !ordernos(list).isEmpty());
        int before = ordernos(list).size();

        // The coordinates lie close to the position locate hands out (22.54, 113.94), so the order
        // counts as near; the returned value is the new order number.
        String no = server.placeOrder("p2001", 22.541, 113.941, "发烧三天", "80", 0);
        waitForToast("有新的订单");
        // The broadcast carries a PlazanotifyBean under data; its order number must equal the one
        // the server created.
        PlazanotifyBean bean = (PlazanotifyBean) lastBroadcast("action.order.notify").getSerializableExtra("data");
        assertEquals(no, bean.getOrderNo());
        // A package set on the intent limits delivery to this app's own receivers.
        assertEquals("the order stays inside the app", app.getPackageName(), lastBroadcast("action.order.notify").getPackage());
        waitFor("the new order in the list", () -> ordernos(list).contains(no));
        // Exactly one more entry: the refresh must add the new order without duplicating those
        // already listed.
        assertEquals(before + 1, ordernos(list).size());
    }

    /** Job 31: a cancellation on the home screen is spoken and offered as a dialog; 查看 opens the order. */
    @Test
    public void orderCancelPushShowsDialogAndOpensOrder() {
        MainActivity main = loggedIn();
        server.cancelOrder("YL2024042801");
        String body = "订单YL2024042801已被病人取消";
        // The cancel text must both appear in a dialog and be spoken through TextToSpeech.
        Dialog push = dialogWith(body);
        assertTrue(texts(push.getWindow().getDecorView()).containsAll(Arrays.asList("提示", "查看", "取消")));
        assertEquals(body, spoken());
        assertEquals("the order stays inside the app", app.getPackageName(), lastBroadcast("action.order.cancle").getPackage());

        // performClick returns true only when a click listener is set, so this also proves 查看 is
        // wired.
        assertTrue(push.findViewById(R.id.btn_confirm).performClick());
        ServiceDetailActivity detail = next(main, ServiceDetailActivity.class);
        assertEquals("YL2024042801", detail.getIntent().getStringExtra("orderNo"));
        // The detail screen receives the order number and, under its FROM key, the from_history
        // marker.
        assertEquals("from_history", detail.getIntent().getStringExtra(ServiceDetailActivity.FROM));
    }

    /**
     * Job 31 on the order's own detail (opened from the home screen's 进入): only the top screen shows it, a newer
     * push replaces the older dialog, 查看 opens nothing there, 取消 closes the dialog.
     */
    @Test
    public void orderCancelPushOnDetailScreen() {
        MainActivity main = loggedIn();
        // Confirming the prompt about the order in progress opens that order's detail, so the
        // cancel pushes that follow arrive while the detail screen is on top.
        confirm("您有一个出诊订单正在进行");
        ServiceDetailActivity detail = next(main, ServiceDetailActivity.class);

        server.cancelOrder("YL2024050101");
        Dialog first = dialogWith("订单YL2024050101已被病人取消");
        // Only one push dialog may show, although the home screen is still alive underneath.
        assertEquals(1, pushDialogsShowing());
        server.cancelOrder("YL2024042801");
        Dialog second = dialogWith("订单YL2024042801已被病人取消");
        // The second push dismisses the first dialog instead of stacking on it, and the newest
        // text is the one spoken.
        assertFalse(first.isShowing());
        assertEquals(1, pushDialogsShowing());
        assertEquals("订单YL2024042801已被病人取消", spoken());

        assertTrue(second.findViewById(R.id.btn_confirm).performClick());
        idle(1);
        // On the detail screen 查看 starts no activity, yet it must still close the dialog.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(second.isShowing());

        server.cancelOrder("YL2024050102");
        Dialog third = dialogWith("订单YL2024050102已被病人取消");
        // 取消 closes the dialog and does nothing else.
        assertTrue(third.findViewById(R.id.btn_cancel).performClick());
        assertFalse(third.isShowing());
    }

    /** Job 32: JPush's broadcasts to the manifest receiver, as the push service sends them. */
    @Test
    public void jpushNotifications() {
        // A saved user lets the opened-notification path go on to the main screen without a new
        // log-in.
        saveUser("d1004", "13800000004");
        // The registration id is made once and kept in preferences, so the id sent here is the
        // same one MyReceiver must log.
        String regId = JPushInterface.getRegistrationID(app);
        jpush(JPushInterface.ACTION_REGISTRATION_ID, extras(JPushInterface.EXTRA_REGISTRATION_ID, regId));
        jpush(JPushInterface.ACTION_MESSAGE_RECEIVED, extras(JPushInterface.EXTRA_MESSAGE, "系统维护通知"));
        assertTrue(logged("[MyReceiver] 接收Registration Id : " + regId));
        assertTrue(logged("[MyReceiver] 接收到推送下来的自定义消息: 系统维护通知"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications are posted under ids 11 and 12; when 12 is received the receiver must
        // cancel 11 and keep 12, so only the newest one stays.
        nm.notify(11, new Notification());
        Bundle first = new Bundle();
        first.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 11);
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, first);
        nm.notify(12, new Notification());
        Bundle second = new Bundle();
        second.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 12);
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, second);
        assertTrue(logged("[MyReceiver] 接收到推送下来的通知的ID: 12"));
        assertNull(shadowOf(nm).getNotification(11));
        assertNotNull(shadowOf(nm).getNotification(12));

        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, extras(JPushInterface.EXTRA_EXTRA, "{\"orderno\":\"YL2024050101\"}"));
        Intent open = shadowOf(app).peekNextStartedActivity();
        // The receiver starts the activity from a non-activity context, which requires
        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is added and no other flag is allowed.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
        assertEquals("{\"orderno\":\"YL2024050101\"}", open.getStringExtra(JPushInterface.EXTRA_EXTRA));
        // grantAll lets the started screen pass its permission step, so it can go on to
        // MainActivity and log d1004 in to the push connection.
        grantAll();
        next(null, MainActivity.class);
        waitFor("push login", () -> server.pushConnected("d1004"));
    }

    // ---------------------------------------------------------------- helpers

    /** GPS on, and fixes handed to the location manager until the home list shows what is asked. */
    private void locate(String what, BooleanSupplier shown) {
        // GPS is enabled on the shadow location manager first, then the four-argument locate is
        // called with fixed coordinates near the orders placed in these tests.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locate(22.54, 113.94, what, shown);
    }

    private static List<String> ordernos(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> out = new ArrayList<>();
        // The cast relies on the ListView wrapping MainServcieAdapter in a HeaderViewListAdapter,
        // as ListView does when header or footer views are present; any other adapter throws
        // ClassCastException.
        for (OrderBean o : ((MainServcieAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter())
                .getDatas()) {
            out.add(o.getOrderno());
        }
        return out;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Scans every broadcast sent so far and keeps the last match, so a repeated action yields
        // the newest; with no match the assertion fails, naming the action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    private static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null when no TextToSpeech was ever created; otherwise the last text spoken by the most
        // recent instance.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    private static int pushDialogsShowing() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed, so only those still showing
            // and containing the cancel push's 查看 button are counted.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("查看")) {
                n++;
            }
        }
        return n;
    }

    private static Bundle extras(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** A broadcast as the push service sends it to the app: its action, the app's package as category. */
    private void jpush(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtras(extras);
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs the receiver before
        // the caller checks its effects.
        idle(0);
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyReceiver")) {
            // An exact match is required, so a log line with extra text around the message does
            // not count.
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
