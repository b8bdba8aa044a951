package com.garmenia.muniu.doctor.management;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.and.base.util.PreferenceUtils;
import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.WebViewActivity;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;
import com.garmenia.muniu.doctor.ui.management.MyRecommendActivity;
import com.garmenia.muniu.doctor.ui.management.RecommendListActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendTest extends AppTestBase {
    /** From the app's start as the returning doctor d1004, on the 资料 tab. */
    private MainActivity openManage() {
        saveUser("d1004", "13800000004");
        PreferenceUtils.setPrefBoolean(app, "first_notify_login", false);
        MainActivity main = startApp(MainActivity.class);
        main.findViewById(R.id.rb_manage).performClick(); // a tab: no click listener, checked through its group
        idle(1);
        return main;
    }

    private MyRecommendActivity openRecommend() {
        MainActivity main = openManage();
        click(main, R.id.tv_recommend);
        return next(main, MyRecommendActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows the list shows, each as its texts joined by a space (loading header and footer left out). */
    private static List<String> rows(PullToRefreshListView plv) {
        ListView lv = plv.getRefreshableView();
        ListAdapter a = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                out.add(String.join(" ", texts(a.getView(i, null, lv))));
            }
        }
        return out;
    }

    /** The user swipes the list to its end and pulls it up further, then lets go. */
    private static void pullUp(PullToRefreshListView plv) {
        ListView lv = plv.getRefreshableView();
        for (int i = 0; i < 10; i++) {
            lv.scrollListBy(300);
        }
        idle(2);
        long t = SystemClock.uptimeMillis();
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 40; i++) {
            plv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 - i * 10, 0));
        }
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    /** What the QR image says, read back with zxing. */
    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void recommendationsShowCountsCodeAndQrImage() throws Exception {
        MyRecommendActivity rec = openRecommend();
        waitFor("counts", () -> "2".equals(text(rec, R.id.tv_all_number)));
        assertEquals("1", text(rec, R.id.tv_new_num));
        assertEquals("1", text(rec, R.id.tv_fail_number));
        assertEquals("13800000004", text(rec, R.id.tv_my_phone));
        Bitmap qr = ((BitmapDrawable) ((ImageView) rec.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        assertEquals(600, qr.getWidth());
        assertEquals(600, qr.getHeight());
        assertEquals("yiliao-recommend:d1004", decode(qr));
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tv_qrcode).getVisibility());
        click(rec, R.id.ll_all);
        assertEquals("all", next(rec, RecommendListActivity.class).getIntent().getStringExtra("type"));
    }

    @Test
    public void recommendationsUnreachable() {
        MainActivity main = openManage();
        server.stop();
        click(main, R.id.tv_recommend);
        MyRecommendActivity rec = next(main, MyRecommendActivity.class);
        waitForToast("获取数据失败！");
        assertEquals("0", text(rec, R.id.tv_all_number));
        assertNull(((ImageView) rec.findViewById(R.id.iv_qrcode)).getDrawable());
        assertEquals(View.GONE, rec.findViewById(R.id.tv_qrcode).getVisibility());
    }

    @Test
    public void recommendedUsersAllValidInvalid() {
        MyRecommendActivity rec = openRecommend();
        waitFor("counts", () -> "2".equals(text(rec, R.id.tv_all_number)));
        int[] blocks = {R.id.ll_qualified, R.id.ll_fail, R.id.ll_all};
        String[] titles = {"可提现推荐人数", "不合格推荐人数", "历史总推荐人数"};
        List<List<String>> lists = Arrays.asList(Arrays.asList("周医生 13700000001"),
                Arrays.asList("吴护士 13700000002"),
                Arrays.asList("周医生 13700000001", "吴护士 13700000002"));
        for (int i = 0; i < blocks.length; i++) {
            click(rec, blocks[i]);
            RecommendListActivity list = next(rec, RecommendListActivity.class);
            assertEquals(titles[i], text(list, R.id.tv_title_text));
            List<String> expected = lists.get(i);
            waitFor(titles[i], () -> rows(list.plv).equals(expected));
        }
    }

    @Test
    public void recommendedUsersByPage() {
        for (int i = 1; i <= 10; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("doctor", "d1004");
            r.addProperty("name", "新用户" + i);
            r.addProperty("phone", "1370000010" + (i - 1));
            r.addProperty("avatar", "");
            r.addProperty("effective", 1);
            r.addProperty("money", "30.00");
            server.table("recommendations").add(r);
        }
        MyRecommendActivity rec = openRecommend();
        waitFor("counts", () -> "12".equals(text(rec, R.id.tv_all_number)));
        click(rec, R.id.ll_all);
        RecommendListActivity list = next(rec, RecommendListActivity.class);
        waitFor("page 1", () -> rows(list.plv).size() == 10);
        pullUp(list.plv);
        waitFor("page 2", () -> rows(list.plv).size() == 12);
        assertEquals("新用户10 13700000109", rows(list.plv).get(11));
    }

    @Test
    public void publicHealthPageFromManageMenu() {
        MainActivity main = openManage();
        click(main, R.id.tv_public_health);
        WebViewActivity page = next(main, WebViewActivity.class);
        assertEquals("公共卫生", text(page, R.id.tv_title_text));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith(":9801/index.php/Info/get/file/show4"));
    }

    @Test
    public void serviceAgreementFromLoginScreen() {
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        click(login, R.id.tv_register_rule);
        WebViewActivity page = next(login, WebViewActivity.class);
        assertEquals("服务协议", text(page, R.id.tv_title_text));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith(":9801/index.php/Info/get/file/show1"));
    }
}
