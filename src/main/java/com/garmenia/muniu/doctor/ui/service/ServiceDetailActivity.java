/*
 * Shows one service order to the doctor and lets them act on it, with the server's status string
 * deciding which actions are offered. The order is fetched again on every resume, and the response
 * replaces orderBean, fills the views, and sets the service button and the title-bar cancel button
 * from its status. A "未接单" order can be grabbed through confirmService, which on success opens a
 * dialog that refreshes the details again. A "未出诊" order opens ServiceFlowActivity, and the right
 * title button opens CancelServiceActivity. The result codes those screens return relabel the
 * button until the next refresh. Voice clips play through one VoicePlayUtil, which onDestroy
 * releases.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.TimeUtil;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.amap.GPSNaviActivity;
import com.garmenia.muniu.doctor.amap.LocationUtil;
import com.garmenia.muniu.doctor.bean.OrderBean;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.VoicePlayUtil;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 服务详情
 * 
 */
public class ServiceDetailActivity extends BaseCommonAcitivty {

	/**
	 * Patient and case views; only the detail response in getOrderDetails fills them.
	 */
	private TextView			tv_name, tv_age, tv_tel, tv_address,
			tv_text_describe, tv_voice_length, tv_date, tv_distance;
	private Button				serviceBtn;
	private ImageView			iv_call_patient, iv_call_relative;

	/**
	 * Null until the first successful detail response, then replaced on every refresh; click
	 * handlers that read it check for null first.
	 */
	private OrderBean			orderBean;
	private TextView			tv_irritability, tv_medical_history,
			tv_sound_play, tv_sex;

	private TextView			tv_suggest_voice, tv_suggest_text, tv_cure_length,
			tv_suggest_length, tv_play_cure_voice;
	private ImageView			iv_share;
	private LinearLayout		ll_bottom;
	private LinearLayout		ll_cure;
	private TextView			tv_rewards, tv_amount, tv_status;
	private LinearLayout		ll_relative;
	private TextView			tv_relative, tv_relative_tel;
	private LinearLayout		ll_result;
	private LinearLayout		ll_symptom;
	private CheckBox			cb_result;
	private CheckBox			cb_symptom;
	/**
	 * Read from the "orderNo" extra; it is sent as "orderno" in every request and passed on to the
	 * share, cancel and service-flow screens.
	 */
	private String				orderNo;
	/**
	 * Overwritten in onCreate with the extra, which may be null; it is only used as
	 * FROM_HISTORY.equals(from), so null just picks the non-history texts.
	 */
	private String				from		= "";
	/**
	 * Values a caller passes under the FROM key; only FROM_HISTORY changes any text in this
	 * screen.
	 */
	public static final String	FROM_HISTORY	= "from_history";
	public static final String	FROM_MAIN		= "from_main";
	public static final String	FROM			= "from";
	/**
	 * Set in onCreate; onDestroy destroys it and sets it to null.
	 */
	private VoicePlayUtil		voicePlayUtil;

	// 查看更多的展开收回
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both checkboxes share this listener and are told apart by view id; checked shows the
			// panel and sets the label to collapse, unchecked hides it and sets it to expand.
			switch (buttonView.getId()) {
				// 症状/病史
				case R.id.cb_symptom :// 隐藏还是显示
					if (isChecked) {
						ll_symptom.setVisibility(View.VISIBLE);
						cb_symptom.setText("点击收起");
					} else {
						ll_symptom.setVisibility(View.GONE);
						cb_symptom.setText("点击展开");
					}
					break;

				// 问诊结果
				case R.id.cb_result :// 隐藏还是显示
					// setAfterCheck reads this same checked state, so after a refresh ll_cure
					// still matches the checkbox.
					if (isChecked) {
						ll_cure.setVisibility(View.VISIBLE);
						cb_result.setText("点击收起");
					} else {
						ll_cure.setVisibility(View.GONE);
						cb_result.setText("点击展开");
					}
					break;

				default :
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		// The extras must be read before initTitleView and initView, because both choose their
		// texts from the value of from.
		orderNo = this.getIntent().getStringExtra("orderNo");
		from = this.getIntent().getStringExtra(FROM);
		voicePlayUtil = VoicePlayUtil.getInstance(this);
		initTitleView();
		initView();
		// Content stays hidden until a successful detail response makes it visible; no data is
		// loaded here, because onResume loads it.
		showContentLayoutVisibility(View.GONE);
	}

