package com.alsavex.lululun.webviews;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.ShadowPostingWebView;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.network.ConfigURL;
import com.alsavex.lululun.utills.ApplicationController;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tagserver.TagServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertisePageActivityTest {

    /**
     * The pages built on this host are told apart only by their path in these tests.
     */
    private static final String APP_HOST = "http://www.app-host.example";
    /**
     * TABS, PLAIN and ON are parallel: index i in each is the same tab, its normal drawable and
     * its lit drawable, and assertLit depends on that order.
     */
    private static final int[] TABS = {R.id.brandBtn, R.id.rankingBtn, R.id.storeBtn, R.id.checkBtn, R.id.pointMallBtn};
    private static final int[] PLAIN = {R.drawable.brand, R.drawable.ranking, R.drawable.genuine_store,
            R.drawable.attendance, R.drawable.point_mall};
    private static final int[] ON = {R.drawable.brand_on, R.drawable.ranking_on, R.drawable.genuine_store_on,
            R.drawable.attendance_on, R.drawable.point_mall_on};

    private AdvertisePageActivity activity;

    @Before
    public void asAfterARestart() {
        // The page may be the first to ask for ReturnSystemData (opened from history after a restart).
        TestSupport.resetAppState();
    }

    @After
    public void tearDown() {
        // These statics outlive the activity; left set, the next test's checks could reach the
        // finished activity's view and handler.
        WebViewLayoutActivity.webview = null;
        WebViewLayoutActivity.catchHander = null;
    }

    /**
     * Extras come in key, value pairs; an odd count throws at extras[i + 1]. setup() drives the
     * activity through create, start and resume, so the first page is already loaded on return.
     */
    private void start(String... extras) {
        Intent intent = new Intent(app(), AdvertisePageActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity = Robolectric.buildActivity(AdvertisePageActivity.class, intent).setup().get();
    }

    private ShadowWebView web() {
        // Looked up each call, so it always follows the activity from the latest start.
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Tracker tracker() {
        return ApplicationController.getInstance(app()).getDefaultTracker();
    }

    /** Only the tab with this id (none when 0) is lit and disabled. */
    private void assertLit(String what, int tabId) {
        // Each tab is checked twice, enabled state and the drawable its background came from; a
        // tabId of 0 matches no tab, so all must be plain and enabled.
        for (int i = 0; i < TABS.length; i++) {
            View tab = activity.findViewById(TABS[i]);
            boolean lit = TABS[i] == tabId;
            assertEquals(what, !lit, tab.isEnabled());
            assertEquals(what, lit ? ON[i] : PLAIN[i], shadowOf(tab.getBackground()).getCreatedFromResId());
        }
    }

    private static String today() {
        // Eight digits of year, month and day, which must match the date part of the names the
        // activity gives its files.
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action again if the day changed meanwhile (the app names files by the day); gives that day. */
    private static String onOneDay(Action action) throws Exception {
        // The day is read before and after the action; if they differ the action ran across
        // midnight and is rerun, so the returned day is the one every file name used.
        while (true) {
            String day = today();
            action.run();
            if (day.equals(today())) {
                return day;
            }
        }
    }

    private static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/HiddenTag");
    }

    @Test
    public void urlLoadsThePageAndCloseFinishes() {
        String brands = app().getString(R.string.brands_url);
        start("url", brands);

        assertEquals(brands, web().getLastLoadedUrl());

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachUrlSendsItsScreenAndTabPagesLightAndDisableTheirTab() {
        // Each row is the url, the screen name the tracker must get, and the tab that must be lit,
        // 0 for none; the event page lights the point mall tab.
        Object[][] pages = {
                {app().getString(R.string.brands_url), "Brands Screen", R.id.brandBtn},
                {app().getString(R.string.hiddenpick_url), "Store Screen", R.id.storeBtn},
                {APP_HOST + "/bestMain.rnk", "Ranking Screen", R.id.rankingBtn},
                {APP_HOST + "/attdMain.att", "Attendance Screen", R.id.checkBtn},
                {APP_HOST + "/entryMain.pnt", "PointMall Screen", R.id.pointMallBtn},
                {APP_HOST + "/main.evnt", "Event Screen", R.id.pointMallBtn},
                {app().getString(R.string.report_url), "Report Screen", 0},
                {app().getString(R.string.hiddentag_check_url), "Check Screen", 0},
                {APP_HOST + "/noticeList.asp", "Notice Screen", 0},
                {app().getString(R.string.service_url), "TOS Screen", 0},
                {APP_HOST + "/main.acc", "Login Screen", 0},
                {APP_HOST + "/quizStart.jsp", "Quiz Screen", 0},
                {ConfigURL.HIDDENTAG_URL + "/report_start.rep", "Report2 Screen", 0},
                {"https://www.brand-site.example/news/", "Contents Screen", 0},
        };
        for (Object[] page : pages) {
            String url = (String) page[0];
            // Counted before each start so exactly one new hit per page load is required, whatever
            // earlier rows left.
            int sent = tracker().getHits().size();

            start("url", url);

            assertEquals(url, web().getLastLoadedUrl());
            List<Map<String, String>> hits = tracker().getHits();
            assertEquals(url, sent + 1, hits.size());
            assertEquals(url, page[1], hits.get(sent).get(Tracker.SCREEN_NAME));
            assertLit(url, (Integer) page[2]);
        }
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void postSendsTheUrlWithThatBodyAndNothingElse() throws Exception {
        TagServer server = TestSupport.startServer();
        try {
            // As the result screen's report button opens it.
            String url = ConfigURL.HIDDENTAG_URL + "/report_start.rep";
            String body = EncPostData.getEncParam(app(), "type=0&g=9@9,9@9&uniq=&app_gubun=1&lang=en&srno=S-42&server_gubun=2");
            int sent = tracker().getHits().size();

            start("url", url, "post", body);

            ShadowPostingWebView web = (ShadowPostingWebView) Shadow.extract(activity.findViewById(R.id.webview));
            assertEquals(url, web.postedUrl);
            assertEquals(body, web.postedBody);
            Map<String, String> posted = server.requests("report_start.rep").get(0);
            assertEquals("POST", posted.get(TagServer.METHOD));
            assertEquals("S-42", posted.get("srno"));
            // A POSTed page sends no screen hit, unlike the same url loaded plainly, which sends
            // Report2 Screen above.
            assertEquals(sent, tracker().getHits().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void backWalksTheHistoryRelightingTheTabThenFinishes() {
        String[] pages = {app().getString(R.string.brands_url), APP_HOST + "/bestMain.rnk",
                app().getString(R.string.hiddenpick_url), APP_HOST + "/attdMain.att", APP_HOST + "/entryMain.pnt"};
        int[] tabs = {R.id.brandBtn, R.id.rankingBtn, R.id.storeBtn, R.id.checkBtn, R.id.pointMallBtn};
        start("url", pages[0]);
        // The user followed links from the brands page through the others to the point mall.
        for (String page : pages) {
            // Five entries with the point mall current; the first one is the page start already
            // loaded.
            web().pushEntryToHistory(page);
        }

        // Four clicks, from index 3 down to 0; after each, the goBack count is 1, 2, 3 then 4 and
        // the tab of the page now current must be lit.
        for (int i = pages.length - 2; i >= 0; i--) {
            activity.findViewById(R.id.btn_back).performClick();
            assertEquals(pages.length - 1 - i, web().getGoBackInvocations());
            assertLit("back to " + pages[i], tabs[i]);
            assertFalse(activity.isFinishing());
        }

        // At the first entry there is nothing to go back to, so the key finishes without a fifth
        // goBack.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(4, web().getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withRegGubunEveryBackFinishesAtOnce() {
        // The three ways back: the back key, the system back and the on-screen button.
        Runnable[] backs = {
                () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
                () -> activity.onBackPressed(),
                () -> activity.findViewById(R.id.btn_back).performClick(),
        };
        for (int i = 0; i < backs.length; i++) {
            // As the info popup's report opens it.
            start("url", app().getString(R.string.report_url), "post", "data=x", "reg_gubun", "reg_gubun");
            web().pushEntryToHistory(activity.getString(R.string.report_url));
            web().pushEntryToHistory(APP_HOST + "/attdMain.att");

            backs[i].run();

            assertTrue("back " + i, activity.isFinishing());
            assertEquals("back " + i, 0, web().getGoBackInvocations());
        }
    }

    @Test
    public void landingAlertLoadsItsUrlAndOtherAlertsShowADialog() {
        start("url", app().getString(R.string.brands_url));
        WebView webView = activity.findViewById(R.id.webview);

        // The no-op listener is enough because getResult only records whether the alert was
        // confirmed.
        JsResult landing = new JsResult(r -> { });
        assertTrue(web().getWebChromeClient().onJsAlert(webView, APP_HOST,
                "<LANDING>http://www.landing.example/l.asp?id=7</LANDING>", landing));
        // The url inside the LANDING tags is loaded with "&app=sh" appended, and no dialog is
        // shown.
        assertEquals("http://www.landing.example/l.asp?id=7&app=sh", web().getLastLoadedUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(landing.getResult());
        JsResult early = new JsResult(r -> { });
        // A client never given a WebView still confirms a landing alert rather than leaving the
        // page waiting.
        new PopularPageWebChromeClient(activity).onJsAlert(webView, APP_HOST, "<LANDING>http://www.landing.example/l.asp</LANDING>", early);
        assertTrue("a landing alert before setWebView is let go", early.getResult());

        // Any other text, HTML included, is shown as the dialog's message exactly as received and
        // the alert is confirmed.
        for (String message : new String[]{"Attendance checked.", "<b>5 points</b> earned"}) {
            JsResult plain = new JsResult(r -> { });
            web().getWebChromeClient().onJsAlert(webView, APP_HOST, message, plain);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(message, dialog.isShowing());
            assertEquals(message, shadowOf(dialog).getMessage().toString());
            assertTrue(plain.getResult());
        }
    }

    @Test
    public void photoCaptureTargetsANewReportFileEachTime() throws Exception {
        // Granting these and adding a back-facing camera lets checkPermission go straight to
        // starting the capture.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        start("url", ConfigURL.HIDDENTAG_URL + "/report_start.rep");

        List<String> targets = new ArrayList<>();
        String day = onOneDay(() -> {
            targets.clear();
            for (int i = 0; i < 3; i++) {
                activity.checkPermission();
                // Request code 10 and ACTION_IMAGE_CAPTURE, with EXTRA_OUTPUT a content URI for
                // the next unused report file name.
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                Uri target = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // Writing the file before the next call makes that name taken, so the names go
                // Report_day.jpg, then (1), then (2).
                targets.add(started.requestCode + " " + started.intent.getAction() + " " + target);
                // The camera app writes the photo there.
                Files.write(new File(pictures(), target.getLastPathSegment()).toPath(), new byte[]{1});
            }
        });
        String report = "10 " + MediaStore.ACTION_IMAGE_CAPTURE
                + " content://ScanTag.ndk.det.provider/hiddentag_pictures/Report_" + day;
        assertEquals(Arrays.asList(report + ".jpg", report + "(1).jpg", report + "(2).jpg"), targets);
    }

    @Test
    public void screenCaptureSavesNumberedScreenshotsOfTheWebView() throws Exception {
        shadowOf(app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start("url", APP_HOST + "/attdMain.att");

        // Robolectric's WebView leaves its frame to the (absent) Chromium provider, so it stays 0x0;
        // on a phone it fills the page area.
        WebView webView = activity.findViewById(R.id.webview);
        // A nonzero frame, 320 by 380, so the screenshot has pixels to draw and the saved file is
        // not empty.
        ReflectionHelpers.setField(webView, "mRight", 320);
        ReflectionHelpers.setField(webView, "mBottom", 380);
        String day = onOneDay(() -> {
            for (int i = 0; i < 3; i++) {
                // Each call saves one screenshot; idling the main looper runs what the call posted
                // before the next.
                activity.checkStoragePermission();
                ShadowLooper.idleMainLooper();
            }
        });
        for (String suffix : new String[]{"", "(1)", "(2)"}) {
            File shot = new File(pictures(), "Screenshot_" + day + suffix + ".jpg");
            assertTrue(shot.getName(), shot.length() > 0);
        }
        // Three calls leave exactly three files, so no fourth name is taken.
        assertFalse(new File(pictures(), "Screenshot_" + day + "(3).jpg").exists());
        // The last broadcast names the newest file, so the gallery learns of each screenshot as it
        // is saved.
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents(); // for the gallery
        assertEquals(Uri.fromFile(new File(pictures(), "Screenshot_" + day + "(2).jpg")),
                broadcasts.get(broadcasts.size() - 1).getData());
    }

    @Test
    public void pointSignalShowsTheEarnedButton() {
        start("url", APP_HOST + "/attdMain.att");
        View earned = activity.findViewById(R.id.earnedButtonCon);
        assertEquals(View.GONE, earned.getVisibility());

        // The static handler is how other screens reach the page; CATCH_POINT_SIGNAL with "21"
        // must reveal the earned button once the looper runs it.
        WebViewLayoutActivity.catchHander.obtainMessage(WebViewLayoutActivity.CATCH_POINT_SIGNAL, "21").sendToTarget();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, earned.getVisibility());
    }
}
