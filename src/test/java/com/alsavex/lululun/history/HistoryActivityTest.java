/*
 * Exercises the scan history list under Robolectric against a local TagServer. Each test makes
 * history rows by running the real result screen through scan or scanLocal, then opens
 * HistoryActivity as the scanner would through openHistory, which waits for two new history.asp
 * requests when the save_db preference is set. It then checks the laid-out list rows together with
 * history_table read straight from the database. Hosts are taken down on the server to force
 * local-only records or failed syncs, and static and singleton state is reset before and after
 * every test. The helpers are static so HistoryDetailActivityTest can reuse them.
 */
package com.alsavex.lululun.history;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.ShadowPostingWebView;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.network.HttpConnection;
import com.alsavex.lululun.result.ResultWebChromActivity;
import com.alsavex.lululun.result.StaticData;
import com.alsavex.lululun.scan.ScanActivity;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tagserver.TagServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * ShadowPostingWebView exposes postedUrl, which scan polls to learn that the result page has made
 * its request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class HistoryActivityTest {
    /**
     * Host name as the TagServer addresses it; scanLocal brackets a single scan with down and up
     * on it.
     */
    static final String MAIN = "www.primary-server.example";
    TagServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Cleared before as well as after, so state left by an earlier test class that shares
        // these statics cannot leak in.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // Granted so the app's checks for phone state succeed under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fresh server for each test; tearDown stops it before resetting the statics.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetStatics();
    }

    /** StaticData, and the app's singletons, which keep a context. */
    static void resetStatics() {
        StaticData.scanresult = null;
        StaticData.scanindex = 0;
        StaticData.scanimg = null;
        TestSupport.resetAppState();
    }

    /** A scan as ScanActivity.moveResult hands it to the result screen, and the alert its page then gives. */
    static void scan(String text, boolean located, String alert) {
        // An 8x8 PNG is enough to fill scanimg; these tests do not inspect its pixels.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StaticData.scanresult = text;
        StaticData.scanindex = ScanActivity.DECODE_TYPE_IMAGE_QR;
        StaticData.scanimg = png.toByteArray();
        // Seoul's coordinates when located, otherwise 0 for both latitude and longitude.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultWebChromActivity.class)
                .putExtra("LAT", located ? 37.5665 : 0).putExtra("LON", located ? 126.978 : 0);
        // Captured first so the wait below can tell a dialog raised by this scan from one left
        // over from an earlier scan.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<ResultWebChromActivity> result = Robolectric.buildActivity(ResultWebChromActivity.class, intent).setup();
        WebView web = result.get().findViewById(R.id.result_webview);
        ShadowPostingWebView page = Shadow.extract(web);
        // Ends once the page has posted to the server or a new alert dialog has appeared,
        // whichever the server check produces.
        TestSupport.waitFor("the server check", () -> page.postedUrl != null || ShadowAlertDialog.getLatestAlertDialog() != before);
        if (alert != null) {
            boolean[] confirmed = {false};
            // Plays the page script's alert; onJsAlert returning true means the client handled it,
            // and confirmed shows that it released the page by confirming the JsResult.
            assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, page.postedUrl, alert, new JsResult(r -> confirmed[0] = true)));
            assertTrue(confirmed[0]);
        }
        // Runs the activity through the rest of its lifecycle so the next scan builds a fresh
        // result screen.
        result.pause().stop().destroy();
    }

    /** A page record that CknbWebChromeClient alone keeps: the main server is down, so no row waits. */
    static void scanLocal(TagServer server, String alert) {
        // Taken down for this one scan and brought back up, so later scans and syncs reach it
        // again.
        server.down(MAIN);
        scan("LLN-TAG", false, alert);
        server.up(MAIN);
    }

    /** Waiting rows are matched to the server's records by the second of the scan. */
    static void nextSecond() {
        // Compares whole seconds: with HttpConnection.time at 12,345,678 ms (second 12,345), the
        // wait ends once the clock reaches 12,346,000 ms.
        TestSupport.waitFor("the next second", () -> System.currentTimeMillis() / 1000 > HttpConnection.time / 1000);
    }

    /** HistoryActivity as ScanActivity.moveHistory starts it, after its server sync when save_db is set. */
    static HistoryActivity openHistory(TagServer server) {
        Application app = RuntimeEnvironment.getApplication();
        // Read before the activity starts, because the sync clears the flag.
        boolean sync = SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(app, "save_db");
        // Counted up front so the wait needs two new requests rather than two in total across the
        // test.
        int asked = server.requests("history.asp").size();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        if (sync) {
            // The sync makes one request to each of two hosts, and the progress bar must also be
            // gone before the list is read.
            TestSupport.waitFor("the history sync", () -> server.requests("history.asp").size() == asked + 2
                    && history.findViewById(R.id.progress_down).getVisibility() == View.GONE);
        }
        return history;
    }

    /** The list's rows, laid out on a tall screen. */
    static List<View> rows(HistoryActivity history) {
        ListView list = history.findViewById(R.id.listview);
        // A ListView makes child views only for rows that fit, so a 20000-pixel height turns each
        // row in these tests, footer included, into a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** "title | kind label | date", or "footer". */
    static String row(View row) {
        TextView title = row.findViewById(R.id.txt1);
        // The footer has no txt1, which is how it is told apart from a record row.
        return title == null ? "footer" : title.getText() + " | " + text(row, R.id.txt3) + " | " + text(row, R.id.txt2);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int color(View row) {
        return ((TextView) row.findViewById(R.id.txt3)).getCurrentTextColor();
    }

    /** The history table, oldest first: id, code type, save time, contents. */
    static List<String[]> table() {
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = SmartHologramDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT _id, code_type, save_time, save_contents FROM history_table", null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            }
        } catch (RuntimeException dropped) {
            // deleting all drops the table
        }
        // Closed whether or not the query failed.
        db.close();
        return rows;
    }

    static String seoul(String millis) {
        // Matches the list's time format in Korea time; for example, millis 0 gives 1970.01.01
        // 09:00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(new Date(Long.parseLong(millis)));
    }

    static void press(int button) {
        // Idling the main looper runs the work the button's click handler posted before the test
        // reads the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened(HistoryActivity history, int button, String popup) {
        // The next started activity must be the advertising page; a null popup means the extra was
        // not set.
        history.findViewById(button).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(AdvertisePageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(popup, intent.getStringExtra("loading_popup"));
        return intent.getStringExtra("url");
    }

    private void longPress(HistoryActivity history, int position, int button) {
        ListView list = history.findViewById(R.id.listview);
        // Calls the listener directly with the laid-out row view, with position doubling as the
        // row id.
        list.getOnItemLongClickListener().onItemLongClick(list, rows(history).get(position), position, position);
        press(button);
    }

    @Test
    public void aScanShowsInTheHistoryNewestFirstAfterTheSync() {
        // One scan leaves two records here: a phone record from the page's alert and a genuine
        // record from the server.
        scan("LLN-0001", true, "Rtel:T:0212345678;code:cknb_pub;");

        HistoryActivity history = openHistory(server);

        List<View> rows = rows(history);
        // Two records plus the footer.
        assertEquals(3, rows.size());
        // The page's own record keeps its time as text whose dashes the list shows as spaces,
        // while the server record is shown from its epoch milliseconds through seoul.
        assertEquals("0212345678 | Phone | " + table().get(1)[2].replace('-', ' '), row(rows.get(0)));
        assertEquals("LLN-0001 | Genuine | " + seoul(server.scans().get(0).get("time")), row(rows.get(1)));
        assertEquals(Color.parseColor("#00a500"), color(rows.get(1)));
        assertEquals("footer", row(rows.get(2)));
        // The sync asks the API host first and the shop host second.
        assertEquals("api-host.example:8416 www.shop-host.example", server.requests("history.asp").get(0).get(TagServer.HOST)
                + " " + server.requests("history.asp").get(1).get(TagServer.HOST));
        assertFalse(SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(app, "save_db"));
    }

    @Test
    public void theSyncFillsTheMatchedWaitingRowAndDeletesTheUnmatchedOne() {
        // The first scan gets a server record; nextSecond moves the second scan into a later
        // second, and with the QR service down that scan leaves a waiting row the server has no
        // record of.
        scan("LLN-0001", true, null);
        nextSecond();
        server.down("www.qr-service.example");
        scan("LLN-0009", true, null);
        assertEquals(2, table().size());

        openHistory(server);

        List<String[]> table = table();
        // The matched row is filled in place and the unmatched waiting row is deleted.
        assertEquals(1, table.size());
        assertEquals("-1 iqr=0&&LLN-0001&&" + server.scans().get(0).get("location") + "&&1&&Lululun&&1&&1",
                table.get(0)[1] + " " + table.get(0)[3]);
        assertFalse(SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(app, "save_db"));
        // Opening again with save_db cleared makes no new request, so the count stays at two.
        List<View> rows = rows(openHistory(server));
        assertEquals(2, server.requests("history.asp").size());
        assertEquals(2, rows.size());
        assertEquals("LLN-0001 | Genuine | " + seoul(table.get(0)[2]), row(rows.get(0)));
    }

    @Test
    public void aLongPressWhileTheSyncFailsDeletesTheRowItWasOn() {
        scanLocal(server, "Rtel:T:1001;code:cknb_pub;");
        scan("LLN-0001", true, null);
        server.down("api-host.example:8416");
        server.down("www.shop-host.example");
        // Started with no extras and without openHistory, so nothing waits for a successful sync.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Both sync hosts answer 503, so the failed sync is awaited through the server log.
        TestSupport.waitFor("the failed sync", () -> server.log().stream().filter(l -> l.contains("history.asp 503")).count() == 2);

        assertTrue(row(rows(history).get(0)).startsWith("1001 | Phone | "));
        // Confirms the delete on the phone record at the top; afterwards only the second scan's
        // row remains and the activity stays open.
        longPress(history, 0, BUTTON_POSITIVE);
        List<String[]> table = table();
        assertEquals(1, table.size());
        assertEquals("-1", table.get(0)[1]);
        assertFalse(history.isFinishing());
    }

    @Test
    public void keepsTheFifteenNewestRowsAndDeletesTheOlderOnes() {
        // Sixteen local records, numbered 1001 to 1016.
        for (int i = 1; i <= 16; i++) {
            scanLocal(server, "Rtel:T:" + (1000 + i) + ";code:cknb_pub;");
        }

        List<View> rows = rows(openHistory(server));

        // Fifteen records plus the footer: the oldest, 1001, has gone from both the list and the
        // table.
        assertEquals(16, rows.size());
        assertTrue(row(rows.get(0)).startsWith("1016 | Phone | "));
        assertTrue(row(rows.get(14)).startsWith("1002 | Phone | "));
        List<String[]> table = table();
        assertEquals(15, table.size());
        assertEquals("Rtel:T:1002;code:cknb_pub;", table.get(0)[3]);
    }

    @Test
    public void anEmptyHistoryOpensTheBrandAndStorePagesAndRowsAreDeletedOneOrAllOnceConfirmed() {
        HistoryActivity history = openHistory(server);
        // With no records, the empty view replaces the title, and its brand and store buttons open
        // their pages.
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.title_text).getVisibility());
        assertEquals(0, rows(history).size());
        assertEquals(app.getString(R.string.brands_url), opened(history, R.id.btn_brand, null));
        // The store page URL ends with the system language and opens with a loading popup.
        assertEquals("http://www.shop-host.example/getProductAdvMain.store?lang=" + ReturnSystemData.getInstance(app)
                .getSystemLanguage(), opened(history, R.id.btn_store, "loading_popup"));

        scanLocal(server, "Rtel:T:1001;code:cknb_pub;");
        scanLocal(server, "Rtel:T:1002;code:cknb_pub;");
        history = openHistory(server);
        // Called only to lay out the list before the bottom buttons are clicked.
        rows(history);
        assertEquals(app.getString(R.string.brands_url), opened(history, R.id.btn_brand_bottom, null));
        assertEquals(app.getString(R.string.hiddenpick_url), opened(history, R.id.btn_store_bottom, "loading_popup"));
        // Cancelling the delete dialog leaves both records and the footer.
        longPress(history, 0, BUTTON_NEGATIVE);
        assertEquals(3, rows(history).size());
        assertEquals(2, table().size());
        // Confirming deletes the newest record, 1002, and leaves 1001.
        longPress(history, 0, BUTTON_POSITIVE);
        List<View> rows = rows(history);
        assertEquals(2, rows.size());
        assertTrue(row(rows.get(0)).startsWith("1001 | "));
        assertEquals(1, table().size());
        assertEquals("Rtel:T:1001;code:cknb_pub;", table().get(0)[3]);

        // Deleting all drops the table, so table() reads nothing; the empty view returns while the
        // content and the delete button are hidden.
        history.findViewById(R.id.del_btn).performClick();
        press(BUTTON_POSITIVE);
        assertEquals(0, table().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.content_view).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.del_btn).getVisibility());
    }
}
