/*
 * Exercises HttpConnection against a local TagServer under Robolectric. Most tests call an app
 * method that does its work on a new thread, wait for that thread to end with runToEnd, then read
 * the requests the server recorded and the Messages that handler copied into received. The tests
 * share static app state: CommonData's send status counters, HttpConnection.time and StaticData's
 * scan fields. setUp and tearDown reset that state so one test's values don't carry into the next.
 * The server can be taken down and brought back per host, which is how the fallback and failure
 * paths are reached.
 */
package com.alsavex.lululun.network;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.result.ResultWebChromActivity;
import com.alsavex.lululun.result.StaticData;
import com.alsavex.lululun.scan.ScanActivity;
import com.alsavex.lululun.utills.CommonData;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import tagserver.TagServer;

import static com.alsavex.lululun.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

    /**
     * The host every primary-server request is expected to carry. server.down(MAIN) makes that
     * host answer 503, as the log assertion in the fallback test shows.
     */
    private static final String MAIN = "www.primary-server.example";
    /**
     * The decrypted appExecute.asp body up to the language value. The tests append the language
     * from ReturnSystemData when they assert, so the expectation follows the device locale.
     */
    private static final String RUN = "type=0&version=04.06.05&app_gubun=1&lang=";

    private TagServer server;
    private Application app;
    private String uniq;
    /**
     * Filled on the main looper in arrival order, so each call made with handler puts its Message
     * at the next index.
     */
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Message is copied because the looper recycles the original after handleMessage
            // returns. Recycling would clear what, arg1 and obj before the assertions read them.
            received.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetAppState();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id is set before getUniq is read, so uniq matches the value the app puts in
        // its requests.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        uniq = ReturnSystemData.getInstance(app).getUniq();
    }

    @After
    public void tearDown() {
        server.stop();
        // These fields are static and outlive the test instance, so they are put back to 0 or null
        // by hand.
        CommonData.STATUS_SEND_EXE_INFO = 0;
        CommonData.STATUS_SEND_SUB_EXE_INFO = 0;
        HttpConnection.time = 0;
        StaticData.scanresult = null;
        StaticData.scanindex = 0;
        TestSupport.resetAppState();
    }

    /** Makes an app call that starts a thread and waits until that thread has ended. */
    private static void runToEnd(Runnable call) {
        // Snapshots live threads before the call. A thread that exists afterwards, wasn't there
        // before and has a default "Thread-" name counts as the call's thread. For example, if the
        // call spawns Thread-7, started holds it and waitFor polls until it is dead. A thread that
        // has already ended by the second snapshot is simply not waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        call.run();
        List<Thread> started = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Thread-")).collect(Collectors.toList());
        waitFor("the call's thread", () -> started.stream().noneMatch(Thread::isAlive));
    }

    /** What the app posted or asked for, decrypted, without the stand-in's own keys. */
    private static String sent(Map<String, String> request) {
        // Drops keys starting with "_" and joins the rest as k=v pairs with "&" in the map's
        // iteration order, so {uniq: X, push: 1} gives "uniq=X&push=1".
        return request.entrySet().stream().filter(e -> !e.getKey().startsWith("_"))
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    private Map<String, String> only(String name) {
        // Asserts the page was hit exactly once, naming the page in the failure message, and
        // returns that single request.
        List<Map<String, String>> requests = server.requests(name);
        assertEquals(name, 1, requests.size());
        return requests.get(0);
    }

    @Test
    public void appRunAndPostsReachTheMainServerEncrypted() {
        runToEnd(() -> new HttpConnection(app).sendExecuteInfo());

        // A run reported to the main server leaves STATUS_SEND_EXE_INFO at 2 and the sub-server
        // flag at 0.
        assertEquals(2, CommonData.STATUS_SEND_EXE_INFO);
        Map<String, String> run = only("appExecute.asp");
        assertEquals(MAIN, run.get(TagServer.HOST));
        assertEquals("https", run.get(TagServer.SCHEME));
        assertEquals("POST", run.get(TagServer.METHOD));
        assertEquals(RUN + ReturnSystemData.getInstance(app).getSystemLanguage(), sent(run));
        assertEquals(0, CommonData.STATUS_SEND_SUB_EXE_INFO);

        // The test builds the body with getEncParam itself. The server's decrypted fields must
        // equal the plain text, which proves the encryption round trip for a post.
        runToEnd(() -> new HttpConnection(app).httpConnectionPostThread(ConfigURL.PUSH_INFO,
                EncPostData.getEncParam(app, "uniq=" + uniq + "&push=1")));
        assertEquals("uniq=" + uniq + "&push=1", sent(only("noticeDevice.asp")));
    }

    @Test
    public void appRunGoesToTheSubServerWhenTheMainOneRefusesAndIsReportedOnce() {
        // With the main host down, the first POST gets 503 and the app retries on the backup host,
        // port 8416. Only the retry appears in the request list; the 503 appears only in the log.
        server.down(MAIN);
        runToEnd(() -> new HttpConnection(app).sendExecuteInfo());

        assertEquals(0, CommonData.STATUS_SEND_EXE_INFO);
        assertEquals(2, CommonData.STATUS_SEND_SUB_EXE_INFO);
        assertTrue(server.log().contains("POST " + MAIN + " /appExecute.asp 503"));
        Map<String, String> run = only("appExecute.asp");
        assertEquals("backup-server.example:8416 https", run.get(TagServer.HOST) + " " + run.get(TagServer.SCHEME));
        assertEquals(RUN + ReturnSystemData.getInstance(app).getSystemLanguage(), sent(run));

        // Once MAIN is back, a second sendExecuteInfo adds no request. A run already reported
        // through the sub-server is not sent again.
        server.up(MAIN);
        runToEnd(() -> new HttpConnection(app).sendExecuteInfo());
        assertEquals(1, server.requests("appExecute.asp").size());
    }

    @Test
    public void serverChecksTellTheirCallersWhetherTheMainServerAnswers() {
        // Rounding the lower bound down to the whole second lets the check pass whether time was
        // stamped with milliseconds or whole seconds.
        long before = System.currentTimeMillis() / 1000 * 1000;
        assertTrue(new HttpConnection(app).checkHttpConnection(ConfigURL.CHECK_HIDDENTAG));
        assertTrue(HttpConnection.time >= before && HttpConnection.time <= System.currentTimeMillis());
        // Cleared so the next assertion can show that a failed check leaves time untouched.
        HttpConnection.time = 0;
        assertFalse(new HttpConnection(app).checkHttpConnection(ConfigURL.HIDDENTAG_URL + "/missing.html"));
        assertEquals(0, HttpConnection.time);

        runToEnd(() -> new HttpConnection(app, handler).checkReportServer());
        assertEquals(2, received.get(0).what);
        // When the main server answers, checkReportServer sends what 2 with "2&&" followed by the
        // report page url.
        assertEquals("2&&https://www.primary-server.example/report_start.rep", received.get(0).obj);

        // The result screen's own check, made on creation, is answered before the server goes down.
        StaticData.scanresult = "SN-1001";
        StaticData.scanindex = ScanActivity.DECODE_TYPE_IMAGE_QR;
        server.down(MAIN);
        ResultWebChromActivity result = Robolectric.buildActivity(ResultWebChromActivity.class,
                new Intent(app, ResultWebChromActivity.class)).create().get();
        runToEnd(() -> new HttpConnection(result, handler).checkServerStateAndLoadWebview(ConfigURL.IMAGE_QR_NEW_URL));
        assertEquals(2, received.get(1).what);
        // With MAIN down, the page check answers what 2 with STATE_ALL_DISCONNECT in arg1 and the
        // requested page url in obj.
        assertEquals(HttpConnection.STATE_ALL_DISCONNECT, received.get(1).arg1);
        assertEquals(ConfigURL.IMAGE_QR_NEW_URL, received.get(1).obj);

        runToEnd(() -> new HttpConnection(app, handler).checkReportServer());
        // The same report check with MAIN down answers what 3 instead of 2.
        assertEquals(3, received.get(2).what);
        // Three 503s: the two checks in this block and the result screen's own. The screen's check
        // may finish later, so it is waited for rather than asserted.
        waitFor("the result screen's own check", () -> server.log().stream().filter(l -> l.endsWith("503")).count() == 3);

        server.up(MAIN);
        runToEnd(() -> new HttpConnection(result, handler).checkServerStateAndLoadWebview(ConfigURL.WATER_MARK_NEW_URL));
        // Once MAIN is up again, the page check reports STATE_MAIN_CONNECT for the new url.
        assertEquals(HttpConnection.STATE_MAIN_CONNECT, received.get(3).arg1);
        assertEquals(ConfigURL.WATER_MARK_NEW_URL, received.get(3).obj);
        // Exactly four messages, one for each call made with handler.
        assertEquals(4, received.size());
    }

    @Test
    public void oneInstanceAnswersChecksMadeAtOnce() throws Exception {
        // One HttpConnection is shared by four threads, each calling checkHttpConnection 25 times.
        // Concurrent calls on the same instance must all still see the running server.
        HttpConnection shared = new HttpConnection(app);
        List<Boolean> answers = Collections.synchronizedList(new ArrayList<>());
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 25; i++) {
                    answers.add(shared.checkHttpConnection(ConfigURL.CHECK_HIDDENTAG));
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // 4 threads × 25 calls = 100 answers, so every call returned. Not one of them was false.
        assertEquals(100, answers.size());
        assertFalse(answers.contains(false));
    }

    @Test
    public void pointIsDueUntilPostedThroughAppPagesForMembersAndAspPagesForGuests() {
        // user_number is sent only on the guest path, as the last column of the guest row shows.
        SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(app, "user_number", "5150");
        // user_master_no, the pages' extension, the content, and what the pages are sent besides.
        String[][] users = {
                {"77", ".app", "CT-MEMBER", "&user_master_no=77", "&content_id=CT-MEMBER&user_master_no=77"},
                {"0", ".asp", "CT-GUEST", "", "&user_no=5150&content_id=CT-GUEST"},
        };
        // user_master_no "77" takes the member path with .app pages; "0" takes the guest path with
        // .asp pages.
        for (String[] user : users) {
            SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(app, "user_master_no", user[0]);
            // Cleared so each row counts only its own messages.
            received.clear();

            runToEnd(() -> new HttpConnection(app, handler).getPointHistory(4, user[2]));
            // The history answer is delayed. Nothing arrives until the main looper's clock is
            // moved 5 s on.
            assertTrue(received.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(user[0], 1, received.size());
            assertEquals(4, received.get(0).what);
            assertEquals(user[2], received.get(0).obj);
            Map<String, String> check = only("getAppHistory" + user[1]);
            assertEquals(MAIN, check.get(TagServer.HOST));
            // point_gubun=21 is the same type that postMyPoint sends below.
            assertEquals("uniq=" + uniq + "&content_id=" + user[2] + "&point_gubun=21" + user[3], sent(check));

            // postMyPoint(content, "21", "5") gives point_gubun=21 and app_point=5, followed by
            // the member or guest tail from the row's last column.
            runToEnd(() -> new HttpConnection(app).postMyPoint(user[2], "21", "5"));
            assertEquals("uniq=" + uniq + "&app_gubun=1&os=1&point_gubun=21&use_yn=0&app_point=5" + user[4],
                    sent(only("insertUserHistory" + user[1])));
            assertTrue(server.hasPoint(uniq, user[2]));

            // After the point exists, a second check still reaches the server (count 2). No new
            // message arrives, so received stays at one after the clock moves on.
            runToEnd(() -> new HttpConnection(app, handler).getPointHistory(4, user[2]));
            assertEquals(2, server.requests("getAppHistory" + user[1]).size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(1, received.size());
        }
    }
}
