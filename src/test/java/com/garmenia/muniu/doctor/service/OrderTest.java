/*
 * Tests of order detail, grabbing, cancelling and the service history, run through the screens
 * against the stub server. Most tests reach a screen the way the user does, through the base
 * class's serviceHistory and visitInProgress. openFromList builds the detail intent a home-list
 * tap sends. A refusal is staged by editing the server's tables between a screen's load and the
 * tap, for example an order taken by another doctor or already cancelled. Rows are found by order
 * number through the base class's row helper, and rows counts only child views that hold an order
 * id.
 */
package com.garmenia.muniu.doctor.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.service.CancelServiceActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceDetailActivity;
import com.garmenia.muniu.doctor.ui.service.ServiceHistoryActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.BcjmHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23 and 29: order detail, grab, cancel, service history. */
public class OrderTest extends AppTestBase {
    @Test
    public void historyListsOrdersAndOpensOne() {
        ServiceHistoryActivity history = serviceHistory();
        // d1004's two seeded orders: one taken and not yet visited, one finished.
        View taken = row(history, "YL2024042801");
        View done = row(history, "YL2024042001");
        assertEquals(2, rows(history));
        assertTrue(texts(taken).containsAll(Arrays.asList("未出诊", "60", "2024-04-28 15:00")));
        // The status colour follows the state: yellow for not visited and green for finished. A
        // cancelled row is gray, as the next test shows.
        assertEquals(app.getColor(R.color.yellow), state(taken).getCurrentTextColor());
        assertEquals(app.getColor(R.color.color_green), state(done).getCurrentTextColor());
        // Only the finished row shows iv_first.
        assertEquals(View.GONE, taken.findViewById(R.id.iv_first).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_first).getVisibility());
        assertTrue(done.performClick());
        ServiceDetailActivity detail = next(history, ServiceDetailActivity.class);
        waitFor("detail", () -> "YL2024042001".equals(detail.getIntent().getStringExtra("orderNo"))
                && "已完成".equals(text(detail, R.id.tv_status)));
    }

    @Test
    public void historyEmptyOrCancelled() {
        // Cancelling in the stub before the list loads turns that row gray and hides its arrow,
        // while the finished row keeps its arrow.
        server.cancelOrder("YL2024042801");
        ServiceHistoryActivity history = serviceHistory();
        View cancelled = row(history, "YL2024042801");
        assertEquals(View.GONE, cancelled.findViewById(R.id.right_arrow).getVisibility());
        assertEquals(app.getColor(R.color.gray), state(cancelled).getCurrentTextColor());
        assertEquals(View.VISIBLE, row(history, "YL2024042001").findViewById(R.id.right_arrow).getVisibility());

        // saveUser switches the stored user before each new history screen. d1005 has no orders,
        // so its list toasts, and an unknown uid gets the server's user-missing error.
        saveUser("d1005", "13800000005");
        Robolectric.buildActivity(ServiceHistoryActivity.class).setup();
        waitForToast("暂时没有订单");
        saveUser("d9999", "13800000099");
        Robolectric.buildActivity(ServiceHistoryActivity.class).setup();
        // showedToast searches every toast shown, not only the latest, so the earlier empty-list
        // toast does not hide this one.
        waitFor("error toast", () -> ShadowToast.showedToast("获取服务列表失败:用户不存在，请重新登录"));
    }

    @Test
    public void historyPageThatFailedToLoadComesOnTheNextPullUp() throws Exception {
        // Ten more finished orders make 12 in the history, so the first page holds 10 and the
        // second the other 2.
        holdDone(10);
        ServiceHistoryActivity history = serviceHistory();
        PullToRefreshListView plv = history.findViewById(R.id.plv);
        assertEquals(10, rows(plv).size());
        // onCreate's load and onResume's refresh may both be under way: both end before the pulls
        Field client = BcjmHttp.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor("both loads", () -> !plv.isRefreshing() && calls.runningCallsCount() == 0);
        idle(0);
        // The ports are kept so the server can be restarted on the ones the app still points at.
        int httpPort = server.httpPort(), pushPort = server.pushPort();
        server.stop();
        // This pull-up fails while the server is down; the next pull-up after the restart must ask
        // for page two again, giving 12 rows.
        pull(plv, false);
        waitFor("the failed page", () -> !plv.isRefreshing());
        server = StubServer.start(httpPort, pushPort);
        // The restarted server is a new StubServer, so the ten extra orders are added to it again.
        holdDone(10);
        pull(plv, false);
        waitFor("page 2", () -> rows(plv).size() == 12);
    }

    @Test
    public void detailOfFinishedVisitShowsResultAndPlaysVoices() {
        // Registers a 12000 ms duration for the ask voice URL so the shadow player can play it and
        // later reach its end.
        String ask = server.row("orders", "orderno", "YL2024042001").get("askvoice").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ask), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ServiceHistoryActivity history = serviceHistory();
        assertTrue(row(history, "YL2024042001").performClick());
        ServiceDetailActivity d = next(history, ServiceDetailActivity.class);
        waitFor("detail", () -> "已完成".equals(text(d, R.id.tv_status)));
        assertEquals("刘德海", text(d, R.id.tv_name));
        assertEquals("男", text(d, R.id.tv_sex));
        assertEquals("13900000002", text(d, R.id.tv_tel));
        assertEquals("南山区南海大道2163号", text(d, R.id.tv_address));
        assertEquals("2024-04-20 09:30", text(d, R.id.tv_date));
        assertEquals("6\"", text(d, R.id.tv_voice_length));
        assertTrue(text(d, R.id.tv_age).endsWith("岁"));
        assertEquals("病史：2型糖尿病", text(d, R.id.tv_medical_history));
        assertEquals("过敏药物：无", text(d, R.id.tv_irritability));
        assertEquals("初次上门，建立健康档案", text(d, R.id.tv_text_describe));
        assertEquals("80元", text(d, R.id.tv_amount));
        assertEquals("20元", text(d, R.id.tv_rewards));
        assertEquals("刘芳", text(d, R.id.tv_relative));
        assertTrue(text(d, R.id.tv_suggest_text).startsWith("血糖偏高"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_share).getVisibility());
        // A finished order's service button is disabled.
        assertFalse(d.findViewById(R.id.serviceBtn).isEnabled());

        // cb_result toggles the cure section, and its label switches between 点击收起 and 点击展开.
        d.findViewById(R.id.cb_result).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_cure).getVisibility());
        assertEquals("点击收起", text(d, R.id.cb_result));
        TextView voice = d.findViewById(R.id.tv_play_cure_voice);
        AnimationDrawable anim = (AnimationDrawable) voice.getCompoundDrawables()[0];
        click(d, R.id.tv_play_cure_voice);
        waitFor("playing", anim::isRunning);
        // A second tap stops the playback and its animation.
        click(d, R.id.tv_play_cure_voice);
        assertFalse(anim.isRunning());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set after the first play, so players holds only the player of the third
        // tap; that play runs out during idle and ends released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(d, R.id.tv_play_cure_voice);
        waitFor("playing again", anim::isRunning);
        idle(13);
        assertFalse(anim.isRunning());
        assertEquals("played out and released", ShadowMediaPlayer.State.END, players.get(0).getState());
        d.findViewById(R.id.cb_result).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.ll_cure).getVisibility());
        assertEquals("点击展开", text(d, R.id.cb_result));
    }

    @Test
    public void grabOpenOrder() {
        // Position 0 is passed as the list would send it; after a grab the detail sets result code
        // 100 and puts that position in the result intent.
        ServiceDetailActivity d = openFromList("YL2024050101", 0);
        waitFor("抢单", () -> "抢单".equals(text(d, R.id.serviceBtn)));
        assertEquals(View.GONE, d.findViewById(R.id.tv_title_right).getVisibility());
        click(d, R.id.serviceBtn);
        waitForToast("抢单成功");
        assertEquals(100, shadowOf(d).getResultCode());
        assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("position", -1));
        assertEquals("d1004", server.row("orders", "orderno", "YL2024050101").get("doctor").getAsString());
        // dialogWith finds the shown dialog holding this text. After okBtn the button reads 您已抢单
        // until the reload turns it into 开始问诊.
        Dialog ok = dialogWith("请及时联系患者，并按预约时间上门服务");
        assertTrue(ok.findViewById(R.id.okBtn).performClick());
        assertEquals("您已抢单", text(d, R.id.serviceBtn));
        waitFor("开始问诊", () -> "开始问诊".equals(text(d, R.id.serviceBtn)));
        assertEquals("未出诊", text(d, R.id.tv_status));
    }

    @Test
    public void grabRefusedWhenTakenOrCancelled() {
        ServiceDetailActivity d = openFromList("YL2024050101", 0);
        waitFor("抢单", () -> "抢单".equals(text(d, R.id.serviceBtn)));
        // The order is handed to d1005 between load and tap, so the grab is refused as already
        // taken. The button is disabled, and result code 100 is still set.
        server.row("orders", "orderno", "YL2024050101").addProperty("doctor", "d1005");
        server.row("orders", "orderno", "YL2024050101").addProperty("status2", "未出诊");
        click(d, R.id.serviceBtn);
        waitFor("订单已被抢", () -> "订单已被抢".equals(text(d, R.id.serviceBtn)));
        dialogWith("订单已被其他医生抢走");
        assertFalse(d.findViewById(R.id.serviceBtn).isEnabled());
        assertEquals(100, shadowOf(d).getResultCode());

        ServiceDetailActivity d2 = openFromList("YL2024050102", 1);
        waitFor("抢单", () -> "抢单".equals(text(d2, R.id.serviceBtn)));
        // A cancel between load and tap brings up the cancelled dialog but leaves the button
        // reading 抢单.
        server.cancelOrder("YL2024050102");
        click(d2, R.id.serviceBtn);
        dialogWith("订单已取消");
        assertEquals("抢单", text(d2, R.id.serviceBtn));

        // Reopening shows the cancelled order with its button disabled; opening the order d1005
        // now holds fails to load with the other-doctor error.
        ServiceDetailActivity d3 = openFromList("YL2024050102", 1);
        waitFor("已取消", () -> "已取消".equals(text(d3, R.id.tv_status)));
        assertFalse(d3.findViewById(R.id.serviceBtn).isEnabled());
        openFromList("YL2024050101", 0);
        waitForToast("获取订单详情失败：订单已被其他医生接单");
    }

    @Test
    public void cancelTakenOrder() {
        ServiceDetailActivity d = visitInProgress();
        assertEquals("开始问诊", text(d, R.id.serviceBtn));
        assertEquals("取消", text(d, R.id.tv_title_right));
        click(d, R.id.tv_title_right);
        CancelServiceActivity cancel = next(d, CancelServiceActivity.class);
        // Committing without changing the options stores 已和病人商量,取消订单 as the reason.
        click(cancel, R.id.btn_commit);
        waitForToast("取消成功");
        assertTrue(cancel.isFinishing());
        // returnResult hands the cancel screen's result back to the detail. The detail then shows
        // cancelled, disables its button and hides the cancel action.
        returnResult(d, cancel);
        assertEquals("已取消", text(d, R.id.serviceBtn));
        assertFalse(d.findViewById(R.id.serviceBtn).isEnabled());
        assertEquals(View.GONE, d.findViewById(R.id.tv_title_right).getVisibility());
        assertEquals("已取消", server.row("orders", "orderno", "YL2024042801").get("status2").getAsString());
        assertEquals("已和病人商量,取消订单", server.row("orders", "orderno", "YL2024042801").get("reason").getAsString());
    }

    @Test
    public void cancelReasons() {
        ServiceDetailActivity d = visitInProgress();
        click(d, R.id.tv_title_right);
        CancelServiceActivity cancel = next(d, CancelServiceActivity.class);
        // The third option opens a free-text field. An empty field is refused, and typed text is
        // stored trimmed.
        cancel.findViewById(R.id.rb3).performClick();
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.editText).getVisibility());
        click(cancel, R.id.btn_commit);
        waitForToast("请输入原因");
        type(cancel, R.id.editText, " 病人已住院 ");
        click(cancel, R.id.btn_commit);
        waitForToast("取消成功");
        assertEquals("病人已住院", server.row("orders", "orderno", "YL2024042801").get("reason").getAsString());

        // The first commit already cancelled the order, so the server refuses this one with the
        // status error.
        cancel.findViewById(R.id.rb2).performClick();
        assertEquals(View.GONE, cancel.findViewById(R.id.editText).getVisibility());
        click(cancel, R.id.btn_commit);
        waitForToast("取消失败:订单状态不正确：已取消");
    }

    // ---------------------------------------------------------------- the user's paths

    /** Finished visits of d1004 besides the seeded ones. */
    private static void holdDone(int n) {
        // placeOrder returns the new order number, which is used to fetch its row and mark it in
        // place as a finished visit of d1004.
        for (int i = 0; i < n; i++) {
            JsonObject o = server.row("orders", "orderno", server.placeOrder("p2003", 22.56, 113.96, "发热", "50", 0));
            o.addProperty("doctor", "d1004");
            o.addProperty("status2", "已完成");
        }
    }

    /** The detail as a row of the home list opens it. */
    private ServiceDetailActivity openFromList(String orderNo, int position) {
        // Saves d1004 as the user and builds the detail with the extras a home-list tap sends:
        // orderNo, from_main and position.
        saveUser("d1004", "13800000004");
        Intent intent = new Intent(app, ServiceDetailActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("from", "from_main");
        intent.putExtra("position", position);
        return Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.plv)).getRefreshableView();
    }

    /**
     * Counts the children holding a tv_id view, so header and footer views are skipped; only rows
     * laid out on screen are counted.
     */
    private static int rows(Activity a) {
        int n = 0;
        for (int i = 0; i < list(a).getChildCount(); i++) {
            n += list(a).getChildAt(i).findViewById(R.id.tv_id) != null ? 1 : 0;
        }
        return n;
    }

    private static View row(Activity a, String orderNo) {
        return row(list(a), orderNo);
    }

    private static TextView state(View row) {
        // The status label whose text colour the history tests compare.
        return row.findViewById(R.id.tv_state);
    }
}
