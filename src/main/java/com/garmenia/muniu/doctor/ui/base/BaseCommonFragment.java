/*
 * Base for fragments. A subclass supplies its layout id and initView. onCreateView inflates the
 * layout into baseView before calling initView, so a subclass can look up its views there. Clicks
 * from any view that uses this fragment as its listener go to click. One lazily built loading
 * dialog is shown and hidden on request, and dismissed when the fragment is destroyed.
 */
package com.garmenia.muniu.doctor.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmenia.muniu.doctor.utils.DialogUtil;

public abstract class BaseCommonFragment extends Fragment implements View.OnClickListener {

	/**
	 * Built from the runtime subclass name, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();
	protected Context context;
	protected View baseView;
	private Dialog loadingDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set at attach; it stays null if used before the fragment is attached.
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		baseView = inflater.inflate(getLayoutId(), container, false);
		initView();
		return baseView;
	}

	protected void showLoadingDialog() {
		try {
			if (loadingDialog == null) {
				// Built once and reused; any failure while building or showing is printed and
				// ignored, so the caller carries on with no dialog.
				loadingDialog = DialogUtil.getCenterProgressDialog(getActivity(), "稍等...", true);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dismissLoadingDialog() {
		try {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Runs before super, so an open dialog is closed while the fragment is being destroyed.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		click(v);
	}

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract boolean showTitleBar();

	protected abstract void click(View v);
}
