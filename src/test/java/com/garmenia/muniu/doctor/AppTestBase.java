package com.garmenia.muniu.doctor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.garmenia.muniu.doctor.amap.LocationUtil;
import com.garmenia.muniu.doctor.amap.TTSController;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.SplashActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceHistoryActivity;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the server stand-in on this machine: each test gets a fresh stand-in
 * (seeded from stubs/seed.json) on the same ports, and the app's fixed hosts are pointed at it
 * through the JVM's HTTP proxy setting and the IM host/port setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    private static int httpPort, pushPort;

    protected Application app;

    @Before
    public void setUpServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(httpPort, pushPort);
        httpPort = server.httpPort();
        pushPort = server.pushPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort));
        System.setProperty("doctor.im.host", "127.0.0.1");
        System.setProperty("doctor.im.port", String.valueOf(pushPort));
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Each test is a new process: the app's process-wide singletons and caches start anew. */
    @Before
    public void freshProcess() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field location = LocationUtil.class.getDeclaredField("locationUtil");
        location.setAccessible(true);
        if (location.get(null) != null) {
            ((LocationUtil) location.get(null)).onDestroy();
        }
        // TTSController's engine is made anew by this test's activities
        TTSController.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    /**
     * Ends the push session, so that no dropped connection logs in again during a later test, and
     * lets the answers still under way arrive, so that none of them touches a view after the test.
     */
    @After
    public void endProcess() throws InterruptedException {
        XmppMSGManager.getInstence().xmppLogOff();
        // the process ends, and so do its threads that wait to log in again after a dropped connection
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith(XmppEventNotifyManager.class.getName())) {
                    t.getKey().interrupt();
                    break;
                }
            }
        }
        ImageLoader.getInstance().destroy();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        XmppEventNotifyManager.clear();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
    }

    protected void saveUser(String uid, String phone) {
        PreferenceUtils.setPrefString(app, "uid", uid);
        PreferenceUtils.setPrefString(app, "username", phone);
    }

    /** The activity that the given one (or the application) started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> peekNext(from) != null);
        Intent intent = from == null ? shadowOf(app).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent.getComponent().getClassName(),
                expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private Intent peekNext(Activity from) {
        return from == null ? shadowOf(app).peekNextStartedActivity() : shadowOf(from).peekNextStartedActivity();
    }

    /** From the launcher as a returning user with the given saved uid, to the screen splash opens. */
    protected <T extends Activity> T startApp(Class<T> expected) {
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3);
        return next(splash, expected);
    }

    /** Saved as a returning doctor whose audit passed and who saw the notice of it on an earlier start. */
    protected void saveDoctor(String uid, String phone) {
        saveUser(uid, phone);
        PreferenceUtils.setPrefBoolean(app, "first_notify_login", false);
    }

    /** From the launcher to the main screen as that doctor, who also agreed to the privacy policy before. */
    protected MainActivity startAsDoctor(String uid, String phone) {
        saveDoctor(uid, phone);
        PreferenceUtils.setPrefInt(app, "PRIVACY", 1);
        return startApp(MainActivity.class);
    }

    /** The doctor d1004 on the main screen, once the app's push connection has logged in. */
    protected MainActivity loggedIn() {
        MainActivity main = startAsDoctor("d1004", "13800000004");
        waitFor("push login", () -> server.pushConnected("d1004"));
        return main;
    }

    /** The main screen's 资料 tab (a tab: no click listener, checked through its group). */
    protected static MainActivity manageTab(MainActivity main) {
        main.findViewById(R.id.rb_manage).performClick();
        waitFor("资料 tab", () -> main.findViewById(R.id.tv_doctor_file) != null);
        return main;
    }

    /** The doctor d1004's visit in progress: the home screen's dialog, 进入, the order's detail loaded. */
    protected ServiceDetailActivity visitInProgress() {
        MainActivity main = startAsDoctor("d1004", "13800000004");
        confirm("您有一个出诊订单正在进行");
        ServiceDetailActivity d = next(main, ServiceDetailActivity.class);
        waitFor("the order", () -> "未出诊".equals(text(d, R.id.tv_status)));
        return d;
    }

    /** The doctor d1004's 资料 → 服务记录, its rows loaded. */
    protected ServiceHistoryActivity serviceHistory() {
        MainActivity main = manageTab(startAsDoctor("d1004", "13800000004"));
        click(main, R.id.tv_service_list);
        ServiceHistoryActivity history = next(main, ServiceHistoryActivity.class);
        waitFor("history rows", () -> history.findViewById(R.id.tv_id) != null);
        return history;
    }

    /** On the SMS log-in screen: asks a code for the phone and logs in with it, the agreement checked. */
    protected void logIn(LoginByVerfyActivity login, String phone) {
        type(login, R.id.et_username, phone);
        click(login, R.id.btn_code);
        waitFor("the SMS code", () -> server.lastCode(phone) != null);
        type(login, R.id.et_check_code, server.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.btn_login);
    }

    /** Answers the pending permission request as the user does: every permission granted or every one refused. */
    protected void answerPermissions(Activity a, int result) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(req.requestedPermissions);
        }
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle(0);
    }

    /** A GPS fix handed to Android's location manager. */
    protected void gpsFix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(20);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** GPS fixes at one place, as a receiver keeps giving them, the clock running on until the condition holds. */
    protected void locate(double lat, double lon, String what, BooleanSupplier cond) {
        waitFor(what, () -> {
            gpsFix(lat, lon);
            idle(20);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return cond.getAsBoolean();
        });
    }

    /** Destroys a screen while its recording clock (tv_time's tag, in seconds) runs: the clock shows no more time. */
    protected static void assertClockStopsAtDestroy(Activity a) throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        Thread.sleep(100);
        idle(0);
        Object time = a.findViewById(R.id.tv_time).getTag();
        Thread.sleep(2500);
        idle(0);
        assertEquals(time, a.findViewById(R.id.tv_time).getTag());
    }

    /** The content of the popup window on screen. */
    protected View popup() {
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Writes a black JPEG picture of the given size, as a camera or the gallery leaves it. */
    protected static File jpeg(File file, int w, int h) {
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Hands the result of the activity started for a result back to the one that started it. */
    protected static void returnResult(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog on screen that shows the text, once there is one. */
    protected static Dialog dialogWith(String text) {
        waitFor("a dialog " + text, () -> showing(text) != null);
        return showing(text);
    }

    /** The user taps 确定 (the confirm button) of the dialog that shows the text. */
    protected static void confirm(String text) {
        assertTrue(dialogWith(text).findViewById(R.id.btn_confirm).performClick());
    }

    /** The dialog on screen that shows the text, or null. */
    protected static Dialog showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** The user taps the dialog's button that carries the word. */
    protected static void press(Dialog d, String button) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (button.contentEquals(((TextView) v).getText())) {
                assertTrue(v.performClick());
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    /** Every text shown in a view tree. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The row of a list that shows the text. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The rows a pull-to-refresh list holds, each as its texts joined by a space (loading header and footer out). */
    protected static List<String> rows(PullToRefreshListView plv) {
        ListView lv = plv.getRefreshableView();
        ListAdapter a = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                out.add(String.join(" ", texts(a.getView(i, null, lv))));
            }
        }
        return out;
    }

    /** A finger pulling the list down from its top, or up from its end, and letting go. */
    protected static void pull(PullToRefreshListView plv, boolean down) {
        ListView lv = plv.getRefreshableView();
        for (int n = 0; n < 200 && lv.canScrollList(down ? -1 : 1); n++) {
            lv.scrollListBy(down ? -100 : 100); // the user swipes the list to that end first
        }
        float x = plv.getWidth() / 2f, y0 = plv.getHeight() / 2f, y1 = down ? y0 + 600 : y0 - 600;
        long t = SystemClock.uptimeMillis();
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float y = y0 + (y1 - y0) * i / 10;
            plv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }
}
