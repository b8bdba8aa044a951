/*
 * Shows the privacy policy from a static layout under a title bar headed "隐私政策". It sets up no
 * views and handles no clicks.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.os.Bundle;
import android.view.View;

import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;

public class PrivacyActivity extends BaseCommonAcitivty {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy);
    initView();
    initTitleView();
  }

  @Override protected void initTitleView() {
    titleBarView.setTitleText("隐私政策");
  }

  @Override protected void click(View v) {

  }

  @Override protected void initView() {

  }

  @Override protected boolean showTitleBar() {
    return true;
  }
}
