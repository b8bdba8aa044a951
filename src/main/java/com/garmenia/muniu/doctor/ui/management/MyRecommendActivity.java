/*
 * Shows the user's referral summary: counts of all, qualified and failed referrals, a code string,
 * and a QR code image built from server data. getData loads these on create and again after a
 * successful scan. Only after a successful load do the three count rows get click handlers, which
 * open RecommendListActivity with the matching list type. A scan result returned from
 * CaptureActivity goes to the server through recommendScanning, which reloads the summary when the
 * server accepts it.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.google.gson.JsonObject;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MyRecommendActivity extends BaseCommonAcitivty {
	private LinearLayout ll_all;
	private LinearLayout ll_fail;
	private LinearLayout ll_quelified;
	private ImageView iv_qrcode;
	private TextView tv_all_number;
	private TextView tv_fail;
	private TextView tv_new_num;
	private TextView tv_my_phone;
	/**
	 * Request code passed to startActivityForResult for the scanner and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_QRCODE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_visitors);
		initTitleView();
		initView();
		getData();
	}

	@Override
	protected void initView() {
		ll_quelified = (LinearLayout) findViewById(R.id.ll_qualified);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
		tv_new_num = (TextView) findViewById(R.id.tv_new_num);
		tv_all_number = (TextView) findViewById(R.id.tv_all_number);
		tv_my_phone = (TextView) findViewById(R.id.tv_my_phone);
		tv_fail = (TextView) findViewById(R.id.tv_fail_number);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		// Shows the stored username until a successful load replaces this text with the server's
		// code value.
		String pref = PreferenceUtils.getPrefString(this, "username", "");
		tv_my_phone.setText(pref);
	}

	@Override
	protected void initTitleView() {
		titleBarView.setTitleText("我的推荐");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBarView.getRightBtn().setText("扫一扫");
		// The scan button gets its text and listener but stays hidden, so the scanner opens only
		// if the button is made visible.
		titleBarView.getRightBtn().setVisibility(View.GONE);
		titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRecommendActivity.this, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE_QRCODE);
			}
		});
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}

	@Override
	protected void click(View view) {
		// The three rows share one case and are told apart by id: ll_all opens the list with
		// TYPE_ALL, ll_fail with TYPE_UNEFFECTIVE and ll_qualified with TYPE_EFFECTIVE.
		switch (view.getId()) {
		case R.id.ll_all:
		case R.id.ll_fail:
		case R.id.ll_qualified:
			if (view.getId() == R.id.ll_all)
				RecommendListActivity.startAcvity(MyRecommendActivity.this, RecommendListActivity.TYPE_ALL);
			if (view.getId() == R.id.ll_fail)
				RecommendListActivity.startAcvity(MyRecommendActivity.this, RecommendListActivity.TYPE_UNEFFECTIVE);
			if (view.getId() == R.id.ll_qualified)
				RecommendListActivity.startAcvity(MyRecommendActivity.this, RecommendListActivity.TYPE_EFFECTIVE);
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_QRCODE:// 扫码
			// Only a successful scan that returns an intent is forwarded; a cancelled scan or a
			// null intent does nothing.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					final String result = data.getStringExtra("result");
					recommendScanning(result);
				}
			}
			break;
		}
	}

	private void getData() {
		// The loading dialog opened here is closed in onFinish.
		showLoadingDialog();
		List<Param> params = new ArrayList<>();
		params.addAll(CommonHttpParams.getParams(MyRecommendActivity.this));
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/setting/recommend.action", params,
				new ResultCallback<ResultBean<JsonObject>>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(MyRecommendActivity.this, "获取数据失败！");
					}

					@Override
					public void onResponse(ResultBean<JsonObject> result) {
						// A result of 1 means success; any other value shows the message from the
						// server's error object.
						if (result.getResult() == 1) {
							// 操作成功
							JsonObject data = result.getData();
							data.get("money").getAsString();
							final String qrcodeString = data.get("code").getAsString();
							String allcount = data.get("allcount").getAsString();
							String effectivecount = data.get("effectivecount").getAsString();
							String uneffecivecount = data.get("uneffectivecount").getAsString();
							String qrcode = data.get("qrcode").getAsString();
							tv_new_num.setText(effectivecount);
							tv_all_number.setText(allcount);
							tv_my_phone.setText(qrcodeString);
							tv_fail.setText(uneffecivecount);
							// Click handlers are attached only here, so the rows do nothing until
							// a load succeeds.
							ll_quelified.setOnClickListener(MyRecommendActivity.this);
							ll_all.setOnClickListener(MyRecommendActivity.this);
							ll_fail.setOnClickListener(MyRecommendActivity.this);
							// Encodes the qrcode text into a 600 by 600 bitmap; the image and its
							// label appear only when encoding returns a bitmap.
							Bitmap qr = EncodingUtils.createQRCode(qrcode, 600, 600, null);
							if (qr != null) {
								iv_qrcode.setImageBitmap(qr);
								findViewById(R.id.tv_qrcode).setVisibility(View.VISIBLE);
							}
						} else {
							// 操作失败,提示原因
							String msg = result.getError().getMsg();
							ToastUtil.toasts(MyRecommendActivity.this, msg);
						}
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

				});
	}

	private void recommendScanning(String qrcode) {
		// An empty or null scan result makes no request and shows no dialog.
		if (TextUtils.isEmpty(qrcode)) {
			return;
		}
		showLoadingDialog();
		List<Param> params = new ArrayList<>();
		params.addAll(CommonHttpParams.getParams(MyRecommendActivity.this));
		// The scanned text is sent as the qrcode parameter alongside the common parameters.
		params.add(new Param("qrcode", qrcode));
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao//setting/recommendscanning.action", params,
				new ResultCallback<ResultBean<JsonObject>>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(MyRecommendActivity.this, "操作失败！");
					}

					@Override
					public void onResponse(ResultBean<JsonObject> result) {
						if (result.getResult() == 1) {
							// 推荐人添加成功
							ToastUtil.toastL(MyRecommendActivity.this, "推荐操作成功");
							// Once the server accepts the scan, the counts and codes are fetched
							// again.
							getData();
						} else {
							// 操作失败,提示原因
							String msg = result.getError().getMsg();
							ToastUtil.toasts(MyRecommendActivity.this, msg);
						}
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

				});
	}
}