	/**
	 * Writes the same two extra keys that onCreate reads.
	 */
	public static void startActivity(Activity activity, String orderno,
			String from) {
		Intent intent = new Intent(activity, ServiceDetailActivity.class);
		intent.putExtra("orderNo", orderno);
		intent.putExtra(FROM, from);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and again after returning from the cancel, flow or share screens,
		// so status, buttons and panels are rebuilt from the server each time.
		getOrderDetails();
	}

	@Override
	protected void initView() {
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) this.findViewById(R.id.tv_age);
		tv_distance = (TextView) this.findViewById(R.id.tv_distance);
		tv_tel = (TextView) this.findViewById(R.id.tv_tel);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_voice_length = (TextView) this.findViewById(R.id.tv_voice_length);

		tv_medical_history = (TextView) findViewById(R.id.tv_medical_history);
		tv_irritability = (TextView) findViewById(R.id.tv_irritability);

		tv_sound_play = (TextView) this.findViewById(R.id.tv_sound_play);
		serviceBtn = (Button) this.findViewById(R.id.serviceBtn);

		tv_text_describe = (TextView) this
				.findViewById(R.id.tv_text_describe);
		iv_call_patient = (ImageView) this
				.findViewById(R.id.iv_call_patient);

		// 问诊结果
		ll_cure = (LinearLayout) this.findViewById(R.id.ll_cure);
		tv_play_cure_voice = (TextView) findViewById(R.id.tv_play_cure_voice);
		tv_suggest_voice = (TextView) findViewById(R.id.tv_suggest_voice);
		tv_cure_length = (TextView) findViewById(R.id.tv_cure_length);
		tv_suggest_length = (TextView) findViewById(R.id.tv_suggest_length);
		tv_suggest_text = (TextView) findViewById(R.id.tv_suggest_text);

		// 底部订单信息
		ll_bottom = (LinearLayout) findViewById(R.id.ll_order_bottom);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_rewards = (TextView) findViewById(R.id.tv_rewards);
		tv_status = (TextView) findViewById(R.id.tv_status);

		// 亲属
		ll_relative = (LinearLayout) findViewById(R.id.ll_relative);
		tv_relative = (TextView) findViewById(R.id.tv_relative);
		tv_relative_tel = (TextView) findViewById(R.id.tv_relative_tel);
		iv_call_relative = (ImageView) this
				.findViewById(R.id.iv_call_relative);

		// 查看更多
		ll_result = (LinearLayout) this.findViewById(R.id.ll_result);
		ll_symptom = (LinearLayout) this.findViewById(R.id.ll_symptom);
		cb_result = (CheckBox) this.findViewById(R.id.cb_result);
		cb_symptom = (CheckBox) this.findViewById(R.id.cb_symptom);

		// 分享
		iv_share = (ImageView) this.findViewById(R.id.iv_share);

		// Only an initial label; the detail response later replaces it based on the order status.
		if (FROM_HISTORY.equals(from)) {
			serviceBtn.setText("开始问诊");
		} else {
			serviceBtn.setText("服务");
		}
		// Each of these views is handled by its id in click(View).
		iv_share.setOnClickListener(this);
		iv_call_patient.setOnClickListener(this);
		iv_call_relative.setOnClickListener(this);
		tv_play_cure_voice.setOnClickListener(this);
		tv_suggest_voice.setOnClickListener(this);
		tv_distance.setOnClickListener(this);
		serviceBtn.setOnClickListener(this);
		tv_sound_play.setOnClickListener(this);

