/*
 * Lets a doctor fill seven certificate photo slots and submit their image URLs to the server: a
 * work permit, plus a left and right image for each of three further rows. Each slot starts masked
 * with a hint label. A slot whose URL already exists in the passed-in user record is shown
 * unmasked, and only masked slots open the gallery/camera chooser. A picked photo goes through
 * cropping, then compression to a cache file on a background thread, then a file upload, and
 * finally update(), which shows the returned path and stores it as that image view's tag. Those
 * tags are the shared state: checkUpdate() reads them to warn on back, and uploadApplyInfo() turns
 * them into the JSON payload.
 */
package com.garmenia.muniu.doctor.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.ToastUtil;
import com.and.base.util.corp.CropHandler;
import com.and.base.util.corp.CropHelper;
import com.and.base.util.corp.CropParams;
import com.and.base.view.MaskImageView;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.FileUploadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传从业证书
 */
public class UploadCertificateActivity2 extends BaseCommonAcitivty {

    /**
     * Each slot has three views: a RelativeLayout that takes the tap, a MaskImageView whose mask
     * flag marks the slot as still open for picking, and a hint TextView that is hidden once an
     * image is shown.
     */
    private RelativeLayout rl_work;
    private MaskImageView iv_work;
    private TextView tv_work;
    private RelativeLayout rl_1_left;
    private MaskImageView iv_1_left;
    private TextView tv_1_left;
    private RelativeLayout rl_1_right;
    private MaskImageView iv_1_right;
    private TextView tv_1_right;
    private RelativeLayout rl_2_left;
    private MaskImageView iv_2_left;
    private TextView tv_2_left;
    private RelativeLayout rl_2_right;
    private MaskImageView iv_2_right;
    private TextView tv_2_right;
    private RelativeLayout rl_3_left;
    private MaskImageView iv_3_left;
    private TextView tv_3_left;
    private RelativeLayout rl_3_right;
    private MaskImageView iv_3_right;
    private TextView tv_3_right;
    /**
     * Records which slot the pending photo belongs to: -1 is the work permit, and 0 to 5 are the
     * three rows, left then right. click() sets it before the chooser opens, and update() reads it
     * when the upload returns. It is saved in onSaveInstanceState so it survives recreation during
     * the camera or crop round trip.
     */
    private int clickIndex=0;
    /**
     * Holds the crop settings shared by both chooser intents and by cropHandler. Its uri is the
     * cached crop file, which is cleared before every new pick.
     */
    private CropParams mCropParams;
    /**
     * Holds the existing certificate URLs. It comes from the caller, and a saved copy takes
     * precedence after recreation.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_certificate);
        mCropParams = new CropParams();
        // The intent extra is the starting value. The saved-state copy below replaces it only when
        // one was actually saved.
        userBean = (UserBean) getIntent().getSerializableExtra("data");
        if (savedInstanceState!=null){
            clickIndex = savedInstanceState.getInt("clickIndex",0);
            if (savedInstanceState.getSerializable("user")!=null){
                userBean= (UserBean) savedInstanceState.getSerializable("user");
            }
        }
        // initView() dereferences userBean, so without it the screen shows a toast and closes
        // before any views are bound.
        if (userBean==null){
            ToastUtil.toastL(this,"获取用户信息失败");
            finish();
            return;
        }
        initTitleView();
        initView();
    }

    /**
     * Puts the user record under the "data" key that onCreate reads back, so callers should open
     * this screen through here.
     */
    public static void startActivity(Activity activity,UserBean userBean) {
        Intent intent = new Intent(activity, UploadCertificateActivity2.class);
        intent.putExtra("data",userBean);
        activity.startActivity(intent);
    }
    /**
     * Holds the chooser layout. It is inflated on the first showSelectPicWindow() call and reused
     * together with popupWindow afterwards.
     */
    View popview = null;
    @Override
    protected void initView() {
        rl_work = (RelativeLayout) findViewById(R.id.rl_work);
        iv_work = (MaskImageView) findViewById(R.id.iv_work);
        tv_work = (TextView) findViewById(R.id.tv_work);
        rl_1_left = (RelativeLayout) findViewById(R.id.rl_1_left);
        iv_1_left = (MaskImageView) findViewById(R.id.iv_1_left);
        tv_1_left = (TextView) findViewById(R.id.tv_1_left);
        rl_1_right = (RelativeLayout) findViewById(R.id.rl_1_right);
        iv_1_right = (MaskImageView) findViewById(R.id.iv_1_right);
        tv_1_right = (TextView) findViewById(R.id.tv_1_right);
        rl_2_left = (RelativeLayout) findViewById(R.id.rl_2_left);
        iv_2_left = (MaskImageView) findViewById(R.id.iv_2_left);
        tv_2_left = (TextView) findViewById(R.id.tv_2_left);
        rl_2_right = (RelativeLayout) findViewById(R.id.rl_2_right);
        iv_2_right = (MaskImageView) findViewById(R.id.iv_2_right);
        tv_2_right = (TextView) findViewById(R.id.tv_2_right);
        rl_3_left = (RelativeLayout) findViewById(R.id.rl_3_left);
        iv_3_left = (MaskImageView) findViewById(R.id.iv_3_left);
        tv_3_left = (TextView) findViewById(R.id.tv_3_left);
        rl_3_right = (RelativeLayout) findViewById(R.id.rl_3_right);
        iv_3_right = (MaskImageView) findViewById(R.id.iv_3_right);
        tv_3_right = (TextView) findViewById(R.id.tv_3_right);

        // The activity is registered as the listener for all seven slot containers, and its
        // click() override switches on the tapped id.
        rl_work.setOnClickListener(this);
        rl_1_left.setOnClickListener(this);
        rl_1_right.setOnClickListener(this);
        rl_2_left.setOnClickListener(this);
        rl_2_right.setOnClickListener(this);
        rl_3_left.setOnClickListener(this);
        rl_3_right.setOnClickListener(this);

        // A non-empty stored URL removes the mask and hint, and this also makes click() skip the
        // chooser for the slot. No tag is set here, so images that came from the user record are
        // not counted by checkUpdate() and are not sent again by uploadApplyInfo().
        if (!TextUtils.isEmpty(userBean.getWorkpermit())){
            iv_work.setHaseMask(false);
            tv_work.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(userBean.getWorkpermit(),iv_work);
        }

        // The same rule applies to each remaining slot, each with its own user-record field.
        if (!TextUtils.isEmpty(userBean.getQualify())){
            iv_1_left.setHaseMask(false);
            tv_1_left.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(userBean.getQualify(),iv_1_left);
        }
        if (!TextUtils.isEmpty(userBean.getQualifyback())){
            iv_1_right.setHaseMask(false);
            tv_1_right.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(userBean.getQualifyback(),iv_1_right);
        }

        if (!TextUtils.isEmpty(userBean.getLicense())){
            iv_2_left.setHaseMask(false);
            tv_2_left.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(userBean.getLicense(),iv_2_left);
        }
        if (!TextUtils.isEmpty(userBean.getLicenseback())){
            iv_2_right.setHaseMask(false);
            tv_2_right.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(userBean.getLicenseback(),iv_2_right);
        }

        if (!TextUtils.isEmpty(userBean.getProfessional())){
            iv_3_left.setHaseMask(false);
            tv_3_left.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(userBean.getProfessional(),iv_3_left);
        }
        if (!TextUtils.isEmpty(userBean.getProfessionalback())){
            iv_3_right.setHaseMask(false);
            tv_3_right.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(userBean.getProfessionalback(),iv_3_right);
        }
    }

