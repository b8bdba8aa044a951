/*
 * Shows the profile of the user whose id arrives in the "uid" intent extra. onCreate sets up the
 * views and a title bar whose save button is hidden, then requests the profile from the server.
 * The JSON reply is checked by hand for result and error, and the data member is turned into a
 * UserBean with Gson. setUserInfo copies the bean into string fields and the display TextViews.
 * Listeners are attached to the rows, but click() handles no views.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.patient.UserBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.google.gson.Gson;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseCommonAcitivty {
    private TextView tv_name, tv_sex, tv_birthday, tv_address, tv_tel, tv_sick_history, tv_allergymedications;
    private EditText et_name, et_tel, et_address, et_sick_history, et_allergymedications;
    /**
     * These hold the values copied from the last loaded UserBean. city is stored but has no view
     * of its own.
     */
    private String name;
    private String sex;
    private String birthDay;
    private String city;
    private String address;
    private String phone;
    private String history;
    private String allergymedications;
    /**
     * The last profile received from the server. It stays null until getPersonInfo succeeds.
     */
    private UserBean user;
    private LinearLayout ll_sick_history, ll_allergymedications;
    private boolean isEditable = false;
    private PreferenceUtils preferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        initTitleView();
        tv_sex.setClickable(true);
        tv_birthday.setClickable(true);
        // The request starts only after initView, because setUserInfo writes into the views found
        // there.
        getPersonInfo();
    }

    @Override
    protected void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_sick_history = (TextView) findViewById(R.id.tv_sick_history);
        tv_allergymedications = (TextView) findViewById(R.id.tv_allergymedications);

        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_address = (EditText) findViewById(R.id.et_address);
        et_sick_history = (EditText) findViewById(R.id.et_sick_history);
        et_allergymedications = (EditText) findViewById(R.id.et_allergymedications);

        ll_sick_history = (LinearLayout) findViewById(R.id.ll_sick_history);
        ll_allergymedications = (LinearLayout) findViewById(R.id.ll_allergymedications);

        tv_sex.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_tel.setOnClickListener(this);
        ll_sick_history.setOnClickListener(this);
        ll_allergymedications.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("个人资料");
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setBtnRightText("保存");
        // The right button is labelled but hidden, so the screen opens without a save action.
        titleBarView.hideRightBtn();
    }

    @Override
    protected void click(View v) {
    }

    /**
     * Sends the uid extra together with the parameters from getParamsWithoutUid.
     */
    private void getPersonInfo() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("uid", getIntent().getStringExtra("uid")));
        params.addAll(CommonHttpParams.getParamsWithoutUid(this));

        // The callback takes a raw String, so success and error are parsed by hand below instead
        // of through ResultBean.
        BcjmHttp.postAsyn("http://203.0.113.1:15055/yiliao/user/getvcard.action", params, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(UserInfoActivity.this, "操作失败！");
            }

            @Override
            public void onResponse(String response) {
                Log.e("Tracer", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String rst = jsonObject.getString("result");
                    if ("1".equals(rst)) {
                        Gson gson = new Gson();
                        // The data member is read as a string and handed to Gson, which maps its
                        // fields onto UserBean.
                        user = gson.fromJson(jsonObject.getString("data"), UserBean.class);
                        setUserInfo(user);
                    } else {
                        // If the error object or its msg is missing, a JSONException is thrown and
                        // the catch below shows the generic failure toast.
                        JSONObject error = jsonObject.getJSONObject("error");
                        String msg = error.getString("msg");
                        ToastUtil.toasts(UserInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.toasts(UserInfoActivity.this, "操作失败!");
                }
            }
        });
    }

    /**
     * Fields are copied one by one; city is saved but not displayed.
     */
    protected void setUserInfo(UserBean user) {

        name = user.getName();
        sex = user.getSex();
        birthDay = user.getBirthday();
        city = user.getCity();
        address = user.getAddress();
        phone = user.getPhone();
        history = user.getHistory();
        allergymedications = user.getAllergymedications();
        tv_name.setText(name);
        tv_sex.setText(sex);
        tv_birthday.setText(birthDay);
        tv_address.setText(address);
        tv_tel.setText(phone);
        tv_sick_history.setText(history);
        tv_allergymedications.setText(allergymedications);
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    // 返回当前的date
    public static String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat currentTime = new SimpleDateFormat("yyyy-MM-dd");
        return currentTime.format(date);
    }

}
