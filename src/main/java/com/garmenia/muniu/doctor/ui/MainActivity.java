/*
 * Hosts the app's two-tab home screen, switching between a service list fragment and a manage
 * fragment through a radio group. onCreate builds the views, runs an update check, logs in through
 * LoginUtils when the XMPP manager reports no login, starts BackgroundService, then schedules the
 * privacy dialog and requests runtime permissions. A static instance field exposes the live
 * activity to other code. onDestroy undoes this setup: it removes pending handler posts, dismisses
 * the privacy dialog, disposes the permission subscription, clears instance and stops the service.
 */
package com.garmenia.muniu.doctor.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.MyApplication;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.amap.LocationUtil;
import com.garmenia.muniu.doctor.ui.base.BaseCommonFragment;
import com.garmenia.muniu.doctor.ui.base.BaseCommonFragmentActivity;
import com.garmenia.muniu.doctor.ui.service.MainManageFragment;
import com.garmenia.muniu.doctor.ui.service.MainServiceListFragment;
import com.garmenia.muniu.doctor.ui.service.ServiceHistoryActivity;
import com.garmenia.muniu.doctor.utils.CheckUpdateUtil;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.LoginUtils;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.muniu.doctor.xmpp.service.BackgroundService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

public class MainActivity extends BaseCommonFragmentActivity {
	private static final String TAG_MANAGE = "manage";
	private static final String TAG_LIST = "list";
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always count as more than 2000 ms after it.
	 */
	long backTime = 0;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this object, so a
	 * newer MainActivity created before an older one is destroyed keeps its reference.
	 */
	public static MainActivity instance;
	private Disposable disposable;
	private Dialog dialog;
	private RadioGroup rg_main;
	private RadioButton rb_list, rb_manage;
	private BaseCommonFragment listFragment, manageFragment;
	private RxPermissions rxPermissions;
	private Handler handler;
	/**
	 * Preference key whose int value 1 records that the privacy dialog was accepted; any other
	 * value, including the default 0, makes it show again on the next launch.
	 */
	private static final String SP_PRIVACY = "PRIVACY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_main);
		// Assigned before initView and the rest of the setup, so code reached from those calls can
		// already find this activity through the static field.
		instance = this;
		initView();
		new CheckUpdateUtil(this).checkUpdate();

		if (!XmppMSGManager.getInstence().isLogined()) {
			LoginUtils.getInstance(this).loginByVerify();
		}
		// The service started here is stopped in onDestroy, so its life follows this activity's.
		startService(new Intent(this, BackgroundService.class));
		showPrivacyDialog();
		checkPermission();
	}

	/**
	 * Requests storage, location, camera and microphone together; RxPermissions emits one boolean
	 * that is true only if every one of them was granted. On refusal the dialog's button calls
	 * this method again, which builds a new RxPermissions and replaces disposable, so the user is
	 * asked until all are granted or they leave.
	 */
	private void checkPermission() {
		rxPermissions = new RxPermissions(this);
		disposable = rxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO)
				.subscribe(granted -> {
					if (!granted) {
						DialogUtil
								.showConfirmDialog(this,
										"为了更好的提供服务，请允许我们使用您的定位服务，录音功能及相机拍照功能, 我们承认不会用于非法操作!",
										click -> {
											checkPermission();
										});
					}
				});
	}

	/**
	 * The dialog is posted one second after onCreate; handler is kept in a field so onDestroy can
	 * remove the post if the activity goes away before it runs.
	 */
	private void showPrivacyDialog() {
		if (PreferenceUtils.getPrefInt(this, SP_PRIVACY, 0) != 1) {
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog = DialogUtil.showConfirmDialog(MainActivity.this,
							"隐私政策", MainActivity.this.getString(R.string.privacy),
							"同意", "不同意", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Storing 1 here is what stops later launches from posting the
									// dialog again.
									PreferenceUtils.setPrefInt(MainActivity.this, SP_PRIVACY, 1);
									dialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Refusing closes this activity and then asks the application
									// to quit, so the app cannot be used without accepting.
									dialog.dismiss();
									MainActivity.this.finish();
									MyApplication.getApplication().quitApp();
								}
							});
					dialog.show();
				}
			}, 1000);
		}
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void click(View v) {
	}

	@Override
	protected void initView() {
		titleBarView.getLeftBtn().setVisibility(View.GONE);
		titleBarView.getRightBtn().setText("服务记录");
		titleBarView.setTitleText("首页");
		// The bar starts hidden with the home title and history button, matching the list-tab
		// branch of the checked-change listener below.
		titleBarView.setVisibility(View.GONE);
		titleBarView.getRightBtn().setVisibility(View.VISIBLE);

		// Restored from saved state, the fragment manager already holds the tabs' fragments.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof MainServiceListFragment) {
				listFragment = (BaseCommonFragment) f;
			} else if (f instanceof MainManageFragment) {
				manageFragment = (BaseCommonFragment) f;
			}
		}
		// Only the list tab is added up front as the first visible page; the manage fragment is
		// not added here but is handed to switchToFrag when its tab is checked.
		if (listFragment == null) {
			listFragment = new MainServiceListFragment();
			addFrag(listFragment);
		}
		if (manageFragment == null) {
			manageFragment = new MainManageFragment();
		}

		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		rb_list = (RadioButton) findViewById(R.id.rb_list);
		rb_manage = (RadioButton) findViewById(R.id.rb_manage);
		rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup gp, int id) {
				if (rb_manage.getId() == id) {
					titleBarView.setVisibility(View.VISIBLE);
					titleBarView.setTitleText("资料");
					titleBarView.getRightBtn().setVisibility(View.GONE);
					// switchToFrag takes the fragment to leave first and the one to show second,
					// so the two calls pass the same pair in opposite order.
					switchToFrag(listFragment, manageFragment);
				} else if (rb_list.getId() == id) {
					titleBarView.setVisibility(View.GONE);
					titleBarView.setTitleText("首页");
					titleBarView.getRightBtn().setVisibility(View.VISIBLE);
					switchToFrag(manageFragment, listFragment);
				}
			}
		});
		titleBarView.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,
						ServiceHistoryActivity.class));
			}
		});
	}

	@Override
	public BaseCommonFragment getDefaultFragment() {
		// Returns no default; the tabs' fragments are found or created and the list tab added in
		// initView instead.
		return null;
	}

	@Override
	public int getFragContainerId() {
		return R.id.frame;
	}

	@Override
	public String getDefaultFragmentTag() {
		return null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Double-press exit: a press at 10000 ms stores 10000 and shows the toast; a second
			// press at 11500 is 1500 ms later, within 2000, so the activity finishes, while one at
			// 12500 would just show the toast again.
			if (System.currentTimeMillis() - backTime > 2000) {
				backTime = System.currentTimeMillis();
				ToastUtil.toasts(getApplicationContext(), "再按一次退出程序");
			} else {
				finish();
			}
			// Consuming the back key keeps the base handling from closing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location helper obtained through LocationUtil before the service is
		// stopped.
		LocationUtil.getInstance(this).onDestroy();
		Intent intent = new Intent(this, BackgroundService.class);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
		if (instance == this) {
			instance = null;
		}
		stopService(intent);
	}

}
