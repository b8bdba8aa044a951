/*
 * Drives the doctor app's visit screens under Robolectric through the user's own taps, then checks
 * what reached the test server. The visit detail leads to the flow screen, and from there to the
 * recording, media, push and share screens. Each test chains the private helpers (flow,
 * shareScreen, record, media, photo, video, upload): they click a view, take the activity it
 * started with next, and hand its result back with returnResult. The DeviceRecorder shadow stands
 * in for MediaRecorder in every test of the class, so a recording writes the AMR bytes and fails
 * without the microphone permission.
 */
package com.garmenia.muniu.doctor.service;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.and.base.util.FileCacheUtil;
import com.and.base.util.corp.CropParams;
import com.and.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.bean.MediaBean;
import com.garmenia.muniu.doctor.ui.management.RecordVoiceActivity;
import com.garmenia.muniu.doctor.ui.service.PushListActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceFlowActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceHistoryActivity;
import com.garmenia.muniu.doctor.ui.service.UploadMediaActivity;
import com.garmenia.muniu.doctor.ui.service.UploadShareActivity;
import com.garmenia.muniu.doctor.utils.video.VideoCameraActivity;
import com.garmenia.muniu.doctor.utils.video.VideoPlayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-28: finish the visit, record a clip, attach media, choose pushes, share photos. */
@Config(shadows = VisitTest.DeviceRecorder.class)
public class VisitTest extends AppTestBase {
    /** What the microphone gives: an AMR-NB header and two silent frames. */
    static final byte[] AMR = "#!AMR\n<\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
            .getBytes(StandardCharsets.ISO_8859_1);
    /**
     * Content of every fake video file; attachPictureAndVideoThenUpload expects these exact bytes
     * back from the server's stored video upload.
     */
    static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
    /**
     * Typed into ev_suggest to get past the first confirm's 30-character rule (32 characters here
     * counting the commas); the order's suggest column must equal it exactly.
     */
    private static final String SUGGEST = "血糖偏高，建议控制主食摄入，每日监测空腹及餐后血糖，按时服药复查";

    /**
     * Set by flow() on each call; finishVisitUploadsRecordingsAndMovesOrderOn later returns the
     * flow's result to it and reads its service button.
     */
    private ServiceDetailActivity detail;

    /**
     * A device's recorder: it writes the clip to the output file, refuses without the microphone permission, and
     * cannot stop what it has not started.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Static, so it outlives a test; every reader records first, which sets it again.
         */
        static DeviceRecorder last;

