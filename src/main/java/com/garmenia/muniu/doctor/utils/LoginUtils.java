/*
 * Runs the doctor account session: password login, device-registration login, XMPP sign-in, logout
 * and an app-availability check. One shared instance holds a context, and getInstance replaces
 * that context on every call, so later callbacks use whichever activity asked last. Both login
 * paths post device details to the server asynchronously. On success they call loginXmpp; on
 * rejection they show the server message, open a login screen, stop BackgroundService and finish
 * the calling activity if it is one. loginout does the same teardown once the server answers.
 */
package com.garmenia.muniu.doctor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.and.base.util.DES;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.SystemUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.constants.HttpUrls;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.login.LoginActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.muniu.doctor.xmpp.service.BackgroundService;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    private final String TAG = LoginUtils.class.getSimpleName();
    /**
     * Created lazily by the first getInstance call and reused for the rest of the process.
     */
    private static LoginUtils loginUtils;
    private Context context;

    private LoginUtils(Context context) {
        // A null context falls back to the application context, so later calls such as
        // startActivity always have a receiver.
        this.context = context == null ? MyApplication.getApplication() : context;
    }

    public static LoginUtils getInstance(Activity activity) {
        if (loginUtils == null)
            loginUtils = new LoginUtils(activity);
        // Reassigned even when the instance already exists, so an earlier caller's activity is
        // replaced by the latest one; a null activity yields the application context.
        loginUtils.context = activity == null ? MyApplication.getApplication() : activity;
        return loginUtils;
    }

    /**
     * Uses the stored username and password. If either is empty it returns without sending any
     * request.
     */
    public void login() {
        final String username = PreferenceUtils.getPrefString(context, "username", "");
        String passwd = PreferenceUtils.getPrefString(context, "password", "");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(passwd))
            return;
        // LoginUtils reads only the "sdkVersion" and "model" keys from this map here.
        Map<String, String> map = SysTermTools.getPhoneInfo(context);
        List<Param> paramList = new ArrayList<>();
        paramList.addAll(CommonHttpParams.getParams(context));
        paramList.add(new Param("phone", username));
        try {
            // If encryption throws, the passwd parameter is left out and the request is still sent
            // without it.
            paramList.add(new Param("passwd", DES.encryptDES(passwd, "CHANGEME")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramList.add(new Param("os", "android"));
        paramList.add(new Param("sdkversion", map.get("sdkVersion")));
        paramList.add(new Param("version", SystemUtils.getVersionName(context)));
        paramList.add(new Param("model", map.get("model")));
        // The push registration ID is sent as the token so the server can address this device.
        paramList.add(new Param("token", JPushInterface.getRegistrationID(context)));
        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/login.action", paramList, new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ResultBean<UserBean> bean) {
                // A result of 1 means success. The username and the uid from the response are
                // saved before loginXmpp runs.
                if (bean.getResult() == 1) {
                    PreferenceUtils.setPrefString(context, "username", username);
                    PreferenceUtils.setPrefString(context, "uid", bean.getData().getUid());
                    loginXmpp();
                } else {
                    // Any other result shows the server's error message and sends the user back to
                    // the password login screen.
                    ToastUtil.toasts(context, bean.getError().getMsg());
                    Intent intent1 = new Intent(context, LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 如果是服务里调用,必须加入new task标识
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    // The service is stopped only after the login screen has been started. finish
                    // applies only when the context is an Activity, because a service or
                    // application context cannot be finished.
                    Intent service = new Intent(context, BackgroundService.class);
                    context.stopService(service);
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Sends no phone number or password, only the common parameters and device details. The push
     * registration ID is read from the application context and sent twice, as token and pushtoken.
     */
    public void loginByVerify() {
        if (context == null)
            return;
        Map<String, String> map = SysTermTools.getPhoneInfo(context);
        List<Param> paramList = new ArrayList<>();
        paramList.addAll(CommonHttpParams.getParams(context));
        paramList.add(new Param("token", JPushInterface.getRegistrationID(MyApplication.getApplication())));
        paramList.add(new Param("pushtoken", JPushInterface.getRegistrationID(MyApplication.getApplication())));
        paramList.add(new Param("downfrom", "default"));
        paramList.add(new Param("os", "android"));
        if (map != null){
            paramList.add(new Param("sdkversion", map.get("sdkVersion")));
            paramList.add(new Param("model", map.get("model")));
            // The version here is the numeric versionCode from getPhoneInfo, whereas login sends
            // the version name.
            paramList.add(new Param("version", map.get("versionCode")));
        }
        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/uploadsystem.action", paramList, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure only shows a toast; no login screen is opened and the service
                // keeps running.
                ToastUtil.toasts(context, "连接服务器失败！");
            }

            @Override
            public void onResponse(String response) {
                Log.e("Lee", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString coerces a numeric JSON 1 to "1", so both a string and a number
                    // result match.
                    if ("1".equals(jsonObject.getString("result"))) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        object.optString("vcard");
                        loginXmpp();
                        // Returning here skips the redirect below, which runs after a server error
                        // and after a parse failure alike.
                        return;
                    } else {
                        JSONObject object = jsonObject.getJSONObject("error");
                        String msg = object.getString("msg");
                        ToastUtil.toasts(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toasts(context, "请重新登录！");
                }
                // Reached after a server error or unparsable JSON: it reopens the verification
                // login screen with the same teardown as login.
                Intent intent = new Intent(context, LoginByVerfyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 如果是服务里调用,必须加入new task标识
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Intent service = new Intent(context, BackgroundService.class);
                context.stopService(service);
                if (context instanceof Activity)
                    ((Activity) context).finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Builds the IM connection data from HttpUrls.BaseImUrl and IMPort, with the uid held by
     * MyApplication as username, and hands it to XmppMSGManager. It then cancels every
     * notification this app has shown.
     */
    public void loginXmpp() {
        XmppData data = new XmppData(HttpUrls.BaseImUrl, HttpUrls.IMPort,
                "ai", 50);
        data.setUsername(MyApplication.getApplication().getUid());
        DeviceInfo devInfo = new DeviceInfo();
        data.setDevInfo(devInfo);
        XmppMSGManager.getInstence().xmppLogin(context, data);
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancelAll();
    }

    /**
     * Teardown happens only when the server responds, and the response body is not checked. On a
     * network error it shows the exception message and the user stays logged in.
     */
    public void loginout() {
        List<Param> list = new ArrayList<>();
        list.addAll(CommonHttpParams.getParams(context));
        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/setting/logout.action", list, new ResultCallback<ResultBean<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(context, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<String> response) {
                if (context instanceof Activity)
                    ((Activity) context).finish();
                // MainActivity is finished through its static instance as well, because the
                // current context may be a different activity.
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }
                Intent intent1 = new Intent(context, LoginByVerfyActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 如果是服务里调用,必须加入new task标识
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                Intent service = new Intent(context, BackgroundService.class);
                context.stopService(service);
            }
        });
    }

    /**
     * Asks the media service about the app "yiliao". Code 1 shows a long toast. Code 2 shows a
     * dialog that can be dismissed. Code 3 shows a dialog that cannot be cancelled, whose button
     * quits the app. Other codes and network errors do nothing.
     */
    public void checkAppEnable(final Activity activity) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("app", "yiliao"));
        BcjmHttp.getAsyn("http://media.example:8080/MediaServer/service/AppService", params, new ResultCallback<JsonObject>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(JsonObject response) {
                int code = response.get("code").getAsInt();
                String msg = response.get("msg").getAsString();
                switch (code) {
                    case 1:
                        ToastUtil.toastL(activity,msg);
                        break;
                    case 2:
                        new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        break;
                    case 3:
                        // setCancelable(false) means back and outside taps cannot close it, so the
                        // user must press the button that calls quitApp.
                        new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        MyApplication.getInstance().quitApp();
                                    }
                                }).create().show();
                        break;
                }
            }
        });
    }

}
