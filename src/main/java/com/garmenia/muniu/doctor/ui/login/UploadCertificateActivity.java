/*
 * Lets a doctor applicant attach up to seven certificate photos and then submit the application
 * form that the launching Intent carries. Tapping a slot stores its index in clickIndex and opens
 * a bottom popup to pick a gallery image or take a photo. CropHelper passes the result from
 * onActivityResult to cropHandler, which decodes the bitmap for uploadPic. uploadPic writes a
 * compressed file off the UI thread and uploads it, and update puts the returned URL into the slot
 * that clickIndex names, storing it as that image view's tag. Those tags are the shared state: the
 * confirm button needs the work tag, uploadApplyInfo sends every non-null tag, and
 * onSaveInstanceState/onCreate save and restore them.
 */
package com.garmenia.muniu.doctor.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class UploadCertificateActivity extends BaseCommonAcitivty {
    /**
     * Extra key for where the screen was opened from; startActivity always puts FROM_REGISTER
     * under it.
     */
    public static final String FROM = "from";
    public static final int FROM_REGISTER = 1;
    public static final int FROM_INFO = 2;
    View popview = null;
    /**
     * Seven slots, each made of a container, an image view whose tag holds the uploaded URL, and a
     * hint text hidden once the slot is filled; the 1..3 left/right pairs map to clickIndex 0..5
     * in order.
     */
    private RelativeLayout rl_work, rl_1_left, rl_1_right, rl_2_left, rl_2_right, rl_3_left, rl_3_right;
    private MaskImageView iv_work, iv_1_left, iv_1_right, iv_2_left, iv_2_right, iv_3_left, iv_3_right;
    private TextView tv_work, tv_1_left, tv_1_right, tv_2_left, tv_2_right, tv_3_left, tv_3_right;
    /**
     * Created in onCreate and read by both the popup buttons and cropHandler, so the capture uri
     * and the crop settings come from one object.
     */
    private CropParams mCropParams;
    /**
     * Slot the next uploaded picture goes to: -1 for the work slot, 0 to 5 for the pairs; update
     * reads it when an upload succeeds, not when it starts.
     */
    private int clickIndex;
    private static final String successText = "申请提交成功，请耐心等待审核。\n" +
            "审核通过后会以短信的方式通知您。";
    /**
     * Receives whatever CropHelper.handleResult dispatches from onActivityResult.
     */
    private CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(Uri uri) {
            Bitmap bitmap = CropHelper.decodeUriAsBitmap(UploadCertificateActivity.this, uri);
            // A bitmap that fails to decode is dropped silently, with no toast and no upload.
            if (bitmap != null) {
                uploadPic(bitmap);
            }
        }

        // Cancelling leaves every slot and clickIndex unchanged.
        @Override
        public void onCropCancel() {
        }

        @Override
        public void onCropFailed(String s) {
            ToastUtil.toastL(UploadCertificateActivity.this, "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return UploadCertificateActivity.this;
        }

    };
    /**
     * Callbacks for the upload started in uploadPic; onFinish is where the loading dialog that
     * uploadPic opened gets closed.
     */
    private FileUploadUtils.UpLoadListener upLoadListener = new FileUploadUtils.UpLoadListener() {
        @Override
        public void onSuccess(String paramString) {
            super.onSuccess(paramString);
            // paramString is taken as the picture's URL and goes into whichever slot clickIndex
            // names when the response arrives.
            update(paramString);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissLoadingDialog();
        }

        @Override
        public void onFail() {
            super.onFail();
            // update is not called, so the slot keeps its previous picture and tag.
            ToastUtil.toastL(UploadCertificateActivity.this, "上传照片失败");
        }
    };

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("上传从业证书");
        titleBarView.getRightBtn().setText("确定");
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);

        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller receives the default RESULT_CANCELED.
                finish();
            }
        });
        titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the work slot is required; the other six may stay empty and are then left
                // out of the request.
                if (iv_work.getTag() == null) {
                    ToastUtil.toastL(UploadCertificateActivity.this, "请上传医师工作证");
                } else {
                    uploadApplyInfo();
                }
            }
        });
    }

    /**
     * Packs the previous step's form fields as string extras, which uploadApplyInfo reads back,
     * and starts for a result with ApplyToBeDoctorActivity.REQUEST_UPLOAD; on acceptance the
     * caller gets RESULT_OK with these same extras.
     */
    public static void startActivity(Activity activity, String name, String age, String phone, String title,
                                     String hospital, String department, String goodat, String sex, String education,
                                     String city, String address, String role, String cid, String licenseId) {
        Intent mIntent = new Intent(activity, UploadCertificateActivity.class);
        mIntent.putExtra("name", name);
        mIntent.putExtra("age", age);
        mIntent.putExtra("phone", phone);
        mIntent.putExtra("title", title);
        mIntent.putExtra("hospital", hospital);
        mIntent.putExtra("department", department);
        mIntent.putExtra("goodat", goodat);
        mIntent.putExtra("sex", sex);
        mIntent.putExtra("education", education);
        mIntent.putExtra("city", city);
        mIntent.putExtra("address", address);
        mIntent.putExtra("role", role);
        mIntent.putExtra("cid", cid);
        mIntent.putExtra("licenseId", licenseId);
        mIntent.putExtra(FROM, FROM_REGISTER);
        activity.startActivityForResult(mIntent, ApplyToBeDoctorActivity.REQUEST_UPLOAD);
    }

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

        // Clicks from the seven containers arrive in click(), which picks the slot by view id.
        rl_work.setOnClickListener(this);
        rl_1_left.setOnClickListener(this);
        rl_1_right.setOnClickListener(this);
        rl_2_left.setOnClickListener(this);
        rl_2_right.setOnClickListener(this);
        rl_3_left.setOnClickListener(this);
        rl_3_right.setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        // Example: tapping rl_2_right sets clickIndex 3, so a picture uploaded afterwards shows in
        // iv_2_right and is later sent as licenseback.
        switch (v.getId()) {
            case R.id.rl_work:
                clickIndex = -1;
                showSelectPicWindow();
                break;
            case R.id.rl_1_left:
                clickIndex = 0;
                showSelectPicWindow();
                break;
            case R.id.rl_1_right:
                clickIndex = 1;
                showSelectPicWindow();
                break;
            case R.id.rl_2_left:
                clickIndex = 2;
                showSelectPicWindow();
                break;
            case R.id.rl_2_right:
                clickIndex = 3;
                showSelectPicWindow();
                break;
            case R.id.rl_3_left:
                clickIndex = 4;
                showSelectPicWindow();
                break;
            case R.id.rl_3_right:
                clickIndex = 5;
                showSelectPicWindow();
                break;
        }
    }

    private void showSelectPicWindow() {
        // The popup and its view are built once and reused for every slot; only clickIndex tells
        // the slots apart.
        if (popupWindow == null) {
            popview = getLayoutInflater().inflate(R.layout.pop_change_avatar, null);
            popview.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popview.findViewById(R.id.btn_select_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the gallery and the camera button call this on the shared
                    // mCropParams.uri before launching, and the camera intent below is given that
                    // same uri.
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
                    // Request codes are not checked in this class; onActivityResult hands every
                    // result to CropHelper.handleResult.
                    UploadCertificateActivity.this.startActivityForResult(intent, 129);
                    popupWindow.dismiss();
                }
            });
            popview.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    Intent intent = CropHelper.buildCaptureIntent(UploadCertificateActivity.this, mCropParams.uri);
                    UploadCertificateActivity.this.startActivityForResult(intent, 130);
                    popupWindow.dismiss();
                }
            });
            popview.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Full-screen, so the ll_bg backdrop covers the screen and a tap on it dismisses the
            // popup.
            popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setFocusable(true);
            // On older platform versions a PopupWindow dismisses on outside touches only when it
            // has a background, hence the empty BitmapDrawable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to CropHelper, whatever its request code; CropHelper calls back into
        // cropHandler.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    private void uploadPic(final Bitmap bitmap) {
        // Closed by upLoadListener.onFinish, not in this method.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name comes from the current time in milliseconds, so each picture gets its
                // own cache file; deleteOnExit only removes it when the VM terminates normally.
                final File tempAvaterPic = new File(FileCacheUtil.getInstance().getPicCacheDir()
                        + System.currentTimeMillis() + ".jpg");
                tempAvaterPic.deleteOnExit();

                HashMap<String, String> params = new HashMap<>();
                params.put("filename", tempAvaterPic.getName());
                // Compression and the file write run on this worker thread, and the upload starts
                // on the UI thread only after the file is written.
                ImageTools.compressBmpToFile(bitmap, tempAvaterPic);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUploadUtils.getInstance().uploadFile(tempAvaterPic.getPath(), "image", upLoadListener);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows url in the slot that clickIndex names, stores it as that view's tag (the value later
     * sent and saved), removes the mask and hides the hint; any other clickIndex value does
     * nothing.
     */
    private void update(String url) {
        switch (clickIndex) {
            case -1:
                ImageLoader.getInstance().displayImage(url, iv_work);
                iv_work.setTag(url);
                iv_work.setHaseMask(false);
                tv_work.setVisibility(View.GONE);
                break;
            case 0:
                ImageLoader.getInstance().displayImage(url, iv_1_left);
                iv_1_left.setTag(url);
                iv_1_left.setHaseMask(false);
                tv_1_left.setVisibility(View.GONE);
                break;
            case 1:
                ImageLoader.getInstance().displayImage(url, iv_1_right);
                iv_1_right.setTag(url);
                iv_1_right.setHaseMask(false);
                tv_1_right.setVisibility(View.GONE);
                break;
            case 2:
                ImageLoader.getInstance().displayImage(url, iv_2_left);
                iv_2_left.setTag(url);
                iv_2_left.setHaseMask(false);
                tv_2_left.setVisibility(View.GONE);
                break;
            case 3:
                ImageLoader.getInstance().displayImage(url, iv_2_right);
                iv_2_right.setTag(url);
                iv_2_right.setHaseMask(false);
                tv_2_right.setVisibility(View.GONE);
                break;
            case 4:
                ImageLoader.getInstance().displayImage(url, iv_3_left);
                iv_3_left.setTag(url);
                iv_3_left.setHaseMask(false);
                tv_3_left.setVisibility(View.GONE);
                break;
            case 5:
                ImageLoader.getInstance().displayImage(url, iv_3_right);
                iv_3_right.setTag(url);
                iv_3_right.setHaseMask(false);
                tv_3_right.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved on its own because the restore loop in onCreate reuses the field.
        outState.putInt("clickIndex", clickIndex);
        // Order is work, 1_left, 1_right, 2_left, 2_right, 3_left, 3_right, so entry i belongs to
        // slot clickIndex i-1; null marks an empty slot.
        outState.putStringArray("urls", new String[]{(String) iv_work.getTag(), (String) iv_1_left.getTag(),
                (String) iv_1_right.getTag(), (String) iv_2_left.getTag(), (String) iv_2_right.getTag(),
                (String) iv_3_left.getTag(), (String) iv_3_right.getTag()});
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_certificate);

        // Must exist before any popup button or crop callback runs, since both read mCropParams.
        mCropParams = new CropParams();
        if (savedInstanceState != null) {
            // Restored before initView; a missing key gives slot 0.
            clickIndex = savedInstanceState.getInt("clickIndex", 0);
        }
        initTitleView();
        initView();
        if (savedInstanceState != null) {
            // the pictures uploaded before are shown again in their slots (update() takes the slot from clickIndex)
            int index = clickIndex;
            String[] urls = savedInstanceState.getStringArray("urls");
            // Worked: clickIndex -1 reads urls[0] into iv_work, and clickIndex 5 reads urls[6]
            // into iv_3_right, matching the seven entries saved in onSaveInstanceState.
            for (clickIndex = -1; clickIndex < 6; clickIndex++) {
                if (urls[clickIndex + 1] != null)
                    update(urls[clickIndex + 1]);
            }
            // The loop leaves clickIndex at 6, which update ignores, so the saved slot is put
            // back.
            clickIndex = index;
        }

    }

    /**
     * Builds the request from the common parameters, the launching Intent's extras and the slot
     * tags, then sends it with BcjmHttp.getAsyn.
     */
    private void uploadApplyInfo() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("phone", getIntent().getStringExtra("phone")));
        params.add(new Param("name", getIntent().getStringExtra("name")));
        params.add(new Param("sex", getIntent().getStringExtra("sex")));
        params.add(new Param("age", getIntent().getStringExtra("age")));
        // Some extras go out under other names: title as position, department as departments, and
        // licenseId below as certificate.
        params.add(new Param("position", getIntent().getStringExtra("title")));
        params.add(new Param("hospital", getIntent().getStringExtra("hospital")));
        params.add(new Param("departments", getIntent().getStringExtra("department")));
        params.add(new Param("education", getIntent().getStringExtra("education")));
        params.add(new Param("goodat", getIntent().getStringExtra("goodat")));
        params.add(new Param("city", getIntent().getStringExtra("city")));
        params.add(new Param("address", getIntent().getStringExtra("address")));
        params.add(new Param("role", getIntent().getStringExtra("role")));
        // cid and licenseId are sent only when present; the fields above are added even when their
        // extra is null.
        if (getIntent().getStringExtra("cid") != null)
            params.add(new Param("cid", getIntent().getStringExtra("cid")));
        if (getIntent().getStringExtra("licenseId") != null)
            params.add(new Param("certificate", getIntent().getStringExtra("licenseId")));
        // Each filled slot becomes one parameter and empty slots are skipped; the confirm button
        // guarantees at least workpermit, so one to seven picture URLs are sent.
        if (iv_work.getTag() != null)
            params.add(new Param("workpermit", iv_work.getTag().toString()));
        if (iv_1_left.getTag() != null)
            params.add(new Param("qualify", iv_1_left.getTag().toString()));
        if (iv_1_right.getTag() != null)
            params.add(new Param("qualifyback", iv_1_right.getTag().toString()));
        if (iv_2_left.getTag() != null)
            params.add(new Param("license", iv_2_left.getTag().toString()));
        if (iv_2_right.getTag() != null)
            params.add(new Param("licenseback", iv_2_right.getTag().toString()));
        if (iv_3_left.getTag() != null)
            params.add(new Param("professional", iv_3_left.getTag().toString()));
        if (iv_3_right.getTag() != null)
            params.add(new Param("professionalback", iv_3_right.getTag().toString()));

        BcjmHttp.getAsyn("http://203.0.113.30:15055/yiliao/doctor/application.action",
                params,
                new ResultCallback<ResultBean<UserBean>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network or parse failure only shows a toast, and the screen stays open
                        // for another try.
                        ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<UserBean> response) {
                        // Result 1 means accepted: the launching Intent goes back as the result,
                        // this screen closes and the audit screen opens with R.string.audit_ing;
                        // any other result shows the server's error message.
                        if (response.getResult() == 1) {
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                            AuditActivity.startActivity(UploadCertificateActivity.this, R.string.audit_ing);
                        } else {
                            ToastUtil.toasts(getApplicationContext(), response.getError().getMsg());
                        }
                    }
                });
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }
}
