package com.biz.app.ui.order.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.model.OrderModel;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.app.ui.order.detail.OrderCheckFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1-D5: the payment centre, scanning, the merchant QR code, POS and the hand-back to signing. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterFragmentTest extends SignedInRiderTest {

    /** The polling clock (Flowable.interval runs on the computation scheduler). */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void signInRider() {
        signIn("rider02", "Rider2025");
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void resetStatics() throws Exception {
        System.clearProperty("stub.scan.text");
        super.resetStatics();
    }

    /** The payment screen as OrderCheckFragment.toPayPage starts it. */
    private static Activity payScreen(Class<?> fragment, String deliveryCode, int payType) {
        return start(screen(fragment).putExtra("KEY_VALUE", OrderModel.detail(deliveryCode).subscribeOn(Schedulers.io()).blockingFirst().data)
                .putExtra("KEY_ID", payType));
    }

    /** Runs the screen the activity started for a result and hands its result back. */
    private static Activity runChild(Activity parent, int requestCode, Consumer<Activity> whileOpen) {
        IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Activity child = start(started.intent);
        whileOpen.accept(child);
        TestSupport.waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        TestSupport.waitFor(() -> true);
        return child;
    }

    private static void assertPaid(Activity activity) {
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("KEY_BOOLEAN", false));
    }

    /** The customer pays the order by WeChat meanwhile, on another channel. */
    private void customerPaid(String deliveryCode) {
        synchronized (backend.state()) {
            stubs.backend.BackendState.Order order = backend.order(deliveryCode);
            order.paidAmount += order.unpaidAmount;
            order.unpaidAmount = 0L;
            order.payStatus = 2;
            order.payType = 4;
        }
    }

    private void advance(int seconds) {
        TestSupport.waitFor(() -> true);
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void scanCustomerPayCode() {
        Activity center = payScreen(PaymentCenterFragment.class, "D1009", 4);
        assertEquals("¥235.00", ((TextView) center.findViewById(R.id.account)).getText().toString());
        ((ViewGroup) center.findViewById(R.id.linear_layout)).getChildAt(0).performClick();
        System.setProperty("stub.scan.text", "134567890123456789");
        runChild(center, PaymentCenterFragment.SCAN_QR_CODE_REQUEST, c -> { });
        assertPaid(center);
        assertEquals(4, backend.order("D1009").payType);
    }

    @Test
    public void noResultAfterPollingOffersReconnect() {
        Activity center = payScreen(PaymentCenterFragment.class, "D1009", 4);
        ((ViewGroup) center.findViewById(R.id.linear_layout)).getChildAt(0).performClick();
        System.setProperty("stub.scan.text", "not-a-pay-code");
        runChild(center, PaymentCenterFragment.SCAN_QR_CODE_REQUEST, c -> { });
        advance(34);
        tapInDialog(center.getString(R.string.text_net_exception), R.id.tips_left);
        customerPaid("D1009");
        advance(9);
        assertPaid(center);
    }

    @Test
    public void merchantQrCodeIsPaidByTheCustomer() throws Exception {
        Activity center = payScreen(PaymentCenterFragment.class, "D1009", 5);
        ((ViewGroup) center.findViewById(R.id.linear_layout)).getChildAt(1).performClick();
        runChild(center, PaymentCenterFragment.GO_PAY_REQUEST, qr -> {
            TestSupport.waitFor(() -> ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable() != null);
            qr.findViewById(R.id.btn).performClick();
            tapInDialog(qr.getString(R.string.text_confirm_cancel_pay), R.id.tips_left);
            assertFalse(qr.isFinishing());
            try {
                new URL(backend.baseUrl() + "pay/native/D1009").openStream().close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            advance(9);
            TestSupport.waitFor(() -> dialogWith("支付成功") != null);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        });
        assertPaid(center);
        assertEquals(5, backend.order("D1009").payType);
    }

    @Test
    public void leavingTheQrCodeNeedsConfirm() {
        Activity qr = payScreen(ShowQRCodeFragment.class, "D1009", 4);
        qr.onBackPressed();
        tapInDialog(qr.getString(R.string.text_confirm_cancel_pay), R.id.tips_right);
        assertTrue(qr.isFinishing());
    }

    @Test
    public void posIsRefusedOffAPosTerminal() {
        Activity pos = payScreen(PaymentPosCenterFragment.class, "D1009", 3);
        tapInDialog(pos.getString(R.string.text_error_not_pos), android.R.id.button1);
        assertTrue(pos.isFinishing());
    }

    /** The sign screen of the order, opened as the order detail opens it, with WeChat chosen and confirmed. */
    private static Activity signWithWechat(String deliveryCode) {
        Activity sign = start(screen(OrderCheckFragment.class).putExtra("KEY_ID", deliveryCode)
                .putExtra("KEY_INFO", OrderModel.detail(deliveryCode).subscribeOn(Schedulers.io()).blockingFirst().data));
        TestSupport.waitFor(() -> withText(sign.getWindow().getDecorView(), sign.getString(R.string.text_pay_way_wechat)) != null);
        ((android.view.View) withText(sign.getWindow().getDecorView(), sign.getString(R.string.text_pay_way_wechat)).getParent()).performClick();
        sign.findViewById(R.id.btn).performClick();
        tapInDialog(sign.getString(R.string.text_confirm_price_product), android.R.id.button1);
        TestSupport.waitFor(() -> shadowOf(sign).peekNextStartedActivityForResult() != null);
        return sign;
    }

    @Test
    public void paidHandBackFinishesTheOrder() {
        Activity sign = signWithWechat("D1009");
        customerPaid("D1009");
        runChild(sign, OrderCheckFragment.PAYMENT_REQUEST, c -> tapInDialog("订单已支付,请返回完成订单", R.id.tips_right));
        TestSupport.waitFor(() -> backend.order("D1009").deliveryStatus == 5);
    }

    @Test
    public void payAgainPreselectsOtherPayment() {
        Activity sign = signWithWechat("D1011");
        runChild(sign, OrderCheckFragment.PAYMENT_REQUEST, c -> tapInDialog(
                RuntimeEnvironment.getApplication().getString(R.string.text_delivery_order_has_a_exception), R.id.tips_right));
        android.view.View other = (android.view.View) withText(sign.getWindow().getDecorView(), sign.getString(R.string.text_other_payment)).getParent();
        assertTrue(((android.widget.CheckBox) other.findViewById(R.id.payment)).isChecked());
    }
}
