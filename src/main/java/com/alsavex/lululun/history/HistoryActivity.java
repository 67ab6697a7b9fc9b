/*
 * Shows the locally stored scan history as a list and lets the user open one entry, delete one or
 * delete all. It can also reconcile the stored rows with two server history lists. onCreate reads
 * history_table newest-first into m_arrayList, trims it to 15 rows and builds the views through
 * setlayout. When the save_db preference is set, it starts historyNewAsyncTask; on Android M and
 * later it first waits for READ_PHONE_STATE. That task fetches one list and then starts
 * historyAsyncTask, which merges both lists, rewrites or deletes matching database rows through
 * saveDB and deleteDB, and sets downloadcheck. downloadcheck decides whether tapped list positions
 * are shifted by checkCount before they index m_arrayList.
 */
package com.alsavex.lululun.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alsavex.lululun.R;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.db.storage.HistoryStorage;
import com.alsavex.lululun.network.HttpConnection;
import com.alsavex.lululun.utills.ConvertData;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;
import com.alsavex.lululun.views.FontTextView;
import com.alsavex.lululun.vo.History;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * [History Activity]
 * 히스토리 페이지
 */

public class HistoryActivity extends Activity {

    // Global
    public List<History> m_history_list = null;
    /**
     * Entries from the second server request; historyAsyncTask appends them to m_history_list
     * before matching local entries.
     */
    public List<History> m_newHistory_list = null;
    /**
     * Local history rows, newest first and capped at 15 in onCreate; list positions index into it,
     * shifted by checkCount while downloadcheck is false.
     */
    public ArrayList<HistoryStorage> m_arrayList;
    private ListView m_listView = null;
    private HistoryListAdapter m_listAdapter;
    private ImageView m_textImage = null;
    public String list = null;
    private LinearLayout m_backButton;
    private LinearLayout m_dellButton;
    private Dialog m_dialog;
    public ProgressBar m_progress_history;
    private ProgressBar m_progress_history_down;
    private AnimationDrawable tipAnimation;
    Context mContext;
    /**
     * Number of leading entries in m_arrayList, counted from the first stored row whose contents
     * are empty or isBiz; see the loop in onCreate.
     */
    public int checkCount;
    /**
     * Per-entry flags from historyAsyncTask: true for an entry with code type -1 that does not
     * match exactly one server entry by save time.
     */
    public boolean[] nullCheck;
    public int nullCountCheck;
    /**
     * Incremented once per server time match and once per entry whose code type is not -1; it
     * accumulates over every historyAsyncTask run.
     */
    public int m_equalCount;
    private LinearLayout emptyView;
    private RelativeLayout contentView;
    public boolean deletecheck;
    public boolean firstcheck;
    /**
     * True only after historyAsyncTask finished with a non-empty response and no exception; while
     * false, clicked and long-clicked positions are shifted by checkCount.
     */
    public boolean downloadcheck;
    /**
     * Mirrors the save_db preference; saveDB(int, int) clears both once the last entry has been
     * written.
     */
    public boolean saveDB;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the READ_PHONE_STATE
     * request.
     */
    public final int APP_PERMISSION_READ_PHONE = 123456;
    private RelativeLayout storeBtn;
    private RelativeLayout brandBtn;
    private View listBottomView;
    private TextView titleText;
    private TextView allDeleteText;
    private ImageView allDeleteBtn;

