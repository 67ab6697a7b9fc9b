/*
 * Holds the key names the app uses for values in its default SharedPreferences, plus static
 * helpers that write and read string, boolean and int values under those keys. Each write opens
 * its own editor and calls commit, which saves synchronously on the calling thread. Reads return a
 * fixed default when the key is absent: empty string, false or 0. The helpers do not check which
 * type a key was stored with, so callers must use the same type for a key on both write and read.
 */
package com.alsavex.lululun.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stateless: every method takes a Context and goes through PreferenceManager's default preferences
 * file, so all keys share one namespace.
 */
public class SmartHologramSharedPrefrerence {
    /*SharePrefrence CONSTANT*/
    // 새 항목 표시
    public static final String HIDDEN_NEW = "scan_new";
    public static final String MICRO_NEW = "micro_new";
    // 이벤트
    public static final String NOTICE_NEW = "notice_new";
    public static final String QR_BARCODE_NEW = "qr_bar_new";
    // 푸시 텍스트
    public static final String PUSH_TITLE_TEXT = "push_title_text";
    public static final String PUSH_BODY_TEXT = "body_text";
    public static final String POPULAR_NEW = "popular_new";
    // 세팅값
    public static final String FULL_BADGE_COUNT = "full_badge";
    public static final String BELL_BADGE_COUNT = "bell_badge";
    public static final String ALERT_BADGE_COUNT = "alert_badge";
    public static final String FIRST_VIB = "first_vib";
    public static final String FIRST_RING = "first_ring";
    public static final String SET_VIB = "set_vib";
    public static final String SET_RING = "set_ring";
    public static final String STATUS_INFO = "status_info";
    public static final String USER_NO = "user_number";
    public static final String USER_ID = "";
    public static final String USER_PASSWORD = "point_code";
    //이미지경로
    public static final String PUSH_IMAGE_PATH = "push_image_path";
    public static final String FILE_PATH = "file_path";

    public static final String QR_POPUP_VISIBLE = "qr_popup_visible";
    public static final String WATER_MARK_POPUP_VISIBLE = "water_mark_popup_visible";
    public static final String IMAGE_QR_POPUP_VISIBLE = "image_qr_popup_visible";
    public static final String PUSH_POPUP_VISIBLE = "push_popup_visible";
    //저장테이블 이름
    public static final String SAVE_DB = "save_db";
    public static final String PUSH_INFO = "push_info";

    //오늘하루 보지않기체크
    public static final String TODAY = "TODAY";
    //카운터
    public static final String COUNTER = "counter";
    //팝업 광고 리스트
    public static final String AD_LIST = "ad_list";
    //히든팩 스캔시 저장리스트
    public static final String HIDDEN_PICK = "hidden_pick";
    //회원정보
    public static final String USER_ACCOUNT_CHECK = "user_account_check";
    public static final String USER_LOGIN_YN = "user_login_yn";
    public static final String USER_MASTER_NO = "user_master_no";
    public static final String USER_SNS_LOGIN_ACCOUNT="user_sns_login_account";
    public static final String USER_ACCOUNING_POINT = "user_accounting_point";
    public static final String USER_COUNTRY_CODE = "user_country_code";
    public static final String USER_COUNTRY_CHECK_YN = "user_country_check_yn";
    public static final String USER_BIRTHDAY = "user_birthday";
    public static final String USER_BIRTHDAY_CHECK_YN = "user_birthday_check_yn";
    public static final String USER_GENDER_CHECK = "user_gender_check";
    public static final String USER_GENDER_CHECK_YN = "user_gender_check_yn";
    public static final String USER_NICKNAME_CHECK = "user_nickname_check";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_TOTAL_POINT = "user_total_point";
    public static final String USER_DAILY_YN = "user_daily_yn";
    public static final String USER_SCHEDULED_POINT = "user_schduled_point";
    public static final String USER_USE_POINT = "user_use_point";
    public static final String USER_IMAGE_BYTEARRAY = "user_image_bytearray";
    public static final String USER_IMAGE_CHECK_YN = "user_image_check_yn";
    public static final String USER_MY_RANK ="user_my_rank";
    public static final String USER_G_RANK = "user_g_rank";
    public static final String USER_ADID = "user_adid";
    // 언어
    public static final String SAVE_Lang = "save_lang";
    /**
     * Read by ReturnSystemData.getSystemLanguage; leaving it unset means the device locale is
     * used.
     */
    public static final String SETTING_LANGUAGE  = "setting_language";

    public static final String GPS_SERVICE_AGREEMENT  ="gps_service_agreement";
    // popup PUSH
    public static final String PUSH_POPUP_GUBUN  ="gubun";
    public static final String PUSH_POPUP_ID  ="id";
    public static final String PUSH_POPUP_TERM  ="term";
    public static final String PUSH_POPUP_IMAGE_PATH  ="img_path";
    public static final String PUSH_POPUP_URL  ="url";
    public static final String PUSH_POPUP_BODY  ="body";


    public static void putSharePrefrerenceStringData(Context context, String id, String value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(id, value);
        // commit blocks until the value is written to disk and returns whether it succeeded; that
        // result is discarded here.
        prefs.commit();
    }

    public static String getSharePrefrerenceStringData(Context context, String id) {
        // Returns "" when the key is absent; a key stored with another type makes getString throw
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(id, "");
    }

    public static void putSharePrefrerenceBooleanData(Context context, String id, boolean value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(id, value);
        prefs.commit();
    }

    public static boolean getSharePrefrerenceBooleanData(Context context, String id) {
        // Defaults to false when unset, so a stored false and a missing value look the same.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(id, false);
    }

    public static void putSharePrefrerenceIntData(Context context, String id, int value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putInt(id, value);
        prefs.commit();
    }

    public static int getSharePrefrerenceIntData(Context context, String id) {
        // Defaults to 0 when unset, so a stored 0 and a missing value look the same.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(id, 0);
    }

    /**
     * Despite the name, stores a single int exactly as putSharePrefrerenceIntData does, so either
     * getter reads a value written under the same key.
     */
    public static void putSharePrefrerenceArrayData(Context context, String id, int value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putInt(id, value);
        prefs.commit();
    }

    /**
     * Same read as getSharePrefrerenceIntData: one int, or 0 if absent.
     */
    public static int getSharePrefrerenceArrayData(Context context, String id) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(id, 0);
    }
}
