/*
 * Lets the user pick and crop two photos for an order, upload them, and post them to the server as
 * one share. A tap on either image records it in iv_current and opens the photo dialog. The crop
 * result comes back through onActivityResult to cropHandler, which builds a fresh MediaBean for
 * the tapped image. The right title button uploads each bean that has no picture URL yet, and
 * uploadAllNum and finishedNum count those uploads so that checkUploadResult calls submitShare
 * once the last one succeeds. submitShare sends the order number and both picture URLs, then
 * closes the screen on success.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.ToastUtil;
import com.and.base.util.corp.CropHandler;
import com.and.base.util.corp.CropHelper;
import com.and.base.util.corp.CropParams;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.MediaBean;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.FileUploadUtils;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 上传分享
 */
public class UploadShareActivity extends BaseCommonAcitivty {
    private ImageView iv_share_mine, iv_share_user;
    private MediaBean mediaBeanMine,mediaBeanUser;
    //裁剪
    private Dialog dialogPhoto;
    private CropParams cropParams;
    /**
     * Points at whichever of the two image views was tapped last. cropHandler compares it by
     * reference to decide which bean gets the cropped photo, so it must be set before the photo
     * dialog opens.
     */
    private ImageView iv_current;
    /**
     * Read once in onCreate. The screen closes at once when it is empty, so later code runs only
     * with a non-empty order number.
     */
    private String orderNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadshare);
        orderNo = getIntent().getStringExtra("orderNo");
        // The title bar, crop parameters and click listeners are set up only for a non-empty order
        // number; otherwise a toast is shown and the activity finishes.
        if (!TextUtils.isEmpty(orderNo)){
            initTitleView();
            // A single CropParams serves both the gallery and the camera requests and is handed
            // back to CropHelper through cropHandler, so both paths use the same crop uri.
            cropParams = new CropParams();
            initView();
        }else{
            showToast("订单号为空");
            finish();
        }
    }
    public static void startActivity(Activity activity, int requestCode,ArrayList<MediaBean> data,String orderNo){
        Intent intent = new Intent(activity,UploadShareActivity.class);
        intent.putExtra("data",data);
        intent.putExtra("orderNo",orderNo);
        activity.startActivityForResult(intent,requestCode);
    }
    public static void startActivity(Activity activity, int requestCode,String orderNo){
        Intent intent = new Intent(activity,UploadShareActivity.class);
        intent.putExtra("orderNo",orderNo);
        activity.startActivityForResult(intent,requestCode);
    }
    @Override
    protected void initView() {
        iv_share_mine = (ImageView) findViewById(R.id.iv_share_mine);
        iv_share_user = (ImageView) findViewById(R.id.iv_share_user);
        iv_share_mine.setOnClickListener(this);
        iv_share_user.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if (titleBarView != null){
            titleBarView.setCommonTitle(View.VISIBLE,View.VISIBLE,View.VISIBLE);
            titleBarView.setBtnLeftText("取消");
            titleBarView.setBtnRightText("上传");
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both photos must be chosen, and a bean exists only after a successful crop.
                    if (mediaBeanMine != null && mediaBeanUser != null){
                        // The counters are reset on every press, so a retry after a failed upload
                        // starts counting from zero.
                        uploadAllNum = 0;
                        finishedNum = 0;
                        // A bean that already has a URL from an earlier press is not uploaded
                        // again. Each upload reports back only after this click handler returns,
                        // because the work starts on a new thread and posts back to the UI thread,
                        // so uploadAllNum is final before any success is counted. Example: only
                        // the user photo lacks a URL, so uploadAllNum is 1 and the first success
                        // submits the share.
                        if (TextUtils.isEmpty(mediaBeanMine.getPicUrl())){
                            uploadPic(mediaBeanMine);
                            uploadAllNum++;
                        }
                        if (TextUtils.isEmpty(mediaBeanUser.getPicUrl())){
                            uploadPic(mediaBeanUser);
                            uploadAllNum++;
                        }
                        showLoadingDialog();
                        // Both photos already carry their URLs (a share that failed before): no upload
                        // calls checkUploadResult, so it runs here and sends the share again.
                        if (uploadAllNum == 0){
                            checkUploadResult();
                        }
                    }else{
                        showToast("请添加需要上传的照片");
                    }
                }
            });
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()){
            case R.id.iv_share_mine:
                iv_current = iv_share_mine;
                showTakeDialog();
                break;
            case R.id.iv_share_user:
                iv_current = iv_share_user;
                showTakeDialog();
                break;
        }
    }

    private void showTakeDialog(){
        // The dialog is built once and reused. Its first listener opens the gallery with request
        // code 129, and its second opens the camera with request code 130.
        if (dialogPhoto == null){
            dialogPhoto = DialogUtil.getTakePhotoDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CropHelper.clearCachedCropFile(cropParams.uri);
                    Intent intent = CropHelper.buildFromGalleryIntent(cropParams);
                    startActivityForResult(intent, 129);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CropHelper.clearCachedCropFile(cropParams.uri);
                    Intent intent = CropHelper.buildCaptureIntent(UploadShareActivity.this, cropParams.uri);
                    startActivityForResult(intent, 130);
                }
            });
        }
        dialogPhoto.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is handed to CropHelper together with
        // cropHandler.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    private CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(Uri uri) {
            if (iv_current == iv_share_mine){
                mediaBeanMine = new MediaBean();
                mediaBeanMine.setType(1);
                mediaBeanMine.setPicPath(uri.getPath());
                ImageLoader.getInstance().displayImage("file://" + uri.getPath(), iv_share_mine);
            }else if (iv_current == iv_share_user){
                mediaBeanUser = new MediaBean();
                mediaBeanUser.setType(1);
                mediaBeanUser.setPicPath(uri.getPath());
                ImageLoader.getInstance().displayImage("file://" + uri.getPath(), iv_share_user);
            }
        }

        // Cancel and failure leave the current beans and images unchanged.
        @Override
        public void onCropCancel() {

        }

        @Override
        public void onCropFailed(String message) {

        }

        @Override
        public CropParams getCropParams() {
            return cropParams;
        }

        @Override
        public Activity getContext() {
            return UploadShareActivity.this;
        }
    };
    /**
     * uploadAllNum is the number of uploads the current press started, and finishedNum is the
     * number that have succeeded. Both are reset in the upload button handler.
     */
    private int uploadAllNum = 0;
    private int  finishedNum = 0;

    /**
     * Counts one finished step and, once the count reaches the number of uploads started, closes
     * the loading dialog and submits. Example: two uploads give uploadAllNum 2; the first success
     * makes finishedNum 1 and waits, and the second makes it 2 and submits. With no uploads, the
     * single direct call makes finishedNum 1, which is at least 0, so it submits at once. A failed
     * upload never calls this method, so the share is not sent until the user presses again.
     */
    private synchronized void checkUploadResult(){
        ++finishedNum;
        if (finishedNum >= uploadAllNum){
            dismissLoadingDialog();
            if (TextUtils.isEmpty(orderNo)){
                finish();
            }else{
                //上传分享
                submitShare();
            }
        }
    }
    /**
     *
     * 上传图片
     * @param mediaBean
     */
    private void uploadPic(final MediaBean mediaBean){
        // Decoding and compressing run on a new thread, and the upload call is then made on the UI
        // thread.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //选取图片的方式，可以选相册，也可以是相机拍摄的
                Bitmap bitmap = CropHelper.decodeUriAsBitmap(UploadShareActivity.this, Uri.parse(mediaBean.getPicPath()));
                //临时文件名（当前时间戳和照片的文件名）
                final File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + System.currentTimeMillis() + "_" + new File(mediaBean.getPicPath()).getName());
                file.deleteOnExit();
                final Map<String,String> params = new HashMap<>();
                params.put("filename",file.getName());
                //压缩图片
                ImageTools.compressBmpToFile(bitmap, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUploadUtils.getInstance().uploadFile(file.getPath(), "image", new FileUploadUtils.UpLoadListener() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(String url) {
                                super.onSuccess(url);
                                // The URL is stored on the bean so that submitShare can read it
                                // and a later press skips this photo.
                                mediaBean.setPicUrl(url);
                                checkUploadResult();
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                                // On failure the dialog is closed and the counter stays short, so
                                // no share is submitted.
                                dismissLoadingDialog();
                                ToastUtil.toastL(UploadShareActivity.this, "上传照片失败");
                            }
                        });
                    }
                });
            }

        }).start();

    }

    /**
     * 提交分享
     */
    private void submitShare() {
        showLoadingDialog();
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        // The common signed parameters come first, followed by the order number and the share
        // array.
        params.add(new Param("orderno",orderNo));
        // The array holds the user's own photo first and then the other photo. Each entry carries
        // its uploaded picture URL, the bean's url value and type "picture".
        JSONArray shareData = new JSONArray();
        try {
            JSONObject obj_mine = new JSONObject();
            obj_mine.put("picture",mediaBeanMine.getPicUrl());//图片url
            obj_mine.put("url",mediaBeanMine.getUrl());//视频url
            obj_mine.put("type","picture");

            JSONObject obj_user = new JSONObject();
            obj_user.put("picture",mediaBeanUser.getPicUrl());//图片url
            obj_user.put("url",mediaBeanUser.getUrl());//视频url
            obj_user.put("type","picture");
            shareData.put(obj_mine);
            shareData.put(obj_user);
            params.add(new Param("share",shareData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/serviceshare.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissLoadingDialog();
                showToast("上传失败");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> allData) {
                dismissLoadingDialog();
                try {
                    // A result of 1 means success and closes the screen. Any other result shows
                    // the server's error message when one is present and keeps the screen open for
                    // another try.
                    if(allData.getResult() == 1) {
                        showToast("上传成功");
                        finish();
                    }else{
                        if (allData.getError() != null) {
                            showToast(allData.getError().getMsg());
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    showToast("数据解析错误");
                }

            }
        });
    }
}
