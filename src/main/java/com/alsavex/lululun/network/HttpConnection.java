/*
 * Sends requests to the app's servers through HttpURLConnection and reports the outcome either as
 * a return value or as a Message posted to the Handler given to the constructor. The synchronous
 * helpers (httpConnectionPost, httpConnectionPostData and checkHttpConnection) open a connection,
 * optionally write a POST body and check for HTTP 200. They disconnect in a finally block, and on
 * failure they log and return false or null instead of throwing. Each public task method starts a
 * new Thread that calls those helpers, so results arrive later through the Handler or not at all.
 * getMarketVersionFast, getPointHistory and checkReportServer post to mHandler, so they need the
 * Handler constructor. Shared state lives in the static time field and in CommonData's static
 * status flags.
 */
package com.alsavex.lululun.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.alsavex.lululun.result.ResultWebChromActivity;
import com.alsavex.lululun.utills.CommonData;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.PrintLog;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpConnection {
    /**
     * checkServerStateAndLoadWebview puts one of these two values into msg.arg1, depending only on
     * whether the primary check page answered 200.
     */
    public static final int STATE_ALL_DISCONNECT = 0;
    public static final int STATE_MAIN_CONNECT = 1;

    private String checkupdate;
    private String versionurl;


    /**
     * This field is static and shared by every instance. Each successful checkHttpConnection
     * overwrites it with the response Date header, in milliseconds since the epoch, or 0 when the
     * header is absent.
     */
    public static long time = 0;
    Context mContext = null;
    Handler mHandler = null;


    /**
     * Leaves mHandler null, so this constructor suits only calls that post no messages.
     * getPointHistory and postMyPoint use it for their helper instances.
     */
    public HttpConnection(Context context) {
        mContext = context;
        mHandler = null;
    }

    public HttpConnection(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }


    //===================== only type return boolean =============================//
    private boolean httpConnectionPost(String _url, String _data) {
        // Returns true only when the response status is 200; any other status or any exception
        // gives false. With null _data no body is written and the request stays a GET.
        boolean rVal = false;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(_url);
            conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                try {
                    conn.setConnectTimeout(CommonData.CONNECTION_TIMEOUT);
                    if (_data != null) {
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        // Fixed-length streaming sends the body without buffering it. The declared
                        // length is the String's char count, which equals the bytes written only
                        // for single-byte text such as the encoded parameters.
                        conn.setFixedLengthStreamingMode(_data.length());
                        PrintWriter printWriter = new PrintWriter(conn.getOutputStream(), true);
                        printWriter.print(_data);
                        // Closing flushes and finishes the body, which has to happen before
                        // getResponseCode reads the reply.
                        printWriter.close();
                    }
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        rVal = true;
                    }
                } catch (IOException IOE) {
                    IOE.printStackTrace();
                    PrintLog.PrintDebug("POST_IOEXCEPTION1");
                } catch (Exception E) {
                    E.printStackTrace();
                    PrintLog.PrintDebug("POST_EXCEPTION1");
                }
            }
        } catch (IOException IOE) {
            IOE.printStackTrace();
            PrintLog.PrintDebug("POST_IOEXCEPTION2");
        } catch (Exception E) {
            E.printStackTrace();
            PrintLog.PrintDebug("POST_EXCEPTION2");
        } finally {
            if (url != null) {
                url = null;
            }

            if (conn != null) {
                // Runs on every path, including exceptions, so no connection is left open.
                conn.disconnect();
                conn = null;
            }
        }
        return rVal;
    }
    //========================================================================================//

    //===================== only type return connection =============================//
    public String httpConnectionPostData(String _url, String _data) {
        // Returns the response body with each line ending in "\n", or null on a non-200 status or
        // any exception. For example, a body "a\r\nb" becomes "a\nb\n".
        String rString = null;
        BufferedReader reader = null;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            // Disables HTTP keep-alive for the whole process, not just this call, so later
            // connections are not reused either.
            System.setProperty("http.keepalive", "false");

            url = new URL(_url);
            conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                try {
                    conn.setConnectTimeout(CommonData.CONNECTION_TIMEOUT);
                    if (_data != null) {
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setFixedLengthStreamingMode(_data.length());
                        PrintWriter printWriter = new PrintWriter(conn.getOutputStream(), true);
                        printWriter.print(_data);
                        printWriter.close();
                    }
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The reader is closed only on this success path; the connection is still
                        // disconnected in finally either way.
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }
                        reader.close();
                        rString = builder.toString();
                    }
                } catch (java.io.EOFException eofE) {
                    eofE.printStackTrace();
                    PrintLog.PrintDebug("EOFException");
                } catch (java.io.IOException IOE) {
                    IOE.printStackTrace();
                    PrintLog.PrintDebug("string_POST_IOEXCEPTION1");
                } catch (Exception E) {
                    E.printStackTrace();
                    PrintLog.PrintDebug("string_POST_EXCEPTION1");
                }
            }
        } catch (java.io.IOException IOE) {
            IOE.printStackTrace();
            PrintLog.PrintDebug("POST_IOEXCEPTION2");
        } catch (Exception E) {
            E.printStackTrace();
            PrintLog.PrintDebug("POST_EXCEPTION2");
        } finally {
            if (url != null) {
                url = null;
            }

            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        return rString;
    }
    //========================================================================================//

    public boolean checkHttpConnection(String _url) {
        // Sends a GET with no body and returns true only on status 200, recording the server Date
        // in time as a side effect.
        boolean rVal = false;
        URL url = null;
        HttpURLConnection conn = null;

        try {
            url = new URL(_url);
            conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                try {
                    conn.setConnectTimeout(CommonData.CONNECTION_TIMEOUT);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        rVal = true;
                        // This value is read only when the reply is 200, so a failed probe leaves
                        // the previous time in place.
                        time = conn.getDate();
                    }
                } catch (java.io.IOException IOE) {
                    IOE.printStackTrace();
                    PrintLog.PrintDebug("IOEXCEPTION1");
                } catch (Exception E) {
                    E.printStackTrace();
                    PrintLog.PrintDebug("EXCEPTION1");
                }
            }

        } catch (java.io.IOException IOE) {
            IOE.printStackTrace();
            PrintLog.PrintDebug("IOEXCEPTION2");
        } catch (Exception E) {
            E.printStackTrace();
            PrintLog.PrintDebug("EXCEPTION2");
        } finally {
            if (url != null) {
                url = null;
            }

            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        return rVal;
    }

    /**
     * Callable from page JavaScript in a WebView. It probes only the primary check page off the
     * calling thread, then sends what=2 with arg1 set to the state and obj set to sendurl. The
     * message is sent only when the context is a ResultWebChromActivity and a Handler was given;
     * otherwise the result is dropped.
     */
    @JavascriptInterface
    public void checkServerStateAndLoadWebview(final String sendurl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int check = 0;

				if (checkHttpConnection(ConfigURL.CHECK_HIDDENTAG)) {
					check = STATE_MAIN_CONNECT;
				} else {
					check = STATE_ALL_DISCONNECT;
				}

				if (mContext instanceof ResultWebChromActivity) {
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = check;
						msg.obj = sendurl;
						mHandler.sendMessage(msg);
					}
				}

			}
		}).start();

    }



    public void sendExecuteInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Runs only while both flags are 0. For example, if the primary post succeeds, EXE
                // becomes 2. If the primary fails and the sub succeeds, EXE stays 0 and SUB
                // becomes 2. Either way, later calls skip; if both posts fail, both flags stay 0
                // and the next call retries.
                if (CommonData.STATUS_SEND_EXE_INFO == 0
                        && CommonData.STATUS_SEND_SUB_EXE_INFO == 0 ) {
                    String param = ConfigURL.COMMON_PARAM + ReturnSystemData.getInstance(mContext).getSystemLanguage();
                    String send_param = EncPostData.getEncParam(mContext, param);
                    if(httpConnectionPost(ConfigURL.APP_EXECUTE, send_param)) {
                        CommonData.STATUS_SEND_EXE_INFO = 2;
                    } else {
                        CommonData.STATUS_SEND_EXE_INFO = 0;
                        if(httpConnectionPost(ConfigURL.APP_SUB_EXECUTE, send_param)) {
                            CommonData.STATUS_SEND_SUB_EXE_INFO = 2;
                        } else {
                            CommonData.STATUS_SEND_SUB_EXE_INFO = 0;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Fire-and-forget: the post's boolean result is discarded.
     */
    public void httpConnectionPostThread(final String server, final String data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                httpConnectionPost(server, data);
            }
        }).start();
    }

    /**
     * Downloads the app-store details page for packageName and, if a marker is found, cuts out a
     * version string, then sends what=100 with that string, or "" when it is not found or on
     * error.
     */
    public void getMarketVersionFast(final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    URL marketVersion = new URL("https://play.google.com/store/apps/details?id=" + packageName);


                    HttpURLConnection conn = (HttpURLConnection) marketVersion.openConnection();
                    String version = "";
                    if (conn != null) {
                        try {
                            conn.setConnectTimeout(CommonData.CONNECTION_TIMEOUT);
                            conn.setUseCaches(false);

                        conn.setDoInput(true);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = null;
                            in = new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));

                            StringBuilder sb = new StringBuilder();
                            String line = null;

                            while ((line = in.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            in.close();
                            String result = sb.toString();
                            PrintLog.PrintDebug("versioncheck result : " + result);
                            // search start point
                            int idx = result.indexOf("<span class=\"htlgb\">0");
                            PrintLog.PrintDebug("versioncheck index : " + idx);

                            if(idx != -1) {
                                // The marker is 21 chars long, so this takes substring(idx+20,
                                // idx+28): 8 chars starting at the marker's own trailing '0'. For
                                // example, idx=100 gives chars 120 to 127. If the page ends too
                                // soon, the exception is caught and version stays "".
                                version = result
                                        .substring(idx + "<span class=\"htlgb\">0".length() - 1,
                                                idx + "<span class=\"htlgb\">0".length() + 7);
                            }

                        }

                    } catch(Exception E){
                            E.printStackTrace();
                            PrintLog.PrintDebug("VERSION_EXCEPTION1");
                        }
                        conn.disconnect();

                        // Sent even after an inner failure, but not when creating the URL or
                        // opening the connection throws.
                        Message m = new Message();
                        m.what = 100;
                        m.obj = version;
                        mHandler.sendMessage(m);
                    }
                } catch(Exception e){
                    e.getCause();
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * The probe's boolean result is ignored here; it only refreshes time. The request is posted
     * whichever way the probe turns out.
     */
    public void getPointHistory(final int msg, final String moebis){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String getPointWebview = null;
                String resultServer = null;

                HttpConnection check = new HttpConnection(mContext);
                String checkHiddenTagURL = ConfigURL.CHECK_HIDDENTAG;

                check.checkHttpConnection(checkHiddenTagURL);

                String uniq = ReturnSystemData.getInstance(mContext).getUniq();

                // A stored user_master_no other than "0" selects the ".app" endpoint and adds that
                // number to the parameters; "0" selects the ".asp" endpoint without it.
                if(!SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "user_master_no").equals("0") ){
                    getPointWebview = "uniq=" + uniq + "&content_id=" + moebis + "&point_gubun=21&user_master_no=" + SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "user_master_no");
                   resultServer = check.httpConnectionPostData(ConfigURL.GET_APP_HISTORYER, EncPostData.getEncParam(mContext, getPointWebview));
                } else if(SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "user_master_no").equals("0")){
                    getPointWebview = "uniq=" + uniq + "&content_id=" + moebis + "&point_gubun=21";
                    resultServer = check.httpConnectionPostData(ConfigURL.GET_APP_HISTORY, EncPostData.getEncParam(mContext, getPointWebview));
                }

                if(resultServer != null) {
                    try {
                        JSONObject result = new JSONObject(resultServer);

                        // A missing "result" key or a non-JSON body throws and is caught below, so
                        // no message is sent.
                        String point = result.getString("result");

                        if(point.equals("1") || point == "1"){

                            Message message = new Message();
                            message.obj = moebis;
                            message.what = msg;
                            // This message is delivered only when result is "1". It is delayed
                            // 5000 ms, with what=msg and obj=moebis.
                            mHandler.sendMessageDelayed(message, 5000);
                            PrintLog.PrintDebug("wait done");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Unlike getPointHistory, this posts only when the primary check page answers 200, and the
     * server's reply is discarded. The parameters are joined without escaping and then encrypted,
     * with use_yn fixed at 0.
     */
    public void postMyPoint(final String moebis, final String type, final String point){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url_point = null;
                HttpConnection getPoint = new HttpConnection(mContext);
                String checkHiddenTagURL = ConfigURL.CHECK_HIDDENTAG;

                boolean uqr_connect = getPoint.checkHttpConnection(checkHiddenTagURL);
                String uniq = ReturnSystemData.getInstance(mContext).getUniq();

                if(uqr_connect && !SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "user_master_no").equals("0")) {
                    url_point = "uniq=" + uniq + "&app_gubun=1&os=1&point_gubun=" + type + "&use_yn=0&app_point=" + point + "&content_id=" + moebis + "&user_master_no=" + SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "user_master_no");
                    getPoint.httpConnectionPostData(ConfigURL.INSERT_LOGINUSER_HISTORY, EncPostData.getEncParam(mContext, url_point));
                }else if(uqr_connect && SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "user_master_no").equals("0")) {
                    // With user_master_no "0", the stored "user_number" is sent as user_no in its
                    // place.
                    url_point = "uniq=" + uniq + "&app_gubun=1&os=1&point_gubun=" + type + "&use_yn=0&app_point=" + point + "&user_no=" + SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "user_number")  + "&content_id=" + moebis;
                    getPoint.httpConnectionPostData(ConfigURL.INSERT_USER_HISTORY, EncPostData.getEncParam(mContext, url_point));

                }
            }
        }).start();
    }


    /**
     * A reachable primary host produces what=2 with obj set to "2", "&&" and a report URL joined
     * into one string, leaving arg1 at 0. The same what code is used by
     * checkServerStateAndLoadWebview. An unreachable host produces an empty message with what=3.
     */
    public void checkReportServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String checkHiddenTagURL = ConfigURL.CHECK_HIDDENTAG;
                if(checkHttpConnection(checkHiddenTagURL)) {
                    Message message = new Message();
                    message.what = 2;
                    //보낼 값
                    message.obj = "2" + "&&" + "https://www.primary-server.example/report_start.rep";
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }


}
