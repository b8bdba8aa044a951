/*
 * Checks the main screen for a returning doctor whose audit passed. It covers the delayed privacy
 * dialog and its stored consent, switching tabs, the two-press back exit, asking again for refused
 * permissions, optional and forced update downloads, and a single home list after recreate. Tests
 * start the app through AppTestBase helpers, press dialog buttons by their text, and read
 * preferences, toasts and started intents. The PRIVACY preference links the steps: it becomes 1
 * after 同意 and a later start then skips the dialog; it stays 0 after 不同意.
 */
package com.garmenia.muniu.doctor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.and.base.util.PreferenceUtils;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen of a returning doctor whose audit passed, and its optional update. */
public class MainScreenTest extends AppTestBase {
    @Test
    public void privacyAgreedOnceTabsAndBackTwiceToLeave() {
        MainActivity main = start();
        // The privacy dialog is absent right after start and appears after a second of idle.
        assertNull(showing("隐私政策"));
        idle(1);
        Dialog privacy = showing("隐私政策");
        assertTrue(texts(privacy.getWindow().getDecorView()).containsAll(Arrays.asList("同意", "不同意")));
        press(privacy, "同意");
        assertFalse(privacy.isShowing());
        // Agreement is stored as PRIVACY = 1, which is why the second start below shows no dialog.
        assertEquals(1, PreferenceUtils.getPrefInt(app, "PRIVACY", 0));
        assertNull("no update offered", showing("发现新版本"));

        assertTrue(texts(main.getWindow().getDecorView()).contains("累计服务"));
        // The manage tab replaces the home content; rb_list brings the 累计服务 card back and hides
        // 医生资料.
        manageTab(main);
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("资料", "医生资料", "我的钱包")));
        assertFalse(shown.contains("累计服务"));
        main.findViewById(R.id.rb_list).performClick();
        idle(1);
        shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("累计服务"));
        assertFalse(shown.contains("医生资料"));

        // The first back press only shows a toast; a second one right after finishes the screen.
        back(main);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        MainActivity again = start();
        idle(2);
        assertNull("agreed before", showing("隐私政策"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusedPermissionsAskAgainAndRefusedPrivacyQuits() {
        saveDoctor("d1004", "13800000004");
        // Storage and phone-state are granted so the splash moves on; the main screen then asks
        // for location, camera and audio.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3);
        MainActivity main = next(splash, MainActivity.class);

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        // Refusing all of them shows the explanation; its 确定 starts an activity for result and a
        // new permission request.
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        Dialog why = showing("为了更好的提供服务，请允许我们使用您的定位服务，录音功能及相机拍照功能, 我们承认不会用于非法操作!");
        press(why, "确定");
        assertNotNull("asked again", shadowOf(main).getNextStartedActivityForResult());
        assertTrue(shadowOf(main).getLastRequestedPermission() != asked);

        idle(1);
        // Refusing the privacy policy finishes the screen and leaves PRIVACY at 0.
        press(showing("隐私政策"), "不同意");
        assertTrue(main.isFinishing());
        assertEquals(0, PreferenceUtils.getPrefInt(app, "PRIVACY", 0));
    }

    @Test
    public void newerOptionalVersionDownloadsInBackgroundThenOffersInstall() throws Exception {
        server.setUpdate(2, 0, "修复了已知问题");
        MainActivity main = startAsDoctor("d1004", "13800000004");
        waitFor("update offer", () -> showing("发现新版本") != null);
        Dialog offer = showing("发现新版本");
        assertTrue(texts(offer.getWindow().getDecorView()).containsAll(Arrays.asList("修复了已知问题", "下载", "取消")));
        press(offer, "下载");
        // The optional download runs in the background, announced only by a toast, then a second
        // dialog offers the install.
        assertEquals("后台下载中...", toast());

        waitFor("downloaded", () -> showing("新版本已下载完成，马上安装?") != null);
        Dialog done = showing("新版本已下载完成，马上安装?");
        assertTrue(texts(done.getWindow().getDecorView()).containsAll(Arrays.asList("下载完成", "安装", "取消")));
        press(done, "安装");
        // The install intent points at a FileProvider content URI with a read grant, and its bytes
        // must equal the server's file with that name.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".android7.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String name = install.getData().getLastPathSegment();
        assertTrue(name.endsWith("doctor-2.apk"));
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(server.file("http://127.0.0.1:" + server.httpPort() + "/files/" + name), in.readAllBytes());
        }
    }

    @Test
    public void forcedVersionDownloadsWithProgressAndInstalls() {
        server.setUpdate(2, 2, "必须更新");
        MainActivity main = startAsDoctor("d1004", "13800000004");
        waitFor("update demand", () -> showing("必须更新") != null);
        Dialog demand = showing("必须更新");
        assertTrue(texts(demand.getWindow().getDecorView()).containsAll(Arrays.asList("发现新版本", "下载", "退出")));
        // The forced download shows a progress dialog and starts the install intent without asking
        // again.
        press(demand, "下载");
        assertNotNull(showing("下载中.."));
        waitFor("install", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getLastPathSegment().endsWith("doctor-2.apk"));
    }

    /** The main screen restored from its saved state, as after its process was killed, shows one home list. */
    @Test
    public void restoredMainShowsOneHomeList() {
        saveDoctor("d1004", "13800000004");
        // Preset so the privacy dialog does not cover the home list.
        PreferenceUtils.setPrefInt(app, "PRIVACY", 1);
        grantAll();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("card", () -> texts(main.get().getWindow().getDecorView()).contains("王建国"));
        // After recreate, the home card text and the fragment list must each appear once.
        main.recreate();
        waitFor("card again", () -> texts(main.get().getWindow().getDecorView()).contains("王建国"));
        assertEquals(1, Collections.frequency(texts(main.get().getWindow().getDecorView()), "累计服务"));
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
    }

    /** The returning doctor, the privacy policy not agreed yet. */
    private MainActivity start() {
        // PRIVACY is left unset, so the privacy dialog follows after a second.
        saveDoctor("d1004", "13800000004");
        return startApp(MainActivity.class);
    }

    private static void back(Activity a) {
        // Both down and up events are sent, as from a real key press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

}
