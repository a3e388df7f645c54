/*
 * Robolectric tests that drive the wallet screens from a bare host activity against FakeServer,
 * checking the requests sent, the views, toasts, dialogs, files and prefs that follow, and which
 * activity is started next. setUp starts the app and server, logs in and builds the host activity
 * `from`. Each test opens a screen through WalletNavigator and takes it from AppHost.next. The
 * recharge tests call chooseAlipayRecharge and then answerPayment, in that order, and tearDown
 * clears the Ping++ test result that one of them sets.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.widget.view.PayPsdInputView;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.wallet.BillDetailsAct;
import com.valleren.zq.wallet.BillListAct;
import com.valleren.zq.wallet.ExtractCashAct;
import com.valleren.zq.wallet.ExtractCashPwdDialogAct;
import com.valleren.zq.wallet.GestureEditActivity;
import com.valleren.zq.wallet.GestureVerifyActivity;
import com.valleren.zq.wallet.RechargeDialogAct;
import com.valleren.zq.wallet.SetPayPwdAct;
import com.valleren.zq.wallet.WalletHomeAct;
import com.valleren.zq.wallet.WalletNavigator;
import com.valleren.zq.wallet.WalletPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet home, withdraw, recharge through Ping++, bills, pay password and gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private Application app;
    /** The screen the wallet screens are opened from (the "my" tab in the app). */
    private Activity from;

    /**
     * Order matters here: AppHost.login takes the Application that AppHost.start returned, so
     * start must run first.
     */
    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * JUnit fixes no test order, so the "success" result set by the paid-recharge test is cleared
     * here; otherwise it would reach the cancelled-recharge test, which sets no result.
     */
    @After
    public void tearDown() {
        Pingpp.setTestPayResult(null);
    }

    /**
     * Returns a WalletHomeAct, or a GestureVerifyActivity when a gesture is saved, as the gesture
     * tests show.
     */
    private Activity openWallet() throws Exception {
        WalletNavigator.openWalletEntry(from);
        return AppHost.next(app);
    }

    @Test
    public void walletHomeLoadsTheWalletAndShowsItsTabs() throws Exception {
        // A code of "200" is the success case: the tip stays hidden and the wallet_info_1 file is
        // written, which the refused-wallet test checks is absent for "500".
        FakeServer.answer("/wallet/mywallet", "{\"ok\":true,\"data\":{\"code\":\"200\",\"balance\":12.5,\"income\":3}}");
        Activity home = openWallet();
        assertTrue(home instanceof WalletHomeAct);

        RecordedRequest request = FakeServer.await("/wallet/mywallet");
        // The request body is form-encoded, so a plain substring check is enough to find
        // deviceType=2.
        assertTrue(request.getBody().readUtf8().contains("deviceType=2"));
        assertEquals(View.GONE, home.findViewById(R.id.rl_tip).getVisibility());
        assertTrue(AppHost.visibleTexts(home).contains("余额"));
        assertTrue(new File(app.getFilesDir(), "wallet_info_1").exists());

        AppHost.tapTopbar(home, 4); // 帮助消费
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pay.isShowing());
        assertEquals("花费aaa", shadowOf(pay).getTitle().toString());
        pay.dismiss();
        // Topbar index 1 closes the home screen; index 4 above opens the pay dialog titled
        // "花费aaa".
        AppHost.tapTopbar(home, 1);
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedWalletShowsTheMessageAndTheRetryTip() throws Exception {
        // For code "500", the msg text becomes the toast, rl_tip is shown and no cache file is
        // written.
        FakeServer.answer("/wallet/mywallet", "{\"ok\":true,\"data\":{\"code\":\"500\",\"msg\":\"钱包已冻结\"}}");
        Activity home = openWallet();
        FakeServer.await("/wallet/mywallet");
        assertEquals("钱包已冻结", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_tip).getVisibility());
        assertFalse(new File(app.getFilesDir(), "wallet_info_1").exists());
    }

    @Test
    public void gestureLockIsAskedBeforeTheWalletAndOpensItWhenMatched() throws Exception {
        // With a saved gesture, the wallet entry opens GestureVerifyActivity with type extra 7
        // instead of the home screen.
        WalletPrefs.saveGestureDetails(app, "0124");
        Activity verify = openWallet();
        assertTrue(verify instanceof GestureVerifyActivity);
        assertEquals(7, verify.getIntent().getIntExtra("type", 0));
        // Points 0,1,2,4 match the saved "0124", so WalletHomeAct is started and the verify screen
        // finishes.
        draw(verify, 0, 1, 2, 4);
        assertEquals(WalletHomeAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void withdrawAllFillsTheBalanceAndWithdrawAsksForThePassword() throws Exception {
        WalletNavigator.openExtractCash(from);
        Activity cash = AppHost.next(app);
        assertTrue(cash instanceof ExtractCashAct);
        android.widget.TextView balance = cash.findViewById(R.id.tv_remaining_balance);
        android.text.Spanned text = (android.text.Spanned) balance.getText();
        // Calls onClick on the first ClickableSpan in the remaining-balance text (the withdraw-all
        // link), which must put 3200 into et_withdraw.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(balance);
        assertEquals("3200", ((android.widget.EditText) cash.findViewById(R.id.et_withdraw)).getText().toString());

        // Tapping withdraw with an amount filled starts ExtractCashPwdDialogAct.
        AppHost.tap(cash.findViewById(R.id.tv_withdraw));
        assertEquals(ExtractCashPwdDialogAct.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Grid child 1 is the amount that gives a charge of 30 in the paid test. The 400 ms looper
     * idle runs the work posted by the first tv_go tap before Alipay (rb_zfb) is picked and tv_go
     * is tapped again.
     */
    private RechargeDialogAct chooseAlipayRecharge() throws Exception {
        WalletNavigator.openRechargeDialog(from);
        RechargeDialogAct recharge = (RechargeDialogAct) AppHost.next(app);
        GridView grid = recharge.findViewById(R.id.baseGridView);
        AppHost.tap(grid.getChildAt(1));
        AppHost.tap(recharge.findViewById(R.id.tv_go));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppHost.tap(recharge.findViewById(R.id.rb_zfb));
        AppHost.tap(recharge.findViewById(R.id.tv_go));
        return recharge;
    }

    /**
     * The charge reply reaches the activity asynchronously, so the loop polls at most 100 times,
     * each a 20 ms sleep plus a main-looper idle (about 2 s), for the start-for-result. The loop
     * then builds the PaymentActivity from that intent and hands its result code and intent back
     * to the recharge screen.
     */
    private void answerPayment(RechargeDialogAct recharge) throws Exception {
        FakeServer.await("/demo/charge");
        ShadowActivity.IntentForResult pay = null;
        for (int i = 0; i < 100 && pay == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            pay = shadowOf(recharge).getNextStartedActivityForResult();
        }
        assertNotNull("Ping++ payment not started", pay);
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        shadowOf(recharge).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void paidRechargeAsksForAChargeAndAddsTheRice() throws Exception {
        FakeServer.answer("/demo/charge", "{\"id\":\"ch_1\",\"channel\":\"alipay\"}");
        Pingpp.setTestPayResult("success");
        double before = BaseApplication.getInstance().getLatitude();
        RechargeDialogAct recharge = chooseAlipayRecharge();
        answerPayment(recharge);

        // The charge request body is JSON, here with channel "alipay" and amount 30.0.
        RecordedRequest request = FakeServer.await("/demo/charge");
        JSONObject charge = new JSONObject(request.getBody().readUtf8());
        assertEquals("alipay", charge.getString("channel"));
        assertEquals(30.0, charge.getDouble("amount"), 0.001);
        // After a "success" payment, the getLatitude value must rise by exactly 210, the toast
        // must read "success" and the dialog must finish.
        assertEquals(before + 210, BaseApplication.getInstance().getLatitude(), 0.001);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void cancelledRechargeAddsNothingAndStaysOpen() throws Exception {
        // No test pay result is set here (tearDown left it null), so the payment ends without
        // success: getLatitude is unchanged and the dialog stays open.
        FakeServer.answer("/demo/charge", "{\"id\":\"ch_2\"}");
        double before = BaseApplication.getInstance().getLatitude();
        RechargeDialogAct recharge = chooseAlipayRecharge();
        answerPayment(recharge);
        assertEquals(before, BaseApplication.getInstance().getLatitude(), 0.001);
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void rechargeNeedsAnAmountBeforeThePayChoice() throws Exception {
        WalletNavigator.openRechargeDialog(from);
        Activity recharge = AppHost.next(app);
        // tv_go with no amount chosen only toasts, and tv_rmb stays empty.
        AppHost.tap(recharge.findViewById(R.id.tv_go));
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((android.widget.TextView) recharge.findViewById(R.id.tv_rmb)).getText().toString());
    }

    @Test
    public void billListShowsBillsAndOpensTheTappedOne() throws Exception {
        WalletNavigator.openBillList(from);
        Activity bills = AppHost.next(app);
        assertTrue(bills instanceof BillListAct);
        ListView list = null;
        // Keeps the last ListView that AppHost.views yields; if none is found, list stays null and
        // the next line throws.
        for (ListView l : AppHost.views(bills, ListView.class)) {
            list = l;
        }
        int headers = list.getHeaderViewsCount();
        // Data rows are the adapter count without headers and footers; the fake bill list has 20.
        assertEquals(20, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
        // Position headers + 2 is the third data row, whose WalletBill extra must have id 2.
        AppHost.tapRow(list, headers + 2);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BillDetailsAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((com.valleren.zq.wallet.WalletBill) detail.getSerializableExtra("walletBill")).getId());
    }

    @Test
    public void payPasswordIsStoredOnlyWhenTypedTwiceTheSameAndOpensTheGestureLock() throws Exception {
        WalletNavigator.openSetPayPwd(from, 0);
        Activity set = AppHost.next(app);
        assertTrue(set instanceof SetPayPwdAct);
        PayPsdInputView input = set.findViewById(R.id.psdView);
        // The first setText is the entry and the second is the confirmation; when they differ, the
        // toast appears and getDealPwd stays "".
        input.setText("123456");
        input.setText("654321");
        assertEquals("两次密码输入不同", ShadowToast.getTextOfLatestToast());
        assertEquals("", WalletPrefs.getDealPwd(app));

        // Two equal entries store the password and finish the screen.
        input.setText("123456");
        input.setText("123456");
        assertEquals("123456", WalletPrefs.getDealPwd(app));
        assertTrue(set.isFinishing());

        // 交易安全's 手势密码 row, by finger, asks for that password before the gesture is drawn
        WalletNavigator.openTransactionSafety(from);
        AppHost.tap(AppHost.withText(AppHost.next(app), TextView.class, "手势密码"));
        ((PayPsdInputView) AppHost.next(app).findViewById(R.id.psdView)).setText("123456");
        assertEquals(GestureEditActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongGestureCountsDownAndKeepsTheWalletClosed() throws Exception {
        // Points 0,1,5 differ from the saved "0124", so the screen shows 4 tries left, stays open
        // and starts nothing.
        WalletPrefs.saveGestureDetails(app, "0124");
        Activity verify = openWallet();
        draw(verify, 0, 1, 5);
        assertTrue(AppHost.visibleTexts(verify).contains("手势错误，还剩4次"));
        assertFalse(verify.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Draws a gesture through the given points of the 3x3 lock, as a finger would. */
    private static void draw(Activity screen, int... points) {
        // The 3x3 grid is a square of side min(width, height), centred in the lock view, and point
        // p sits in column p%3, row p/3. For a 300x360 lock, cell is 100 and the vertical margin
        // is 30, so point 4 is at (150, 180) and point 5 is at (250, 180).
        View lock = screen.findViewById(R.id.id_gestureLockViewGroup);
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        // A view that was never laid out has size 0, which would put every touch at the same spot.
        assertTrue("lock not laid out", cell > 0);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = (lock.getWidth() - cell * 3) / 2 + cell * (points[i] % 3 + 0.5f);
            float y = (lock.getHeight() - cell * 3) / 2 + cell * (points[i] / 3 + 0.5f);
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE, all sharing one
            // timestamp. ACTION_UP repeats the last point's coordinates to end the gesture. Points
            // outside 0..8 are not checked and land outside the grid.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == points.length - 1) {
                lock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
