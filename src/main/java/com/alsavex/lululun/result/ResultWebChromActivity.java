package com.alsavex.lululun.result;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.db.storage.HistoryStorage;
import com.alsavex.lululun.network.ConfigURL;
import com.alsavex.lululun.network.HttpConnection;
import com.alsavex.lululun.scan.ScanActivity;
import com.alsavex.lululun.utills.ConvertData;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.PrintLog;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;
import com.alsavex.lululun.views.FontTextView;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

/**
 * Result screen of a scan. It checks the server, keeps a history row that waits for the server's
 * record, and POSTs the scan to the result page. CknbWebChromeClient and CknbWebViewClient work on
 * its public fields.
 */
public class ResultWebChromActivity extends Activity {

    /**
     * mHandler messages: the server state from checkServerStateAndLoadWebview, the point check
     * that CknbWebViewClient asks for, and the point that getPointHistory finds due.
     */
    private static final int SERVER_STATE = 2;
    static final int POINT_CHECK = 3;
    private static final int POINT_POST = 4;

    public boolean g_back = false;
    public boolean checkError = false;
    public int g_decodeType;
    public int g_qrType = 0;
    public byte[] g_image;
    public String g_result;
    public String serial_number;
    public ProgressBar loadProgress;
    public View btn_result_repot_button;
    public TextView m_event_button_txt2;
    public Handler mHandler;

    private Context mContext;
    private WebView m_webview;
    private LinearLayout m_backButton;
    private AlertDialog m_dialog;

