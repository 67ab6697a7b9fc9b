/*
 * Tests the qnaWebView activity: it opens the inquiry page, goes back through its WebView history
 * on back, and finishes on close or when there is no earlier page. A long press is reached through
 * openContextMenu with a hit-test result set on the shadow. On an image it offers a single save
 * item, which downloads the picture into Pictures/HiddenTag under a name built from today's date.
 * The save is tested with a file of that name already present, which leads to the "(1)" name, and
 * with a missing image, which ends in a "failed" toast.
 */
package com.alsavex.lululun.result;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.webviews.WebViewLayoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tagserver.TagServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QnaWebViewTest {

    /**
     * The page the activity loads with a plain intent.
     */
    private static final String INQUIRY = "http://www.app-host.example/info/inquiry";

    private qnaWebView activity;
    private WebView webView;

    @Before
    public void setUp() {
        TestSupport.resetAppState();
        // As the history detail opens it.
        activity = Robolectric.buildActivity(qnaWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), qnaWebView.class)).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    private static String today() {
        // The yyyyMMdd date that forms the expected file name.
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
    }

    @After
    public void tearDown() {
        // Cleared so no WebView or handler from this test is still referenced in the next.
        WebViewLayoutActivity.webview = null;
        WebViewLayoutActivity.catchHander = null;
    }

    @Test
    public void opensTheInquiryPageBackWalksItsHistoryAndCloseFinishes() {
        ShadowWebView web = shadowOf(webView);
        assertEquals(INQUIRY, web.getLastLoadedUrl());
        // Two history entries: the first back goes back once and keeps the activity, and the
        // second, with no earlier page, finishes it.
        web.pushEntryToHistory(INQUIRY);
        web.pushEntryToHistory(INQUIRY + "/write");

        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());

        // Built without an intent; close finishes it just the same.
        qnaWebView other = Robolectric.buildActivity(qnaWebView.class).setup().get();
        other.findViewById(R.id.btn_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void longPressOnAnImageOffersSaveWhichDownloadsItBesideTodaysScreenshot() throws Exception {
        TagServer server = TestSupport.startServer();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String image = "http://www.app-host.example" + TagServer.SAMPLE_IMAGE_PATH;
            File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/HiddenTag");
            // mkdirs returns false if the folder already exists, so this also checks that it
            // starts out absent.
            assertTrue(folder.mkdirs());
            ShadowWebView web = shadowOf(webView);
            // openContextMenu: what a long press ends in on a phone (Robolectric's WebView drops long presses).
            web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, INQUIRY + "/faq"));
            activity.openContextMenu(webView);
            // A hit on a link opens no menu.
            assertNull("no menu on a link", ShadowDialog.getLatestDialog());

            web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
            String day;
            do { // again if the day changed meanwhile: the app names the file by the day
                day = today();
                // A one-byte file already has today's name, so the saved image is expected under
                // the "(1)" name.
                Files.write(new File(folder, "Screenshot_" + day + ".jpg").toPath(), new byte[]{1});
                int toasts = ShadowToast.shownToastCount();
                activity.openContextMenu(webView);
                ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                // The image menu has exactly one item, the save entry.
                assertEquals(1, menu.getAdapter().getCount());
                assertEquals(activity.getString(R.string.history_detail_save), menu.getAdapter().getItem(0).toString());

                shadowOf(menu).performItemClick(0);
                // The download ends after the click returns, so the test waits for one more toast
                // than before.
                TestSupport.waitFor("the image saved", () -> ShadowToast.shownToastCount() > toasts);
            } while (!day.equals(today()));

            assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());
            assertEquals("www.app-host.example", server.requests("sample.png").get(0).get(TagServer.HOST));
            // The saved file is compared byte for byte with a fresh fetch of the same URL from the
            // server.
            try (InputStream served = new URL(image).openStream()) {
                assertArrayEquals(served.readAllBytes(),
                        Files.readAllBytes(new File(folder, "Screenshot_" + day + "(1).jpg").toPath()));
            }

            // An image URL the server doesn't have makes the save end with the "failed" toast.
            web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, INQUIRY + "/missing.png"));
            int toasts = ShadowToast.shownToastCount();
            activity.openContextMenu(webView);
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            TestSupport.waitFor("the download's end", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("failed", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
