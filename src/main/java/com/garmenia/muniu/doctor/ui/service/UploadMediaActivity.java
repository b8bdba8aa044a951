/*
 * Lets the user collect up to three pictures or short videos and shows them in a horizontal list.
 * It uploads any item that still lacks a server URL, then either hands the list back to the
 * launching screen or posts it as a share for an order. Items enter mediaBeanList through the crop
 * callback for pictures and through showBitmap for videos. MyAdapter draws that same list object,
 * so every add or remove is followed by notifyDataSetChanged. Pressing the right title button
 * starts one upload per missing URL and counts them in uploadAllNum; each success writes its URL
 * back into the list and calls checkUploadResult, which acts once finishedNum catches up. Whether
 * orderNo was supplied decides the ending: without it finishResult returns the list, with it
 * submitShare sends the list to the server.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.ImageTools;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.and.base.util.corp.CropFileUtils;
import com.and.base.util.corp.CropHandler;
import com.and.base.util.corp.CropHelper;
import com.and.base.util.corp.CropParams;
import com.and.base.view.gallery.AnimationRect;
import com.and.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.MediaBean;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.FileUploadUtils;
import com.garmenia.muniu.doctor.utils.video.VideoCameraActivity;
import com.garmenia.muniu.doctor.utils.video.VideoPlayActivity;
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

/**
 * 上传图片或视频
 *
 */
public class UploadMediaActivity extends BaseCommonAcitivty {


    /**
     * Each dialog is built on first use and kept, so later clicks show the same dialog with the
     * same listeners.
     */
    private Dialog dialogPhoto;
    private Dialog dialogVideo;
    private Dialog dialogPhotoAndVideo;
    /**
     * Number of uploads started by the latest upload press; a video lacking both URLs counts
     * twice, once for its thumbnail and once for the file.
     */
    private int uploadAllNum = 0;
    /**
     * Successful uploads reported since the latest upload press; reset together with uploadAllNum
     * and compared against it in checkUploadResult.
     */
    private int finishedNum = 0;

    /**
     * Request codes matched in onActivityResult; the photo paths use 129 and 130 instead and leave
     * those results to CropHelper.handleResult.
     */
    public static final int REQUEST_VIDEO_GALLERY = 120;
    public static final int REQUEST_VIDEO_CAPTURE = 121;
    /**
     * The adapter holds this same object, so changes here appear after notifyDataSetChanged; type
     * 1 entries are pictures and type 2 entries videos, as the bind switch reads them.
     */
    private ArrayList<MediaBean> mediaBeanList;
    private RecyclerView recyclerView;
    private TextView tv_photo;
    private TextView tv_video;
    private TextView tv_tips;
    /**
     * Empty or absent means the screen returns its list to the caller; otherwise the gathered
     * media is posted as a share for this order.
     */
    private String orderNo;
    private MyAdapter adapter;
    /**
     * One parameter set serves every photo pick, so the crop file at its uri is cleared before
     * each gallery or camera intent is built.
     */
    private CropParams cropParams;

    /**
     * 视频最大的时长限制
     */
    private static final int VIDEO_MAX_DURATION = 10000;

