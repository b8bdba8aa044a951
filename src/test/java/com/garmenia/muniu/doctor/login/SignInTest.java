package com.garmenia.muniu.doctor.login;

import android.content.Intent;
import android.widget.CheckBox;

import com.and.base.util.DES;
import com.and.base.util.PreferenceUtils;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.WebViewActivity;
import com.garmenia.muniu.doctor.ui.login.ApplyToBeDoctorActivity;
import com.garmenia.muniu.doctor.ui.login.AuditActivity;
import com.garmenia.muniu.doctor.ui.login.ForgetPasswordActivity;
import com.garmenia.muniu.doctor.ui.login.LoginActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.ui.login.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {
    private ActivityController<LoginByVerfyActivity> open;

    /** Job 4: a code is asked for the phone; the button counts down; the stand-in sends the code. */
    @Test
    public void smsCodeIsSent() {
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        type(login, R.id.et_username, "13800000004");
        click(login, R.id.btn_code);
        waitForToast("验证码已发送到您的手机");
        assertEquals("重发送（59）", text(login, R.id.btn_code));
        assertNotNull(server.lastCode("13800000004"));
    }

    /** Job 4: empty phone; taps while counting are ignored; after 60 s the code can be sent again; server refusal. */
    @Test
    public void codeButtonRules() {
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        click(login, R.id.btn_code);
        assertEquals("请输入手机号", toast());

        type(login, R.id.et_username, "13800000002");
        click(login, R.id.btn_code);
        waitForToast("验证码已发送到您的手机");
        String first = server.lastCode("13800000002");
        click(login, R.id.btn_code);
        idle(1);
        assertEquals(first, server.lastCode("13800000002"));
        idle(60);
        assertEquals("重发验证码", text(login, R.id.btn_code));

        type(login, R.id.et_username, "1380000");
        click(login, R.id.btn_code);
        waitForToast("获取验证码失败:手机号码格式不正确");
    }

    /** Job 5: the right code logs in, connects the push channel and routes a passed doctor. */
    @Test
    public void passedDoctorLogsInWithSmsCode() {
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        logIn(login, "13800000004");
        AuditActivity audit = next(login, AuditActivity.class);
        assertEquals(app.getString(R.string.audit_index), text(audit, R.id.tv_status));
        assertEquals("d1004", PreferenceUtils.getPrefString(app, "uid", ""));
        assertTrue(server.pushConnected("d1004"));
    }

    /** Job 5: the push server refuses a doctor whom the office removed meanwhile: "登录失败", the screen stays. */
    @Test
    public void refusedPushLoginStaysOnLogin() throws InterruptedException {
        LoginByVerfyActivity login = freshLogin();
        logIn(login, "13800000004");
        while (server.lastCode("13800000004") != null) {
            Thread.sleep(10); // the back-end has taken the code; its answer waits for the main looper
        }
        server.table("doctors").remove(server.row("doctors", "uid", "d1004"));
        waitForToast("登录失败");
        assertFalse(server.pushConnected("d1004"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** Job 5: the checks before the request, a wrong code and no server. */
    @Test
    public void logInChecks() {
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        click(login, R.id.btn_login);
        assertEquals("请填写账号及验证码", toast());
        type(login, R.id.et_username, "1380000000");
        type(login, R.id.et_check_code, "123456");
        click(login, R.id.btn_login);
        assertEquals("请填写正确的手机号", toast());
        type(login, R.id.et_username, "13800000004");
        click(login, R.id.btn_login);
        assertEquals("请阅读并同意《用户协议》和《隐私政策》！", toast());

        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login, R.id.btn_login);
        waitForToast("验证码错误");
        assertEquals("", PreferenceUtils.getPrefString(app, "uid", ""));
        assertNull(shadowOf(login).peekNextStartedActivity());
        server.stop();
        click(login, R.id.btn_login);
        waitForToast("连接服务器失败！");
    }

    /** Job 5: each audit state leads to its screen (one log-in screen at a time). */
    @Test
    public void logInRoutesByAuditState() {
        LoginByVerfyActivity login = freshLogin();
        logIn(login, "13800000002");
        assertEquals(app.getString(R.string.audit_ing), text(next(login, AuditActivity.class), R.id.tv_status));
        login = freshLogin();
        logIn(login, "13800000003");
        assertEquals(app.getString(R.string.audit_refuse), text(next(login, AuditActivity.class), R.id.tv_status));
        login = freshLogin();
        logIn(login, "13800000001");
        next(login, ApplyToBeDoctorActivity.class);

        // a passed doctor who has seen the notice goes straight to the main screen
        PreferenceUtils.setPrefBoolean(app, "first_notify_login", false);
        login = freshLogin();
        logIn(login, "13800000005");
        next(login, MainActivity.class);
        assertTrue(server.pushConnected("d1005"));
    }

    /** Job 6: the agreement and privacy links. */
    @Test
    public void agreementAndPrivacyLinks() {
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        click(login, R.id.tv_register_rule);
        WebViewActivity web = next(login, WebViewActivity.class);
        assertEquals("服务协议", text(web, R.id.tv_title_text));
        assertEquals("http://203.0.113.10:9801/index.php/Info/get/file/show1",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        click(login, R.id.tv_privacy_policy);
        PrivacyActivity privacy = next(login, PrivacyActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.tv_title_text));
        assertTrue(texts(privacy.getWindow().getDecorView()).contains(app.getString(R.string.privacy)));
        click(privacy, R.id.tv_title_left);
        assertTrue(privacy.isFinishing());
    }

    /** Jobs 7 and 8: a kicked-off doctor resets the password with an SMS code, then logs in with it. */
    @Test
    public void kickedOffDoctorResetsPasswordAndLogsIn() throws Exception {
        LoginActivity login = kickedOff();
        click(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_username, "13800000004");
        click(forget, R.id.btn_code);
        waitForToast("验证码已发送到您的手机");
        assertFalse(forget.findViewById(R.id.btn_code).isEnabled());
        type(forget, R.id.et_check_code, server.lastCode("13800000004"));
        type(forget, R.id.et_password, "abc12345");
        click(forget, R.id.btn_next);
        waitForToast("修改密码成功");
        assertTrue(forget.isFinishing());
        assertEquals(DES.encryptDES("abc12345", "CHANGEME"),
                server.row("doctors", "uid", "d1004").get("password").getAsString());

        type(login, R.id.et_username, "13800000004");
        type(login, R.id.et_password, "abc12345");
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        assertEquals("d1004", PreferenceUtils.getPrefString(app, "uid", ""));
        assertTrue(server.pushConnected("d1004"));
    }

    /** Job 7: the checks before the request, and a wrong password. */
    @Test
    public void passwordLogInChecks() {
        LoginActivity login = kickedOff();
        click(login, R.id.btn_login);
        assertEquals("请填写账号密码", toast());
        type(login, R.id.et_username, "1380000000");
        type(login, R.id.et_password, "abc12345");
        click(login, R.id.btn_login);
        assertEquals("请填写正确的手机号", toast());
        type(login, R.id.et_username, "13800000004");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** Job 8: phone length, password length and empty fields, and a wrong code. */
    @Test
    public void passwordResetChecks() {
        LoginActivity login = kickedOff();
        click(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.et_username, "1380000000");
        click(forget, R.id.btn_code);
        assertEquals("您输入的手机号码长度有误请重新输入！", toast());
        assertNull(server.lastCode("1380000000"));

        String rule = "手机号或验证码以及密码请勿为空，密码请在6-16位数以内！";
        type(forget, R.id.et_username, "13800000004");
        type(forget, R.id.et_check_code, "000000");
        type(forget, R.id.et_password, "abc12");
        click(forget, R.id.btn_next);
        assertEquals(rule, toast());
        type(forget, R.id.et_password, "abcdefgh123456789");
        click(forget, R.id.btn_next);
        assertEquals(rule, toast());
        type(forget, R.id.et_password, "abc123");
        type(forget, R.id.et_check_code, "");
        click(forget, R.id.btn_next);
        assertEquals(rule, toast());

        type(forget, R.id.et_check_code, "000000");
        click(forget, R.id.btn_next);
        waitForToast("修改失败:验证码错误");
        assertFalse(forget.isFinishing());
        assertFalse(server.row("doctors", "uid", "d1004").has("password"));
    }

    /** The screen a kicked-off doctor lands on (MyApplication.beiti's intent). */
    private LoginActivity kickedOff() {
        Intent intent = new Intent(app, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * A log-in screen, the one before it closed: a screen left open keeps its push listener and routes
     * again at the next log-in.
     */
    private LoginByVerfyActivity freshLogin() {
        if (open != null) {
            open.pause().stop().destroy();
        }
        open = Robolectric.buildActivity(LoginByVerfyActivity.class).setup();
        return open.get();
    }
}
