// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.and.base.util.ToastUtil;

/**
 * Base of the plain activities. onCreate neither sets content nor calls initView/initTitleView:
 * subclasses do that after setContentView. As a click listener it hands every click to click(View).
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(
                ((BaseApplication) getApplication()).getBackgroundColor()));
    }

    protected abstract void initView();

    protected abstract void initTitleView();

    protected abstract void click(View v);

    @Override
    public void onClick(View v) {
        click(v);
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String msg) {
        ToastUtil.toasts(this, msg);
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }

    protected void gotoActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected boolean isNull(String s) {
        return TextUtils.isEmpty(s);
    }

    protected void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
