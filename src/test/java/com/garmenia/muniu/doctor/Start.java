package com.garmenia.muniu.doctor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host: starts the server stand-in on this machine and points the app's
 * settings at it, then does what Android does: creates the application and the activity that the
 * manifest's MAIN/LAUNCHER intent names, answers each permission request as a user tapping
 * "allow", lets the main looper and the clock run, starts each activity that the app starts,
 * prints each screen it reaches and saves a picture of it under target/screens/. It stops at the
 * first screen that waits for the user.
 *
 * Run: mvn -B -q test -Dtest=Start   (README). -Dstart.uid=... starts as a returning user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private int screens;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        System.setProperty("doctor.im.host", "127.0.0.1");
        System.setProperty("doctor.im.port", String.valueOf(server.pushPort()));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String uid = System.getProperty("start.uid", "");
        if (!uid.isEmpty()) {
            com.and.base.util.PreferenceUtils.setPrefString(app, "uid", uid);
        }
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity current = launch(launch);
            int quiet = 0;
            while (quiet < 10) {
                boolean moved = answerPermissions(current);
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                Thread.sleep(200);
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(app).getNextStartedActivity();
                }
                if (next != null && next.getComponent() != null) {
                    current = launch(next);
                    quiet = 0;
                } else if (moved) {
                    quiet = 0;
                } else {
                    quiet++;
                }
            }
            System.out.println("[start] waits for the user on " + current.getClass().getName());
        } finally {
            server.stop();
        }
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(a, "started");
        return a;
    }

    /** Answers a pending runtime-permission request as a user tapping "allow". */
    private boolean answerPermissions(Activity a) {
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult req = sa.peekNextStartedActivityForResult();
        if (req == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(req.intent.getAction())) {
            return false;
        }
        sa.getNextStartedActivityForResult();
        String[] names = req.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        shadowOf(app).grantPermissions(names);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        sa.receiveResult(req.intent, Activity.RESULT_OK, answer);
        System.out.println("[start] permissions allowed: " + Arrays.toString(names));
        return true;
    }

    private void show(Activity a, String what) throws Exception {
        View root = a.getWindow().getDecorView();
        List<String> texts = AppTestBase.texts(root);
        System.out.println("[start] screen " + (++screens) + " (" + what + "): " + a.getClass().getName());
        System.out.println("[start]   texts: " + texts);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("[start]   dialog: " + AppTestBase.texts(d.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[start]   toast: " + ShadowToast.getTextOfLatestToast());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File f = new File(dir, screens + "-" + a.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start]   picture: " + f.getPath());
        }
    }
}
