package com.biz.app.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.widget.CacheWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H3-H4: the About screen's links and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebviewFragmentTest extends SignedInRiderTest {

    private static final String AGREEMENT = "https://static.example/delivery/html/userPrivacy.html";

    private static Intent link(Activity about, int row) {
        about.findViewById(row).performClick();
        TestSupport.waitFor(() -> true);
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutLinksOpenTheWebPage() {
        Activity about = start(screen(AboutFragment.class));
        assertEquals("https://static.example/delivery/html/private.html", link(about, R.id.btn_privacy).getStringExtra("KEY_VALUE"));
        Activity web = start(link(about, R.id.btn_agreement));
        assertEquals(AGREEMENT, shadowOf((CacheWebView) web.findViewById(R.id.cacheWebView)).getLastLoadedUrl());
        assertEquals("用户协议", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void errorViewReloadsAndBackStepsThroughHistory() {
        Activity web = start(screen(WebviewFragment.class).putExtra("KEY_TITLE", "用户协议").putExtra("KEY_VALUE", AGREEMENT));
        CacheWebView page = web.findViewById(R.id.cacheWebView);
        ShadowWebView engine = shadowOf(page);
        engine.pushEntryToHistory(AGREEMENT);
        engine.getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", AGREEMENT);
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_error).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.ll_content).getVisibility());
        web.findViewById(R.id.ll_error).performClick();
        assertEquals(1, engine.getReloadInvocations());
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_content).getVisibility());

        String next = "https://static.example/delivery/html/private.html";
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(page, next));
        engine.pushEntryToHistory(next);
        engine.getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000");
        assertEquals(next, engine.getLastLoadedUrl());
        web.onBackPressed();
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
