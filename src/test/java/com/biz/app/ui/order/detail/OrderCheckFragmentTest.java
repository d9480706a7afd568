package com.biz.app.ui.order.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.ui.order.pay.PaymentCenterFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.util.IntentBuilder;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendState.Order;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign screen: signing, the id card check, the coupon offer and the intercept. */
public class OrderCheckFragmentTest extends OrderScreenTest {

    private FragmentParentActivity openCheck(String code) {
        signIn("rider02");
        FragmentParentActivity detail = openDetail(listed(code), false);
        assertEquals("签收", button(detail).getText().toString());
        tap(button(detail));
        return next(detail);
    }

    /** Taps 完成订单 and confirms the amounts. */
    private static void complete(Activity a) {
        tap(button(a));
        tapInDialog("确定");
    }

    private static void pay(Activity a, String title) {
        tap((View) find(a.getWindow().getDecorView(), title).getParent());
    }

    /** Types the id number into the valuables dialog and confirms it. */
    private static void idCard(String number) {
        ((EditText) shownDialog().findViewById(R.id.edit_id_card)).setText(number);
        tap(shownDialog().findViewById(R.id.btn_id));
    }

    private static List<EditText> quantities(Activity a) {
        List<EditText> out = views(a.findViewById(R.id.layout1), EditText.class);
        out.removeIf(e -> e.getId() != R.id.edit_count);
        return out;
    }

    /** Runs out the done dialog's two seconds; it closes the screen with OK. */
    private static void doneDialogCloses(Activity a) {
        waitDialog("配送完成");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** A full sign, the id card check on the finish path (the id card in the body, 8021 in the dialog) and the coupon applied for. */
    @Test
    public void signAllWithIdCardAndApplyForTheCoupon() {
        FragmentParentActivity a = openCheck("D1010");
        shows(a, "平板电脑", "已支付", "¥1299.00");
        complete(a);
        idCard("110101199001011234");
        waitDialog("身份校验未通过，请重新确认");
        idCard("31011519880512002X");
        waitDialog("是否发放满100减10元券");
        assertEquals(5, backend.order("D1010").deliveryStatus);
        assertEquals("31011519880512002X", backend.order("D1010").idCard);

        tapInDialog("申请发券");
        waitDialog("申请成功，优惠券在订单完成后2-5天发放，请在会员小程序查收");
        assertTrue(backend.tickets().stream().anyMatch(t -> "D1010".equals(t.deliveryCode)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    /** A missing reason, the payment choice, the quantity cap and a part sign's count, each with its text. */
    @Test
    public void signChecks() {
        backend.state().init.add("rejectReason", new JsonArray());
        FragmentParentActivity a = openCheck("D1011");
        tap(a.findViewById(R.id.radio_btn_reject));
        assertEquals("0", quantities(a).get(0).getText().toString());
        tap(button(a));
        waitDialog(a.getString(R.string.text_check_abnormal_sign));
        tapInDialog("确定");

        tap(a.findViewById(R.id.radio_btn_all));
        shows(a, "微信", "支付宝", "其他支付");
        tap(button(a));
        assertEquals(a.getString(R.string.text_please_choice_payment), ShadowToast.getTextOfLatestToast());

        tap(a.findViewById(R.id.radio_btn_part));
        EditText count = quantities(a).get(0);
        count.setText("5");
        assertEquals("最多只能输入1", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());
        pay(a, "其他支付");
        tap(button(a));
        waitDialog(a.getString(R.string.text_check_number_wrong));
        assertEquals(4, backend.order("D1011").deliveryStatus);
    }

    /** A delayed sign: the time is required and must be later than now; then the order leaves the list. */
    @Test
    public void delaySign() {
        FragmentParentActivity a = openCheck("D1011");
        tap(a.findViewById(R.id.radio_btn_delay));
        tap(button(a));
        waitDialog(a.getString(R.string.text_delay_check_time));
        tapInDialog("确定");

        EditText time = a.findViewById(R.id.layout2).findViewById(R.id.edit);
        tap(time);
        tapInDialog("确定");
        assertEquals(a.getString(R.string.text_delay_time_can_not_below_current_time), ShadowToast.getTextOfLatestToast());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) shownDialog().findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        tapInDialog("确定");
        complete(a);
        doneDialogCloses(a);
        Order order = backend.order("D1011");
        assertEquals(Integer.valueOf(2), order.signType);
        assertEquals(21, order.abnormalSignReason);
        assertTrue(order.closed);
    }

    /** Finish outcomes: 8017 turns the form into an overdue sign; an error offers a retry; 8019 leads to the intercept; 8016 counts as done. */
    @Test
    public void finishOutcomes() {
        FragmentParentActivity a = openCheck("D1011");
        Order order = backend.order("D1011");
        order.requestedDeliveryTime = System.currentTimeMillis() - 60_000;
        pay(a, "其他支付");
        complete(a);
        waitDialog("请填写超时原因");
        tapInDialog("补充");
        shows(a, "超时原因", "交通拥堵");

        order.deliveryStatus = 3;
        pay(a, "其他支付");
        complete(a);
        waitDialog("订单未送达，不能签收");
        order.deliveryStatus = 4;
        order.interceptStatus = 1;
        tapInDialog("重试");
        waitDialog("订单O2011,用户已申请取消,是否拦截?");
        tapInDialog("取消");
        TestSupport.waitFor(() -> order.interceptStatus == 3);

        order.deliveryStatus = 5;
        complete(a);
        doneDialogCloses(a);
    }

    /** Online payment with the id card check: the id checked by api_authIdentity first; after paying, the finish is sent; the coupon declined. */
    @Test
    public void onlinePaymentOfValuables() {
        backend.order("D1009").orderItems.get(0).checkType = "ID_CARD";
        backend.order("D1009").receiverIdCard = "110101199003071234";
        backend.order("D1009").couponName = "满10减1元券";
        FragmentParentActivity a = openCheck("D1009");
        pay(a, "微信");
        complete(a);
        idCard("1");
        waitDialog("身份校验未通过，请重新确认");
        idCard("110101199003071234");
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PaymentCenterFragment.class, pay.getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        assertEquals(4, pay.getIntExtra(IntentBuilder.KEY_ID, 0));

        Order order = backend.order("D1009");
        order.unpaidAmount = 0L;
        order.payStatus = 2;
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra(IntentBuilder.KEY_BOOLEAN, true));
        waitDialog("是否发放满10减1元券");
        assertEquals(5, order.deliveryStatus);
        tapInDialog("不发券");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(backend.tickets().stream().noneMatch(t -> "D1009".equals(t.deliveryCode)));
    }
}
