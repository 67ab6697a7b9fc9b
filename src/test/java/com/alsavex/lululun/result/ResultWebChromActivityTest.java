/*
 * Starts ResultWebChromActivity the way the scanner hands over a result, through statics in
 * StaticData and ScanActivity plus LAT, LON and scan_type extras. It then watches what the
 * activity posts through ShadowPostingWebView and what TagServer records. On start the activity
 * checks the primary server, sets HttpConnection.time and posts the encrypted serial, aes,
 * location and uniq. The post goes to the decoder url or, when that url is empty, to a page chosen
 * by decode type, and the activity stores a history_table row with the image. Later tests drive
 * the WebViewClient directly with page urls to reach the report button, the point request, back
 * navigation, external links and the QR link. A down server or a missing network instead shows an
 * alert whose OK finishes the activity with nothing posted or stored.
 */
package com.alsavex.lululun.result;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsavex.lululun.R;
import com.alsavex.lululun.ShadowPostingWebView;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.network.ConfigURL;
import com.alsavex.lululun.network.HttpConnection;
import com.alsavex.lululun.scan.ScanActivity;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import tagserver.TagServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class ResultWebChromActivityTest {

    /**
     * Left in StaticData.scanresult. It comes back as data= in the result post and as serial in
     * the server's scan record.
     */
    private static final String SERIAL = "HT7F3K9Q";
    /**
     * Left in IMAGE_QR_OLD_URL; when it is non-empty, the result post goes there.
     */
    private static final String DECODER_URL = "http://www.tag-issuer.example/app/mobile_result.asp";
    /** 37.5, -122.25 through EncPostData's table. */
    private static final String G = "r9i3a5y1,s2w7e2e2a5e2y1";

    private final Application app = RuntimeEnvironment.getApplication();
    private TagServer server;
    private byte[] jpeg;
    /**
     * uniq and lang are read once in setUp, after the device id is set, and are used to build
     * every expected body.
     */
    private String uniq;
    private String lang;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        server = TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        uniq = ReturnSystemData.getInstance(app).getUniq();
        lang = ReturnSystemData.getInstance(app).getSystemLanguage();
        // 8×6 so that width and height can be told apart when the stored image is decoded again.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written with ImageIO on the JVM rather than with Bitmap. The report test compares these
        // bytes with its img extra.
        ImageIO.write(image, "jpg", out);
        jpeg = out.toByteArray();
    }

    @After
    public void tearDown() {
        server.stop();
        StaticData.scanresult = null;
        StaticData.scanindex = 0;
        StaticData.scanimg = null;
        ScanActivity.IMAGE_QR_OLD_URL = null;
        ScanActivity.aes = null;
        HttpConnection.time = 0;
        TestSupport.resetAppState();
    }

    /** As ScanActivity.moveResult starts it after the decoder has run. */
    private ResultWebChromActivity start(int decodeType, String decoderUrl, double lat, double lon) {
        StaticData.scanresult = SERIAL;
        StaticData.scanindex = decodeType;
        StaticData.scanimg = jpeg;
        ScanActivity.IMAGE_QR_OLD_URL = decoderUrl;
        // The aes value that the result post is expected to carry as aes=A1b2C3.
        ScanActivity.aes = "A1b2C3";
        Intent intent = new Intent(app, ResultWebChromActivity.class)
                .putExtra("LAT", lat).putExtra("LON", lon).putExtra("scan_type", "0");
        return Robolectric.buildActivity(ResultWebChromActivity.class, intent).setup().get();
    }

    private static ShadowPostingWebView web(ResultWebChromActivity activity) {
        return Shadow.extract(activity.findViewById(R.id.result_webview));
    }

    private static ShadowPostingWebView waitForPost(ResultWebChromActivity activity) {
        // The post comes only after the activity's connectivity check, so the shadow is polled.
        TestSupport.waitFor("the result page POST", () -> web(activity).postedUrl != null);
        return web(activity);
    }

    private String decrypt(String body) {
        assertTrue(body, body.startsWith("data="));
        // substring(5) drops the five characters of "data=" checked just above; the rest is
        // URL-decoded and then decrypted.
        return server.decrypt(URLDecoder.decode(body.substring(5), StandardCharsets.UTF_8));
    }

    private String expectedResultPost(String g) {
        // Compared as a whole string, so the field order matters. time must equal the value set
        // during start.
        return ConfigURL.COMMON_PARAM + lang + "&data=" + SERIAL + "&aes=A1b2C3&g=" + g + "&uniq=" + uniq
                + "&time=" + HttpConnection.time;
    }

    /** code type, result type, save time, contents of each history row; the image of the last. */
    private String historyRows(Bitmap[] image) {
        SQLiteDatabase db = SmartHologramDBHelper.getInstance(app).getReadableDatabase();
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.query("history_table", new String[]{"code_type", "result_type", "save_time",
                "save_contents", "image"}, null, null, null, null, null)) {
            // Each row is appended as code|result|time|contents followed by ";". With several
            // rows, image keeps only the last row's picture.
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|')
                        .append(c.getString(2)).append('|').append(c.getString(3)).append(';');
                byte[] blob = c.getBlob(4);
                image[0] = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
        }
        db.close();
        return rows.toString();
    }

    private boolean saveDb() {
        // False when the preference is unset, which is its state when no scan has been stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("save_db", false);
    }

    @Test
    public void scanIsCheckedKeptAndPostedToTheResultPage() {
        ResultWebChromActivity activity = start(ScanActivity.DECODE_TYPE_IMAGE_QR, DECODER_URL, 37.5, -122.25);
        ShadowPostingWebView web = waitForPost(activity);

        // Exactly one connectivity check per start.
        assertEquals(1, server.requests("check_connectivity.html").size());
        assertTrue(HttpConnection.time > 0);
        assertFalse(uniq.isEmpty());
        assertEquals(DECODER_URL, web.postedUrl);
        assertEquals(expectedResultPost(G), decrypt(web.postedBody));

        List<Map<String, String>> scans = server.scans();
        assertEquals(1, scans.size());
        assertEquals(SERIAL, scans.get(0).get("serial"));
        assertEquals(G, scans.get(0).get("location"));
        assertEquals(uniq, scans.get(0).get("uniq"));
        assertEquals(String.valueOf(HttpConnection.time), scans.get(0).get("time"));

        Bitmap[] image = new Bitmap[1];
        // The stored row has code type -1, the encoded location G as result type,
        // HttpConnection.time as save time and empty contents.
        assertEquals("-1|" + G + "|" + HttpConnection.time + "|;", historyRows(image));
        assertEquals(8, image[0].getWidth());
        assertEquals(6, image[0].getHeight());
        assertTrue(saveDb());
    }

    @Test
    public void withoutADecoderUrlTheTagTypeChoosesTheResultPage() {
        // With an empty decoder url, image and wide QR go to IMAGE_QR_NEW_URL, and both micro
        // types go to WATER_MARK_NEW_URL.
        int[] types = {ScanActivity.DECODE_TYPE_IMAGE_QR, ScanActivity.DECODE_TYPE_WIDE_QR,
                ScanActivity.DECODE_TYPE_MICRO, ScanActivity.DECODE_TYPE_MICRO_WIDE};
        String[] pages = {ConfigURL.IMAGE_QR_NEW_URL, ConfigURL.IMAGE_QR_NEW_URL,
                ConfigURL.WATER_MARK_NEW_URL, ConfigURL.WATER_MARK_NEW_URL};
        for (int i = 0; i < types.length; i++) {
            assertEquals("type " + types[i], pages[i], waitForPost(start(types[i], "", 37.5, -122.25)).postedUrl);
        }
    }

    @Test
    public void withoutALocationTheMissingCodeIsSentAndTheRowHasNoLocation() {
        // lat and lon of 0 give "9@9,9@9" in the post and an empty location in the history row.
        ShadowPostingWebView web = waitForPost(start(ScanActivity.DECODE_TYPE_MICRO, "", 0, 0));

        assertEquals(expectedResultPost("9@9,9@9"), decrypt(web.postedBody));
        assertEquals("-1||" + HttpConnection.time + "|;", historyRows(new Bitmap[1]));
    }

    @Test
    public void serverDownShowsTheErrorForTheNetworkStateAndOkCloses() {
        // Down before each start. In the first round a network exists and the system-error alert
        // shows; in the second the active network is cleared and the network alert shows.
        server.down("www.primary-server.example");
        String[][] alerts = {
                {app.getString(R.string.hiddentag_system_error), app.getString(R.string.hiddentag_system_is_not)},
                {app.getString(R.string.network_connect_check), app.getString(R.string.please_chek_network)}};
        for (String[] alert : alerts) {
            ShadowAlertDialog.reset();
            ResultWebChromActivity activity = start(ScanActivity.DECODE_TYPE_IMAGE_QR, DECODER_URL, 37.5, -122.25);
            TestSupport.waitFor("the error alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(alert[0], shadowOf(dialog).getTitle().toString());
            assertEquals(alert[1], shadowOf(dialog).getMessage().toString());
            assertFalse(activity.isFinishing());
            // OK is pressed, then the looper is idled so work queued by the click runs before
            // isFinishing is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertNull(web(activity).postedUrl);

            // The second round: no network at all.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // Neither round stores a row or sets save_db.
        assertEquals("", historyRows(new Bitmap[1]));
        assertFalse(saveDb());
    }

    @Test
    public void reportButtonOfAWarningPageOpensTheReportWithTheSerialAndImage() {
        ResultWebChromActivity activity = start(ScanActivity.DECODE_TYPE_IMAGE_QR, "", 37.5, -122.25);
        ShadowPostingWebView web = waitForPost(activity);
        WebView view = activity.findViewById(R.id.result_webview);
        String page = "http://www.qr-service.example/app/warning.asp?srno=SN4471&lang=" + lang;
        // Started and then finished, as in a real load; a finished warning url with a srno shows
        // the report button.
        web.getWebViewClient().onPageStarted(view, page, null);
        web.getWebViewClient().onPageFinished(view, page);

        View button = activity.findViewById(R.id.btn_result_repot_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisePageActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(ConfigURL.HIDDENTAG_URL + "/report_start.rep", report.getStringExtra("url"));
        // The report body adds the page's srno and server_gubun=2 to the common fields, and
        // carries no reg_gubun, unlike the popup's report.
        assertEquals("type=0&g=" + G + "&uniq=" + uniq + "&app_gubun=1&lang=" + lang + "&srno=SN4471&server_gubun=2",
                decrypt(report.getStringExtra("post")));
        assertArrayEquals(jpeg, report.getByteArrayExtra("img"));

        // A warning url with an empty srno sets serial_number to "".
        web.getWebViewClient().onPageFinished(view, "http://www.qr-service.example/app/warning.asp?srno=");
        assertEquals("", activity.serial_number);
    }

    @Test
    public void genuinePageWithASerialEarnsThePoint() {
        ResultWebChromActivity activity = start(ScanActivity.DECODE_TYPE_IMAGE_QR, "", 37.5, -122.25);
        ShadowPostingWebView web = waitForPost(activity);
        WebView view = activity.findViewById(R.id.result_webview);
        // A finished genuine-page url with a srno starts the point flow for that serial.
        web.getWebViewClient().onPageFinished(view, ConfigURL.IMAGE_QR_NEW_URL + "?srno=SN4471&lang=" + lang);

        // Messages 3 and 4 come 3 s and 5 s later: the clock is moved on while waiting.
        TestSupport.waitFor("the point posted", () -> {
            // Each poll moves the clock 1 s on, so the 3 s and 5 s delays pass within a few polls.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return server.hasPoint(uniq, "SN4471");
        });
        // The history check was made with the page's serial as content_id.
        assertEquals("SN4471", server.requests("getAppHistory.app").get(0).get("content_id"));
    }

    @Test
    public void backGoesBackInTheWebViewThenFinishes() {
        ResultWebChromActivity activity = start(ScanActivity.DECODE_TYPE_IMAGE_QR, "", 37.5, -122.25);
        ShadowPostingWebView web = waitForPost(activity);
        // The result page, then two links followed from it.
        web.pushEntryToHistory(web.postedUrl);
        web.pushEntryToHistory("http://www.qr-service.example/app/detail.asp");
        web.pushEntryToHistory("http://www.qr-service.example/app/shop.asp");

        // A BACK key-down sets g_back and goes back once in the WebView; back_btn then goes back
        // again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.g_back);
        assertEquals(1, web.getGoBackInvocations());
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With the view at its first entry, onBackPressed goes back no further and finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksThePageCantShowGoToOtherAppsAndLeaveItUp() {
        ResultWebChromActivity activity = start(ScanActivity.DECODE_TYPE_IMAGE_QR, "", 37.5, -122.25);
        WebView view = activity.findViewById(R.id.result_webview);
        WebViewClient client = waitForPost(activity).getWebViewClient();

        // The smsto link is taken over and starts an intent whose data is smsto plus the number,
        // with the text after the second colon as sms_body.
        assertTrue(client.shouldOverrideUrlLoading(view, "smsto:0101234567:See you"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:0101234567 See you", sms.getData() + " " + sms.getStringExtra("sms_body"));
        // An http link stays in the view, even with a bare % in its query.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://www.qr-service.example/app/sale.asp?off=50%"));
        // From here on, starting an activity that nothing can handle throws. Loading a pdf
        // resource must still leave the activity open.
        shadowOf(app).checkActivities(true);
        client.onLoadResource(view, "http://www.qr-service.example/app/manual.pdf");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void qrLinkPostsTheQrResultPage() {
        ResultWebChromActivity activity = start(ScanActivity.DECODE_TYPE_IMAGE_QR, "", 37.5, -122.25);
        ShadowPostingWebView web = waitForPost(activity);
        WebView view = activity.findViewById(R.id.result_webview);
        WebViewClient client = web.getWebViewClient();

        // A qr.do link is taken over: qrType becomes 1, the decode type becomes CKNB_QR, and the
        // page is posted to CKNB_QR_NEW_URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://qr-short.example/qr.do?c=QR77"));

        assertEquals(1, activity.g_qrType);
        assertEquals(ScanActivity.DECODE_TYPE_CKNB_QR, activity.g_decodeType);
        assertEquals(ConfigURL.CKNB_QR_NEW_URL, web.postedUrl);
        // This body carries the whole link as data plus uniq, with no aes, g or time.
        assertEquals(ConfigURL.COMMON_PARAM + lang + "&data=http://qr-short.example/qr.do?c=QR77&uniq=" + uniq,
                decrypt(web.postedBody));
    }
}
