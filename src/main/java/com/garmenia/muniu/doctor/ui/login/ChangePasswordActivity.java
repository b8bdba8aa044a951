/*
 * Shows a screen titled "修改新密码" with a header built from the layout's own views. Both the back
 * arrow and the done button just finish the activity; no input is read or sent.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;

/**
 * 修改新密码
 */
public class ChangePasswordActivity extends BaseCommonAcitivty {
    private Button btn_confirm;// 完成
    private ImageView btn_left;// 返回按钮
    private TextView tv_center;// 标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
    }

    @Override
    protected void initView() {
        tv_center = (TextView) findViewById(R.id.tv_center);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        tv_center.setText("修改新密码");

        btn_left.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    protected boolean showTitleBar() {
        // Returns false because the header comes from tv_center and btn_left inside the layout.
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
            case R.id.btn_confirm:
                // Done closes the screen without making any request.
                finish();
                break;
        }
    }
}
