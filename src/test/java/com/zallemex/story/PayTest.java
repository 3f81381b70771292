/*
 * Runs Robolectric tests for the VIP center, T-coin recharge, purchase records and order status
 * against StubServer, whose static paid flag decides whether orders end paid; tearDown resets it
 * to false. payVipByQrCode chains the VIP flow: sign in, open the VIP center, wait for its
 * content, pick a package, open the pay dialog, choose pay type 111 and return the QR page. Tests
 * then follow started activities or poll views with StandIn.settleUntil and check the signed-in
 * user in ConfigManager.
 */
package com.zallemex.story;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.VipOrderListProvider;
import com.zallemex.story.mycenter.controllers.LoginActivity;
import com.zallemex.story.mycenter.controllers.VipCenterActivity;
import com.zallemex.story.pay.PayManager;
import com.zallemex.story.pay.controllers.OrderStatusFragment;
import com.zallemex.story.pay.controllers.PayQRCodeActivity;
import com.zallemex.story.pay.controllers.PayQRCodeStatusActivity;
import com.zallemex.story.pay.provider.CreateOrderProvider;
import com.zallemex.story.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP center, T-coins and payment against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        StandIn.server();
        // Each test starts logged out and signs in with its own phone number where it needs an
        // account.
        ConfigManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        // paid is static and outlives a test, so a test that sets it true must not leak it into
        // the next.
        StubServer.paid = false;
    }

    private static List<String> texts(Activity activity) {
        return StandIn.texts(activity.getWindow().getDecorView());
    }

    private static boolean shows(Activity activity, String text) {
        // Exact match on whole strings, so a text shown only as part of a longer label does not
        // count.
        return texts(activity).contains(text);
    }

    /** Opens the VIP center, picks a package and pays with the WeChat QR code: returns the QR page. */
    private static Activity payVipByQrCode(String phone, int packageIndex) {
        StandIn.signIn(phone);
        StoryNavigator.getInstance().openVipCenter(StandIn.app(), null);
        Activity vip = StandIn.followStartedActivity();
        assertTrue(vip instanceof VipCenterActivity);
        assertTrue(StandIn.settleUntil(10000, () -> shows(vip, "年度会员")));
        // A freshly signed-in account must not be VIP yet.
        assertTrue(shows(vip, "尚未开通VIP"));
        RecyclerView list = vip.findViewById(R.id.recycler_view);
        // Scrolling to row 1 makes its content load and show; the list is scrolled back to
        // position 0 before the package grid is clicked.
        list.scrollToPosition(1);
        assertTrue(StandIn.settleUntil(2000, () -> shows(vip, "VIP专享新上架") && shows(vip, "经典童话精选")));
        list.scrollToPosition(0);
        StandIn.settle(100);
        ((ViewGroup) vip.findViewById(R.id.gv_vip_package)).getChildAt(packageIndex).performClick();
        vip.findViewById(R.id.btn_vip_open).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView options = dialog.findViewById(R.id.recycler_view);
        StandIn.settle(100);
        // The option's row is the position of 111 in ConfigManager's pay types; if 111 were
        // absent, indexOf gives -1, getChildAt returns null and the click throws.
        options.getChildAt(ConfigManager.getInstance().getPayTypes().indexOf(111)).performClick();
        Activity qr = StandIn.awaitStartedActivity(10000);
        assertTrue(qr instanceof PayQRCodeActivity);
        return qr;
    }

    @Test
    public void vipPackageBoughtByQrCodeEndsUnpaidAndShowsInTheRecords() {
        Activity qr = payVipByQrCode("13800060001", 1);
        // Package index 1 is expected to cost 128.
        assertTrue(shows(qr, "128元"));
        assertTrue(((android.widget.ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        // The QR page moves on to a status page by itself; with paid false it reports failure.
        Activity status = StandIn.awaitStartedActivity(10000);
        assertTrue(status instanceof PayQRCodeStatusActivity);
        assertTrue(shows(status, "开通失败"));
        assertFalse(ConfigManager.getInstance().isVip2());

        StoryNavigator.getInstance().openVipDetail(StandIn.app(), null);
        Activity records = StandIn.followStartedActivity();
        assertTrue(StandIn.settleUntil(10000, () -> shows(records, "年度会员")));
        assertTrue(shows(records, "金额：128元"));
        assertTrue(shows(records, "开通失败"));
    }

    @Test
    public void paidVipOrderReachesTheVipState() {
        // Set before paying so the order ends paid; tearDown resets it.
        StubServer.paid = true;
        payVipByQrCode("13800060002", 0);
        Activity status = StandIn.awaitStartedActivity(10000);
        assertTrue(shows(status, "开通成功"));
        assertTrue(ConfigManager.getInstance().isVip2());
        // Expiry is in seconds: it must lie more than 29 × 86400 = 2,505,600 seconds after now.
        assertTrue(ConfigManager.getInstance().getCurrentUser().getVipExpireTime() > System.currentTimeMillis() / 1000 + 29 * 86400L);
    }

    @Test
    public void tCoinRechargeListsTheCatalogueAmountsAndTheUnpaidOrderShowsInTheStatement() {
        StandIn.signIn("13800060003");
        StoryNavigator.getInstance().openMyTbi(StandIn.app(), null);
        Activity tbi = StandIn.followStartedActivity();
        assertTrue(StandIn.settleUntil(10000, () -> shows(tbi, "300")));
        List<String> shown = texts(tbi);
        // The catalogue amounts and their prices are listed, and the new account's balance is
        // zero.
        assertTrue(shown.containsAll(java.util.Arrays.asList("60", "6元", "300", "30元", "余额：0.00T币")));
        // the Alipay stand-in answers "cancelled": the app says so and the order stays unpaid
        tbi.findViewById(R.id.btn_tubi_recharge).performClick();
        assertTrue(StandIn.settleUntil(10000, () -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));
        // The balance must stay exactly 0 after the cancelled payment.
        assertEquals(0f, ConfigManager.getInstance().getCurrentUser().getBean(), 0f);

        StoryNavigator.getInstance().openTbiDetail(StandIn.app(), null);
        Activity statement = StandIn.followStartedActivity();
        assertTrue(StandIn.settleUntil(10000, () -> shows(statement, "T币充值")));
        assertTrue(shows(statement, "+60.00 T币"));
        assertTrue(shows(statement, "等待支付"));
    }

    @Test
    public void myPurchasesListsNoTopicWhileNothingWasBought() {
        StandIn.signIn("13800060004");
        StoryNavigator.getInstance().openMyPurchase(StandIn.app(), null);
        Activity purchases = StandIn.followStartedActivity();
        assertTrue(StandIn.settleUntil(10000, () -> shows(purchases, "还没有购买过专题哦")));
    }

    @Test
    public void payStopsBeforeAnyOrderWhenLoggedOutOrWeChatIsMissing() {
        // Built directly, without signing in, so the pay button meets a logged-out user.
        Activity vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        assertTrue(StandIn.settleUntil(10000, () -> vip.findViewById(R.id.btn_vip_open) != null));
        vip.findViewById(R.id.btn_vip_open).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this check sees only the
        // activity started by startPay, not the one from the button.
        PayManager.getInstance().startPay(vip, "1", "vip_month", 2, 111);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());

        StandIn.signIn("13800060005");
        // With pay type 89 and no WeChat installed, only a toast is shown; the empty order list
        // below shows that no order was created.
        PayManager.getInstance().startPay(vip, "1", "vip_month", 2, 89);
        StandIn.settle(500);
        assertEquals("未安装微信，请安装或选择其他支付方式", ShadowToast.getTextOfLatestToast());
        VipOrderListProvider records = new VipOrderListProvider();
        assertEquals(100, StandIn.load(records::loadData));
        assertTrue(records.getOrders().isEmpty());
    }

    @Test
    public void orderStatusPagePollsUntilTheOrderFailsAndThenStops() {
        StandIn.signIn("13800060007");
        CreateOrderProvider order = new CreateOrderProvider();
        order.setGoodsId("1");
        order.setGoodsType(1);
        order.setPayType(77);
        order.setPrice("6");
        // The order is created directly through the provider with pay type 77, without any payment
        // screen.
        assertEquals(100, StandIn.load(order::loadData));
        String orderId = order.getAliOrder().getOrderId();
        StoryNavigator.getInstance().openOrderStatus(StandIn.app(), orderId, 1);
        Activity status = StandIn.followStartedActivity();
        assertTrue(StandIn.settleUntil(3000, () -> shows(status, "正在确认充值结果")));
        // The server's order map is keyed by order id; "checks" counts status queries for each
        // order.
        java.util.Map<String, JSONObject> orders = StandIn.server().state("orders", java.util.HashMap::new);
        assertTrue(StandIn.settleUntil(10000, () -> shows(status, "充值失败")));
        // The check count is taken once the page shows failure; after 4.5 s more it must be
        // unchanged, so the polling has stopped, and the status must still be 40.
        int checks = orders.get(orderId).optInt("checks");
        StandIn.settle(4500);
        assertEquals(checks, orders.get(orderId).optInt("checks"));
        assertEquals(40, orders.get(orderId).optInt("status"));
        // an answer that arrives after the screen has been left shows nothing
        FragmentManager fragments = ((FragmentActivity) status).getSupportFragmentManager();
        OrderStatusFragment page = null;
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof OrderStatusFragment) {
                page = (OrderStatusFragment) fragment;
            }
        }
        // The fragment is removed first, then onFailure is called directly; the test passes if
        // nothing throws during the following settle.
        fragments.beginTransaction().remove(page).commitNow();
        page.onFailure(null, 0, "", 0, null);
        StandIn.settle(500);
    }
}
