/*
 * Cancels the order named by the "orderNo" intent extra, with one of two fixed reasons or a typed
 * one. The radio group listener stores the chosen id in checkedId and shows the text box only for
 * the third option. The commit button reaches cancelOrder through click, and cancelOrder turns
 * checkedId into a reason string. It sends that reason with the common parameters and the order
 * number. On success the activity sets result code 98 and closes.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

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

public class CancelServiceActivity extends BaseCommonAcitivty {

    private String orderNo;

    private RadioGroup radioGroup;
    private EditText editText;
    private Button btn_commit;

    /**
     * Starts at rb1, so the first fixed reason is sent if the user never changes the selection.
     */
    private int checkedId = R.id.rb1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancel_order);
        // getStringExtra gives null when the caller passed no "orderNo" extra.
        orderNo = getIntent().getStringExtra("orderNo");
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        editText = (EditText) findViewById(R.id.editText);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        // Hidden at start; only the third radio option reveals it.
        editText.setVisibility(View.GONE);
        // The activity itself is the listener, and its click method handles the commit button.
        btn_commit.setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                checkedId = id;
                // Only rb3 needs free text; choosing rb1 or rb2 hides the box again, but text
                // already typed stays in it.
                if (id == R.id.rb3) {
                    editText.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("取消订单");
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void click(View v) {
        if (v.getId() == R.id.btn_commit) {
            cancelOrder();
        }
    }

    private void cancelOrder() {
        String reason;
        // Any id other than rb1 or rb2 falls through to the typed reason.
        if (checkedId == R.id.rb1) {
         	reason = "已和病人商量,取消订单";
        } else if (checkedId == R.id.rb2) {
        	reason = "时间冲突,行程不好安排";
        } else {
            reason = editText.getText().toString().trim();
            // Input that is empty after trimming, such as only spaces, stops here before any
            // request is made.
            if (TextUtils.isEmpty(reason)) {
                ToastUtil.toasts(getApplicationContext(), "请输入原因");
                return;
            }
        }

        List<Param> params = new ArrayList<Param>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("orderno", orderNo));
        params.add(new Param("reason", reason));

        // The order number and reason go as parameters of an asynchronous GET, and the reply is
        // parsed into a ResultBean.
        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/cancelreserve.action", params,
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(getApplicationContext(), "取消失败:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> result) {
                        // A result of 1 is success; anything else, including a null bean, counts
                        // as failure.
                        if (result != null && result.getResult() == 1) {
                            ToastUtil.toasts(getApplicationContext(), "取消成功");
                            // Result code 98 lets the screen that started this one detect the
                            // cancellation when it gets the result.
                            setResult(98);
                            finish();
                        } else {
                            // With a null bean or no error object, msg is empty and the toast
                            // shows only the failure prefix.
                            String msg = (result == null || result.getError() == null)
                                    ? "" : result.getError().getMsg();
                            ToastUtil.toasts(getApplicationContext(), "取消失败:" + msg);
                        }
                    }
                });
    }

}
