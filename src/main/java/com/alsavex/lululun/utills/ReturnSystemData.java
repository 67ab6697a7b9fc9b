/*
 * Gathers device and app facts for the rest of the app through one shared instance that holds the
 * application context. It provides a download folder path on external storage, an encoded device
 * identifier, the app version name, a short language code, a country name in that language,
 * network and Play services status, and a no-network alert. The encoded identifier is computed
 * once and kept in a static field, so later calls reuse it. getSystemLanguage first reads the
 * saved language setting from SmartHologramSharedPrefrerence and only then falls back to the
 * system locale, and getCountryName builds on its result.
 */
package com.alsavex.lululun.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.alsavex.lululun.R;

import java.io.File;
import java.util.Locale;

public class ReturnSystemData {

    /** instance singletone **/

    private static volatile ReturnSystemData singletonInstance = null;

    public static final String FILE_DOWNLOAD_FOLDER_NAME = "hiddenTag";

    private Context context;

    /**
     * Cache of the encoded identifier, shared by all callers; the empty string means it is not yet
     * computed. After a failed encoding it holds "NULL", which is not empty, so encoding is not
     * tried again.
     */
    private static String imeiEnc = "";
    private static String macEnc = "";

    /**
     * Only the first call's context is used, and its application context is kept so the instance
     * does not hold an Activity; later calls ignore the argument.
     */
    public static ReturnSystemData getInstance(Context context) {
        if (singletonInstance == null) {
            synchronized (ReturnSystemData.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (singletonInstance == null)
                    singletonInstance = new ReturnSystemData(
                            context.getApplicationContext());
            }
        }

        return singletonInstance;
    }

    private ReturnSystemData(Context context) {
        this.context = context;

    }
    /** instance singletone end **/

    public String fileDownloadUrl() {
        // Builds the path <external storage>/hiddenTag and makes the folder if needed; the
        // returned path has no trailing separator.
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + FILE_DOWNLOAD_FOLDER_NAME;

        File directory = new File(filePath + File.separator);

        if (!directory.isDirectory()) {
            // The result of mkdirs is not checked, so the path is returned either way.
            directory.mkdirs();
        }

        return filePath;
    }

