/*
 * Shows the wallet balance fetched from the server and links to the withdrawal screen and to the
 * money history list. The balance is requested in onResume, so it is fetched again each time the
 * screen returns to the front, for example after coming back from WithdrawActivity.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

public class MyWalletActivity extends BaseCommonAcitivty {
	private Button btn_withdraw;
	private TextView tv_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMoney();
	}

	@Override
	protected void initView() {
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		tv_money = (TextView) findViewById(R.id.tv_money);
		// The activity is the button's listener; click matches this button's id and opens
		// WithdrawActivity.
		btn_withdraw.setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
		titleBarView.setTitleText("我的钱包");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBarView.getRightBtn().setText("明细");
		titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(MoneyHistoryActivity.class);
			}
		});
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}

	@Override
	protected void click(View view) {
		if (view.getId() == R.id.btn_withdraw) {
			Intent intent = new Intent(this,WithdrawActivity.class);
			startActivity(intent);
		}
	}

	protected void getMoney() {
		List<Param> params = new ArrayList<Param>();
		params.addAll(CommonHttpParams.getParams(this));
		BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/user/amount.action", params, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(MyWalletActivity.this, "操作失败！");
			}

			@Override
			public void onResponse(String response) {
				Log.e("Lee", response.toString());
				try {
					JSONObject json = new JSONObject(response);
					String result = json.getString("result");
					// Success is signalled by the string 1 in result; the amount text is shown
					// after a yen sign, so an amount of 12.50 shows as ¥12.50.
					if ("1".equals(result)) {
						JSONObject data = json.getJSONObject("data");
						tv_money.setText("¥" + data.getString("amount"));
					} else {// 调取失败
						// On failure the server's error.msg is shown and the previous balance text
						// stays.
						JSONObject error = json.getJSONObject("error");
						ToastUtil.toasts(MyWalletActivity.this, error.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toasts(MyWalletActivity.this, "操作失败!");
				}

			}
		});
	}

}
