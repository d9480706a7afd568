/*
 * Checks the About screen's links and the web page screen they open, using Robolectric's
 * ShadowWebView in place of the page engine. link clicks a row and returns the intent it starts.
 * image builds a WebResourceRequest that is not for the main frame, so an error on it counts as a
 * sub-resource failure. The single test feeds errors, URL overrides and back presses through the
 * page's WebViewClient. It then checks the content and error views, the reload count and the
 * history handling.
 */
package com.biz.app.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.biz.app.R;
import com.biz.app.ui.bind.SignedInRiderTest;
import com.biz.widget.CacheWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The About screen's links and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebviewFragmentTest extends SignedInRiderTest {

    /**
     * Returns null when the click starts nothing; callers use the result at once.
     */
    private static Intent link(Activity about, int row) {
        click(about, row);
        return shadowOf(about).getNextStartedActivity();
    }

    /** A request the page makes for a resource of its own. */
    private static WebResourceRequest image(String url) {
        // isForMainFrame returns false, which marks the request as one of the page's resources
        // rather than the page itself.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aboutLinkOpensThePageWithErrorViewAndHistory() {
        String agreement = "https://static.example/delivery/html/userPrivacy.html";
        String privacy = "https://static.example/delivery/html/private.html";
        Activity about = start(screen(AboutFragment.class));
        // The privacy row passes its page address in the KEY_VALUE extra.
        assertEquals(privacy, link(about, R.id.btn_privacy).getStringExtra("KEY_VALUE"));
        Activity web = start(link(about, R.id.btn_agreement));
        assertEquals("用户协议", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        CacheWebView page = web.findViewById(R.id.cacheWebView);
        ShadowWebView engine = shadowOf(page);
        assertEquals(agreement, engine.getLastLoadedUrl());
        // Records the first page in the shadow history, so that later there are two entries for
        // the back presses to walk.
        engine.pushEntryToHistory(agreement);

        // A failed image leaves the page shown; a failed page shows the error view.
        engine.getWebViewClient().onReceivedError(page, image(agreement + "/logo.png"), new WebResourceError() {
            // Error code -2 is the platform's WebViewClient.ERROR_HOST_LOOKUP.
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_content).getVisibility());
        // The older four-argument callback carries no request, so it counts as a page failure and
        // hides the content.
        engine.getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", agreement);
        assertEquals(View.GONE, web.findViewById(R.id.ll_content).getVisibility());
        // Tapping the error view reloads exactly once and shows the content again.
        click(web, R.id.ll_error);
        assertEquals(1, engine.getReloadInvocations());
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_content).getVisibility());

        // A true result means the client loads the URL itself; the last loaded URL becoming the
        // privacy page confirms it.
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(page, privacy));
        engine.pushEntryToHistory(privacy);
        // A tel: link is not loaded into the page, so the last loaded URL is still the privacy
        // page.
        engine.getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000");
        assertEquals(privacy, engine.getLastLoadedUrl());
        // With two history entries, the first back press goes back inside the page and keeps the
        // screen open; the second finishes the screen.
        web.onBackPressed();
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
