/*
 * Drives MainActivity under Robolectric and checks its tab bar. Each tab click loads that tab's
 * page in the WebView and swaps the button backgrounds, and link navigation through the
 * WebViewClient relights the tab the link belongs to. The loading indicator follows page start and
 * finish, and the QR reader tab starts the scanner.
 */
package com.alsavex.lululun;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.alsavex.lululun.scan.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the first page has
        // already been requested when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.mainWebview);
    }

    /**
     * Compares backgrounds by the drawable resource they were created from, read from the shadow,
     * since Drawable objects can't be compared by value.
     */
    private int drawableOf(int id) {
        Drawable background = ((Button) activity.findViewById(id)).getBackground();
        return shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void contentsTabLoadsItsPageAndLightsUp() {
        // The start page is loaded before any tab is touched.
        assertEquals("https://www.brand-site.example/", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.contents).performClick();

        assertEquals("https://brand-site.example/about/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.drawable.contents_select, drawableOf(R.id.contents));
        assertEquals(R.drawable.product, drawableOf(R.id.product));
    }

    @Test
    public void eachTabLoadsItsPageAndOnlyItLightsUp() {
        int[][] tabs = {
                {R.id.product, R.drawable.product_select},
                {R.id.shop, R.drawable.shop_select},
                {R.id.faq, R.drawable.faq_select},
        };
        String[] pages = {"https://www.brand-site.example/series/", "https://shop.brand-store.example/",
                "https://www.brand-site.example/contact/"};
        // The tabs are clicked in array order on one activity, and each pass also checks that the
        // contents tab stays on its plain drawable.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i][0]).performClick();
            assertEquals(pages[i], shadowOf(webView).getLastLoadedUrl());
            assertEquals(tabs[i][1], drawableOf(tabs[i][0]));
            assertEquals(R.drawable.contents, drawableOf(R.id.contents));
        }
    }

    @Test
    public void navigatingLinksLightTheirTabAndTheHomePageNone() {
        ShadowWebView shadow = shadowOf(webView);
        // Calls the client's hook as the WebView would for a link, without loading anything.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.brand-site.example/series/item1");
        assertEquals(R.drawable.product_select, drawableOf(R.id.product));

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.brand-store.example/cart");
        assertEquals(R.drawable.shop_select, drawableOf(R.id.shop));
        assertEquals(R.drawable.product, drawableOf(R.id.product));

        // A link under none of the tab pages turns the shop tab back to its plain drawable.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.brand-site.example/news/");
        assertEquals(R.drawable.shop, drawableOf(R.id.shop));
    }

    @Test
    public void loadingIndicatorShowsWhileAPageLoads() {
        View indicator = activity.findViewById(R.id.avi);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://www.brand-site.example/", null);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.brand-site.example/");
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void qrReaderTabOpensTheScanner() {
        activity.findViewById(R.id.qrreader).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        // Because getIntExtra defaults to 0 here, a missing decode_type extra fails this check.
        assertEquals(2, started.getIntExtra("decode_type", 0));
        // Unlike the page tabs, the scanner button keeps its plain background after the click.
        assertEquals(R.drawable.qr_reader, drawableOf(R.id.qrreader));
    }
}
