/*
 * Collects an application to join as a doctor or nurse, using text fields plus pickers for sex,
 * education, user type, department and area. Pressing confirm reads every view into string fields
 * and checks that the required values are not empty and that the stored login phone has 11
 * characters. It then passes all values to UploadCertificateActivity. The chosen department comes
 * back through onActivityResult, and an OK result under REQUEST_UPLOAD closes this form as well.
 * The picker dialogs write straight into their TextViews, and getDatas later reads those views, so
 * the form state lives in the views until submit.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.City;
import com.garmenia.muniu.doctor.bean.Province;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.views.timepicker.ProvinceView;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * @ClassName ApplyToBeDoctorActivity
 * @PackageName com.garmenia.muniu.doctor.ui.login
 * @Description 注册申请成为医生
 */
public class ApplyToBeDoctorActivity extends BaseCommonAcitivty {
    // 选择部门
    public static final int REQUEST_SELECT_DEPARTMENT = 994;
    /**
     * Request code for the certificate step; an OK result under this code finishes this activity
     * in onActivityResult.
     */
    public static final int REQUEST_UPLOAD = 999;
    // 截图
    public static final int CROP_PHOTO = 996;
    // 拍照
    public static final int TAKE_PHOTO = 997;
    // 选择相册
    public static final int SELECT_PICTURE = 998;

    public static final int MSG_LOAD_IMG = 995;
    private EditText et_name;// 姓名
    private EditText et_age;// 年龄
    private EditText et_doctor_title;// 医生职称
    private EditText et_work_address;// 工作单位
    private TextView tv_department;// 所在科室
    private EditText et_gootat;// 擅长
    private TextView tv_sex;// 性别
    private TextView tv_education;// 学历
    private Button btn_confirm;// 确定
    private TextView tv_area;
    private EditText et_address;
    private TextView tv_nurse;
    private EditText et_cid;
    private EditText et_license_id;

    /**
     * Form values are copied from the views by getDatas on each confirm press and then passed on
     * as plain strings.
     */
    private String name;
    private String age;
    private String phone;
    private String title;
    private String address;
    private String department;
    private String goodat;
    private String sex;
    private String education;
    private String city;
    private String homeAddress;
    /**
     * Holds the displayed role label ("医生" or "护士"); it is mapped to "doctor" or "nurse" only when
     * the form is submitted.
     */
    private String userType;
    private String cid;
    private String licenseId;


    /**
     * Required values checked by checkParams; cid and licenseId are never added, so they may be
     * empty. getDatas appends on every call, and the list is cleared when an empty value is found.
     */
    private List<String> datas = new ArrayList<>();
    /**
     * Option labels for showSelectDialog; the chosen label text itself is stored in the TextView,
     * not an index.
     */
    private String[] sexs = {"男", "女"};
    private String[] roles = {"医生", "护士"};
    private String[] educations = {"高中", "大专", "本科", "研究生", "博士"};
    /**
     * The most recent picker dialog; its item and cancel listeners dismiss through this field,
     * which is assigned before show().
     */
    private Dialog dialog;
    /**
     * Message shown by uploadApplyInfo when the server returns result 1.
     */
    private String successText = "申请提交成功，请耐心等待审核。\n审核通过后会以短信的方式通知您。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that every findViewById call resolves against it.
        setContentView(R.layout.activity_apply_to_be_doctor);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_doctor_title = (EditText) findViewById(R.id.et_doctor_title);
        et_work_address = (EditText) findViewById(R.id.et_work_address);
        // The department TextView carries the id et_department, and click matches on that same id.
        tv_department = (TextView) findViewById(R.id.et_department);
        et_gootat = (EditText) findViewById(R.id.et_gootat);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_education = (TextView) findViewById(R.id.tv_education);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_area = (TextView) findViewById(R.id.tv_area);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_nurse = (TextView) findViewById(R.id.tv_nurse);
        et_cid = (EditText) findViewById(R.id.et_cid);
        et_license_id = (EditText) findViewById(R.id.et_license_id);

