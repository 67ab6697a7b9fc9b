/*
 * Drives the infoPopup activity under Robolectric against a local TagServer. With gps extras it
 * shows the info layout, whose bottom view starts a report; without them it shows the check
 * layout, which opens the brands page. The report test follows the click to the
 * AdvertisePageActivity it starts and decrypts the post body with the server's key. It then
 * decrypts the uniq field inside that body to reach the device id. Network failure is reached in
 * two ways, by taking the primary host down or by clearing the active network, and each way must
 * show the please_chek_network alert and leave the popup open.
 */
package com.alsavex.lululun.popup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.alsavex.lululun.R;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import tagserver.TagServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoPopupTest {

    /**
     * A fixed position passed as double extras under gps_lat and gps_lon; its encoded form must
     * appear in the report body.
     */
    private static final double LAT = 37.5665, LON = -126.978;
    private static final String DEVICE_ID = "356938035643809";

    private TagServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        TestSupport.resetAppState();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.resetAppState();
    }

    /** As ScanActivity's qr_btn starts it (with a location) or btn_popup (without). */
    private infoPopup open(boolean withLocation) {
        Intent intent = new Intent(app, infoPopup.class);
        if (withLocation) {
            intent.putExtra("gps_lat", LAT);
            intent.putExtra("gps_lon", LON);
        }
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked at once.
        return Robolectric.buildActivity(infoPopup.class, intent).setup().get();
    }

    private static void assertNetworkAlert() {
        // The message is compared with the string resource, so the check follows whatever locale
        // the test runs in.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_chek_network),
                shadowOf(alert).getMessage().toString());
    }

    @Test
    public void reportPostsTheEncodedLocationToTheReportPage() throws Exception {
        infoPopup popup = open(true);
        View report = popup.findViewById(R.id.scan_info_bottom);
        View progress = popup.findViewById(R.id.loading_progress);

        report.performClick();
        // Right after the click, before the check ends, the report view is no longer clickable and
        // the progress is shown. The success test checks that both come back once the page is
        // opened.
        assertFalse(report.isClickable());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The report is not done within the click, so the test polls until an activity start is
        // queued.
        TestSupport.waitFor("the report page", () -> shadowOf(popup).peekNextStartedActivity() != null);
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(AdvertisePageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.primary-server.example/report_start.rep", started.getStringExtra("url"));
        String post = started.getStringExtra("post");
        assertTrue(post, post.startsWith("data="));
        // The post is "data=" followed by URL-encoded cipher text; decoding and then decrypting it
        // gives the plain form fields.
        String plain = server.decrypt(URLDecoder.decode(post.substring("data=".length()), "UTF-8"));
        // Keeps the value between "&uniq=" and the next "&". That value is itself encrypted, and
        // decrypting it gives the device id set in setUp.
        String uniq = plain.replaceAll(".*&uniq=([^&]*)&.*", "$1");
        assertEquals(DEVICE_ID, server.decrypt(uniq));
        // g is lat,lon, each run through gpsEncoding. The expectation is built with the app's own
        // encoder rather than a fixed literal.
        assertEquals("type=0&g=" + EncPostData.gpsEncoding(String.valueOf(LAT)) + ","
                        + EncPostData.gpsEncoding(String.valueOf(LON)) + "&uniq=" + uniq + "&app_gubun=1&lang="
                        + ReturnSystemData.getInstance(app).getSystemLanguage() + "&server_gubun=2&reg_gubun=1",
                plain);
        // The extra's value is the key name itself.
        assertEquals("reg_gubun", started.getStringExtra("reg_gubun"));
        assertTrue(report.isClickable());
        assertEquals(View.GONE, progress.getVisibility());
        // A successful report raises no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void reportWithTheServerDownShowsTheNetworkAlertAndCanBeRetried() {
        // Taken down before opening, so the connectivity check behind the click gets 503.
        server.down("www.primary-server.example");
        infoPopup popup = open(true);
        View report = popup.findViewById(R.id.scan_info_bottom);

        report.performClick();
        // The alert comes after the check, not during the click, so it is polled for.
        TestSupport.waitFor("the network alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertNetworkAlert();
        assertTrue(report.isClickable());
        assertEquals(View.GONE, popup.findViewById(R.id.loading_progress).getVisibility());
        assertNull(shadowOf(popup).getNextStartedActivity());
        assertFalse(popup.isFinishing());
        // The log shows the report's check is a GET of check_connectivity.html on the primary
        // host.
        assertTrue(server.log().contains("GET www.primary-server.example /check_connectivity.html 503"));
    }

    @Test
    public void withoutLocationTheCheckLayoutOpensTheBrandsPageAndCloses() {
        infoPopup popup = open(false);
        // Without gps extras the info layout is hidden and the check layout is shown instead.
        assertEquals(View.GONE, popup.findViewById(R.id.info_popup).getVisibility());
        View check = popup.findViewById(R.id.check_popup);
        assertEquals(View.VISIBLE, check.getVisibility());

        check.performClick();

        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(AdvertisePageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.brands_url), started.getStringExtra("url"));
        // Opening the brands page also finishes the popup.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void topImagesBackAndTheBottomImageCloseItOnlineAndTheBottomAlertsOffline() {
        assertEquals(View.VISIBLE, open(true).findViewById(R.id.info_popup).getVisibility());
        // Five ways to close the popup while online: three view clicks, onBackPressed and a BACK
        // key-down event. Each one gets a fresh popup, because a finishing activity can't show
        // whether the next closer works.
        List<Consumer<Activity>> closers = Arrays.asList(
                a -> a.findViewById(R.id.scan_info_top).performClick(),
                a -> a.findViewById(R.id.infopopup_top).performClick(),
                a -> a.findViewById(R.id.infopopup_bottom).performClick(),
                Activity::onBackPressed,
                a -> a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (int i = 0; i < closers.size(); i++) {
            infoPopup popup = open(true);
            closers.get(i).accept(popup);
            // The index in the message names the closer that failed.
            assertTrue("closer " + i, popup.isFinishing());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the active network makes the device look offline. Now infopopup_bottom shows
        // the alert instead of closing; the other closers are not tried offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        infoPopup popup = open(true);
        popup.findViewById(R.id.infopopup_bottom).performClick();
        assertNetworkAlert();
        assertFalse(popup.isFinishing());
    }
}
