/*
 * Shows an audit status screen chosen by a string resource id passed as the intent extra "resId".
 * "Under review", "refused" and an index prompt each set the status text, the image and the button
 * label. The button opens the application form for the first two cases or MainActivity for the
 * third, then closes this screen. The back link returns to LoginByVerfyActivity. Launch it through
 * startActivity(Context, int) so that the extra is set.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;

/**
 * @ClassName AuditActivity
 * @PackageName com.garmenia.muniu.doctor.ui.login
 * @Description 审核页面
 */
public class AuditActivity extends BaseCommonAcitivty {

    private Button btn_update;// 马上修改
    private ImageView iv_status;// 状态图片
    private TextView tv_status;// 状态文字
    private ImageView iv_logo;
    private TextView tv_back;// 返回登录页
    /**
     * 0 means no id was given, in which case the layout's own status text stays.
     */
    private int resId;// 文字id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        // Read before initView, which branches on this value.
        resId = this.getIntent().getIntExtra("resId", 0);
        initTitleView();
        initView();
    }

    /**
     * 开启当前窗口的传递id的方法
     */
    public static void startActivity(Context context, int resId) {
        Intent intent = new Intent(context, AuditActivity.class);
        intent.putExtra("resId", resId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        btn_update = (Button) findViewById(R.id.btn_update);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        tv_status = (TextView) findViewById(R.id.tv_status);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_back = (TextView) findViewById(R.id.tv_back);
        if (resId != 0) {
            tv_status.setText(resId);
        }
        // Any other non-zero id only replaces the text and keeps the layout's button label and
        // image.
        if (resId == R.string.audit_ing) {
            btn_update.setText("修改资料");
            iv_status.setImageResource(R.drawable.register_ing);
        } else if (resId == R.string.audit_refuse) {
            btn_update.setText("修改资料");
            iv_status.setImageResource(R.drawable.register_refuse);
        } else if (resId == R.string.audit_index) {
            btn_update.setText("跳过");
            iv_status.setImageResource(R.drawable.index_prompt);
        }
        btn_update.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        tv_back.setOnClickListener(this);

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
            case R.id.btn_update:
                if (resId == R.string.audit_ing || resId == R.string.audit_refuse) {
                    startActivity(new Intent(AuditActivity.this, ApplyToBeDoctorActivity.class));
                } else if (resId == R.string.audit_index) {
                    startActivity(new Intent(AuditActivity.this, MainActivity.class));
                }
                // The screen closes after a button press even when resId matched none of the
                // cases.
                finish();
                break;
            case R.id.tv_back:
                // Back leads to the verification-code login screen and closes this one.
                startActivity(new Intent(AuditActivity.this, LoginByVerfyActivity.class));
                finish();
                break;
        }
    }
}
