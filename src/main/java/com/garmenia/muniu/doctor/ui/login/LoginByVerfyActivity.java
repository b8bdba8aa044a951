/*
 * Logs a doctor in with a phone number and an SMS verification code, then signs the same account
 * into the XMPP chat service and picks the next screen from the account's review state. The code
 * button asks the server for a code and starts a one-second countdown that blocks repeat requests.
 * The login button checks the input and the agreement checkbox before posting to the login
 * endpoint. A successful reply stores the uid, resets the local store for that user, registers
 * xmppNotify and starts the XMPP login. XmppLoginedEvent then reads vcard and verify, which
 * login() set earlier, to choose the destination, and onDestroy stops the countdown and
 * unregisters the listener.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.and.base.util.Logger;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.constants.HttpUrls;
import com.garmenia.muniu.doctor.sqlite.SQLiteDBService;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.WebViewActivity;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.SysTermTools;
import com.garmenia.muniu.doctor.xmpp.bean.ChatMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.muniu.doctor.xmpp.pojo.LocalData;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用手机验证码登录界面
 */
public class LoginByVerfyActivity extends BaseCommonAcitivty {

	private EditText et_username;
	private EditText et_check_code;
	private Button btn_code;
	private TextView tv_apply_doctor;
	private Button btn_login;
	private String phone;
	private String verfyCode;

	/**
	 * Countdown length in seconds. count equals this value exactly when no countdown is running,
	 * and the code-button guard in click() relies on that.
	 */
	private int getCodeTime = 60;
	private int count = getCodeTime;