        @Implementation
        @Override
        protected void stop() {
            // A real recorder throws here too, so a screen that stops a recorder it never started
            // fails the test instead of passing quietly.
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop called in an invalid state: " + getState());
            }
            super.stop();
        }

        @Implementation
        @Override
        protected void setAudioSource(int source) {
            // Stored before the permission check so a recorder refused below is still reachable,
            // as refusedRecorderAsksForThePermission needs for its released-state check.
            last = this;
            // Read from the application, whose permissions denyPermissions changes; the message
            // matches the platform's own failure text.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("setAudioSource failed.");
            }
            super.setAudioSource(source);
        }

        @Implementation
        @Override
        protected void start() {
            // The parent call runs first so the state is recording before the file is written, and
            // stop() accepts it afterwards.
            super.start();
            // Opening the screen's output path truncates any earlier clip, so after recording
            // again the server still receives exactly AMR.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR);
            } catch (IOException e) {
                // Rethrown unchecked because start() declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void finishVisitUploadsRecordingsAndMovesOrderOn() {
        ServiceFlowActivity flow = flow();
        // The confirm taps between steps check the validations in order: text length first, then
        // the consultation recording, then the advice recording; submission succeeds only after
        // both clips, a push and a picture.
        click(flow, R.id.confirmBtn);
        waitForToast("症状描述/用药建议不能少于30个字");
        type(flow, R.id.ev_suggest, SUGGEST);
        click(flow, R.id.confirmBtn);
        waitForToast("没有问诊过程录音");
        // Kept to compare, as a string, with the order's askvoicelen column.
        int askLen = record(flow, R.id.ll_record);
        click(flow, R.id.confirmBtn);
        waitForToast("没有医生建议/处方录音");
        record(flow, R.id.ll_suggest);
        click(flow, R.id.ll_push);
        PushListActivity push = next(flow, PushListActivity.class);
        check(push, "糖尿病日常护理要点");
        click(push, R.id.btn_confirm);
        returnResult(flow, push);
        UploadMediaActivity media = media(flow);
        photo(media, R.id.tv_photo, false);
        upload(flow, media);

        click(flow, R.id.confirmBtn);
        waitForToast("提交成功");
        // Only once the flow's result reaches the detail screen does its service button read 已问诊.
        returnResult(detail, flow);
        assertEquals("已问诊", text(detail, R.id.serviceBtn));
        JsonObject o = server.row("orders", "orderno", "YL2024042801");
        assertEquals("已完成", o.get("status2").getAsString());
        assertEquals(SUGGEST, o.get("suggest").getAsString());
        assertEquals(String.valueOf(askLen), o.get("askvoicelen").getAsString());
        assertArrayEquals(AMR, server.file(o.get("askvoice").getAsString()));
        assertArrayEquals(AMR, server.file(o.get("suggestvoice").getAsString()));
        assertEquals("糖尿病日常护理要点", o.get("push").getAsString());
        // The yingxiang column holds a JSON array as a string; its first element is the picture
        // uploaded above.
        JsonObject picture = JsonParser.parseString(o.get("yingxiang").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("picture", picture.get("type").getAsString());
        assertNotNull(server.file(picture.get("picture").getAsString()));
    }

    @Test
    public void flowWithoutOrderNumberCloses() {
        // Without an order number in its intent, the flow screen finishes itself during create.
        assertTrue(Robolectric.buildActivity(ServiceFlowActivity.class).create().get().isFinishing());
    }

    @Test
    public void recordPreviewAndRecordAgain() {
        ServiceFlowActivity flow = flow();
        click(flow, R.id.ll_record);
        RecordVoiceActivity rec = next(flow, RecordVoiceActivity.class);
        assertEquals("问诊过程录音", text(rec, R.id.tv_title_text));
        // Registers a 2000 ms clip at the cached record.amr path so the preview has media; idle(3)
        // below outlasts those two seconds, so the play box unchecks by itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileCacheUtil.getInstance().getVoiceCacheDir() + "record.amr"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(rec, R.id.btn_voice_record);
        assertEquals("录音中", text(rec, R.id.btn_voice_record));
        // Previewing while still recording is refused with a toast, and recording continues.
        click(rec, R.id.btn_voice_play);
        waitForToast("正在录音中，无法试听");
        click(rec, R.id.btn_voice_record);
        assertEquals("保存", text(rec, R.id.btn_voice_record));

        CheckBox play = rec.findViewById(R.id.btn_voice_play);
        click(rec, R.id.btn_voice_play);
        assertTrue(play.isChecked());
        // Recording again is refused while the preview plays.
        click(rec, R.id.btn_voice_again);
        waitForToast("正在试听，请先结束试听");
        idle(3);
        assertFalse(play.isChecked());

        // Once the preview has ended, recording again asks for confirmation and restarts;
        // tv_time's tag holds the elapsed whole seconds.
        click(rec, R.id.btn_voice_again);
        confirm("确定重新录音?");
        assertEquals("录音中", text(rec, R.id.btn_voice_record));
        waitFor("2 s recorded", () -> (int) rec.findViewById(R.id.tv_time).getTag() >= 2);
        // The first tap stops recording, the second (now reading 保存) saves and sets the result
        // with the length in seconds.
        click(rec, R.id.btn_voice_record);
        click(rec, R.id.btn_voice_record);
        assertEquals(RecordVoiceActivity.RESULT_CODE_RECORD, shadowOf(rec).getResultCode());
        int len = shadowOf(rec).getResultIntent().getIntExtra("time", 0);
        assertTrue(len >= 2);
        returnResult(flow, rec);
        assertEquals(View.VISIBLE, flow.findViewById(R.id.tv_record_voice).getVisibility());
        // The flow's row keeps the returned length as its tag, the same value the finish test
        // sends as askvoicelen.
        assertEquals(len, flow.findViewById(R.id.tv_record_voice).getTag());
        TextView clip = flow.findViewById(R.id.tv_record_voice);
        click(flow, R.id.tv_record_voice);
        // Tapping the clip starts its compound drawable's animation, which stands for playback
        // here.
        waitFor("clip playing", ((AnimationDrawable) clip.getCompoundDrawables()[0])::isRunning);
    }

    @Test
    public void refusedRecorderAsksForThePermission() {
        ServiceFlowActivity flow = flow();
        click(flow, R.id.ll_suggest);
        RecordVoiceActivity rec = next(flow, RecordVoiceActivity.class);
        assertEquals("医生建议/处方录音", text(rec, R.id.tv_title_text));
        // Denied only after the screen opened, so the failure comes from setAudioSource on the
        // record tap, not from opening.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(rec, R.id.btn_voice_record);
        waitForToast("录音初始化失败，请重试");
        Dialog ask = dialogWith("程序缺少必需的录音权限,请在\"设置\"->\"权限管理\"中开启录音权限,否则程序无法正常运行,本程序不会侵犯及窃取用户隐私!");
        assertTrue(ask.findViewById(R.id.btn_confirm).performClick());
        Intent settings = shadowOf(rec).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Destroyed through the instrumentation so onDestroy runs; the shadowed recorder must end
        // in the released state.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(rec); // the doctor leaves
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.last.getState());
    }

    @Test
    public void leavingWhileRecordingStopsTheClock() throws Exception {
        ServiceFlowActivity flow = flow();
        click(flow, R.id.ll_record);
        RecordVoiceActivity rec = next(flow, RecordVoiceActivity.class);
        click(rec, R.id.btn_voice_record);
        waitFor("recording", () -> (int) rec.findViewById(R.id.tv_time).getTag() >= 1);
        assertClockStopsAtDestroy(rec);
    }

    @Test
    public void attachPictureAndVideoThenUpload() {
        ServiceFlowActivity flow = flow();
        UploadMediaActivity media = media(flow);
        photo(media, R.id.tv_photo, false);
        // 8000 ms through the recorder path stays under the 10-second limit, so both items are
        // kept.
        video(media, 8000, true);
        List<MediaBean> sent = upload(flow, media);
        // Items come back in the order added: the picture, then the video; both carry a thumbnail
        // URL, and the video's own URL holds the VIDEO bytes.
        assertEquals(2, sent.size());
        assertNotNull(server.file(sent.get(0).getPicUrl()));
        assertNotNull(server.file(sent.get(1).getPicUrl()));
        assertArrayEquals(VIDEO, server.file(sent.get(1).getUrl()));
        assertEquals(2, ((LinearLayout) flow.findViewById(R.id.ll_images)).getChildCount());
    }

    @Test
    public void mediaLimitsViewAndRemove() {
        ServiceFlowActivity flow = flow();
        UploadMediaActivity media = media(flow);
        click(media, R.id.tv_title_right);
        waitForToast("请添加需要上传的影像");
        // 12000 ms from the recorder and 10500 ms from the gallery are both refused, so the limit
        // is checked in milliseconds against 10 s, not on rounded seconds.
        video(media, 12000, true);
        waitForToast("视频时长不能超过10秒");
        // Cleared so the second refusal must raise its own toast rather than match the first.
        ShadowToast.reset();
        video(media, 10500, false);
        waitForToast("视频时长不能超过10秒");
        // With both clips refused, the adapter reports one item.
        assertEquals(1, recycler(media).getAdapter().getItemCount());

        // A gallery photo, a camera photo and a 6-second gallery video fill the list to three.
        photo(media, R.id.tv_photo, false);
        photo(media, R.id.tv_photo, true);
        video(media, 6000, false);
        assertEquals(3, recycler(media).getAdapter().getItemCount());
        // At three items, both the photo and the video openers are refused.
        click(media, R.id.tv_photo);
        waitForToast("最多只能上传3个影像");
        ShadowToast.reset();
        click(media, R.id.tv_video);
        // Read at once, without waiting, so the video refusal is shown before any dialog opens.
        assertEquals("最多只能上传3个影像", toast());

        // A picture opens the gallery viewer; the video at position 2 opens the player with the
        // file path the gallery returned.
        assertTrue(item(media, 0).performClick());
        assertEquals(GalleryAnimationActivity.class.getName(),
                shadowOf(media).getNextStartedActivity().getComponent().getClassName());
        assertTrue(item(media, 2).performClick());
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(app.getFilesDir(), "v6000.mp4").getPath(), play.getStringExtra("path"));
        assertTrue(item(media, 1).findViewById(R.id.iv_close).performClick());
        assertEquals(3, recycler(media).getAdapter().getItemCount());
        assertEquals(View.GONE, item(media, 2).findViewById(R.id.iv_close).getVisibility());
        // Leaving by the title's left button returns an empty data list, so nothing chosen here
        // goes back to the flow.
        click(media, R.id.tv_title_left);
        assertTrue(((List<?>) shadowOf(media).getResultIntent().getSerializableExtra("data")).isEmpty());
    }

    @Test
    public void chooseHealthPushes() {
        ServiceFlowActivity flow = flow();
        click(flow, R.id.ll_push);
        PushListActivity push = next(flow, PushListActivity.class);
        // The list loads four pushes from the server before any can be checked.
        waitFor("push list", () -> listed(push).size() == 4);
        assertEquals("医疗知识推送", text(push, R.id.tv_title_text));
        check(push, "高血压患者饮食注意事项");
        check(push, "术后康复训练指导");
        check(push, "老年人居家防跌倒");
        // Checking the first push a second time unchecks it, so only two remain, joined by a comma
        // in the order they were checked.
        check(push, "高血压患者饮食注意事项");
        click(push, R.id.btn_confirm);
        returnResult(flow, push);
        assertEquals("术后康复训练指导,老年人居家防跌倒", text(flow, R.id.tv_push));
    }

    @Test
    public void shareVisitPhotos() {
        UploadShareActivity share = shareScreen();
        // An empty share is refused; after a second's idle the loading dialog must not be left
        // showing.
        click(share, R.id.tv_title_right);
        waitForToast("请添加需要上传的照片");
        idle(1);
        assertNull("loading dialog left spinning", showing("稍等..."));
        // One photo comes from the gallery, the other from the camera, so both result paths reach
        // the upload.
        photo(share, R.id.iv_share_mine, false);
        photo(share, R.id.iv_share_user, true);
        click(share, R.id.tv_title_right);
        waitForToast("上传成功");
        assertTrue(share.isFinishing());
        // The order's share column is a JSON array string with one picture entry per photo.
        JsonArray shared = JsonParser.parseString(server.row("orders", "orderno", "YL2024042001").get("share")
                .getAsString()).getAsJsonArray();
        assertEquals(2, shared.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("picture", shared.get(i).getAsJsonObject().get("type").getAsString());
            assertNotNull(server.file(shared.get(i).getAsJsonObject().get("picture").getAsString()));
        }
    }

    @Test
    public void refusedShareClosesLoadingAndIsSentAgain() {
        UploadShareActivity share = shareScreen();
        photo(share, R.id.iv_share_mine, false);
        photo(share, R.id.iv_share_user, true);
        refusedThenSentAgain(share);
        // Opening the media screen directly on the same order checks that it handles the refusal
        // the same way.
        UploadMediaActivity.startActivity(share, 0, "YL2024042001");
        UploadMediaActivity media = next(share, UploadMediaActivity.class);
        photo(media, R.id.tv_photo, false);
        refusedThenSentAgain(media);
    }

    // ---------------------------------------------------------------- the user's paths

    /** Home → the visit-in-progress dialog's 进入 → 开始问诊. */
    private ServiceFlowActivity flow() {
        // Each call replaces detail with a fresh visit-in-progress screen.
        detail = visitInProgress();
        click(detail, R.id.serviceBtn);
        return next(detail, ServiceFlowActivity.class);
    }

    /** 资料 → 服务记录 → the finished visit → its share icon. */
    private UploadShareActivity shareScreen() {
        ServiceHistoryActivity history = serviceHistory();
        // The pull-to-refresh view wraps the list; its rows live in getRefreshableView().
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.plv)).getRefreshableView();
        assertTrue(row(list, "YL2024042001").performClick());
        ServiceDetailActivity d = next(history, ServiceDetailActivity.class);
        // The share icon becomes visible only after the detail has loaded, hence the wait.
        waitFor("share icon", () -> d.findViewById(R.id.iv_share).getVisibility() == View.VISIBLE);
        click(d, R.id.iv_share);
        return next(d, UploadShareActivity.class);
    }

    /** Records a clip (about a second) on the screen the row opens and returns it; the length it returned. */
    private int record(ServiceFlowActivity flow, int rowId) {
        click(flow, rowId);
        RecordVoiceActivity rec = next(flow, RecordVoiceActivity.class);
        click(rec, R.id.btn_voice_record);
        // Waits until at least one second is on the clock, then taps stop and save, as in
        // recordPreviewAndRecordAgain.
        waitFor("recording", () -> (int) rec.findViewById(R.id.tv_time).getTag() >= 1);
        click(rec, R.id.btn_voice_record);
        click(rec, R.id.btn_voice_record);
        returnResult(flow, rec);
        // The result intent is read after returnResult; the length is whole seconds, 0 if the
        // extra is missing.
        return shadowOf(rec).getResultIntent().getIntExtra("time", 0);
    }

    private UploadMediaActivity media(ServiceFlowActivity flow) {
        click(flow, R.id.ll_media);
        return next(flow, UploadMediaActivity.class);
    }

    /** 上传 on the media screen, back to the visit: what it returned. */
    @SuppressWarnings("unchecked")
    private List<MediaBean> upload(ServiceFlowActivity flow, UploadMediaActivity media) {
        click(media, R.id.tv_title_right);
        // The screen finishes only after every upload has answered, so the result intent read
        // below is complete.
        waitFor("uploaded", media::isFinishing);
        returnResult(flow, media);
        return (List<MediaBean>) shadowOf(media).getResultIntent().getSerializableExtra("data");
    }

    /** 选择: the gallery gives a picture; 拍照: the camera writes one where the capture request said. */
    private void photo(Activity a, int opener, boolean camera) {
        // The camera case reads the picture from CropParams' uri path and returns no data; the
        // gallery case writes a file named after the opener's id and returns its Uri.
        choose(a, opener, camera ? R.id.btn_choice_head_icon_album : R.id.btn_choice_head_icon_takephoto);
        File file = camera ? new File(new CropParams().uri.getPath()) : new File(app.getFilesDir(), opener + ".jpg");
        // A small 64×48 JPEG is enough for the screens to decode and upload.
        jpeg(file, 64, 48);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                camera ? null : new Intent().setData(Uri.fromFile(file)));
    }

    /** 选择: the gallery gives a video; 录制: the recorder returns its file and length (ms). */
    private void video(UploadMediaActivity media, int ms, boolean camera) {
        choose(media, R.id.tv_video, camera ? R.id.btn_choice_head_icon_album : R.id.btn_choice_head_icon_takephoto);
        // The camera case must start VideoCameraActivity; the gallery case starts an implicit
        // intent with no component.
        Intent asked = shadowOf(media).getNextStartedActivity();
        assertEquals(camera ? VideoCameraActivity.class.getName() : null,
                asked.getComponent() == null ? null : asked.getComponent().getClassName());
        // Named after its duration, so mediaLimitsViewAndRemove can expect the path of v6000.mp4
        // in the player intent.
        File file = new File(app.getFilesDir(), "v" + ms + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(VIDEO);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The gallery path reads the duration from metadata; the recorder path also passes it as
        // the video_time extra.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // getFrameAtTime() asks for the frame at 1 µs.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(media).receiveResult(asked, Activity.RESULT_OK, camera
                ? new Intent().putExtra("video_path", file.getPath()).putExtra("video_time", ms)
                : new Intent().setData(Uri.fromFile(file)));
    }

    /** 上传 while the server refuses the share (the order not finished), then again once it takes it. */
    private static void refusedThenSentAgain(Activity a) {
        // Changes the server's order row in place: the cancelled status makes the upload fail with
        // that status in the toast, and the loading dialog must close; once the status is finished
        // again the same tap succeeds and closes the screen.
        JsonObject order = server.row("orders", "orderno", "YL2024042001");
        order.addProperty("status2", "已取消");
        click(a, R.id.tv_title_right);
        waitForToast("订单状态不正确：已取消");
        assertNull("loading dialog left spinning", showing("稍等..."));
        order.addProperty("status2", "已完成");
        click(a, R.id.tv_title_right);
        waitForToast("上传成功");
        assertTrue(a.isFinishing());
    }

    /** Taps a view that opens a photo/video dialog, then one of its buttons. */
    private static void choose(Activity a, int opener, int button) {
        click(a, opener);
        // The opener's chooser is the latest dialog shown.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertTrue(menu.findViewById(button).performClick());
    }

    private static RecyclerView recycler(UploadMediaActivity media) {
        return media.findViewById(R.id.recyclerView);
    }

    private static View item(UploadMediaActivity media, int position) {
        // Runs pending work so the recycler has laid out its holders before one is looked up by
        // position.
        idle(0);
        return recycler(media).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> listed(PushListActivity push) {
        return texts(push.findViewById(R.id.listView));
    }

    /** Taps the check box of the push with the given text. */
    private static void check(PushListActivity push, String text) {
        // The list loads from the server, so the row is awaited before its check box is tapped.
        waitFor("push " + text, () -> listed(push).contains(text));
        row(push.findViewById(R.id.listView), text).findViewById(R.id.cb_check).performClick();
    }
}
