/*
 * Signs a doctor in two stages: an HTTP login with phone number and DES-encrypted password, then
 * an XMPP login. The click handler validates the two fields and calls loginHttp, which shows the
 * loading dialog and sends the request. On a result of 1, the callback stores username, uid and
 * password in preferences and points SQLiteDBService at the uid. It then registers xmppNotify and
 * calls loginXmpp. The XMPP outcome arrives through xmppNotify: a login opens MainActivity, and an
 * auth failure shows a toast. The dialog is dismissed on an HTTP error, a rejected result, an XMPP
 * login or an XMPP auth failure. The listener is unregistered in onDestroy.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.and.base.util.DES;
import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.SystemUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.constants.HttpUrls;
import com.garmenia.muniu.doctor.sqlite.SQLiteDBService;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.SysTermTools;
import com.garmenia.muniu.doctor.xmpp.bean.ChatMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.muniu.doctor.xmpp.pojo.LocalData;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class LoginActivity extends BaseCommonAcitivty {

    /**
     * Bound in initView; the three clickable views below all use this activity as their listener.
     */
    private EditText et_username;
    private EditText et_password;
    private TextView tv_forget_password;
    private Button btn_login;
    private TextView tv_apply_doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, otherwise findViewById returns null and the
        // setOnClickListener calls throw.
        setContentView(R.layout.activity_login);
        initView();
        initTitleView();
    }

    @Override
    protected void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_apply_doctor = (TextView) findViewById(R.id.tv_apply_doctor);

        // The activity itself is the listener, and the ids of these three views are the cases
        // handled in click.
        tv_forget_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_apply_doctor.setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_login:
                // Both fields are trimmed, so surrounding spaces neither make a field look filled
                // nor change the length check below.
                String username = et_username.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // The empty check comes first, so a blank username gets the fill-in message rather
                // than the phone-number message.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.toasts(getApplicationContext(), "请填写账号密码");
                } else if (username.length() != 11) {
                    // Only the length is checked: any 11-character string passes, while 10 or 12
                    // characters are rejected here and no request is sent.
                    ToastUtil.toasts(getApplicationContext(), "请填写正确的手机号");
                } else {
                    loginHttp(username, password);
                }
                break;
            case R.id.tv_apply_doctor:
                startActivity(new Intent(this, ApplyToBeDoctorActivity.class));
                break;
        }
    }

    /**
     * 登陆
     */
    private void loginHttp(final String username, final String password) {
        // The guard returns before showLoadingDialog, so no dialog is opened for an empty
        // username.
        if (TextUtils.isEmpty(username)) {
            return;
        }
        showLoadingDialog();
        // Supplies the sdkVersion and model values read further down.
        Map<String, String> phoneInfo = SysTermTools.getPhoneInfo(this);
        List<Param> params = new ArrayList<>();
        // The shared request parameters go first, and the login-specific ones are appended after
        // them.
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("phone", username));
        // If encryption throws, the stack trace is printed and no passwd parameter is added, but
        // the request is still sent.
        try {
            params.add(new Param("passwd", DES.encryptDES(password, "CHANGEME")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new Param("os", "android"));
        params.add(new Param("sdkversion", phoneInfo.get("sdkVersion")));
        params.add(new Param("version", SystemUtils.getVersionName(this)));
        params.add(new Param("model", phoneInfo.get("model")));
        // The JPush registration ID is sent as the token parameter.
        params.add(new Param("token", JPushInterface.getRegistrationID(this)));
        String url = "http://203.0.113.30:15055/yiliao/doctor/login.action";
        // Sends the request asynchronously, and the response is delivered as a ResultBean wrapping
        // a UserBean.
        BcjmHttp.getAsyn(url, params, new ResultCallback<ResultBean<UserBean>>() {

            @Override
            public void onError(Request request, Exception e) {
                // The dialog is dismissed so the user can edit the fields and press login again.
                ToastUtil.toasts(getApplicationContext(), "登录失败:" + e.getLocalizedMessage());
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(ResultBean<UserBean> response) {
                //同步登录状态
                if (1 == response.getResult()) {
                    PreferenceUtils.setPrefString(LoginActivity.this, "username", username);
                    PreferenceUtils.setPrefString(LoginActivity.this, "uid", response.getData().getUid());
                    PreferenceUtils.setPrefString(LoginActivity.this, "password", password);
                    // SQLiteDBService is cleared before it receives the new uid; this order
                    // matters when a different user signs in on the same device.
                    SQLiteDBService.clear();
                    SQLiteDBService.initLoginUserId(response.getData().getUid());
                    // The listener is registered before loginXmpp starts, so the logged-in or
                    // auth-failed callback has somewhere to arrive.
                    XmppEventNotifyManager.getInstence().registerListener(xmppNotify);
                    loginXmpp();
                } else {
                    // No XMPP stage follows a rejection, so the dialog is closed here.
                    ToastUtil.toasts(LoginActivity.this, response.getError().getMsg());
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Held in a field so that the same instance is registered after the HTTP login and
     * unregistered in onDestroy. Only three callbacks do anything: XmppIsCallbackEnable returns
     * true, XmppLoginedEvent finishes the login, and XmppAuthFailedEvent reports the failure. All
     * the others are empty.
     */
    private IXmppNotify xmppNotify = new IXmppNotify() {
        @Override
        public boolean XmppIsCallbackEnable() {
            return true;
        }

        @Override
        public void XmppConnectStateChangedEvent(XmppConnectionState oldState, XmppConnectionState newState) {
        }

        @Override
        public void XmppLoginedEvent(LocalData local) {
            Logger.d(TAG, "=================XMPP Logined===============");
            // This closes the dialog that loginHttp opened, ending the two-stage flow.
            dismissLoadingDialog();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen, so going back from MainActivity does not return
            // to it.
            finish();
        }

        @Override
        public void XmppLogoutEvent() {
        }

        @Override
        public void XmppOnMessageReceipt() {
        }

        @Override
        public void XmppOnNewMessageArrivedEvent(Message msg, ChatMessage chatMessage) {
        }

        @Override
        public void XmppOnConflictEvent() {
        }

        @Override
        public void XmppOnGroupMessageReceipt() {
        }

        @Override
        public void XmppAuthFailedEvent(String error) {
            // The activity stays open after the toast, so the user can retry the whole login from
            // the HTTP stage.
            ToastUtil.toasts(getApplicationContext(), "登录失败");
            dismissLoadingDialog();
        }

        @Override
        public void XmppConnectionLostEvent(String error) {
        }

        @Override
        public String XmppGetItemName() {
            // No item name is supplied to the notify manager.
            return null;
        }

        @Override
        public void XmppOnNewGroupMessageArrivedEvent(GroupMessage msg) {

        }

        @Override
        public void XmppOnCreateGroupReceipt(IQ iq) {

        }

        @Override
        public void sendGroupHarmastInvitedBack(IQ iq) {

        }

        @Override
        public void sendGroupInvitedReBackBack(IQ iq) {

        }

        @Override
        public void sendGroupRequestDealWithBack(IQ iq) {

        }

        @Override
        public void sendGroupRequestAddBack(IQ iq) {

        }

        @Override
        public void sendGroupAddMemberBack(IQ iq) {

        }

        @Override
        public void sendGroupDeleteMemberBack(IQ iq) {

        }

        @Override
        public void sendGroupMakeFriendBack(IQ iq) {

        }

        @Override
        public void sendGroupGetOfflinMessageBack(IQ iq) {

        }

        @Override
        public void sendGroupQuietBack(IQ iq) {

        }

        @Override
        public void getGroupOfflineMessageBack(IQ iq) {

        }

        @Override
        public void getGroupOfflineMessageNumbleBack(IQ iq) {

        }

        @Override
        public void ReciverGroupChatNotify(IQ iq) {

        }

        @Override
        public void sendGroupAgreeFriendBack(IQ iq) {

        }

        @Override
        public void sendGroupDeleteFriendBack(IQ iq) {

        }

        @Override
        public void sendGroupLeveUpBack(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_inviteprocess(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_invite(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_joinrequest(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_requestprocess(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequest(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequestagree(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequestdelete(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {

        }
    };

    /**
     * Builds the connection data from HttpUrls.BaseImUrl and HttpUrls.IMPort, together with the
     * values "ai" and 50. The username is the application's uid. The result of xmppLogin is
     * reported only through the registered xmppNotify callbacks, not through a return value.
     */
    public void loginXmpp() {
        XmppData data = new XmppData(HttpUrls.BaseImUrl, HttpUrls.IMPort, "ai", 50);
        data.setUsername(MyApplication.getApplication().getUid());
        DeviceInfo info = new DeviceInfo();
        data.setDevInfo(info);
        XmppMSGManager.getInstence().xmppLogin(this, data);
        // NotificationManager.cancelAll clears every notification this app has posted.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made after a successful HTTP login, so the manager stops
        // calling back into this destroyed activity.
        XmppEventNotifyManager.getInstence().unRegisterListener(xmppNotify);
    }

    @Override
    protected boolean showTitleBar() {
        // Reports false to the base class's title bar query.
        return false;
    }

    @Override
    protected void initTitleView() {

    }
}
