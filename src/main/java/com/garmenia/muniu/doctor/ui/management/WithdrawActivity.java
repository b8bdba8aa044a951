/*
 * Withdrawal screen with three jobs: loading the available balance, checking an entered amount and
 * sending a withdrawal request. When the server rejects a request with error code 1017, it starts
 * authorization through the WeChat SDK. The open id comes back as a broadcast with action
 * ACTION_WX_OAUTH, and the inner receiver passes it to bindWx to link the account on the server.
 * The receiver is registered in onCreate and unregistered in onDestroy, so binding can finish only
 * while this screen exists. Each request shows the loading dialog before it is sent and hides it
 * in onFinish.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 提现申请
 */

public class WithdrawActivity extends BaseCommonAcitivty  {
    private EditText et_withdraw_money;
    private TextView tv_current_money;
    private TextView tv_withdraw_all;
    private Button btn_withdraw;
    /**
     * The balance last returned by the server. It stays 0.0 until a load succeeds, and it is what
     * the "withdraw all" link copies into the input.
     */
    private double money;
    /**
     * The trimmed input text. It is checked in click() and sent unchanged as the money parameter.
     */
    private String withdraw_money ;
    private GetWxOauthReceiver wxReceiver;
    /**
     * A broadcast must use this action to reach GetWxOauthReceiver with the authorized openId.
     */
    public static final String ACTION_WX_OAUTH = "wx_oauth_succes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initTitleView();
        initView();
        // The receiver is registered before any request, so a later authorization started from
        // this screen has somewhere to deliver its result.
        registerWxReceiver();
        getWithdrawMoney();
    }
    private void registerWxReceiver(){
        wxReceiver = new GetWxOauthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WX_OAUTH);
        registerReceiver(wxReceiver,filter);
    }

    @Override
    protected void initView() {
        et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);
        tv_current_money = (TextView) findViewById(R.id.tv_current_money);
        tv_withdraw_all = (TextView) findViewById(R.id.tv_withdraw_all);
        btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        btn_withdraw.setOnClickListener(this);
        tv_withdraw_all.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("提现");
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBarView.setBtnRightText("明细");
        titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawActivity.this, WithdrawHistoryActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.tv_withdraw_all:
                // Double-to-string conversion fills the input, so 12.5 becomes "12.5" and 100
                // becomes "100.0".
                et_withdraw_money.setText(money + "");
                break;
            case R.id.btn_withdraw:
                withdraw_money = et_withdraw_money.getText().toString().trim();

                // Empty input is rejected here, and so is any amount that is zero, negative or
                // unparsable. For example, "abc" parses to 0 and "-5" to -5.0, and both stop
                // before any request. Amounts above the balance are not checked locally.
                if (TextUtils.isEmpty(withdraw_money)) {
                    ToastUtil.toasts(this, "请填写提现金额");
                    return;
                } else if (parseAmount(withdraw_money) <= 0) {
                    ToastUtil.toasts(this, "请填写正确的提现金额");
                    return;
                }
                withdrawMoney();
                break;
        }
    }

    // 无法解析的金额按 0 处理
    private float parseAmount(String amount) {
        try {
            return Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The amount is read only when the key is present and non-empty. Otherwise money keeps its
     * previous value, so a first load without an amount shows 0.0.
     */
    private void getWithdrawMoney() {
        showLoadingDialog();
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));

        BcjmHttp.getAsyn("http://203.0.113.1:15055/yiliao/user/amount.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(WithdrawActivity.this, "获取数据失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    JsonObject jsonObject = response.getData();
                    if (jsonObject.has("amount")) {
                        if (!TextUtils.isEmpty(jsonObject.get("amount").getAsString())) {
                            money = jsonObject.get("amount").getAsDouble();
                        }
                    }
                    tv_current_money.setText("当前可提现余额为" + money + "元");
                } else {
                    String msg = response.getError().getMsg();
                    ToastUtil.toasts(WithdrawActivity.this, msg);
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Success shows a toast and closes the screen. Failures leave the input as it is.
     */
    private void withdrawMoney() {
        showLoadingDialog();
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("money",withdraw_money));
        BcjmHttp.getAsyn("http://203.0.113.1:15055/yiliao/user/walletwithdraw.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(WithdrawActivity.this, "获取数据失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    ToastUtil.toasts(WithdrawActivity.this,"提现申请成功！");
                    finish();
                } else {
                    String msg = response.getError().getMsg();
                    // The error message is shown in every failure case. Code 1017 also starts
                    // WeChat authorization, whose result later reaches bindWx through the
                    // receiver.
                    if ("1017".equals(response.getError().getCode())) {
                       gotoBindWeixin();
                    }
                    ToastUtil.toasts(WithdrawActivity.this, msg);
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }
    /**
     * Asks the installed WeChat app for snsapi_userinfo authorization. This class gets the result
     * only through the ACTION_WX_OAUTH broadcast.
     */
    private void gotoBindWeixin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
        api.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }
    /**
     * Links the openId to the account. On success the screen finishes, and the user must apply
     * again, because the earlier withdrawal is not sent again.
     */
    private void bindWx(String openid){
        showLoadingDialog();
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("wxopenid",openid));
        BcjmHttp.getAsyn("http://203.0.113.1:15055/yiliao/user/bindweixin.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(WithdrawActivity.this, "获取数据失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    ToastUtil.toasts(WithdrawActivity.this,"绑定微信成功，请重新申请提现！");
                    finish();
                } else {
                    String msg = response.getError().getMsg();

                    ToastUtil.toasts(WithdrawActivity.this, msg);
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /*接收微信授权广播*/
    class GetWxOauthReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, openId is null and is passed on as is.
            String openid = intent.getStringExtra("openId");
            bindWx(openid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(wxReceiver);
    }
    @Override
    protected boolean showTitleBar() {
        return true;
    }
}
