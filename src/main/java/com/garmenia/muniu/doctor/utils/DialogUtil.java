/*
 * Builds the app's dialogs in two families. Methods starting with get return a configured but
 * unshown Dialog, and the caller must call show: full-width bottom menu sheets, small square
 * progress boxes, and a centered container sized to a fraction of the window width. Methods
 * starting with show inflate a confirm or input layout, size it to a fraction of the display width
 * and show it at once. They wire its buttons to forward to the caller's listener and to dismiss
 * the dialog, and several return the dialog so the caller can close it later. All methods are
 * static and share no state.
 */
package com.garmenia.muniu.doctor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;

public class DialogUtil {
	/**
	 * Returns an unshown bottom sheet that spans the full window width and slides in with the menu
	 * animation style. It closes on back or on a touch outside it. The caller supplies the content
	 * view and must call show.
	 */
	public static Dialog getMenuDialog(Activity activity, View view) {
		Dialog dialog = new Dialog(activity, R.style.MenuDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		// The width is written into the window's own attributes object before show, so it takes
		// effect when the dialog appears.
		lp.width = DensityUtil.getInstance(activity).getWindowWidth();

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.MenuDialogAnimation);
		return dialog;
	}

	/**
	 * Builds a progress box whose size depends on whether the label is shown: 120dp square with
	 * text and 90dp square without, converted to pixels through DensityUtil. Back cancels it but a
	 * touch outside does not. A String argument binds to this overload rather than the Object one,
	 * because CharSequence is the more specific type.
	 */
	public static Dialog getCenterProgressDialog(Activity activity,
			CharSequence text, boolean showDialogText) {
		Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_progress_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		int screenWidth = DensityUtil.getInstance(activity).getWindowWidth();
		TextView tv = (TextView) dialog.findViewById(R.id.dialogText);
		// The text is assigned in both branches, so a caller that later makes the label visible
		// sees the right text.
		tv.setText(text);
		if (showDialogText) {
			tv.setVisibility(View.VISIBLE);
			params.width = DensityUtil.getInstance(activity).dip2px(120);
			params.height = DensityUtil.getInstance(activity).dip2px(120);
		} else {
			tv.setVisibility(View.GONE);
			params.width = DensityUtil.getInstance(activity).dip2px(90);
			params.height = DensityUtil.getInstance(activity).dip2px(90);
		}

		return dialog;
	}

	/**
	 * @param stringOrResid 字符串或字符串资源ID
	 * @param showDialogText 是否显示文字
	 */
	public static Dialog getCenterProgressDialog(Activity activity,
			Object stringOrResid, boolean showDialogText) {
		// This overload is reached with an Integer resource id, or with a String typed as Object.
		// Null is rejected separately because the instanceof test below would otherwise report it
		// as a wrong type rather than a missing value.
		if (stringOrResid == null) {
			throw new NullPointerException("stringOrResid is null");
		}
		if (!(stringOrResid instanceof String || stringOrResid instanceof Integer)) {
			throw new IllegalArgumentException(
					"stringOrResid must instanceof String or Integer");
		}

		Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_progress_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		TextView tv = (TextView) dialog.findViewById(R.id.dialogText);
		// An Integer goes through setText(int), which resolves it as a string resource id. The
		// only other accepted type is String, which is set as is.
		if (stringOrResid instanceof Integer) {
			tv.setText(((Integer) stringOrResid).intValue());
		} else {
			tv.setText(stringOrResid.toString());
		}
		// Sizing matches the CharSequence overload: 120dp square with the label, 90dp without.
		if (showDialogText) {
			tv.setVisibility(View.VISIBLE);
			params.width = DensityUtil.getInstance(activity).dip2px(120);
			params.height = DensityUtil.getInstance(activity).dip2px(120);
		} else {
			tv.setVisibility(View.GONE);
			params.width = DensityUtil.getInstance(activity).dip2px(90);
			params.height = DensityUtil.getInstance(activity).dip2px(90);
		}
		return dialog;
	}

	/**
	 * Returns an unshown centered dialog sized to three quarters of the window width, e.g. 1080 px
	 * gives (int)(1080 * 0.75) = 810 px. The cancel flag governs the back key and outside touches
	 * together.
	 */
	public static Dialog getCenterDialog(Activity activity, View view,
			boolean cancel) {
		Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(cancel);
		dialog.setCancelable(cancel);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		int screenWidth = DensityUtil.getInstance(activity).getWindowWidth();
		params.width = (int) (screenWidth * 0.75);

		return dialog;
	}

