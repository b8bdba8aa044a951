package com.garmenia.muniu.doctor.management;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.FileCacheUtil;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.management.MessageListActivity;
import com.garmenia.muniu.doctor.ui.management.PatientListActivity;
import com.garmenia.muniu.doctor.ui.management.UserInfoActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 40-43: patients, messages with a patient, a voice message, the patient's profile. */
@Config(qualifiers = "h2400dp") // tall enough for every message row to be on screen
public class PatientsTest extends AppTestBase {
    private static final byte[] AMR = "#!AMR\n\u0004recorded-voice".getBytes();

    @Test
    public void patientListRowOpensMessages() {
        PatientListActivity list = patients();
        ListView lv = list.findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(texts(lv).containsAll(Arrays.asList("刘德海", "张秀英")));
        assertTrue(row(lv, "张秀英").performClick());
        MessageListActivity msgs = next(list, MessageListActivity.class);
        List<View> rows = messageRows(msgs, 1);
        assertEquals("5\"", bubble(rows.get(0), R.id.tv_voice_doctor));
    }

    @Test
    public void messagesShowBubblesAndUnreadVoiceIsPlayedAndRead() {
        MessageListActivity msgs = messages("刘德海");
        List<View> rows = messageRows(msgs, 3); // oldest first: patient 6", doctor 10", patient 3" (unread)
        assertEquals("6\"", bubble(rows.get(0), R.id.tv_voice_doctor));
        assertEquals("10\"", bubble(rows.get(1), R.id.tv_voice_patient));
        assertEquals("3\"", bubble(rows.get(2), R.id.tv_voice_doctor));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.iv_red_dot).getVisibility());
        View dot = rows.get(2).findViewById(R.id.iv_red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());

        String voice = server.row("messages", "id", "m3").get("voice").getAsString();
        // a slow network: the voice takes 2 s to load, while the screen goes on
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 2000));
        TextView tv = rows.get(2).findViewById(R.id.tv_voice_doctor);
        long tapped = SystemClock.uptimeMillis();
        assertTrue(tv.performClick());
        assertTrue(SystemClock.uptimeMillis() - tapped < 1000);
        AnimationDrawable anim = (AnimationDrawable) tv.getCompoundDrawables()[0];
        assertTrue(anim.isRunning());
        waitFor("read", () -> dot.getVisibility() == View.GONE);
        assertEquals(1, server.row("messages", "id", "m3").get("readed").getAsInt());
        idle(6);
        assertFalse(anim.isRunning());
    }

    @Test
    public void voiceThatCannotBeLoadedIsReportedAndOthersStillPlay() {
        MessageListActivity msgs = messages("刘德海");
        List<View> rows = messageRows(msgs, 3);
        TextView broken = rows.get(2).findViewById(R.id.tv_voice_doctor); // its address gives no voice
        assertTrue(broken.performClick());
        assertEquals("播放失败", toast());
        assertFalse(((AnimationDrawable) broken.getCompoundDrawables()[0]).isRunning());

        String voice = server.row("messages", "id", "m1").get("voice").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        TextView other = rows.get(0).findViewById(R.id.tv_voice_doctor);
        assertTrue(other.performClick());
        assertTrue(((AnimationDrawable) other.getCompoundDrawables()[0]).isRunning());
    }

    @Test
    public void pullDownLoadsTheOlderPage() {
        for (int i = 0; i < 10; i++) { // ten more voices the patient left before the seeded ones
            JsonObject m = server.row("messages", "id", "m1").deepCopy();
            m.addProperty("id", "old" + i);
            m.addProperty("datetime", String.valueOf(1714000000 + i));
            m.addProperty("voicelen", 20 + i);
            server.table("messages").add(m);
        }
        MessageListActivity msgs = messages("刘德海");
        assertEquals("23\"", bubble(messageRows(msgs, 10).get(0), R.id.tv_voice_doctor));
        ((PullToRefreshListView) msgs.findViewById(R.id.listView)).setRefreshing();
        List<View> rows = messageRows(msgs, 13);
        assertEquals("20\"", bubble(rows.get(0), R.id.tv_voice_doctor));
        assertEquals("3\"", bubble(rows.get(12), R.id.tv_voice_doctor));
    }

    @Test
    public void voiceMessageRecordedAndSent() throws Exception {
        MessageListActivity msgs = messages("刘德海");
        messageRows(msgs, 3);
        click(msgs, R.id.iv_spin_light); // start recording
        File file = recorded(msgs);
        click(msgs, R.id.iv_spin_light); // stop
        String len = msgs.findViewById(R.id.tv_time).getTag().toString();
        click(msgs, R.id.btn_confirm);
        waitForToast("留言成功");
        assertEquals(5, server.table("messages").size());
        JsonObject sent = server.table("messages").get(4).getAsJsonObject();
        assertEquals("p2002", sent.get("patient").getAsString());
        assertEquals("d1004", sent.get("from").getAsString());
        assertEquals(len, sent.get("voicelen").getAsString());
        assertArrayEquals(AMR, server.file(sent.get("voice").getAsString()));
        List<View> rows = messageRows(msgs, 4);
        assertEquals(len + "\"", bubble(rows.get(3), R.id.tv_voice_patient));
        assertFalse(file.exists());
    }

    @Test
    public void failedVoiceUploadEndsTheWait() throws Exception {
        MessageListActivity msgs = messages("刘德海");
        click(msgs, R.id.iv_spin_light);
        File file = recorded(msgs);
        click(msgs, R.id.iv_spin_light);
        server.stop(); // the network is gone
        click(msgs, R.id.btn_confirm);
        waitForToast("上传失败");
        assertNull(showing("请稍候..."));
        assertTrue(file.exists());
    }

    @Test
    public void leavingWhileRecordingStopsTheClock() throws Exception {
        MessageListActivity msgs = messages("刘德海");
        click(msgs, R.id.iv_spin_light);
        recorded(msgs);
        assertClockStopsAtDestroy(msgs);
    }

    @Test
    public void recorderReplayReRecordAndNothingToSend() throws Exception {
        MessageListActivity msgs = messages("刘德海");
        click(msgs, R.id.btn_confirm);
        assertEquals("没有录音！", toast());
        click(msgs, R.id.talkRecord);
        File file = recorded(msgs);
        click(msgs, R.id.talkRecord);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(msgs, R.id.tv_test);
        assertEquals("试听中...", ((TextView) msgs.findViewById(R.id.tv_test)).getText().toString());
        idle(3);
        assertEquals("播放完成", toast());
        assertEquals("试听", ((TextView) msgs.findViewById(R.id.tv_test)).getText().toString());

        click(msgs, R.id.talkRecord);
        assertFalse(((android.widget.CheckBox) msgs.findViewById(R.id.talkRecord)).isChecked());
        confirm("确定重新录音?");
        assertTrue(((android.widget.CheckBox) msgs.findViewById(R.id.talkRecord)).isChecked());
        assertFalse(msgs.findViewById(R.id.tv_test).isEnabled()); // recording again
    }

    @Test
    public void patientProfileFromTheAvatar() {
        MessageListActivity msgs = messages("刘德海");
        assertTrue(messageRows(msgs, 3).get(0).findViewById(R.id.avater_doc).performClick());
        UserInfoActivity info = next(msgs, UserInfoActivity.class);
        waitFor("vcard", () -> text(info, R.id.tv_name).length() > 0);
        assertEquals(Arrays.asList("刘德海", "男", "1952-11-02", "南山区南海大道2163号", "13900000002", "2型糖尿病", "无"),
                Arrays.asList(text(info, R.id.tv_name), text(info, R.id.tv_sex), text(info, R.id.tv_birthday),
                        text(info, R.id.tv_address), text(info, R.id.tv_tel), text(info, R.id.tv_sick_history),
                        text(info, R.id.tv_allergymedications)));
        assertEquals(View.GONE, info.findViewById(R.id.tv_title_right).getVisibility());
    }

    @Test
    public void refusalsOfAGonePatientAreShown() throws Exception {
        MessageListActivity msgs = messages("刘德海");
        View avatar = messageRows(msgs, 3).get(0).findViewById(R.id.avater_doc);
        server.table("patients").remove(server.row("patients", "uid", "p2002"));
        assertTrue(avatar.performClick());
        UserInfoActivity info = next(msgs, UserInfoActivity.class);
        waitForToast("用户不存在");
        assertEquals("", text(info, R.id.tv_name));

        click(msgs, R.id.talkRecord);
        recorded(msgs);
        click(msgs, R.id.talkRecord);
        ShadowToast.reset();
        click(msgs, R.id.confirmBtn);
        waitForToast("用户不存在");
        assertEquals(4, server.table("messages").size());
        assertTrue(new File(recordedPath()).exists());
    }

    // ------------------------------------------------------------------ helpers

    private PatientListActivity patients() {
        MainActivity main = manageTab(startAsDoctor("d1004", "13800000004"));
        click(main, R.id.tv_message);
        PatientListActivity list = next(main, PatientListActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        waitFor("patients", () -> lv.getChildCount() > 0);
        return list;
    }

    private MessageListActivity messages(String patient) {
        PatientListActivity list = patients();
        assertTrue(row(list.findViewById(R.id.listView), patient).performClick());
        return next(list, MessageListActivity.class);
    }

    /** The message rows on screen, oldest first, once there are n. */
    private static List<View> messageRows(MessageListActivity msgs, int n) {
        ListView lv = ((PullToRefreshListView) msgs.findViewById(R.id.listView)).getRefreshableView();
        List<View> rows = new ArrayList<>();
        waitFor(n + " messages", () -> {
            rows.clear();
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (lv.getChildAt(i).findViewById(R.id.ll_doctor) != null) {
                    rows.add(lv.getChildAt(i));
                }
            }
            return rows.size() == n;
        });
        return rows;
    }

    /** The text of a visible bubble in a message row. */
    private static String bubble(View row, int id) {
        View side = row.findViewById(id == R.id.tv_voice_doctor ? R.id.ll_doctor : R.id.ll_patient);
        assertEquals(View.VISIBLE, side.getVisibility());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String recordedPath() {
        return FileCacheUtil.getInstance().getVoiceCacheDir() + "record.amr";
    }

    /** Once recording runs, writes what the recorder would write to its output file (Robolectric's writes none). */
    private static File recorded(MessageListActivity msgs) throws Exception {
        waitFor("recording", () -> msgs.findViewById(R.id.tv_time).getTag() != null);
        File file = new File(recordedPath());
        assertTrue(file.exists());
        Files.write(file.toPath(), AMR);
        return file;
    }
}
