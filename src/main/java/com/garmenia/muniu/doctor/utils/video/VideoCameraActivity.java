/*
 * Records a short portrait video with the legacy Camera and MediaRecorder APIs. onCreate builds
 * the layout in code: a full-screen SurfaceView with one button at the bottom. surfaceCreated
 * opens the camera and starts the preview, and surfaceDestroyed releases it. The button toggles on
 * whether recorder is null: startRecord unlocks the camera and gives it to a new MediaRecorder
 * that writes an MP4 into the video cache directory, and stopRecord stops it and returns the
 * result. A failed start or stop, or leaving the screen mid-recording, releases the recorder,
 * relocks the camera and deletes the file.
 */
package com.garmenia.muniu.doctor.utils.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.and.base.util.FileCacheUtil;

import java.io.File;
import java.io.IOException;

/**
 * 拍摄短视频: 预览相机画面, 点"录制"开始, 点"停止"结束并返回
 * video_path (文件路径) 和 video_time (时长, 毫秒)。
 */
public class VideoCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView;
    private Button btnRecord;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * File of the current recording, chosen anew on each startRecord.
     */
    private File videoFile;
    /**
     * elapsedRealtime when recording started, set only after start succeeds.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so it comes first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnRecord = new Button(this);
        btnRecord.setText("录制");
        btnRecord.setOnClickListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels; at density 2.0 this is 48 px, with any fraction cut off by
        // the int cast.
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(btnRecord, lp);
        setContentView(root);

        // The camera is opened only once the surface exists, in surfaceCreated.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the default back-facing camera; any failure here or in the preview setup falls
            // into the catch.
            camera = Camera.open();
            // Turns the sensor's landscape image upright for the portrait layout.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            // Closes the screen, so the user is not left on an empty preview.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away, and surfaceCreated opens it again
        // if the surface comes back.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        // A non-null recorder means recording is in progress, so the same button starts and stops.
        if (recorder == null) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        // With no camera, because opening failed or it was released, the click is ignored.
        if (camera == null) {
            return;
        }
        videoFile = new File(FileCacheUtil.getInstance().getVideoCacheDir(), FileCacheUtil.generateFileName(".mp4"));
        // Unlocking lets MediaRecorder take over the camera; releaseRecorder locks it again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder requires this order: sources before the output format, then the encoders
        // and size, then the output file, then prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // If the device does not support 640x480, prepare or start throws and the catch below
        // handles it.
        recorder.setVideoSize(640, 480);
        // 1024 * 1024 = 1,048,576 bits per second, about 1 Mbit/s.
        recorder.setVideoEncodingBitRate(1024 * 1024);
        // Matches the 90-degree display rotation, so players show the file upright.
        recorder.setOrientationHint(90);
        recorder.setOutputFile(videoFile.getAbsolutePath());
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            videoFile.delete();
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The timer starts only after start succeeded, so a failed start never leaves a stale
        // start time.
        startTime = SystemClock.elapsedRealtime();
        btnRecord.setText("停止");
    }

    private void stopRecord() {
        // Elapsed time between the two presses, read before stop: starting at 10000 ms and
        // stopping at 13500 ms gives 3500 ms.
        int duration = (int) (SystemClock.elapsedRealtime() - startTime);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet (a very short press); the file is useless.
            e.printStackTrace();
            releaseRecorder();
            videoFile.delete();
            btnRecord.setText("录制");
            Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        // The camera is relocked here but stays open; surfaceDestroyed releases it after finish.
        releaseRecorder();
        Intent data = new Intent();
        data.putExtra("video_path", videoFile.getAbsolutePath());
        // The duration is an int in milliseconds, measured by the clock rather than read from the
        // file.
        data.putExtra("video_time", duration);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        // The camera is relocked only when a recorder existed, matching the unlock in startRecord.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and camera is nulled so startRecord and
            // releaseRecorder see that it is gone.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while recording drops the unfinished video.
        if (recorder != null) {
            try {
                // stop may throw for a very short recording; the error is ignored because the file
                // is deleted anyway.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            releaseRecorder();
            // Removes the unfinished file, since leaving the screen mid-recording never returns a
            // result.
            videoFile.delete();
            btnRecord.setText("录制");
        }
    }
}
