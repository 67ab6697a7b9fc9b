/*
 * Holds the history table's name and column names, which the database helper uses, together with
 * the fields of one history record and more public string fields grouped by name prefix. The
 * defaults, -1 for ints and empty strings for text, give a new instance known values before any
 * are assigned.
 */
package com.alsavex.lululun.db.storage;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryStorage implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String DB_TABLE_NAME_HISTORY = "history_table";
    public static final String ID = "_id";
    public static final String CODE_TYPE = "code_type";
    public static final String RESULT_TYPE = "result_type";
    public static final String IMAGE = "image";
    public static final String TIME = "save_time";
    public static final String CONTENTS = "save_contents";

    /**
     * -1 lies below every _id that AUTOINCREMENT assigns, since those start at 1.
     */
    public int g_id = -1;
    /**
     * The helper's insert writes this to the code_type column as decimal text.
     */
    public int g_codeType = -1;
    public Bitmap g_image = null;
    public String g_resultType = "";
    public String g_saveTime = "";
    public String g_contents = "";
    public String g_resultListData = "";

    public String g_vcardName = "";
    public String g_vcardCompany = "";
    public String g_vcardTel = "";
    public String g_vcardEmail = "";
    public String g_vcardAddress = "";
    public String g_vcardUrl = "";
    public String g_vcardNote = "";
    public String g_vcardHandPhone = "";
    public String g_vcardFax = "";

    public String g_smsTel = "";
    public String g_smsNote = "";

    public String g_emailUrl = "";

    public String g_gpsLatitude = "";
    public String g_gpsLongitude = "";

    public String g_telNumber = "";

    public String g_urlUrl = "";
    /**
     * Unlike the string fields, this list starts as null rather than empty, so readers must check
     * for null before using it.
     */
    public ArrayList<String> g_urlArr = null;

    public String g_messageNote = "";
}
