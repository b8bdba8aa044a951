/*
 * Tests of the settings screen: the push switch, clearing the cache, the about screen and logging
 * out, each checked against the stub server and the app's shared preferences. Each test calls
 * settings first, which signs in as d1004 and stores the main activity in the main field. open
 * reuses that field, so it must not run before settings. Refusals are staged by editing the
 * server's tables before the user acts.
 */
package com.garmenia.muniu.doctor.management;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.PreferenceUtils;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.ui.management.AboutActivity;
import com.garmenia.muniu.doctor.ui.management.SettingsActivity;
import com.garmenia.muniu.doctor.xmpp.service.BackgroundService;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 44-47: the push switch, clearing the cache, about, logging out. */
public class SettingsTest extends AppTestBase {
    /**
     * Set by settings and read by open and by the logout test, which checks that logging out
     * finishes it too.
     */
    private MainActivity main;

    @Test
    public void pushSwitchIsSetAndKept() {
        SettingsActivity settings = settings();
        CheckBox box = settings.findViewById(R.id.cb_notify);
        assertTrue(box.isChecked());
        // performClick returns true when a click listener handled the tap. The effect is awaited
        // on both the server row's push flag and the open_notify preference, since either may land
        // later.
        assertTrue(box.performClick());
        waitFor("push off", () -> server.row("doctors", "uid", "d1004").get("push").getAsInt() == 0
                && !PreferenceUtils.getPrefBoolean(app, "open_notify", true));
        assertFalse(box.isChecked());
        settings.finish();

        // A fresh settings screen shows the stored state, proving the off setting outlived the
        // first screen.
        SettingsActivity again = open(SettingsActivity.class, R.id.tv_settings);
        CheckBox kept = again.findViewById(R.id.cb_notify);
        assertFalse(kept.isChecked());
        assertTrue(kept.performClick());
        waitFor("push on", () -> server.row("doctors", "uid", "d1004").get("push").getAsInt() == 1
                && PreferenceUtils.getPrefBoolean(app, "open_notify", false));
        assertTrue(kept.isChecked());
    }

    @Test
    public void refusalsPutTheSwitchBackAndKeepTheAccount() {
        SettingsActivity settings = settings();
        // With the doctor row gone the server answers that the user does not exist; the switch
        // must then go back to checked and the preference stay true.
        server.table("doctors").remove(server.row("doctors", "uid", "d1004")); // the office removed the account
        CheckBox box = settings.findViewById(R.id.cb_notify);
        assertTrue(box.performClick());
        waitForToast("设置失败:用户不存在，请重新登录");
        assertTrue(box.isChecked());
        assertTrue(PreferenceUtils.getPrefBoolean(app, "open_notify", true));

        // Logout meets the same refusal: the stored uid stays, the screen stays open and no
        // activity is started.
        click(settings, R.id.btn_confirm);
        confirm("您确定要退出当前账号吗？");
        waitForToast("退出登录失败:用户不存在，请重新登录");
        assertEquals("d1004", PreferenceUtils.getPrefString(app, "uid", ""));
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void clearCacheShowsSizeAndEmptiesIt() throws Exception {
        // The pic cache path is joined without a separator, so it ends in one. setLength makes a 3
        // MB file without writing data, enough to move the displayed size.
        File big = new File(FileCacheUtil.getInstance().getPicCacheDir() + "big.jpg");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(3 * 1024 * 1024);
        }
        SettingsActivity settings = settings();
        TextView size = settings.findViewById(R.id.tv_clearcache);
        waitFor("size", () -> size.getText().toString().startsWith("清除缓存  "));
        // Stripping all but digits and dots leaves the number in the label; the 3.0 to 3.5 range
        // allows for other cached files.
        double mb = Double.parseDouble(size.getText().toString().replaceAll("[^0-9.]", ""));
        assertTrue(size.getText().toString(), mb >= 3.0 && mb < 3.5);

        click(settings, R.id.tv_clearcache);
        confirm("确定删除缓存?");
        waitFor("emptied", () -> size.getText().toString().equals("清除缓存  0.0M"));
        assertFalse(big.exists());
        // Clearing removes the cached files but keeps the root cache directory.
        assertTrue(new File(FileCacheUtil.getInstance().getRootCacheDir()).exists());
    }

    @Test
    public void aboutShowsVersionAndDialsTheService() {
        SettingsActivity settings = settings();
        click(settings, R.id.tv_about);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("医生端1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.id.tv_phone_01);
        // The dial intent is started only after this dialog is accepted.
        confirm("确定拨打服务电话\n400-000-0000");
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        SettingsActivity settings = settings();
        // The push connection must be up first so the test can later see logout close it.
        waitFor("push connection", () -> server.pushConnected("d1004"));
        click(settings, R.id.btn_confirm);
        confirm("您确定要退出当前账号吗？");
        LoginByVerfyActivity login = next(settings, LoginByVerfyActivity.class);
        // Defaults of x make an empty result prove the values were set to empty, since a missing
        // key would return x.
        assertEquals("", PreferenceUtils.getPrefString(app, "uid", "x"));
        assertEquals("", PreferenceUtils.getPrefString(app, "username", "x"));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // Logout stops the background service, taken from the shadow's queue of stopped services.
        assertEquals(BackgroundService.class.getName(),
                shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        waitFor("push logged off", () -> !server.pushConnected("d1004"));
        assertFalse(login.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private SettingsActivity settings() {
        main = manageTab(startAsDoctor("d1004", "13800000004"));
        return open(SettingsActivity.class, R.id.tv_settings);
    }

    /**
     * Taps entry on the main activity and returns the screen of class screen the tap started; main
     * must already be set by settings.
     */
    private <T extends Activity> T open(Class<T> screen, int entry) {
        click(main, entry);
        return next(main, screen);
    }
}
