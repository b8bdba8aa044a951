/*
 * Tests of the wallet, income history, withdrawal and withdrawal history screens against the stub
 * server. openWallet and openWithdraw chain sign-in, navigation and a wait for the loaded balance.
 * That way later assertions see server data, not the zero placeholders the screens show first.
 * Withdrawals and the sign-in binding are checked through server.balance and server.row.
 * assertListTold is shared with the recommendation tests to check pull-down refreshes.
 */
package com.garmenia.muniu.doctor.management;

import android.content.Intent;

import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.R;
import com.garmenia.muniu.doctor.ui.MainActivity;
import com.garmenia.muniu.doctor.ui.management.MoneyHistoryActivity;
import com.garmenia.muniu.doctor.ui.management.MyWalletActivity;
import com.garmenia.muniu.doctor.ui.management.WithdrawActivity;
import com.garmenia.muniu.doctor.ui.management.WithdrawHistoryActivity;
import com.garmenia.muniu.doctor.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {
    /** 资料 tab, 我的钱包, the balance loaded. */
    private MyWalletActivity openWallet(String uid, String phone) {
        MainActivity main = manageTab(startAsDoctor(uid, phone));
        click(main, R.id.tv_wallet);
        MyWalletActivity wallet = next(main, MyWalletActivity.class);
        waitFor("balance", () -> !"¥0.00".equals(text(wallet, R.id.tv_money)));
        return wallet;
    }

    /**
     * The withdraw screen's label ends in 为0元 until the available balance loads, so the same kind
     * of wait applies.
     */
    private WithdrawActivity openWithdraw(String uid, String phone) {
        MyWalletActivity wallet = openWallet(uid, phone);
        click(wallet, R.id.btn_withdraw);
        WithdrawActivity w = next(wallet, WithdrawActivity.class);
        waitFor("available balance", () -> !text(w, R.id.tv_current_money).endsWith("为0元"));
        return w;
    }

    /**
     * Appends one line to the stub's moneylines table; amount is a signed string, kept as the
     * history shows it.
     */
    private void addMoneyLine(String uid, String desc, String datetime, String amount) {
        JsonObject line = new JsonObject();
        line.addProperty("doctor", uid);
        line.addProperty("desc", desc);
        line.addProperty("datetime", datetime);
        line.addProperty("amount", amount);
        server.table("moneylines").add(line);
    }

    @Test
    public void walletShowsBalanceAndOpensHistoryAndWithdraw() {
        MyWalletActivity wallet = openWallet("d1004", "13800000004");
        assertEquals("¥100.00", text(wallet, R.id.tv_money));
        click(wallet, R.id.tv_title_right);
        next(wallet, MoneyHistoryActivity.class);
        click(wallet, R.id.btn_withdraw);
        next(wallet, WithdrawActivity.class);
    }

    @Test
    public void walletAndWithdrawUnreachable() {
        MainActivity main = manageTab(startAsDoctor("d1004", "13800000004"));
        // With the server stopped, both the wallet and the withdraw screen keep their zero
        // placeholders and each shows its own error toast.
        server.stop();
        click(main, R.id.tv_wallet);
        MyWalletActivity wallet = next(main, MyWalletActivity.class);
        waitForToast("操作失败！");
        assertEquals("¥0.00", text(wallet, R.id.tv_money));
        click(wallet, R.id.btn_withdraw);
        WithdrawActivity w = next(wallet, WithdrawActivity.class);
        waitForToast("获取数据失败！");
        assertEquals("当前可提现余额为0元", text(w, R.id.tv_current_money));
    }

    @Test
    public void incomeHistoryByPage() {
        // Five new lines on top of the seeded history make 11 in all, so page one shows 10 and
        // page two the one left over. The list is newest first, so the fifth added line is row 0
        // and the seeded lines begin at row 5.
        for (int i = 1; i <= 5; i++) {
            addMoneyLine("d1004", "订单收入(YL20240500" + i + ")", "2024-05-0" + i + " 10:00", "+1.00");
        }
        MyWalletActivity wallet = openWallet("d1004", "13800000004");
        click(wallet, R.id.tv_title_right);
        MoneyHistoryActivity history = next(wallet, MoneyHistoryActivity.class);
        waitFor("page 1", () -> rows(history.plv).size() == 10);
        assertEquals("订单收入(YL202405005) 2024-05-05 10:00 +1.00", rows(history.plv).get(0));
        assertEquals("提现失败退回 2024-04-26 09:00 +5.00", rows(history.plv).get(5));
        pull(history.plv, false);
        waitFor("page 2", () -> rows(history.plv).size() == 11);
        assertEquals("订单收入(YL2024042001) 2024-04-20 11:00 +100.00", rows(history.plv).get(10));
        pull(history.plv, true);
        assertListTold(history.plv);
        waitFor("page 1 again", () -> rows(history.plv).size() == 10);
    }

    @Test
    public void withdrawWhenBoundLowersBalance() {
        WithdrawActivity w = openWithdraw("d1005", "13800000005");
        // d1005 has 60 available; withdraw-all copies that amount as the label shows it, with one
        // decimal.
        assertEquals("当前可提现余额为60.0元", text(w, R.id.tv_current_money));
        click(w, R.id.tv_withdraw_all);
        assertEquals("60.0", text(w, R.id.et_withdraw_money));
        type(w, R.id.et_withdraw_money, "25");
        click(w, R.id.btn_withdraw);
        waitForToast("提现申请成功！");
        assertTrue(w.isFinishing());
        // 25 taken from 60 leaves 35.00 on the server.
        assertEquals("35.00", server.balance("d1005"));
    }

    @Test
    public void withdrawAmountRules() {
        WithdrawActivity w = openWithdraw("d1005", "13800000005");
        // Empty, zero, negative and non-numeric amounts are refused at once, read with toast
        // without waiting. An amount over the balance is refused only after a wait.
        click(w, R.id.btn_withdraw);
        assertEquals("请填写提现金额", toast());
        for (String bad : Arrays.asList("0", "-5", "abc")) {
            type(w, R.id.et_withdraw_money, bad);
            click(w, R.id.btn_withdraw);
            assertEquals(bad, "请填写正确的提现金额", toast());
        }
        // 60.01 is one cent over the 60 available; the refusal keeps the screen open and the
        // balance unchanged.
        type(w, R.id.et_withdraw_money, "60.01");
        click(w, R.id.btn_withdraw);
        waitForToast("余额不足");
        assertFalse(w.isFinishing());
        assertEquals("60.00", server.balance("d1005"));
    }

    /** Job 51: WeChat's answer comes back through the app's WXEntryActivity; only an agreed sign-in binds. */
    @Test
    public void unboundWithdrawSignsInToWeChatAndBinds() {
        MyWalletActivity wallet = openWallet("d1004", "13800000004");
        click(wallet, R.id.btn_withdraw);
        WithdrawActivity w = next(wallet, WithdrawActivity.class);
        type(w, R.id.et_withdraw_money, "10");
        click(w, R.id.btn_withdraw);
        // d1004 has no bound sign-in id, so the tap asks for binding and starts an activity for
        // the sign-in instead of withdrawing.
        waitForToast("请先绑定微信");

        // the doctor turns the sign-in down in WeChat
        waitFor("WeChat's answer", () -> shadowOf(w).peekNextStartedActivity() != null);
        // The test plays the sign-in's reply itself. It takes the started intent, adds error code
        // -2 and runs WXEntryActivity with it, which must finish at once without binding.
        Intent declined = shadowOf(w).getNextStartedActivity().putExtra("wxapi_errCode", -2);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, declined).setup().get().isFinishing());
        // Lets queued work run before checking that the withdraw screen is still open and wxopenid
        // still empty.
        idle(1);
        assertFalse(w.isFinishing());
        assertEquals("", server.row("doctors", "uid", "d1004").get("wxopenid").getAsString());

        click(w, R.id.btn_withdraw);
        // This time next starts the entry activity from the intent as sent, with no error code,
        // and the binding goes through; the activity's wxapi_openId extra is what the server must
        // store.
        WXEntryActivity agreed = next(w, WXEntryActivity.class);
        waitForToast("绑定微信成功，请重新申请提现！");
        assertTrue(agreed.isFinishing());
        assertTrue(w.isFinishing());
        assertEquals(agreed.getIntent().getStringExtra("wxapi_openId"),
                server.row("doctors", "uid", "d1004").get("wxopenid").getAsString());
        // Binding alone moves no money: the screen closes and the user must apply again, and only
        // that second application takes 10 from 100.
        assertEquals("100.00", server.balance("d1004"));

        click(wallet, R.id.btn_withdraw);
        WithdrawActivity again = next(wallet, WithdrawActivity.class);
        type(again, R.id.et_withdraw_money, "10");
        click(again, R.id.btn_withdraw);
        waitForToast("提现申请成功！");
        assertEquals("90.00", server.balance("d1004"));
    }

    @Test
    public void withdrawalHistoryShowsEachStatus() {
        WithdrawActivity w = openWithdraw("d1004", "13800000004");
        click(w, R.id.tv_title_right);
        WithdrawHistoryActivity history = next(w, WithdrawHistoryActivity.class);
        waitFor("withdrawals", () -> rows(history.plv).size() == 3);
        assertEquals(Arrays.asList("提现金额： 5.00 2024-04-25 09:00 审核失败",
                "提现金额： 10.00 2024-04-24 09:00 审核中",
                "提现金额： 20.00 2024-04-23 09:00 审核通过"), rows(history.plv));
        pull(history.plv, true);
        assertListTold(history.plv);
        waitFor("withdrawals again", () -> rows(history.plv).size() == 3);
    }

    /** The list view was told of the rows a pull-down emptied: it counts what its adapter holds. */
    static void assertListTold(PullToRefreshListView plv) {
        // A ListView's count follows its adapter only once it is notified of a change, so equal
        // counts show the notification was sent.
        assertEquals(plv.getRefreshableView().getAdapter().getCount(), plv.getRefreshableView().getCount());
    }
}