    @Override
    protected void initTitleView() {
        // The right title button submits the collected paths. The left button routes through
        // onBackPressed() so the unsaved-photo check still runs.
        titleBarView.setTitleText("上传从业证书");
        titleBarView.getRightBtn().setText("保存");
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadApplyInfo();
            }
        });
    }


    @Override
    protected void click(View v) {
        // Each case stores the slot index before opening the chooser, so the later upload result
        // lands in the right view. update() never clears the mask, so a slot filled in this
        // session can still be picked again and overwritten. Slots loaded from the user record
        // cannot.
        switch (v.getId()) {
            case R.id.rl_work:
                clickIndex=-1;
                if (iv_work.isHaseMask()) showSelectPicWindow();
                break;
            case R.id.rl_1_left:
                clickIndex=0;
                if (iv_1_left.isHaseMask()) showSelectPicWindow();
                break;
            case R.id.rl_1_right:
                clickIndex=1;
                if (iv_1_right.isHaseMask()) showSelectPicWindow();
                break;
            case R.id.rl_2_left:
                clickIndex=2;
                if (iv_2_left.isHaseMask()) showSelectPicWindow();
                break;
            case R.id.rl_2_right:
                clickIndex=3;
                if (iv_2_right.isHaseMask()) showSelectPicWindow();
                break;
            case R.id.rl_3_left:
                clickIndex=4;
                if (iv_3_left.isHaseMask()) showSelectPicWindow();
                break;
            case R.id.rl_3_right:
                clickIndex=5;
                if (iv_3_right.isHaseMask()) showSelectPicWindow();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // checkUpdate() is true once any slot holds an uploaded path. The dialog then offers to
        // submit or to leave without submitting.
        if (checkUpdate()) {
            DialogUtil.showConfirmDialog(this, "提示", "上传的照片还未提交,确定不保存?", "保存", "不保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadApplyInfo();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The qualified super call skips this override, so leaving does not reopen the
                    // dialog.
                    UploadCertificateActivity2.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the full-screen chooser only on the first call and then reuses the same window, so
     * its listeners are attached exactly once.
     */
    private void showSelectPicWindow() {
        if (popupWindow== null) {
            popview = getLayoutInflater().inflate(R.layout.pop_change_avatar, null);
            // A tap on the background area closes the chooser without picking.
            popview.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popview.findViewById(R.id.btn_select_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先清除在选择裁剪
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    // The request code comes back through onActivityResult, where
                    // CropHelper.handleResult uses it together with mCropParams to process the
                    // gallery result.
                    Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
                    startActivityForResult(intent, 129);
                    popupWindow.dismiss();
                }
            });

            popview.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先清除在选择裁剪
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    // The camera writes to mCropParams.uri, the same file cleared just above.
                    Intent intent = CropHelper.buildCaptureIntent(UploadCertificateActivity2.this, mCropParams.uri);
                    startActivityForResult(intent, 130);
                    popupWindow.dismiss();
                }
            });
            popview.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Makes the window full-screen and focusable. A background drawable together with
            // outside-touchable lets taps outside the content dismiss it on Android versions that
            // need a background for that.
            popupWindow = new PopupWindow(popview, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Shows the chooser anchored at the bottom of the screen.
        popupWindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to CropHelper with cropHandler, which reports back through
        // onPhotoCropped, onCropCancel or onCropFailed.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    /**
     * Receives crop outcomes and supplies the shared mCropParams and this activity to CropHelper.
     */
    private CropHandler cropHandler = new CropHandler() {

        @Override
        public void onPhotoCropped(Uri uri) {
            // If the cropped image cannot be decoded, the bitmap is null and nothing happens: no
            // upload and no message.
            Bitmap bitmap = CropHelper.decodeUriAsBitmap(UploadCertificateActivity2.this, uri);
            if (bitmap != null) {
                uploadPic(bitmap);
            }
        }

        @Override
        public void onCropCancel() {
        }

        @Override
        public void onCropFailed(String message) {
            // Crop failure only shows a toast, and no slot changes.
            ToastUtil.toastL(UploadCertificateActivity2.this, "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return UploadCertificateActivity2.this;
        }
    };

    /**
     * Shows the loading dialog on the UI thread, compresses on a worker thread, then starts the
     * upload back on the UI thread. The dialog is dismissed later by upLoadListener in onFinish or
     * onFail.
     */
    private void uploadPic(final Bitmap bitmap) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Names the file by the current millisecond time plus .jpg, for example
                // 1700000000000.jpg, so successive picks get distinct cache files.
                final File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + System.currentTimeMillis() + ".jpg");
                file.deleteOnExit();
                HashMap<String, String> params = new HashMap<>();
                params.put("filename", file.getName());
                ImageTools.compressBmpToFile(bitmap,file);
                // After compression only the file is needed, so the bitmap's memory is released.
                // The check avoids recycling a bitmap that is already recycled.
                if (!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                UploadCertificateActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A single listener serves every slot, so the target slot is whatever
                        // clickIndex holds when the upload reports success.
                        FileUploadUtils.getInstance().uploadFile(file.getPath(), "image", upLoadListener);
                    }
                });
            }
        }).start();

    }

    /**
     * Routes upload outcomes: success fills the current slot, and both finish and failure dismiss
     * the loading dialog.
     */
    private FileUploadUtils.UpLoadListener upLoadListener = new FileUploadUtils.UpLoadListener() {

        @Override
        public void onSuccess(String path) {
            super.onSuccess(path);
            try {
                // An empty returned path leaves the slot untouched. Any exception from update() is
                // printed and swallowed, so it does not crash the screen.
                if (!TextUtils.isEmpty(path)) {
                    update(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissLoadingDialog();
        }

        @Override
        public void onFail() {
            super.onFail();
            dismissLoadingDialog();
            // Failure leaves the slot as it was, so the user can pick again.
            ToastUtil.toastL(UploadCertificateActivity2.this, "上传照片失败");
        }

    };
    /**
     * Shows the uploaded path in the slot chosen by clickIndex and stores the path as the view's
     * tag, which is what save later sends. Any index outside -1 to 5 changes nothing.
     */
    private void update(String path){
        switch (clickIndex){
            case -1:
                ImageLoader.getInstance().displayImage(path,iv_work);
                iv_work.setTag(path);
                tv_work.setVisibility(View.GONE);
                break;
            case 0:
                ImageLoader.getInstance().displayImage(path,iv_1_left);
                iv_1_left.setTag(path);
                tv_1_left.setVisibility(View.GONE);
                break;
            case 1:
                ImageLoader.getInstance().displayImage(path,iv_1_right);
                iv_1_right.setTag(path);
                tv_1_right.setVisibility(View.GONE);
                break;
            case 2:
                ImageLoader.getInstance().displayImage(path,iv_2_left);
                iv_2_left.setTag(path);
                tv_2_left.setVisibility(View.GONE);
                break;
            case 3:
                ImageLoader.getInstance().displayImage(path,iv_2_right);
                iv_2_right.setTag(path);
                tv_2_right.setVisibility(View.GONE);
                break;
            case 4:
                ImageLoader.getInstance().displayImage(path,iv_3_left);
                iv_3_left.setTag(path);
                tv_3_left.setVisibility(View.GONE);
                break;
            case 5:
                ImageLoader.getInstance().displayImage(path,iv_3_right);
                iv_3_right.setTag(path);
                tv_3_right.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending slot index and user record across recreation, so a result arriving
        // after the activity is rebuilt still goes to the right slot.
        outState.putInt("clickIndex",clickIndex);
        outState.putSerializable("user",userBean);
        super.onSaveInstanceState(outState);
    }

    /**
     * True as soon as any slot has an uploaded path from this session. Images loaded from the user
     * record carry no tag and are not counted.
     */
    private boolean checkUpdate(){
        if (iv_work.getTag()!=null){
            return true;
        }
        if (iv_1_left.getTag()!=null){
            return true;
        }
        if (iv_1_right.getTag()!=null){
            return true;
        }
        if (iv_2_left.getTag()!=null){
            return true;
        }
        if (iv_2_right.getTag()!=null){
            return true;
        }
        if (iv_3_left.getTag()!=null){
            return true;
        }
        if (iv_3_right.getTag()!=null){
            return true;
        }
        return false;
    }


    /**
     * 上传认证信息
     */
    private void uploadApplyInfo() {
        // Sends the shared request parameters first, then a single "data" parameter that carries
        // the JSON built below.
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        JSONObject object = new JSONObject();
        try {
            // Only tagged slots are included. For example, if only the first-row left slot was
            // uploaded, the payload is {"qualify":"<that path>"}, and with no uploads it is {}.
            if (iv_work.getTag()!=null){
                object.put("workpermit",iv_work.getTag().toString());
            }
            if (iv_1_left.getTag()!=null){
                object.put("qualify",iv_1_left.getTag().toString());
            }
            if (iv_1_right.getTag()!=null){
                object.put("qualifyback",iv_1_right.getTag().toString());
            }
            if (iv_2_left.getTag()!=null){
                object.put("license",iv_2_left.getTag().toString());
            }
            if (iv_2_right.getTag()!=null){
                object.put("licenseback",iv_2_right.getTag().toString());
            }
            if (iv_3_left.getTag()!=null){
                object.put("professional",iv_3_left.getTag().toString());
            }
            if (iv_3_right.getTag()!=null){
                object.put("professionalback",iv_3_right.getTag().toString());
            }
            params.add(new Param("data", object.toString()));
            // Posts asynchronously. A result of 1 means success and closes the screen, and any
            // other result shows the server's error message. onFinish dismisses the loading dialog
            // whatever the outcome.
            BcjmHttp.postAsyn("http://203.0.113.30:15055/yiliao/doctor/setvcard.action", params, new ResultCallback<ResultBean<String>>() {
                @Override
                public void onError(Request request, Exception e) {
                    // On a network or parsing error only the exception message is shown, and the
                    // screen stays open with its tags intact.
                    ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                }

                @Override
                public void onResponse(ResultBean<String> response) {
                    if (response.getResult() == 1) {
                        ToastUtil.toasts(getApplicationContext(), "上传成功");
                        finish();
                    } else {
                        ToastUtil.toasts(getApplicationContext(), response.getError().getMsg());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingDialog();
                }

            });
        } catch (JSONException e) {
            // The put calls here only receive non-null string values.
            e.printStackTrace();
        }
    }

}
