/*
 * Binds OrderBean rows (patient, relative, distance, date, voice note) to a list and handles voice
 * playback, navigation and dialing for each row. At most one voice note plays at a time. Three
 * fields track it: animPosition holds the playing row, animDrawable the running animation and
 * mediaPlayer the player. Because rows are recycled, bindView restarts the animation only on the
 * row that is still playing. A tap downloads the note through VoiceDownloadUtil, then plays the
 * cached file. Completion, errors and download failures are posted through handler to stopPlay,
 * which resets all three fields. notifyDataSetChanged stops playback before the list refreshes.
 */
package com.garmenia.muniu.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.util.FileCacheUtil;
import com.and.base.util.TimeUtil;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.amap.GPSNaviActivity;
import com.garmenia.muniu.doctor.bean.OrderBean;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.voice.VoiceDownloadUtil;

import java.util.List;

public class MainServcieAdapter extends CommonAdapter<OrderBean> {
    /**
     * Created lazily when a download finishes; stopPlay releases it and sets it to null, so null
     * means nothing is loaded.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the looper of the thread that builds the adapter; player and download callbacks
     * post stopPlay and toasts through it so that UI work runs there.
     */
    private Handler handler = new Handler();
    /**
     * List position of the playing row, or -1 when none; compared with position in bindView and in
     * the voice click handler.
     */
    private int animPosition = -1;
    /**
     * Animation on the playing row's voice view, kept so stopPlay can stop it and reset it to
     * frame 0.
     */
    private AnimationDrawable animDrawable;

    public MainServcieAdapter(Context mContext, List<OrderBean> mDatas) {
        super(mContext, mDatas);
    }


