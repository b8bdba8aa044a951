/*
 * Shows a form that completes a service for the order number passed in the "orderNo" extra, and
 * closes at once if that extra is missing. The user records two voice clips through
 * RecordVoiceActivity, may pick media and push targets in other screens, and must type at least 30
 * characters of text. Each screen reports back through onActivityResult, which updates fields and
 * views here. On confirm, both clips are uploaded. Once both uploads succeed, parseData calls
 * httpRequest, which posts the returned addresses, clip lengths, text, media JSON and push list.
 * On success the result is 99 and the screen closes.
 */
package com.garmenia.muniu.doctor.ui.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.util.DensityUtil;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.TimeUtil;
import com.and.base.util.ToastUtil;
import com.and.base.util.upload.OnUploadListener;
import com.and.base.util.upload.UploadTools;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.MediaBean;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.constants.HttpUrls;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.ui.management.RecordVoiceActivity;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.VoicePlayUtil;
import com.garmenia.muniu.doctor.utils.voice.SoundMeter;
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

public class ServiceFlowActivity extends BaseCommonAcitivty {

    /**
     * These type codes also serve as request codes for RecordVoiceActivity and select which
     * address parseData fills. They must differ from the two codes below so onActivityResult can
     * route each result.
     */
    public static final int TALK_RECORD = 0; //录音
    public static final int TALK_SUGGEST = 1; //建议

    public static final int REQUEST_CODE_MEDIA = 2; //上传图片，视频
    public static final int REQUEST_CODE_PUSH = 3; //推送至APP

    private EditText ev_suggest;
    private Button confirmBtn;
    private TextView tv_to_record_1;
    private TextView tv_record_voice;
    private TextView tv_to_record_2;
    private TextView tv_suggest_voice;
    private LinearLayout ll_record, ll_suggest;
    private SoundMeter soundMeter;
    private MediaPlayer mediaPlayer;

    private TextView tv_num;
    private String orderNo;
    private VoicePlayUtil voicePlayUtil;
    /**
     * Fixed cache paths, one per clip. Whether a clip has been recorded is judged only by whether
     * its file exists.
     */
    private String talkRecordPath;
    private String talkSuggestPath;

    /**
     * Filled by parseData with the text that each successful upload returns.
     */
    private String talkRecordUrl = "", talkSuggestUrl = "";
    private String fileName_record = "record";
    private String fileName_suggest = "suggest";

    private LinearLayout ll_images;
    private RelativeLayout ll_media, ll_push;
    /**
     * Both stay null until their picker screen returns. Each result replaces the whole list.
     */
    private ArrayList<MediaBean> mediaBeans;
    private ArrayList<String> pushList;

