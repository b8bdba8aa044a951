/*
 * Shows an about screen with the app name and version, and lets the user dial the service number
 * after confirming in a dialog. onCreate sets the layout, then initView fills the version label
 * and registers the phone label with this activity, and initTitleView sets the title and back
 * button. A tap on the phone label reaches click(), which opens the confirmation.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.and.base.util.SystemUtils;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.DialogUtil;

public class AboutActivity extends BaseCommonAcitivty {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setuMengEnabled(false);
		setContentView(R.layout.about_mian);
		initView();
		initTitleView();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.tv_version)).setText(getResString(R.string.app_name) + SystemUtils.getVersionName(this));
		findViewById(R.id.tv_phone_01).setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
		titleBarView.setTitleText("关于我们");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}

		});
	}

	@Override
	protected void click(View view) {
		if (view.getId() == R.id.tv_phone_01) {
			callPhone(getString(R.string.service_number));
		}
	}

	private void callPhone(final String phone) {
		DialogUtil.showConfirmDialog(this, "确定拨打服务电话\n" + phone, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				i.setAction(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + phone));
				startActivity(i);
			}
		});
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}
}
