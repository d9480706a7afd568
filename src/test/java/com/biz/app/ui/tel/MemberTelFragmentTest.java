package com.biz.app.ui.tel;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.ui.bind.BindPhoneFragment;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.base.FragmentParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F1: the member phone search of the Mine tab and its call dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MemberTelFragmentTest extends SignedInRiderTest {

    private Activity screen;

    /** Opens the screen as Mine's btn_tel does, searches the text and waits for the answer. */
    private RecyclerView search(String text) {
        if (screen == null) {
            screen = start(screen(MemberTelFragment.class));
        }
        ((EditText) screen.findViewById(R.id.edit_search)).setText(text);
        screen.findViewById(R.id.btn_search).performClick();
        TestSupport.waitFor(() -> true);
        RecyclerView list = screen.findViewById(R.id.super_recycler_view);
        TestSupport.waitFor(() -> list.getChildCount() > 0 || screen.findViewById(R.id.super_empty_view).isShown());
        return list;
    }

    @Test
    public void memberIsCalledFromTheBoundPhone() {
        signIn("rider01", "Rider2024");
        RecyclerView list = search("88001");
        new BindPhoneViewModel(screen).getBindPhone(info -> { }, e -> { });
        TestSupport.waitFor(() -> "13800000001".equals(new BindPhoneViewModel(screen).getSpBindPhone()));
        list.getChildAt(0).performClick();
        tapInDialog(screen.getString(R.string.text_please_call_use_bind_mobile, "13800000001"), android.R.id.button1);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000001", dial.getDataString());
    }

    @Test
    public void emptyAndUnknownSearches() {
        signIn("rider01", "Rider2024");
        screen = start(screen(MemberTelFragment.class));
        screen.findViewById(R.id.btn_search).performClick();
        assertEquals(screen.getString(R.string.text_hint_search_member), ShadowToast.getTextOfLatestToast());
        search("99999");
        assertEquals(screen.getString(R.string.text_empty_search_member_tel),
                ((TextView) screen.findViewById(R.id.super_empty_title)).getText().toString());
    }

    @Test
    public void callDialogsDependOnTheBoundPhone() {
        signIn("rider02", "Rider2025");
        RecyclerView list = search("88002");
        list.getChildAt(0).performClick();
        tapInDialog("当前未绑定手机号是否去绑定？", android.R.id.button1);
        assertEquals(BindPhoneFragment.class, shadowOf(screen).getNextStartedActivity()
                .getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
        new BindPhoneViewModel(screen).setSpBindPhone("13700000002");
        list.getChildAt(0).performClick();
        tapInDialog(screen.getString(R.string.text_phone_same), android.R.id.button1);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
