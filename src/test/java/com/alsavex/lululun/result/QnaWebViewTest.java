package com.alsavex.lululun.result;

import android.webkit.WebView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.webviews.WebViewLayoutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QnaWebViewTest {

    private static final String INQUIRY = "http://www.app-host.example/info/inquiry";

    @After
    public void tearDown() {
        WebViewLayoutActivity.webview = null;
        WebViewLayoutActivity.catchHander = null;
    }

    @Test
    public void opensTheInquiryPageBackWalksHistoryThenFinishesAndCloseFinishes() {
        qnaWebView activity = Robolectric.buildActivity(qnaWebView.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(INQUIRY, web.getLastLoadedUrl());

        web.pushEntryToHistory(INQUIRY);
        web.pushEntryToHistory(INQUIRY + "/write");
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        qnaWebView closed = Robolectric.buildActivity(qnaWebView.class).setup().get();
        closed.findViewById(R.id.btn_close).performClick();
        assertTrue(closed.isFinishing());
    }
}
