/*
 * Tests of the home tab's order list against the stub server: the doctor card and counts, loading
 * nearby open orders from location fixes, paging, row actions and navigation. start signs in and
 * keeps main and its pull-to-refresh list in fields that every helper reads, so it runs first in
 * each test. Loading depends on a fix: the base class's locate, as used here, feeds one and waits
 * for the named condition. After that the server holds the fix and the list has reloaded. rows,
 * row and scrollTo work on the inner ListView and discount header and footer views, so indexes
 * count orders only.
 */
package com.garmenia.muniu.doctor.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.and.base.util.FileCacheUtil;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.amap.GPSNaviActivity;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;
import com.garmenia.muniu.doctor.xmpp.utils.android.geolocation.ALGpsManager;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the doctor's card and counts, location, open orders, their quick actions and navigation. */
public class HomeListTest extends AppTestBase {
    /**
     * Both fields are set by start and read by the helpers below.
     */
    private MainActivity main;
    private PullToRefreshListView plv;

    @Test
    public void cardShowsDoctorAndCountsAndPullDownReloadsThem() {
        start("d1004", "13800000004");
        waitFor("card", () -> "王建国".equals(text(R.id.tv_name)) && "2".equals(text(R.id.tv_all_num)));
        assertEquals("深圳市第二人民医院", text(R.id.tv_hospital));
        assertEquals("0", text(R.id.tv_today_num));

        // The doctor took an open order today (on another device) and moved to another hospital.
        JsonObject taken = server.row("orders", "orderno", "YL2024050101");
        taken.addProperty("doctor", "d1004");
        taken.addProperty("status2", "未出诊");
        // The taken time is formatted from the current clock, so it falls on today whatever day
        // the test runs.
        taken.addProperty("taken", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        server.row("doctors", "uid", "d1004").addProperty("hospital", "南山区人民医院");
        // Without a fix a pull ends in a location error, as the next test shows, so a fix is fed
        // before the pull-down that reloads the card.
        locate(22.54, 113.94, "orders", () -> rows() == 2);
        pull(plv, true);
        waitFor("counts", () -> "1".equals(text(R.id.tv_today_num)));
        assertEquals("3", text(R.id.tv_all_num));
        assertEquals("南山区人民医院", text(R.id.tv_hospital));
    }

    @Test
    public void eachFixIsUploadedAndReloadsOpenOrders() {
        start("d1004", "13800000004");
        // No fix has been fed yet, so both the pull-down and the pull-up end with the location
        // error, their spinners stop and no coordinates reach the server.
        pull(plv, true);
        waitForToast("获取当前位置失败");
        assertFalse("header spinner stays", plv.isRefreshing());
        // Clears the toast record so the second wait must see a new toast, not the first one
        // again.
        ShadowToast.reset();
        pull(plv, false);
        waitForToast("获取当前位置失败");
        assertFalse("footer spinner stays", plv.isRefreshing());
        assertFalse(server.row("doctors", "uid", "d1004").has("lat"));

        // Each fix is uploaded as the doctor's lat and lon and reloads the list. A fix near the
        // seeded orders finds three, while a distant one finds none and shows the empty view, yet
        // still updates the stored coordinates.
        locate(22.54, 113.94, "orders", () -> rows() == 3);
        assertEquals("附近有3个新订单", text(R.id.tv_status));
        // Compared within 0.01 because the stored value is parsed back from JSON as a double.
        assertEquals(22.54, server.row("doctors", "uid", "d1004").get("lat").getAsDouble(), 0.01);
        assertEquals(113.94, server.row("doctors", "uid", "d1004").get("lon").getAsDouble(), 0.01);

        locate(39.90, 116.40, "empty", () -> rows() == 0);
        assertEquals("附近暂无新订单", text(R.id.tv_status));
        assertEquals(39.90, server.row("doctors", "uid", "d1004").get("lat").getAsDouble(), 0.01);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void openOrdersComeByPageAndARowOpensTheOrder() {
        // Eleven more open orders near the fix plus the three seeded ones make 14, so page one
        // holds 10 and page two the other 4.
        for (int i = 0; i < 11; i++) {
            server.placeOrder("p2003", 22.56, 113.96, "发热", "50", 0);
        }
        start("d1005", "13800000005");
        locate(22.54, 113.94, "page 1", () -> rows() == 10);
        assertEquals("附近有14个新订单", text(R.id.tv_status));
        assertEquals("张秀英", texts(row(0)).get(0));
        // d1005 has no visit in progress, so the dialog that d1004 gets never appears.
        assertNull("no visit in progress", showing("您有一个出诊订单正在进行"));

        pull(plv, false);
        waitFor("page 2", () -> rows() == 14);
        pull(plv, true);
        waitFor("page 1 again", () -> rows() == 10);

        ListView lv = plv.getRefreshableView();
        // Item positions include header views, so the first order sits at the header count. The
        // intent's position counts orders only, which gives 0 here.
        int p = lv.getHeaderViewsCount();
        lv.performItemClick(row(0), p, lv.getItemIdAtPosition(p));
        Intent opened = next(main, ServiceDetailActivity.class).getIntent();
        assertEquals("YL2024050101", opened.getStringExtra("orderNo"));
        assertEquals("from_main", opened.getStringExtra("from"));
        assertEquals(0, opened.getIntExtra("position", -1));
    }

    @Test
    public void visitInProgressDialogEntersTheOrder() {
        start("d1004", "13800000004");
        // d1004 has a visit in progress in the seeded data, so this dialog appears after sign-in;
        // 进入 opens that order with from_history.
        waitFor("dialog", () -> showing("您有一个出诊订单正在进行") != null);
        Dialog d = showing("您有一个出诊订单正在进行");
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("提示", "进入", "不进入")));
        press(d, "进入");
        Intent opened = next(main, ServiceDetailActivity.class).getIntent();
        assertEquals("YL2024042801", opened.getStringExtra("orderNo"));
        assertEquals("from_history", opened.getStringExtra("from"));
    }