		cb_symptom.setOnCheckedChangeListener(checkedChangeListener);
		cb_result.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void initTitleView() {
		// The right button acts as cancel and starts hidden; only a "未出诊" response makes it
		// visible.
		titleBarView.getRightBtn().setText("取消");
		titleBarView.getRightBtn().setVisibility(View.GONE);
		if (FROM_HISTORY.equals(from)) {
			titleBarView.setTitleText("订单信息");
		} else {
			titleBarView.setTitleText("呼叫信息");
		}
		titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceDetailActivity.this,
						CancelServiceActivity.class);
				intent.putExtra("orderNo", orderNo);
				// Request code 98; onActivityResult looks only at the result code, not at this
				// request code.
				startActivityForResult(intent, 98);
			}
		});
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Called after a successful grab. The isFinishing check keeps a dialog from being attached to
	 * an activity that is closing.
	 */
	private void showServiceDialog() {
		if (isFinishing()) {
			return;
		}
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.dialog_service_ok, null);
		Button okBtn = (Button) inflate.findViewById(R.id.okBtn);
		final Dialog dialog = new Dialog(ServiceDetailActivity.this,
				R.style.DialogStyle);
		dialog.setContentView(inflate);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the order "未出诊" locally and disables the button at once, then refreshes;
				// the "未出诊" branch of the response re-enables the button and sets "开始问诊".
				if (dialog.isShowing()) {
					dialog.dismiss();
					tv_status.setText("未出诊");
					orderBean.setStatus2("未出诊");
					serviceBtn.setEnabled(false);
					serviceBtn.setText("您已抢单");
					getOrderDetails(); //刷新数据
				}
			}
		});
		WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow()
				.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The dialog takes 75% of the window width; for example a 1080 px window gives 810 px. The
		// attributes object is changed before show().
		dialogWindowAttr.width = (int) (0.75 * DensityUtil
				.getInstance(ServiceDetailActivity.this).getWindowWidth());
		dialog.show();
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
			// 打电话
			case R.id.iv_call_patient :
				// The tap is ignored until the details have loaded.
				if (orderBean == null) {
					return;
				}
				// ACTION_DIAL only opens the dialer with the number filled in, and only after the
				// doctor confirms; an empty phone does nothing.
				if (!TextUtils.isEmpty(orderBean.getPhone())) {
					DialogUtil.showConfirmDialog(ServiceDetailActivity.this,
							"是否拨打病人电话？", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL);
									Uri data = Uri.parse("tel:"
											+ orderBean.getPhone());
									intent.setData(data);
									startActivity(intent);
								}
							});
				}
				break;
			case R.id.iv_call_relative :// 打电话
				if (orderBean == null) {
					return;
				}
				if (!TextUtils.isEmpty(orderBean.getFamilyphone())) {
					DialogUtil.showConfirmDialog(ServiceDetailActivity.this,
							"是否拨打亲情电话？", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL);
									Uri data = Uri.parse("tel:"
											+ orderBean.getFamilyphone());
									intent.setData(data);
									startActivity(intent);
								}
							});
				}
				break;
			case R.id.iv_share :
				UploadShareActivity.startActivity(this, 0, orderNo);
				break;

			case R.id.serviceBtn :// 服务
				// Only two statuses act: "未接单" grabs the order and "未出诊" starts the service flow
				// with request code 99. Any other status ignores the tap.
				if (orderBean != null) {
					if ("未接单".equals(orderBean.getStatus2())) {
						confirmService();// 抢单
					} else if ("未出诊".equals(orderBean.getStatus2())) {

						Intent intent = new Intent(this,
								ServiceFlowActivity.class);
						intent.putExtra("orderNo", orderNo);
						startActivityForResult(intent, 99);
					}
				}
				break;

			case R.id.tv_distance :
				// Both coordinates must be strictly positive; a zero, negative or missing value
				// shows the toast instead of opening navigation.
				if (orderBean != null && orderBean.getLat() > 0
						&& orderBean.getLon() > 0) {
					Intent intent = new Intent(this, GPSNaviActivity.class);
					intent.putExtra("lat", orderBean.getLat());
					intent.putExtra("lng", orderBean.getLon());
					startActivity(intent);
				} else {
					ToastUtil.toasts(getApplicationContext(), "未获取到目的地经纬度");
				}
				break;
			case R.id.tv_play_cure_voice :// 问诊录音
				// Each voice view plays its own clip and is passed to the player with the URL; an
				// empty URL does nothing.
				if (orderBean != null && !TextUtils.isEmpty(orderBean.getAskvoice())) {
					voicePlayUtil.start(tv_play_cure_voice,
							orderBean.getAskvoice());
				}
				break;
			case R.id.tv_suggest_voice :// 医生建议
				if (orderBean != null
						&& !TextUtils.isEmpty(orderBean.getSuggestvoice())) {
					voicePlayUtil.start(tv_suggest_voice,
							orderBean.getSuggestvoice());
				}
				break;
			case R.id.tv_sound_play :// 播放病例voice
				if (orderBean != null && !TextUtils.isEmpty(orderBean.getVoice())) {
					voicePlayUtil.start(tv_sound_play, orderBean.getVoice());
				}
				break;
			default :
				break;
		}
	}

	// 获取订单详情
	private void getOrderDetails() {
		// Sends the common params, the order number and the current longitude and latitude from
		// LocationUtil's last fix, each turned into text with +"".
		showLoadingDialog();
		List<Param> params = new ArrayList<Param>();
		params.addAll(CommonHttpParams.getParams(this));
		params.add(new Param("orderno", orderNo));
		params.add(new Param("lon", LocationUtil
				.getInstance(ServiceDetailActivity.this).aMapLocation.getLongitude()
				+ ""));
		params.add(new Param("lat", LocationUtil
				.getInstance(ServiceDetailActivity.this).aMapLocation.getLatitude()
				+ ""));
		// Asynchronous GET. onError shows a toast, onResponse fills the screen, and onFinish
		// dismisses the loading dialog opened above.
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/orderdetail.action", params,
				new ResultCallback<ResultBean<OrderBean>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(getApplicationContext(),
								"获取订单详情失败："
										+ e.getLocalizedMessage());

					}

					@Override
					public void onResponse(ResultBean<OrderBean> result) {
						try {
							// A result of 1 means success; any other value shows the server's
							// error message.
							if (result != null && result.getResult() == 1) {
								// 解析数据
								orderBean = result.getData();
								tv_name.setText(orderBean.getName());
								tv_sex.setText(orderBean.getSex());
								tv_age.setText(TimeUtil.getAge(orderBean
										.getBirthday())
										+ "岁");
								tv_tel.setText(orderBean.getPhone());
								tv_address.setText(orderBean.getAddress());
								// Has its own try so that a failing voice length does not skip the
								// rest of the filling.
								try {
									tv_voice_length.setText(TimeUtil
											.getTimeLength(orderBean
													.getVoicelen()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								tv_date.setText(orderBean.getDatetime());
								// A null history or allergy list becomes an empty string after the
								// label, so "null" is never shown.
								tv_medical_history.setText("病史："
										+ (orderBean.getHistory() == null ? ""
												: orderBean.getHistory()));
								tv_irritability
										.setText("过敏药物："
												+ (orderBean
												.getAllergymedications() == null ? ""
												: orderBean
												.getAllergymedications()));
								tv_distance.setText(orderBean.getDistance());
								tv_text_describe.setText(orderBean.getDesc());

								// The play view keeps its state only when the length is above 0
								// and the URL is set; otherwise it is hidden and the length reads
								// "无".
								if (orderBean.getVoicelen() > 0
										&& !TextUtils
										.isEmpty(orderBean.getVoice())) {

								} else {
									tv_sound_play.setVisibility(View.GONE);
									tv_voice_length.setText("无");
								}

								// 底部订单金额 和 亲情

								tv_status.setText(orderBean.getStatus2());
								tv_amount.setText(orderBean.getAmount() + "元");
								tv_rewards.setText(orderBean.getFirstreward()
										+ "元");
								// The relative row is hidden only when both name and phone are
								// empty; if either one is present the row is shown.
								if (TextUtils
										.isEmpty(orderBean.getFamilyname())
										&& TextUtils.isEmpty(orderBean
										.getFamilyphone())) {
									ll_relative.setVisibility(View.GONE);
								} else {
									ll_relative.setVisibility(View.VISIBLE);
									tv_relative.setText(orderBean
											.getFamilyname());
									tv_relative_tel.setText(orderBean
											.getFamilyphone());
								}

								// Both result panels are reset to hidden on each refresh; only
								// setAfterCheck, for finished statuses, shows them again.
								ll_cure.setVisibility(View.GONE);
								ll_result.setVisibility(View.GONE);
								tv_sound_play.setOnClickListener(ServiceDetailActivity.this);

								serviceBtn
										.setOnClickListener(ServiceDetailActivity.this);
								// The status text is the default label; the branches below replace
								// it for the known statuses. An unknown status keeps this text,
								// and the last branch disables the button.
								serviceBtn.setText(orderBean.getStatus2());
								/*
								 * 抢单、取消、问诊、查看更多
								 */
								if ("未接单".equals(orderBean.getStatus2())) {
									serviceBtn.setText("抢单");
									serviceBtn.setVisibility(View.VISIBLE);
									titleBarView.getRightBtn().setVisibility(
											View.GONE);
								} else if ("已取消".equals(orderBean.getStatus2())) {
									serviceBtn.setEnabled(false);
									serviceBtn.setVisibility(View.VISIBLE);
									titleBarView.getRightBtn().setVisibility(
											View.GONE);
								} else if ("已完成".equals(orderBean.getStatus2())
										|| "待审核".equals(orderBean.getStatus2())
										|| "审核不通过".equals(orderBean.getStatus2())) {

									// Calls setAfterCheck, which needs orderBean set, as it is at
									// this point.
									setAfterCheck();
									serviceBtn.setEnabled(false);
									titleBarView.getRightBtn().setVisibility(View.GONE);
									iv_share.setVisibility(View.VISIBLE);
								} else if ("未出诊".equals(orderBean.getStatus2())) {
									serviceBtn.setEnabled(true);
									serviceBtn.setText("开始问诊");
									titleBarView.getRightBtn().setVisibility(
											View.VISIBLE);
								} else {
									serviceBtn.setEnabled(false);
									titleBarView.getRightBtn().setVisibility(
											View.GONE);
								}
								// The first place the content becomes visible; a failed or thrown
								// response leaves it hidden.
								showContentLayoutVisibility(View.VISIBLE);

							} else {
								ToastUtil.toasts(getApplicationContext(),
										"获取订单详情失败："
												+ result
												.getError().getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("获取订单详情失败");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}
				});

	}

	// 服务完成之后做的操作
	protected void setAfterCheck() {
		// 设置问诊结果可见
		ll_result.setVisibility(View.VISIBLE);
		// Keeps the details panel in line with the checkbox, since the refresh hid it just before.
		if (cb_result.isChecked()) {
			ll_cure.setVisibility(View.VISIBLE);
		} else {
			ll_cure.setVisibility(View.GONE);
		}
		// 问诊音频
		if ("0".equals(orderBean.getAskvoicelen()) || TextUtils.isEmpty(orderBean.getAskvoice())) {
			tv_play_cure_voice.setEnabled(false);
		} else {
			tv_play_cure_voice.setEnabled(true);
			try {
				tv_cure_length.setText(TimeUtil.getTimeLength(Integer
						.parseInt(orderBean.getAskvoicelen())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 医生诊断
		if ("0".equals(orderBean.getSuggestvoicelen()) || TextUtils.isEmpty(orderBean.getSuggestvoice())) {
			tv_suggest_voice.setEnabled(false);
		} else {
			tv_suggest_voice.setEnabled(true);
			try {
				tv_suggest_length.setText(TimeUtil.getTimeLength(Integer
						.parseInt(orderBean.getSuggestvoicelen())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The cancel button is hidden once the consultation has results.
		titleBarView.getRightBtn().setVisibility(View.GONE);
		tv_suggest_text.setText(orderBean.getSuggest());
	}

	// 确认服务（抢单）
	private void confirmService() {
		// Grabs the order with the order number only, and shows the loading dialog until onFinish.
		showLoadingDialog();
		List<Param> params = new ArrayList<Param>();
		params.addAll(CommonHttpParams.getParams(this));
		params.add(new Param("orderno", orderNo));
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/vieorder.action", params,
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(getApplicationContext(),
								"抢单失败:" + e.getLocalizedMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> bean) {
						// 数据解析
						try {
							// Result 1 is success: a toast, result code 100 carried by the
							// original intent, and the confirmation dialog, whose OK button
							// refreshes the details.
							if (bean.getResult() == 1) {
								ToastUtil.toasts(getApplicationContext(),
										"抢单成功");
								Intent intent = getIntent();
								setResult(100, intent);
								showServiceDialog();
							} else {
								// Any failure shows the server message in a dialog without a
								// cancel button.
								DialogUtil.showConfirmDialogWithoutCancel2(
										ServiceDetailActivity.this,
										bean
												.getError().getMsg(), null);
								// Error code "1012" also sets result 100 and disables the button
								// with the "订单已被抢" label; other codes leave the button as it is.
								if ("1012".equals(bean
										.getError().getCode())) {
									Intent intent = getIntent();
									setResult(100, intent);
									serviceBtn.setEnabled(false);
									serviceBtn.setText("订单已被抢");
								}
							}
						} catch (Exception e) {
							// Any exception in handling, including a missing error object, ends in
							// the "数据解析错误" toast.
							e.printStackTrace();
							ToastUtil.toasts(getApplicationContext(),
									"数据解析错误");
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

				});
	}

	// 现金支付，收讨
	private void moneyPay() {
		// Reports a cash payment for this order. It shows no loading dialog; success closes the
		// screen and failure shows the server message.
		List<Param> params = new ArrayList<Param>();
		params.addAll(CommonHttpParams.getParams(this));
		params.add(new Param("orderno", orderNo));
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/paiedbycash.action", params,
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toasts(getApplicationContext(),
								"收讨失败:" + e.getLocalizedMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> bean) {
						// 数据解析
						try {
							if (bean.getResult() == 1) {
								ToastUtil.toasts(getApplicationContext(),
										"收讨成功");
								ServiceDetailActivity.this.finish();
							} else {
								DialogUtil.showConfirmDialogWithoutCancel(
										ServiceDetailActivity.this,
										"收讨失败:"
												+ bean
												.getError().getMsg(),
										null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code only: 99 marks the order consulted and 98 marks it
		// cancelled, and both hide cancel and disable the button. onResume runs next and
		// refreshes, so the server status then replaces these labels.
		if (resultCode == 99) {
			serviceBtn.setEnabled(false);
			serviceBtn.setText("已问诊");
			titleBarView.getRightBtn().setVisibility(View.GONE);
		} else if (resultCode == 98) {
			titleBarView.getRightBtn().setVisibility(View.GONE);
			serviceBtn.setEnabled(false);
			serviceBtn.setText("已取消");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and any open loading dialog; the try keeps a failure here from
		// escaping onDestroy.
		try {
			if (voicePlayUtil != null) {
				voicePlayUtil.destory();
				voicePlayUtil = null;
			}
			dismissLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean showTitleBar() {
		// Returning true tells the base class to show the title bar that initTitleView and the
		// status branches use.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Dismisses a loading dialog that may still be showing after the activity has begun to
		// close.
		dismissLoadingDialog();
	}
}
