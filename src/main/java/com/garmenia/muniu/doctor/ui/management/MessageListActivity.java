/*
 * Shows the message history with one patient and lets the doctor record, replay and send a voice
 * message. onCreate fixes one cache file path for the recording and loads page 1 of messages into
 * a pull-to-refresh list. Taps on iv_spin_light step RECORD_STATE through BEFORE, RECORDING, DONE
 * and PLAYING, while startRecord and stopRecord share the SoundMeter, a one-second Timer that
 * updates the duration labels, and the record file. Sending uploads the file first, then posts the
 * returned value with the duration kept in tv_time's tag, resets the recorder and reloads page 1.
 * onDestroy stops playback and recording and deletes the file.
 */
package com.garmenia.muniu.doctor.ui.management;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.FileHelper;
import com.and.base.util.ToastUtil;
import com.and.base.util.upload.OnUploadListener;
import com.and.base.util.upload.UploadTools;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.adapter.MessageHistoryAdapter;
import com.garmenia.muniu.doctor.bean.MessageBean;
import com.garmenia.muniu.doctor.bean.ResultBean;
import com.garmenia.muniu.doctor.constants.HttpUrls;
import com.garmenia.muniu.doctor.ui.base.BaseCommonAcitivty;
import com.garmenia.muniu.doctor.utils.CommonHttpParams;
import com.garmenia.muniu.doctor.utils.DialogUtil;
import com.garmenia.muniu.doctor.utils.voice.AudioFileFunc;
import com.garmenia.muniu.doctor.utils.voice.SoundMeter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class MessageListActivity extends BaseCommonAcitivty implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * State of the round record button; besides the iv_spin_light branch, re-record, playback
	 * completion and a failed play also set it.
	 */
	public static enum RECORD_STATE {
		BEFORE, RECORDING, DONE, PLAYING;// 对应状态 开始录音 录音中 录音结束 播放中
	}

	private MediaPlayer mediaPlayer;
	private SoundMeter soundMeter;
	private boolean isRecording;
	/**
	 * One fixed file for every recording; its existence is how the screen decides whether a
	 * recording is present.
	 */
	private String talkRecordPath;
	private TextView tv_test;
	private TextView tv_again;
	private CheckBox talkRecord;
	private Button confirmBtn;
	private ImageView iv_spin_light;
	private TextView tv_time;
	private Animation anim;
	private ImageView iv_before;
	private ImageView iv_after;
	private TextView tv_record_again;// 从新录制
	private TextView tv_record_time;
	private TextView btn_confirm;
	private PullToRefreshListView listView;
	private List<MessageBean> datas;
	private MessageHistoryAdapter adapter;

	private ImageView iv_stop_play;
	private ImageView iv_stop_record;

	private String patientUid = "";// 病人uid
	/**
	 * Page 1 replaces the list; higher pages add their messages above the ones already shown.
	 */
	private int page = 1;

	private String fileName_record = "record";
	/**
	 * Ticks once a second while recording; cancelled by stopRecord, by a new startRecord and in
	 * onDestroy.
	 */
	private Timer timer;

	private RECORD_STATE state = RECORD_STATE.BEFORE;

	private Handler mHandler = new Handler();

	@Override
	protected void initTitleView() {
		titleBarView.setTitleText("留言记录");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageListActivity.this.finish();
			}
		});
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.talkRecord:
			// An existing file means an earlier recording, so the box is unchecked until the user
			// confirms; declining leaves the old file and the unchecked box as they were.
			if (talkRecord.isChecked()) {// 开始录音
				File file = new File(talkRecordPath);
				if (file.exists()) {
					talkRecord.setChecked(false);
					DialogUtil.showConfirmDialog(this, "确定重新录音?", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							talkRecord.setChecked(true);
							startRecord();
						}
					});
				} else {
					startRecord();
				}
			} else {// 录音结束
				stopRecord();
			}

			break;
		case R.id.tv_test:// 播放录音
			playMusic(talkRecordPath);
			break;
		case R.id.btn_confirm:
		// Both send buttons upload the same file; with no file there is nothing to send.
		case R.id.confirmBtn:// 上传录音
			File file = new File(talkRecordPath);
			if (file.exists()) {
				uploadFile(talkRecordPath);
			} else {
				ToastUtil.toasts(getApplicationContext(), "没有录音！");
			}
			break;
		case R.id.iv_spin_light:
			// The rotation toggles on every tap: a started animation is cancelled and dropped so
			// the next tap loads a fresh one, and the after-record view is shown.
			if (anim == null) {
				anim = AnimationUtils.loadAnimation(this, R.anim.main_light_rotate);
			}
			if (anim.hasStarted()) {
				anim.cancel();
				anim = null;
				showAfterRecord();
			} else {
				iv_spin_light.startAnimation(anim);
			}
			// Each tap moves one step, e.g. BEFORE starts recording, the next tap stops it, the
			// next plays it and the next stops playback, back to DONE.
			if (state == RECORD_STATE.BEFORE) {// 开始录音
				hideAllImage();
				iv_stop_record.setVisibility(View.VISIBLE);
				state = RECORD_STATE.RECORDING;
				startRecord();
			} else if (state == RECORD_STATE.RECORDING) {// 停止录音
				state = RECORD_STATE.DONE;
				stopRecord();
			} else if (state == RECORD_STATE.DONE) {// 播放录音
				state = RECORD_STATE.PLAYING;
				hideAllImage();
				iv_stop_play.setVisibility(View.VISIBLE);
				playMusic(talkRecordPath);
			} else if (state == RECORD_STATE.PLAYING) {// 停止播放
				// Stop then reset returns the player to idle so playMusic can give it a data
				// source again.
				mediaPlayer.stop();
				mediaPlayer.reset();
				state = RECORD_STATE.DONE;
			}
			break;
		case R.id.tv_record_again:// 重新录音
			// Stops any recording, deletes the file and returns to BEFORE; uploadMessage also
			// triggers this branch after a message is sent.
			showBeforeRecord();
			stopRecord();
			File recordFile = new File(talkRecordPath);
			if (recordFile.exists()) {
				recordFile.delete();
			}
			state = RECORD_STATE.BEFORE;
			break;
		}
	}

	private void hideAllImage() {
		iv_before.setVisibility(View.GONE);
		iv_after.setVisibility(View.GONE);
		iv_stop_record.setVisibility(View.GONE);
		iv_stop_play.setVisibility(View.GONE);
	}

	private void showAfterRecord() {
		hideAllImage();
		iv_after.setVisibility(View.VISIBLE);
		tv_record_time.setVisibility(View.VISIBLE);
		tv_record_again.setVisibility(View.VISIBLE);
	}

	private void showBeforeRecord() {// 显示录音前的ui
		hideAllImage();
		iv_before.setVisibility(View.VISIBLE);
		tv_record_again.setVisibility(View.GONE);
		tv_record_time.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		patientUid = getIntent().getStringExtra("uid");
		// Built once here, so every recording in this activity writes to the same path.
		talkRecordPath = FileCacheUtil.getInstance().getVoiceCacheDir() + fileName_record + ".amr";
		initTitleView();
		initView();
		getMessageList();
	}

	protected void initView() {
		tv_again = (TextView) findViewById(R.id.tv_again);
		tv_test = (TextView) findViewById(R.id.tv_test);
		tv_time = (TextView) findViewById(R.id.tv_time);
		talkRecord = (CheckBox) findViewById(R.id.talkRecord);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		iv_spin_light = (ImageView) findViewById(R.id.iv_spin_light);
		iv_after = (ImageView) findViewById(R.id.iv_after);
		iv_before = (ImageView) findViewById(R.id.iv_before);
		tv_record_again = (TextView) findViewById(R.id.tv_record_again);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		iv_stop_play = (ImageView) findViewById(R.id.iv_stop_play);
		iv_stop_record = (ImageView) findViewById(R.id.iv_stop_record);

		datas = new ArrayList<MessageBean>();
		adapter = new MessageHistoryAdapter(this, datas);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Both pull directions are enabled; each one is handled by its own callback below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter);

		confirmBtn.setOnClickListener(this);
		talkRecord.setOnClickListener(this);
		tv_again.setOnClickListener(this);
		tv_test.setOnClickListener(this);
		iv_spin_light.setOnClickListener(this);
		tv_record_again.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down asks for the next page, whose items are inserted above the current ones.
		page++;
		getMessageList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up goes back to page 1, which clears the list and scrolls to its end.
		page = 1;
		getMessageList();
	}

	private void stopRefresh() {
		// Ends the refresh animation one second later on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000L);

	}

	private void getMessageList() {
		showLoadingDialog();
		List<Param> params = new ArrayList<>();
		params.addAll(CommonHttpParams.getParams(this));
		params.add(new Param("useruid", getIntent().getStringExtra("uid")));
		params.add(new Param("page", page + ""));
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/messagelist.action", params, new ResultCallback<ResultBean<JsonObject>>() {

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(MessageListActivity.this, "获取数据失败！");
				stopRefresh();
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				if (response.getResult() == 1) {
					JsonArray list = response.getData().get("list").getAsJsonArray();
					if (list.size() > 0) {
						Gson gson = new Gson();
						if (page == 1) {
							datas.clear();
						}
						for (int i = 0; i < list.size(); i++) {
							MessageBean bean = gson.fromJson(list.get(i), MessageBean.class);
							// Inserting each item at index 0 reverses the response, e.g. [a, b, c]
							// becomes [c, b, a] on top of any older rows.
							datas.add(0, bean);
						}
					}
					adapter.notifyDataSetChanged();
					if (page == 1) {
						// On page 1 this selects the last row, which is the first item of the
						// response.
						listView.getRefreshableView().setSelection(datas.size() - 1);
					}
				} else {
					String msg = response.getError().getMsg();
					ToastUtil.toasts(MessageListActivity.this, msg);
				}
			}

			@Override
			public void onFinish() {
				stopRefresh();
				dismissLoadingDialog();
			}
		});
	}

	private void startRecord() {
		if (soundMeter == null) {
			soundMeter = new SoundMeter();
		}
		// Stops playback of the old recording before the same file is written again, and restores
		// the preview label.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			tv_test.setText("试听");
		}
		AudioFileFunc.getInstance().setFileName(fileName_record);
		File file = new File(talkRecordPath);
		// If the file cannot be created, recording never starts and no timer is scheduled.
		if (!file.exists()) {// 文件不存在 创建文件
			boolean createFile = FileHelper.createFile(talkRecordPath);
			if (!createFile) {
				ToastUtil.toasts(getApplicationContext(), "创建音频文件失败");
				return;
			}
		}

		// Dropping any earlier timer keeps two tasks from updating the duration labels at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();

		timer.schedule(new TimerTask() {
			// The counter lives in the task; the first run is immediate, so the label shows 1'' at
			// once and then adds one every second.
			int time = 0;

			@Override
			public void run() {
				time++;
				// TimerTask runs on the timer thread, so the label update is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setRecordTime(time);
					}
				});
			}
		}, 0, 1000);

		isRecording = true;
		soundMeter.start(talkRecordPath);

		// Preview and re-record stay disabled until stopRecord enables them again.
		tv_test.setEnabled(false);
		tv_again.setEnabled(false);
	}

	private void stopRecord() {
		isRecording = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (soundMeter != null) {
			soundMeter.stop();
		}
		tv_again.setEnabled(true);
		tv_test.setEnabled(true);
	}

	private void setRecordTime(int time) {
		String timeStr = "";
		// 45 gives 45''; 75 gives 1'15''; 125 gives 2'5'', because seconds are not zero-padded.
		if (time < 60) {
			timeStr = time + "''";
		} else {
			timeStr = (time / 60) + "'" + (time % 60) + "''";
		}
		tv_time.setText("" + timeStr);
		// The raw second count is stored as the tag; uploadMessage sends tv_time's tag as
		// voicelen.
		tv_time.setTag(time);

		tv_record_time.setText("" + timeStr);
		tv_record_time.setTag(time);
	}

	private void playMusic(String voiceFilePath) {
		// Only an empty path is caught here; a missing file fails inside the try and lands in the
		// catch below.
		if (TextUtils.isEmpty(voiceFilePath)) {
			ToastUtil.toasts(getApplicationContext(), "没有音频文件");
			return;
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Reset puts the player back in idle, the only state that accepts a new data source;
			// prepare then loads the local file synchronously.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(voiceFilePath);
			mediaPlayer.prepare();
			mediaPlayer.start();

			tv_test.setText("试听中...");
			// When playback ends, state returns to DONE and the animation is dropped, so the next
			// spin tap plays the recording again.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					tv_test.setText("试听");
					state = RECORD_STATE.DONE;
					if (anim != null) {
						anim.cancel();
					}
					anim = null;
					ToastUtil.toasts(MessageListActivity.this, "播放完成");
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toasts(getApplicationContext(), "播放失败");
			// The spin-button view is rolled back only when playback was started from that button.
			if (state == RECORD_STATE.PLAYING) {// 播放失败 回到录音结束
				anim.cancel();
				anim = null;
				showAfterRecord();
				state = RECORD_STATE.DONE;
			}
		}
	}

	/** 上传语音 */
	private void uploadFile(final String path) {
		Map<String, String> params = new HashMap<>();
		// Sends only the name after the last '/', e.g. ".../record.amr" gives "record.amr".
		params.put("filename", path.substring(path.lastIndexOf("/") + 1, path.length()));
		UploadTools.getInstance().uploadFile(new File(path), HttpUrls.fileUploadUrl, params, "file", new OnUploadListener() {

			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void onUploadDone(int responseCode, String message, String extra) {
				// Code 1 is success; message then holds the value passed to uploadMessage as the
				// voice field.
				if (responseCode == 1) {
					uploadMessage(message);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							ToastUtil.toasts(MessageListActivity.this, message);
						}
					});
				}
			}

			@Override
			public void onUploadCancer(Object extra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}

			@Override
			public void initUpload(int fileSize) {
				// The progress dialog opens when the upload begins and closes on success, failure
				// or cancel.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startProgressDialog();
					}
				});

			}
		});
	}

	/** 留言给病人 */
	private void uploadMessage(String voiceUrl) {
		List<Param> params = new ArrayList<>();
		params.addAll(CommonHttpParams.getParams(MessageListActivity.this));
		params.add(new Param("useruid", getIntent().getStringExtra("uid")));
		params.add(new Param("voice", voiceUrl));
		// Seconds recorded, taken from the tag set by setRecordTime.
		params.add(new Param("voicelen", tv_time.getTag().toString()));
		BcjmHttp.getAsyn("http://203.0.113.10:15055/yiliao/doctor/leavemessage.action", params, new ResultCallback<ResultBean<JsonObject>>() {

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(MessageListActivity.this, "留言失败！");
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				if (response.getResult() == 1) {
					ToastUtil.toasts(MessageListActivity.this, "留言成功");
					// Runs the re-record branch of click(), which clears the sent recording,
					// before page 1 is reloaded to show the new message.
					tv_record_again.performClick();
					page = 1;
					getMessageList();
				} else {
					String msg = response.getError().getMsg();
					ToastUtil.toasts(MessageListActivity.this, msg);
				}
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer, the adapter's playback, this player and the recorder, then deletes the
		// recording so it does not outlive the screen.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		adapter.stopPlay();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (soundMeter != null) {
				soundMeter.stop();
				soundMeter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File f = new File(talkRecordPath);
		if (f.exists()) {
			f.delete();
		}
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}
}
