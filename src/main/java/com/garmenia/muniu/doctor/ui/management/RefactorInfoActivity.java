/*
 * Edits one text value and submits it to the server. The launching intent supplies the title, key
 * and current value under the TAG_* extras, and the text box is prefilled with that value. The
 * title bar's right button sends the trimmed text as a JSON object {key: text} in a "data" form
 * parameter, after the common HTTP params. A result of 1 sets RESULT_OK and closes the screen; any
 * other result shows the server's error message.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改信息界面，可复用
 */
public class RefactorInfoActivity extends BaseCommonAcitivty {

    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
   =========================常量
  =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */
    public static final String TAG_TITLE = "title";
    /**
     * Intent extra names that callers must use; initView reads the title, key and value extras.
     */
    public static final String TAG_KEY = "key";
    public static final String TAG_VALUE = "value";
    public static final String TAG_TYPE = "type";
    public static final String TAG_BEAN = "bean";
    public static final int TYPE_GOODAT = 9998;

    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================变量
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */
    private String title = "";
    private String key;
    private String value;

    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================控件变量
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */
    private EditText et_edit;

    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================重写的方法
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recfactor_info);
        // initView must run before initTitleView, because the title text comes from the extras
        // initView reads.
        initView();
        initTitleView();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra(TAG_TITLE);
        key = intent.getStringExtra(TAG_KEY);
        value = intent.getStringExtra(TAG_VALUE);

        et_edit = (EditText) findViewById(R.id.et_edit);

        // A missing value extra leaves the box empty.
        et_edit.setText(value);
    }

    @Override
    protected void initTitleView() {
        titleBarView.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.getRightBtn().setText("确定");
        titleBarView.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so whitespace-only input counts as empty and is rejected with a toast.
                String editMessage = et_edit.getText().toString().trim();
                if (TextUtils.isEmpty(editMessage)) {
                    ToastUtil.toasts(RefactorInfoActivity.this, "请输入修改后的信息！");
                } else {
                    commitMessage(editMessage);
                }
            }
        });

        titleBarView.setTitleText(title);

    }

    @Override
    protected void click(View v) {

    }
    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================私有方法
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */

    private void commitMessage(String editMessage) {
        List<Param> params=new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        JSONObject jsonObject=new JSONObject();
        try {
            // The text goes under the key from the intent; for example, key "name" with text "abc"
            // gives {"name":"abc"}. A JSONException is only logged, and the request is still sent.
            jsonObject.put(key,editMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add(new Param("data",jsonObject.toString()));
        // Asynchronous POST; the callbacks below report the outcome on screen.
        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/setvcard.action", params, new ResultCallback<ResultBean<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network or parsing failure shows the exception's localized message and keeps
                // the screen open for another try.
                ToastUtil.toasts(getApplicationContext(),e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<String> response) {
                // Only result 1 counts as success; the caller then receives RESULT_OK.
                if(response.getResult()==1){
                    ToastUtil.toasts(getApplicationContext(), "保存成功");
                    setResult(RESULT_OK);
                    finish();
                }else{
                    // Any other result shows the message from the response's error object.
                    ToastUtil.toasts(getApplicationContext(),response.getError().getMsg());
                }
            }
        });
    }
}
