/*
 * Plays a voice clip from a path or URL for a TextView and animates that view's left compound
 * drawable while it plays. getInstance builds a new player around the application context on each
 * call, so state belongs to each returned object. start toggles playback: tapping the view that is
 * playing stops it, and tapping any other view stops the current clip before starting the new one.
 * stopPlay releases the MediaPlayer and resets the animation. It runs on completion, on error and
 * from destory.
 */
package com.garmenia.muniu.doctor.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.and.base.util.ToastUtil;

public class VoicePlayUtil {
    private Context context;
    private MediaPlayer mediaPlayer;
    private TextView voiceText;
    private ImageView voiceImage;
    private AnimationDrawable animDrawable;

    private VoicePlayUtil(Context context) {
        this.context = context;
    }

    public static VoicePlayUtil getInstance(Context context) {
        return new VoicePlayUtil(context.getApplicationContext());
    }

    public synchronized void start(TextView voiceView, String vopath) {
        if (TextUtils.isEmpty(vopath) || voiceView == null)
            return;
        // Counts as playing if either the animation is running or the player reports playing,
        // which covers the gap while prepareAsync is still pending.
        boolean isPlay = false;
        if (animDrawable != null)
            isPlay = animDrawable.isRunning();
        if (mediaPlayer != null)
            isPlay = isPlay || mediaPlayer.isPlaying();
        if (isPlay && voiceView.equals(voiceText)) {
            stopPlay();
        } else {
            stopPlay();
            voiceText = voiceView;
            if (voiceText.getCompoundDrawables() != null)
                animDrawable = (AnimationDrawable) voiceText.getCompoundDrawables()[0];
            playMusic(vopath);
        }
    }

    // 停止播放
    private synchronized void stopPlay() {
        if (mediaPlayer != null)
            try {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // The finally block releases and clears the player even if stop throws, so
                // onPrepared's null check sees a stopped player as gone.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        // 停止播放动画
        if (animDrawable != null && animDrawable.isRunning()) {
            animDrawable.stop();
            // Selecting frame 0 returns the icon to its idle image instead of freezing on the last
            // frame shown.
            animDrawable.selectDrawable(0);
        }

        if (voiceImage != null)
            voiceImage.clearAnimation();
    }

    private void playMusic(final String vopath) {
        if (TextUtils.isEmpty(vopath)) {
            ToastUtil.toasts(context,"没有音频文件");
            return;
        }
        if (mediaPlayer != null) {
            stopPlay();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // 重置音频
            mediaPlayer.reset();
            // 设置播放的文件
            mediaPlayer.setDataSource(vopath);
            // Preparation is asynchronous, so the animation and playback start only in onPrepared.
            mediaPlayer.prepareAsync();
            /**
             * 监听音频预处理完事件
             */
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (animDrawable != null)
                        animDrawable.start();
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastUtil.toasts(context,"播放失败");
                    stopPlay();
                    // Returning false marks the error as unhandled, so MediaPlayer may also call
                    // the completion listener; stopPlay copes with a second call because it
                    // null-checks the player.
                    return false;
                }
            });
        } catch (Exception e) {
            ToastUtil.toasts(context,"播放失败");
            stopPlay();
            e.printStackTrace();
        }
    }

    /**
     * stopPlay has already released and nulled the player, so the following block normally does
     * nothing. Dropping animDrawable stops this object from holding the view's drawable.
     */
    public void destory() {
        stopPlay();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        animDrawable = null;
        voiceImage = null;
    }
}