	/**
	 * Created with the no-argument constructor while the activity is built, so it posts to the
	 * main thread and timeRunnable can update the button directly.
	 */
	private Handler handler = new Handler();
	/**
	 * Ticks once per second. The first run is posted immediately and drops count from 60 to 59,
	 * showing it. At count 1 it shows 0 and posts once more. That next run sees count <= 0,
	 * restores the resend label, enables the button and resets count to 60, so the guard accepts a
	 * new request.
	 */
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			if (count <= 0) {
				btn_code.setText("重发验证码");
				btn_code.setEnabled(true);
				count = getCodeTime;
			} else {
				count--;
				btn_code.setText("重发送（" + count + "）");
				handler.postDelayed(this, 1000);
			}

		}
	};
	private TextView tv_register_rule;
	private TextView tv_privacy_policy;
	private CheckBox cb_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_verfy);
		initView();
		initTitleView();
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.tv_forget_password:
				startActivity(new Intent(this, ForgetPasswordActivity.class));
				break;
			case R.id.btn_code:
				// A request starts only when no countdown is in progress (count is 60) or the
				// countdown has run out; taps during it do nothing. The runnable is posted before
				// the network call, so the countdown runs whether or not the request succeeds.
				if (count <= 0 || count == getCodeTime) {
					phone = et_username.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						ToastUtil.toasts(this, "请输入手机号");
					} else {
						handler.post(timeRunnable);
						getVerficationCode();
					}
				}
				break;
			case R.id.btn_login:
				phone = et_username.getText().toString().trim();
				verfyCode = et_check_code.getText().toString().trim();

				boolean checked = cb_agreement.isChecked();

				// The checks run in this order: both fields non-empty, then exactly 11 characters
				// for the phone, then the agreement checkbox. login() is called only if all of
				// them pass. For example, a 10-character number stops at the length toast even
				// with the box ticked.
				if (!TextUtils.isEmpty(phone)
						&& !TextUtils.isEmpty(verfyCode)) {
					if(phone.length() != 11){
						ToastUtil.toasts(getApplicationContext(), "请填写正确的手机号");
					}else{
						if(!checked){
							ToastUtil.toasts(this, "请阅读并同意《用户协议》和《隐私政策》！");
							return;
						}
						login();
					}
				} else {
					ToastUtil.toasts(getApplicationContext(), "请填写账号及验证码");
				}
				break;
			case R.id.tv_register_rule:
				WebViewActivity.enterWebViewActivity(this,WebViewActivity.TYPE_RULE_SERVICE);
				break;
			case R.id.tv_privacy_policy:
				startActivity(new Intent(this, PrivacyActivity.class));
				break;
			case R.id.tv_apply_doctor:
				startActivity(new Intent(this, ApplyToBeDoctorActivity.class));
				break;
		}
	}

	/**
	 * 发送验证码接口
	 */
	private void getVerficationCode() {
		// Sends the common parameters plus the phone read again from the input field. A result of
		// 1 means the code was sent; any other value shows the server's error message. Both errors
		// and replies only produce toasts and leave the countdown running.
		List<Param> paramList = new ArrayList<>();
		paramList.addAll(CommonHttpParams.getParams(this));
		paramList.add(new Param("phone", et_username.getText().toString()
				.trim()));
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/verifycode.action",
				paramList,
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						if (response.getResult() == 1) {
							ToastUtil.toasts(getApplicationContext(), "验证码已发送到您的手机");
						} else {
							ToastUtil.toasts(getApplicationContext(),"获取验证码失败:"+response.getError().getMsg());
						}

					}
				});
	}


	@Override
	protected void initView() {
		tv_register_rule = (TextView) findViewById(R.id.tv_register_rule);
		tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		et_username = (EditText) findViewById(R.id.et_username);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_apply_doctor = (TextView) findViewById(R.id.tv_apply_doctor);
		btn_login.setOnClickListener(this);
		tv_apply_doctor.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		tv_register_rule.setOnClickListener(this);
		tv_privacy_policy.setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected boolean showTitleBar() {
		return false;
	}

	/**
	 * 审核状态：0 未审核，1 通过，2 拒绝
	 */
	public static final int VERFY_NOT = 0;
	public static final int VERFY_SUCCESS = 1;
	public static final int VERFY_FAIL = 2;
	/**
	 * Both are set from the login reply before the XMPP login starts. They are read later in
	 * XmppLoginedEvent, where vcard is compared with 1 and verify with 0, 1 and 2.
	 */
	private int vcard;
	private int verify;

	/**
	 * 登录
	 *
	 */
	private void login() {
		// The loading dialog spans both login stages. It is dismissed on an HTTP error, a
		// non-success reply, a parse failure and in onFinish, and again when the XMPP login
		// succeeds or fails.
		showLoadingDialog();
		Map<String, String> info = SysTermTools.getPhoneInfo(this);
		// params
		List<Param> params = new ArrayList<Param>();
		params.addAll(CommonHttpParams.getParams(this));
		params.add(new Param("phone", phone));
		params.add(new Param("verifycode", verfyCode));
		// The JPush registration ID for this app install is sent as the token parameter.
		params.add(new Param("token", JPushInterface.getRegistrationID(getApplication())));
		params.add(new Param("downfrom", "default"));
		params.add(new Param("os", "android"));
		// Device details are optional: when getPhoneInfo returns null, the sdkversion, model and
		// version parameters are left out.
		if (info != null) {
			params.add(new Param("sdkversion", info.get("sdkVersion")));
			params.add(new Param("model", info.get("model")));
			params.add(new Param("version", info.get("versionCode")));
		}
		String url = "http://203.0.113.10:15055/yiliao/doctor/loginbyverifycode.action";
		// post
		BcjmHttp.postAsyn(url, params, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(LoginByVerfyActivity.this, "连接服务器失败！");
			}

			@Override
			public void onResponse(String response) {
				Log.e("DevLog", response);
				try {
					JSONObject jObject = new JSONObject(response);
					// org.json's getString turns a numeric result into text, so both "1" and 1 in
					// the JSON count as success. Any other value goes to the else branch, which
					// expects an error object with a msg field.
					if ("1".equals(jObject.getString("result"))) {
						// 保存用户信息
						JSONObject data = jObject.getJSONObject("data");
						String uid = data.getString("uid");
						// getInt throws JSONException if vcard or verify is missing or not a
						// number. That lands in the catch and shows the generic failure toast
						// before anything is saved to preferences.
						vcard = data.getInt("vcard");
						verify = data.getInt("verify");
						PreferenceUtils.setPrefString(LoginByVerfyActivity.this, "username", phone);
						PreferenceUtils.setPrefString(LoginByVerfyActivity.this, "uid", uid);

						// The local store is cleared and then bound to the new uid, in that order,
						// before the XMPP login begins.
						SQLiteDBService.clear();
						SQLiteDBService.initLoginUserId(uid);
						// 登陆xmpp
						XmppEventNotifyManager.getInstence().registerListener(xmppNotify);
						loginXmpp();
					} else {
						JSONObject error = jObject.getJSONObject("error");
						ToastUtil.toasts(LoginByVerfyActivity.this, error.getString("msg"));
						dismissLoadingDialog();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					ToastUtil.toasts(LoginByVerfyActivity.this, "登录失败!");
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	public void loginXmpp() {
		// Builds connection data from the HttpUrls chat host and port, with the application's uid
		// as username and a new DeviceInfo. It hands this data to XmppMSGManager, then cancels
		// every notification this app has posted.
		XmppData xmppdata = new XmppData(HttpUrls.BaseImUrl, HttpUrls.IMPort, "ai", 50);

		xmppdata.setUsername(MyApplication.getApplication().getUid());
		DeviceInfo devInfo = new DeviceInfo();
		xmppdata.setDevInfo(devInfo);
		XmppMSGManager.getInstence().xmppLogin(this, xmppdata);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops the runnable from touching btn_code after destruction.
		// Unregistering stops the XMPP manager from calling back into this activity.
		handler.removeCallbacks(timeRunnable);
		XmppEventNotifyManager.getInstence().unRegisterListener(xmppNotify);
	}

	/**
	 * Only XmppLoginedEvent and XmppAuthFailedEvent do anything; every other callback here is
	 * empty.
	 */
	private IXmppNotify xmppNotify = new IXmppNotify() {

		@Override
		public void XmppOnGroupMessageReceipt() {

		}

		@Override
		public void XmppOnNewMessageArrivedEvent(Message msg, ChatMessage cm) {

		}

		@Override
		public void XmppOnNewGroupMessageArrivedEvent(GroupMessage msg) {

		}

		@Override
		public void XmppOnMessageReceipt() {

		}

		@Override
		public void XmppLoginedEvent(LocalData data) {
			Logger.d(TAG, "=================XMPP Logined===============");
			dismissLoadingDialog();
			// Example with vcard 1 and verify 1 on a fresh install: first_notify_login defaults to
			// true, so the approved audit page opens once and the flag is set to false. The next
			// such login opens MainActivity and finishes this screen. verify 0 or 2 opens the
			// pending or refused audit page, and other verify values do nothing. A vcard other
			// than 1 opens the doctor application form. In every case except MainActivity, this
			// activity stays open.
			if (vcard == 1) {
				if (verify == 1) {
					if (PreferenceUtils.getPrefBoolean(LoginByVerfyActivity.this, "first_notify_login", true)) {
						AuditActivity.startActivity(LoginByVerfyActivity.this, R.string.audit_index);
						PreferenceUtils.setPrefBoolean(LoginByVerfyActivity.this, "first_notify_login", false);
					} else {
						Intent intent = new Intent(LoginByVerfyActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				} else if (verify == 0) {
					AuditActivity.startActivity(LoginByVerfyActivity.this, R.string.audit_ing);
				} else if (verify == 2) {
					AuditActivity.startActivity(LoginByVerfyActivity.this, R.string.audit_refuse);
				}

			} else {
				Intent intent = new Intent(LoginByVerfyActivity.this, ApplyToBeDoctorActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void XmppOnCreateGroupReceipt(IQ iq) {

		}

		@Override
		public boolean XmppIsCallbackEnable() {
			return true;
		}

		@Override
		public String XmppGetItemName() {
			return null;
		}

		@Override
		public void XmppConnectionLostEvent(String errmsg) {

		}

		@Override
		public void XmppConnectStateChangedEvent(
				XmppConnectionState oldState, XmppConnectionState newState) {

		}

		@Override
		public void XmppAuthFailedEvent(String errormsg) {
			// The activity stays open after an authentication failure, and the uid and username
			// saved from the HTTP reply are not rolled back.
			ToastUtil.toasts(getApplicationContext(),"登录失败");
			dismissLoadingDialog();
		}

		@Override
		public void XmppOnConflictEvent() {

		}

		@Override
		public void sendGroupLeveUpBack(IQ iq) {

		}

		@Override
		public void sendGroupMakeFriendBack(IQ iq) {

		}

		@Override
		public void sendGroupDeleteFriendBack(IQ iq) {

		}

		@Override
		public void sendGroupQuietBack(IQ iq) {

		}

		@Override
		public void sendGroupHarmastInvitedBack(IQ iq) {

		}

		@Override
		public void sendGroupInvitedReBackBack(IQ iq) {

		}

		@Override
		public void sendGroupAddMemberBack(IQ iq) {

		}

		@Override
		public void sendGroupRequestDealWithBack(IQ iq) {

		}

		@Override
		public void XmppLogoutEvent() {

		}

		@Override
		public void ReciverGroupChatNotify(IQ iq) {

		}

		@Override
		public void sendGroupRequestAddBack(IQ iq) {

		}

		@Override
		public void sendGroupGetOfflinMessageBack(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_joinrequest(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_invite(IQ iq) {

		}

		@Override
		public void getGroupOfflineMessageBack(IQ iq) {

		}

		@Override
		public void sendGroupDeleteMemberBack(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_requestprocess(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_inviteprocess(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequest(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequestagree(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {

		}

		@Override
		public void ReciverNOTIFY_personalrequestdelete(IQ iq) {

		}

		@Override
		public void sendGroupAgreeFriendBack(IQ iq) {

		}

		@Override
		public void getGroupOfflineMessageNumbleBack(IQ iq) {

		}
	};
}