    @Override
    public void bindView(ViewHolder holder, final int position, final OrderBean item) {
        TextView tvName = (TextView) holder.findViewById(R.id.tv_name);
        TextView tvSex = (TextView) holder.findViewById(R.id.tv_sex);
        TextView tvAge = (TextView) holder.findViewById(R.id.tv_age);
        TextView tvDistance = (TextView) holder.findViewById(R.id.tv_distance);
        TextView tvTel = (TextView) holder.findViewById(R.id.tv_tel);
        TextView tvAddress = (TextView) holder.findViewById(R.id.tv_address);
        final TextView tv_voice = (TextView) holder.findViewById(R.id.tv_voice);
        TextView tvVoiceLength = (TextView) holder.findViewById(R.id.tv_voice_length);
        TextView tvDate = (TextView) holder.findViewById(R.id.tv_date);
        ImageView ivCallPatient = (ImageView) holder.findViewById(R.id.iv_call_patient);

        LinearLayout llRelative = (LinearLayout) holder.findViewById(R.id.ll_relative);
        TextView tvRelative = (TextView) holder.findViewById(R.id.tv_relative);
        TextView tvRelativeTel = (TextView) holder.findViewById(R.id.tv_relative_tel);
        ImageView ivCallRelative = (ImageView) holder.findViewById(R.id.iv_call_relative);

        tvName.setText(item.getName());
        tvSex.setText(item.getSex());
        tvAge.setText(TimeUtil.getAge(item.getBirthday()) + "岁");
        tvTel.setText(item.getPhone());
        tvAddress.setText(item.getAddress());
        tvVoiceLength.setText(item.getVoicelen() + "");

        tvDate.setText(item.getDatetime());
        tvDistance.setText(item.getDistance());

        // The relative block is hidden only when both name and phone are empty; if one is set, the
        // other shows as empty text.
        if (TextUtils.isEmpty(item.getFamilyname())&&TextUtils.isEmpty(item.getFamilyphone())) {
            llRelative.setVisibility(View.GONE);
        } else {
            llRelative.setVisibility(View.VISIBLE);
            tvRelative.setText(item.getFamilyname());
            tvRelativeTel.setText(item.getFamilyphone());
        }
        // The voice view shows only when the length is positive and a voice URL is present.
        if (item.getVoicelen() > 0&&!TextUtils.isEmpty(item.getVoice())) {
            tv_voice.setVisibility(View.VISIBLE);
            // Index 0 is the left compound drawable, which must be an AnimationDrawable in the
            // layout or this cast throws.
            final AnimationDrawable animationDrawable = (AnimationDrawable) tv_voice.getCompoundDrawables()[0];//动画
            // A recycled view resumes the animation only if this is the playing position and audio
            // is actually playing; otherwise it is stopped on frame 0 so it cannot show another
            // row's animation.
            if (position==animPosition&&(mediaPlayer!=null&&mediaPlayer.isPlaying())){
                animationDrawable.start();
                animDrawable=animationDrawable;
            }else {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }else{
            tvVoiceLength.setText("无");
            tv_voice.setVisibility(View.GONE);
        }
        tv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeats the bindView check, so a tap does nothing on items without a voice note.
                if (TextUtils.isEmpty(item.getVoice())||item.getVoicelen()<=0)return;

                // A running animation means a note is playing: tapping that same row stops it, and
                // tapping any other row does nothing until playback ends.
                if (animDrawable != null && animDrawable.isRunning()) {
                    //否则停止
                    if (position == animPosition) {
                        stopPlay();
                    }
                } else {
                    //如果没有动画执行，则启动动画
                    animDrawable = (AnimationDrawable) tv_voice.getCompoundDrawables()[0];
                    animDrawable.start();
                    animPosition = position;
                    downloadVoice(item.getVoice());
                }
            }
        });
        tvDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be strictly positive: 0.0, negative values and NaN all
                // make !(x > 0.0) true and show the toast instead of navigating.
                if (item == null||!(item.getLat()>0.0)||!(item.getLon()>0.0)) {
                    ToastUtil.toasts(context.getApplicationContext(), "未获取到目的地经纬度");
                    return;
                }
                Intent intent = new Intent(context, GPSNaviActivity.class);
                intent.putExtra("lat", item.getLat());
                intent.putExtra("lng", item.getLon());
                context.startActivity(intent);
            }
        });
        ivCallPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getPhone())) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the dial runs
                    // only after the user confirms in the dialog.
                    DialogUtil.showConfirmDialog(context, "是否拨打病人电话？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + item.getPhone()));
                                    context.startActivity(intent);
                                }
                            });

                }
            }
        });
        ivCallRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no family phone is set.
                if (!TextUtils.isEmpty(item.getFamilyphone())) {
                    DialogUtil.showConfirmDialog(context, "是否拨打亲情电话？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + item.getFamilyphone()));
                                    context.startActivity(intent);
                                }
                            });
                }
            }
        });
    }
    /**
     * Downloads through VoiceDownloadUtil and, when it finishes, plays the file from the voice
     * cache directory. The file is named after the URL's last path segment, e.g. ".../v/123.amr"
     * gives "123.amr". A URL with no '/' gives lastIndexOf -1 and +1 = 0, so the whole string is
     * the name.
     */
    private void downloadVoice(final String voiceUrl)//音频url
    {
        VoiceDownloadUtil.downloadVoice(voiceUrl, new VoiceDownloadUtil.DownloadListener() {
            @Override
            public void onDownloadFinsh() {
                String voiceName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1);
                // Plain string concatenation, so getVoiceCacheDir must end with a path separator.
                String voiceDir = FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName;
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                try {
                    // Stops any clip still playing and calls reset, because setDataSource is only
                    // allowed in the idle state that reset returns to.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(voiceDir);
                    // Synchronous prepare of a local file, on whatever thread the download
                    // listener calls back on.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Posted through handler so stopPlay, which touches the drawable, runs
                            // on the handler's thread whatever thread the callback arrives on.
                            if (handler != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopPlay();
                                }
                            });
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (handler != null) handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopPlay();
                                    ToastUtil.toasts(context, "播放失败");
                                }
                            });
                            // Returning false makes MediaPlayer also call the completion listener,
                            // so stopPlay is posted twice; the second run finds the player null
                            // and the animation stopped unless new playback has begun.
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlay();
                            ToastUtil.toasts(context, "播放失败");
                        }
                    });
                }
            }

            @Override
            public void onDownloadError() {
                // The animation has been running since the tap, so it is reset here before the
                // failure toast.
                if (handler != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopPlay();
                        ToastUtil.toasts(context, "语音播放失败!");
                    }
                });
            }
        });
    }

    /**
     * Resets shared playback state. animPosition becomes -1, and the player is stopped, released
     * and set to null so the next download builds a fresh one. A running animation is stopped on
     * frame 0. Every end of playback passes through here.
     */
    public void stopPlay() {
        animPosition = -1;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animDrawable != null && animDrawable.isRunning()) {
            //如果正在执行动画,则停止
            animDrawable.stop();
            animDrawable.selectDrawable(0);
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // Stops playback first because new data can shift positions, and animPosition would then
        // mark the wrong row.
        stopPlay();
        super.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_main_service;
    }
}
