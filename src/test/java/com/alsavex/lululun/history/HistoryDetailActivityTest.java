/*
 * Exercises the history detail screen under Robolectric, reusing HistoryActivityTest's scan, sync
 * and list helpers and its static reset. Local records come from result-page alerts of each kind
 * in LOCAL_KINDS. Server records come from scans the sync fills, plus waiting rows whose contents
 * are overwritten with SERVER_KINDS through the database helper. Each check reads a list row's
 * title and kind label, taps the row to start HistoryDetailActivity with the intent
 * HistoryActivity sent, then compares the detail's field texts and the intents its buttons start,
 * such as dialing, messaging, maps and saving a contact.
 */
package com.alsavex.lululun.history;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.ShadowPostingWebView;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.result.qnaWebView;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import tagserver.TagServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.alsavex.lululun.history.HistoryActivityTest.color;
import static com.alsavex.lululun.history.HistoryActivityTest.nextSecond;
import static com.alsavex.lululun.history.HistoryActivityTest.openHistory;
import static com.alsavex.lululun.history.HistoryActivityTest.press;
import static com.alsavex.lululun.history.HistoryActivityTest.row;
import static com.alsavex.lululun.history.HistoryActivityTest.rows;
import static com.alsavex.lululun.history.HistoryActivityTest.scan;
import static com.alsavex.lululun.history.HistoryActivityTest.scanLocal;
import static com.alsavex.lululun.history.HistoryActivityTest.seoul;
import static com.alsavex.lululun.history.HistoryActivityTest.table;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Same shadow as the list tests, since scan needs the posted URL of each result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class HistoryDetailActivityTest {
    /** Result pages' alerts, one of each local kind, oldest first. */
    private static final String[] LOCAL_KINDS = {"Rurl:http://www.verify-service.example/v.asp?srno=LLN-0001;code:cknb_pub;",
            "Rurl:http://www.brand-site.example/;code:cknb_pub;",
            "Rcard:N:Kim;O:Acme;T:02-1;F:02-2;H:010-1;M:kim@acme.example;A:Seoul;U:http://acme.example;NOTE:VIP;code:cknb_pub;",
            "Remail:M:kim@acme.example;code:cknb_pub;", "Rgps:37.5665,126.978;code:cknb_pub;",
            "Rtel:T:0212345678;code:cknb_pub;", "Rsms:010-1;Hello;code:cknb_pub;", "Rmsg:Thanks;code:cknb_pub;",
            ("NVcard{'en':1,'ko':1,'jp':0,'cn':0,'company':'Acme','enname':'Kim','enpart':'Sales','enposition':'Manager',"
                    + "'enduty':'Lead','enaddress':'Seoul','enemail':'kim@acme.example','entel':'02-1','enfax':'02-2',"
                    + "'enmobile':'010-1','koname':'김','kopart':'영업','koposition':'과장','koduty':'팀장','koaddress':'서울',"
                    + "'koemail':'kim@acme.kr','kotel':'02-3','kofax':'02-4','komobile':'010-2'};code:cknb_pub;").replace('\'', '"')};
    /**
     * The contents the sync writes for a server record of each other kind, oldest first, and a malformed one; the first
     * two end in an empty value (an SMS with no text, a card with no mobile number).
     */
    private static final String[] SERVER_KINDS = {"sms=010-2&&",
            "vcard=Acme&&02-2&&02-1&&http://acme.example&&lee@acme.example&&Seoul&&Lee&&VIP&&",
            "vcard=Acme&&02-2&&02-1&&http://acme.example&&kim@acme.example&&Seoul&&Kim&&VIP&&010-1",
            "email=kim@acme.example&&", "gps=37.5665&&126.978", "tel=0212345678&&", "sms=010-1&&Hello", "message=Thanks&&",
            "gps=37.5665"};
    /**
     * Started fresh in setUp and stopped in tearDown, as in the list tests.
     */
    private TagServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Shares HistoryActivityTest's reset so StaticData and the app singletons start empty.
        HistoryActivityTest.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // Granted so the app's checks for phone state succeed under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        HistoryActivityTest.resetStatics();
    }

    /** Taps a row and opens the detail with what HistoryActivity sends. */
    private static HistoryDetailActivity tap(HistoryActivity history, int position) {
        ListView list = history.findViewById(R.id.listview);
        // performItemClick passes the laid-out row view, with position as both position and id.
        list.performItemClick(rows(history).get(position), position, position);
        // HistoryActivity must have started the detail; building the detail from that same intent
        // checks what the list actually sends.
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views prefix01 to prefixNN. */
    private static String texts(Activity activity, String prefix, int count) {
        StringBuilder texts = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Ids are found by name; for example, prefix contents2_text_title_ with i of 3 looks
            // up contents2_text_title_03.
            int id = activity.getResources().getIdentifier(String.format("%s%02d", prefix, i), "id", activity.getPackageName());
            // Joined with a comma and space so callers compare a single string.
            texts.append(i == 1 ? "" : ", ").append(text(activity, id));
        }
        return texts.toString();
    }

    /**
     * Checks the row's title and kind label (the local parsers keep the ';' before "code:"), taps it, and checks the
     * detail's kind and its first fields.
     */
    private static HistoryDetailActivity shows(HistoryActivity history, int position, String row, String type, String... fields) {
        // Semicolons are stripped before the comparison.
        String listed = row(rows(history).get(position)).replace(";", "");
        // Only a prefix is checked, so the date after the second bar is ignored.
        assertTrue(listed + " is not " + row, listed.startsWith(row + " | "));
        HistoryDetailActivity detail = tap(history, position);
        assertEquals(type, text(detail, R.id.type_text));
        // All nine title views are read, and the expected fields need only match their start, so
        // trailing fields that are not listed go unchecked.
        String shown = texts(detail, "contents2_text_title_", 9).replace(";", "");
        assertTrue(shown + " is not " + String.join(", ", fields), shown.startsWith(String.join(", ", fields)));
        return detail;
    }

    /** Clicks a button the detail shows and gives the intent it starts, or null. */
    private static Intent act(Activity detail, int button) {
        // A hidden button fails here rather than being clicked unseen.
        assertTrue(detail.findViewById(button).isShown());
        detail.findViewById(button).performClick();
        // Null when the click starts nothing, as when it only opens a dialog.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static String view(Intent intent) {
        // sms_body is appended only when present, giving for example SENDTO smsto:010-1 followed
        // by Hello.
        return intent.getAction() + " " + intent.getData() + (intent.hasExtra("sms_body") ? " " + intent.getStringExtra("sms_body") : "");
    }

    /** The card saved to contacts: name, mobile, tel, fax, e-mail. */
    private static Intent saved(Activity detail, String card) {
        // The save button opens a confirmation dialog rather than an activity; confirming it
        // starts the contacts insert.
        assertNull(act(detail, R.id.bottom_btn_area2));
        press(BUTTON_POSITIVE);
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Insert.ACTION, insert.getAction());
        assertEquals(card, insert.getStringExtra(Insert.NAME) + ", " + insert.getStringExtra(Insert.PHONE) + ", "
                + insert.getStringExtra(Insert.SECONDARY_PHONE) + ", " + insert.getStringExtra(Insert.TERTIARY_PHONE) + ", "
                + insert.getStringExtra(Insert.EMAIL));
        return insert;
    }

    /** Message, SMS, phone, location, e-mail and card records from row first on: local and server ones show alike. */
    private static void assertKinds(HistoryActivity history, int first, String location) {
        shows(history, first, "Thanks | Message", "Message", "Message : Thanks");
        assertEquals("android.intent.action.SENDTO smsto:010-1 Hello", view(act(
                shows(history, first + 1, "010-1 | SMS", "SMS", "SMS : 010-1", "Message : Hello"), R.id.bottom_btn_area2)));
        assertEquals("android.intent.action.DIAL tel:0212345678", view(act(
                shows(history, first + 2, "0212345678 | Phone", "Phone", "Tel:  0212345678"), R.id.bottom_btn_area2)));
        // Only the start of the maps URL is checked; local and server rows title the location
        // differently, hence the parameter.
        assertTrue(view(act(shows(history, first + 3, location + " | Location", "Location", "Location : 37.5665 126.978"),
                R.id.bottom_btn_area2)).startsWith("android.intent.action.VIEW http://maps.google.com/maps?q=37.5665,126.978"));
        assertEquals("android.intent.action.SENDTO mailto:kim@acme.example", view(act(
                shows(history, first + 4, "kim@acme.example | E-mail", "E-mail", "E-mail:  kim@acme.example"), R.id.bottom_btn_area2)));
        HistoryDetailActivity card = shows(history, first + 5, "Kim | Business card", "Business card", "Name: Kim",
                "E-mail: kim@acme.example", "Company: Acme", "Tel: 02-1", "Fax: 02-2", "Mobile: 010-1", "Address: Seoul",
                "URL: http://acme.example", "Note: VIP");
        // The card's note reaches the contacts insert as NOTES.
        assertEquals("VIP", saved(card, "Kim, 010-1, 02-1, 02-2, kim@acme.example").getStringExtra(Insert.NOTES));
    }

    /**
     * Two scans that the sync fills (a warned serial, a URL, each also scanned by another phone), then rows of the other
     * server kinds: the stand-in records only tags, so their waiting rows get the contents the sync would write.
     */
    private void makeServerKinds() {
        // Each tag gets its own second and an extra record from another phone, so each shows two
        // scans in total; only the serial is scanned with a position.
        for (String tag : new String[]{"LLN-0002", "http://www.brand-site.example/p/1"}) {
            nextSecond();
            scan(tag, tag.startsWith("LLN"), null);
            server.addScan(tag, "", "another-phone", "1");
        }
        // The sync fills the two waiting rows from the server.
        openHistory(server);
        // Nine waiting rows, one for each entry of SERVER_KINDS.
        for (int i = 0; i < SERVER_KINDS.length; i++) {
            scan("LLN-0003", true, null);
        }
        List<String[]> rows = table();
        SQLiteDatabase db = SmartHologramDBHelper.getInstance(app).getWritableDatabase();
        for (int i = 0; i < SERVER_KINDS.length; i++) {
            // Table rows from index 2 on are the waiting rows; for example, i of 0 writes the SMS
            // with no text into table row 2, which lists at position 8 behind the eight newer
            // records and the malformed one.
            SmartHologramDBHelper.updateHistoryTable(db, null, SERVER_KINDS[i], Integer.parseInt(rows.get(2 + i)[0]));
        }
        db.close();
        // Cleared so the next openHistory does not run a sync over these rows.
        SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(app, "save_db", false);
    }

    @Test
    public void tappingAScannedRecordShowsItAndPostsItsLandingPage() {
        scan("LLN-0001", true, null);
        // The server's only record supplies the location, time and uniq that the detail and the
        // landing request must show.
        Map<String, String> scan = server.scans().get(0);

        HistoryDetailActivity detail = shows(openHistory(server), 0, "LLN-0001 | Genuine", "Genuine",
                "Serial no. LLN-0001", "Scan location: " + scan.get("location"), "Total scans: 1 times");

        // Genuine records are shown in green.
        assertEquals(Color.parseColor("#00a500"), ((TextView) detail.findViewById(R.id.type_text)).getCurrentTextColor());
        assertEquals(seoul(scan.get("time")), text(detail, R.id.time_text));
        assertEquals("This product is genuine.", text(detail, R.id.event_button_txt2));
        // A genuine record has no event button.
        assertEquals(View.GONE, detail.findViewById(R.id.button_event).getVisibility());
        Map<String, String> landing = server.requests("history_landing.asp").get(0);
        // The landing request goes to the verification host with index 1, category 1 and the
        // record's uniq.
        assertEquals("www.verify-service.example 1 1 " + scan.get("uniq"), landing.get(TagServer.HOST) + " "
                + landing.get("index") + " " + landing.get("iqrcategory") + " " + landing.get("uniq"));
    }

    @Test
    public void localRecordsOfEachKindAreListedShownAndActedOn() {
        for (int i = 0; i < 8; i++) {
            // Only the first eight kinds; the NVcard one has its own test.
            scanLocal(server, LOCAL_KINDS[i]);
        }
        HistoryActivity history = openHistory(server);

        // Index 7 is the newest of the eight and is listed first; its dashes show as spaces.
        String saved = table().get(7)[2];
        assertEquals(saved.replace('-', ' '), HistoryActivityTest.text(rows(history).get(0), R.id.txt2));
        assertKinds(history, 0, "37.5665 126.978");
        Intent page = act(shows(history, 6, "URL | HiddenTag", "URL"), R.id.bottom_btn_area_layout);
        // The URL record opens the page itself, with check_landing set to yes.
        assertEquals("http://www.brand-site.example/ yes", page.getStringExtra("url") + " " + page.getStringExtra("check_landing"));
        HistoryDetailActivity serial = shows(history, 7, "LLN-0001 | HiddenTag", "HiddenTag", "Serial no. LLN-0001");
        // A serial URL from the verification host opens qnaWebView instead.
        assertEquals(qnaWebView.class.getName(), act(serial, R.id.bottom_btn_area_layout).getComponent().getClassName());
    }

    @Test
    public void aBusinessCardIsListedInEnglishAndShownInEachOfItsLanguagesAndSavedToContacts() {
        scanLocal(server, LOCAL_KINDS[8]);

        HistoryDetailActivity detail = shows(openHistory(server), 0, "Kim | Business card", "Business card");

        int[] languages = {R.id.en_btn_con, R.id.ko_btn_con, R.id.jp_btn_con, R.id.zh_btn_con};
        // Only the languages flagged 1 in the card, English and Korean, get a button.
        int[] visibility = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < languages.length; i++) {
            assertEquals(visibility[i], detail.findViewById(languages[i]).getVisibility());
        }
        assertEquals("Name, E-mail, Mobile, Tel., Fax, Company, Division, Duty, Position, Address",
                texts(detail, "contents_text_title_", 10));
        assertEquals("Kim, kim@acme.example, 010-1, 02-1, 02-2, Acme, Sales, Lead, Manager, Seoul",
                texts(detail, "contents_text_contents_", 10));
        // Switching to Korean replaces both labels and values.
        detail.findViewById(R.id.ko_btn).performClick();
        assertEquals("이름, 메일, 모바일, 전화, 팩스, 회사, 부서, 직책, 직급, 주소", texts(detail, "contents_text_title_", 10));
        assertEquals("김, kim@acme.kr, 010-2, 02-3, 02-4, Acme, 영업, 팀장, 과장, 서울", texts(detail, "contents_text_contents_", 10));
        // Tapping the e-mail value mails the Korean address.
        assertEquals("android.intent.action.SENDTO mailto:kim@acme.kr", view(act(detail, R.id.contents_text_contents_02)));
        // The contact that is saved follows the language on show.
        Intent insert = saved(detail, "김, 010-2, 02-3, 02-4, kim@acme.kr");
        assertEquals("Acme, 영업, 팀장, 과장, 서울", insert.getStringExtra(Insert.COMPANY) + ", "
                + insert.getStringExtra(Insert.JOB_TITLE) + ", " + insert.getStringExtra(Insert.POSTAL));
    }

    @Test
    public void serverRecordsOfEachKindAreListedShownAndActedOnAndAMalformedOneLeavesTheListUp() {
        makeServerKinds();
        // Location of the first synced scan, the warned serial.
        String location = server.scans().get(0).get("location");
        HistoryActivity history = openHistory(server);

        List<View> rows = rows(history);
        // Eleven records plus the footer; row 0 is the malformed gps record, whose date is still
        // shown.
        assertEquals(12, rows.size());
        assertEquals(seoul(table().get(10)[2]), HistoryActivityTest.text(rows.get(0), R.id.txt2));
        // Server rows title the location with lat and lon labels.
        assertKinds(history, 1, "lat : 37.5665 lon : 126.978");
        // The card without a mobile number shows an empty Mobile field.
        shows(history, 7, "Lee | Business card", "Business card", "Name: Lee", "E-mail: lee@acme.example", "Company: Acme",
                "Tel: 02-1", "Fax: 02-2", "Mobile: ", "Address: Seoul");
        // The SMS without text still shows an empty message line.
        assertEquals("Message : ", text(shows(history, 8, "010-2 | SMS", "SMS", "SMS : 010-2"), R.id.contents2_text_title_02));
        HistoryDetailActivity url = shows(history, 9, "URL | URL", "URL", "Scan location: 9@9,9@9", "Total scans: 2 times");
        // The URL record's kind label is hidden in the list.
        assertEquals(View.GONE, rows.get(9).findViewById(R.id.txt3).getVisibility());
        assertEquals("This product may be counterfeit.", text(url, R.id.event_button_txt2));
        // On the counterfeit warning, the event button opens the report page.
        Intent report = act(url, R.id.button_event);
        assertEquals(AdvertisePageActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(app.getString(R.string.report_url) + " yes", report.getStringExtra("url") + " " + report.getStringExtra("check_landing"));

        HistoryDetailActivity warned = shows(history, 10, "LLN-0002 | Warning", "Warning", "Serial no. LLN-0002",
                "Scan location: " + location, "Total scans: 2 times");
        // Warning rows are red in both the list and the detail.
        assertEquals(Color.RED, color(rows.get(10)));
        assertEquals(Color.RED, ((TextView) warned.findViewById(R.id.type_text)).getCurrentTextColor());
        assertEquals(1, server.requests("history_landing.asp").size());
        // Here the event button starts nothing at once; the report page is started later, so the
        // test waits for it.
        assertNull(act(warned, R.id.button_event));
        TestSupport.waitFor("the report page", () -> shadowOf(warned).peekNextStartedActivity() != null);
        report = shadowOf(warned).getNextStartedActivity();
        assertEquals("http://www.verify-service.example/report_start.rep", report.getStringExtra("url"));
        // The scan image travels with the report.
        assertNotNull(report.getByteArrayExtra("img"));
        // The post extra's first five characters are dropped before URL-decoding and decrypting;
        // wrapping the result in & makes each field match whole, so index=1 cannot match index=10.
        String post = "&" + server.decrypt(URLDecoder.decode(report.getStringExtra("post").substring(5), StandardCharsets.UTF_8)) + "&";
        for (String field : new String[]{"index=1", "type=0", "iqrcategory=1", "g=" + location, "srno=LLN-0002", "server_gubun=2"}) {
            assertTrue(post + " lacks " + field, post.contains("&" + field + "&"));
        }
        // The malformed gps row has not closed the list.
        assertFalse(history.isFinishing());
    }
}