    // getUniq() - 암호화된 IMEI 반환
    public String getUniq() {
        String resultImei = "";
        // From Android 6.0 (M), READ_PHONE_STATE is granted at runtime, so the identifier is read
        // only when granted; otherwise the empty string is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                resultImei = getIMEI(context);
            }
        } else {
            resultImei = getIMEI(context);
        }

        return resultImei;
    }

    private String getIMEI(Context context) {
        if (imeiEnc.equals("")) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;

            if (tm != null) {
                imei = tm.getDeviceId();

                // A missing, empty or zero-prefixed device id falls back to the ANDROID_ID secure
                // setting.
                if (imei == null || imei.startsWith("0000000000000") || imei.equals("")) {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            try {
                // The raw id is encoded with the key from the aes256key string resource; if this
                // throws, the cache holds the marker "NULL".
                imeiEnc = AES256Cipher.AES_Encode(imei, context.getString(R.string.aes256key));
            } catch (Exception e) {
                e.printStackTrace();
                imeiEnc = "NULL";
            }
        }

        return imeiEnc;
    }

    /**
     * Returns the placeholder "NULL" in place of a MAC address.
     *
     * @param context
     * @return
     */
    private String getMacAddress(Context context) {
        macEnc = "NULL";

        return macEnc;
    }

    public String getUniqueId() {
        String uniqueId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Forms "1_" + encoded id + "_" + "NULL", e.g. "1_<encoded>_NULL"; without the
                // permission on M or later the result stays empty.
                uniqueId = "1_" + getIMEI(context) + "_" + getMacAddress(context);
            }
        } else {
            uniqueId = "1_" + getIMEI(context) + "_" + getMacAddress(context);
        }
        return uniqueId;
    }

    public String getAppVersion() {
        try {
            PackageManager pkgMgr = context.getPackageManager();
            PackageInfo mInfo = pkgMgr.getPackageInfo(context.getPackageName(), 0);
            return mInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so a lookup failure is rethrown as an unchecked
            // exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getSystemLanguage() {
        String settingLang = SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(context,
                SmartHologramSharedPrefrerence.SETTING_LANGUAGE);

        String getLang = "";

        // An unset preference reads as "" (the getter's default), which selects the system locale.
        if (settingLang.equals("") || settingLang == null || settingLang == "" || settingLang.equals(null)) {
            //널이면? 시스템 설정값
            Configuration config = context.getResources().getConfiguration();
            getLang = config.locale.getLanguage();

            PrintLog.PrintDebug("SettingLang : " + getLang);

            // A value with "_" is mapped by substring: any "ja" gives "jp"; "zh" picks "cn" or
            // "tw" by script (hans/hant), then by region, defaulting to "cn"; anything else keeps
            // the part before the first "_". For example "zh_hant_tw" gives "tw".
            if (getLang.contains("_")) {
                String lang[] = getLang.split("_");
                Boolean hans = getLang.toLowerCase(Locale.US).contains("hans");
                Boolean hant = getLang.toLowerCase(Locale.US).contains("hant");

                String getLangBuff = getLang.toLowerCase(Locale.US);


                if (getLangBuff.contains("ja")) {
                    getLang = "jp";
                } else if (getLangBuff.contains("zh")) {
                    if (hans) {
                        getLang = "cn";
                    } else if (hant) {
                        getLang = "tw";
                    } else if (getLangBuff.contains("cn")) {
                        getLang = "cn";
                    } else if (getLangBuff.contains("tw")) {
                        getLang = "tw";
                    } else {
                        getLang = "cn";
                    }

                } else {
                    getLang = lang[0].toLowerCase(Locale.US);
                }

            } else if (getLang.equals("zh")) {
                getLang = "cn";
            } else if (getLang.equals("ja")) {
                getLang = "jp";
            }
        } else {
            getLang = settingLang;
        }

        // Applied to both the saved and the system value, so a saved setting containing "ja" is
        // also returned as "jp".
        if (getLang.contains("ja")) {
            getLang = "jp";
        }

        PrintLog.PrintDebug("getLang : " + getLang);

        return getLang;
    }

    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // With no active network this is null; getType then throws, the exception is swallowed and
        // the flag stays false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isMobile = false, isWifi = false;

        try {
            isMobile = (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
        }

        try {
            isWifi = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
        }

        // Only mobile and Wi-Fi count as connected; any other connection type returns false.
        if (!isMobile && !isWifi) {
            return false;
        } else {
            return true;
        }
    }

    /** showAlertNetworkDialog() - 네트워크 체크 알림창 **/
    public void showAlertNetworkDialog(final Context context) {
        // 다이얼로그 생성
        AlertDialog.Builder alertDialogBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light device-default alert theme on Android 6.0 and later, dark device-default theme
            // before that.
            alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }

        // 다이얼로그 메세지 설정
        alertDialogBuilder.setMessage(R.string.please_chek_network);

        // 다이얼로그 제목 설정
        alertDialogBuilder.setTitle(R.string.network_connect_check);

        // 다이얼로그 바깥쪽 클릭 시 닫힐지 설정
        alertDialogBuilder.setCancelable(false);

        // 다이얼로그에 사용할 아이콘 설정
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        // "확인" 버튼 설정
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        // 다이얼로그 표시
        try {
            // Any exception from showing the dialog is printed and ignored, so the caller
            // continues without an alert.
            AlertDialog alertDialog = alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * coCode is a country code such as "KR"; the language comes from getSystemLanguage, so it may
     * be one of the app's own codes rather than an ISO code.
     */
    public String getCountryName(String coCode) {
        String getLang = getSystemLanguage();

        // "jp" is not an ISO language code, so it is turned back into "ja" before the Locale is
        // built. getDisplayCountry then names the country in that language, e.g. "KR" gives the
        // name of Korea written in Japanese. "cn" and "tw" are not either: they name it in
        // simplified and traditional Chinese.
        if (getLang.contains("jp")) {
            Locale locale = new Locale("ja", coCode);
            return locale.getDisplayCountry(locale);
        } else if (getLang.equals("cn") || getLang.equals("tw")) {
            Locale locale = new Locale("zh", coCode);
            return locale.getDisplayCountry(getLang.equals("tw") ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE);
        } else {
            // Any other code, such as "en" or "ko", is used directly as the Locale language.
            Locale locale = new Locale(getLang, coCode);
            return locale.getDisplayCountry(locale);
        }
    }

    /**
     * 구글 플레이 서비스 사용 가능 여부 확인
     *
     * @return true : 사용 가능, false : 사용 불가
     */
    public boolean checkPlayServices() {

        // Any result other than SUCCESS returns false, and no resolution dialog is shown.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }
}