        // Every listener is this activity, and click(View) branches on the ids of these views.
        btn_confirm.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_education.setOnClickListener(this);
        tv_department.setOnClickListener(this);
        tv_area.setOnClickListener(this);
        tv_nurse.setOnClickListener(this);
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("申请成为医生");
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the form and keeps nothing that was entered.
                finish();
            }
        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Must run first, because checkParams and the launch below read the fields it
                // fills.
                getDatas();
                if (checkParams()) {
                    // This local shadows the field; every label other than "护士", including an
                    // empty one, maps to "doctor".
                    String userType = "护士".equals(this.userType) ? "nurse" : "doctor";
                    // The argument order must match UploadCertificateActivity.startActivity's
                    // parameter list, since every argument is a String.
                    UploadCertificateActivity.startActivity(ApplyToBeDoctorActivity.this, name, age, phone, title, address, department, goodat, sex, education, city, homeAddress, userType, cid, licenseId);
                }
                break;
            case R.id.et_department:
                // Sends the current department text along; the chosen department is read back in
                // onActivityResult.
                SelectDepartmentActivity.startActivity(ApplyToBeDoctorActivity.this, tv_department.getText().toString());
                break;
            case R.id.tv_sex:
                // The select codes 1 (sex), 2 (education) and 3 (user type) set both the dialog
                // title and the TextView that receives the choice.
                showSelectDialog(1, sexs);
                break;
            case R.id.tv_nurse:
                showSelectDialog(3, roles);
                break;
            case R.id.tv_education:
                showSelectDialog(2, educations);
                break;
            case R.id.tv_area:
                // Province and city objects with only their names set are handed to ProvinceView
                // together with the completion listener.
                Province province = new Province();
                province.setName("广东");
                City city = new City();
                city.setName("深圳");
                new ProvinceView(this, province, city, new ProvinceView.OnCompleteListener() {
                    @Override
                    public void onComplete(Province province, City city, City district) {
                        // For example 广东, 深圳 and 南山 give "广东-深圳-南山"; with a null or empty district
                        // the result is only "广东-深圳".
                        StringBuffer sb = new StringBuffer(province.getName() + "-" + city.getName());
                        if (district != null && !TextUtils.isEmpty(district.getName())) {
                            sb.append("-");
                            sb.append(district.getName());
                        }
                        tv_area.setText(sb.toString());

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * The phone number is not typed here; it comes from the stored "username" preference.
     */
    private void getDatas() {
        name = et_name.getText().toString().trim();
        age = et_age.getText().toString().trim();
        // The "" default makes a missing preference count as empty, so checkParams then rejects
        // the form.
        phone = PreferenceUtils.getPrefString(this, "username", "");
        title = et_doctor_title.getText().toString().trim();
        address = et_work_address.getText().toString().trim();
        department = tv_department.getText().toString().trim();
        goodat = et_gootat.getText().toString().trim();
        sex = tv_sex.getText().toString().trim();
        education = tv_education.getText().toString().trim();
        homeAddress = et_address.getText().toString().trim();
        city = tv_area.getText().toString().trim();
        userType = tv_nurse.getText().toString().trim();
        cid = et_cid.getText().toString().trim();
        licenseId = et_license_id.getText().toString().trim();

        // The order of these adds does not matter to checkParams, which only tests each value for
        // emptiness.
        datas.add(name);
        datas.add(age);
        datas.add(phone);
        datas.add(title);
        datas.add(address);
        datas.add(department);
        datas.add(goodat);
        datas.add(sex);
        datas.add(education);
        datas.add(homeAddress);
        datas.add(city);
        datas.add(userType);
    }

    /**
     * Stops at the first empty value with a toast and clears the list, then checks the phone
     * length.
     */
    private boolean checkParams() {
        for (String str : datas) {
            if (TextUtils.isEmpty(str)) {
                ToastUtil.toasts(this, "请将信息填写完整！");
                datas.clear();
                return false;
            }
        }
        // phone is already known to be non-empty here, because it is one of the values in datas.
        if (!isMobileNO(phone)) {
            ToastUtil.toasts(this, "不正确的手机号！");
            return false;
        }
        return true;
    }

    /**
     * Only counts characters: "13800138000" passes, and so does any other 11-character string;
     * "1380013800" fails.
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles.length() == 11;
    }


    private void showSelectDialog(final int select, String[] strings) {

        // The layout is inflated fresh on every opening, so option rows never accumulate across
        // dialogs.
        View view = getLayoutInflater().inflate(R.layout.dialog_select_item, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        LinearLayout ll_itmes = (LinearLayout) view.findViewById(R.id.ll_itmes);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        if (select == 1) {
            titleView.setText("选择性别");
        } else if (select == 2) {
            titleView.setText("选择学历");
        } else if (select == 3) {
            titleView.setText("选择用户类别");
        }

        // Adds one clickable row per option, in array order.
        for (int i = 0; i < strings.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.tv_select_dialog, null);
            // Declared final so that the row's click listener can read the text of that row.
            final TextView tv_item = (TextView) itemView.findViewById(R.id.tv_item);
            ll_itmes.addView(itemView);
            tv_item.setText(strings[i]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (select == 1) {
                        tv_sex.setText(tv_item.getText().toString().trim());
                    } else if (select == 2) {
                        tv_education.setText(tv_item.getText().toString().trim());
                    } else if (select == 3) {
                        tv_nurse.setText(tv_item.getText().toString().trim());
                    }
                    // Dismisses through the field, which points at this dialog because each
                    // opening assigns a new one before showing it.
                    dialog.dismiss();
                }
            });
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Created after the listeners are attached; they read the dialog field only at click time.
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        DensityUtil densityUtil = DensityUtil.getInstance(this);
        // The width is 75% of the window width, e.g. 1080 px becomes 810 px; it is set on the
        // attributes before show().
        dialog.getWindow().getAttributes().width = (int) (densityUtil.getWindowWidth() * 0.75);
        dialog.show();

    }


    /**
     * Sends nine form fields plus the common parameters as an asynchronous GET. On result 1 it
     * shows a confirm dialog that finishes the screen; otherwise it toasts the server's error
     * message. City, home address, user type, cid and licenseId are not sent.
     */
    private void uploadApplyInfo() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("phone", phone));
        params.add(new Param("name", name));
        params.add(new Param("sex", sex));
        params.add(new Param("age", age));
        params.add(new Param("position", title));
        params.add(new Param("hospital", address));
        params.add(new Param("departments", department));
        params.add(new Param("education", education));
        params.add(new Param("goodat", goodat));
        BcjmHttp.getAsyn("http://203.0.113.30:15055/yiliao/doctor/application.action", params, new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<UserBean> response) {
                if (response.getResult() == 1) {
                    DialogUtil.showConfirmDialogWithoutCancel(ApplyToBeDoctorActivity.this, successText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    ToastUtil.toasts(getApplicationContext(), response.getError().getMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_DEPARTMENT:
                    // A null intent is skipped; a missing "department" extra sets null text.
                    if (null != data) {
                        String department = data.getStringExtra("department");
                        tv_department.setText(department);
                    }
                    break;
                case REQUEST_UPLOAD:
                    // Once the certificate step returns OK, this form is closed as well.
                    finish();
                    break;
            }
        }
    }


}
