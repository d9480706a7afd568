/*
 * Drives the member phone search as signed-in rider02. An empty search gives a hint toast, and a
 * number with no match shows the empty view. Tapping a found member's row leads through dialogs
 * chosen by the phone number stored through BindPhoneViewModel. openScreen runs before each test
 * and keeps the activity that the search helper and both tests share.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The member phone search opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MemberTelFragmentTest extends SignedInRiderTest {

    private Activity screen;

    @Before
    public void openScreen() {
        signIn("rider02");
        screen = start(screen(MemberTelFragment.class));
    }

    private RecyclerView search(String text) {
        ((EditText) screen.findViewById(R.id.edit_search)).setText(text);
        click(screen, R.id.btn_search);
        RecyclerView list = screen.findViewById(R.id.super_recycler_view);
        // Waits for either outcome, rows or the empty view, so the same helper serves a search
        // that finds nothing; the list is returned even when it has no rows.
        TestSupport.waitFor(() -> list.getChildCount() > 0 || screen.findViewById(R.id.super_empty_view).isShown());
        return list;
    }

    @Test
    public void emptyAndUnknownSearches() {
        // Tapping search before anything is typed must give the hint toast rather than run a
        // search.
        click(screen, R.id.btn_search);
        assertEquals(str(R.string.text_hint_search_member), ShadowToast.getTextOfLatestToast());
        search("99999");
        assertEquals(str(R.string.text_empty_search_member_tel), ((TextView) screen.findViewById(R.id.super_empty_title)).getText().toString());
    }

    @Test
    public void memberRowCallsByTheBoundPhone() {
        RecyclerView list = search("88002");
        list.getChildAt(0).performClick();
        // With no phone stored, the row asks to bind one, and confirming starts a
        // FragmentParentActivity holding BindPhoneFragment.
        tapInDialog("当前未绑定手机号是否去绑定？", android.R.id.button1);
        assertEquals(BindPhoneFragment.class, shadowOf(screen).getNextStartedActivity().getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));

        BindPhoneViewModel bound = new BindPhoneViewModel(screen);
        // Storing the member's own number, 13700000002, as the bound phone gives the
        // text_phone_same dialog and starts nothing.
        bound.setSpBindPhone("13700000002");
        list.getChildAt(0).performClick();
        tapInDialog(str(R.string.text_phone_same), android.R.id.button1);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A different bound phone gives a dialog naming it, then a dial intent for the member's
        // number, 13700000002, not the bound one.
        bound.setSpBindPhone("13800000002");
        list.getChildAt(0).performClick();
        tapInDialog(str(R.string.text_please_call_use_bind_mobile, "13800000002"), android.R.id.button1);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13700000002", dial.getAction() + " " + dial.getDataString());
    }
}
