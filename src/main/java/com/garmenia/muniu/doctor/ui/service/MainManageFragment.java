/*
 * Management tab: a menu of text entries, each opening another screen. getLayoutId supplies the
 * layout, and initView looks up every entry in baseView and registers the fragment as its click
 * listener. click switches on the tapped view's id and starts the matching activity. The
 * public-health entry opens WebViewActivity through its helper with a type constant. showTitleBar
 * returns false, so no title bar is shown.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.WebViewActivity;
import com.garmenia.muniu.doctor.ui.base.BaseCommonFragment;
import com.garmenia.muniu.doctor.ui.doctor.DoctorInfoActivity;
import com.garmenia.muniu.doctor.ui.login.PrivacyActivity;
import com.garmenia.muniu.doctor.ui.management.MyRecommendActivity;
import com.garmenia.muniu.doctor.ui.management.MyWalletActivity;
import com.garmenia.muniu.doctor.ui.management.PatientListActivity;
import com.garmenia.muniu.doctor.ui.management.SettingsActivity;

public class MainManageFragment extends BaseCommonFragment {
	private TextView tv_doctor_file;
	private TextView tv_service_list;
	private TextView tv_message;
	private TextView tv_public_health;
	private TextView tv_recommend;
	private TextView tv_wallet;
	private TextView tv_privacy_policy;

	private TextView tv_settings;

	/**
	 * The layout whose views initView looks up through baseView.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_manage;
	}

	@Override
	protected void initView() {
		tv_doctor_file = (TextView) baseView.findViewById(R.id.tv_doctor_file);
		tv_service_list = (TextView) baseView.findViewById(R.id.tv_service_list);
		tv_settings = (TextView) baseView.findViewById(R.id.tv_settings);
		tv_message = (TextView) baseView.findViewById(R.id.tv_message);
		tv_public_health = (TextView) baseView.findViewById(R.id.tv_public_health);
		tv_recommend = (TextView) baseView.findViewById(R.id.tv_recommend);
		tv_wallet = (TextView) baseView.findViewById(R.id.tv_wallet);
		tv_privacy_policy = (TextView) baseView.findViewById(R.id.tv_privacy_policy);
		// All eight entries share this fragment as their listener, so every tap is routed through
		// click and told apart by view id.
		tv_doctor_file.setOnClickListener(this);
		tv_service_list.setOnClickListener(this);
		tv_settings.setOnClickListener(this);
		tv_message.setOnClickListener(this);
		tv_public_health.setOnClickListener(this);
		tv_recommend.setOnClickListener(this);
		tv_wallet.setOnClickListener(this);
		tv_privacy_policy.setOnClickListener(this);

	}

	@Override
	protected boolean showTitleBar() {
		// false asks the base fragment to show no title bar for this tab.
		return false;
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.tv_doctor_file:
			startActivity(new Intent(getActivity(), DoctorInfoActivity.class));
			break;
		case R.id.tv_service_list:
			startActivity(new Intent(getActivity(), ServiceHistoryActivity.class));
			break;
		case R.id.tv_settings:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.tv_message:
			startActivity(new Intent(getActivity(), PatientListActivity.class));
			break;
		case R.id.tv_public_health:
			// Unlike the other entries, this one builds no Intent here; WebViewActivity's helper
			// opens it with the public-health type.
			WebViewActivity.enterWebViewActivity(getActivity(), WebViewActivity.TYPE_RULE_PUBLIC_HEALTH);
			break;

		case R.id.tv_recommend:
			startActivity(new Intent(getActivity(), MyRecommendActivity.class));
			break;

		case R.id.tv_wallet:
			startActivity(new Intent(getActivity(), MyWalletActivity.class));
			break;

		case R.id.tv_privacy_policy:
			startActivity(new Intent(getActivity(), PrivacyActivity.class));
			break;

		// Taps on any view not listed above do nothing.
		default:
			break;

		}
	}


}
