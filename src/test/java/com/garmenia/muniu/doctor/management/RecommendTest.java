/*
 * Screen tests of the recommendation pages, run against the stub server held in the base class's
 * server field. Each test signs in as doctor d1004 and reaches MyRecommendActivity through
 * openRecommend. It then waits for the total count to appear before asserting anything, because
 * the screen fills its fields only after its request returns. The QR image is decoded back to text
 * so the test checks what the image encodes, not its pixels. The list tests follow each count
 * block into RecommendListActivity and compare the rows it renders.
 */
package com.garmenia.muniu.doctor.management;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.management.MyRecommendActivity;
import com.garmenia.muniu.doctor.ui.management.RecommendListActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RecommendTest extends AppTestBase {
    /**
     * Switches to the management tab and taps the recommend entry; next returns the
     * MyRecommendActivity that tap launched, whose data may still be loading, so callers must wait
     * before asserting.
     */
    private MyRecommendActivity openRecommend() {
        MainActivity main = manageTab(startAsDoctor("d1004", "13800000004"));
        click(main, R.id.tv_recommend);
        return next(main, MyRecommendActivity.class);
    }

    /** What the QR image says, read back with zxing. */
    private static String decode(Bitmap b) throws Exception {
        // getPixels fills the array row by row with a stride equal to the width, which is the ARGB
        // layout RGBLuminanceSource takes; a 600 by 600 image needs 360000 ints.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader finds and reads
        // the symbol; if no code is found decode throws, so a blank image fails the test instead
        // of returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void recommendationsShowCountsCodeAndQrImage() throws Exception {
        MyRecommendActivity rec = openRecommend();
        // The total is the signal that data has arrived; the seeded data gives d1004 two
        // recommendations, one new and one failed.
        waitFor("counts", () -> "2".equals(text(rec, R.id.tv_all_number)));
        assertEquals("1", text(rec, R.id.tv_new_num));
        assertEquals("1", text(rec, R.id.tv_fail_number));
        assertEquals("13800000004", text(rec, R.id.tv_my_phone));
        // The casts assume the screen set a BitmapDrawable; any other drawable type would throw
        // ClassCastException here.
        Bitmap qr = ((BitmapDrawable) ((ImageView) rec.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        assertEquals(600, qr.getWidth());
        assertEquals(600, qr.getHeight());
        // The payload joins a fixed prefix with the signed-in uid, so signing in as another doctor
        // changes the decoded text.
        assertEquals("yiliao-recommend:d1004", decode(qr));
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tv_qrcode).getVisibility());
        click(rec, R.id.ll_all);
        // The all block launches the list with its type extra set to all.
        assertEquals("all", next(rec, RecommendListActivity.class).getIntent().getStringExtra("type"));
    }

    @Test
    public void recommendationsUnreachable() {
        MainActivity main = manageTab(startAsDoctor("d1004", "13800000004"));
        // Stopping the server before the tap makes the screen's first request fail. The test then
        // sees the failure path: an error toast, a zero total, no QR drawable and its caption
        // gone.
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
        // The three arrays are parallel: index i pairs a block, the title its list screen shows
        // and the rows expected, each row being a name and a phone joined by a space.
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
            // The list fills after its request returns, hence the polling; expected is copied into
            // a local each pass because the lambda needs an effectively final value.
            waitFor(titles[i], () -> rows(list.plv).equals(expected));
        }
    }

    @Test
    public void recommendedUsersByPage() {
        // Ten added rows plus the two seeded ones make a total of 12, so the all list needs two
        // pages, 10 rows and then 2. The phone suffix is i minus 1, so the tenth added user's
        // phone ends in 9, as the last row of page two shows.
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
        // pull with false is a pull-up that loads the next page; with true it is a pull-down that
        // empties the rows and reloads page one.
        pull(list.plv, false);
        waitFor("page 2", () -> rows(list.plv).size() == 12);
        assertEquals("新用户10 13700000109", rows(list.plv).get(11));
        pull(list.plv, true);
        // Checked straight after the pull-down and before the reload lands, so the emptied adapter
        // and the list view must already agree.
        WalletTest.assertListTold(list.plv);
        waitFor("page 1 again", () -> rows(list.plv).size() == 10);
    }
}
