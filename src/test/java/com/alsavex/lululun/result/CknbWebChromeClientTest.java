/*
 * Tests how ResultWebChromActivity's WebChromeClient handles JavaScript alerts, by calling
 * onJsAlert directly with a JsResult whose completion sets a flag. A message in the tagged Rtel
 * form is stored in history_table and listed by HistoryActivity as a phone entry. Plain text is
 * shown as a dialog and not stored. setUp leaves the same statics ScanActivity would after an
 * image tag, starts the result screen and waits until its page is posted, so the client is in
 * place before any alert.
 */
package com.alsavex.lululun.result;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.ShadowPostingWebView;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.history.HistoryActivity;
import com.alsavex.lululun.scan.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import tagserver.TagServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class CknbWebChromeClientTest {

    /**
     * Checked in the history as the digits after "T:" in txt1 and the phone kind in txt3.
     */
    private static final String TEL_ALERT = "Rtel:T:0212345678;code:cknb_pub;";

    private final Application app = RuntimeEnvironment.getApplication();
    private TagServer server;
    private ResultWebChromActivity result;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.resetAppState();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // What ScanActivity leaves for the result screen after an image tag.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The pixels are never checked; any small JPEG fills scanimg.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 30, jpeg);
        StaticData.scanresult = "HT-0100";
        StaticData.scanindex = ScanActivity.DECODE_TYPE_IMAGE_QR;
        StaticData.scanimg = jpeg.toByteArray();
        ScanActivity.IMAGE_QR_OLD_URL = "http://www.qr-service.example/app/mobile_result.asp";
        ScanActivity.aes = "key1";
        Intent intent = new Intent(app, ResultWebChromActivity.class).putExtra("LAT", 37.5665)
                .putExtra("LON", 126.978).putExtra("scan_type", "0");
        result = Robolectric.buildActivity(ResultWebChromActivity.class, intent).setup().get();
        webView = result.findViewById(R.id.result_webview);
        ShadowPostingWebView page = Shadow.extract(webView);
        // postedUrl is set once the page has been posted, so the screen's start-up work is done
        // before a test begins.
        TestSupport.waitFor("the result page", () -> page.postedUrl != null);
    }

    @After
    public void tearDown() {
        server.stop();
        TestSupport.resetAppState();
        ScanActivity.IMAGE_QR_OLD_URL = ScanActivity.aes = null;
        StaticData.scanresult = null;
        StaticData.scanindex = 0;
        StaticData.scanimg = null;
    }

    /** The page calls alert(message); true once the call is answered. */
    private boolean alert(String message) {
        // A one-element array lets the lambda set the flag from inside.
        boolean[] answered = {false};
        JsResult js = new JsResult(r -> answered[0] = true);
        // onJsAlert must return true, which means the client handled the alert itself.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, webView.getUrl(), message, js));
        // Reports only a completion made during the call; a client that completed the result later
        // would read false here.
        return answered[0];
    }

    private long savedAlerts(String contents) {
        SQLiteDatabase db = SmartHologramDBHelper.getInstance(app).getReadableDatabase();
        // Counts rows whose save_contents equals the message exactly; the message is bound as a
        // query argument.
        return DatabaseUtils.queryNumEntries(db, "history_table", "save_contents = ?", new String[]{contents});
    }

    @Test
    public void aTaggedAlertIsSavedAndShowsInTheHistoryWithItsKindAndNumber() {
        assertTrue(alert(TEL_ALERT));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View download = history.findViewById(R.id.progress_down);
        // HistoryActivity syncs first, and the list is read only after its download progress is
        // hidden.
        TestSupport.waitFor("the history sync", () -> download.getVisibility() == View.GONE);
        ListView list = history.findViewById(R.id.listview);
        // Waits until at least two rows are laid out; the saved alert is expected at index 0.
        TestSupport.waitFor("the list rows", () -> list.getChildCount() > 1);

        View row = list.getChildAt(0);
        assertEquals("0212345678", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
        assertEquals(history.getString(R.string.title_tel), ((TextView) row.findViewById(R.id.txt3)).getText().toString());
        assertFalse(history.isFinishing());
    }

    @Test
    public void untaggedAlertsAreShownNotSavedAndAfterBackNothingIsSavedOrShown() {
        assertTrue(alert("Please try again"));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Please try again", shadowOf(shown).getMessage().toString());
        // A plain message is shown but not stored.
        assertEquals(0, savedAlerts("Please try again"));
        // Dismissed so the final check sees only dialogs raised after back.
        shown.dismiss();

        result.findViewById(R.id.back_btn).performClick();
        // After back, a tagged alert is still answered, but it is neither stored nor shown.
        assertTrue(alert(TEL_ALERT));
        assertEquals(0, savedAlerts(TEL_ALERT));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }
}