    @Test
    public void rowVoicePlaysAndStopsCallsDialAndDistanceNeedsCoordinates() throws Exception {
        // Appending .gone points the third order's voice at a file the server does not have, so
        // playing it fails with a toast.
        String missing = server.row("orders", "orderno", "YL2024050103").get("voice").getAsString() + ".gone";
        server.row("orders", "orderno", "YL2024050103").addProperty("voice", missing);
        // This order, placed at 0,0, becomes the fourth row, whose distance tap is refused below.
        server.placeOrder("p2003", 0, 0, "行动不便", "50", 0);
        start("d1004", "13800000004");
        locate(22.54, 113.94, "orders", () -> rows() == 4);
        Thread.sleep(500); // a reload from a later fix would stop the voice: let it land first
        idle(0);

        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records each media player's shadow as it is created, so the test can follow
        // the first one's state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String url = server.row("orders", "orderno", "YL2024050101").get("voice").getAsString();
        // The voice is cached under the URL's last path segment in the voice cache directory.
        // Registering 5000 ms of media for that path lets the shadow player prepare and start it.
        File voice = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + url.substring(url.lastIndexOf('/') + 1));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View row = row(0);
        assertEquals("5", ((TextView) row.findViewById(R.id.tv_voice_length)).getText().toString());
        row.findViewById(R.id.tv_voice).performClick();
        waitFor("playing", () -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The player starts only after the file is downloaded, byte for byte equal to the server's
        // copy.
        assertArrayEquals(server.file(url), Files.readAllBytes(voice.toPath()));
        assertTrue(animation(row).isRunning());
        // A second tap stops and releases the player, which the shadow reports as END, and stops
        // the animation.
        row.findViewById(R.id.tv_voice).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertFalse(animation(row).isRunning());

        row.findViewById(R.id.iv_call_patient).performClick();
        // Each call icon asks first; only after 确定 is a dial intent started, which dialled reads.
        press(showing("是否拨打病人电话？"), "确定");
        assertEquals("tel:13900000001", dialled());
        row.findViewById(R.id.iv_call_relative).performClick();
        press(showing("是否拨打亲情电话？"), "确定");
        assertEquals("tel:13900001001", dialled());

        row = row(1);
        // The second row has no voice and no relative, so its length reads 无 and both views are
        // gone.
        assertEquals("无", ((TextView) row.findViewById(R.id.tv_voice_length)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_voice).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_relative).getVisibility());

        row(2).findViewById(R.id.tv_voice).performClick();
        waitForToast("语音播放失败!");

