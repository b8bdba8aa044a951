/*
 * Records, replays and returns one voice clip for one of two slots, chosen by the integer "type"
 * extra, which indexes the parallel titles, contents, recordTips and fileNames arrays of length
 * two. The clip sits at a fixed .amr path in the voice cache directory, so whether that file
 * exists is part of the screen state. The record button starts recording when there is no file and
 * nothing is recording, stops a running recording, and returns the result once a file exists. A
 * SoundMeter writes the file while a one-second Timer updates the elapsed seconds kept in
 * tv_time's tag, and a MediaPlayer replays the file.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.voice.SoundMeter;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVoiceActivity extends BaseCommonAcitivty {

    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================常量
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */
    public static final int RESULT_CODE_RECORD = 99;
    /**
     * Result codes passed to setResult by doneRecord: RESULT_CODE_RECORD when type is 0, this one
     * for every other type.
     */
    public static final int RESULT_CODE_SUGGEST = 98;
    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================变量
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */

    private String title;
    private String content;
    /**
     * Slot index read from the launch intent; it indexes the four string arrays below, so only 0
     * and 1 work.
     */
    private int type;
    /**
     * Built in initData as voice cache dir + fileName + ".amr"; whether this file exists decides
     * what the record button does and what it shows.
     */
    private String filePath;
    private String fileName;
    private String[] titles = new String[]{"问诊过程录音", "医生建议/处方录音"};
    /**
     * Despite the field names, initData shows contents[type] in tv_record_title and
     * recordTips[type] in tv_record_content, while titles feeds the title bar.
     */
    private String[] contents = new String[]{"问诊录音,请将手机麦克风对着患者，以保证录音的清晰度", "医生建议/处方录音"};
    private String[] recordTips = new String[]{"为了保证出诊质量，请完成以下工作内容：\n初步诊断和筛查\n症状解释\n用药指导\n知识普及\n心理关怀", "为了保证出诊质量和更好的执行医生建议，请用普通话录音并保持录音清晰完整的用药指导"};
    private String[] fileNames = new String[]{"record", "suggest"};
    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================控件变量
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */
    private Button btn_back;
    private Button btn_voice_again;
    private CheckBox btn_voice_play;
    private TextView tv_record_title;
    private TextView tv_record_content;
    private TextView tv_time;
    private CheckBox btn_voice_record;

    /**
     * Counts recording seconds; it is replaced each time recording starts and cancelled on stop or
     * destroy.
     */
    private Timer timer;

    /*
    * 录音控制
    * */
    private SoundMeter soundMeter;
    /**
     * True only between a successful soundMeter.start and stopRecord; the click handlers check it
     * to block playback and to choose the record action.
     */
    private boolean isRecording;
    private MediaPlayer mediaPlayer;

    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================重写的父类方法
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown, so the screen does not sleep during
        // a long recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_voice_record);
        // Must be read before initTitleView and initData, since both index arrays with it; a
        // missing extra gives 0.
        type = getIntent().getIntExtra("type", 0);
        initTitleView();
        initView();
        initData();
    }

    /**
     * Uses plain startActivity, so no result reaches the caller; a caller that wants the returned
     * "time" must start this screen for a result itself.
     */
    public static void enterRecordActivity(Context context, int type) {
        Intent intent = new Intent(context, RecordVoiceActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

        btn_back = (Button) findViewById(R.id.btn_back);
        tv_record_title = (TextView) findViewById(R.id.tv_record_title);
        tv_record_content = (TextView) findViewById(R.id.tv_record_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_voice_again = (Button) findViewById(R.id.btn_voice_again);
        btn_voice_record = (CheckBox) findViewById(R.id.btn_voice_record);
        btn_voice_play = (CheckBox) findViewById(R.id.btn_voice_play);

        btn_back.setOnClickListener(this);
        btn_voice_again.setOnClickListener(this);
        btn_voice_record.setOnClickListener(this);
        btn_voice_play.setOnClickListener(this);

    }

    private void initData() {

        // Prior length in seconds, 0 when absent; it is kept in tv_time's tag, which doneRecord
        // later returns.
        int time = getIntent().getIntExtra("length", 0);
        tv_record_title.setText(contents[type]);
        tv_record_content.setText(recordTips[type]);
        fileName = fileNames[type];
        filePath = FileCacheUtil.getInstance().getVoiceCacheDir() + fileName + ".amr";
        tv_time.setTag(time);
        setRecordTime(time);

        // A file left from an earlier visit puts the button in its checked "save" state, so the
        // next tap returns the result instead of recording again.
        if (new File(filePath).exists()) {
            btn_voice_record.setChecked(true);
            setRecordButtonText();
        }
    }

    @Override
    protected void initTitleView() {
        if (showTitleBar()) {
            titleBarView.setTitleText(titles[type]);
            titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_voice_again:
                // Re-recording is refused during playback. After confirmation the recording is
                // stopped, the file deleted and the counter reset; unchecking and then
                // performClick makes the record handler see no file and start a new recording.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    DialogUtil.showConfirmDialog(this, "确定重新录音?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isRecording) {
                                stopRecord();
                            }
                            removeFile();
                            btn_voice_record.setChecked(false);
                            setRecordTime(0);
                            setRecordButtonText();
                            btn_voice_record.performClick();

                        }
                    });
                } else {
                    ToastUtil.toasts(RecordVoiceActivity.this, "正在试听，请先结束试听");
                }

                break;
            case R.id.btn_voice_record:
                File file = new File(filePath);
                // Three outcomes: while recording, it stops and stays checked so the label becomes
                // "save"; when idle with a file, doneRecord returns the result; when idle with no
                // file, recording starts.
                if (file.exists() || isRecording) {
                    if (isRecording) {
                        // The CheckBox toggles itself on click, so it is forced back to checked
                        // after stopping.
                        btn_voice_record.setChecked(true);
                        stopRecord();
                    } else if (file.exists() && !isRecording) {
                        doneRecord();
                    }
                } else if (!file.exists() && !isRecording) {
                    startRecord();
                }
                setRecordButtonText();
                break;
            case R.id.btn_voice_play:
                // During recording the auto-toggled play box is unchecked again; otherwise each
                // tap toggles between stopPlay and playMusic.
                if (isRecording) {
                    ToastUtil.toasts(RecordVoiceActivity.this, "正在录音中，无法试听");
                    btn_voice_play.setChecked(false);
                } else {
                    // 试听
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        stopPlay();
                    } else {
                        playMusic();
                    }
                }
                break;

        }
    }

    /*=>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    =========================私有方法
   =>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */

    /**
     * 完成录音
     */
    private void doneRecord() {
        Intent intent = new Intent();
        // Unboxes the Integer that initData or setRecordTime stored in the tag; after 75 ticks the
        // result carries time=75.
        intent.putExtra("time", ((Integer) tv_time.getTag()).intValue());
        setResult(type == 0 ? RESULT_CODE_RECORD : RESULT_CODE_SUGGEST, intent);
        finish();
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // Created once and reused for every later recording.
        if (soundMeter == null) {
            soundMeter = new SoundMeter();
        }
        // A running playback is stopped and the play box unchecked before the recorder starts.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            btn_voice_play.setChecked(false);
        }
        // Only when start reports success does the timer run and isRecording become true; on
        // failure a toast shows and showSettingDialog checks the record permission.
        if (soundMeter.start(filePath)) {
            // Cancels any earlier timer so that only one counter ticks.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        // The counter lives in each new task, so every recording counts from 0;
                        // with delay 0 the first tick runs at once, so the display reads 1'' right
                        // away and then adds one every 1000 ms.
                        int time = 0;

                        @Override
                        public void run() {
                            time++;
                            // The Timer thread may not touch views, so the text update is posted
                            // to the UI thread.
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            setRecordTime(time);
                                        }
                                    }
                            );
                        }
                    },
                    0,
                    1000
            );
            isRecording = true;
        } else {
            ToastUtil.toastL(this, "录音初始化失败，请重试");
            showSettingDialog();
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        try {
            // The flag is cleared first, so the screen reads as stopped even if soundMeter.stop
            // throws; any exception is only logged.
            isRecording = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (soundMeter != null) {
                soundMeter.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats as seconds'' below 60, else minutes'seconds'' with no zero padding: 59 gives 59'',
     * 75 gives 1'15'', 65 gives 1'5''. It also stores the raw count in the tag for doneRecord.
     */
    private void setRecordTime(int time) {
        String timeStr = "";
        if (time < 60) {
            timeStr = time + "''";
        } else {
            timeStr = time / 60 + "'" + time % 60 + "''";
        }
        tv_time.setText("" + timeStr);
        tv_time.setTag(time);
    }

    /**
     * 播放本地保存的音频文件
     */
    private synchronized void playMusic() {
        // 检测filepath合法性
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.toasts(getApplicationContext(),
                    "没有音频文件");
            return;
        }
        // 如果正在播放，先停止正在播放的音乐
        if (mediaPlayer != null) {
            stopPlay();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // 重置
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath); // 设置参数

            // Synchronous prepare blocks the calling thread until the local file is ready to play.
            mediaPlayer.prepare(); // 准备
            mediaPlayer.start(); // 开始
            btn_voice_play.setChecked(true);

            // When playback ends on its own, only the box is reset; the player stays allocated
            // until the next stopPlay, playMusic or onDestroy.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    btn_voice_play.setChecked(false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toasts(getApplicationContext(), "播放失败");
            // Releases the partly set-up player and unchecks the play box.
            stopPlay();
        }
    }

    // 停止播放本地保存的音频文件
    private synchronized void stopPlay() {
        // stop can throw IllegalStateException in some player states; finally still releases and
        // nulls the player, so later null checks treat playback as over.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            btn_voice_play.setChecked(false);
        }
    }

    /**
     * Uses the same state as the record click handler: recording, a saved file (the next tap
     * saves), or an empty label when idle.
     */
    private void setRecordButtonText() {
        if (isRecording) {
            btn_voice_record.setText("录音中");
        } else if (new File(filePath).exists()) {
            btn_voice_record.setText("保存");
        } else {
            btn_voice_record.setText("");
        }
    }

    /**
     * Called only after recording fails to start. If the permission is granted it just logs;
     * otherwise it offers to open this app's system details page through a package: URI.
     */
    private void showSettingDialog() {
        if (PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission
                .RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            Logger.d("有权限");
        } else {
            DialogUtil.showConfirmDialog(this, new StringBuffer()
                    .append("程序缺少必需的录音权限,")
                    .append("请在\"设置\"->\"权限管理\"中开启录音权限,")
                    .append("否则程序无法正常运行,")
                    .append("本程序不会侵犯及窃取用户隐私!")
                    .toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 101);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback, the timer and the recorder owned by this screen; soundMeter.stop is
        // called even when nothing is recording. The recorded file stays on disk for initData to
        // find next time.
        super.onDestroy();

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (soundMeter != null) {
            soundMeter.stop();
            soundMeter = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * The boolean returned by delete is ignored.
     */
    private void removeFile() {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
