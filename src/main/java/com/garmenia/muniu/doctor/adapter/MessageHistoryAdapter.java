/*
 * Binds a voice-message history to a list, choosing one of two layouts per MessageBean. A message
 * whose uid equals the logged-in uid from preferences goes in ll_patient. Any other goes in
 * ll_doctor, with an unread dot and a tap that opens the sender's profile. As in the service
 * adapter, animPosition, animDrawable and mediaPlayer track the single playing row, bindView
 * restores the animation on recycled views, and stopPlay resets all three. Unlike it, the voice
 * source is handed straight to MediaPlayer and prepared with prepareAsync instead of being
 * downloaded first. Tapping an unread message also calls the readed endpoint, which clears the dot
 * on success.
 */
package com.garmenia.muniu.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.base.adapter.CommonAdapter;
import com.and.base.adapter.ViewHolder;
import com.and.base.util.PreferenceUtils;
import com.and.base.util.ToastUtil;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.MessageBean;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.ui.management.UserInfoActivity;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.views.CircleImageView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MessageHistoryAdapter extends CommonAdapter<MessageBean> {

    /**
     * Created on the first playable tap; stopPlay releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no row is playing; set in playMusic and cleared in stopPlay.
     */
    private int animPosition = -1;
    private AnimationDrawable animDrawable;

    public MessageHistoryAdapter(Context mContext, List<MessageBean> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public void bindView(ViewHolder holder, final int position, final MessageBean item) {
        RelativeLayout llDoctor = (RelativeLayout) holder.findViewById(R.id.ll_doctor);
        RelativeLayout llPatient = (RelativeLayout) holder.findViewById(R.id.ll_patient);
        CircleImageView avaterDoc = (CircleImageView) holder.findViewById(R.id.avater_doc);
        CircleImageView avaterPatient = (CircleImageView) holder.findViewById(R.id.avater_patient);
        final TextView tv_voice_doctor = (TextView) holder.findViewById(R.id.tv_voice_doctor);
        final TextView tv_voice_patient = (TextView) holder.findViewById(R.id.tv_voice_patient);
        TextView tvLengthDoc = (TextView) holder.findViewById(R.id.tv_length_doc);
        TextView tvDateDoc = (TextView) holder.findViewById(R.id.tv_date_doc);
        TextView tvDatePatient = (TextView) holder.findViewById(R.id.tv_date_patient);
        TextView tvLengthPatient = (TextView) holder.findViewById(R.id.tv_length_patient);

        final ImageView iv_red_dot = (ImageView) holder.findViewById(R.id.iv_red_dot);

        // Read on every bind and compared with the message's uid to pick the layout.
        String uid = PreferenceUtils.getPrefString(context, "uid", "");
        if (uid.equals(item.getUid())) {
            llDoctor.setVisibility(View.GONE);
            llPatient.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getAvatar())) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), avaterPatient);
            }
            tv_voice_patient.setText(formatVoiceLength(item.getVoicelen()));
            tvDatePatient.setText(getDate(item.getDatetime()));
            if (item.getVoicelen() > 0&&!TextUtils.isEmpty(item.getVoice())) {
                // Index 2 is the right compound drawable on this side and index 0 the left on the
                // other; playMusic picks the same index through its side argument, 0 or 1.
                final AnimationDrawable animationDrawable = (AnimationDrawable) tv_voice_patient.getCompoundDrawables()[2];//动画
                // Restores the animation only on the row that is really playing and resets
                // recycled views to frame 0.
                if (position==animPosition&&(mediaPlayer!=null&&mediaPlayer.isPlaying())){
                    animationDrawable.start();
                    animDrawable=animationDrawable;
                }else {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            } else {
                // Only the label changes; the click still reaches playMusic, which returns at once
                // for such messages.
                tv_voice_patient.setText("无");
            }

            tv_voice_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMusic(item, position, tv_voice_patient, 0);
                }
            });
        } else {
            llDoctor.setVisibility(View.VISIBLE);
            llPatient.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(item.getAvatar(), avaterDoc);
            tv_voice_doctor.setText(formatVoiceLength(item.getVoicelen()));
            tvDateDoc.setText(getDate(item.getDatetime()));
            if (item.getVoicelen() > 0&&!TextUtils.isEmpty(item.getVoice())) {
                final AnimationDrawable animationDrawable = (AnimationDrawable) tv_voice_doctor.getCompoundDrawables()[0];//动画
                if (position==animPosition&&(mediaPlayer!=null&&mediaPlayer.isPlaying())){
                    animationDrawable.start();
                    animDrawable=animationDrawable;
                }else {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            } else {
                tv_voice_doctor.setText("无");
            }
            // A readed value of 0 means unread: the dot shows until readMessage gets a successful
            // reply.
            if (item.getReaded() == 0) {
                iv_red_dot.setVisibility(View.VISIBLE);
            } else {
                iv_red_dot.setVisibility(View.GONE);
            }
            tv_voice_doctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the message read and starting playback happen in the same tap;
                    // playback does not wait for the read request.
                    if (item.getReaded() == 0) {
                        readMessage(item, iv_red_dot);
                    }
                    playMusic(item, position, tv_voice_doctor, 1);
                }
            });
            avaterDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid",item.getUid());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Sends the common params plus the message id to the readed endpoint. On result 1 it also sets
     * the bean's readed to 1, so later binds hide the dot without another request. Any other
     * result shows the server's message. A network error shows a generic toast and leaves the dot.
     */
    private void readMessage(final MessageBean item, final ImageView iv_dot) {
        List<Param> params = new ArrayList<Param>();
        params.addAll(CommonHttpParams.getParams(context));
        params.add(new Param("id", item.getId()));
        BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/readed.action", params, new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(context, "获取数据失败！");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    item.setReaded(1);
                    iv_dot.setVisibility(View.GONE);
                } else {
                    // A result other than 1 is expected to carry an error object, whose message is
                    // shown as is.
                    String msg = response.getError().getMsg();
                    ToastUtil.toasts(context, msg);
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Toggles playback for one row and ignores items with no voice or a non-positive length. While
     * an animation runs, only a tap on the same position stops it. Otherwise it starts that side's
     * animation, records the position and streams item.getVoice() as the data source.
     */
    private void playMusic(MessageBean item, int position, TextView tv_voice, int side) {
        if (TextUtils.isEmpty(item.getVoice())||item.getVoicelen()<=0)return;
        if (animDrawable != null && animDrawable.isRunning()) {
            //否则停止
            if (position == animPosition) {
                stopPlay();
            }
        } else {
            //如果没有动画执行，则启动动画
            if (side == 0) {
                animDrawable = (AnimationDrawable) tv_voice.getCompoundDrawables()[2];
            } else {
                animDrawable = (AnimationDrawable) tv_voice.getCompoundDrawables()[0];
            }
            animDrawable.start();
            animPosition = position;
            String voiceDir = item.getVoice();
            if (TextUtils.isEmpty(voiceDir)) {
                ToastUtil.toasts(context, "没有音频文件");
                return;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // reset returns the player to the idle state, the only state in which
                // setDataSource is allowed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(voiceDir);
                // The prepared listener calls start once preparation finishes, so prepareAsync
                // does not block the calling thread.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
                // Completion and error both end in stopPlay; no handler is used here, so stopPlay
                // runs on the thread MediaPlayer calls back on.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlay();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtil.toasts(context, "播放失败");
                        stopPlay();
                        // Returning false also triggers the completion listener, so stopPlay runs
                        // again and finds mediaPlayer already null.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toasts(context, "播放失败");
                stopPlay();
            }
        }
    }
    /**
     * Calls release without stop(); release frees the player in any state and ends playback.
     */
    public void stopPlay() {
        animPosition = -1;
        if (mediaPlayer != null) {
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
        stopPlay();
        super.notifyDataSetChanged();
    }
    /**
     * Values under 60 are seconds only, e.g. 45 gives 45". Longer values show minutes and seconds
     * without zero padding: 125 gives 125/60 = 2 and 125%60 = 5, so 2'5".
     */
    private String formatVoiceLength(int voicelen) {
        if (voicelen < 60) {
            return voicelen + "\"";
        } else {
            int minute = voicelen / 60;
            int second = voicelen % 60;
            return minute + "'" + second + "\"";
        }
    }

    /**
     * Treats datetime as Unix seconds: "60" becomes 60000 ms, formatted as yyyy-MM-dd HH:mm in the
     * device's default time zone. A null or non-numeric string throws NumberFormatException.
     */
    public static String getDate(String datetime) {
        long time = Long.parseLong(datetime) * 1000L;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(time);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_doctor_message;
    }
}
