/*
 * Robolectric tests of the device and app facts that ReturnSystemData reports: app version,
 * language, country names, Play services, the download folder, network state, the network alert
 * dialog and the encrypted device id. Every call goes through facts(), which fetches the instance
 * with getInstance(app). TestSupport.resetAppState runs before and after each test, so state left
 * by one test does not reach the next. The device-id test decrypts getUniq's output itself to
 * check the plain id inside it.
 */
package com.alsavex.lululun.utills;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alsavex.lululun.R;
import com.alsavex.lululun.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReturnSystemDataTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetAppState();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetAppState();
    }

    private ReturnSystemData facts() {
        return ReturnSystemData.getInstance(app);
    }

    /**
     * Decrypts with the scheme getUniq is expected to use: Base64 text, AES in CBC mode with PKCS5
     * padding, the key taken from the UTF-8 bytes of the aes256key string and a 16-byte zero IV.
     */
    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                app.getString(R.string.aes256key).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    @Test
    public void deviceFactsOfThisPhone() {
        // Expected values under the default test setup, which has an English locale and no Play
        // services.
        assertEquals("04.06.05", facts().getAppVersion());
        assertEquals("en", facts().getSystemLanguage());
        assertEquals("South Korea", facts().getCountryName("KR"));
        assertFalse(facts().checkPlayServices());

        // fileDownloadUrl returns the hiddenTag folder under external storage and also creates it,
        // as the isDirectory check shows.
        String folder = facts().fileDownloadUrl();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "hiddenTag").getPath(), folder);
        assertTrue(new File(folder).isDirectory());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        facts().showAlertNetworkDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.network_connect_check), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.please_chek_network), shadowOf(dialog).getMessage().toString());
        // The alert cannot be cancelled, so the positive button is the only way to close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void languageComesFromTheSystemOrTheSettingAndNamesCountriesInIt() {
        // A Japanese system locale is reported as jp, not ja, and country names come out in
        // Japanese.
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("jp", facts().getSystemLanguage());
        assertEquals("韓国", facts().getCountryName("KR"));
        // A language stored under SETTING_LANGUAGE overrides the system locale for both the code
        // and the country name.
        String[][] settings = {{"cn", "韩国"}, {"tw", "南韓"}};
        for (String[] setting : settings) {
            SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(app, SmartHologramSharedPrefrerence.SETTING_LANGUAGE, setting[0]);
            assertEquals(setting[0], facts().getSystemLanguage());
            assertEquals(setting[1], facts().getCountryName("KR"));
        }
    }

    @Test
    public void networkCountsOnlyWifiAndMobile() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Only Wi-Fi and mobile count; Ethernet gives false even when connected, and so does
        // having no active network.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        boolean[] counted = {true, true, false};
        for (int i = 0; i < types.length; i++) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals("network type " + types[i], counted[i], facts().checkNetwork());
        }
        connectivity.setActiveNetworkInfo(null);
        assertFalse(facts().checkNetwork());
    }

    @Test
    public void deviceIdNeedsPhoneStatePermissionAndFallsBackToAndroidId() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        // Without READ_PHONE_STATE, both ids are empty strings rather than a fallback value.
        assertEquals("", facts().getUniq());
        assertEquals("", facts().getUniqueId());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String uniq = facts().getUniq();
        // getUniq is the Base64 text of the encrypted device id, and getUniqueId wraps it as
        // 1_<uniq>_NULL.
        assertEquals("356938035643809", decrypt(uniq));
        assertEquals("1_" + uniq + "_NULL", facts().getUniqueId());

        // A phone without a real device id (all zeros) is known by its ANDROID_ID.
        TestSupport.resetAppState();
        shadowOf(telephony).setDeviceId("000000000000000");
        assertEquals("9774d56d682e549c", decrypt(facts().getUniq()));
    }
}
