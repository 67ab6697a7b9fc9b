/*
 * Robolectric tests drive ScanActivity through its whole flow: a launch with a decode type, the
 * permission request being granted or refused, fake camera preview frames, and then a check of
 * which screen opens and what the static StaticData and ScanActivity fields hold afterwards. setUp
 * registers one back camera and turns GPS on before each test. tearDown clears the camera list and
 * every static field a scan writes, because static fields outlive a single test. The helpers must
 * run in a fixed order: launch, then openCamera, then frame and scanUntilResult, since frame reads
 * the preview size from the camera that openCamera opens. Location checks compare intent extras
 * against the LAT/LON fix that gps(true) installs.
 */
package com.alsavex.lululun.scan;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.TestSupport;
import com.alsavex.lululun.history.HistoryActivity;
import com.alsavex.lululun.popup.ServicePopup;
import com.alsavex.lululun.popup.SetGpsPopup;
import com.alsavex.lululun.popup.infoPopup;
import com.alsavex.lululun.result.ResultWebChromActivity;
import com.alsavex.lululun.result.StaticData;
import com.alsavex.lululun.utills.CommonData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Order matters here: permissionRequest compares the request with this array element by
     * element, and the grant results passed to onRequestPermissionsResult line up with it by
     * index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    /**
     * URL that the image-tag payload carries in its second field; the first test expects it back
     * in ScanActivity.IMAGE_QR_OLD_URL.
     */
    private static final String TAG_URL = "http://www.qr-service.example/app/mobile_result.asp";
    /**
     * Coordinates of the fake GPS fix; assertOpened expects these exact values, within 1e-9, in
     * the extras of the opened screen.
     */
    private static final double LAT = 37.5665, LON = 126.978;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller of the most recent launch only, so pause, resume and destroy in a test
     * act on the latest scanner.
     */
    private ActivityController<ScanActivity> controller;

    @Before
    public void setUp() {
        TestSupport.resetAppState();
        // A single back-facing camera with id 0 and 90-degree orientation gives the scanner a
        // camera to open; ShadowCamera keeps this list in static state, which is why tearDown
        // clears it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Every test starts with GPS on and a fix; the GPS-popup test turns it off afterwards.
        gps(true);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        // These statics outlive a test, and clearing them keeps one test's scan result, key or
        // decode type from showing up in the next.
        ScanActivity.m_servicePopup = null;
        ScanActivity.IMAGE_QR_OLD_URL = ScanActivity.IMAGE_QR_OLD_SUB_URL = ScanActivity.aes = StaticData.scanresult = null;
        ScanActivity.g_DecodeType = -1;
        StaticData.scanindex = 0;
        StaticData.scanimg = null;
        CommonData.DISPLAY_WIDTH = CommonData.DISPLAY_HEIGHT = 0;
    }

    /** GPS on with a last known fix, or every provider off and no fix. */
    private void gps(boolean on) {
        var lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // The network provider stays off in both cases, so GPS is the only location source and
        // gps(false) leaves no provider at all.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? fix : null);
    }

    /** A returning user: permissions granted and the agreement stored by an earlier run. */
    private void returningUser() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(app, "gps_service_agreement", "true");
    }

    /** Starts the scanner with the intent MainActivity's QR-reader tab sends. */
    private ScanActivity launch() {
        Intent intent = new Intent(app, ScanActivity.class).putExtra("decode_type", 2);
        controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // Runs tasks posted during setup, such as the permission request or a popup, before the
        // caller checks for them.
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpened(Class<?> screen, Intent intent, String lat, String lon) {
        // The intent must target the given screen class and carry the fix under the given extra
        // names; a missing extra reads as 0 and fails the check.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(LAT, intent.getDoubleExtra(lat, 0), 1e-9);
        assertEquals(LON, intent.getDoubleExtra(lon, 0), 1e-9);
    }

    private static ScanSurfaceView surface(ScanActivity a) {
        return a.findViewById(R.id.surfaceview);
    }

    /** The system creates the preview surface and gives it its size: the camera opens. */
    private static ShadowCamera openCamera(ScanActivity a) {
        var holder = shadowOf(surface(a)).getFakeSurfaceHolder();
        // Iterates over a copy of the callback list, so a callback that adds or removes callbacks
        // while it runs cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The 320x470 size reaches surfaceChanged, which is where the camera is expected to open;
        // if it does not, the assertion below fails.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        idle();
        assertNotNull("camera opened", surface(a).m_camera);
        return Shadow.extract(surface(a).m_camera);
    }

    /** An NV21 frame of the preview size, carrying RTADEC<payload> in its luminance plane. */
    private static byte[] frame(ScanActivity a, String payload) {
        Camera.Size size = surface(a).m_camera.getParameters().getPreviewSize();
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes, so a
        // 640x480 preview gives 460800 bytes. The size comes from the open camera, so openCamera
        // must run first.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        if (payload != null) {
            byte[] marker = ("RTADEC" + payload).getBytes(StandardCharsets.US_ASCII);
            // The marker starts halfway through the luminance plane, for example at byte 153600 of
            // a 640x480 frame; with a null payload the frame stays all zero and holds nothing to
            // find.
            System.arraycopy(marker, 0, frame, size.width * size.height / 2, marker.length);
        }
        return frame;
    }

    /** The camera keeps delivering this frame until the scanner opens a screen. */
    private static Intent scanUntilResult(ScanActivity a, ShadowCamera camera, byte[] frame) {
        ShadowActivity shadow = shadowOf(a);
        TestSupport.waitFor("the result screen", () -> {
            // The frame is fed again on each check, so a decode that needs more than one frame
            // still completes; peek leaves the started intent in place so the line below can take
            // it.
            camera.invokePreviewCallback(frame);
            return shadow.peekNextStartedActivity() != null;
        });
        return shadow.getNextStartedActivity();
    }

    /** The scanner asks for the three permissions; the system's dialog opens. */
    private static ShadowActivity.PermissionsRequest permissionRequest(ScanActivity a) {
        var request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Takes the system permission dialog's started intent off the queue, so later checks see
        // only screens the scanner itself opens.
        shadowOf(a).getNextStartedActivity();
        return request;
    }

    @Test
    public void scanningAnImageTagOpensTheResultWithTextLocationAndThumbnail() {
        ScanActivity a = launch();
        var request = permissionRequest(a);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // 0 is PERMISSION_GRANTED, given for each of the three permissions in the order of
        // PERMISSIONS.
        a.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0});
        idle();
        ShadowCamera camera = openCamera(a);

        camera.invokePreviewCallback(frame(a, null)); // taken, nothing found: scanning goes on
        // For the payload 1HT-0001|<url>|key1, the leading 1 and the three '|' fields are expected
        // to give the result text HT-0001, the stored URL and the key key1, as asserted below.
        Intent result = scanUntilResult(a, camera, frame(a, "1HT-0001|" + TAG_URL + "|key1"));

        assertOpened(ResultWebChromActivity.class, result, "LAT", "LON");
        assertEquals("HT-0001", StaticData.scanresult);
        assertEquals(ScanActivity.DECODE_TYPE_IMAGE_QR, StaticData.scanindex);
        assertEquals(TAG_URL, ScanActivity.IMAGE_QR_OLD_URL);
        assertEquals("key1", ScanActivity.aes);
        // A thumbnail starting with bytes 0xFF 0xD8 is JPEG data.
        assertEquals((byte) 0xFF, StaticData.scanimg[0]);
        assertEquals((byte) 0xD8, StaticData.scanimg[1]);
        // The scanner finishes itself once it has started the result screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void microTagsGiveTheirSecondFieldAndWideModeTheWideTypes() {
        returningUser();
        // {wide, payload, text, type}
        Object[][] cases = {
                {false, "2x17,y42||k", "y42", ScanActivity.DECODE_TYPE_MICRO},
                {true, "1HT-0002||k", "HT-0002", ScanActivity.DECODE_TYPE_WIDE_QR},
                {true, "2x17,y43||k", "y43", ScanActivity.DECODE_TYPE_MICRO_WIDE},
        };
        // Each case launches a fresh scanner. A payload starting with 2, such as 2x17,y42, is
        // expected to yield its second comma field (y42), and wide mode turns image tags into
        // WIDE_QR and micro tags into MICRO_WIDE. Statics are not cleared between cases, but every
        // scan overwrites scanresult and scanindex before they are checked.
        for (Object[] c : cases) {
            ScanActivity a = launch();
            ShadowCamera camera = openCamera(a);
            View normal = a.findViewById(R.id.btn_normal), wide = a.findViewById(R.id.btn_wide);
            // Normal mode starts selected and disabled, so only the other button can be pressed;
            // clicking wide swaps both states.
            assertTrue(normal.isSelected() && !normal.isEnabled() && !wide.isSelected() && wide.isEnabled());
            if ((Boolean) c[0]) {
                wide.performClick();
                assertTrue(wide.isSelected() && !wide.isEnabled() && !normal.isSelected() && normal.isEnabled());
            }

            scanUntilResult(a, camera, frame(a, (String) c[1]));

            assertEquals(c[2], StaticData.scanresult);
            assertEquals(c[3], StaticData.scanindex);
        }
    }

    @Test
    public void flashRingAndVibrateTogglesAreKeptAndApplied() {
        returningUser();
        ScanActivity a = launch();
        ShadowCamera camera = openCamera(a);
        View flash = a.findViewById(R.id.btn_flash), ring = a.findViewById(R.id.btn_ring);
        // Before the first scan both signals are on and stored so.
        assertTrue(ring.isSelected() && a.findViewById(R.id.btn_vib).isSelected() && !flash.isSelected());
        assertTrue(SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(app, "set_ring"));
        assertTrue(SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(app, "set_vib"));

        // Each flash click toggles the open camera between torch and off.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, surface(a).m_camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, surface(a).m_camera.getParameters().getFlashMode());
        // Turning ring off writes the preference at once, before any scan happens.
        ring.performClick();
        assertFalse(ring.isSelected());
        assertFalse(SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(app, "set_ring"));

        scanUntilResult(a, camera, frame(a, "1HT-0003||k"));
        // Vibration stays on and lasts 500 ms, and because ring is off the dingdong sound is never
        // played.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The sound pool is private, so the test reaches it by reflection through mSoundManager.
        ShadowSoundPool sounds = Shadow.extract(ReflectionHelpers.getField(
                ReflectionHelpers.getField(a, "mSoundManager"), "mSoundPool"));
        assertFalse(sounds.wasResourcePlayed(R.raw.dingdong));

        // After that first scan the next scanner restores the stored choices.
        ScanActivity next = launch();
        // The new scanner reads set_ring and set_vib back from preferences instead of resetting
        // both to on.
        assertFalse(next.findViewById(R.id.btn_ring).isSelected());
        assertTrue(next.findViewById(R.id.btn_vib).isSelected());
        next.findViewById(R.id.btn_vib).performClick();
        assertFalse(SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(app, "set_vib"));
    }

    @Test
    public void refusingAPermissionClosesTheScanner() {
        ScanActivity a = launch();
        var request = permissionRequest(a);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // The third result, -1 (PERMISSION_DENIED) for READ_PHONE_STATE, is enough to close the
        // scanner even though the other two permissions were granted.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, -1});
        assertTrue(a.isFinishing());
        // No screen is opened on refusal; the system dialog's intent was already consumed by
        // permissionRequest.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void gpsOffShowsTheGpsPopupWithSettingsAndClose() {
        returningUser();
        // Called after returningUser, so the agreement is stored but location is off.
        gps(false);
        ScanActivity a = launch();

        Dialog popup = getLatestDialog();
        assertTrue(popup instanceof SetGpsPopup && popup.isShowing());
        assertEquals(a.getString(R.string.title_dis_gps), ((TextView) popup.findViewById(R.id.gps_title)).getText().toString());
        popup.findViewById(R.id.btn_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The settings button both starts the location settings screen and dismisses the popup.
        assertFalse(popup.isShowing());

        // Back from the settings with the location still off: the popup again; close ends the scanner.
        controller.pause().resume();
        // Resuming runs the GPS check again; location is still off, so a new SetGpsPopup is
        // expected.
        idle();
        popup = getLatestDialog();
        assertTrue(popup instanceof SetGpsPopup && popup.isShowing());
        popup.findViewById(R.id.btn_close_popup).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void serviceAgreementAgreeStoresItAndStartsScanningCancelCloses() {
        // Permissions are granted but no agreement is stored, so the scanner asks for the
        // agreement first.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ScanActivity first = launch();
        assertTrue(getLatestDialog() instanceof ServicePopup && getLatestDialog().isShowing());
        getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(first.isFinishing());
        // The first scanner is torn down before launch replaces controller, which then points only
        // at the second scanner.
        controller.pause().stop().destroy();

        // Cancel stored nothing, so the second scanner shows the agreement again.
        ScanActivity a = launch();
        ShadowCamera camera = openCamera(a);
        Dialog agreement = getLatestDialog();
        assertTrue(agreement instanceof ServicePopup && agreement.isShowing());
        camera.invokePreviewCallback(frame(a, "1HT-0004||k"));
        idle();
        // A frame carrying a tag, fed while the agreement is still open, must not lead to any
        // screen.
        assertNull("no scanning before the agreement", shadowOf(a).getNextStartedActivity());

        agreement.findViewById(R.id.btn_agree).performClick();
        // Agree stores the string "true", the same value returningUser writes for later runs.
        assertEquals("true", SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(app, "gps_service_agreement"));
        scanUntilResult(a, camera, frame(a, "1HT-0004||k"));
        assertEquals("HT-0004", StaticData.scanresult);
    }

    @Test
    public void infoButtonAndTheTwentySecondPopupCarryTheLocationHistoryButtonOpensHistory() {
        returningUser();
        ScanActivity a = launch();
        ShadowCamera camera = openCamera(a);

        // The info button passes the fix under gps_lat and gps_lon, unlike the result screen's LAT
        // and LON.
        a.findViewById(R.id.qr_btn).performClick();
        assertOpened(infoPopup.class, shadowOf(a).getNextStartedActivity(), "gps_lat", "gps_lon");

        camera.invokePreviewCallback(frame(a, null));
        // An empty frame starts scanning; after 20 seconds of main-looper time with no result, the
        // info popup opens on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertOpened(infoPopup.class, shadowOf(a).getNextStartedActivity(), "gps_lat", "gps_lon");

        a.findViewById(R.id.btn_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening history also stops the camera preview.
        assertFalse(camera.isPreviewing());
    }
}