    private String uniq;
    private String lang;
    /**
     * The encoded "lat,lon", or "" when both coordinates are 0. The server is then sent
     * "9@9,9@9".
     */
    private String gpsEnc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_webchrom_activity);
        mContext = this;

        g_result = StaticData.scanresult;
        g_decodeType = StaticData.scanindex;
        g_image = StaticData.scanimg;

        Intent intent = getIntent();
        double lat = intent.getDoubleExtra("LAT", 0);
        double lon = intent.getDoubleExtra("LON", 0);
        if (lat == 0 && lon == 0) {
            gpsEnc = "";
        } else {
            gpsEnc = EncPostData.gpsEncoding(String.valueOf(lat)) + "," + EncPostData.gpsEncoding(String.valueOf(lon));
        }

        uniq = ReturnSystemData.getInstance(mContext).getUniq();
        lang = ReturnSystemData.getInstance(mContext).getSystemLanguage();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SERVER_STATE:
                        if (msg.arg1 == HttpConnection.STATE_MAIN_CONNECT) {
                            saveHistory();
                            SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "save_db", true);

                            String param = ConfigURL.COMMON_PARAM + lang + "&data=" + g_result + "&aes=" + ScanActivity.aes
                                    + "&g=" + (gpsEnc.equals("") ? "9@9,9@9" : gpsEnc) + "&uniq=" + uniq + "&time=" + HttpConnection.time;
                            PrintLog.PrintDebug("result url : " + msg.obj + " param : " + param);
                            m_webview.postUrl((String) msg.obj, EncPostData.getEncParam(mContext, param).getBytes());
                        } else {
                            showErrorAlert();
                        }
                        break;

                    case POINT_CHECK:
                        new HttpConnection(mContext, mHandler).getPointHistory(POINT_POST, serial_number);
                        break;

                    case POINT_POST:
                        new HttpConnection(mContext).postMyPoint((String) msg.obj, "21", "5");
                        break;
                }
            }
        };

        setLayout();

        // The url the decoder gave wins. Otherwise image tags and micro tags each have their own
        // result page.
        String url;
        if (ScanActivity.IMAGE_QR_OLD_URL != null && !ScanActivity.IMAGE_QR_OLD_URL.equals("")) {
            url = ScanActivity.IMAGE_QR_OLD_URL;
        } else if (g_decodeType == ScanActivity.DECODE_TYPE_IMAGE_QR || g_decodeType == ScanActivity.DECODE_TYPE_WIDE_QR) {
            url = ConfigURL.IMAGE_QR_NEW_URL;
        } else {
            url = ConfigURL.WATER_MARK_NEW_URL;
        }

        new HttpConnection(this, mHandler).checkServerStateAndLoadWebview(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setLayout() {
        loadProgress = (ProgressBar) findViewById(R.id.loading_progress);

        btn_result_repot_button = findViewById(R.id.btn_result_repot_button);
        btn_result_repot_button.setOnClickListener(clickListener);
        m_event_button_txt2 = (FontTextView) findViewById(R.id.event_button_txt2);

        m_backButton = (LinearLayout) findViewById(R.id.back_btn);
        m_backButton.setOnClickListener(clickListener);

        m_webview = (WebView) findViewById(R.id.result_webview);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.setWebChromeClient(new CknbWebChromeClient(this));
        m_webview.setWebViewClient(new CknbWebViewClient(this, m_webview));
    }

    /**
     * Called by CknbWebViewClient for a qr.do link, with g_result set to that link.
     */
    public void cknbQrTypeResult() {
        g_qrType = 1;
        g_decodeType = ScanActivity.DECODE_TYPE_CKNB_QR;

        String param = ConfigURL.COMMON_PARAM + lang + "&data=" + g_result + "&uniq=" + uniq;
        m_webview.postUrl(ConfigURL.CKNB_QR_NEW_URL, EncPostData.getEncParam(mContext, param).getBytes());
    }

    /**
     * Keeps a row that waits for the server's record of this scan: code type -1, no contents, and
     * the server time as save time. HistoryActivity fills it from the server entry with that time,
     * or deletes it when none comes.
     */
    private void saveHistory() {
        HistoryStorage history = new HistoryStorage();
        history.g_codeType = -1;
        history.g_resultType = gpsEnc;
        history.g_image = ConvertData.convertByteArrayToBitmap(g_image);
        if (history.g_image == null) {
            history.g_image = ConvertData.convertDrawableToBitmap(getResources().getDrawable(R.drawable.middle));
        }
        history.g_saveTime = String.valueOf(HttpConnection.time);
        history.g_contents = "";
        SmartHologramDBHelper dbHelper = SmartHologramDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting all history drops the table, so it is made again before the insert.
        SmartHologramDBHelper.createHistoryTable(db);
        SmartHologramDBHelper.insertHistoryTable(db, history);
        db.close();
    }

    /**
     * Opens the report page for the serial of the page shown, with the scanned image.
     */
    private void report() {
        String param = "type=0";
        param = param + "&g=" + (gpsEnc.equals("") ? "9@9,9@9" : gpsEnc);
        param = param + "&uniq=" + uniq;
        param = param + "&app_gubun=1";
        param = param + "&lang=" + lang;
        param = param + "&srno=" + serial_number;
        param = param + "&server_gubun=" + "2";

        param = param.replaceAll("\\n", "");
        param = EncPostData.getEncParam(mContext, param);

        Intent intent = new Intent(mContext, AdvertisePageActivity.class);
        intent.putExtra("url", ConfigURL.HIDDENTAG_URL + "/report_start.rep");
        intent.putExtra("post", param);
        intent.putExtra("img", g_image);
        startActivity(intent);
    }

    /**
     * The server could not be reached: a system error while the network is up, else the network
     * check. OK closes the screen.
     */
    private void showErrorAlert() {
        String title = "";
        String content = "";

        if (ReturnSystemData.getInstance(mContext).checkNetwork() == true) {
            title = getString(R.string.hiddentag_system_error);
            content = getString(R.string.hiddentag_system_is_not);
        } else {
            title = getString(R.string.network_connect_check);
            content = getString(R.string.please_chek_network);
        }

        AlertDialog.Builder ad;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ad = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            ad = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }

        ad.setCancelable(false);
        ad.setIcon(android.R.drawable.ic_dialog_alert);

        ad.setMessage(content);
        ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                overridePendingTransition(0, 0);
                finish();
            }
        });

        m_dialog = ad.create();
        m_dialog.setTitle(title);

        try {
            m_dialog.show();
        } catch (Exception ex) {
            m_dialog = null;
            ex.printStackTrace();
        }
    }

    /**
     * g_back stays set, so CknbWebChromeClient no longer saves or shows the alerts of the pages
     * gone back to.
     */
    private void moveBack() {
        g_back = true;
        if (m_webview.canGoBack()) {
            m_webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        moveBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.back_btn) {
                moveBack();
            } else if (id == R.id.btn_result_repot_button) {
                report();
            }
        }
    };
}
