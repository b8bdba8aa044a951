/*
 * Settings screen for a signed-in doctor account, with four jobs: showing the cache size, clearing
 * the cache, switching push notifications and logging out. The cache size is measured on a worker
 * thread at start and again after each clear, and the label is posted back with runOnUiThread. The
 * notification checkbox starts from the local "open_notify" preference and is written back only
 * after the server accepts a change. Logout asks the server first; only on success does it clear
 * stored user data, close MainActivity, start the login screen, stop the background service and
 * sign off XMPP.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.FileSizeUtil;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.muniu.doctor.xmpp.service.BackgroundService;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseCommonAcitivty {

    /**
     * Shows the cache size and also opens the clear-cache confirmation when tapped.
     */
    private TextView tv_clearcache;
    private CheckBox cb_notify;
    private TextView tv_about;
    private Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // setContentView must run first, because initView looks up every view in that layout.
        initView();
        initTitleView();
    }

    @Override
    protected void initView() {
        tv_clearcache= (TextView) findViewById(R.id.tv_clearcache);
        cb_notify= (CheckBox) findViewById(R.id.cb_notify);
        tv_about= (TextView) findViewById(R.id.tv_about);
        btn_confirm= (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        // The starting state comes from the stored preference, which defaults to on when never
        // set, not from the server.
        cb_notify.setChecked(PreferenceUtils.getPrefBoolean(this, "open_notify", true));
        tv_clearcache.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        // This uses its own listener instead of click(). The box has already toggled when onClick
        // fires, so isChecked() is the new state the user wants.
        cb_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPushHttp(cb_notify.isChecked());
            }
        });
        // Measuring the directory walks its files, so it runs off the main thread. getCacheSize
        // posts the finished label back itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getCacheSize();
            }
        }).start();
    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("设置");
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the label as the fixed prefix followed by the size string from FileSizeUtil and "M".
     * It runs on worker threads, so only the final setText is posted to the UI thread.
     */
    private void getCacheSize() {
        File cache = new File(FileCacheUtil.getInstance().getRootCacheDir());
        final StringBuffer cacheLabel = new StringBuffer();
        cacheLabel.append("清除缓存  ");
        if (cache != null && cache.exists()) {
            cacheLabel.append(FileSizeUtil.getFileOrFilesSize(FileCacheUtil.getInstance().getRootCacheDir(), 3)).append("M");
        } else {
            // A cache directory that does not exist is shown as 0.0M without being measured.
            cacheLabel.append("0.0M");
        }
        runOnUiThread(new Runnable() {
            public void run() {
                if (tv_clearcache != null) {
                    tv_clearcache.setText(cacheLabel.toString());
                }
            }
        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.tv_clearcache:
                DialogUtil.showConfirmDialog(this, "确定删除缓存?", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion and re-measurement run one after the other on the same thread,
                        // so the label shown afterwards reflects the emptied cache.
                        new Thread(new Runnable() {

                            public void run() {
                                FileCacheUtil.getInstance().deleteExternalAllCache(SettingsActivity.this);
                                getCacheSize();
                            }
                        }).start();
                    }
                });
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_confirm:
                // Logout is sent only after the user confirms the dialog.
                DialogUtil.showConfirmDialog(this, "您确定要退出当前账号吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginout();
                    }
                });
                break;
        }
    }

    /**
     * Sends push=1 or push=0. On a network error or a result other than 1, the box is set to
     * !notify, which undoes the user's toggle. The preference is saved only when the result is 1,
     * so it follows the last value the server accepted.
     */
    private void setPushHttp(final boolean notify) {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("push", notify ? "1" : "0"));
        params.add(new Param("apptype", "doctor"));
        BcjmHttp.getAsyn("http://203.0.113.1:15055/yiliao/setting/setpush.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "设置失败:" + e.getLocalizedMessage());
                cb_notify.setChecked(!notify);
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    cb_notify.setChecked(notify);
                    PreferenceUtils.setPrefBoolean(SettingsActivity.this, "open_notify", notify);
                } else {
                    cb_notify.setChecked(!notify);
                    ToastUtil.toasts(getApplicationContext(), "设置失败:" + response.getError().getMsg());
                }
            }
        });
    }

    /**
     * If the server call fails or returns a result other than 1, nothing local is cleared and the
     * user stays signed in with an error toast.
     */
    private void loginout() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("apptype", "doctor"));
        BcjmHttp.getAsyn("http://203.0.113.1:15055/yiliao/setting/logout.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    // Stored user data is cleared before the login screen starts, so it opens
                    // without the old session.
                    MyApplication.getApplication().clearUserPref();
                    // The static reference may be null. Finishing it keeps the old main screen out
                    // of the back stack.
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                    Intent intent = new Intent(SettingsActivity.this, LoginByVerfyActivity.class);
                    // With CLEAR_TOP, an existing login instance in the task is brought forward
                    // and the activities above it are closed. NEW_TASK lets it start a task if
                    // needed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Intent service = new Intent(SettingsActivity.this,
                            BackgroundService.class);
                    // The service is stopped and XMPP is signed off, so no messaging continues for
                    // the logged-out account.
                    stopService(service);
                    XmppMSGManager.getInstence().xmppLogOff();
                    finish();
                } else {
                    ToastUtil.toasts(getApplicationContext(), "退出登录失败:" + response.getError().getMsg());
                }

            }
        });
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

}
