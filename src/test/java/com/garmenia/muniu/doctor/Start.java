package com.garmenia.muniu.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host: with the server stand-in on this machine and the app's settings
 * pointed at it (AppTestBase), does what Android does: creates the application and the activity that the
 * manifest's MAIN/LAUNCHER intent names, answers each permission request as a user tapping
 * "allow", lets the main looper and the clock run, starts each activity that the app starts,
 * prints each screen it reaches and saves a picture of it under target/screens/. It stops at the
 * first screen that waits for the user.
 *
 * Run: mvn -B -q test -Dtest=Start   (README). -Dstart.uid=... starts as a returning user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
    private int screens;

    @Test
    public void start() throws Exception {
        String uid = System.getProperty("start.uid", "");
        if (!uid.isEmpty()) {
            com.and.base.util.PreferenceUtils.setPrefString(app, "uid", uid);
        }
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
        ShadowActivity.IntentForResult req = shadowOf(a).peekNextStartedActivityForResult();
        if (req == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(req.intent.getAction())) {
            return false;
        }
        answerPermissions(a, PackageManager.PERMISSION_GRANTED);
        System.out.println("[start] permissions allowed: "
                + Arrays.toString(req.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        return true;
    }

    private void show(Activity a, String what) throws Exception {
        View root = a.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("[start] screen " + (++screens) + " (" + what + "): " + a.getClass().getName());
        System.out.println("[start]   texts: " + texts);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("[start]   dialog: " + texts(d.getWindow().getDecorView()));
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
