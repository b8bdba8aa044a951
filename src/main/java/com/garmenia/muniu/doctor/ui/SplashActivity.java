/*
 * Launch screen that decides where the app goes next. onCreate configures analytics, reads the
 * stored uid and requests storage and phone-state permissions; once both are granted, checkUpdate
 * asks the server for the newest version. A forced update leads to a modal download dialog and
 * installation of the downloaded package, with a detour through the unknown-sources settings
 * screen on newer platforms. Otherwise delayLogin waits three seconds and either opens the login
 * screen when no uid is stored or posts device details to the server, whose reply picks the next
 * screen from the doctor's card and verification status. mHandler and disposable are shared by
 * these steps and released in onDestroy.
 */
package com.garmenia.muniu.doctor.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.FileProvider7;
import com.and.base.util.FileSizeUtil;
import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.SystemUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.constants.HttpUrls;
import com.garmenia.muniu.doctor.ui.login.ApplyToBeDoctorActivity;
import com.garmenia.muniu.doctor.ui.login.AuditActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.SysTermTools;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class SplashActivity extends FragmentActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Carries the three-second delayed steps; onDestroy removes every callback on it so nothing
     * navigates after the splash is gone.
     */
    private Handler mHandler;
    private PreferenceUtils preferences;
    /**
     * Read once in onCreate with default ""; an empty value sends delayLogin straight to the login
     * screen.
     */
    private String uid;
    private Disposable disposable;
    /**
     * Kept by installApk so onActivityResult can retry the install after the user returns from the
     * settings screen.
     */
    private String installFilePath;
    private RxPermissions rxPermissions;
    /**
     * Matches the result of the unknown-sources settings screen opened by
     * toInstallPermissionSettingIntent.
     */
    public static final int REQUEST_CODE = 10012;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UMengAnalyze();
        rxPermissions = new RxPermissions(this);
        mHandler = new Handler();
        uid = PreferenceUtils.getPrefString(this, "uid", "");
        permissionCheck();
    }


    /**
     * The single boolean from RxPermissions is true only when both permissions are granted; only
     * then does the flow move on to checkUpdate. A refusal shows a dialog whose button calls this
     * method again, replacing disposable, so the splash does not continue until both are granted.
     */
    private void permissionCheck() {
        disposable = rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
                    if (granted) {
                        checkUpdate();
                    } else {
                        DialogUtil.showConfirmDialog(SplashActivity.this, "请先同意SD读写权限，我们只做数据缓存不做其他使用", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionCheck();
                            }
                        });
                    }
                });
    }

    /**
     * Starts the next screen and finishes the splash so Back does not return to it; gotoLoginAct
     * below does the same for the login screen.
     */
    Runnable gotoMainAct = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };
    Runnable gotoLoginAct = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, LoginByVerfyActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Both branches wait 3000 ms. With no uid the login screen opens; with a uid, uploadSystemInfo
     * runs and its server reply decides the destination.
     */
    private void delayLogin() {
        if (TextUtils.isEmpty(uid)) {
            mHandler.postDelayed(gotoLoginAct, 3000);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadSystemInfo();
                }
            }, 3000);
        }
    }


    /**
     * Builds a JSON string with "mac" and "device_id". The id falls back from the telephony device
     * id to the MAC address and then to ANDROID_ID, each used only when the previous value is
     * empty. Any exception, such as a SecurityException from getDeviceId when phone-state
     * permission is missing, is caught and "" is returned.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush's resume and pause hooks are paired here with the activity's own lifecycle
        // callbacks.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (disposable != null && !disposable.isDisposed()) {
            // Nulled after disposal so the check above skips it if the method runs again.
            disposable.dispose();
            disposable = null;
        }
    }

    private void UMengAnalyze() {
        // Enables analytics debug mode, turns off automatic activity duration tracking and sets
        // the session continuation interval to 60000 ms, one minute.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setSessionContinueMillis(60000);
        MobclickAgent.setScenarioType(this,
                MobclickAgent.EScenarioType.E_UM_NORMAL);

    }

    /**
     * Sends the common parameters, the JPush registration id twice (as token and pushtoken), fixed
     * os and downfrom values and, when SysTermTools returns a map, its sdkVersion, model and
     * versionCode. A network error shows the message, opens the login screen and finishes.
     */
    public void uploadSystemInfo() {
        Map<String, String> map = SysTermTools.getPhoneInfo(SplashActivity.this);
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(SplashActivity.this));
        params.add(new Param("token", JPushInterface.getRegistrationID(SplashActivity.this)));
        params.add(new Param("pushtoken", JPushInterface.getRegistrationID(SplashActivity.this)));
        params.add(new Param("downfrom", "default"));
        params.add(new Param("os", "android"));
        if (map != null) {
            params.add(new Param("sdkversion", map.get("sdkVersion")));
            params.add(new Param("model", map.get("model")));
            params.add(new Param("version", map.get("versionCode")));
        }

        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/uploadsystem.action", params, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(SplashActivity.this, e.getMessage());
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, LoginByVerfyActivity.class));
                SplashActivity.this.finish();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if ("1".equals(result)) {
                        JSONObject data = json.getJSONObject("data");
                        int vcard = data.getInt("vcard");
                        int verify = data.getInt("verify");
                        if (vcard == 1) {
                            if (verify == 1) {
                                // The flag defaults to true, so the first approved launch shows
                                // the approval notice once; writing false sends every later launch
                                // straight to MainActivity.
                                if (PreferenceUtils.getPrefBoolean(SplashActivity.this, "first_notify_login", true)) {
                                    AuditActivity.startActivity(SplashActivity.this, R.string.audit_index);
                                    PreferenceUtils.setPrefBoolean(SplashActivity.this, "first_notify_login", false);
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            } else if (verify == 0) {
                                AuditActivity.startActivity(SplashActivity.this, R.string.audit_ing);
                            } else if (verify == 2) {
                                AuditActivity.startActivity(SplashActivity.this, R.string.audit_refuse);

                            }
                        } else {
                            Intent intent = new Intent(SplashActivity.this, ApplyToBeDoctorActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        JSONObject error = json.getJSONObject("error");
                        ToastUtil.toasts(SplashActivity.this, error.getString("msg"));
                        startActivity(new Intent(SplashActivity.this, LoginByVerfyActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toasts(SplashActivity.this, "登录失败!");
                    startActivity(new Intent(SplashActivity.this, LoginByVerfyActivity.class));
                }
                // Placed after the try and catch, so the splash finishes once any response
                // arrives, whichever screen was started.
                finish();
            }
        });

    }


    //检查更新
    public void checkUpdate() {
        // Every path except a forced update continues to delayLogin: a network error, a version
        // that is not newer, an optional update, or an exception from null data or a missing
        // field. Example: server code 25 against installed 24 with forced 1 shows the dialog; with
        // forced 0 the optional update is not offered and the login flow continues.
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("os", "android"));
        params.add(new Param("apptype", "doctor"));
        BcjmHttp.getAsyn(HttpUrls.updateUrl, params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e(TAG, "检查更新失败:" + e.getMessage());
                delayLogin();
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                try {
                    JsonObject data = response.getData();
                    int newVersionCode = data.get("code").getAsInt();
                    int currentVersionCode = SystemUtils.getVersionCode(SplashActivity.this);
                    // Strictly greater, so an equal version code carries on to delayLogin.
                    if (newVersionCode > currentVersionCode) {
                        final String url = data.get("download").getAsString();
                        String msg = data.get("desc").getAsString();
                        int forced = data.get("forced").getAsInt();
                        if (forced == 1) {// 强制更新
                            showForceUpdateDialog(msg, url);
                        } else {// 不强制更新
                            delayLogin();
                        }
                    } else {
                        delayLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    delayLogin();
                }
            }
        });
    }

    private void showForceUpdateDialog(String msg, final String url) {
        // The network callback can arrive after the splash has started finishing; showing a dialog
        // then is skipped.
        if (isFinishing()) {
            return;
        }
        // The modal dialog offers only download or quit, so no path enters the app without
        // updating.
        DialogUtil.showConfirmModalDialog(SplashActivity.this,
                "发现新版本",
                msg,
                "下载", "退出",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadWithProgress(url);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        MyApplication.getApplication().quitApp();
                    }
                });
    }

    /**
     * Shows a non-cancelable progress dialog at 80% of the screen width, for example 864 px on a
     * 1080 px screen. The cancel button cancels the request by its url, finishes and quits. The
     * package is saved under the cache root; onResponse passes the saved path to installApk, while
     * onError only changes the title and leaves the dialog open.
     */
    private void downloadWithProgress(final String url) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(
                R.layout.dialog_download_progress_layout, null);
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        title.setText("下载中..");
        btnCancel.setText("退出");
        DisplayMetrics m = getResources().getDisplayMetrics();
        int width = (int) (m.widthPixels * 0.8);
        dialog.setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BcjmHttp.cancel(url);
                finish();
                MyApplication.getApplication().quitApp();
            }
        });
        BcjmHttp.downloadAsyn(url, FileCacheUtil.getInstance().getRootCacheDir(), new ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                Logger.e(TAG, "安装包下载失败:" + e.getMessage());
                title.setText("安装包下载失败");
            }

            @Override
            public void onResponse(final String response) {
                if (response != null) {
                    installApk(response);
                }
            }

            @Override

            public void onFinish() {
                super.onFinish();
            }

            // p is shown as a whole percentage and cast for the progress bar; current and total go
            // through FileSizeUtil.FormetFileSize with 3 and are followed by a literal MB suffix,
            // so p of 42 gives a title starting with 42%.
            @Override
            public void onProgress(long total, long current, long p) {
                super.onProgress(total, current, p);
                StringBuffer sbffer = new StringBuffer("正在下载:");
                sbffer.append(p).append("%");
                sbffer.append("(");
                sbffer.append(FileSizeUtil.FormetFileSize(current, 3));
                sbffer.append("/");
                sbffer.append(FileSizeUtil.FormetFileSize(total, 3))
                        .append("MB)");
                title.setText(sbffer.toString());
                progressBar.setProgress((int) p);
            }
        });
    }

    /**
     * Does nothing if the splash is finishing and shows a toast if the file is missing. The path
     * is stored before the install check so that, when checkIsAndroidO opens the settings screen
     * and returns false, onActivityResult can resume the install with it.
     */
    private void installApk(String apkPath) {
        if (isFinishing()) {
            return;
        }
        File downFile = new File(apkPath);
        if (!downFile.exists()) {
            ToastUtil.toasts(this, "要安装的文件不存在，请检查路径");
            return;
        }
        this.installFilePath = apkPath;
        if (checkIsAndroidO()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider7 fills in the data URI and the package archive MIME type for the
            // ACTION_VIEW intent that hands the file to the installer.
            FileProvider7.setIntentDataAndType(this, intent,
                    "application/vnd.android.package-archive", new File(this.installFilePath), true);
            startActivity(intent);
        }

    }

    /**
     * * 兼容Android 8.0 安装
     *
     * @return true 可以安装 false 不可以安装
     */
    private boolean checkIsAndroidO() {
        // Below API 26 the answer is always true. On 26 and above, when canRequestPackageInstalls
        // is false, this method also opens the settings screen as a side effect before returning
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                return true;
            } else {
                toInstallPermissionSettingIntent();
                return false;
            }
        } else {
            return true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted; the permission is read again instead. If it is still
        // missing, checkIsAndroidO opens the settings screen once more, so the user returns there
        // until installs are allowed or they leave.
        if (requestCode == REQUEST_CODE) {
            if (checkIsAndroidO()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                FileProvider7.setIntentDataAndType(this, intent,
                        "application/vnd.android.package-archive",
                        new File(installFilePath), true);
                startActivity(intent);
            }
        }


    }
}