        // The fourth row's distance tap toasts and starts no activity.
        row(3).findViewById(R.id.tv_distance).performClick();
        assertEquals("未获取到目的地经纬度", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void distanceStartsNavigationFromTheLastFixAndSpeaksIt() {
        start("d1004", "13800000004");
        locate(22.54, 113.94, "orders", () -> rows() == 3);
        View row = row(0);
        String distance = ((TextView) row.findViewById(R.id.tv_distance)).getText().toString();
        row.findViewById(R.id.tv_distance).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The activity is created but not started, so the listener is in place before navigation
        // can begin. The proxy returns a Boolean for every listener call and records the first
        // argument of onStartNavi only.
        ActivityController<GPSNaviActivity> started = Robolectric.buildActivity(GPSNaviActivity.class, intent).create();
        List<Object> modes = new ArrayList<>(); // the modes navigation is started in, as the engine's listeners hear
        AMapNavi.getInstance(app).addAMapNaviListener((AMapNaviListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AMapNaviListener.class}, (p, m, a) -> "onStartNavi".equals(m.getName()) && modes.add(a[0])));
        GPSNaviActivity navi = started.start().postCreate(null).resume().visible().get();
        // The extras carry the order's coordinates, not the fix, checked to within 1e-6.
        assertEquals(22.5431, navi.getIntent().getDoubleExtra("lat", 0), 1e-6);
        assertEquals(113.9510, navi.getIntent().getDoubleExtra("lng", 0), 1e-6);
        waitFor("spoken", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The route runs from the fix the list was loaded for to the order, as long as the list says.
        assertEquals(Arrays.asList("开始导航，全程约" + distance.replace("m", "米")), shadowOf(tts).getSpokenTextList());
        // A single start with mode 1, the mode the assertion's message names as GPS navigation.
        assertEquals("started once, as GPS navigation", Arrays.asList(1), modes);
    }

    /** The GPS locate module hears the fixes that the GPS receiver gives. */
    @Test
    public void gpsLocateModuleHearsGpsFixes() {
        // Permissions and the enabled GPS provider are set up before the module starts listening.
        grantAll();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String> heard = new ArrayList<>();
        // Each fix heard is recorded as lat,lng; contains is used because the module may report
        // the fix more than once.
        ALGpsManager.getInstance(app).startGPSLocateModule(d -> heard.add(d.getLat() + "," + d.getLng()));
        gpsFix(22.54, 113.94);
        idle(1);
        // Stopped before asserting so the listener does not outlive the test.
        ALGpsManager.getInstance(app).stopGPSLocateModule();
        assertTrue(heard.contains("22.54,113.94"));
    }

    private void start(String uid, String phone) {
        main = startAsDoctor(uid, phone);
        plv = main.findViewById(R.id.plv);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int rows() {
        ListView lv = plv.getRefreshableView();
        // getCount includes header and footer views; subtracting both leaves the number of order
        // rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The list's view of order i, scrolled into sight. */
    private View row(int i) {
        ListView lv = plv.getRefreshableView();
        // The adapter position is the order index plus the header count, while getChildAt takes an
        // index among the views on screen. For that reason the first visible position is
        // subtracted: with one header, order 0 sits at position 1, and with first visible 0 it is
        // child 1.
        int p = scrollTo(i + lv.getHeaderViewsCount());
        return lv.getChildAt(p - lv.getFirstVisiblePosition());
    }

    private int scrollTo(int p) {
        ListView lv = plv.getRefreshableView();
        // Scrolls 100 pixels at a time towards p until it is on screen, stopping after 200 steps,
        // and returns p unchanged.
        for (int n = 0; n < 200 && (p > lv.getLastVisiblePosition() || p < lv.getFirstVisiblePosition()); n++) {
            lv.scrollListBy(p > lv.getLastVisiblePosition() ? 100 : -100);
        }
        return p;
    }

    private static AnimationDrawable animation(View row) {
        // The playing animation is the left compound drawable of the voice label.
        return (AnimationDrawable) ((TextView) row.findViewById(R.id.tv_voice)).getCompoundDrawables()[0];
    }

    private String dialled() {
        // Takes the next started activity off the shadow's queue, so each call uses up one intent.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

}
