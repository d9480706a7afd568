package com.biz.app.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.biz.app.R;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.widget.CacheWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** H3-H4: the About screen's links and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebviewFragmentTest extends SignedInRiderTest {

    private static Intent link(Activity about, int row) {
        click(about, row);
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutLinkOpensThePageWithErrorViewAndHistory() {
        String agreement = "https://static.example/delivery/html/userPrivacy.html";
        String privacy = "https://static.example/delivery/html/private.html";
        Activity about = start(screen(AboutFragment.class));
        assertEquals(privacy, link(about, R.id.btn_privacy).getStringExtra("KEY_VALUE"));
        Activity web = start(link(about, R.id.btn_agreement));
        assertEquals("用户协议", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        CacheWebView page = web.findViewById(R.id.cacheWebView);
        ShadowWebView engine = shadowOf(page);
        assertEquals(agreement, engine.getLastLoadedUrl());
        engine.pushEntryToHistory(agreement);

        engine.getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", agreement);
        assertEquals(View.GONE, web.findViewById(R.id.ll_content).getVisibility());
        click(web, R.id.ll_error);
        assertEquals(1, engine.getReloadInvocations());
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_content).getVisibility());

        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(page, privacy));
        engine.pushEntryToHistory(privacy);
        engine.getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000");
        assertEquals(privacy, engine.getLastLoadedUrl());
        web.onBackPressed();
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
