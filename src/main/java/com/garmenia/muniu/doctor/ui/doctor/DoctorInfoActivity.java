/*
 * Shows the signed-in doctor's profile and lets the user edit some fields or replace the avatar.
 * Each onResume calls getDetails, and a successful reply is stored in userbean and drawn by
 * bindData, which also attaches the row click listeners. Text fields are edited in
 * RefactorInfoActivity under request code 98, and an OK result triggers another fetch. The avatar
 * is picked from the gallery (129) or camera (130), and every activity result goes to
 * CropHelper.handleResult, which calls back into cropHandler. The cropped bitmap is then
 * compressed, uploaded through upLoadListener, and its URL saved with saveImgUrl, while the shared
 * progress dialog covers the upload.
 */
package com.garmenia.muniu.doctor.ui.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.and.base.util.corp.CropHandler;
import com.and.base.util.corp.CropHelper;
import com.and.base.util.corp.CropParams;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.ui.management.RefactorInfoActivity;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.FileUploadUtils;
import com.garmenia.muniu.doctor.views.CircleImageView;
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

public class DoctorInfoActivity extends BaseCommonAcitivty {
    private Dialog dialog;
    private CircleImageView avatar;
    private TextView tv_name, tv_sex, tv_major, tv_hospital, tv_tel, tv_id;
    private Button btn_change;
    /**
     * Stays null until the first successful fetch; row listeners are attached only in bindData, so
     * the click handlers never read it while null.
     */
    private UserBean userbean;
    private RelativeLayout rl_change_avatar, rl_goodat, rl_license, rl_cid, rl_certId;
    private TextView ev_goodat, tv_address, tv_city, tv_cid, tv_certId;
    /**
     * Created once and shared by the gallery intent, the camera intent and cropHandler; its uri is
     * the cached crop target that is cleared before each new pick.
     */
    private CropParams mCropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctorinfo);
        mCropParams = new CropParams();
        initTitleView();
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here, not in onCreate, refreshes the screen on first show and on every return,
        // including from the certificate upload screen, which is not started for a result.
        getDetails();
    }
    @Override
    protected void initView() {
        // Built once and shown during avatar upload; onDestroy calls isShowing on it without a
        // null check, so it must stay non-null until then.
        dialog = DialogUtil.getCenterProgressDialog(this, null, false);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_major = (TextView) findViewById(R.id.tv_major);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_id = (TextView) findViewById(R.id.tv_id);
        btn_change = (Button) findViewById(R.id.btn_change);
        ev_goodat = (TextView) findViewById(R.id.ev_goodat);
        rl_goodat = (RelativeLayout) findViewById(R.id.rl_goodat);
        rl_license = (RelativeLayout) findViewById(R.id.rl_license);
        rl_change_avatar = (RelativeLayout) findViewById(R.id.rl_change_avatar);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_city = (TextView) findViewById(R.id.tv_city);

        tv_cid = (TextView) findViewById(R.id.tv_cid);
        tv_certId = (TextView) findViewById(R.id.tv_certId);
        ev_goodat.clearFocus();
        rl_certId = (RelativeLayout) findViewById(R.id.rl_certId);
        rl_cid = (RelativeLayout) findViewById(R.id.rl_cid);
        // The ID comes from the stored "uid" preference rather than the server reply, so it shows
        // empty when no uid is stored.
        tv_id.setText(PreferenceUtils.getPrefString(this, "uid", ""));
    }
    @Override
    protected void initTitleView() {

        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setTitleText("医生资料");
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    /**
     * Runs on every successful fetch; setOnClickListener replaces earlier listeners, so repeated
     * calls don't stack handlers.
     */
    private void bindData() {
        tv_name.setText(userbean.getName());
        tv_hospital.setText(userbean.getHospital());
        tv_sex.setText(userbean.getSex());
        tv_tel.setText(userbean.getPhone());
        tv_major.setText(userbean.getDepartments());
        // The leading spaces act as a paragraph indent for the specialty text.
        ev_goodat.setText("        " + userbean.getGoodat());
        tv_address.setText(userbean.getAddress());

        StringBuffer sb = new StringBuffer();
        // Null parts become empty and are joined with no separator, e.g. province "A", city null,
        // county "C" gives "AC".
        sb.append(userbean.getProvince() == null ? "" : userbean.getProvince());
        sb.append(userbean.getCity() == null ? "" : userbean.getCity());
        sb.append(userbean.getCounty() == null ? "" : userbean.getCounty());
        tv_city.setText(sb.toString());

        tv_cid.setText(userbean.getCid());
        tv_certId.setText(userbean.getCertificate());
        ImageLoader.getInstance().displayImage(userbean.getLargeavatar(), avatar);

        rl_change_avatar.setOnClickListener(this);
        btn_change.setOnClickListener(this);
        rl_goodat.setOnClickListener(this);
        rl_license.setOnClickListener(this);
        rl_cid.setOnClickListener(this);
        rl_certId.setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        // Clicks from the listeners registered in bindData arrive here, so userbean is non-null by
        // this point.
        switch (v.getId()){
            case R.id.rl_goodat:
                Intent goodat=new Intent(this,RefactorInfoActivity.class);
                // Each editor gets the server field name as "key", the current text as "value" and
                // a screen title; only the specialty editor also gets a "type".
                goodat.putExtra("type",RefactorInfoActivity.TYPE_GOODAT);
                goodat.putExtra("key","goodat");
                goodat.putExtra("value",userbean.getGoodat());
                goodat.putExtra("title","修改擅长");
                // All three editors share request code 98, so onActivityResult handles them alike
                // and simply re-fetches.
                startActivityForResult(goodat,98);
                break;
            case R.id.rl_license:
                UploadCertificateActivity2.startActivity(DoctorInfoActivity.this, userbean);
                break;
            case R.id.btn_change:
                break;
            case R.id.rl_change_avatar:
                showSelectPicWindow();
                break;
            case R.id.rl_cid:
                Intent cid=new Intent(this,RefactorInfoActivity.class);
                cid.putExtra("key", "cid");
                cid.putExtra("value", userbean.getCid());
                cid.putExtra("title", "修改身份证");
                startActivityForResult(cid,98);
                break;
            case R.id.rl_certId:
                Intent certiId=new Intent(this,RefactorInfoActivity.class);
                certiId.putExtra("key", "certificate");
                certiId.putExtra("value", userbean.getCertificate());
                certiId.putExtra("title", "修改医师执业证编号");
                startActivityForResult(certiId,98);
                break;
        }
    }

    /**
     * 获取信息
     */
    private void getDetails() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        // GET request carrying only the common parameters; a result of 1 means success.
        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/getvcard.action", params, new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<UserBean> response) {
                try {
                    if (response.getResult() == 1) {

                        userbean = response.getData();
                        // A successful reply with no data leaves the views as they were.
                        if (userbean != null) {
                            bindData();
                        }
                    } else {
                        ToastUtil.toasts(getApplicationContext(), response.getError().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toasts(DoctorInfoActivity.this, "数据解析错误");

                }
            }
        });
    }
    /**
     * Kept as a field so the button listeners and onStop can dismiss it; each call replaces it
     * with a new window.
     */
    PopupWindow popupWindow;
    private void showSelectPicWindow() {
        final LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.pop_change_avatar, null);
        // The background layout fills the window, so a tap outside the buttons closes the popup.
        customView.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //选取图片
        customView.findViewById(R.id.btn_select_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除缓存的图片
                CropHelper.clearCachedCropFile(mCropParams.uri);
                // Request codes 129 and 130 are not checked here; onActivityResult hands every
                // result to CropHelper.handleResult.
                startActivityForResult(CropHelper.buildFromGalleryIntent(mCropParams), 129);
                popupWindow.dismiss();
            }
        });

        //  拍照
        customView.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropHelper.clearCachedCropFile(mCropParams.uri);
                // The camera writes to the same mCropParams.uri that was just cleared, so no stale
                // crop is picked up.
                Intent intent = CropHelper.buildCaptureIntent(DoctorInfoActivity.this, mCropParams.uri);
                startActivityForResult(intent, 130);
                popupWindow.dismiss();
                popupWindow.dismiss();
            }
        });

        //  取消
        customView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A full-screen, focusable window, so the popup takes all input until it is dismissed.
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setFocusable(true);
        // A non-null background lets PopupWindow dismiss on outside touch and the back key on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(customView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * CropHelper.handleResult calls into this object; getCropParams returns the same shared params
     * used to build the intents.
     */
    private CropHandler cropHandler = new CropHandler() {

        @Override
        public void onPhotoCropped(Uri uri) {
            Bitmap bitmap = CropHelper.decodeUriAsBitmap(DoctorInfoActivity.this, uri);
            // A bitmap that fails to decode is dropped silently, with no upload and no message.
            if (bitmap != null) {
                uploadPicture(bitmap);
            }
        }

        @Override
        public void onCropFailed(String message) {
            ToastUtil.toastL(DoctorInfoActivity.this, "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return DoctorInfoActivity.this;
        }
        @Override
        public void onCropCancel() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the crop helper first, including editor results, before the
        // request-code-98 check below.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 98 && resultCode==RESULT_OK) {
            getDetails();
        }
    }

    /**
     * Shows the dialog on the UI thread, then compresses the bitmap to a JPEG on a worker thread
     * to keep disk work off the UI thread, and starts the upload back on the UI thread.
     */
    private void uploadPicture(final Bitmap bitmap) {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache directory string is joined directly to the timestamp name, so it must
                // end with a path separator; the millisecond name keeps repeated uploads from
                // reusing a file.
                final File tempFile = new File(FileCacheUtil.getInstance().getPicCacheDir() + System.currentTimeMillis() + ".jpg");
                // The temp file is only marked for deletion when the VM exits and is not removed
                // after the upload.
                tempFile.deleteOnExit();
                HashMap<String, String> params = new HashMap<>();
                params.put("filename", tempFile.getName());
                ImageTools.compressBmpToFile(bitmap, tempFile);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUploadUtils.getInstance().uploadFile(tempFile.getPath(), "image", upLoadListener);
                    }
                });

            }
        }).start();

    }

    /**
     * On success the new image is shown at once and the URL is sent to the profile; the dialog is
     * dismissed in onSuccess and onFinish, while onFail only shows a toast.
     */
    private FileUploadUtils.UpLoadListener upLoadListener = new FileUploadUtils.UpLoadListener() {
        @Override
        public void onSuccess(String url) {
            super.onSuccess(url);
            ImageLoader.getInstance().displayImage(url,avatar);
            saveImgUrl(url);
            if (dialog != null) dialog.dismiss();
            ToastUtil.toasts(DoctorInfoActivity.this,"上传成功!");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (dialog != null) dialog.dismiss();
        }

        @Override
        public void onFail() {
            super.onFail();
            ToastUtil.toastL(DoctorInfoActivity.this,"上传照片失败");
        }
    };


    /**
     * 给服务器提交头像
     */
    private void saveImgUrl(final String url) {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("largeavatar", url);
            // Both the large and small avatar fields get the same uploaded URL.
            jsonObject.put("smallavatar", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The profile fields travel as one JSON string in the "data" parameter next to the common
        // parameters.
        params.add(new Param("data", jsonObject.toString()));
        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/setvcard.action", params, new ResultCallback<ResultBean<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                if (dialog != null) dialog.dismiss();
            }

            @Override
            public void onResponse(ResultBean<String> response) {
                if (response.getResult() == 1) {
                    ToastUtil.toasts(getApplicationContext(), "头像修改成功!");
                    // Shows the URL again, which the upload success handler has already displayed.
                    ImageLoader.getInstance().displayImage(url,avatar);
                } else {
                    ToastUtil.toasts(getApplicationContext(), response.getError().getMsg());
                }
                // The dialog is dismissed on both the success and failure replies, as well as in
                // onError.
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the popup when the screen stops keeps its window from outliving the activity's
        // window.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is set to null only when it was showing at destroy time.
        if (dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }
}
