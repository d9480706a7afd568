/*
 * Robolectric tests for binding a phone number. One test drives the bind screen through a
 * picture-code refresh, rejected phone and code input, the SMS countdown and a successful bind. It
 * then checks the result on the backend and through the view model. The other test loads the
 * stored bound phone, opens the bound-phone screen, rebinds from it and checks that the bound
 * screen finishes too. The helpers type text, compare the latest toast after a tap, and confirm a
 * bind with the code the backend recorded for the phone.
 */
package com.biz.app.ui.bind;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Binding a phone, and the bound-phone screen. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneFragmentTest extends SignedInRiderTest {

    /**
     * Sets the text, then makes a settle pass through waitFor with a condition that already holds,
     * before the next action.
     */
    private static void type(Activity bind, int field, String text) {
        ((EditText) bind.findViewById(field)).setText(text);
        TestSupport.waitFor(() -> true);
    }

    /**
     * Usable only for taps that show a toast, since the check reads whichever toast was shown
     * last.
     */
    private static void tapFor(Activity bind, int id, int toast) {
        click(bind, id);
        assertEquals(str(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Types the SMS code the backend sent and the picture code as drawn, then OK. */
    private void confirm(Activity bind, String phone) {
        // The SMS code is whatever the backend recorded as sent to this phone, so the send button
        // must have been tapped for it first.
        type(bind, R.id.edit_smsCode, backend.sentCode(phone));
        type(bind, R.id.edit_smsImg, CodeUtils.getInstance().getCode().toUpperCase());
        click(bind, R.id.btn_ok);
        // Waiting for isFinishing makes the caller's next assertions run only once the screen has
        // closed after the bind.
        TestSupport.waitFor(bind::isFinishing);
    }

    @Test
    public void bindPhoneChecksInputThenBinds() {
        signIn("rider02");
        Activity bind = start(screen(BindPhoneFragment.class));
        ImageView picture = bind.findViewById(R.id.iv_code);
        Drawable first = picture.getDrawable();
        // assertNotSame only checks that tapping the picture set a different Drawable object, not
        // different pixels.
        click(bind, R.id.iv_code);
        assertNotSame(first, picture.getDrawable());

        // Ten digits, one short of the number used next, so the send tap is refused with the phone
        // error toast.
        type(bind, R.id.edit_phone, "1380000000");
        tapFor(bind, R.id.tv_smsCode, R.string.text_error_phone);
        type(bind, R.id.edit_phone, "13800000002");
        TextView send = bind.findViewById(R.id.tv_smsCode);
        click(bind, R.id.tv_smsCode);
        // The send button being disabled marks that the countdown has begun.
        TestSupport.waitFor(() -> !send.isEnabled());
        assertEquals("135790", backend.sentCode("13800000002"));
        // One idle second in, the label matches "5\\ds", a count such as 59s.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(send.getText().toString().matches("5\\ds"));
        // Sixty more seconds outlast the countdown, so the label returns to the resend text.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(str(R.string.text_send_code_re), send.getText().toString());

        type(bind, R.id.edit_smsCode, "13");
        tapFor(bind, R.id.btn_ok, R.string.text_error_phone_code);
        type(bind, R.id.edit_smsCode, "135790");
        // Correct SMS code with a wrong picture code, so the picture-code error is the one shown.
        type(bind, R.id.edit_smsImg, "0000");
        tapFor(bind, R.id.btn_ok, R.string.text_error_phone_imgcode);
        confirm(bind, "13800000002");
        assertEquals("13800000002", backend.rider("rider02").bindTel);
        // getSpBindPhone on a new view model over this activity must return the number just bound.
        assertEquals("13800000002", new BindPhoneViewModel(bind).getSpBindPhone());
    }

    @Test
    public void boundPhoneScreenClosesAfterRebinding() {
        signIn("rider01");
        // This throwaway screen only hosts a view model, and both callbacks are empty because the
        // test polls getSpBindPhone instead.
        BindPhoneViewModel mine = new BindPhoneViewModel(start(screen(BindPhoneSuccFragment.class)));
        mine.getBindPhone(info -> { }, e -> { });
        TestSupport.waitFor(() -> "13800000001".equals(mine.getSpBindPhone()));
        // Started only after the phone is stored, so its labels can show it.
        Activity bound = start(screen(BindPhoneSuccFragment.class));
        assertEquals("账号：10001", ((TextView) bound.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("绑定手机：13800000001", ((TextView) bound.findViewById(R.id.tv_phone)).getText().toString());
        click(bound, R.id.btn_ok);
        // Robolectric records the intent the OK tap starts without starting it, so the bind screen
        // is started from that intent here.
        Activity bind = start(shadowOf(bound).getNextStartedActivity());
        type(bind, R.id.edit_phone, "13800000001");
        click(bind, R.id.tv_smsCode);
        // confirm reads the sent code, so the test waits until the backend has one for this
        // number.
        TestSupport.waitFor(() -> backend.sentCode("13800000001") != null);
        confirm(bind, "13800000001");
        // The earlier bound screen finishes as well as the bind screen.
        assertTrue(bound.isFinishing());
    }
}