    /**
     * Receives the results that CropHelper.handleResult passes on from onActivityResult; only a
     * successful crop adds an item, while cancel and failure leave the list unchanged.
     */
    private CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(Uri uri) {
            MediaBean mediaBean = new MediaBean();
            // 1: 图片
            mediaBean.setType(1);
            // Only the local path is known at this point; picUrl stays empty, so the next upload
            // press sends this picture.
            mediaBean.setPicPath(uri.getPath());
            mediaBeanList.add(mediaBean);
            adapter.notifyDataSetChanged();
        }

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
            return UploadMediaActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadmedia);
        // May be null when the share overload launched the screen; initView replaces null with an
        // empty list before the adapter receives it.
        mediaBeanList = (ArrayList<MediaBean>) getIntent().getSerializableExtra("data");
        orderNo=getIntent().getStringExtra("orderNo");
        cropParams = new CropParams();
        // initTitleView runs before initView, but its buttons can only fire after layout, by which
        // time initView has created the list.
        initTitleView();
        initView();
    }


    /**
     * Opens the screen in return mode with media already picked; items that already carry URLs are
     * skipped by the upload press.
     */
    public static void startActivity(Activity act, int requestCode,ArrayList<MediaBean> data) {
        Intent intent = new Intent(act, UploadMediaActivity.class);
        intent.putExtra("data", data);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen in share mode; no list is passed, so it starts empty.
     */
    public static void startActivity(Activity act, int requestCode,String orderNo) {
        Intent intent = new Intent(act, UploadMediaActivity.class);
        intent.putExtra("orderNo", orderNo);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        
        // Share mode hides the video button and swaps the hint text.
        if(TextUtils.isEmpty(orderNo)){
            tv_tips.setText(R.string.tips_upload_media);
            tv_video.setVisibility(View.VISIBLE);
        }else{
            tv_tips.setText(R.string.tips_upload_share);
            tv_video.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(true);

        if (mediaBeanList == null)
            mediaBeanList = new ArrayList<>();

        adapter = new MyAdapter(this, mediaBeanList);
        // Item ids come from getItemId, which returns the row position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        tv_photo.setOnClickListener(this);
        tv_video.setOnClickListener(this);

    }

    @Override
    protected void initTitleView() {
        if (titleBarView != null) {
            titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            titleBarView.setBtnLeftText("取消");
            titleBarView.setBtnRightText("上传");
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel empties the list first, so the caller receives RESULT_OK with an
                    // empty list rather than the picked items.
                    mediaBeanList.clear();
                    finishResult();
                }
            });

            titleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaBeanList == null || mediaBeanList.size() == 0) {
                        showToast("请添加需要上传的影像");
                        return;
                    }

                    // Counters restart on every press, so a press after a failed upload counts
                    // only the items still missing URLs.
                    uploadAllNum = 0;
                    finishedNum = 0;

                    // Example: one new picture and one new video give uploadAllNum 3 (the picture,
                    // the video thumbnail and the video file); items already holding URLs add
                    // nothing.
                    for (int i = 0; i < mediaBeanList.size(); i++) {
                        MediaBean mb = mediaBeanList.get(i);
                        // 2: 视频, 1: 图片
                        if (mb.getType() == 2) {
                            if (TextUtils.isEmpty(mb.getPicUrl())) {
                                uploadPic(mb);
                                uploadAllNum++;
                            }
                            if (TextUtils.isEmpty(mb.getUrl())) {
                                uploadVideo(mb);
                                uploadAllNum++;
                            }
                        } else if (mb.getType() == 1) {
                            if (TextUtils.isEmpty(mb.getPicUrl())) {
                                uploadPic(mb);
                                uploadAllNum++;
                            }
                        }
                    }

                    // Nothing left to send, so checkUploadResult runs at once: it returns the list
                    // to the caller, or in share mode sends the share again.
                    if (uploadAllNum == 0) {
                        checkUploadResult();
                        return;
                    } else {
                        // Each upload call also shows the loading dialog; it stays up until a
                        // failure or the end of the batch dismisses it.
                        showLoadingDialog();
                    }

                }
            });
        }
    }

    @Override
    protected void click(View v) {
        int id = v.getId();
        if (id == R.id.tv_photo) {
            // Three items is the cap, matching the adapter, which shows its add slot only while
            // fewer than three are listed.
            if (mediaBeanList.size() >= 3) {
                showToast("最多只能上传3个影像");
                return;
            }
            if (dialogPhoto == null) {
                dialogPhoto = DialogUtil.getTakePhotoDialog(UploadMediaActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //相册选择照片
                        CropHelper.clearCachedCropFile(cropParams.uri);
                        // The new pick writes to cropParams.uri, so any crop file left there from
                        // an earlier pick is removed first.
                        Intent intent = CropHelper.buildFromGalleryIntent(cropParams);
                        // 129 and 130 come back to onActivityResult, where CropHelper.handleResult
                        // receives them.
                        startActivityForResult(intent, 129);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拍照选择照片
                        CropHelper.clearCachedCropFile(cropParams.uri);
                        Intent intent = CropHelper.buildCaptureIntent(UploadMediaActivity.this, cropParams.uri);
                        startActivityForResult(intent, 130);
                    }
                });
            }
            dialogPhoto.show();
        } else if (id == R.id.tv_video) {
            if (mediaBeanList.size() >= 3) {
                showToast("最多只能上传3个影像");
                return;
            }
            if (dialogVideo == null) {
                dialogVideo = DialogUtil.getTakeVideoDialog(UploadMediaActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //相册选择视频
                        getVideo();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onActivityResult reads the video_path and video_time extras from this
                        // activity's answer.
                        startActivityForResult(new Intent(UploadMediaActivity.this, VideoCameraActivity.class), REQUEST_VIDEO_CAPTURE);
                    }
                });
            }
            dialogVideo.show();
        }
    }

    /**
     * Asks any app handling ACTION_GET_CONTENT for a video; the chosen item comes back under
     * REQUEST_VIDEO_GALLERY.
     */
    private void getVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO_GALLERY);
    }

    /**
     * 获取文件对应得时长
     *
     * @param path
     * @return int
     */
    private int getVideoDuration(String path) {
        // Returns the length in milliseconds as METADATA_KEY_DURATION reports it; any failure,
        // including missing metadata that makes parseInt throw, leaves 0, which then passes the
        // length check.
        Logger.d(TAG, path);
        int duration = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            String durationText = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            duration = Integer.parseInt(durationText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released on every path, success or failure.
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return duration;
    }

    /**
     * Returns the frame getFrameAtTime picks when no time is given, or null when the file cannot
     * be read; showBitmap adds nothing on null.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to CropHelper first, which handles the photo request codes through
        // cropHandler; the branches below handle the two video codes.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);


        // Gallery video: the content Uri becomes a file path so MediaMetadataRetriever can read
        // its length. Example: 8500 ms passes the 10000 limit and is stored as 8500 / 1000 = 8,
        // while 12000 ms is refused with a toast.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_VIDEO_GALLERY && data != null) {
            String videoPath = CropFileUtils.getSmartFilePath(this, data.getData());
            int duration = getVideoDuration(videoPath);
            Logger.d(TAG, videoPath + "   duration:" + duration);
            if (duration <= VIDEO_MAX_DURATION) {//10s
                showBitmap(videoPath, duration / 1000);
            } else {
                showToast("视频时长不能超过10秒");
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE && data != null) {
            String videoPath = data.getStringExtra("video_path");
            int videoLen = data.getIntExtra("video_time", 0);

            if (videoLen <= VIDEO_MAX_DURATION) {//10s
                showBitmap(videoPath, videoLen);
            } else {
                showToast("视频时长不能超过10秒");
            }
        }
    }

    /**
     * 将视频第一帧图片加入集合
     *
     * @param videoPath
     * @param videoLen
     */
    private void showBitmap(String videoPath, int videoLen) {
        // The first frame is written out as a compressed file, so the list and the later upload
        // work from a path, as they do for a picture item.
        Bitmap bitmap = getVideoThumbnail(videoPath);
        if (bitmap != null) {

            // The current time in the name keeps thumbnails from separate videos apart in the
            // cache directory.
            String filePath = FileCacheUtil.getInstance().getPicCacheDir() + "thumbnail_" + System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);

            ImageTools.compressBmpToFile(bitmap, file);

            MediaBean data = new MediaBean();
            // 2: 视频
            data.setType(2);
            data.setPath(videoPath);
            // picPath holds the thumbnail and path holds the video, so uploadPic and uploadVideo
            // each find their own file in the same item.
            data.setPicPath(file.getAbsolutePath());
            data.setVideoLen(videoLen);
            mediaBeanList.add(data);
            adapter.notifyDataSetChanged();
            // Recycled only after compression, since the file now holds all the list needs.
            bitmap.recycle();
        }

    }

    private void finishResult() {
        // Reusing the launching intent also sends back its other extras, with data replaced by the
        // current list.
        Intent data = getIntent();
        data.putExtra("data", mediaBeanList);
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    /**
     * Called once per successful upload, or once when an upload press finds nothing to send.
     * Failures never call it, so the batch only completes after every started upload has succeeded.
     */
    private synchronized void checkUploadResult() {
        finishedNum++;
        // Example: with uploadAllNum 3, the third success makes finishedNum 3 and ends the batch;
        // with nothing to send, uploadAllNum is 0 and the single call makes finishedNum 1, which
        // also ends it.
        if (finishedNum >= uploadAllNum) {
            dismissLoadingDialog();
            if(TextUtils.isEmpty(orderNo)){
                finishResult();
            }else{
                submitShare();
            }
        }
    }

    /**
     * 上传视频到服务器
     *
     * @param mb
     */
    private void uploadVideo(final MediaBean mb) {
        showLoadingDialog();

        Map<String, String> params = new HashMap<String, String>();
        String path = mb.getPath();
        String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
        params.put("filename", filename);


        // Uploads the video file itself; its thumbnail is uploaded separately by uploadPic.
        FileUploadUtils.getInstance().uploadFile(path, "video", new FileUploadUtils.UpLoadListener() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String filePath) {
                super.onSuccess(filePath);
                // The URL goes to the first entry with the same video path, found by search rather
                // than by index, because removals can shift positions while the upload runs.
                for (int i = 0; i < mediaBeanList.size(); i++) {
                    MediaBean bean = mediaBeanList.get(i);
                    if (mb.getPath().equals(bean.getPath())) {
                        mediaBeanList.get(i).setUrl(filePath);
                        break;
                    }
                }
                checkUploadResult();
            }

            @Override
            public void onFail() {
                super.onFail();
                // A failure closes the dialog but never calls checkUploadResult, so the screen
                // stays open; a new upload press retries only the items still lacking URLs.
                dismissLoadingDialog();
                ToastUtil.toastL(UploadMediaActivity.this, "上传照片失败");
            }
        });
    }

    /**
     * 上传图片到服务器
     *
     * @param mb
     */
    private void uploadPic(final MediaBean mb) {
        showLoadingDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Decoding and compressing run off the UI thread; the upload call itself is made
                // back on the UI thread.
                Bitmap bitmap = CropHelper.decodeUriAsBitmap(UploadMediaActivity.this, Uri.parse(mb.getPicPath()));
                // A timestamp and the picture's own name keep each compressed copy separate in the
                // picture cache directory, also for pictures compressed in the same millisecond.
                final File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + System.currentTimeMillis() + "_" + new File(mb.getPicPath()).getName());
                // Only the temporary compressed copy is marked for deletion when the JVM exits;
                // the original picture file is left alone.
                file.deleteOnExit(); //只要程序结束就会执行删除操作
                Map<String, String> params = new HashMap<String, String>();
                String fileName = file.getName();
                params.put("filename", fileName);

                ImageTools.compressBmpToFile(bitmap, file);

                UploadMediaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUploadUtils.getInstance().uploadFile(file.getPath(), "image", new FileUploadUtils.UpLoadListener() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(String filePath) {
                                super.onSuccess(filePath);
                                for (int i = 0; i < mediaBeanList.size(); i++) {
                                    MediaBean bean = mediaBeanList.get(i);
                                    // Matched by the original picPath, not the compressed copy's
                                    // path, because the list holds the original; the URL goes to
                                    // the first match.
                                    if (mb.getPicPath().equals(bean.getPicPath())) {
                                        mediaBeanList.get(i).setPicUrl(filePath);
                                        break;
                                    }
                                }
                                checkUploadResult();
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                                // As with the video upload, failure leaves the batch unfinished
                                // and only closes the dialog.
                                dismissLoadingDialog();
                                ToastUtil.toastL(UploadMediaActivity.this, "上传照片失败");
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the order number with the common parameters and a JSON array of every listed item; it
     * is only reached after checkUploadResult has counted every started upload as successful.
     */
    private void submitShare() {
        showLoadingDialog();

        List<Param> params = new ArrayList<Param>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("orderno", orderNo));

        if (mediaBeanList != null && mediaBeanList.size() > 0) {
            JSONArray arrays = new JSONArray();
            try {
                for (int i = 0; i < mediaBeanList.size(); i++) {
                    JSONObject jObject = new JSONObject();
                    MediaBean mediaBean = mediaBeanList.get(i);
                    // Both keys are written for every item; a picture item has a url only if its
                    // bean already held one, since no upload here sets it.
                    jObject.put("picture", mediaBean.getPicUrl());
                    jObject.put("url", mediaBean.getUrl());
                    // Types other than 1 and 2 get no type key.
                    if (mediaBean.getType() == 2) {
                        jObject.put("type", "video");
                    } else if (mediaBean.getType() == 1) {
                        jObject.put("type", "picture");
                    }
                    arrays.put(jObject);
                }
                // If building the JSON throws, the share parameter is left out and the request is
                // still sent.
                params.add(new Param("share", arrays.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/serviceshare.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissLoadingDialog();
                showToast("上传失败");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                dismissLoadingDialog();
                try {
                    // Result 1 closes the screen without finishResult, so no list is put into a
                    // result here.
                    if (response.getResult() == 1) {
                        showToast("上传成功");
                        UploadMediaActivity.this.finish();
                    } else {
                        // Other results show the server's message when one is given; otherwise
                        // nothing is shown.
                        if (response.getError() != null)
                            showToast(response.getError().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据解析错误");
                }
            }
        });

    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }


    //************************************** adapter ***************************************

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        /**
         * Each row shows the thumbnail, a remove icon, and a play marker for videos.
         */
        public class Holder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageView iv_close;
            public ImageView iv_video_play;

            public Holder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.image);
                iv_close = (ImageView) v.findViewById(R.id.iv_close);
                iv_video_play = (ImageView) v.findViewById(R.id.iv_video_play);
            }
        }

        private Context context;
        private List<MediaBean> list;

        public MyAdapter(Context ct, List<MediaBean> list) {
            context = ct;
            this.list = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_add_photo_or_video, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            MediaBean bean = null;
            // Positions past the end of the list, which exist only as the trailing add slot from
            // getItemCount, get a new MediaBean that the switch draws by its type; type 0 is the
            // add button.
            if (position >= list.size()) {
                bean = new MediaBean();
            } else {
                bean = list.get(position);
            }

            // Both icons are reset before the switch because rows are recycled; otherwise a
            // picture row reused for the add slot would keep its close icon.
            holder.iv_close.setVisibility(View.GONE);
            holder.iv_video_play.setVisibility(View.GONE);

            // 0: 添加按钮, 1: 图片, 2: 视频
            switch (bean.getType()) {
                case 0:
                    holder.image.setImageResource(R.drawable.add_media);
                    break;
                case 1:
                    holder.iv_close.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + bean.getPicPath(), holder.image);
                    break;
                case 2:
                    holder.iv_close.setVisibility(View.VISIBLE);
                    holder.iv_video_play.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + bean.getPicPath(), holder.image);
                    break;

            }

            // Final copy for the click listener below, which runs long after this bind.
            final MediaBean mediaBean = bean;


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the video player, a one-image gallery animated from this
                    // thumbnail, or the combined menu for the add slot.
                    switch (mediaBean.getType()) {
                        case 2:
                            VideoPlayActivity.startActivity(context, mediaBean.getPath(), null);
                            break;
                        case 1:
                            final ArrayList<AnimationRect> rectList = new ArrayList<AnimationRect>();
                            ArrayList<String> urlList = new ArrayList<String>();
                            AnimationRect rect = AnimationRect.buildFromImageView(UploadMediaActivity.this, holder.image);
                            rectList.add(rect);
                            urlList.add("file://" + mediaBean.getPicPath());
                            Intent intent = GalleryAnimationActivity.newIntent(UploadMediaActivity.this, urlList, rectList, 0);
                            startActivity(intent);
                            break;
                        case 0:
                            // This menu offers both pictures and videos; it is built once and
                            // kept, like the other dialogs.
                            if (dialogPhotoAndVideo == null) {
                                dialogPhotoAndVideo = DialogUtil.getTakeMenu4Dialog(UploadMediaActivity.this,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //相册选择照片
                                                CropHelper.clearCachedCropFile(cropParams.uri);
                                                Intent intent = CropHelper.buildFromGalleryIntent(cropParams);
                                                startActivityForResult(intent, 129);
                                            }
                                        },

                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //拍照选择照片
                                                CropHelper.clearCachedCropFile(cropParams.uri);
                                                Intent intent = CropHelper.buildCaptureIntent(UploadMediaActivity.this, cropParams.uri);
                                                startActivityForResult(intent, 130);
                                            }
                                        },

                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //相册选择视频
                                                getVideo();
                                            }
                                        },

                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivityForResult(new Intent(UploadMediaActivity.this, VideoCameraActivity.class), REQUEST_VIDEO_CAPTURE);
                                            }
                                        }
                                );
                            }
                            dialogPhotoAndVideo.show();
                            break;
                    }

                }
            });

            // Removes the bound position from the shared list; notifyDataSetChanged then rebinds
            // every row with fresh positions, and the add slot returns once fewer than three items
            // remain.
            holder.iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });

        }


        @Override
        public int getItemCount() {
            // Example: two items give three rows, the last being the add slot; three items give
            // three rows and no add slot.
            int count = list == null ? 0 : list.size();
            return count < 3 ? count + 1 : count;
        }

        public List<MediaBean> getList() {
            return list;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, and initView's setHasStableIds(true) uses these values.
            return position;
        }

    }

}
