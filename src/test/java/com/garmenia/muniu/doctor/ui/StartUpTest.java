/*
 * Robolectric tests of the app's start-up path: the splash screen's permission request, the update
 * check against the test server, and where a saved or absent user ends up. Each test drives real
 * activities through AppTestBase helpers and the shared server field. The server's update offer or
 * the saved user must therefore be set before the screen that reads them is launched. launch
 * grants every permission, builds the splash screen and waits for either a shown dialog or a
 * queued next activity; that is the moment the update check has answered.
 */
package com.garmenia.muniu.doctor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.login.ApplyToBeDoctorActivity;
import com.garmenia.muniu.doctor.ui.login.AuditActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestBase {
    @Test
    public void newUserLandsOnSmsLogin() {
        // With no saved user, start-up must end on the SMS log-in screen, with its log-in button
        // visible.
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    /** Job 1: a refusal shows the reason; its OK asks again; granted goes on to the log-in screen. */
    @Test
    public void refusedPermissionsAreAskedAgain() {
        // The splash screen is built without grantAll, so its request stays open for the test to
        // answer by hand.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1);
        ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
        // containsAll rather than equality, so further permissions in the same request do not fail
        // the test; only storage write and phone state are required.
        assertTrue(Arrays.asList(req.requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        assertEquals("请先同意SD读写权限，我们只做数据缓存不做其他使用", text(dialog(), R.id.content));
        // After a denial nothing may be started even after more idling: start-up must stay on the
        // splash screen until the reason dialog is answered.
        idle(5);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // OK on the reason dialog must issue a fresh request, which the next line grants.
        dialog().findViewById(R.id.btn_confirm).performClick();
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        idle(3);
        // Once both permissions are granted, start-up must go on to the SMS log-in screen.
        next(splash, LoginByVerfyActivity.class);
    }

    /** Job 2: a newer forced version: 下载 downloads with progress, then installs. */
    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        // Version 2, forced (the 1), with a release note; updateQuitOrGoOn shows 0 as not forced
        // and 1 as the version already installed.
        server.setUpdate(2, 1, "修复了若干问题");
        SplashActivity splash = launch();
        Dialog modal = dialog();
        // texts gathers the strings under the decor view; the title, the note and both buttons
        // must all be there.
        assertTrue(texts(modal.getWindow().getDecorView()).containsAll(
                Arrays.asList("发现新版本", "修复了若干问题", "下载", "退出")));
        modal.findViewById(R.id.btn_confirm).performClick();

        // no install permission yet: the settings page, then the install on return
        waitFor("unknown sources settings", () -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The progress title already reads 100% when the settings page is requested, so the
        // download completes before the install permission is checked.
        assertTrue(text(dialog(), R.id.tv_title).startsWith("正在下载:100%"));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Granting install permission and returning RESULT_OK plays the user's return from
        // settings; the install must then be started with no further wait.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);

        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer through the app's FileProvider authority, as a
        // content URI rather than a file path.
        assertEquals("com.garmenia.muniu.doctor.android7.fileprovider", install.getData().getAuthority());
        // The URI's last path segment names the downloaded file in the cache root; its bytes must
        // match the expected body exactly, so a partly written file fails.
        File apk = new File(FileCacheUtil.getInstance().getRootCacheDir(), install.getData().getLastPathSegment());
        assertArrayEquals("stand-in package, version 2".getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
    }

    /** Job 2: 退出 quits; an update that is not forced or not newer goes on to the log-in screen. */
    @Test
    public void updateQuitOrGoOn() {
        server.setUpdate(2, 1, "必须更新");
        SplashActivity splash = launch();
        // 退出 on a forced update must finish the splash screen and start nothing, even after five
        // idle units.
        dialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.isFinishing());
        idle(5);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // A newer version that is not forced, then a forced offer at the same version 1: both must
        // go on to log-in without the update modal stopping them.
        server.setUpdate(2, 0, "可选更新");
        next(launch(), LoginByVerfyActivity.class);
        server.setUpdate(1, 1, "同一版本");
        next(launch(), LoginByVerfyActivity.class);
    }

    /** Job 3: a passed doctor sees the audit notice the first time (跳过 → main), then the main screen. */
    @Test
    public void passedDoctorIsLoggedInAgain() {
        // d1004 is the passed doctor; its audit screen shows the index text and labels the button
        // 跳过.
        saveUser("d1004", "13800000004");
        AuditActivity audit = startApp(AuditActivity.class);
        assertEquals(app.getString(R.string.audit_index), text(audit, R.id.tv_status));
        assertEquals("跳过", text(audit, R.id.btn_update));
        click(audit, R.id.btn_update);
        next(audit, MainActivity.class);

        // A second start with the same saved user must land straight on MainActivity, so the audit
        // notice appears only the first time.
        startApp(MainActivity.class);
    }

    /** Job 3: routing by vcard/verify, a refused session (unknown uid) and no server. */
    @Test
    public void savedUserIsRoutedByAuditState() {
        // Each saved uid stands for one audit state: d1001 goes to the apply screen, d1002 and
        // d1003 to the audit screen with the pending and refused status texts.
        saveUser("d1001", "13800000001");
        startApp(ApplyToBeDoctorActivity.class);
        saveUser("d1002", "13800000002");
        assertEquals(app.getString(R.string.audit_ing), text(startApp(AuditActivity.class), R.id.tv_status));
        saveUser("d1003", "13800000003");
        assertEquals(app.getString(R.string.audit_refuse), text(startApp(AuditActivity.class), R.id.tv_status));

        // An unknown uid makes the server refuse the session; the app drops back to SMS log-in and
        // shows the server's message as a toast.
        saveUser("d9999", "13800000009");
        startApp(LoginByVerfyActivity.class);
        assertEquals("用户不存在，请重新登录", toast());
        // With the server stopped, the toast must carry the connection error; only the host
        // address is checked, so the exact exception wording does not matter.
        server.stop();
        startApp(LoginByVerfyActivity.class);
        assertTrue(toast(), toast().contains("127.0.0.1"));
    }

    private SplashActivity launch() {
        // Granting first makes the permission step pass at once, so only the update check decides
        // what follows.
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Either outcome ends the wait: a shown dialog when a forced newer version is offered, or
        // a queued activity when start-up goes straight on.
        waitFor("update check", () -> dialog() != null && dialog().isShowing()
                || shadowOf(splash).peekNextStartedActivity() != null);
        idle(3);
        return splash;
    }

    /**
     * Reads a TextView's text by id; a view of another type throws ClassCastException and an id
     * missing from the dialog throws NullPointerException.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