    /**
     * A click whose position + 1 equals this value opens no detail page.
     */
    public int max;

    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity1);

        mContext = this;
        firstcheck = true;
        deletecheck = false;

        // Progress Bar
        m_progress_history = (ProgressBar) findViewById(R.id.progress_history);
        m_progress_history_down = (ProgressBar) findViewById(R.id.progress_down);
        m_progress_history.setVisibility(View.VISIBLE);

        checkCount = 0;
        nullCountCheck = 0;
        m_equalCount = 0;
        downloadcheck = false;

        // When this preference is true the server download below runs; it is cleared after the
        // last row is written in saveDB(int, int).
        saveDB = SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(mContext, "save_db");
        // DB Open
        // ArrayList<HistoryStorage>에 데이터를 넣는다.
        m_arrayList = new ArrayList<HistoryStorage>();
        SmartHologramDBHelper sh = SmartHologramDBHelper.getInstance(this);
        SQLiteDatabase db = sh.getWritableDatabase();
        SmartHologramDBHelper.createHistoryTable(db);
        Cursor cursor = db.query("history_table",
                new String[]{"_id", "code_type", "result_type", "image", "save_time", "save_contents"},
                null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryStorage history = new HistoryStorage();
            history.g_id = cursor.getInt(0);
            // code_type is stored as text and parsed here; a non-numeric value throws
            // NumberFormatException and aborts onCreate.
            history.g_codeType = Integer.parseInt(cursor.getString(1));
            history.g_resultType = cursor.getString(2);
            history.g_image = ConvertData.convertByteArrayToBitmap(cursor.getBlob(3));
            history.g_saveTime = cursor.getString(4);
            history.g_contents = cursor.getString(5);

            // Once a row with empty or isBiz contents is seen, that row and every later row are
            // counted. For cursor contents a, empty, b, c the count goes 0, 1, 2, 3, so checkCount
            // ends at 3.
            if (history.g_contents.equals("") || history.g_contents.equals("isBiz")) {
                checkCount++;
            } else {
                if (checkCount != 0) {
                    checkCount++;
                }
            }

            // Inserting at index 0 reverses the cursor order, so the last row read becomes
            // position 0 and the counted rows become the first checkCount entries.
            m_arrayList.add(0, history);
            cursor.moveToNext();
        }

        // 최신순으로 15개 까지만 DB에 유지.
        if (m_arrayList.size() > 15) {


            // Walks down from the end, deleting each entry past index 14 from both the database
            // and the list; with 18 entries it removes indices 17, 16 and 15.
            for(int i = m_arrayList.size(); i > 15; i--){
                SmartHologramDBHelper.deleteHistoryTable(db, m_arrayList.get(i - 1).g_id);
                m_arrayList.remove(i - 1);
            }
        }

        cursor.close();
        db.close();

        // Listener, etc Setting
        setlayout();

        // When a download is due, the content view, title and delete button are shown even if no
        // local rows exist.
        if (saveDB) {
            this.emptyView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.VISIBLE);
            this.titleText.setVisibility(View.VISIBLE);
            m_dellButton.setVisibility(View.VISIBLE);

            // On M and later READ_PHONE_STATE must be granted at runtime before the download; the
            // answer arrives in onRequestPermissionsResult, which starts the same task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (HistoryActivity.this.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    HistoryActivity.this.requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, APP_PERMISSION_READ_PHONE);
                } else {
                    m_progress_history_down.setVisibility(View.VISIBLE);
                    new historyNewAsyncTask().execute();
                }
            } else {
                m_progress_history_down.setVisibility(View.VISIBLE);
                new historyNewAsyncTask().execute();
            }

        }
    }

    // 화면 띄우기, 레이아웃 설정
    private void setlayout() {

        // Back
        m_backButton = (LinearLayout) findViewById(R.id.back_btn);
        m_backButton.setOnClickListener(clickListener);

        // delete
        m_dellButton = (LinearLayout) findViewById(R.id.del_btn);
        m_dellButton.setOnClickListener(clickListener);

        // listview
        m_listView = (ListView) findViewById(R.id.listview);

        // Adapter Setting
        m_listAdapter = new HistoryListAdapter(this, R.layout.history_list_row1);
        m_listView.setAdapter(m_listAdapter);

        // List Click & Long Click
        m_listView.setOnItemClickListener(listItemClickListener);
        m_listView.setOnItemLongClickListener(listItemLongClickListener);

        // history_tip_ani.xml

        m_textImage = (ImageView) findViewById(R.id.text_image);
        m_textImage.setBackgroundResource(R.drawable.history_tip_ani);
        // The background is cast to AnimationDrawable, so history_tip_ani must be an
        // animation-list drawable; it is started at once.
        tipAnimation = (AnimationDrawable) m_textImage.getBackground();
        tipAnimation.start();

        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        contentView = (RelativeLayout) findViewById(R.id.content_view);
        brandBtn = (RelativeLayout) findViewById(R.id.btn_brand);
        brandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity.this, AdvertisePageActivity.class);
                intent.putExtra("url", getString(R.string.brands_url));
                startActivity(intent);
            }
        });
        storeBtn = (RelativeLayout) findViewById(R.id.btn_store);
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity.this, AdvertisePageActivity.class);
                // The page address carries the system language as a query parameter, and the extra
                // loading_popup is added only for this button.
                intent.putExtra("url", "http://www.shop-host.example/getProductAdvMain.store?lang=" + ReturnSystemData.getInstance(mContext).getSystemLanguage());
                intent.putExtra("loading_popup", "loading_popup");
                startActivity(intent);
            }
        });
        titleText = (FontTextView) findViewById(R.id.title_text);
        allDeleteText = (FontTextView) findViewById(R.id.his_txt_all);
        allDeleteBtn = (ImageView) findViewById(R.id.btn_alldelete);

        // With no rows, only the title and delete button are hidden; emptyView and contentView
        // keep the visibility set by the layout.
        if (m_arrayList.size() != 0) {
            this.emptyView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.VISIBLE);
        } else {
            this.titleText.setVisibility(View.GONE);
            m_dellButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the references to the list, adapter and views before the activity is destroyed.
        m_listAdapter = null;
        m_listView = null;
        m_textImage = null;
        m_arrayList = null;
        m_history_list = null;

        tipAnimation.isRunning();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        moveHome();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the activity finishes and returning true stops further handling
        // of the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveHome();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 기본화면으로 이동
    private void moveHome() {
        finish();
    }

    // 상세페이지로 이동
    private void moveDetailPage(int position) {
        // Until a download has succeeded, list positions skip the first checkCount entries, so the
        // shift maps a row back to m_arrayList. With checkCount 2, tapped position 0 opens index
        // 2.
        if (!downloadcheck) {
            position += checkCount;
        }

        // The bitmap travels in the intent as a byte array; the other extras carry the stored
        // time, contents, code type and result type of the same entry.
        byte[] image = ConvertData.convertbitmapToByteArray(m_arrayList.get(position).g_image);
        Intent intent = new Intent(this, HistoryDetailActivity.class);

        intent.putExtra("g_image", image);
        intent.putExtra("g_uniqtime", m_arrayList.get(position).g_saveTime);
        intent.putExtra("g_contents", m_arrayList.get(position).g_contents);
        intent.putExtra("g_codetype", m_arrayList.get(position).g_codeType);
        intent.putExtra("g_gpsdata", m_arrayList.get(position).g_resultType);

        startActivity(intent);
        // 애니메이션 없는 화면 전환
        overridePendingTransition(0, 0);
    }

    // 버튼 및 리스트 리스너
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_btn) {
                moveHome();
            } else if (v.getId() == R.id.del_btn) {
                delAllItem();
            }
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if ((position + 1) != max) {
                moveDetailPage(position);
            }
        }
    };

    private AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            // 선택된 아이템 삭제
            m_listView.setOnItemClickListener(null);
            // Same checkCount shift as in moveDetailPage, so delItem receives an index into
            // m_arrayList.
            if (!downloadcheck) {
                position += checkCount;
            }
            delItem(position);
            return false;
        }
    };

    // 전체 아이템 삭제 다이얼로그
    private void delAllItem() {
        AlertDialog.Builder builder = null;
        // Devices on M and later get the light alert dialog theme, older ones the dark device
        // default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.history_text_all_delete);
        builder.setPositiveButton(R.string.history_text_delete, okListener);
        builder.setNegativeButton(R.string.history_text_cancel, cancelListener);
        m_dialog = builder.create();
        m_dialog.setTitle(R.string.history_text_delete);
        // If show throws, the exception is logged, the dialog reference is dropped and the screen
        // stays as it was.
        try{
            m_dialog.show();

        }catch(Exception e){
            m_dialog = null;
            e.printStackTrace();
        }

    }

    // 아이템 삭제 다이얼로그
    private void delItem(final int l_position) {
        AlertDialog.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.history_text_select_delete);
        builder.setPositiveButton(R.string.history_text_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // l_position already includes the checkCount shift; the row's database id is read
                // before the list entry is removed.
                int g_id = m_arrayList.get(l_position).g_id;
                // DB OPEN
                SmartHologramDBHelper sh = SmartHologramDBHelper.getInstance(HistoryActivity.this);
                SQLiteDatabase db = sh.getWritableDatabase();
                SmartHologramDBHelper.deleteHistoryTable(db, g_id);
                db.close();

                m_arrayList.remove(l_position);
                m_listAdapter.notifyDataSetChanged();
                deletecheck = true;

                m_listView.setOnItemClickListener(listItemClickListener);

                // Removing the last entry switches the screen to the empty view.
                if (m_arrayList.size() == 0) {
                    titleText.setVisibility(View.GONE);
                    m_dellButton.setVisibility(View.GONE);

                    emptyView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                }
            }
        });
        builder.setNegativeButton(R.string.history_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                m_listView.setOnItemClickListener(listItemClickListener);
            }
        });
        m_dialog = builder.create();
        m_dialog.setTitle(R.string.history_text_delete);

        try{
            m_dialog.show();

        }catch(Exception e){
            m_dialog = null;
            e.printStackTrace();
        }

    }

    private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // db OPEN, 삭제
            SmartHologramDBHelper sh = SmartHologramDBHelper.getInstance(HistoryActivity.this);
            SQLiteDatabase db = sh.getWritableDatabase();
            // Deletes the rows for the entries in the current list, then replaces the list and
            // adapter with fresh empty ones and shows the empty view.
            SmartHologramDBHelper.deleteAllHistoryTable(db, m_arrayList);
            db.close();

            m_arrayList = null;
            m_arrayList = new ArrayList<HistoryStorage>();
            m_listAdapter = null;
            m_listAdapter = new HistoryListAdapter(HistoryActivity.this, R.layout.history_list_row1);
            m_listView.setAdapter(m_listAdapter);
            m_listAdapter.notifyDataSetChanged();
            dialog.dismiss();
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            m_dellButton.setVisibility(View.GONE);
        }
    };

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();// 창 닫기
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == APP_PERMISSION_READ_PHONE) {
            // An empty result array does nothing; a denial shows a toast and closes the screen.
            if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    m_progress_history_down.setVisibility(View.VISIBLE);
                    new historyNewAsyncTask().execute();
                } else {
                    Toast.makeText(HistoryActivity.this, R.string.denied, Toast.LENGTH_SHORT).show();
                    finish();
                }


            }
        }
    }

    // 서버 히스토리 내용으로 DB의 저장 내용을 갱신
    private void saveDB(int i, int history){
        // Writes the contents of entry i back to its database row. history is the index of the
        // server entry with the same save time, or -1 when none matched; in that case the entry's
        // current contents are written unchanged.
        int total_count = m_arrayList.size();
        HistoryStorage history_contents = new HistoryStorage();


        if (history == -1) {

            history_contents.g_contents = m_arrayList.get(i).g_contents;

        } else {


            // The option string selects the contents format: a type prefix followed by server
            // fields joined with &&. For option 4 with lat 37.5 and lon 127.0 the result is
            // gps=37.5&&127.0. For options outside 1 to 7, g_contents keeps whatever
            // HistoryStorage starts with.
            String option = m_history_list.get(history).getwmpotion();

            if (option.equals("1")) {
                history_contents.g_contents = "iqr=" + m_history_list.get(history).getcondition() + "&&" +
                        m_history_list.get(history).getdata() + "&&" + // my iqr
                        m_history_list.get(history).getaddress_a() + "&&" +
                        m_history_list.get(history).getscancnt() + "&&" +
                        m_history_list.get(history).getcustomer() + "&&" +
                        m_history_list.get(history).getIqrindex() + "&&" +
                        m_history_list.get(history).getcategory();

                // specialiqr
                if(m_arrayList.get(i).g_contents.contains("isBiz")){
                    history_contents.g_contents = history_contents.g_contents + "&&" + "isBiz";
                }

            } else if (option.equals("2")) {
                history_contents.g_contents = "vcard=" + m_history_list.get(history).getoffice() + "&&" +
                        m_history_list.get(history).getfax() + "&&" +
                        m_history_list.get(history).gettel() + "&&" +
                        m_history_list.get(history).geturl() + "&&" +
                        m_history_list.get(history).getemail() + "&&" +
                        m_history_list.get(history).getaddress() + "&&" +
                        m_history_list.get(history).getname() + "&&" +
                        m_history_list.get(history).getnote() + "&&" +
                        m_history_list.get(history).getmobile();

            } else if (option.equals("3")) {
                history_contents.g_contents = "email=" + m_history_list.get(history).getdata() + "&&";

            } else if (option.equals("4")) {
                history_contents.g_contents = "gps=" + m_history_list.get(history).getlat() + "&&" +
                        m_history_list.get(history).getlon();

            } else if (option.equals("5")) {
                history_contents.g_contents = "tel=" + m_history_list.get(history).getdata() + "&&";

            } else if (option.equals("6")) {
                history_contents.g_contents = "sms=" + m_history_list.get(history).gettel() + "&&" +
                        m_history_list.get(history).getcontent();

            } else if (option.equals("7")) {
                history_contents.g_contents = "message=" + m_history_list.get(history).getdata() + "&&";

            }

            // The in-memory entry takes the server contents only when its own contents are empty,
            // while the database row below is always written with the rebuilt string.
            if (m_arrayList.get(i).g_contents.equals("")) {

                m_arrayList.get(i).g_contents = history_contents.g_contents;

            }

        }

        // DB update

        // DB OPEN
        SmartHologramDBHelper sh = SmartHologramDBHelper.getInstance(mContext);
        SQLiteDatabase db = sh.getWritableDatabase();
        history_contents.g_id = m_arrayList.get(i).g_id;
        SmartHologramDBHelper.updateHistoryTable(db, history_contents, history_contents.g_contents, history_contents.g_id);
        db.close();

        // The caller loops i upward, so this branch runs for the last entry and clears the flag
        // and the save_db preference; the next onCreate then skips the download. If the last entry
        // goes through deleteDB instead, the flag stays set.
        if(i+1 == total_count){
            saveDB = false;
            SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "save_db", saveDB);
        }
    }

    /**
     * Deletes the database row of entry i but leaves the entry in m_arrayList, so the indexes in
     * the caller's loop keep pointing at the same entries.
     */
    private void deleteDB(int i){
        HistoryStorage history_contents = new HistoryStorage();

        // DB OPEN
        SmartHologramDBHelper sh = SmartHologramDBHelper.getInstance(mContext);
        SQLiteDatabase db = sh.getWritableDatabase();
        history_contents.g_id = m_arrayList.get(i).g_id;
        SmartHologramDBHelper.deleteHistoryTable(db, history_contents.g_id);
        db.close();


    }


    /**
     * Downloads the main history list, merges in m_newHistory_list and reconciles each local entry
     * by save time; historyNewAsyncTask starts it.
     */
    private class historyAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpConnection httpcon = new HttpConnection(mContext);

            String strData = "uniq=" + ReturnSystemData.getInstance(mContext).getUniq() + "&app_gubun=1";
            String urlPath = "http://www.shop-host.example/history.asp";
            String m_data = "";
            // The uniq value and the app_gubun flag are encrypted through EncPostData and posted;
            // the response is parsed as a JSON array of History.
            m_data = httpcon.httpConnectionPostData(urlPath, EncPostData.getEncParam(mContext, strData));

            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                Type listType = null;
                listType = new TypeToken<List<History>>() {
                }.getType();
                // A parse failure leaves m_history_list null, which skips the reconciliation loop
                // below.
                m_history_list = gson.fromJson(m_data, listType);
            } catch (Exception e) {
                e.printStackTrace();
                e.getCause();
                m_history_list = null;
            }

            try {
                if (m_history_list != null) {

                    if (m_newHistory_list != null) {
                        for (int i = 0; i < m_newHistory_list.size(); i++) {
                            m_history_list.add(m_newHistory_list.get(i));
                        }
                    }

                    for (int i = 0; i < m_arrayList.size(); i++) {

                        int history = -1;

                        for (int j = 0; j < m_history_list.size(); j++) {

                            // Matches on save time against the server time; the first matching
                            // index is used.
                            if (m_arrayList.get(i).g_saveTime.equals(m_history_list.get(j).gettime())) {
                                history = j;
                                break;
                            }
                        }

                        // An entry with code type -1 and no server match is deleted from the
                        // database; every other entry is rewritten through saveDB.
                        if((m_arrayList.get(i).g_codeType == -1) && (history == -1)){

                            deleteDB(i);

                        }else{

                            saveDB(i, history);
                        }
                    }
                }

                // An empty response marks the download as not done, so clicks keep the checkCount
                // shift.
                if(m_data.equals("")){
                    downloadcheck = false;
                }else{

                    nullCheck = new boolean[m_arrayList.size()];

                    for(int i = 0; i < m_arrayList.size(); i++){
                        int countNull = 0;

                        for(int j = 0; j < m_history_list.size(); j++){

                            if(m_arrayList.get(i).g_saveTime.equals(m_history_list.get(j).gettime())){
                                m_equalCount++;

                            }else{
                                countNull++;
                            }
                        }

                        if(m_arrayList.get(i).g_codeType != -1){
                            m_equalCount++;
                            nullCheck[i] = false;
                        }else{
                            // countNull equal to size - 1 means exactly one server entry matched.
                            // With 4 server entries and one match, countNull is 3 and the flag is
                            // false; with no match it is 4 and the flag is true.
                            if((m_history_list.size()-1) == countNull){
                                nullCheck[i] = false;
                            }else{
                                nullCheck[i] = true;
                            }
                        }
                    }

                    downloadcheck = true;
                }

            } catch (Exception e) {
                // Any exception in the reconciliation resets downloadcheck and makes the task
                // return an empty string.
                e.printStackTrace();
                downloadcheck = false;
                m_data = "";
            }

            return m_data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: hides the download spinner and refreshes the list so rebuilt
            // contents and the new position mapping take effect.
            m_progress_history_down.setVisibility(View.GONE);

            try {
                m_listAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * First stage of the download: fetches the second history list into m_newHistory_list, then
     * starts historyAsyncTask, which does the merging.
     */
    private class historyNewAsyncTask  extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpConnection httpcon = new HttpConnection(mContext);

            String strData = "uniq=" + ReturnSystemData.getInstance(mContext).getUniq() + "&app_gubun=1";
            String urlPath = "http://api-host.example:8416/history.asp";
            String m_data = "";
            m_data = httpcon.httpConnectionPostData(urlPath, EncPostData.getEncParam(mContext, strData));

            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                Type listType = null;
                listType = new TypeToken<List<History>>() {
                }.getType();
                m_newHistory_list = gson.fromJson(m_data, listType);
            } catch (Exception e) {
                e.printStackTrace();
                e.getCause();
                m_newHistory_list = null;
            }

            try {
                // historyAsyncTask is started from this background thread whatever the parse
                // result was, so it runs even when m_newHistory_list is null.
                new historyAsyncTask().execute();
                if(m_newHistory_list == null ){
                    downloadcheck = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                downloadcheck = false;
                m_data = "";
            }

            return m_data;
        }

        @Override
        protected void onPostExecute(String result) {

            // The spinner is hidden here only when the list failed to parse; otherwise the
            // onPostExecute of historyAsyncTask hides it.
            if(m_newHistory_list == null){
                downloadcheck = false;
                m_progress_history_down.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }
    }
}
