/*
 * Binds the history screen's list rows to entries held on HistoryActivity, and adds one trailing
 * footer row with two buttons that open AdvertisePageActivity. getCount stores the row total in
 * the activity's max field, and getView compares its 1-based row number with that max to decide
 * whether to return the footer, so getCount must run before getView for the same data. Rows are
 * filled from local entries alone, or, when downloadcheck is set, by matching each local entry's
 * save time against m_history_list. The first download-mode bind reloads the entries from the
 * database and trims them to 15. The list, counters and flags all live on the activity and are
 * read and written here.
 */
package com.alsavex.lululun.history;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.db.storage.HistoryStorage;
import com.alsavex.lululun.utills.ConvertData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseAdapter that keeps no list of its own: every count and row is read from the activity
 * passed to the constructor, so changes to that activity's fields show up on the next getCount or
 * getView.
 */
public class HistoryListAdapter extends BaseAdapter {

    /**
     * Owning activity. It supplies the data list, mode flags and counters, and it is finished if
     * binding a row throws.
     */
    private HistoryActivity m_context;
    /**
     * Layout resource inflated for ordinary rows; the footer uses its own layout instead.
     */
    private int m_layout;
    private LayoutInflater m_inflater;

    public HistoryListAdapter(HistoryActivity context, int layout) {
        this.m_context = context;
        this.m_layout = layout;
        // Inflater obtained once from the activity and reused for every row and for the footer.
        this.m_inflater = (LayoutInflater)m_context.getSystemService(m_context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Returns the data rows plus one footer row, and stores the same total in m_context.max for
     * getView. Example outside download mode: 10 entries with checkCount 3 give max 10 - 3 + 1 =
     * 8, so rows 0 to 6 show entries and row 7 is the footer. When no data rows remain, max is 1
     * and 0 is returned, so the footer is never shown alone.
     */
    @Override
    public int getCount() {
        // With an empty list the progress indicator is hidden here, because getView will not be
        // called to hide it.
        if(m_context.m_arrayList.size() == 0) {
            m_context.m_progress_history.setVisibility(View.GONE);
            m_context.max = 0;
            return 0;
        } else {
            // The data row count depends on the mode. It is the list size minus checkCount outside
            // download mode. In download mode it is the full list with deletecheck set, else
            // m_equalCount.
            if (m_context.downloadcheck) {
                if(m_context.deletecheck) {
                    // Download mode with deletecheck counts every entry in the list, plus the
                    // footer.
                    m_context.max = m_context.m_arrayList.size() + 1;
                    if(m_context.max == 1) {
                        return 0;
                    } else {
                        return m_context.m_arrayList.size() + 1;
                    }
                } else {
                    // Without deletecheck, the count comes from m_equalCount instead of the list
                    // size; an m_equalCount of 0 gives 0 rows, footer included.
                    m_context.max = m_context.m_equalCount + 1;
                    if(m_context.max == 1) {
                            return 0;
                    } else {
                        return m_context.m_equalCount + 1;
                    }
                }
            } else {
                if(m_context.deletecheck) {
                    // Both deletecheck cases outside download mode subtract checkCount, the number
                    // of leading entries that getView skips by offsetting its index.
                    m_context.max = m_context.m_arrayList.size() - m_context.checkCount + 1;
                    if(m_context.max == 1) {
                        return 0;
                    } else {
                        return m_context.m_arrayList.size() - m_context.checkCount + 1;
                    }
                }
                else {
                    m_context.max = m_context.m_arrayList.size() - m_context.checkCount + 1;
                    if(m_context.max == 1) {
                        return 0;
                    } else {
                        return m_context.m_arrayList.size() - m_context.checkCount + 1;
                    }
                }

            }
        }
    }

    /**
     * Uses i as a direct index into m_arrayList, without the checkCount offset that getView adds
     * outside download mode.
     */
    @Override
    public Object getItem(int i) {
        return m_context.m_arrayList.get(i);
    }

    /**
     * The row position doubles as the id, so ids are not tied to stored records.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * These view fields are reassigned on every getView call, so they only point at the row
     * currently being bound.
     */
    private ImageView m_imageView;
    private TextView m_titleText;
    private TextView m_resultTypeTextView; //일반, 경고, 모조, vacrd(명함), gps, sms, message ,HT 문서
    private TextView m_dateTextView;

    /**
     * Type key of the row being bound: a digit string from the server record in download mode, or
     * the text before '=' in local mode.
     */
    private String checkwmoption;
    /**
     * Footer view, inflated the first time it is needed and then returned for the footer position
     * every time.
     */
    private View bottomView;

    /**
     * Fills one row, or returns the footer when the 1-based row number equals m_context.max. Any
     * exception in the binding logic, such as a missing marker in stored contents or an unmatched
     * server record, is caught at the end and finishes the activity. After binding, the progress
     * indicator is hidden based on the final, possibly shifted, entry index.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // position is the entry index actually shown and can be shifted later, while i becomes the
        // 1-based row number.
        int position = i;

        try {
            if(view == null) {
                view = m_inflater.inflate(m_layout, viewGroup, false);
            } else {
                // A recycled view that is the footer has the footer layout, which lacks the row's
                // text and image views, so a fresh row is inflated instead of reusing it.
                if(bottomView != null) {
                    if(view == bottomView) {
                        view = m_inflater.inflate(m_layout, viewGroup, false);
                    }
                }
            }

            String g_saveTime = "";
            String g_contents = "";

            // i becomes 1-based so it can be compared with max, which counts the footer. With max
            // 8, row index 7 gives i 8 and returns the footer.
            i++;
            if (i == m_context.max) {
                if (bottomView == null) {
                    // Inflated once; later footer requests return the same view along with its
                    // listeners.
                    bottomView = m_inflater.inflate(R.layout.history_list_bottom, viewGroup, false);
                    RelativeLayout brandBtn = (RelativeLayout) bottomView.findViewById(R.id.btn_brand_bottom);
                    brandBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 브랜즈 스토어
                            Intent intent = new Intent(m_context, AdvertisePageActivity.class);
                            // Both buttons open the same activity. They differ only in the URL
                            // string resource, and the second also passes an extra loading_popup
                            // value.
                            intent.putExtra("url",m_context.getString(R.string.brands_url));
                            m_context.startActivity(intent);
                        }
                    });
                    RelativeLayout storeBtn = (RelativeLayout) bottomView.findViewById(R.id.btn_store_bottom);
                    storeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 숨은 픽
                            Intent intent = new Intent(m_context, AdvertisePageActivity.class);
                            intent.putExtra("url",m_context.getString(R.string.hiddenpick_url));
                            intent.putExtra("loading_popup","loading_popup");
                            m_context.startActivity(intent);
                        }
                    });
                }
                return bottomView;
            } else {
                m_titleText = (TextView) view.findViewById(R.id.txt1);
                m_resultTypeTextView = (TextView) view.findViewById(R.id.txt3);
                // The color, and the visibility set below, are reset because a recycled row may
                // still carry red text or a hidden label from an earlier entry.
                m_resultTypeTextView.setTextColor(Color.BLACK);
                m_imageView = (ImageView) view.findViewById(R.id.img);
                m_dateTextView = (TextView) view.findViewById(R.id.txt2);

                // Download mode: local entries are paired with server records in m_history_list by
                // matching their save time strings.
                if(m_context.downloadcheck && !m_context.m_history_list.equals(null)) {

                    // -1 means no server record has been matched for this entry yet.
                    int checkTime = -1;

                    // Runs only on the first download-mode bind. firstcheck is cleared at once, so
                    // later binds reuse the reloaded list.
                    if (m_context.firstcheck) {
                        m_context.firstcheck = false;
                        // The activity's list is replaced rather than cleared, so any other holder
                        // of the old list keeps the old entries.
                        m_context.m_arrayList = null;
                        m_context.m_arrayList = new ArrayList<>();

                        SmartHologramDBHelper mDbHelper = SmartHologramDBHelper.getInstance(m_context);
                        SQLiteDatabase db = mDbHelper.getWritableDatabase();

                        SmartHologramDBHelper.createHistoryTable(db);

                        // Reads every column of every row, with no filter or ordering.
                        Cursor cr = db.query(
                                "history_table",
                                new String[]{
                                        "_id",
                                        "code_type",
                                        "result_type",
                                        "image",
                                        "save_time",
                                        "save_contents",
                                }, null, null, null, null, null);

                        // On an empty table moveToFirst fails and isAfterLast is already true, so
                        // no entry is added.
                        cr.moveToFirst();
                        while (!cr.isAfterLast()) {
                            HistoryStorage tmp = new HistoryStorage();

                            tmp.g_id = cr.getInt(0);    // id
                            // code_type is stored as text and parsed here; a non-numeric value
                            // throws and ends up in the outer catch.
                            tmp.g_codeType = Integer.parseInt(cr.getString(1));
                            tmp.g_resultType = cr.getString(2);
                            // Each stored image blob is decoded to a bitmap before trimming, so
                            // every row's image is in memory during the reload.
                            tmp.g_image = ConvertData.convertByteArrayToBitmap(cr.getBlob(3));
                            tmp.g_saveTime = cr.getString(4);
                            tmp.g_contents = cr.getString(5);

                            // Inserting at index 0 reverses the cursor order, so the row the
                            // cursor returns last ends up first in the list.
                            m_context.m_arrayList.add(0, tmp);
                            cr.moveToNext();
                        }

                        // Keeps at most 15 entries. Those past index 14 are deleted from both the
                        // database and the list, walking from the end so each removal leaves the
                        // lower indexes unchanged. Example: 18 entries delete indexes 17, 16 and
                        // 15, leaving 15.
                        if (m_context.m_arrayList.size() > 15) {
                            for (int a = m_context.m_arrayList.size(); a > 15; a--) {
                                SmartHologramDBHelper.deleteHistoryTable(db, m_context.m_arrayList.get(a - 1).g_id);
                                m_context.m_arrayList.remove(a - 1);
                            }
                        }

                        // The cursor and database are closed only after trimming, because the
                        // deletes use the same handle.
                        cr.close();
                        db.close();
                    }

                    // 로컬 기록의 저장 시간과 서버 기록의 시간을 대조하여 위치값을 찾음
                    for (int a = 0; a < m_context.m_history_list.size(); a++) {
                        // Finds the first server record whose time string equals this entry's save
                        // time. With an empty m_history_list the loop does not run and checkTime
                        // stays -1.
                        if (m_context.m_arrayList.get(position).g_saveTime.equals(m_context.m_history_list.get(a).gettime())) {
                            checkTime = a;
                            break;
                        } else if (a == m_context.m_history_list.size() - 1) {

                            checkTime = -1;

                        }
                    }

                    // A code_type of -1 marks an entry whose title and label come from the matched
                    // server record; other entries are decoded from their own stored contents.
                    if (m_context.m_arrayList.get(position).g_codeType == -1) {

                        if (checkTime == -1) {

                            // nullCountCheck lives on the activity; it starts again at each bind,
                            // so a row shows the same entry however often it is rebound.
                            m_context.nullCountCheck = 1;

                            // 다음 항목부터 건너뛸 위치를 계산
                            position = i;
                            // Starting at i, one past the original position, the loop walks over
                            // entries whose nullCheck flag is true and stops at the first false
                            // one. Example: position 2 gives i 3; with nullCheck[3] true and
                            // nullCheck[4] false, nullCountCheck reaches 2 and position becomes 3
                            // + 1 = 4. If no false flag is found before the end of the list,
                            // position stays at i.
                            for (int a = position; a < m_context.m_arrayList.size(); a++) {
                                if (!m_context.nullCheck[a]) {

                                    position += m_context.nullCountCheck - 1;
                                    break;
                                } else {
                                    m_context.nullCountCheck++;
                                }
                            }

                            // The match is tried again for the shifted position. If it still
                            // fails, checkTime stays -1 and the get(checkTime) calls below throw
                            // into the outer catch.
                            for (int a = 0; a < m_context.m_history_list.size(); a++) {
                                if (m_context.m_arrayList.get(position).g_saveTime.equals(m_context.m_history_list.get(a).gettime())) {
                                    checkTime = a;
                                    break;
                                }
                            }
                        }

                        // Both text views are made visible again because option 1 URL rows hide
                        // the label, and this may be a recycled view.
                        m_titleText.setVisibility(View.VISIBLE);
                        m_resultTypeTextView.setVisibility(View.VISIBLE);

                        m_imageView = (ImageView) view.findViewById(R.id.img);
                        // The image comes from the local entry, while the date and the text come
                        // from the server record.
                        m_imageView.setImageBitmap(m_context.m_arrayList.get(position).g_image);

                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                        format1.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                        // The server time string is read as epoch milliseconds and shown in the
                        // Asia/Seoul zone, whatever the device zone is.
                        String dateText = format1.format(new Date(Long.parseLong(m_context.m_history_list.get(checkTime).gettime())));
                        m_dateTextView.setText(dateText);

                        checkwmoption = m_context.m_history_list.get(checkTime).getwmpotion();
                        m_resultTypeTextView.setTextColor(Color.BLACK);

                        // The option digit from the server record picks which record fields fill
                        // the title and which string resource labels the row. A value outside 1 to
                        // 7 leaves the title and label as the recycled view had them.
                        if (checkwmoption.equals("1")) {
                            m_titleText.setText(m_context.m_history_list.get(checkTime).getdata());
                            // Any data containing http counts as a URL in the non-business case.
                            boolean isUrl = m_context.m_history_list.get(checkTime).getdata().contains("http");
                            String condition = m_context.m_history_list.get(checkTime).getcondition();

                            // Local contents containing isBiz switch to the valid and invalid
                            // labels. Conditions 1 and 2 both show the invalid label, and any
                            // other condition leaves the label text unchanged.
                            if (m_context.m_arrayList.get(position).g_contents.contains("isBiz") == true) {
                                if (condition.equals("0")) {
                                    m_resultTypeTextView.setText(m_context.getString(R.string.vaild));
                                    m_resultTypeTextView.setTextColor(Color.parseColor("#00a500"));
                                } else if (condition.equals("1")) {
                                    m_resultTypeTextView.setText(m_context.getString(R.string.invaild));
                                    m_resultTypeTextView.setTextColor(Color.RED);
                                } else if (condition.equals("2")) {
                                    m_resultTypeTextView.setText(m_context.getString(R.string.invaild));
                                    m_resultTypeTextView.setTextColor(Color.RED);
                                }
                            } else {
                                // For URL data the title is replaced with the literal URL and the
                                // label is hidden.
                                if (isUrl) {
                                    m_titleText.setText("URL");
                                    m_resultTypeTextView.setVisibility(View.GONE);
                                } else {
                                    if (condition.equals("0")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.txt_genuine));
                                        m_resultTypeTextView.setTextColor(Color.parseColor("#00a500"));
                                    } else if (condition.equals("1")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.warning));
                                        m_resultTypeTextView.setTextColor(Color.RED);
                                    } else if (condition.equals("2")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.txt_imitation));
                                        m_resultTypeTextView.setTextColor(Color.RED);
                                    } else {
                                        // A condition outside 0 to 2 shows a fixed label text in
                                        // black.
                                        m_resultTypeTextView.setText("HiddenTag");
                                    }
                                }
                            }
                        } else if (checkwmoption.equals("2")) {
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));
                            m_titleText.setText(m_context.m_history_list.get(checkTime).getname());
                        } else if (checkwmoption.equals("3")) {
                            m_titleText.setText(m_context.m_history_list.get(checkTime).getdata());
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_email));
                        } else if (checkwmoption.equals("4")) {
                            // The coordinates are shown as raw strings from the record, without
                            // formatting.
                            m_titleText.setText("lat : " + m_context.m_history_list.get(checkTime).getlat() + " lon : " + m_context.m_history_list.get(checkTime).getlon());
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_gps));
                        } else if (checkwmoption.equals("5")) {
                            m_titleText.setText(m_context.m_history_list.get(checkTime).getdata());
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_tel));
                        } else if (checkwmoption.equals("6")) {
                            // Option 6 titles the row with the phone number field, while option 7
                            // uses the data field; both use the SMS label.
                            m_titleText.setText(m_context.m_history_list.get(checkTime).gettel());
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_sms));
                        } else if (checkwmoption.equals("7")) {
                            m_titleText.setText(m_context.m_history_list.get(checkTime).getdata());
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_sms));
                        }
                    } else {
                        // Local decoding path: the title and label come from markers inside the
                        // entry's own contents.
                        m_imageView.setImageBitmap(m_context.m_arrayList.get(position).g_image);
                        g_saveTime = m_context.m_arrayList.get(position).g_saveTime;

                        // The save time is parsed in the device default zone and formatted again
                        // the same way, so only the separator between date and time changes. A
                        // parse failure leaves d null, and the getTime call throws into the outer
                        // catch.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
                        Date d = null;
                        try {
                            d = sdf.parse(g_saveTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Long millis = d.getTime();
                        String dateText = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(millis));
                        m_dateTextView.setText(dateText);

                        g_contents = m_context.m_arrayList.get(position).g_contents; // 받은 데이터(디테쿠션값)

                        /*리절 넣어주는 로직*/

                        if (g_contents.contains("Rurl") == true) {
                            // Each marker branch cuts the contents with String.split, which takes
                            // regular expressions, and keeps one fixed piece. A missing delimiter
                            // makes the array too short and throws into the outer catch. The
                            // markers are checked in this order, so contents that hold several
                            // markers are decoded by the first one listed.
                            boolean hasSrno = g_contents.contains("srno");
                            if (hasSrno == true) {
                                // Example: contents holding srno=AB12;code give the title AB12.
                                // Without srno, the title is the literal URL.
                                String srnoParts[] = g_contents.split("srno=");
                                String serialParts[] = srnoParts[1].split(";code");
                                g_contents = serialParts[0];
                            } else {
                                g_contents = "URL";
                            }
                            m_resultTypeTextView.setText("HiddenTag");
                        } else if (g_contents.contains("Rcard") == true) {
                            // Takes the first ';'-separated segment and keeps the text after N: in
                            // it.
                            String segments[] = g_contents.split(";");
                            String nameParts[] = segments[0].split("N:");
                            g_contents = nameParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));
                        } else if (g_contents.contains("Remail") == true) {
                            // The text before ;code: is narrowed to what follows Remail:, and then
                            // to what follows M:.
                            String codeParts[] = g_contents.split(";code:");
                            String emailParts[] = codeParts[0].split("Remail:");
                            String addressParts[] = emailParts[1].split("M:");
                            g_contents = addressParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_email));
                        } else if (g_contents.contains("Rgps") == true) {
                            String codeParts[] = g_contents.split("code:");
                            String gpsParts[] = codeParts[0].split("Rgps:");
                            String coordinates[] = gpsParts[1].split(",");
                            // Only the first two comma-separated values are kept, joined with a
                            // space. For example, Rgps:1.5,2.5 gives 1.5 2.5.
                            g_contents = coordinates[0] + " " + coordinates[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_gps));
                        } else if (g_contents.contains("Rtel") == true) {
                            String codeParts[] = g_contents.split(";code:");
                            String telParts[] = codeParts[0].split("T:");
                            g_contents = telParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_tel));
                        } else if (g_contents.contains("Rsms") == true) {
                            // The SMS title is the first ';'-separated field after Rsms:.
                            String codeParts[] = g_contents.split("code:");
                            String smsParts[] = codeParts[0].split("Rsms:");
                            String smsFields[] = smsParts[1].split(";");
                            g_contents = smsFields[0];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_sms));
                        } else if (g_contents.contains("Rmsg") == true) {
                            String codeParts[] = g_contents.split("code:");
                            String msgParts[] = codeParts[0].split("Rmsg:");
                            g_contents = msgParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_message));
                        } else if (checkTime == -1) {
                            // Everything after NVcard is parsed as a JSON object that holds
                            // per-language flags and names. A parse failure leaves jsonObj null,
                            // and the name lookups below then throw into the outer catch.
                            String vcardParts[] = g_contents.split("NVcard");
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(vcardParts[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String today_lang = null;
                            try {
                                today_lang = SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(m_context, "save_lang");
                            } catch (Exception e) {
                                today_lang = "en";
                                e.printStackTrace();
                            }
                            // The saved language is reduced to cn, jp, ko or en. Any value
                            // containing zh maps to cn, and a value containing none of cn, jp or
                            // ko maps to en. Example: zh-TW becomes cn and fr becomes en.
                            if (today_lang.contains("zh")) {
                                today_lang = "cn";
                            } else {
                                if (!(today_lang.contains("cn") || today_lang.contains("jp") || today_lang.contains("ko"))) {
                                    today_lang = "en";
                                }
                            }
                            int langFlag = 0;

                            try {
                                // A missing or non-integer key leaves langFlag at 0, which selects the
                                // English name.
                                langFlag = jsonObj.getInt(today_lang);
                            } catch (Exception e) {

                            } //lang값


                            // A nonzero flag for the language selects the key made of the language
                            // plus name, such as cnname; otherwise enname is used.
                            if (langFlag == 0) {
                                g_contents = jsonObj.getString("enname");
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));

                            } else {
                                g_contents = jsonObj.getString(today_lang + "name");
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));
                            }
                        } else {
                            // Clearing both views stops a recycled row from showing the text of a
                            // previous entry.
                            g_contents = null;
                            m_resultTypeTextView.setText(null);
                        }
                        m_titleText.setText(g_contents);
                    }
                } else {
                    // Local mode: there is no server list, so each entry is decoded from its
                    // stored contents alone.
                    m_resultTypeTextView.setTextColor(Color.BLACK);
                    m_resultTypeTextView.setVisibility(View.VISIBLE);

                    // Entries before checkCount are skipped, matching getCount's size minus
                    // checkCount. With checkCount 2, row 0 shows entry 2.
                    position = position + m_context.checkCount;

                    m_imageView.setImageBitmap(m_context.m_arrayList.get(position).g_image);


                    // Here code_type -1 entries store epoch milliseconds as the save time, and
                    // their contents as a kind=value&&value... string.
                    if (m_context.m_arrayList.get(position).g_codeType == -1) {
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                        format1.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                        Log.d("timeaaa", "" + m_context.m_arrayList.get(position).g_saveTime);
                        // Shown in the Asia/Seoul zone, like the server time in download mode.
                        String dateText = format1.format(new Date(Long.parseLong(m_context.m_arrayList.get(position).g_saveTime)));
                        Log.d("timeaaa", dateText);
                        m_dateTextView.setText(dateText);

                        // "종류=값&&값..." 형식의 저장 데이터를 해석
                        try {
                            m_resultTypeTextView.setTextColor(Color.BLACK);
                            // Only the piece after the first '=' is used, so any later '=' cuts
                            // the values short. Example: gps=1.5&&2.5 gives the kind gps and the
                            // values 1.5 and 2.5, shown as lat : 1.5 lon : 2.5.
                            String kindAndValues[] = m_context.m_arrayList.get(position).g_contents.split("=");
                            checkwmoption = kindAndValues[0];
                            String values[] = kindAndValues[1].split("&&");

                            // For iqr, values[0] is the condition and values[1] is the data used
                            // as the title.
                            if (checkwmoption.equals("iqr")) {
                                m_titleText.setText(values[1]);
                                boolean isUrl = values[1].contains("http");
                                String condition = values[0];

                                // Exactly eight values select the valid and invalid labels;
                                // conditions 1 and 2 both show invalid.
                                if (values.length == 8) {
                                    if (condition.equals("0")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.vaild));
                                        m_resultTypeTextView.setTextColor(Color.parseColor("#00a500"));
                                    } else if (condition.equals("1")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.invaild));
                                        m_resultTypeTextView.setTextColor(Color.RED);
                                    } else if (condition.equals("2")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.invaild));
                                        m_resultTypeTextView.setTextColor(Color.RED);
                                    }
                                } else if (isUrl) {
                                    m_resultTypeTextView.setText(m_context.getString(R.string.title_url));
                                    m_titleText.setText("URL");
                                    m_resultTypeTextView.setVisibility(View.GONE);
                                } else {
                                    if (condition.equals("0")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.txt_genuine));
                                        m_resultTypeTextView.setTextColor(Color.parseColor("#00a500"));
                                    } else if (condition.equals("1")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.warning));
                                        m_resultTypeTextView.setTextColor(Color.RED);
                                    } else if (condition.equals("2")) {
                                        m_resultTypeTextView.setText(m_context.getString(R.string.txt_imitation));
                                        m_resultTypeTextView.setTextColor(Color.RED);
                                    } else {
                                        m_resultTypeTextView.setText("HiddenTag");
                                    }
                                }
                            } else if (checkwmoption.equals("vcard")) {
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));
                                // The vcard title is the seventh value, so fewer than seven values
                                // throw into the inner catch.
                                m_titleText.setText(values[6]);
                            } else if (checkwmoption.equals("email")) {
                                m_titleText.setText(values[0]);
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_email));
                            } else if (checkwmoption.equals("gps")) {
                                m_titleText.setText("lat : " + values[0] + " lon : " + values[1]);
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_gps));
                            } else if (checkwmoption.equals("tel")) {
                                m_titleText.setText(values[0]);
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_tel));
                            } else if (checkwmoption.equals("sms")) {
                                m_titleText.setText(values[0]);
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_sms));
                            } else if (checkwmoption.equals("message")) {
                                m_titleText.setText(values[0]);
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_message));
                            }
                        } catch (Exception e) {
                            // Parse errors are caught here, so the activity is not finished. The
                            // row, which may be a recycled one, shows no title or label.
                            e.printStackTrace();
                            e.getCause();
                            m_titleText.setText(null);
                            m_resultTypeTextView.setText(null);
                        }
                    } else {
                        // Same save time handling as the download-mode local path: a parse failure
                        // leaves d null and throws at getTime.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
                        Date d = null;
                        try {
                            d = sdf.parse(m_context.m_arrayList.get(position).g_saveTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Long millis = d.getTime();
                        String dateText = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(millis));
                        m_dateTextView.setText(dateText);

                        g_contents = m_context.m_arrayList.get(position).g_contents; // 받은 데이터(디테쿠션값)

    			/*리절 넣어주는 로직*/
                        if (g_contents.contains("Rurl") == true) {
                            boolean hasSrno = g_contents.contains("srno");
                            if (hasSrno == true) {
                                String srnoParts[] = g_contents.split("srno=");
                                String serialParts[] = srnoParts[1].split(";code");
                                g_contents = serialParts[0];
                            } else {
                                g_contents = "URL";
                            }
                            m_resultTypeTextView.setText("HiddenTag");
                        } else if (g_contents.contains("Rcard") == true) {
                            String segments[] = g_contents.split(";");
                            String nameParts[] = segments[0].split("N:");
                            g_contents = nameParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));
                        } else if (g_contents.contains("Remail") == true) {
                            String codeParts[] = g_contents.split(";code:");
                            String emailParts[] = codeParts[0].split("Remail:");
                            String addressParts[] = emailParts[1].split("M:");
                            g_contents = addressParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_email));
                        } else if (g_contents.contains("Rgps") == true) {
                            String codeParts[] = g_contents.split("code:");
                            String gpsParts[] = codeParts[0].split("Rgps:");
                            String coordinates[] = gpsParts[1].split(",");
                            g_contents = coordinates[0] + " " + coordinates[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_gps));
                        } else if (g_contents.contains("Rtel") == true) {
                            String codeParts[] = g_contents.split(";code:");
                            String telParts[] = codeParts[0].split("T:");
                            g_contents = telParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_tel));
                        } else if (g_contents.contains("Rsms") == true) {
                            String codeParts[] = g_contents.split("code:");
                            String smsParts[] = codeParts[0].split("Rsms:");
                            String smsFields[] = smsParts[1].split(";");
                            g_contents = smsFields[0];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_sms));
                        } else if (g_contents.contains("Rmsg") == true) {
                            String codeParts[] = g_contents.split("code:");
                            String msgParts[] = codeParts[0].split("Rmsg:");
                            g_contents = msgParts[1];
                            m_resultTypeTextView.setText(m_context.getString(R.string.title_message));
                        } else {
                            // NVcard 명함: 설정 언어에 맞는 이름을 표시
                            String vcardParts[] = g_contents.split("NVcard");
                            // The language reduction and the name lookup below work as in the
                            // download-mode NVcard branch.
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(vcardParts[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String today_lang = null;
                            try {
                                today_lang = SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(m_context, "save_lang");
                            } catch (Exception e) {
                                today_lang = "en";
                                e.printStackTrace();
                            }
                            if (today_lang.contains("zh")) {
                                today_lang = "cn";
                            } else {
                                if (!(today_lang.contains("cn") || today_lang.contains("jp") || today_lang.contains("ko"))) {
                                    today_lang = "en";
                                }
                            }
                            int langFlag = 0;

                            try {
                                langFlag = jsonObj.getInt(today_lang);
                            } catch (Exception e) {

                            } //lang값


                            if (langFlag == 0) {
                                g_contents = jsonObj.getString("enname");
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));

                            } else {
                                g_contents = jsonObj.getString(today_lang + "name");
                                m_resultTypeTextView.setText(m_context.getString(R.string.title_vcard));
                            }
                        }
                        // g_contents may be a decoded name, serial, address or coordinate pair,
                        // depending on which marker matched.
                        m_titleText.setText(g_contents);
                    }
                }

            }
        } catch (Exception e) {
            // Any exception while binding finishes the activity, so one bad entry closes the whole
            // history screen.
            e.printStackTrace();
            e.getCause();
            m_context.finish();
        }

        // The progress indicator is hidden once the last row (lists under 4) or an entry from 3 on
        // has been bound. This uses position after any shift or offset above.
        if(m_context.m_arrayList.size() < 4) {
            // Example: with 3 entries, the indicator is hidden when entry index 2 is bound.
            if (position == m_context.m_arrayList.size() - 1) {
                m_context.m_progress_history.setVisibility(View.GONE);

            }
        } else {
            // Example: with 10 entries, binding any entry index from 3 up hides it. The footer
            // returns early and never reaches this check.
            if(position >= 3) {
                m_context.m_progress_history.setVisibility(View.GONE);
            }
        }

        // Returns the row view; the footer case has already returned bottomView above.
        return view;
    }
}
