/*
 * Plays one local video file whose path arrives as the "path" intent extra, using the platform
 * VideoView and MediaController. startActivity builds that intent, onCreate builds the screen in
 * code and starts playback at once, and onDestroy stops playback when the screen is torn down.
 */
package com.garmenia.muniu.doctor.utils.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放本地视频文件
 */
public class VideoPlayActivity extends Activity {

    public static void startActivity(Context context, String path, String title) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // A full-width, content-height view with Gravity.CENTER keeps the video vertically
        // centred, with the black frame filling the rest of the screen.
        root.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before super.onDestroy so the player is released together with the
        // activity.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
