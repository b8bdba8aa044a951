/*
 * Resets a password using the phone number and an SMS code. The get-code button checks for an
 * 11-character phone, disables itself and runs a 50-second countdown on a background
 * HandlerThread, which posts ticks to a main-thread handler while the code is requested. The next
 * button checks that phone and code are present and the password is 6 to 16 characters, then
 * DES-encrypts the password and sends it with phone and code. The reset response is parsed as raw
 * JSON, and result 1 closes the screen.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.util.DES;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseCommonAcitivty {
    private EditText et_username;// 用户名
    private EditText et_password;// 密码
    private EditText et_check_code;// 验证码

    private Button btn_next;// 下一步
    private Button btn_code;
    private ImageView btn_left;
    private TextView tv_center;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    @Override
    protected void initView() {
        tv_center = (TextView) findViewById(R.id.tv_center);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_code = (Button) findViewById(R.id.btn_code);


        tv_center.setText("忘记密码");

        btn_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_code.setOnClickListener(this);

    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_next:
                // Lengths are measured after trimming: 5 characters fail, 6 to 16 pass; phone and
                // code only need to be non-empty.
                if (et_password.getText().toString().trim().length() >= 6 && et_password.getText().toString().trim().length() <= 16 && !et_username.getText().toString().trim().isEmpty() && !et_check_code.getText().toString().trim().isEmpty()) {
                    changgePassWord();
                } else {
                    ToastUtil.toasts(getApplicationContext(), "手机号或验证码以及密码请勿为空，密码请在6-16位数以内！");
                }
                break;
            case R.id.btn_code:
                // 发送验证码
                if (et_username.getText().toString().trim().length() == 11) {
                    // The button stays disabled until the handler receives message 2 at the end of
                    // the countdown.
                    btn_code.setEnabled(false);
                    btn_code.setClickable(false);
                    // Each tap creates a new thread, so the sleeping countdown loop never blocks
                    // the UI thread.
                    HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread");
                    mHandlerThread.start();
                    mHandler = new Handler(mHandlerThread.getLooper());
                    mHandler.post(mRunnable);
                    // quitSafely still runs the runnable already posted, then stops the looper, so
                    // the thread ends when the countdown does.
                    mHandlerThread.quitSafely();
                    List<Param> params = new ArrayList<>();
                    params.addAll(CommonHttpParams.getParams(this));
                    params.add(new Param("phone", et_username.getText().toString().trim()));
                    // The request runs alongside the countdown; its outcome does not re-enable the
                    // button early.
                    BcjmHttp.getAsyn("http://203.0.113.30:15055/yiliao/doctor/verifycode.action", params, new ResultCallback<ResultBean<JsonObject>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(ResultBean<JsonObject> response) {
                            if (response.getResult() == 1) {
                                ToastUtil.toasts(getApplicationContext(), "验证码已发送到您的手机");
                            } else {
                                ToastUtil.toasts(getApplicationContext(), "获取验证码失败:" + response.getError().getMsg());
                            }
                        }
                    });
                } else {
                    ToastUtil.toasts(getApplicationContext(), "您输入的手机号码长度有误请重新输入！");
                }
                break;
        }
    }

    /**
     * 修改密码
     */
    private void changgePassWord() {

        // Builds the common parameters plus the trimmed phone and verification code.
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("phone", et_username.getText().toString().trim()));
        params.add(new Param("verifycode", et_check_code.getText().toString().trim()));
        try {
            // If encryption throws, the trace is printed and the request is sent without a passwd
            // parameter.
            String passWord = DES.encryptDES(et_password.getText().toString(), "CHANGEME");
            params.add(new Param("passwd", passWord));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The callback is typed String, so the body is parsed by hand with org.json.
        BcjmHttp.getAsyn("http://203.0.113.30:15055/yiliao/doctor/forgetpasswd.action", params, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt yields 0 when "result" is missing, which falls into the failure
                    // branch.
                    int result = object.optInt("result");
                    if (result == 1) {
                        ToastUtil.toasts(getApplicationContext(), "修改密码成功");
                        finish();
                    } else {
                        // getJSONObject throws if "error" is absent; the catch below then shows
                        // the generic failure toast.
                        String msg = object.getJSONObject("error").getString("msg");
                        ToastUtil.toasts(getApplicationContext(), "修改失败:" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toasts(getApplicationContext(), "修改失败");
                }
            }
        });
    }

    /**
     * Created during field initialization on the main thread, so it updates views on that thread.
     * what 1 carries the remaining seconds under "ID"; what 2 restores the button.
     */
    Handler handler = new Handler() {
        int i = 0;

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // 发送倒计时
                int seconds = msg.getData().getInt("ID");
                btn_code.setText(Integer.toString(seconds));
            } else if (msg.what == 2) {
                btn_code.setText("获取验证码");
                btn_code.setEnabled(true);
                btn_code.setClickable(true);
            }
        };
    };

    private Runnable mRunnable = new Runnable() {
        public void run() {
            btn_code.setClickable(false);
            // i is decremented before sending, so the button shows 49, 48 … 0, one number per
            // second, for about 50 seconds in total.
            int i = 50;
            while (i > 0) {
                try {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", --i);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    // This sleep runs on the HandlerThread, not the UI thread.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }
            // The loop exits only when i reaches 0, so the reset message is sent at the end.
            if (i == 0) {
                // 给handler 发送空信号告诉他去修改UI
                handler.sendEmptyMessage(2);
            }
        };
    };

    /**
     * Bound to the looper of the latest HandlerThread and reassigned on each tap.
     */
    private Handler mHandler;

}
