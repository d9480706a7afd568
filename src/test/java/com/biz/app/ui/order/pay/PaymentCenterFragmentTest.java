/*
 * Tests the payment screens and their hand-back to the sign screen for a signed-in rider against
 * the stub backend. Before each test the computation scheduler is replaced by a TestScheduler.
 * Polling intervals then move only when advance pushes the clock, with the main looper drained on
 * both sides of each jump. runChild starts a child screen an activity asked a result of, lets the
 * test act on it, waits for it to finish and delivers its result code and intent back. Two tests
 * need no screen: PayModel's POS notify and the FinishOrderInfo parcel round trip.
 */
package com.biz.app.ui.order.pay;

import android.Manifest;
import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.PayModel;
import com.biz.app.model.entity.FinishOrderInfo;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.app.ui.order.detail.OrderCheckFragment;
import com.biz.base.FragmentParentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.backend.BackendState.Order;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Payment centre, scan, merchant QR code, POS, hand-back to the sign screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterFragmentTest extends SignedInRiderTest {

    /** The polling clock: Flowable.interval runs on the computation scheduler. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void signInRider() {
        signIn("rider02");
        // The handler applies to every later Schedulers.computation() lookup, so it is installed
        // before any screen starts its polling.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Both permissions are granted for every test. aRefusedCameraIsAskedForOnce denies the
        // camera again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A payment screen as OrderCheckFragment.toPayPage starts it. */
    private static Activity payScreen(Class<?> fragment, int payType) {
        // The KEY_VALUE extra carries the order and KEY_ID the pay type. That value is what the
        // backend records: 4 after scanning, 5 after the merchant QR code.
        return start(screen(fragment).putExtra("KEY_VALUE", order("D1009")).putExtra("KEY_ID", payType));
    }

    /** Runs the screen the parent started for a result, then hands its result back. */
    private static void runChild(Activity parent, int requestCode, Consumer<Activity> whileOpen) {
        IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        // A child started for another request fails here, before its screen runs.
        assertEquals(requestCode, started.requestCode);
        Activity child = start(started.intent);
        whileOpen.accept(child);
        TestSupport.waitFor(child::isFinishing);
        // Results are not routed between activities automatically, so the child's code and intent
        // are delivered to the parent by hand.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        TestSupport.waitFor(() -> true);
    }

    private static void scan(Activity center, String code) {
        ((ViewGroup) center.findViewById(R.id.linear_layout)).getChildAt(0).performClick();
        // The scan screen returns whatever stub.scan.text holds.
        System.setProperty("stub.scan.text", code);
        // Nothing is done while the scan screen is open; it finishes by itself with the stub text.
        runChild(center, PaymentCenterFragment.SCAN_QR_CODE_REQUEST, c -> { });
    }

    /** Closed as paid: RESULT_OK with KEY_BOOLEAN true. */
    private static void assertPaid(Activity activity) {
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("KEY_BOOLEAN", false));
    }

    /** The customer pays meanwhile on another channel. */
    private void customerPaid() {
        // Both fields change while the state's lock is held, so a reader holding the same lock
        // never sees one changed without the other.
        synchronized (backend.state()) {
            Order order = backend.order("D1009");
            order.unpaidAmount = 0L;
            order.payStatus = 2;
        }
    }

    private void advance(int seconds) {
        // Draining first lets intervals the screen queued subscribe before the jump. Otherwise
        // they would start after it and miss the time.
        TestSupport.waitFor(() -> true);
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void scanCustomerPayCode() {
        Activity center = payScreen(PaymentCenterFragment.class, 4);
        assertEquals("¥235.00", ((TextView) center.findViewById(R.id.account)).getText().toString());
        scan(center, "134567890123456789");
        assertPaid(center);
        // A valid pay code closes the centre as paid, and the scan channel's pay type 4 is
        // recorded.
        assertEquals(4, backend.order("D1009").payType);
    }

    @Test
    public void noResultAfterPollingOffersReconnect() {
        Activity center = payScreen(PaymentCenterFragment.class, 4);
        scan(center, "not-a-pay-code");
        // A second scan waits its own 34 s: the first wait's end shows nothing.
        advance(20);
        scan(center, "not-a-pay-code");
        // Timeline: first scan at t=0, second at t=20. After this step t=40, past the first scan's
        // 34 s, yet no dialog shows.
        advance(20);
        assertNull(dialogWith(str(R.string.text_net_exception)));
        // At t=54, which is 20+34, the second scan's wait ends and the reconnect dialog appears.
        advance(14);
        // tips_left is the reconnect choice. The customer then pays, and 9 more seconds let the
        // restarted polling see it.
        tapInDialog(str(R.string.text_net_exception), R.id.tips_left);
        customerPaid();
        advance(9);
        assertPaid(center);
    }

    @Test
    public void aRefusedCameraIsAskedForOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<FragmentParentActivity> scanner = Robolectric.buildActivity(FragmentParentActivity.class, screen(ScanQRCodeFragment.class)).setup();
        // The denied camera shows the storage permission text.
        TestSupport.waitFor(() -> str(R.string.text_error_permission_storage).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // The system's permission dialog pauses the screen; closing it resumes the screen.
        scanner.pause().resume();
        TestSupport.waitFor(() -> true);
        // No new toast after pause and resume, so the refusal is reported only once.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void merchantQrCodeIsPaidByTheCustomer() {
        Activity center = payScreen(PaymentCenterFragment.class, 5);
        ((ViewGroup) center.findViewById(R.id.linear_layout)).getChildAt(1).performClick();
        runChild(center, PaymentCenterFragment.GO_PAY_REQUEST, qr -> {
            TestSupport.waitFor(() -> ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable() != null);
            try {
                // Requesting pay/native/D1009 from the stub is how the customer pays the shown
                // code.
                new URL(backend.baseUrl() + "pay/native/D1009").openStream().close();
            } catch (Exception e) {
                // Consumer.accept cannot throw checked exceptions, so the failure is wrapped.
                throw new AssertionError(e);
            }
            // Nine clock seconds let the QR screen's poll see the payment. The 2 looper seconds
            // below run out the success dialog so the screen closes.
            advance(9);
            TestSupport.waitFor(() -> dialogWith("支付成功") != null);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        });
        assertPaid(center);
        assertEquals(5, backend.order("D1009").payType);
    }

    @Test
    public void leavingTheQrCodeNeedsConfirm() {
        Activity qr = payScreen(ShowQRCodeFragment.class, 4);
        // Back does not close the screen at once. It asks first, and tips_right confirms leaving.
        qr.onBackPressed();
        tapInDialog(str(R.string.text_confirm_cancel_pay), R.id.tips_right);
        assertTrue(qr.isFinishing());
    }

    @Test
    public void posIsRefusedOffAPosTerminal() {
        Activity pos = payScreen(PaymentPosCenterFragment.class, 3);
        // The Robolectric device is not a POS terminal, so the POS screen shows the refusal, and
        // button1 closes it.
        tapInDialog(str(R.string.text_error_not_pos), android.R.id.button1);
        assertTrue(pos.isFinishing());
    }

    @Test
    public void posResultWithoutItsNotifyTextIsAnError() {
        assertEquals("ERROR", PayModel.submitPosNotify("", "O2009").blockingFirst().data);  // no amount reaches the server
    }

    @Test
    public void finishInfoHandedToAPayScreenKeepsIdCardPayTypeAndAmount() {
        FinishOrderInfo info = new FinishOrderInfo();
        info.deliveryCode = "D1009";
        info.idCard = "110101199001011234";
        info.payType = FinishOrderInfo.PAY_TYPE_WECHAT;
        info.orderAmount = 23500;
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading; otherwise createFromParcel would
        // start past the written data.
        parcel.setDataPosition(0);
        FinishOrderInfo handed = FinishOrderInfo.CREATOR.createFromParcel(parcel);
        // toJson compares every serialized field at once, and orderAmount is also checked on its
        // own.
        assertEquals(info.toJson(), handed.toJson());
        assertEquals(23500, handed.orderAmount);
    }

    private static View paymentRow(Activity sign, int name) {
        // The payment row is the parent of its label, so clicking the parent selects that payment.
        return (View) withText(sign.getWindow().getDecorView(), str(name)).getParent();
    }

    /** The order's sign screen as the order detail opens it, WeChat chosen and confirmed. */
    private static Activity signWithWechat(String deliveryCode) {
        // Here KEY_ID carries the delivery code, unlike payScreen, where it carries the pay type.
        Activity sign = start(screen(OrderCheckFragment.class).putExtra("KEY_ID", deliveryCode).putExtra("KEY_INFO", order(deliveryCode)));
        paymentRow(sign, R.string.text_pay_way_wechat).performClick();
        click(sign, R.id.btn);
        // button1 confirms the prices. The sign screen then starts the payment screen for a
        // result, which is awaited below.
        tapInDialog(str(R.string.text_confirm_price_product), android.R.id.button1);
        TestSupport.waitFor(() -> shadowOf(sign).peekNextStartedActivityForResult() != null);
        return sign;
    }

    @Test
    public void paidHandBackFinishesTheOrder() {
        Activity sign = signWithWechat("D1009");
        customerPaid();
        // With the customer already paid, the child shows the paid notice. Confirming it hands
        // back, and the sign screen then sends the finish that sets status 5.
        runChild(sign, OrderCheckFragment.PAYMENT_REQUEST, c -> tapInDialog("订单已支付,请返回完成订单", R.id.tips_right));
        TestSupport.waitFor(() -> backend.order("D1009").deliveryStatus == 5);
    }

    @Test
    public void payAgainPreselectsOtherPayment() {
        Activity sign = signWithWechat("D1011");
        // Returning through the exception notice leaves the sign screen with other payment
        // checked, ready for another try.
        runChild(sign, OrderCheckFragment.PAYMENT_REQUEST, c -> tapInDialog(str(R.string.text_delivery_order_has_a_exception), R.id.tips_right));
        assertTrue(((CheckBox) paymentRow(sign, R.string.text_other_payment).findViewById(R.id.payment)).isChecked());
    }
}
