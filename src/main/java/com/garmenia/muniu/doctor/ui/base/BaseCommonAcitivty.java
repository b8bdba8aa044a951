/*
 * Base for portrait activities without a window title. They can wrap their layout under a shared
 * title bar, listen for push and order broadcasts, start text-to-speech and report page views to
 * Umeng. onCreate sets up the receiver, the loading dialog and the speech controller, and
 * onDestroy unregisters and dismisses what was set up. Subclasses choose through showTitleBar
 * whether setContentView adds the bar, and they use titleBarView afterwards. A push reaches
 * showPushWindow, which speaks its body and shows a confirm dialog, but only in the activity
 * BaseApplication reports as last.
 */
package com.garmenia.muniu.doctor.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.and.base.BaseActivity;
import com.and.base.BaseApplication;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.amap.TTSController;
import com.garmenia.muniu.doctor.receiver.PushReceiver;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.views.BigTitleBarView;
import com.garmenia.muniu.doctor.xmpp.bean.PlazanotifyBean;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseCommonAcitivty extends BaseActivity{
	
	protected PopupWindow popupWindow;
	protected BigTitleBarView titleBarView;
	private AlertDialog.Builder ibuilder;

	protected PushReceiver pushReceiver;
	/**
	 * pushDialog holds at most one push dialog at a time. loadingDialog is built in onCreate and
	 * rebuilt on demand if it is null.
	 */
	private Dialog pushDialog, loadingDialog;

    protected TTSController mTtsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature has to be requested before super.onCreate and any setContentView, since
		// Android refuses feature requests once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		super.onCreate(savedInstanceState);

		pushReceiver = new PushReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PushReceiver.ACTION_PUSH_MSG);
		filter.addAction("action.order.notify");
		filter.addAction("action.order.cancle");
		// Each activity instance registers its own receiver, so every live activity hears these
		// broadcasts; onDestroy unregisters it.
		registerReceiver(pushReceiver, filter);
		loadingDialog = DialogUtil.getCenterProgressDialog(this, "稍等...", true);

        // The controller is a shared instance fetched with the application context; init and
        // startSpeaking run on every activity creation.
        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();
        mTtsManager.startSpeaking();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// With a title bar, the layout becomes a vertical LinearLayout holding the bar first and
		// the content after it. titleBarView is only set on this path.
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
			// The content gets content_layout_id only when its root has no id. That id is what
			// showContentLayoutVisibility looks up, so a root with its own id is not found there.
			if(contentLayout.getId() == View.NO_ID){
				contentLayout.setId(R.id.content_layout_id);
			}
			rootLayout.addView(contentLayout, layoutParams);
			super.setContentView(rootLayout);
		}else{
			super.setContentView(layoutResID);
		}
	}
	
	//让内容View隐藏掉或是显示出来
	protected void showContentLayoutVisibility(int visibility){
		// If no view matches, for example without a title bar when the layout lacks that id, the
		// call does nothing.
		View contentLayout = findViewById(R.id.content_layout_id);
		if(contentLayout != null){
			contentLayout.setVisibility(visibility);
		}
	}
	
	protected void showLoadingDialog(){
		// Any exception from creating or showing the dialog is printed and swallowed instead of
		// reaching the caller.
		try {
			if(loadingDialog == null) {
				loadingDialog = DialogUtil.getCenterProgressDialog(this, "稍等...", true);
			}
			if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected void dismissLoadingDialog(){
		try {
			if(loadingDialog != null){
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void showToast(int resId) {
		showToast(getString(resId));
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide animation applies to the closing
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	protected abstract boolean showTitleBar();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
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
		// The page start here and the page end in onPause use the same simple class name, so both
		// should see the same uMengEnabled value.
		if(isuMengEnabled()){
			MobclickAgent.onPageStart(getClass().getSimpleName());
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		if(isuMengEnabled()){
			MobclickAgent.onPageEnd(getClass().getSimpleName());
			MobclickAgent.onPause(this);
		}

		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		// The popup is dropped on every pause, so a subclass must build it again after resuming.
		popupWindow=null;
	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped because unregisterReceiver throws when the receiver is not registered.
			this.unregisterReceiver(pushReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != pushDialog && pushDialog.isShowing()) {
			pushDialog.dismiss();
		}
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		pushDialog=null;
		super.onDestroy();
	}

	public void showPushWindow(final PlazanotifyBean bean) {
		if (null == bean) {
			return;
		}
		// Background activities that also got the broadcast do nothing here. Only the one whose
		// simple class name matches BaseApplication's last activity speaks and shows the dialog.
		if(checkIsCurrentFirst()) {
            mTtsManager.playText(bean.getBody());
			// Any older push dialog is closed before the new one takes its place in pushDialog.
			if (pushDialog != null && pushDialog.isShowing()) {
				pushDialog.dismiss();
				pushDialog.cancel();
			}
			pushDialog = DialogUtil.showConfirmDialog(this, "提示", bean.getBody(), "查看", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compared by simple name: when this activity is already
					// ServiceDetailActivity, tapping the button opens no second detail screen.
					if (!BaseCommonAcitivty.this.getClass().getSimpleName().equals(ServiceDetailActivity.class.getSimpleName())) {
						ServiceDetailActivity.startActivity(BaseCommonAcitivty.this, bean.getOrderNo(), "from_history");
					}
				}
			});
		}
	}

	/**
	 * 当前目标activity是否是栈顶
     */
	protected boolean checkIsCurrentFirst() {
		// Two instances of the same class count as a match here, because only simple class names
		// are compared.
		Activity activity = BaseApplication.getInstance().getLastActivity();
		Log.e("Avery",activity.getClass().getSimpleName() + "---------" + this.getClass().getSimpleName());
		if (activity.getClass().getSimpleName().equals(this.getClass().getSimpleName())) {
			Log.e("Avery", "true");
			return true;
		}
		return false;
	}
}
