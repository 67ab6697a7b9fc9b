/*
 * Shows the detail screen for one saved scan record, built from intent extras: image bytes, a
 * timestamp, the raw content string, a code type and GPS text. setData splits the content and
 * chooses one setData* method to fill the views. When the code type is -1 it chooses by the text
 * before '=', such as "vcard" or "iqr"; otherwise it looks for markers such as "Rurl" or "NVcard"
 * in the whole string. The bottom buttons call eventStart, which parses the same content again to
 * dial, send mail or SMS, open a map or landing page, or offer to save a contact. For multilingual
 * "NVcard" JSON, setDataVCard2 loads one language's fields into shared strings that saveAddress
 * later copies into a contact-insert intent.
 */
package com.alsavex.lululun.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.alsavex.lululun.R;
import com.alsavex.lululun.network.HttpConnection;
import com.alsavex.lululun.result.CknbWebChromeClient;
import com.alsavex.lululun.result.CknbWebViewClient;
import com.alsavex.lululun.result.qnaWebView;
import com.alsavex.lululun.utills.ConvertData;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;
import com.alsavex.lululun.views.FontTextView;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves every record type. The fields below are filled in order: onCreate reads the
 * extras, setLayout looks up the views, and setData parses the content and populates the screen.
 */
public class HistoryDetailActivity extends Activity {

    public ProgressBar detailProgress;
    /**
     * Used for "iqr" records that are not URLs, where it loads a posted landing page. The back key
     * walks its page history before it closes the screen.
     */
    private WebView historyWebview;
    private LinearLayout eventButton;

    /**
     * The containers for the four language buttons. setLayout shows them only when the content
     * holds "NVcard", and setDataVCard hides each one whose language flag in the JSON is 0 or
     * missing.
     */
    private RelativeLayout m_en_btn_con = null;
    private RelativeLayout m_ko_btn_con = null;
    private RelativeLayout m_jp_btn_con = null;
    private RelativeLayout m_zh_btn_con = null;

    /**
     * The language buttons. The selected language gets the plain drawable and the others get the
     * "_click" drawable. Each click listener relabels the rows and reloads the values through
     * setDataVCard2.
     */
    private ImageView m_en_btn = null;
    private ImageView m_ko_btn = null;
    private ImageView m_jp_btn = null;
    private ImageView m_zh_btn = null;

    private RelativeLayout m_bottom_btn_area_layout = null;
    private RelativeLayout m_event_botton_txt_con = null;
    private RelativeLayout m_bottomContainer02 = null;
    /**
     * checkwmoption holds the prefix before '=' when g_codetype is -1, and the whole content
     * string otherwise; setDataVCard2 resets it to g_contents. checkHistoryLang is the language
     * code ("en", "ko", "jp", "cn") chosen for the card. An empty g_gpsdata makes eventStart open
     * the report URL directly instead of running the connectivity check.
     */
    private String checkwmoption = null, checkHistoryLang, g_gpsdata;

    /**
     * The decoded bitmap shown in the header. It is released in onDestroy.
     */
    private Bitmap g_image = null;
    /**
     * The undecoded bytes of the same extra. They are reused as the contact photo in saveAddress
     * and as the "img" extra of the report screen.
     */
    private byte[] g_imagetobyte = null;
    private String g_uniqtime = null, g_contents = null;
    /**
     * When g_codetype is -1 (also the default for a missing extra), content is parsed as
     * "prefix=field&&field...". The four ints hold the per-language flags of an NVcard JSON, and 0
     * means that language is absent.
     */
    private int g_codetype, en, ko, jp, cn;
    private ImageView m_imageView = null;
    private TextView m_TypeTextView = null;
    private TextView m_TimeTextView = null;
    /**
     * Shows the bottom hint text, such as the call or map hint. The card setters hide it.
     */
    private TextView m_bottomTextView = null;
    /**
     * Rows 01 to 10 are label/value pairs inside m_ScrollView and are used only for NVcard cards.
     * The labels are rewritten per language, and the values come from setDataVCard2.
     */
    private LinearLayout m_resultContainer01 = null;
    private TextView m_resultTitleTextView01 = null;
    private TextView m_resultContents01 = null;
    private RelativeLayout m_contents_text_button_con_01 = null;
    private TextView m_contents_text_button_01 = null;

    private LinearLayout m_resultContainer02 = null;
    private TextView m_resultTitleTextView02 = null;
    private TextView m_resultContents02 = null;
    private RelativeLayout m_contents_text_button_con_02 = null;
    private TextView m_contents_text_button_02 = null;

    private LinearLayout m_resultContainer03 = null;
    private TextView m_resultTitleTextView03 = null;
    private TextView m_resultContents03 = null;
    private RelativeLayout m_contents_text_button_con_03 = null;
    private TextView m_contents_text_button_03 = null;

    private LinearLayout m_resultContainer04 = null;
    private TextView m_resultTitleTextView04 = null;
    private TextView m_resultContents04 = null;
    private RelativeLayout m_contents_text_button_con_04 = null;
    private TextView m_contents_text_button_04 = null;

    private LinearLayout m_resultContainer05 = null;
    private TextView m_resultTitleTextView05 = null;
    private TextView m_resultContents05 = null;
    private RelativeLayout m_contents_text_button_con_05 = null;
    private TextView m_contents_text_button_05 = null;
    private LinearLayout m_resultContainer06 = null;
    private TextView m_resultTitleTextView06 = null;

    private TextView m_resultContents06 = null;
    private RelativeLayout m_contents_text_button_con_06 = null;
    private TextView m_contents_text_button_06 = null;
    private LinearLayout m_resultContainer07 = null;
    private TextView m_resultTitleTextView07 = null;

    private TextView m_resultContents07 = null;
    private RelativeLayout m_contents_text_button_con_07 = null;
    private TextView m_contents_text_button_07 = null;
    private LinearLayout m_resultContainer08 = null;
    private TextView m_resultTitleTextView08 = null;

    private TextView m_resultContents08 = null;
    private RelativeLayout m_contents_text_button_con_08 = null;
    private TextView m_contents_text_button_08 = null;
    private LinearLayout m_resultContainer09 = null;
    private TextView m_resultTitleTextView09 = null;

    private TextView m_resultContents09 = null;
    private RelativeLayout m_contents_text_button_con_09 = null;
    private TextView m_contents_text_button_09 = null;
    private LinearLayout m_resultContainer10 = null;
    private TextView m_resultTitleTextView10 = null;

    private TextView m_resultContents10 = null;
    private RelativeLayout m_contents_text_button_con_10 = null;
    private TextView m_contents_text_button_10 = null;
    private LinearLayout m_resultContainer11 = null;

    /**
     * Rows 11 and 12 carry the two optional messenger IDs from the JSON. They appear only when the
     * matching key is present.
     */
    private ImageView m_resultTitleImageView11 = null;
    private TextView m_resultContents11 = null;
    private LinearLayout m_resultContainer12 = null;
    private ImageView m_resultTitleImageView12 = null;
    private TextView m_resultContents12 = null;
    private ImageView m_bottom_image;
    /**
     * Two alternative panes. m_ScrollView holds the labeled NVcard rows, and m_VcardScrollView
     * holds the single-line V01 to V09 rows that every other record type uses. Each setter shows
     * one pane and hides the other.
     */
    private ScrollView m_ScrollView = null, m_VcardScrollView = null;
    /**
     * Each of V01 to V09 is a container plus one text view that gets a prefix string and a value
     * in a single line.
     */
    private LinearLayout m_resultContainerV01 = null;
    private TextView m_resultTitleTextViewV01 = null;
    private LinearLayout m_resultContainerV02 = null;
    private TextView m_resultTitleTextViewV02 = null;
    private LinearLayout m_resultContainerV03 = null;
    private TextView m_resultTitleTextViewV03 = null;
    private LinearLayout m_resultContainerV04 = null;
    private TextView m_resultTitleTextViewV04 = null;
    private LinearLayout m_resultContainerV05 = null;
    private TextView m_resultTitleTextViewV05 = null;
    private LinearLayout m_resultContainerV06 = null;
    private TextView m_resultTitleTextViewV06 = null;
    private LinearLayout m_resultContainerV07 = null;
    private TextView m_resultTitleTextViewV07 = null;
    private LinearLayout m_resultContainerV08 = null;
    private TextView m_resultTitleTextViewV08 = null;
    private LinearLayout m_resultContainerV09 = null;
    private TextView m_resultTitleTextViewV09 = null;