    private TextView tv_push;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_flow);

        talkRecordPath = FileCacheUtil.getInstance().getVoiceCacheDir()+ fileName_record +".amr";
        talkSuggestPath = FileCacheUtil.getInstance().getVoiceCacheDir()+ fileName_suggest +".amr";

        orderNo = getIntent().getStringExtra("orderNo");

        voicePlayUtil = VoicePlayUtil.getInstance(this);
        // With no order number there is nothing to submit, so the screen closes before any view is
        // set up, and the return skips the rest of onCreate.
        if (isNull(orderNo)) {
            finish();
            return;
        }
        // Deleting leftover clips means the existence checks in checkVoiceExits and on confirm
        // only see clips recorded on this screen.
        removeFile();
        initTitleView();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after the recorder closes, so each row shows its playback view once its clip
        // file exists.
        checkVoiceExits();
    }

    private void removeFile() {
        File file_record = new File(talkRecordPath);
        if(file_record.exists())file_record.delete();
        File file_suggest = new File(talkSuggestPath);
        if(file_suggest.exists())file_suggest.delete();
    }

    @Override
    protected void initView() {
        ev_suggest = (EditText) findViewById(R.id.ev_suggest);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);

        tv_to_record_1 = (TextView) findViewById(R.id.tv_to_record_1);
        tv_record_voice = (TextView) findViewById(R.id.tv_record_voice);
        tv_to_record_2 = (TextView) findViewById(R.id.tv_to_record_2);
        tv_suggest_voice = (TextView) findViewById(R.id.tv_suggest_voice);

        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_suggest = (LinearLayout) findViewById(R.id.ll_suggest);

        tv_num = (TextView) findViewById(R.id.tv_num);

        ll_images = (LinearLayout)findViewById(R.id.ll_images);
        ll_media = (RelativeLayout)findViewById(R.id.ll_media);
        ll_push = (RelativeLayout)findViewById(R.id.ll_push);
        tv_push = (TextView)findViewById(R.id.tv_push);

        // The tags hold each clip's length as an Integer. Seeding them with 0 lets the (int) casts
        // in click and the toString calls in httpRequest work before anything is recorded.
        tv_suggest_voice.setTag(0);
        tv_record_voice.setTag(0);

        ev_suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the raw length, spaces included, but confirm checks the
                // trimmed length. For example, 29 letters plus a trailing space show "30/30字" yet
                // are still rejected.
                tv_num.setText(editable.length() + "/30字");
            }
        });

    }

    private void setListener() {
        // Each view passes this activity as its listener, so every tap arrives in click and is
        // dispatched by view id.
        confirmBtn.setOnClickListener(this);
        tv_record_voice.setOnClickListener(this);
        tv_suggest_voice.setOnClickListener(this);

        ll_suggest.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        ll_push.setOnClickListener(this);
        ll_media.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        titleBarView.setTitleText("服务流程");
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.ll_push:
                PushListActivity.startActivity(this,REQUEST_CODE_PUSH);
                break;
            case R.id.ll_media:
                // Passes the current media list, which is null before the first pick.
                UploadMediaActivity.startActivity(this,REQUEST_CODE_MEDIA,mediaBeans);
                break;
            case R.id.ll_record:
                // The stored length is sent to the recorder, and the request code equals the type,
                // so onActivityResult knows which clip came back.
                int len_r = (int) tv_record_voice.getTag();
                Intent intent_r = new Intent(this, RecordVoiceActivity.class);
                intent_r.putExtra("type", TALK_RECORD);
                intent_r.putExtra("length", len_r);
                startActivityForResult(intent_r, TALK_RECORD);
                break;
            case R.id.ll_suggest:
                int len_s = (int) tv_suggest_voice.getTag();
                Intent intent_s = new Intent(this, RecordVoiceActivity.class);
                intent_s.putExtra("type", TALK_SUGGEST);
                intent_s.putExtra("length", len_s);
                startActivityForResult(intent_s, TALK_SUGGEST);
                break;
            case R.id.confirmBtn:

                File recordFile = new File(talkRecordPath);
                File suggestFile = new File(talkSuggestPath);

                // Text is checked first, then both clip files. The first failing check shows a
                // toast and stops before any upload starts.
                if(ev_suggest.getText().toString().trim().length() < 30){
                    ToastUtil.toasts(this, "症状描述/用药建议不能少于30个字");
                    return;
                }

                if (!recordFile.exists()) {
                    ToastUtil.toasts(this, "没有问诊过程录音");
                    return;
                }
                if (!suggestFile.exists()) {
                    ToastUtil.toasts(this, "没有医生建议/处方录音");
                    return;
                }

                // Counters are reset before both uploads start. parseData counts the successes and
                // posts the form once finishedNum reaches fileNum.
                fileNum = 2;
                finishedNum = 0;
                uploadFile(talkRecordPath,TALK_RECORD);
                uploadFile(talkSuggestPath,TALK_SUGGEST);

                break;
            case R.id.tv_record_voice:
                voicePlayUtil.start(tv_record_voice,talkRecordPath);
                break;
            case R.id.tv_suggest_voice:
                voicePlayUtil.start(tv_suggest_voice,talkSuggestPath);
                break;
        }
    }

    /**
     * fileNum is the number of uploads expected this round; finishedNum is how many have succeeded
     * so far.
     */
    private int fileNum;
    int finishedNum = 0;

    private void uploadFile(String filePath, final int talkType) {
        Map<String, String> params = new HashMap<String, String>();
        // Takes the part after the last slash as the name, e.g. "/cache/voice/record.amr" gives
        // "record.amr".
        int nameStart = filePath.lastIndexOf("/") + 1;
        int nameEnd = filePath.length();
        String filename = filePath.substring(nameStart, nameEnd);
        params.put("filename", filename);

        File file = new File(filePath);
        // The clip goes in form field "file", and its name goes in the "filename" parameter.
        UploadTools.getInstance().uploadFile(file, HttpUrls.fileUploadUrl, params, "file", new OnUploadListener() {
            @Override
            public void initUpload(int fileSize) {
                // Both uploads call this, and the dialog is shown through runOnUiThread. It is
                // closed either by a failure or cancel branch, or by httpRequest's onFinish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog();
                    }
                });
            }

            @Override
            public void onUploadProcess(int uploadSize) {
            }

            @Override
            public void onUploadDone(int responseCode, final String message, final String response) {
                // A response code of 1 means success, and message is handed to parseData as the
                // uploaded file's address.
                if (responseCode == 1) {
                    parseData(message,talkType);
                } else {
                    // A failed upload is not counted, so this round never reaches httpRequest.
                    // Confirming again restarts both uploads with fresh counters.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toasts(ServiceFlowActivity.this, message);
                            dismissLoadingDialog();
                        }
                    });

                }
            }

            @Override
            public void onUploadCancer(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toasts(ServiceFlowActivity.this, "取消提交");
                        dismissLoadingDialog();
                    }
                });

            }
        });
    }

    /**
     * Synchronized so the two completions update the counter and addresses one at a time. Any type
     * other than TALK_RECORD fills the suggestion address. Example: the record clip finishes
     * (count 1), then the suggestion clip finishes (count 2, which is at least 2), and the form is
     * posted.
     */
    private synchronized void parseData(String url, int talkType) {

        finishedNum ++;
        if(talkType == TALK_RECORD){
            talkRecordUrl = url;
        }else {
            talkSuggestUrl = url;
        }

        if(finishedNum >= fileNum){
            httpRequest();
        }
    }

    private void httpRequest() {
        List<Param> params = new ArrayList<>();
        params.addAll(CommonHttpParams.getParams(this));
        params.add(new Param("orderno", orderNo));
        params.add(new Param("askvoice", talkRecordUrl));
        // Lengths come from the view tags as text, e.g. tag 12 becomes "12", or "0" if
        // setRecordTime never ran.
        params.add(new Param("askvoicelen", tv_record_voice.getTag().toString()));
        params.add(new Param("suggest", ev_suggest.getText().toString().trim()));
        params.add(new Param("suggestvoice", talkSuggestUrl));
        params.add(new Param("suggestvoicelen", tv_suggest_voice.getTag().toString()));

        // Builds one JSON object per media item with "picture", "url" and a "type" key.
        if(mediaBeans != null && mediaBeans.size() > 0){
            JSONArray array = new JSONArray();
            try {
                for(int i = 0 ; i < mediaBeans.size(); i ++){
                    JSONObject json = new JSONObject();
                    MediaBean bean = mediaBeans.get(i);
                    json.put("picture",bean.getPicUrl());
                    json.put("url",bean.getUrl());
                    // Type 2 maps to "video" and type 1 to "picture". Any other type gets no
                    // "type" key.
                    if(bean.getType() == 2){
                        json.put("type","video");
                    }else if(bean.getType() == 1){
                        json.put("type","picture");
                    }
                    array.put(json);
                }

                params.add(new Param("yingxiang", array.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(pushList != null && pushList.size() > 0){
            // Joins the targets with commas and no trailing comma, e.g. ["a","b","c"] gives
            // "a,b,c".
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < pushList.size(); i ++){
                buffer.append(pushList.get(i));
                if(i < pushList.size() -1){
                    buffer.append(",");
                }
            }
            params.add(new Param("push", buffer.toString()));
        }

        BcjmHttp.postAsyn("http://203.0.113.10:15055/yiliao/doctor/servicefinish.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onFinish() {
                // Closes the loading dialog opened by the uploads, whether the post succeeded or
                // failed.
                dismissLoadingDialog();
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), "提交失败:" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // Only a result of 1 counts as success. Otherwise the toast shows the server's
                // error text, or nothing after the prefix when the response is null.
                if (response != null && response.getResult() == 1) {
                    ToastUtil.toasts(getApplicationContext(),"提交成功");
                    setResult(99);
                    finish();
                } else {
                    ToastUtil.toasts(getApplicationContext(), "提交失败:" + (response != null ? response.getError().getMsg() : ""));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release runs only for a non-null object. An IllegalStateException from a player in
        // the wrong state is caught so the teardown still ends.
        try {
            if (voicePlayUtil != null){
                voicePlayUtil.destory();
                voicePlayUtil = null;
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (soundMeter != null) {
                soundMeter.stop();
                soundMeter = null;
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Cleared outside the try, so the reference is dropped even if stop threw.
        mediaPlayer = null;
    }

    /**
     * For each clip, shows either the "record" prompt or the playback view, depending only on
     * whether its file exists.
     */
    private void checkVoiceExits() {
        File recordFile = new File(talkRecordPath);
        File suggestFile = new File(talkSuggestPath);

        if (recordFile.exists()) {
            tv_to_record_1.setVisibility(View.GONE);
            tv_record_voice.setVisibility(View.VISIBLE);
        } else {
            tv_to_record_1.setVisibility(View.VISIBLE);
            tv_record_voice.setVisibility(View.GONE);
        }

        if (suggestFile.exists()) {
            tv_to_record_2.setVisibility(View.GONE);
            tv_suggest_voice.setVisibility(View.VISIBLE);
        } else {
            tv_to_record_2.setVisibility(View.VISIBLE);
            tv_suggest_voice.setVisibility(View.GONE);
        }
    }

    /**
     * The text shows the length formatted by TimeUtil. The raw value goes in the tag, which is
     * submitted and passed to the next recorder launch.
     */
    private void setRecordTime(int type, int len) {
        String time = TimeUtil.getTimeLength(len);
        if (type == TALK_RECORD) {
            tv_record_voice.setText("" + time);
            tv_record_voice.setTag(len);
        } else {
            tv_suggest_voice.setText("" + time);
            tv_suggest_voice.setTag(len);
        }
    }

    private void setMeidaImages() {

        // The row is rebuilt from scratch on every media result, so no stale thumbnails remain.
        ll_images.removeAllViews();

        if(mediaBeans != null && mediaBeans.size() >0){

            for (int i = 0; i <mediaBeans.size() ; i++) {
                MediaBean bean = mediaBeans.get(i);
                if(bean.getType() == 0){
                    continue;
                }
                ImageView iv = new ImageView(this);
                ImageLoader.getInstance().displayImage("file://" + bean.getPicPath(),iv);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dipToPixels(this,40),DensityUtil.dipToPixels(this,40));
                params.rightMargin = DensityUtil.dipToPixels(this,5);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(params);
                ll_images.addView(iv);
            }
        }
    }

    private void setPushList(){

        // A null list leaves the label unchanged; an empty list sets it to an empty string.
        if(pushList != null){
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < pushList.size(); i ++){
                buffer.append(pushList.get(i));
                if(i < pushList.size() -1){
                    buffer.append(",");
                }
            }

            tv_push.setText(buffer.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data nothing changes here, and onResume still refreshes the clip views.
        if(data == null)return;
        Log.e("Alex","onActivityResult" + requestCode + "---" + data.getIntExtra("time",0));

        // Visibility is refreshed first, then the request code selects which single field to
        // update.
        checkVoiceExits();

        if (requestCode == TALK_RECORD && data != null) {
            int len = data.getIntExtra("time", 0);
            setRecordTime(TALK_RECORD, len);
        } else if (requestCode == TALK_SUGGEST && data != null) {
            int len = data.getIntExtra("time", 0);
            setRecordTime(TALK_SUGGEST, len);
        } else if(requestCode == REQUEST_CODE_MEDIA && data != null){

            // The returned list replaces the previous selection, and the thumbnails are rebuilt
            // from it.
            mediaBeans = (ArrayList<MediaBean>) data.getSerializableExtra("data");
            setMeidaImages();

        } else if(requestCode == REQUEST_CODE_PUSH && data != null){
            pushList = (ArrayList<String>) data.getSerializableExtra("data");
            setPushList();
        }
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }
}
