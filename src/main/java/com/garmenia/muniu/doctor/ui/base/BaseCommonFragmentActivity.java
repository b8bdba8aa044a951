/*
 * Fragment-hosting counterpart of the common base activity, with the same portrait, untitled
 * window, optional shared title bar, push receiver, text-to-speech and Umeng session reporting.
 * Subclasses supply a container id, a default fragment and optionally its tag. onCreate places
 * that fragment, and the IFragmentSwitcher methods then add, replace, or hide and show fragments
 * in the same container. Every transaction uses commitAllowingStateLoss, so it does not throw
 * after state is saved but may be lost on restore. Push messages are spoken and shown only while
 * this activity is the last one BaseApplication reports.
 */
package com.garmenia.muniu.doctor.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.jpush.android.api.JPushInterface;

import com.and.base.BaseApplication;
import com.and.base.BaseFragmentActivity;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.amap.TTSController;
import com.garmenia.muniu.doctor.receiver.PushReceiver;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.views.BigTitleBarView;
import com.garmenia.muniu.doctor.xmpp.bean.PlazanotifyBean;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCommonFragmentActivity extends BaseFragmentActivity implements IFragmentSwitcher{
	
	protected BigTitleBarView titleBarView;
	private AlertDialog.Builder ibuilder;
	protected PushReceiver pushReceiver;
	private Dialog pushDialog;
    /**
     * The shared controller, fetched in onCreate with the application context.
     */
    public TTSController mTtsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, since window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		super.onCreate(savedInstanceState);
		// The default fragment is placed on creation. With a tag it replaces the container without
		// a back stack entry. Without one it is added, unless the activity is restored from saved
		// state, which brings the added fragment back by itself.
		if(getDefaultFragmentTag() != null){
			switchToFrag(getDefaultFragment(), getDefaultFragmentTag());
		}else if(savedInstanceState == null){
			addFrag(getDefaultFragment());
		}

		pushReceiver = new PushReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PushReceiver.ACTION_PUSH_MSG);
		filter.addAction("action.order.notify");
		filter.addAction("action.order.cancle");
		// Registered per instance and unregistered in onDestroy.
		registerReceiver(pushReceiver, filter);

        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();
        mTtsManager.startSpeaking();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Here the content gets no fallback id, and titleBarView stays null when showTitleBar
		// returns false.
		if(showTitleBar()){
			View titleBar = getLayoutInflater().inflate(R.layout.common_title_bar, null);
			titleBarView = (BigTitleBarView) titleBar.findViewById(R.id.titleBar);
			LinearLayout rootLayout = new LinearLayout(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(layoutParams);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setPadding(0, 0, 0, 0);
			rootLayout.addView(titleBar);
			View contentLayout = getLayoutInflater().inflate(layoutResID, null);
			rootLayout.addView(contentLayout, layoutParams);
			super.setContentView(rootLayout);
		}else{
			super.setContentView(layoutResID);
		}
	}
	

	@Override
	public void addFrag(BaseCommonFragment baseFragment) {
		// Adds without replacing and without a back-stack entry, so fragments already in the
		// container stay. A null fragment is ignored.
		if(baseFragment != null){
			FragmentTransaction fragmentTransaction = 	getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(getFragContainerId(), baseFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void switchToFrag(BaseCommonFragment baseFragment) {
		if(baseFragment != null){
			FragmentTransaction fragmentTransaction = 	getSupportFragmentManager().beginTransaction();
			// Either way the container's fragments are replaced and a back-stack entry is pushed,
			// so Back brings the previous fragment back.
			if(!baseFragment.isAdded()){
				fragmentTransaction.replace(getFragContainerId(), baseFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}else{
				fragmentTransaction.replace(getFragContainerId(), baseFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

	 @Override
	 public void switchToFrag(BaseCommonFragment baseFragment, String tag) {
		 if(baseFragment != null){
	            FragmentTransaction fragmentTransaction = 	getSupportFragmentManager().beginTransaction();
	            // The tag lets the fragment be looked up later. No back-stack entry is made, so
	            // Back does not return to what was replaced.
	            fragmentTransaction.replace(getFragContainerId(), baseFragment, tag);
	            fragmentTransaction.commitAllowingStateLoss();
	        }
	 }

	@Override
	public void switchToFrag(BaseCommonFragment from, BaseCommonFragment to) {
		// Nulls and switching to the same instance are ignored. Hiding keeps from alive with its
		// state. to is added on first use and only shown after that, and no back-stack entry is
		// made.
		if(from != null && to != null && from != to){
			FragmentTransaction fragmentTransaction = 	getSupportFragmentManager().beginTransaction();
			if(!to.isAdded()){
				fragmentTransaction.hide(from).add(getFragContainerId(), to).commitAllowingStateLoss();
			}else{
				fragmentTransaction.hide(from).show(to).commitAllowingStateLoss();
			}
		}
	}
	

	/**
	 * onCreate places this fragment. A null return places nothing, because the add and switch
	 * methods skip null.
	 */
	public abstract BaseCommonFragment getDefaultFragment();
	/**
	 * Returning null makes onCreate add the default fragment instead of replacing with it.
	 */
	public abstract String getDefaultFragmentTag();
	public abstract int getFragContainerId();
	protected abstract boolean showTitleBar();
	
	
	//是否支持友盟页面统计
	private boolean uMengEnabled = true;
	
	public boolean isuMengEnabled() {
		return uMengEnabled;
	}

	public void setuMengEnabled(boolean uMengEnabled) {
		this.uMengEnabled = uMengEnabled;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		if(isuMengEnabled()){
			// Only session resume and pause are reported; unlike the activity base, no page start
			// or end is sent.
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		if(isuMengEnabled()){
			MobclickAgent.onPause(this);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide animation applies to the closing
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		unregisterReceiver(pushReceiver);
		if (null != pushDialog && pushDialog.isShowing()) {
			pushDialog.dismiss();
		}
		pushDialog=null;
	}

	public void showPushWindow(final PlazanotifyBean bean) {
		if (null == bean) {
			return;
		}
		// Only the activity whose simple class name matches BaseApplication's last activity
		// reacts; instances of the same class count as a match.
		if(checkIsCurrentFirst()) {
            mTtsManager.playText(bean.getBody());
			if (pushDialog != null && pushDialog.isShowing()) {
				pushDialog.dismiss();
				pushDialog.cancel();
			}
			pushDialog = DialogUtil.showConfirmDialog(this, "提示", bean.getBody(), "查看", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the order's detail screen with its order number, even when the current
					// screen is already a detail screen.
					ServiceDetailActivity.startActivity(BaseCommonFragmentActivity.this, bean.getOrderNo(), "from_history");
				}
			});
		}
	}

	/**
	 * 当前目标activity是否是栈顶
     */
	protected boolean checkIsCurrentFirst() {
		Activity activity = BaseApplication.getInstance().getLastActivity();
		Log.e("Avery",activity.getClass().getSimpleName() + "---------" + this.getClass().getSimpleName());
		if (activity.getClass().getSimpleName().equals(this.getClass().getSimpleName())) {
			Log.e("Avery", "true");
			return true;
		}
		return false;
	}
}