	/**
	 * Shows a confirm dialog at once with confirm and cancel buttons, which back and outside
	 * touches also close. The confirm listener receives the confirm button as its view, and the
	 * dialog is dismissed after a non-null listener runs. Null or empty content hides the message
	 * view.
	 */
	public static void showConfirmDialog(Context activity, String content, final View.OnClickListener okClickListener) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The width is 80% of the display, e.g. 1080 px gives 864 px. The height wraps the
		// content.
		int width = (int) (dm.widthPixels * 0.8);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		// Listeners are attached after show, which is harmless because clicks are only dispatched
		// once this call returns control to the UI thread's message loop.
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * In this confirm-only variant the cancel button is hidden and the dialog ignores back and
	 * outside touches, so the confirm button is the only way to close it. Confirm dismisses
	 * whether or not a listener was given. The width is 75% of the display, e.g. 1080 px gives 810
	 * px.
	 */
	public static void showConfirmDialogWithoutCancel(Context activity,String content, final View.OnClickListener okClickListener) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		cancel.setVisibility(View.GONE);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.75);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Behaves like showConfirmDialogWithoutCancel but is built from dialog_confirm_layout2. That
	 * layout must also contain btn_confirm, btn_cancel and content, since each lookup is
	 * dereferenced without a check.
	 */
	public static void showConfirmDialogWithoutCancel2(Context activity,String content, final View.OnClickListener okClickListener) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_layout2, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		cancel.setVisibility(View.GONE);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.75);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a titled confirm dialog with caller-chosen button labels and also returns it. Back
	 * cancels it; outside touches do not. Confirm runs the listener if present and then dismisses;
	 * cancel only dismisses.
	 */
	public static Dialog showConfirmDialog(Context activity, String title, String content, String oKbtnText, String cancelbtnText, final View.OnClickListener okClickListener) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		// The labels are set without a check, so null or empty text gives a blank button rather
		// than the layout's default label.
		confirm.setText(oKbtnText);
		cancel.setText(cancelbtnText);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		// The title and the content are each hidden on their own when null or empty.
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.8);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Works like the six-argument overload, except the cancel button also runs its own listener
	 * (if non-null) before dismissing, and the content can scroll.
	 */
	public static Dialog showConfirmDialog(Context activity, String title, String content, String oKbtnText, String cancelbtnText, final View.OnClickListener okClickListener, final View.OnClickListener cancelClickListener) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		confirm.setText(oKbtnText);
		cancel.setText(cancelbtnText);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		// A scrolling movement method lets the content TextView scroll text that is taller than
		// the view, so long messages stay readable inside the fixed-width dialog.
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.8);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelClickListener != null) {
					cancelClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/** 模态的 */
	public static Dialog showConfirmModalDialog(Context activity, String title, String content, String oKbtnText, String cancelbtnText, final View.OnClickListener okClickListener, final View.OnClickListener cancleClickListener) {
		// Neither back nor an outside touch closes this dialog, so the user must pick one of the
		// two buttons. Each runs its listener if present and then dismisses.
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_layout, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		confirm.setText(oKbtnText);
		cancel.setText(cancelbtnText);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.8);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancleClickListener != null) {
					cancleClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Returns null without showing anything when the context is null or is an Activity that is
	 * finishing, so callers must check the result. Showing a window for a finishing Activity can
	 * fail with a bad window token. Otherwise it behaves like the six-argument showConfirmDialog
	 * but uses dialog_confirm_layout2.
	 */
	public static Dialog showConfirmDialog2(Context activity, String title, String content, String oKbtnText, String cancelbtnText, final View.OnClickListener okClickListener) {
		if (activity == null)
			return null;
		if (activity instanceof Activity) {
			if (((Activity) activity).isFinishing())
				return null;
		}
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_layout2, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		confirm.setText(oKbtnText);
		cancel.setText(cancelbtnText);
		TextView tvContent = (TextView) v.findViewById(R.id.content);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(content)) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(content);
		}
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.8);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Shows a single-field input dialog. The listener receives the EditText rather than the
	 * pressed button, so callers read the entered text from the view they are handed. The width is
	 * a third of the display, e.g. 1080 px gives (int)(1080 * 0.33) = 356 px.
	 */
	public static void showConfirmInputDialog(final Context activity, String hint, final View.OnClickListener okClickListener) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final View v = inflater.inflate(R.layout.dialog_confirm_input_layout, null);
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		final EditText textView = (EditText) v.findViewById(R.id.content);
		// The hint is only replaced when one is given, so a null or empty argument keeps the
		// layout's own hint.
		if (!TextUtils.isEmpty(hint)){
			textView.setHint(hint);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.33);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(textView);
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a dialog with name and number fields. Confirm trims both. If either is empty after
	 * trimming, a toast asks for complete input and the dialog stays open; otherwise onResult gets
	 * both values and the dialog closes. The width is a third of the display.
	 */
	public static void showConfirmTwoInputDialog(final Context context, final TwoInputClickListner okClickListener) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.dialog_confirm_2input_layout, null);
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);
		final EditText nameText = (EditText) v.findViewById(R.id.name);
		final EditText numText = (EditText) v.findViewById(R.id.number);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = (int) (dm.widthPixels * 0.33);
		dialog.setContentView(v, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					String name = nameText.getText().toString().trim();
					String num = numText.getText().toString().trim();
					if (TextUtils.isEmpty(num) || TextUtils.isEmpty(name)){
						ToastUtil.toastL(context,"请输入完整信息");
					}else {
						okClickListener.onResult(name,num);
						dialog.dismiss();
					}
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * This callback for showConfirmTwoInputDialog receives the trimmed, non-empty name and number.
	 */
	public interface TwoInputClickListner{
		void onResult(String name,String num);
	}

	/**
	 * Tips:按钮的ID以 btn_choice_head_icon 开头即可
	 */
	public static Dialog getTakePhotoDialog(Activity activity,
			View.OnClickListener capture, View.OnClickListener chioce) {
		// The first label goes on the takephoto button, which runs capture. The second goes on the
		// album button, which runs chioce.
		return getTakeMenuDialog(activity, "选择", "拍照", capture, chioce);
	}

	/**
	 * Tips:按钮的ID以 btn_choice_head_icon 开头即可
	 */
	public static Dialog getTakeVideoDialog(Activity activity,
											View.OnClickListener capture, View.OnClickListener chioce) {
		// Builds the same sheet as getTakePhotoDialog with a different second label, and the same
		// listener order.
		return getTakeMenuDialog(activity, "选择", "录制", capture, chioce);
	}

	/**
	 * Tips:按钮的ID以 btn_choice_head_icon 开头即可
	 */
	private static Dialog getTakeMenuDialog(Activity activity, String choice,
			String take, View.OnClickListener capture,
			View.OnClickListener chioce) {
		// Builds the two-option bottom sheet. Each option dismisses the dialog before calling its
		// listener, so the sheet is already closing when the listener runs. A null listener just
		// closes the sheet.
		final Dialog dialog = new Dialog(activity, R.style.MenuDialogStyle);
		final LayoutInflater inflate = LayoutInflater.from(activity);
		final View v = inflate.inflate(R.layout.dialog_choice_avatar, null);

		final Button btn_takePic = (Button) v
				.findViewById(R.id.btn_choice_head_icon_takephoto);
		final Button btn_choice = (Button) v
				.findViewById(R.id.btn_choice_head_icon_album);
		final Button btn_cancel = (Button) v
				.findViewById(R.id.btn_choice_head_icon_cancel);
		btn_takePic.setText(choice);
		btn_choice.setText(take);

		btn_takePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != capture)
					capture.onClick(v);
			}
		});
		btn_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != chioce)
					chioce.onClick(v);
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The window setup mirrors getMenuDialog: full window width, bottom gravity, the menu
		// animation, and closing by back or outside touch. The dialog is returned unshown.
		dialog.setContentView(v);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		lp.width = DensityUtil.getInstance(activity).getWindowWidth();

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.MenuDialogAnimation);
		return dialog;
	}

	/**
	 * Builds a four-option variant of the bottom sheet from dialog_choice_photo_video, with button
	 * labels taken from that layout. Each option dismisses, then runs its listener if non-null;
	 * the cancel button only dismisses. The dialog is returned unshown.
	 */
	public static Dialog getTakeMenu4Dialog(final Activity activity,
											View.OnClickListener menu_1, View.OnClickListener menu_2, View.OnClickListener menu_3,
											View.OnClickListener menu_4) {
		final Dialog dialog = new Dialog(activity, R.style.MenuDialogStyle);
		final LayoutInflater inflate = LayoutInflater.from(activity);
		final View v = inflate.inflate(R.layout.dialog_choice_photo_video, null);

		final Button btn_menu_1 = (Button) v.findViewById(R.id.btn_1);
		final Button btn_menu_2 = (Button) v.findViewById(R.id.btn_2);
		final Button btn_menu_3 = (Button) v.findViewById(R.id.btn_3);
		final Button btn_menu_4 = (Button) v.findViewById(R.id.btn_4);
		final Button btn_cancel = (Button) v
				.findViewById(R.id.btn_choice_head_icon_cancel);

		btn_menu_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != menu_1) {
					menu_1.onClick(v);
				}
			}
		});
		btn_menu_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != menu_2) {
					menu_2.onClick(v);
				}
			}
		});
		btn_menu_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != menu_3) {
					menu_3.onClick(v);
				}
			}
		});
		btn_menu_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (null != menu_4) {
					menu_4.onClick(v);
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(v);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		lp.width = DensityUtil.getInstance(activity).getWindowWidth();

		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.MenuDialogAnimation);
		return dialog;
	}

}