    /**
     * The fields after '=' split on "&&", set only when g_codetype is -1. Indexes are fixed per
     * record type; for example, a vcard uses 0 to 8 and an iqr uses 0 to 6.
     */
    private String[] data;
    /**
     * The card values loaded by the latest setDataVCard2 call. The tap handlers read them at click
     * time, and saveAddress reads them too, so both follow the language currently on screen.
     */
    String name = null, part = null, pos = null, duty = null, add = null, mail = null, tel = null, fax = null, mobile = null, company = null, kakaoTalkId = null, lineId = null;
    private FontTextView m_bottomButton_txt2 = null;
    private LinearLayout m_backButton = null;
    /**
     * The dialog most recently built by this activity. It is set to null when show() throws, which
     * is why cancelListener checks it before dismissing.
     */
    private AlertDialog m_dialog = null;
    private AlertDialog m_urlDialog = null;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_detail_activity1);

        // FLAG_SECURE keeps the window out of screenshots and shows it blank in the recent-apps
        // list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();

        // Clears the language flags before setDataVCard reads them from the JSON.
        en = 0;
        ko = 0;
        cn = 0;
        jp = 0;
        // The same "g_image" extra is read twice: once decoded to a bitmap for display and once
        // kept as raw bytes for reuse.
        g_image = ConvertData.convertByteArrayToBitmap(intent.getByteArrayExtra("g_image"));
        g_imagetobyte = intent.getByteArrayExtra("g_image");
        g_uniqtime = intent.getStringExtra("g_uniqtime");
        g_contents = intent.getStringExtra("g_contents");
        // -1 is both the default for a missing extra and the value that selects the
        // "prefix=fields" parsing path in setData and eventStart.
        g_codetype = intent.getIntExtra("g_codetype", -1);
        g_gpsdata = intent.getStringExtra("g_gpsdata");

        // Must run after the extras are stored, because setLayout ends by calling setData, which
        // reads g_contents, g_uniqtime and g_image.
        setLayout();
    }

    @Override
    protected void onDestroy() {
        // Drops the references to the bitmap and its view so they do not outlive the activity.
        g_image = null;
        m_imageView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Pages visited inside the embedded web view are unwound first; the screen closes only
        // when no history is left.
        if (historyWebview.canGoBack()) {
            historyWebview.goBack();
        } else {
            moveBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the onBackPressed logic for the hardware key. Returning true consumes
        // KEYCODE_BACK, so the default back handling does not run a second time for the same
        // press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (historyWebview.canGoBack()) {
                    historyWebview.goBack();
                } else {
                    moveBack();
                }

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void moveBack() {
        finish();
    }

    /**
     * Looks up every view and wires the listeners, then calls setData. The order matters because
     * setData and the setters it calls dereference these fields.
     */
    private void setLayout() {
        detailProgress = (ProgressBar) findViewById(R.id.progress_detail);
        historyWebview = (WebView) findViewById(R.id.webview_history);
        eventButton = (LinearLayout) findViewById(R.id.button_event);
        m_en_btn_con = (RelativeLayout) findViewById(R.id.en_btn_con);
        m_ko_btn_con = (RelativeLayout) findViewById(R.id.ko_btn_con);
        m_jp_btn_con = (RelativeLayout) findViewById(R.id.jp_btn_con);
        m_zh_btn_con = (RelativeLayout) findViewById(R.id.zh_btn_con);

        m_en_btn = (ImageView) findViewById(R.id.en_btn);
        // This listener touches m_ko_btn and the title views, which are assigned further down.
        // That works because a click can only arrive after setLayout has returned.
        m_en_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_en_btn.setBackgroundResource(R.drawable.english);
                m_ko_btn.setBackgroundResource(R.drawable.korean_click);
                m_jp_btn.setBackgroundResource(R.drawable.japanese_click);
                m_zh_btn.setBackgroundResource(R.drawable.chinese_click);
                m_resultTitleTextView01.setText("Name");
                m_resultTitleTextView02.setText("E-mail");
                m_resultTitleTextView03.setText("Mobile");
                m_resultTitleTextView04.setText("Tel.");
                m_resultTitleTextView05.setText("Fax");
                m_resultTitleTextView06.setText("Company");
                m_resultTitleTextView07.setText("Division");
                m_resultTitleTextView08.setText("Duty");
                m_resultTitleTextView09.setText("Position");
                m_resultTitleTextView10.setText("Address");

                // setDataVCard2 prefixes the JSON keys with this code, so "en" reads "enname",
                // "enemail" and so on.
                setDataVCard2("en");

            }
        });

        m_ko_btn = (ImageView) findViewById(R.id.ko_btn);
        m_ko_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_en_btn.setBackgroundResource(R.drawable.english_click);
                m_ko_btn.setBackgroundResource(R.drawable.korean);
                m_jp_btn.setBackgroundResource(R.drawable.japanese_click);
                m_zh_btn.setBackgroundResource(R.drawable.chinese_click);
                m_resultTitleTextView01.setText("이름");
                m_resultTitleTextView02.setText("메일");
                m_resultTitleTextView03.setText("모바일");
                m_resultTitleTextView04.setText("전화");
                m_resultTitleTextView05.setText("팩스");
                m_resultTitleTextView06.setText("회사");
                m_resultTitleTextView07.setText("부서");
                m_resultTitleTextView08.setText("직책");
                m_resultTitleTextView09.setText("직급");
                m_resultTitleTextView10.setText("주소");
                // Reads the "ko"-prefixed keys, such as "koname" and "komobile".
                setDataVCard2("ko");

            }
        });

        m_jp_btn = (ImageView) findViewById(R.id.jp_btn);
        m_jp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_en_btn.setBackgroundResource(R.drawable.english_click);
                m_ko_btn.setBackgroundResource(R.drawable.korean_click);
                m_jp_btn.setBackgroundResource(R.drawable.japanese);
                m_zh_btn.setBackgroundResource(R.drawable.chinese_click);
                m_resultTitleTextView01.setText("氏名");
                m_resultTitleTextView02.setText("メールアドレス");
                m_resultTitleTextView03.setText("携帯電話");
                m_resultTitleTextView04.setText("電話");
                m_resultTitleTextView05.setText("ファックス");
                m_resultTitleTextView06.setText("会社");
                m_resultTitleTextView07.setText("部署");
                m_resultTitleTextView08.setText("チーム");
                m_resultTitleTextView09.setText("職位");
                m_resultTitleTextView10.setText("アドレス");
                // Reads the "jp"-prefixed keys. If the JSON's "jp" flag is 0, setDataVCard2 falls
                // back to the "en" keys.
                setDataVCard2("jp");

            }
        });

        m_zh_btn = (ImageView) findViewById(R.id.zh_btn);
        m_zh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_en_btn.setBackgroundResource(R.drawable.english_click);
                m_ko_btn.setBackgroundResource(R.drawable.korean_click);
                m_jp_btn.setBackgroundResource(R.drawable.japanese_click);
                m_zh_btn.setBackgroundResource(R.drawable.chinese);
                m_resultTitleTextView01.setText("姓名");
                m_resultTitleTextView02.setText("邮箱");
                m_resultTitleTextView03.setText("手机");
                m_resultTitleTextView04.setText("电话");
                m_resultTitleTextView05.setText("传真");
                m_resultTitleTextView06.setText("公司");
                m_resultTitleTextView07.setText("部门");
                m_resultTitleTextView08.setText("职务");
                m_resultTitleTextView09.setText("職級");
                m_resultTitleTextView10.setText("地址");
                // The Chinese button passes "cn", not "zh", because the JSON flag and key prefix
                // use "cn".
                setDataVCard2("cn");

            }
        });
        m_bottom_image = (ImageView) findViewById(R.id.history_img);

        // Only reveals the four containers. setDataVCard hides the ones whose flags are 0. A null
        // g_contents would throw a NullPointerException here, so the "g_contents" extra must be
        // present.
        if (g_contents.contains("NVcard")) {
            m_en_btn_con.setVisibility(View.VISIBLE);
            m_ko_btn_con.setVisibility(View.VISIBLE);
            m_jp_btn_con.setVisibility(View.VISIBLE);
            m_zh_btn_con.setVisibility(View.VISIBLE);
        }

        m_imageView = (ImageView) findViewById(R.id.photo_img);
        m_TypeTextView = (TextView) findViewById(R.id.type_text);
        m_TimeTextView = (TextView) findViewById(R.id.time_text);
        m_bottomTextView = (TextView) findViewById(R.id.event_button_txt3);
        // 공통 VIEW //

        m_resultContainer01 = (LinearLayout) findViewById(R.id.contents_text_container_01);
        m_resultTitleTextView01 = (TextView) findViewById(R.id.contents_text_title_01);
        m_resultContents01 = (TextView) findViewById(R.id.contents_text_contents_01);

        m_resultContainer02 = (LinearLayout) findViewById(R.id.contents_text_container_02);
        m_resultTitleTextView02 = (TextView) findViewById(R.id.contents_text_title_02);
        m_resultContents02 = (TextView) findViewById(R.id.contents_text_contents_02);

        m_resultContainer03 = (LinearLayout) findViewById(R.id.contents_text_container_03);
        m_resultTitleTextView03 = (TextView) findViewById(R.id.contents_text_title_03);
        m_resultContents03 = (TextView) findViewById(R.id.contents_text_contents_03);

        m_resultContainer04 = (LinearLayout) findViewById(R.id.contents_text_container_04);
        m_resultTitleTextView04 = (TextView) findViewById(R.id.contents_text_title_04);
        m_resultContents04 = (TextView) findViewById(R.id.contents_text_contents_04);

        m_resultContainer05 = (LinearLayout) findViewById(R.id.contents_text_container_05);
        m_resultTitleTextView05 = (TextView) findViewById(R.id.contents_text_title_05);
        m_resultContents05 = (TextView) findViewById(R.id.contents_text_contents_05);

        m_resultContainer06 = (LinearLayout) findViewById(R.id.contents_text_container_06);
        m_resultTitleTextView06 = (TextView) findViewById(R.id.contents_text_title_06);
        m_resultContents06 = (TextView) findViewById(R.id.contents_text_contents_06);

        m_resultContainer07 = (LinearLayout) findViewById(R.id.contents_text_container_07);
        m_resultTitleTextView07 = (TextView) findViewById(R.id.contents_text_title_07);
        m_resultContents07 = (TextView) findViewById(R.id.contents_text_contents_07);

        m_resultContainer08 = (LinearLayout) findViewById(R.id.contents_text_container_08);
        m_resultTitleTextView08 = (TextView) findViewById(R.id.contents_text_title_08);
        m_resultContents08 = (TextView) findViewById(R.id.contents_text_contents_08);

        m_resultContainer09 = (LinearLayout) findViewById(R.id.contents_text_container_09);
        m_resultTitleTextView09 = (TextView) findViewById(R.id.contents_text_title_09);
        m_resultContents09 = (TextView) findViewById(R.id.contents_text_contents_09);

        m_resultContainer10 = (LinearLayout) findViewById(R.id.contents_text_container_10);
        m_resultTitleTextView10 = (TextView) findViewById(R.id.contents_text_title_10);
        m_resultContents10 = (TextView) findViewById(R.id.contents_text_contents_10);

        m_resultContainer11 = (LinearLayout) findViewById(R.id.contents_text_container_11);
        m_resultTitleImageView11 = (ImageView) findViewById(R.id.contents_image_title_11);
        m_resultContents11 = (TextView) findViewById(R.id.contents_text_contents_11);

        m_resultContainer12 = (LinearLayout) findViewById(R.id.contents_text_container_12);
        m_resultTitleImageView12 = (ImageView) findViewById(R.id.contents_image_title_12);
        m_resultContents12 = (TextView) findViewById(R.id.contents_text_contents_12);

        m_ScrollView = (ScrollView) findViewById(R.id.scrollView);
        m_VcardScrollView = (ScrollView) findViewById(R.id.scrollView2);

        m_resultContainerV01 = (LinearLayout) findViewById(R.id.contents2_text_container_01);
        m_resultTitleTextViewV01 = (TextView) findViewById(R.id.contents2_text_title_01);

        m_resultContainerV02 = (LinearLayout) findViewById(R.id.contents2_text_container_02);
        m_resultTitleTextViewV02 = (TextView) findViewById(R.id.contents2_text_title_02);

        m_resultContainerV03 = (LinearLayout) findViewById(R.id.contents2_text_container_03);
        m_resultTitleTextViewV03 = (TextView) findViewById(R.id.contents2_text_title_03);

        m_resultContainerV04 = (LinearLayout) findViewById(R.id.contents2_text_container_04);
        m_resultTitleTextViewV04 = (TextView) findViewById(R.id.contents2_text_title_04);

        m_resultContainerV05 = (LinearLayout) findViewById(R.id.contents2_text_container_05);
        m_resultTitleTextViewV05 = (TextView) findViewById(R.id.contents2_text_title_05);

        m_resultContainerV06 = (LinearLayout) findViewById(R.id.contents2_text_container_06);
        m_resultTitleTextViewV06 = (TextView) findViewById(R.id.contents2_text_title_06);

        m_resultContainerV07 = (LinearLayout) findViewById(R.id.contents2_text_container_07);
        m_resultTitleTextViewV07 = (TextView) findViewById(R.id.contents2_text_title_07);

        m_resultContainerV08 = (LinearLayout) findViewById(R.id.contents2_text_container_08);
        m_resultTitleTextViewV08 = (TextView) findViewById(R.id.contents2_text_title_08);

        m_resultContainerV09 = (LinearLayout) findViewById(R.id.contents2_text_container_09);
        m_resultTitleTextViewV09 = (TextView) findViewById(R.id.contents2_text_title_09);

        m_bottom_btn_area_layout = (RelativeLayout) findViewById(R.id.bottom_btn_area_layout);
        // setOnClickListener makes a view clickable, so the setClickable(false) that follows must
        // stay after it to leave this area inert. Swapping the two lines would enable taps on it.
        m_bottom_btn_area_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                eventStart();
            }
        });

        m_bottom_btn_area_layout.setClickable(false);

        // This button is made visible only for statuses "1" and "2" in setDataImageQR and
        // setDataUrl. On an "iqr" record, eventStart then starts the report flow.
        eventButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                eventStart();
            }
        });

        m_bottomButton_txt2 = (FontTextView) findViewById(R.id.event_button_txt2);

        m_backButton = (LinearLayout) findViewById(R.id.back_btn);
        // clickListener dispatches on the view id, so other views could share it.
        m_backButton.setOnClickListener(clickListener);
        m_bottomContainer02 = (RelativeLayout) findViewById(R.id.bottom_btn_area2);
        // setDataVCard, setDataEmail, setDataGps, setDataTel and setDataSms make this container
        // visible. setDataMessage leaves it as the layout defines it.
        m_bottomContainer02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                eventStart();
            }
        });

        // Populates the screen once every view field above is assigned.
        setData();
    }

    private void setData() {

        // Display times are formatted in the fixed Asia/Seoul zone, whatever the device zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String timeInish = "";
        try {
            // First tries g_uniqtime as epoch milliseconds, such as "1500000000000". Any text that
            // is not a long throws, which moves on to the fallback format.
            timeInish = format.format(new Date(Long.parseLong(g_uniqtime)));
        } catch (Exception ex) {

            // The fallback parses "yyyy.MM.dd-HH:mm:ss" in the device's default zone, then
            // reformats in the Seoul zone. If this parse also fails, parsingDate stays null and
            // the getTime call below throws outside any handler.
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
            Date parsingDate = null;

            try {
                parsingDate = dateParser.parse(g_uniqtime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Long time1 = parsingDate.getTime();
            timeInish = format.format(new Date(time1));

        }

        m_imageView.setImageBitmap(g_image);
        m_TimeTextView.setText(timeInish);

        String[] type = g_contents.split("=");
        checkwmoption = type[0];

        if (g_codetype == -1) {
            // The limit -1 keeps trailing empty fields, so "a&&&&" becomes ["a", "", ""], not
            // ["a"]. Fixed indexes such as data[8] depend on this when the last fields are blank.
            data = type[1].split("&&", -1);
            if (checkwmoption.equals("iqr")) {
                // An "iqr" record whose second field holds a web address is shown as a URL record
                // instead of the image-QR view.
                if (data[1].contains("http")) {
                    setDataUrl();
                } else {
                    setDataImageQR();
                }
            } else if (checkwmoption.equals("vcard")) {
                setDataVCard();
            } else if (checkwmoption.equals("email")) {
                setDataEmail();
            } else if (checkwmoption.equals("gps")) {
                setDataGps();
            } else if (checkwmoption.equals("tel")) {
                setDataTel();
            } else if (checkwmoption.equals("sms")) {
                setDataSms();
            } else if (checkwmoption.equals("message")) {
                setDataMessage();
            }
        } else {
            // For coded records the whole string is kept and tested in this order, so a string
            // holding both "Rurl" and "Rcard" is treated as a URL. A URL that also carries "srno="
            // goes to the image-QR view.
            checkwmoption = g_contents;
            if (checkwmoption.contains("Rurl")) {
                if (checkwmoption.contains("srno=")) {
                    setDataImageQR();
                } else {
                    setDataUrl();
                }
            } else if (checkwmoption.contains("Rcard")) {
                setDataVCard();
            } else if (checkwmoption.contains("Remail")) {
                setDataEmail();
            } else if (checkwmoption.contains("Rgps")) {
                setDataGps();
            } else if (checkwmoption.contains("Rtel")) {
                setDataTel();
            } else if (checkwmoption.contains("Rsms")) {
                setDataSms();
            } else if (checkwmoption.contains("Rmsg")) {
                setDataMessage();
            } else if (checkwmoption.contains("NVcard")) {
                setDataVCard();
            }
        }
    }

    /**
     * Fills the V rows for a tag scan. Coded records show only the serial number. "iqr" records
     * also post to a landing page in the web view and show their status, address and scan count
     * from data.
     */
    private void setDataImageQR() {

        m_ScrollView.setVisibility(View.GONE);
        m_VcardScrollView.setVisibility(View.VISIBLE);

        String meaasge = null;
        String iqrName = null;
        String iqrSerial = "";

        if (g_codetype != -1) {
            // Takes the text between "srno=" and ";code". For example, "...srno=AB12;code:1" gives
            // "AB12". Content without ";code" after the serial keeps everything after "srno=".
            String[] serialNumber = checkwmoption.split("srno=");
            String[] serial = serialNumber[1].split(";code");
            iqrSerial = serial[0];

            m_TypeTextView.setText("HiddenTag");

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.txt_serial) + " " + iqrSerial);
        } else {
            historyWebview.setVisibility(View.VISIBLE);
            historyWebview.setWebChromeClient(new CknbWebChromeClient(HistoryDetailActivity.this));
            historyWebview.setWebViewClient(new CknbWebViewClient(HistoryDetailActivity.this));

            // JavaScript and DOM storage are enabled for the landing page. No-cache mode plus
            // clearCache makes each visit fetch the page again.
            WebSettings settings = historyWebview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            historyWebview.clearCache(true);

            // data[0] is the status. "0" paints the type label green, while "1" and "2" paint it
            // red and show eventButton for the report flow. Content with "isBiz" uses the
            // valid/invalid strings instead of the genuine/imitation ones.
            if (g_contents.contains("isBiz")) {
                if (data[0].equals("0")) {
                    iqrName = getString(R.string.vaild);
                    m_TypeTextView.setTextColor(Color.parseColor("#00a500"));
                } else if (data[0].equals("1")) {
                    eventButton.setVisibility(View.VISIBLE);
                    iqrName = getString(R.string.invaild);
                    m_TypeTextView.setTextColor(Color.RED);
                } else if (data[0].equals("2")) {
                    eventButton.setVisibility(View.VISIBLE);
                    iqrName = getString(R.string.invaild);
                    m_TypeTextView.setTextColor(Color.RED);
                }
            } else {
                if (data[0].equals("0")) {
                    meaasge = getString(R.string.txt_genuine_message);
                    iqrName = getString(R.string.txt_genuine);
                    m_TypeTextView.setTextColor(Color.parseColor("#00a500"));
                } else if (data[0].equals("1")) {
                    eventButton.setVisibility(View.VISIBLE);
                    meaasge = getString(R.string.txt_imitation_message);
                    iqrName = getString(R.string.warning);
                    m_TypeTextView.setTextColor(Color.RED);
                } else if (data[0].equals("2")) {
                    eventButton.setVisibility(View.VISIBLE);
                    meaasge = getString(R.string.txt_imitation_message);
                    iqrName = getString(R.string.txt_imitation);
                    m_TypeTextView.setTextColor(Color.RED);
                } else {
                    iqrName = "HiddenTag";
                }
            }

            String uniq = ReturnSystemData.getInstance(HistoryDetailActivity.this).getUniq();

            // Builds the form body from data[5] (index), data[6] (category), the device's uniq
            // value and the system language. The record needs at least seven fields.
            String param = "index=" + data[5];
            param = param + "&iqrcategory=" + data[6];
            param = param + "&uniq=" + uniq;
            param = param + "&lang=" + ReturnSystemData.getInstance(HistoryDetailActivity.this).getSystemLanguage();

            // If encryption throws, the exception is printed and the unencrypted parameter string
            // is posted as is.
            try {
                param = EncPostData.getEncParam(HistoryDetailActivity.this, param);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // "isBiz" content is posted to the partner host and other content to the general
            // verification host. Both receive the same body.
            if (g_contents.contains("isBiz")) {
                historyWebview.postUrl("http://partner-service.example:8416/history_landing.asp", param.getBytes());
            } else {
                historyWebview.postUrl("http://www.verify-service.example/history_landing.asp", param.getBytes());
            }

            m_TypeTextView.setText(iqrName);
            m_TimeTextView.setTextColor(Color.parseColor("#404040"));
            m_bottomButton_txt2.setText(meaasge);
            m_bottomButton_txt2.setTextColor(Color.parseColor("#404040"));

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.txt_serial) + " " + data[1]);
            m_resultTitleTextViewV01.setTextColor(Color.parseColor("#404040"));

            m_resultContainerV02.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV02.setText(getString(R.string.txt_scan_address) + " " + data[2]);
            m_resultTitleTextViewV02.setTextColor(Color.parseColor("#404040"));

            String scancount;

            // The scan count is capped for display: "12" shows the max-count string, and "3" shows
            // "3" followed by the count suffix. A non-numeric data[3] throws
            // NumberFormatException, which is not caught here.
            if (Integer.parseInt(data[3]) > 10) {
                scancount = getString(R.string.txt_max_scan_count);
            } else {
                scancount = data[3] + getString(R.string.txt_scan_count);
            }

            m_resultContents03.setText(scancount);
            m_resultContainerV03.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV03.setText(getString(R.string.txt_accumulate_scan_count) + " " + scancount);
            m_resultTitleTextViewV03.setTextColor(Color.parseColor("#404040"));
        }
    }

    /**
     * Handles three card formats: NVcard JSON and the "N:...;O:..." semicolon form for coded
     * records, and the "&&" fields for g_codetype -1. The image is hidden in all three.
     */
    private void setDataVCard() {
        String typeString = getString(R.string.title_vcard);
        m_TypeTextView.setText(typeString);
        m_bottomContainer02.setVisibility(View.VISIBLE);
        if (g_codetype != -1) {
            if (checkwmoption.contains("NVcard")) {
                try {

                    // The JSON is the text after the first "NVcard" marker. A JSONException
                    // anywhere in this block skips the rest of the block, including the labels and
                    // setDataVCard2.
                    String[] type = checkwmoption.split("NVcard");
                    JSONObject ja = new JSONObject(type[1]);

                    int flag = 0;
                    checkHistoryLang = "en";

                    // Each language flag is read separately. A missing or non-integer key counts
                    // as 0 and hides that button. Some branches also change a neighbouring
                    // container's gravity.
                    try {
                        en = ja.getInt("en");
                        if (en == 0) {
                            m_en_btn_con.setVisibility(View.GONE);
                            m_ko_btn_con.setGravity(11);
                        }
                    } catch (Exception e) {
                        en = 0;
                        e.printStackTrace();
                        m_en_btn_con.setVisibility(View.GONE);
                        m_ko_btn_con.setGravity(11);
                    }

                    try {
                        ko = ja.getInt("ko");
                        if (ko == 0) {
                            m_ko_btn_con.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        ko = 0;
                        e.printStackTrace();
                        m_ko_btn_con.setVisibility(View.GONE);
                    }

                    try {
                        cn = ja.getInt("cn");
                        if (cn == 0) {
                            m_zh_btn_con.setVisibility(View.GONE);
                            m_en_btn_con.setGravity(11);
                        }
                    } catch (Exception e) {
                        cn = 0;
                        e.printStackTrace();
                        m_zh_btn_con.setVisibility(View.GONE);
                        m_en_btn_con.setGravity(11);
                    }

                    try {
                        jp = ja.getInt("jp");
                        if (jp == 0) {
                            m_jp_btn_con.setVisibility(View.GONE);
                            m_zh_btn_con.setGravity(11);
                        }
                    } catch (Exception e) {
                        jp = 0;
                        e.printStackTrace();
                        m_jp_btn_con.setVisibility(View.GONE);
                        m_zh_btn_con.setGravity(11);
                    }

                    try {
                        // The saved "save_lang" preference picks the starting language. If reading
                        // it throws, English is used.
                        checkHistoryLang = SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(this, "save_lang");
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkHistoryLang = "en";
                    }

                    // Maps the preference to a JSON key. A value containing "zh" or "tw" becomes
                    // "cn", such as "zh-TW" becoming "cn". One containing none of cn, jp or ko
                    // becomes "en", such as "fr" becoming "en". A value like "ko-KR" is kept
                    // whole, so the key lookup below fails and flag becomes 0.
                    if(checkHistoryLang.contains("zh") || checkHistoryLang.contains("tw")) {
                        checkHistoryLang = "cn";
                    } else if(!checkHistoryLang.contains("cn") && !checkHistoryLang.contains("jp") && !checkHistoryLang.contains("ko")) {
                        checkHistoryLang = "en";
                    }

                    try {
                        // Reads the flag for the chosen key. A missing key gives 0, which sends
                        // control to the fallback below.
                        flag = ja.getInt(checkHistoryLang);
                    } catch (Exception e) {
                        flag = 0;
                    }

                    // fall back to the first language the card provides
                    if (flag == 0) {
                        // Tried in the order en, ko, cn. When all three flags are 0, the last
                        // branch picks "jp".
                        if (en != 0) {
                            m_en_btn.setBackgroundResource(R.drawable.english);
                            checkHistoryLang = "en";
                        } else if (ko != 0) {
                            m_ko_btn.setBackgroundResource(R.drawable.korean);
                            checkHistoryLang = "ko";
                        } else if (cn != 0) {
                            m_zh_btn.setBackgroundResource(R.drawable.chinese);
                            checkHistoryLang = "cn";
                        } else {
                            m_zh_btn.setBackgroundResource(R.drawable.chinese);
                            checkHistoryLang = "jp";
                        }
                    }

                    // Sets the button highlight and the row labels for the chosen language. The
                    // values are loaded afterwards by setDataVCard2. Anything other than ko, cn or
                    // jp gets the English labels.
                    if (checkHistoryLang == "ko" || checkHistoryLang.equals("ko")) {
                        m_en_btn.setBackgroundResource(R.drawable.english_click);
                        m_ko_btn.setBackgroundResource(R.drawable.korean);
                        m_jp_btn.setBackgroundResource(R.drawable.japanese_click);
                        m_zh_btn.setBackgroundResource(R.drawable.chinese_click);
                        m_resultTitleTextView01.setText("이름");
                        m_resultTitleTextView02.setText("메일");
                        m_resultTitleTextView03.setText("모바일");
                        m_resultTitleTextView04.setText("전화");
                        m_resultTitleTextView05.setText("팩스");
                        m_resultTitleTextView06.setText("회사");
                        m_resultTitleTextView07.setText("부서");
                        m_resultTitleTextView08.setText("직책");
                        m_resultTitleTextView09.setText("직급");
                        m_resultTitleTextView10.setText("주소");

                    } else if (checkHistoryLang == "cn" || checkHistoryLang.equals("cn")) {
                        m_en_btn.setBackgroundResource(R.drawable.english_click);
                        m_ko_btn.setBackgroundResource(R.drawable.korean_click);
                        m_jp_btn.setBackgroundResource(R.drawable.japanese_click);
                        m_zh_btn.setBackgroundResource(R.drawable.chinese);
                        m_resultTitleTextView01.setText("姓名");
                        m_resultTitleTextView02.setText("邮箱");
                        m_resultTitleTextView03.setText("手机");
                        m_resultTitleTextView04.setText("电话");
                        m_resultTitleTextView05.setText("传真");
                        m_resultTitleTextView06.setText("公司");
                        m_resultTitleTextView07.setText("部门");
                        m_resultTitleTextView08.setText("职务");
                        m_resultTitleTextView09.setText("職級");
                        m_resultTitleTextView10.setText("地址");
                    } else if (checkHistoryLang == "jp" || checkHistoryLang.equals("jp")) {
                        m_en_btn.setBackgroundResource(R.drawable.english_click);
                        m_ko_btn.setBackgroundResource(R.drawable.korean_click);
                        m_jp_btn.setBackgroundResource(R.drawable.japanese);
                        m_zh_btn.setBackgroundResource(R.drawable.chinese_click);
                        m_resultTitleTextView01.setText("氏名");
                        m_resultTitleTextView02.setText("E-mail");
                        m_resultTitleTextView03.setText("ケータイ");
                        m_resultTitleTextView04.setText("電話");
                        m_resultTitleTextView05.setText("ファックス");
                        m_resultTitleTextView06.setText("会社");
                        m_resultTitleTextView07.setText("部署");
                        m_resultTitleTextView08.setText("職位");
                        m_resultTitleTextView09.setText("職級");
                        m_resultTitleTextView10.setText("アドレス");

                    } else {
                        m_en_btn.setBackgroundResource(R.drawable.english);
                        m_ko_btn.setBackgroundResource(R.drawable.korean_click);
                        m_jp_btn.setBackgroundResource(R.drawable.japanese_click);
                        m_zh_btn.setBackgroundResource(R.drawable.chinese_click);
                        m_resultTitleTextView01.setText("Name");
                        m_resultTitleTextView02.setText("E-mail");
                        m_resultTitleTextView03.setText("Mobile");
                        m_resultTitleTextView04.setText("Tel.");
                        m_resultTitleTextView05.setText("Fax");
                        m_resultTitleTextView06.setText("Company");
                        m_resultTitleTextView07.setText("Division");
                        m_resultTitleTextView08.setText("Duty");
                        m_resultTitleTextView09.setText("Position");
                        m_resultTitleTextView10.setText("Address");
                    }

                    // Loads the values for the same language code. setDataVCard2 also swaps to the
                    // labeled pane and resets checkwmoption to g_contents.
                    setDataVCard2(checkHistoryLang);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // The first nine ';' segments must carry the tags N:, O:, T:, F:, H:, M:, A:, U:,
                // NOTE: in that order. Each segment is split on its tag and only strArr[1] is
                // kept. Any text before the tag is dropped, such as "Rcard:" in "Rcard:N:Name". A
                // value that repeats its tag is cut at the repeat.
                String[] arrData = checkwmoption.split(";");
                String[] arrtitleData = {"N:",
                        "O:",
                        "T:",
                        "F:",
                        "H:",
                        "M:",
                        "A:",
                        "U:",
                        "NOTE:"};
                String[] arrSTR = new String[arrtitleData.length];

                // Fewer than nine segments, or a tag with nothing after it, throws
                // ArrayIndexOutOfBoundsException here. The split uses each tag as a regex, which
                // matches literally because the tags contain no special characters.
                for (int i = 0; i < arrtitleData.length; i++) {
                    String[] strArr = arrData[i].split(arrtitleData[i]);
                    arrSTR[i] = strArr[1];
                }

                m_ScrollView.setVisibility(View.GONE);
                m_VcardScrollView.setVisibility(View.VISIBLE);

                m_resultContainerV01.setVisibility(View.VISIBLE);
                // arrSTR indexes follow the tag order: 0 name, 1 company, 2 tel, 3 fax, 4 phone, 5
                // mail, 6 address, 7 URL, 8 note. saveAddress repeats the same parse, so any
                // change in tags or order must be made in both.
                m_resultTitleTextViewV01.setText(getString(R.string.history_name) + arrSTR[0]);

                m_resultContainerV02.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV02.setText(getString(R.string.history_mail) + arrSTR[5]);

                m_resultContainerV03.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV03.setText(getString(R.string.history_company) + arrSTR[1]);

                m_resultContainerV04.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV04.setText(getString(R.string.history_tel) + arrSTR[2]);

                m_resultContainerV05.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV05.setText(getString(R.string.history_fax) + arrSTR[3]);

                m_resultContainerV06.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV06.setText(getString(R.string.history_phone) + arrSTR[4]);

                m_resultContainerV07.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV07.setText(getString(R.string.history_address) + arrSTR[6]);

                m_resultContainerV08.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV08.setText(getString(R.string.history_url) + arrSTR[7]);

                m_resultContainerV09.setVisibility(View.VISIBLE);
                m_resultTitleTextViewV09.setText(getString(R.string.history_note) + arrSTR[8]);

                // The hint text is set but hidden. For cards, the action comes from the
                // save-contact dialog opened through eventStart.
                m_bottomTextView.setVisibility(View.GONE);
                m_bottomTextView.setText(getString(R.string.txt_his_address));
            }
        } else {
            // "vcard" fields use this fixed order: 0 company, 1 fax, 2 tel, 3 URL, 4 mail, 5
            // address, 6 name, 7 note, 8 phone. saveAddress reads the same indexes, and fewer than
            // nine fields throws.
            m_ScrollView.setVisibility(View.GONE);
            m_VcardScrollView.setVisibility(View.VISIBLE);

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.history_name) + data[6]);

            m_resultContainerV02.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV02.setText(getString(R.string.history_mail) + data[4]);

            m_resultContainerV03.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV03.setText(getString(R.string.history_company) + data[0]);

            m_resultContainerV04.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV04.setText(getString(R.string.history_tel) + data[2]);

            m_resultContainerV05.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV05.setText(getString(R.string.history_fax) + data[1]);

            m_resultContainerV06.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV06.setText(getString(R.string.history_phone) + data[8]);

            m_resultContainerV07.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV07.setText(getString(R.string.history_address) + data[5]);

            m_resultContainerV08.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV08.setText(getString(R.string.history_url) + data[3]);

            m_resultContainerV09.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV09.setText(getString(R.string.history_note) + data[7]);

            m_bottomTextView.setVisibility(View.GONE);
            m_bottomTextView.setText(getString(R.string.txt_his_address));
        }

        m_bottom_image.setVisibility(View.GONE);
    }

    private void setDataEmail() {
        String typeString = getString(R.string.title_email);
        m_TypeTextView.setText(typeString);
        m_bottomContainer02.setVisibility(View.VISIBLE);
        m_ScrollView.setVisibility(View.GONE);
        m_VcardScrollView.setVisibility(View.VISIBLE);
        if (g_codetype != -1) {
            String[] mailAddress = checkwmoption.split(";code:");
            String[] mailAddressFinal = mailAddress[0].split("Remail:");
            String[] mailAddressFinal2 = mailAddressFinal[1].split("M:");
            String email = mailAddressFinal2[1];

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.history_mail) + " " + email);
        } else {
            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.history_mail) + " " + data[0]);
        }
        // Shown for email records. The bottom container's tap then composes a mail through
        // eventStart.
        m_bottomTextView.setVisibility(View.VISIBLE);
        m_bottomTextView.setText(getString(R.string.txt_his_mail));

        m_bottom_image.setVisibility(View.GONE);
    }

    private void setDataGps() {
        String typeString = getString(R.string.title_gps);
        m_TypeTextView.setText(typeString);
        m_bottomContainer02.setVisibility(View.VISIBLE);
        String gps = "";

        m_ScrollView.setVisibility(View.GONE);
        m_VcardScrollView.setVisibility(View.VISIBLE);

        if (g_codetype != -1) {
            // This splits on "code:" rather than ";code:", so the ';' stays. For example,
            // "Rgps:37.5,127.0;code:1" gives "37.5" and "127.0;", and eventStart builds its map
            // query the same way.
            String[] gpsAddress = checkwmoption.split("code:");
            String[] gpsAddressFinal = gpsAddress[0].split("Rgps:");
            String[] gpsa = gpsAddressFinal[1].split(",");
            gps = gpsa[0] + " " + gpsa[1];

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.title_gps) + " : " + gps);
        } else {
            m_resultContainerV01.setVisibility(View.VISIBLE);
            // For "gps" records, data[0] and data[1] are the two coordinates, joined with a comma
            // in eventStart's map query.
            m_resultTitleTextViewV01.setText(getString(R.string.title_gps) + " : " + data[0] + " " + data[1]);
        }

        m_bottomTextView.setVisibility(View.VISIBLE);
        m_bottomTextView.setText(getString(R.string.txt_his_map));

        // GPS records keep the bottom image and show the map drawable, while the other setters
        // hide the image.
        m_bottom_image.setImageResource(R.drawable.result_02);
    }

    private void setDataTel() {
        String typeString = getString(R.string.title_tel);
        m_TypeTextView.setText(typeString);
        m_bottomContainer02.setVisibility(View.VISIBLE);
        String phoneNumber = "";

        m_ScrollView.setVisibility(View.GONE);
        m_VcardScrollView.setVisibility(View.VISIBLE);

        if (g_codetype != -1) {
            // Takes the text after "T:" up to ";code:". For example, "Rtel:T:0212;code:1" gives
            // "0212"; the lowercase "t" in "Rtel" does not match the tag.
            String[] phone = checkwmoption.split(";code:");
            String[] phonefinal = phone[0].split("T:");
            phoneNumber = phonefinal[1];

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.history_tel) + " " + phoneNumber);
        } else {
            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.history_tel) + " " + data[0]);
        }

        m_bottomTextView.setVisibility(View.VISIBLE);
        m_bottomTextView.setText(getString(R.string.txt_his_call));

        m_bottom_image.setVisibility(View.GONE);
    }

    private void setDataUrl() {

        m_ScrollView.setVisibility(View.GONE);
        m_VcardScrollView.setVisibility(View.VISIBLE);

        String meaasge = null;
        String iqrName = "URL";

        // Coded URL records show only the "URL" type here. eventStart extracts and opens the
        // address on tap.
        if (g_codetype != -1) {
            iqrName = "URL";
            m_TypeTextView.setText(iqrName);
        } else {
            // Statuses "1" and "2" show the imitation message and the report button. "3" relabels
            // the record "HiddenTag", and any other value keeps "URL" with no message.
            if (data[0].equals("0")) {
                meaasge = getString(R.string.txt_genuine_message);
                iqrName = "URL";
            } else if (data[0].equals("1")) {
                meaasge = getString(R.string.txt_imitation_message);
                iqrName = "URL";
                eventButton.setVisibility(View.VISIBLE);
            } else if (data[0].equals("2")) {
                meaasge = getString(R.string.txt_imitation_message);
                iqrName = "URL";
                eventButton.setVisibility(View.VISIBLE);
            } else if (data[0].equals("3")) {
                iqrName = "HiddenTag";
            }

            m_TypeTextView.setText(iqrName);
            m_bottomButton_txt2.setText(meaasge);

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.txt_scan_address) + " " + data[2]);

            m_resultContainerV02.setVisibility(View.VISIBLE);

            String scancount = "";

            // Uses the same display cap as setDataImageQR: a value above 10 shows the max-count
            // string.
            if (Integer.parseInt(data[3]) > 10) {
                scancount = getString(R.string.txt_max_scan_count);
            } else {
                scancount = data[3] + getString(R.string.txt_scan_count);
            }

            m_resultTitleTextViewV02.setText(getString(R.string.txt_accumulate_scan_count) + " " + scancount);
        }
    }

    private void setDataSms() {
        String typeString = getString(R.string.title_sms);
        m_TypeTextView.setText(typeString);
        m_bottomContainer02.setVisibility(View.VISIBLE);
        String sms = "";

        m_ScrollView.setVisibility(View.GONE);
        m_VcardScrollView.setVisibility(View.VISIBLE);

        if (g_codetype != -1) {
            // For example, "Rsms:0101;hello;code:1" becomes "Rsms:0101;hello;", then
            // "0101;hello;", then ["0101", "hello"]. A message containing ';' is cut at it. An
            // empty message yields a single element, and smsa[1] throws.
            String[] smsAddress = checkwmoption.split("code:");
            String[] smsAddressFinal = smsAddress[0].split("Rsms:");
            String[] smsa = smsAddressFinal[1].split(";");

            sms = smsa[0];

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.title_sms) + " : " + sms);

            m_resultContainerV02.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV02.setText(getString(R.string.title_message) + " : " + smsa[1]);
        } else {
            // data[0] is the recipient and data[1] the body; eventStart reuses both for the SMS
            // intent.
            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.title_sms) + " : " + data[0]);

            m_resultContainerV02.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV02.setText(getString(R.string.title_message) + " : " + data[1]);
        }

        m_bottomTextView.setVisibility(View.VISIBLE);
        m_bottomTextView.setText(getString(R.string.txt_his_msg));

        m_bottom_image.setVisibility(View.GONE);
    }

    private void setDataMessage() {
        String typeString = getString(R.string.title_message);
        m_TypeTextView.setText(typeString);
        String sms = "";

        m_ScrollView.setVisibility(View.GONE);
        m_VcardScrollView.setVisibility(View.VISIBLE);

        if (g_codetype != -1) {
            // For example, "Rmsg:hello;code:1" gives "hello;", because the split is on "code:" so
            // the ';' stays. The bottom container is not turned on here, and eventStart has no
            // message branch, so these records have no tap action.
            String[] smsAddress = checkwmoption.split("code:");
            String[] smsAddressFinal = smsAddress[0].split("Rmsg:");
            sms = smsAddressFinal[1];

            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.title_message) + " : " + sms);
        } else {
            m_resultContainerV01.setVisibility(View.VISIBLE);
            m_resultTitleTextViewV01.setText(getString(R.string.title_message) + " : " + data[0]);
        }

    }

    /**
     * Runs for all three bottom tap targets. It repeats setData's two-way dispatch and parses the
     * content again on each tap instead of caching the values.
     */
    private void eventStart() {
        if (g_codetype == -1) {
            if (checkwmoption.equals("vcard")) {
                showSaveCardDialog();
            } else if (checkwmoption.equals("email")) {
                String email;
                try {
                    // With no mail app installed, startActivity throws ActivityNotFoundException
                    // and a toast is shown. The gps, tel and sms branches below do not catch it.
                    email = "mailto:" + data[0];
                    Uri uri = Uri.parse(email);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.txt_no_mail), Toast.LENGTH_SHORT).show();
                }
            } else if (checkwmoption.equals("gps")) {
                // Opens a maps search for "latitude,longitude" using data[0] and data[1].
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + data[0] + "," + data[1])));
            } else if (checkwmoption.equals("tel")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data[0])));
            } else if (checkwmoption.equals("sms")) {
                Uri uri = Uri.parse("smsto:" + data[0]);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                // "sms_body" prefills the message text in the SMS app.
                it.putExtra("sms_body", data[1]);
                startActivity(it);
            } else if (checkwmoption.equals("iqr")) {

                // Only statuses "1", "2" and "3" start the report flow; "0" does nothing on tap.
                if (data[0].equals("1") || data[0].equals("2") || data[0].equals("3")) {
                    boolean _3g_on = true;
                    boolean wifi_on = true;
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(
                            Context.CONNECTIVITY_SERVICE);

                    // With no active network, getActiveNetworkInfo returns null. The resulting
                    // NullPointerException is caught and the flag becomes false, so offline leaves
                    // both flags false.
                    try {
                        if (connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)
                            _3g_on = true;
                        else
                            _3g_on = false;
                    } catch (Exception e) {
                        _3g_on = false;
                    }

                    try {
                        if (connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
                            wifi_on = true;
                        else
                            wifi_on = false;
                    } catch (Exception e) {
                        wifi_on = false;
                    }
                    // Only mobile or Wi-Fi counts as connected; other network types also bring up
                    // the dialog. Its OK button closes the whole screen.
                    if (_3g_on == false && wifi_on == false) {
                        AlertDialog.Builder ad;
                        // From Android M on, the light device-default alert theme is used, and
                        // older releases use the dark device theme. The same choice appears in
                        // every dialog here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ad = new AlertDialog.Builder(HistoryDetailActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                        } else {
                            ad = new AlertDialog.Builder(HistoryDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        }
                        ad.setCancelable(false);
                        ad.setIcon(android.R.drawable.ic_dialog_alert);
                        ad.setMessage(R.string.please_chek_network);
                        ad.setTitle(R.string.network_connect_check);
                        ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                        m_dialog = ad.create();
                        // show() can throw, for example once the window is gone. The dialog
                        // reference is then cleared so cancelListener will not touch it.
                        try {
                            m_dialog.show();
                        } catch (Exception e) {
                            m_dialog = null;
                            e.printStackTrace();
                        }
                    } else {
                        // An empty GPS string goes straight to the report URL from resources.
                        // Otherwise ImageDownload checks that the server is reachable before
                        // posting the report. A null g_gpsdata would throw here.
                        if (g_gpsdata.equals("")) {
                            loadUrlWebview(getString(R.string.report_url));
                        } else {
                            new ImageDownload().execute();
                        }
                    }
                }
            }
        } else {
            if (checkwmoption.contains("Rurl")) {
                // A URL carrying "srno=" opens the Q&A web screen with no extras instead of the
                // address.
                if (checkwmoption.contains("srno=")) {
                    Intent intent = new Intent(this, qnaWebView.class);
                    startActivity(intent);
                } else {
                    // Takes the address between "Rurl:" and ";code". For example, "Rurl:X;code:1"
                    // gives "X". It is also written into row 01 before being opened with
                    // check_landing set.
                    String[] urlArr = checkwmoption.split("Rurl:");
                    String[] arr = urlArr[1].split(";code");
                    String finalData = arr[0];
                    m_resultContents01.setText(finalData);

                    loadUrlWebview(finalData);

                }
            } else if (checkwmoption.contains("Rcard")) {
                showSaveCardDialog();
            } else if (checkwmoption.contains("Remail")) {
                String email = "";
                try {
                    // This uses the same three-step parse as setDataEmail. Only
                    // ActivityNotFoundException is caught, so a malformed string throws from the
                    // split indexes.
                    String[] mailAddress = checkwmoption.split(";code:");
                    String[] mailAddressFinal = mailAddress[0].split("Remail:");
                    String[] mailAddressFinal2 = mailAddressFinal[1].split("M:");
                    email = mailAddressFinal2[1];
                    email = "mailto:" + email;
                    Uri uri = Uri.parse(email);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.txt_no_mail), Toast.LENGTH_SHORT).show();
                }
            } else if (checkwmoption.contains("Rgps")) {
                // The same parse as setDataGps, so the second coordinate keeps the ';' that comes
                // before "code:" in the query.
                String[] gpsAddress = checkwmoption.split("code:");
                String[] gpsAddressFinal = gpsAddress[0].split("Rgps:");
                String[] gpsData = gpsAddressFinal[1].split(",");

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + gpsData[0] + "," + gpsData[1])));

            } else if (checkwmoption.contains("Rtel")) {
                String[] phone = checkwmoption.split(";code:");
                String[] phonefinal = phone[0].split("T:");
                String phoneNumber = phonefinal[1];
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
            } else if (checkwmoption.contains("Rsms")) {
                // The same parse as setDataSms. The recipient and body are the first two ';'
                // fields after "Rsms:".
                String[] sms_phone = checkwmoption.split("code:");
                String[] sms_phonefinal = sms_phone[0].split("Rsms:");
                String[] smsData = sms_phonefinal[1].split(";");

                Uri uri = Uri.parse("smsto:" + smsData[0]);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", smsData[1]);
                startActivity(it);
            } else if (checkwmoption.contains("NVcard")) {
                showSaveCardDialog();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose. Save runs
     * okListener, which calls saveAddress, and cancel runs cancelListener.
     */
    private void showSaveCardDialog() {

        AlertDialog.Builder ad;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ad = new AlertDialog.Builder(HistoryDetailActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            ad = new AlertDialog.Builder(HistoryDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }

        ad.setCancelable(false);
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setMessage(getString(R.string.history_detail_save_address));
        ad.setPositiveButton(getString(R.string.history_detail_save), okListener);
        ad.setNegativeButton(getString(R.string.history_detail_cancel), cancelListener);

        this.m_dialog = ad.create();
        // The title is set on the created dialog, not on the builder as in the other dialogs;
        // either way it appears above the message.
        m_dialog.setTitle(getString(R.string.history_detail_address_save));

        try {
            m_dialog.show();
        } catch (Exception ex) {
            m_dialog = null;
            ex.printStackTrace();
        }
    }

    private void saveAddress() {
        // Starts the contacts app's insert screen prefilled with the extras. The user confirms the
        // save there.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);

        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // For NVcard, the values are those from the last setDataVCard2 call, so the language on
        // screen is the one saved. The job title joins three fields: "Sales", "Lead", "Manager"
        // gives "Sales, Lead, Manager". A null field appears as "null" through string
        // concatenation.
        if (checkwmoption.contains("NVcard")) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, part + ", " + duty + ", " + pos);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, tel);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, fax);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, add);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

            // The scan image is attached as an extra photo data row built from the raw extra
            // bytes.
            ArrayList<ContentValues> imageData = new ArrayList<ContentValues>();
            ContentValues photo = new ContentValues();
            photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, g_imagetobyte);
            imageData.add(photo);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, imageData);

        } else {
            if (g_codetype == -1) {    // IQR
                // Uses the same index order as the "vcard" branch of setDataVCard. Address and URL
                // are not passed to the contact.
                intent.putExtra(ContactsContract.Intents.Insert.NAME, data[6]);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, data[8]);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, data[2]);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, data[1]);
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, data[4]);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.NOTES, data[7]);
            } else {
                // Repeats the tag parse from setDataVCard: arrSTR[4] goes in as the mobile phone,
                // [2] as work, [3] as work fax, [5] as email and [8] as notes.
                String[] arrData = checkwmoption.split(";");
                String[] arrtitleData = {"N:",
                        "O:",
                        "T:",
                        "F:",
                        "H:",
                        "M:",
                        "A:",
                        "U:",
                        "NOTE:"};
                String[] arrSTR = new String[arrtitleData.length];

                for (int i = 0; i < arrtitleData.length; i++) {
                    String[] strArr = arrData[i].split(arrtitleData[i]);
                    arrSTR[i] = strArr[1];
                }

                intent.putExtra(ContactsContract.Intents.Insert.NAME, arrSTR[0]);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, arrSTR[4]);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, arrSTR[2]);
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, arrSTR[3]);
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, arrSTR[5]);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.NOTES, arrSTR[8]);
            }
        }

        startActivity(intent);
    }

    /**
     * Checks the id, so only the back button reacts even if other views get this listener.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.back_btn) {
                moveBack();
            }
        }
    };

    /**
     * Runs the save on the Save button. The builder's default handling closes the dialog
     * afterwards.
     */
    private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            saveAddress();
        }
    };

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // m_dialog may be null when show() failed, or may already be hidden, hence the checks.
            if (m_dialog != null && m_dialog.isShowing()) {
                m_dialog.dismiss();
            }
        }
    };

    /**
     * Checks connectivity off the UI thread before the report screen opens. doInBackground returns
     * 0 when the probe page answers and 2 otherwise. onPostExecute runs on the UI thread and
     * either shows an error dialog or opens AdvertisePageActivity with the encrypted report
     * parameters.
     */
    private class ImageDownload extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int result = -1;

            HttpConnection connection = new HttpConnection(HistoryDetailActivity.this);
            // The HTTP request runs here because doInBackground is executed on a worker thread,
            // not the UI thread.
            boolean connectionFlag = connection.checkHttpConnection("http://www.verify-service.example/check_connectivity.html");
            result = (connectionFlag == true) ? 0 : 2;
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            try {
                if (result == 2) {
                    String title = "";
                    String content = "";

                    // A result of 2 while the device reports a network means the server side
                    // failed, so the system-error text is shown. Without a network, the
                    // network-check text is used instead.
                    if (ReturnSystemData.getInstance(HistoryDetailActivity.this).checkNetwork() == true) {
                        title = getString(R.string.hiddentag_system_error);
                        content = getString(R.string.hiddentag_system_is_not);
                    } else {
                        title = getString(R.string.network_connect_check);
                        content = getString(R.string.please_chek_network);
                    }

                    AlertDialog.Builder ad;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ad = new AlertDialog.Builder(HistoryDetailActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    } else {
                        ad = new AlertDialog.Builder(HistoryDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    }

                    ad.setCancelable(false);
                    ad.setIcon(android.R.drawable.ic_dialog_alert);

                    ad.setMessage(content);
                    ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The zero transition IDs close the screen without an animation.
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
                } else {
                    Intent intent;
                    String param = "";

                    String uniq = ReturnSystemData.getInstance(HistoryDetailActivity.this).getUniq();
                    // The report body needs data[5], data[6] and data[1] from an "iqr" record,
                    // plus the GPS text, the device's uniq value and the language.
                    param = "index=" + data[5];
                    param = param + "&type=0";
                    param = param + "&iqrcategory=" + data[6];
                    param = param + "&g=" + g_gpsdata;
                    param = param + "&uniq=" + uniq;
                    param = param + "&app_gubun=1";
                    param = param + "&lang=" + ReturnSystemData.getInstance(HistoryDetailActivity.this).getSystemLanguage();
                    param = param + "&srno=" + data[1];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        param = param + "&server_gubun=" + "2";
                    } else {
                        param = param + "&server_gubun=" + "2";
                    }

                    // The regex "\\n" matches newline characters, so any newlines, for example
                    // inside the GPS text, are removed before encryption.
                    param = param.replaceAll("\\n", "");

                    // If encryption throws, the plain parameter string is passed on as the "post"
                    // extra.
                    try {
                        param = EncPostData.getEncParam(HistoryDetailActivity.this, param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    intent = new Intent(HistoryDetailActivity.this, AdvertisePageActivity.class);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.putExtra("url", "http://www.verify-service.example/report_start.rep");
                    } else {
                        intent.putExtra("url", "http://www.verify-service.example/report_start.rep");
                    }
                    intent.putExtra("post", param);
                    // The raw image bytes travel with the report through the intent extras.
                    intent.putExtra("img", g_imagetobyte);

                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Opens a URL in the app's own web screen. "check_landing" is set to "yes" and no post body is
     * sent, unlike the report flow.
     */
    private void loadUrlWebview(String url) {
        Intent intent;

        intent = new Intent(HistoryDetailActivity.this, AdvertisePageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("check_landing", "yes");
        startActivity(intent);
    }

    /**
     * Reads one language's card values from the NVcard JSON into the shared fields. It then fills
     * rows 01 to 12 in the labeled pane and attaches tap actions. The language buttons and
     * setDataVCard call it whenever the language changes.
     */
    private void setDataVCard2(String lang) {

        // Resets the shared parse state to the full content, so the "NVcard" split works.
        // eventStart and saveAddress still find the "NVcard" marker afterwards.
        checkwmoption = g_contents;

        try {
            String[] type = checkwmoption.split("NVcard");

            JSONObject ja = new JSONObject(type[1]);

            // Throws JSONException when the flag key is missing. The handler below then leaves all
            // fields unchanged (null on the first call) and the rows show those values.
            int flag = ja.getInt(lang);

            if (flag != 0) {
                // With lang "jp", the keys are "jpname", "jppart", "jpposition" and so on. Any
                // missing key throws and stops the loading, leaving the later fields unchanged.
                name = ja.getString(lang + "name");
                part = ja.getString(lang + "part");
                pos = ja.getString(lang + "position");
                duty = ja.getString(lang + "duty");
                add = ja.getString(lang + "address");
                mail = ja.getString(lang + "email");
                tel = ja.getString(lang + "tel");
                fax = ja.getString(lang + "fax");
                mobile = ja.getString(lang + "mobile");
                // company has no language prefix; every language shares one value.
                company = ja.getString("company");

            } else {
                // A language whose flag is 0 falls back to the English keys, so the labels may be
                // in one language while the values are English.
                name = ja.getString("enname");
                part = ja.getString("enpart");
                pos = ja.getString("enposition");
                duty = ja.getString("enduty");
                add = ja.getString("enaddress");
                mail = ja.getString("enemail");
                tel = ja.getString("entel");
                fax = ja.getString("enfax");
                mobile = ja.getString("enmobile");
                company = ja.getString("company");
            }

            // Optional keys: a missing one gives null, which keeps its row hidden below.
            try {
                kakaoTalkId = ja.getString("kakaoid");
            } catch (Exception ex) {
                kakaoTalkId = null;
            }

            try {
                lineId = ja.getString("lineid");
            } catch (Exception ex) {
                lineId = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The card uses the labeled rows, so the single-line pane used by the other types is
        // hidden.
        m_ScrollView.setVisibility(View.VISIBLE);
        m_VcardScrollView.setVisibility(View.GONE);

        m_resultContainer01.setVisibility(View.VISIBLE);
        m_resultContents01.setText(name);
        m_resultContainer02.setVisibility(View.VISIBLE);
        // Underlined blue marks the value as tappable. A tap turns it to the purple colour
        // resource and composes a mail to the current value of the mail field.
        m_resultContents02.setText(Html.fromHtml("<u>" + mail + "</u>"));
        m_resultContents02.setTextColor(Color.BLUE);

        m_resultContents02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The two-argument getColor exists from Android M on, and older releases use
                    // the deprecated one-argument form. The tap handlers below repeat this split.
                    m_resultContents02.setTextColor(getResources().getColor(R.color.bg_pouple, null));
                } else {
                    m_resultContents02.setTextColor(getResources().getColor(R.color.bg_pouple));
                }
                String email;
                try {
                    email = "mailto:" + mail;
                    Uri uri = Uri.parse(email);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(HistoryDetailActivity.this, getString(R.string.txt_no_mail), Toast.LENGTH_SHORT).show();
                }
            }

        });
        m_resultContainer03.setVisibility(View.VISIBLE);
        m_resultContents03.setText(Html.fromHtml("<u>" + mobile + "</u>"));
        m_resultContents03.setTextColor(Color.BLUE);

        m_resultContents03.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    m_resultContents03.setTextColor(getResources().getColor(R.color.bg_pouple, null));
                } else {
                    m_resultContents03.setTextColor(getResources().getColor(R.color.bg_pouple));
                }
                // ACTION_DIAL opens the dialer with the number filled in; the user must press
                // call.
                Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));

                startActivity(it);
            }
        });
        m_resultContainer04.setVisibility(View.VISIBLE);
        m_resultContents04.setText(Html.fromHtml("<u>" + tel + "</u>"));
        m_resultContents04.setTextColor(Color.BLUE);
        m_resultContents04.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    m_resultContents04.setTextColor(getResources().getColor(R.color.bg_pouple, null));
                } else {
                    m_resultContents04.setTextColor(getResources().getColor(R.color.bg_pouple));
                }
                Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));

                startActivity(it);
            }
        });
        m_resultContainer05.setVisibility(View.VISIBLE);
        // Fax and the rows after it are plain text with no tap action.
        m_resultContents05.setText(fax);

        m_resultContainer06.setVisibility(View.VISIBLE);
        m_resultContents06.setText(company);
        m_resultContainer07.setVisibility(View.VISIBLE);
        m_resultContents07.setText(part);
        m_resultContainer08.setVisibility(View.VISIBLE);
        m_resultContents08.setText(duty);
        m_resultContainer09.setVisibility(View.VISIBLE);
        m_resultContents09.setText(pos);
        m_resultContainer10.setVisibility(View.VISIBLE);
        m_resultContents10.setText(add);


        // The row is shown only when the "kakaoid" key was present.
        if (kakaoTalkId != null && !kakaoTalkId.equals(null)) {
            m_resultContainer11.setVisibility(View.VISIBLE);
            m_resultContents11.setText(Html.fromHtml("<u>" + kakaoTalkId + "</u>"));
            m_resultContents11.setTextColor(Color.BLUE);
            m_resultContents11.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        m_resultContents11.setTextColor(getResources().getColor(R.color.bg_pouple, null));
                    } else {
                        m_resultContents11.setTextColor(getResources().getColor(R.color.bg_pouple));
                    }
                    // Copies the ID to the clipboard so it can be pasted. It then opens the
                    // messenger app by its package name, or its store page when that package is
                    // not installed.
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("label",kakaoTalkId));
                    Toast.makeText(HistoryDetailActivity.this, getString(R.string.copy_id), Toast.LENGTH_SHORT).show();
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
                    if(launchIntent != null){
                        // FLAG_ACTIVITY_CLEAR_TOP clears the messenger's own activities above its
                        // launch screen, if it is already running.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }else{
                        Intent launchIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                        startActivity(launchIntent2);
                    }
                }
            });
        }

        if (lineId != null && !lineId.equals(null)) {
            // Same flow as the row above, with the "lineid" value and the other messenger package.
            m_resultContainer12.setVisibility(View.VISIBLE);
            m_resultContents12.setText(Html.fromHtml("<u>" + lineId + "</u>"));
            m_resultContents12.setTextColor(Color.BLUE);
            m_resultContents12.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        m_resultContents12.setTextColor(getResources().getColor(R.color.bg_pouple, null));
                    } else {
                        m_resultContents12.setTextColor(getResources().getColor(R.color.bg_pouple));
                    }
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("label",lineId));
                    Toast.makeText(HistoryDetailActivity.this, getString(R.string.copy_id), Toast.LENGTH_SHORT).show();
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
                    if(launchIntent != null){
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }else{
                        Intent launchIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
                        startActivity(launchIntent2);
                    }
                }
            });
        }

        // Hidden because the save-contact dialog, reached through the bottom container, is the
        // card's action.
        m_bottomTextView.setVisibility(View.GONE);
        m_bottomTextView.setText(getString(R.string.txt_his_address));
    }

}
