package com.garmenia.muniu.doctor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.garmenia.muniu.doctor.amap.LocationUtil;
import com.garmenia.muniu.doctor.amap.TTSController;
import com.garmenia.muniu.doctor.ui.SplashActivity;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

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
        // The ports of the last stand-in are freed a moment after stop(): try again briefly.
        for (int i = 0; ; i++) {
            try {
                server = StubServer.start(httpPort, pushPort);
                break;
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
        }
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

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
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

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }
}
