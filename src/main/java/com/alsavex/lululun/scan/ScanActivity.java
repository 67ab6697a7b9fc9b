/*
 * Runs a portrait camera screen that decodes image codes from preview frames with a native
 * detector, then opens a result screen with the decoded text, a thumbnail of the frame and the
 * device's coordinates. onResume checks permissions, builds the layout and starts a location
 * lookup, either through the fused location provider when Play services are available or by
 * polling Gpsinfo through uiHandler. Decoding starts only once the location agreement is stored as
 * "true", a location path has reported in and the camera exists; decodestart then installs a
 * preview callback that hands one frame at a time to a background thread. That thread posts
 * THREAD_STOP to uiHandler on success, which leads to moveResult, while a failed frame reopens the
 * gate for the next one. Per-visit flags are reset in onResume, and handler messages, popups, the
 * camera and location updates are released in onPause and onDestroy.
 */
package com.alsavex.lululun.scan;

import ScanTag.ndk.det.DetNDK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.alsavex.lululun.R;
import com.alsavex.lululun.history.HistoryActivity;
import com.alsavex.lululun.popup.ServicePopup;
import com.alsavex.lululun.popup.SetGpsPopup;
import com.alsavex.lululun.popup.infoPopup;
import com.alsavex.lululun.result.ResultWebChromActivity;
import com.alsavex.lululun.result.StaticData;
import com.alsavex.lululun.service.Gpsinfo;
import com.alsavex.lululun.utills.ApplicationController;
import com.alsavex.lululun.utills.CommonData;
import com.alsavex.lululun.utills.PrintLog;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;
import com.alsavex.lululun.utills.SoundManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Implements Camera.AutoFocusCallback so that each autofocus completion can schedule the next
 * attempt through mFocusHandler, which keeps focus cycling while scanning.
 */
@SuppressLint("InflateParams")
public class ScanActivity extends Activity implements Camera.AutoFocusCallback {

    /**
     * Assigned on the background thread started in onCreate, inside googleanalytics().
     */
    private Tracker mTracker; //google analytics용 tracker

    /**
     * Created in setItem with the scan sound registered under id 1, which moveResult plays when
     * isSetRing is on.
     */
    private SoundManager mSoundManager;
    /**
     * Replaced whenever mainThreadSetFocus swaps the frame background between the normal and wide
     * animations; the old one is stopped first so it doesn't keep running.
     */
    private AnimationDrawable scanAnimation;
    private TextView buttonTip1, buttonTip2, txtScanTip, back_btn_string;

    /**
     * Mirror the "first_vib" preference: false until a scan has succeeded, which makes
     * setQRTypeBeforeCheck turn sound and vibration on by default.
     */
    private boolean isFirstVib, isFirstRing;
    /**
     * User choices for vibration and sound on a successful scan, persisted as "set_vib" and
     * "set_ring" and toggled by funcBtnClickListener.
     */
    private boolean isSetVib = false, isSetRing = false;

    private LinearLayout m_backButton; // back button
    /**
     * Flipped on every getRTADecResult call, so successive frames reach joyNdkMat with alternating
     * true and false.
     */
    private boolean isWarpchange = false;

    /**
     * Created lazily in setGoogleLocationSetting and set back to null by stopLocationUpdates, so
     * each visit builds a new client.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Request code for the location-settings resolution dialog; onActivityResult finishes the
     * screen when the user cancels it.
     */
    private final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Result of checkPlayServices() taken in onCreate; true selects the fused location path and
     * false the Gpsinfo polling path, and moveResult also uses it to pick which coordinates to
     * send. It is static, so every instance shares it.
     */
    public static boolean checkPlayService;
    /**
     * decodestart guards decodestart() so it runs once per visit; locationstart stops
     * checkPermission from starting a second location lookup; timer lets decodeImageQR schedule
     * the hints and the info popup once; gpscheck is set only by the Gpsinfo path and checkArea
     * requires it before it starts decoding.
     */
    private boolean gpscheck = false, decodestart, timer = true, locationstart;

    /**
     * Request code for the combined CAMERA, ACCESS_FINE_LOCATION and READ_PHONE_STATE request;
     * onRequestPermissionsResult reads the grant results in that order.
     */
    public final int APP_PERMISSION_CAMERA_LOCATION = 123456;

    /**
     * Delay in milliseconds before the first scan tip and before each later one.
     */
    private final int SCAN_SHOW_TIME = 3000;

    private ImageButton btnFalsh; // falsh button
    private ImageButton btnNormal;
    private ImageButton btnWide;
    private ImageButton btnVib;
    private ImageButton btnRing;

    Context mContext;

    private ImageView m_img_amin = null;
    private ImageView infopopup_btn;
    private ImageView popupBtn;

    /**
     * Holds the camera (m_camera) and its g_cameraAble flag; almost every camera call here goes
     * through it and checks m_camera for null first.
     */
    private ScanSurfaceView m_surfaceView = null;

    /**
     * Preview frame size, read from the camera parameters in checkArea. getRTADecResult copies
     * width × height bytes per frame, so both stay 0 until checkArea has run.
     */
    private int m_previewWidth = 0;
    private int m_previewHeight = 0;
    /**
     * Crop rectangle in preview pixel coordinates that checkArea derives from the on-screen scan
     * frame and getRTADecResult passes to joyNdkMat.
     */
    private int m_previewNDKImageWidth = 0;
    private int m_previewNDKImageHeight = 0;
    private int m_previewNDKImageX = 0;
    private int m_previewNDKImageY = 0;

    /**
     * Latest preview frame, stored by the preview callback only while m_camerach is true. After a
     * successful decode the gate stays closed, so setdbImg still finds the decoded frame here when
     * it builds the thumbnail.
     */
    private byte[] m_cameraCaptureByteArray = null;

    /**
     * Single slot for whichever location popup is up (loading, location info or turn-on-GPS); each
     * path dismisses or replaces it rather than stacking popups.
     */
    private SetGpsPopup m_gpsPopup = null;
    /**
     * Location-agreement popup; static, so onPause and onDestroy set it to null after dismissing
     * it.
     */
    public static ServicePopup m_servicePopup;
    /**
     * Last coordinates from either location path; in the Gpsinfo branch of LOCATION_INFO_CHECK a
     * latitude of 0 counts as having no fix yet.
     */
    private double gps_lat;
    private double gps_long;

    private Bitmap pictureBitmap = null;
    /**
     * Holds the full-quality JPEG of the frame built in setdbImg; onDestroy closes it.
     */
    ByteArrayOutputStream out;

    /**
     * Thumbnail JPEG bytes from setdbImg, handed to StaticData.scanimg in moveResult before this
     * field is cleared.
     */
    byte[] dbimg = null;
    /**
     * Result kind, written by the decode thread in getRTADecResult and read on the main thread in
     * moveResult, which passes it on as StaticData.scanindex and then resets it to 0.
     */
    public static int g_DecodeType = -1;

    /**
     * Filled from the detector's QRAuthResult on a positive result: entry 0 goes to
     * IMAGE_QR_OLD_URL, entry 1 to aes, and the sub URL is a copy of the first.
     */
    public static String IMAGE_QR_OLD_URL;
    public static String IMAGE_QR_OLD_SUB_URL;
    public static String aes;

    /**
     * Values stored in g_DecodeType. getRTADecResult sets IMAGE_QR or MICRO according to the
     * detector it used, and in mode 1 turns them into WIDE_QR or MICRO_WIDE.
     */
    public static final int DECODE_TYPE_QR = 0x01;
    public static final int DECODE_TYPE_IMAGE_QR = 0x02;
    public static final int DECODE_TYPE_MICRO = 0x03;
    public static final int DECODE_TYPE_WM_NDK = 0x04;
    public static final int DECODE_TYPE_CKNB_QR = 0x05;
    public static final int DECODE_TYPE_WIDE_QR = 0x06;
    public static final int DECODE_TYPE_MICRO_WIDE = 0x07;

    public static final String DECODE_TYPE = "decode_type";
    /**
     * Message code that makes uiHandler call checkArea.
     */
    public static final int CHECKAREA = 14;

    private int mIqrMode = CommonData.MODE_IQR; // 0:normal, 1: wide

    private int realWidth, realHeight;

    private String start_flag;

    //tip 보여주기
    private int[] tipRes = {
            R.string.txt_scan_tip1
            , R.string.txt_scan_tip2
            , R.string.txt_scan_tip3
    };

    /**
     * Tip box backgrounds indexed by TIP_BOX_COLOR_WHITE and TIP_BOX_COLOR_RED; tipTxtColor uses
     * the same indexes, giving black text on the white box and white text on the red one.
     */
    private int[] tipBoxRes = {
            R.drawable.tip_white
            , R.drawable.tip_red
    };

    private int[] tipTxtColor = {
            Color.BLACK
            , Color.WHITE
    };

    /**
     * uiHandler message codes. Every code goes to one Handler, so these and CHECKAREA, THREAD_STOP
     * and the codes below must all stay distinct.
     */
    public final int SCAN_TIP_SHOW = 7, SCAN_TIP_CHANGE_COLOR = 8, LOCATION_INFO_CHECK = 10;
    
    private final int THREAD_STOP = 13;

    public final int SHOW_POPUP = 15, HIDE_BUTTONTIP2 = 16, SHOW_BUTTONTIP2 = 17, LOADING_TIMER = 18;
    public final int TIP_BOX_COLOR_WHITE = 0, TIP_BOX_COLOR_RED = 1;
    /**
     * Milliseconds: the Gpsinfo poll interval while the location-info popup is up, the poll
     * interval while waiting for a network fix, and the pause between autofocus attempts.
     */
    private final int LOCATION_CHECK_TIME = 2000, LOCATION_VALUE_CHECK_TIME = 500, DECODE_DELAY_TIME = 100, FOCUS_DELAY_TIME = 1800;
    /**
     * The only message code mFocusHandler handles.
     */
    private final int AUTO_FOCUS = 1;

    /**
     * Most recent decode worker; a new one starts for each frame that passes the m_camerach gate.
     */
    private Thread decodethread;

    /**
     * Fixes portrait full-screen, records the real display size, and builds the location callback
     * and uiHandler. Camera, layout and location start later, from onResume through
     * checkPermission.
     */
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getRealMetrics counts the system bar areas too, so realWidth and realHeight are the full
        // panel size that setDisplaySize later copies into CommonData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            realWidth = dm.widthPixels;
            realHeight = dm.heightPixels;
        }

        gps_lat = 0.0;
        gps_long = 0.0;

        mContext = this;

        // Runs for each batch of fused location updates. Every fix cancels the 20 s LOADING_TIMER,
        // records the coordinates, clears the loading popup and, when the agreement is stored and
        // decoding hasn't started, begins decoding.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    uiHandler.removeMessages(LOADING_TIMER);
                    gps_lat = location.getLatitude();
                    gps_long = location.getLongitude();

                    if (m_gpsPopup != null && m_gpsPopup.isShowing()) {
                        m_gpsPopup.dismiss();
                        m_gpsPopup = null;
                    }


                    if (SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")
                            && !decodestart && m_surfaceView.m_camera != null) {
                        decodestart();
                    }
                }
            }
        };


        // Analytics runs off the main thread, so getting the tracker and sending the hit don't
        // hold up onCreate.
        new Thread(new Runnable() {
            public void run() {
                googleanalytics();
            }
        }).start();

        // Created here on the main thread, so every message is handled on the UI thread, where
        // views and dialogs may be touched. That includes THREAD_STOP, which the decode thread
        // sends.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECKAREA:
                        checkArea();
                        break;

                    case SCAN_TIP_SHOW:
                        // Dropping queued copies keeps a single tip cycle running even when
                        // showTip is called more than once.
                        uiHandler.removeMessages(SCAN_TIP_SHOW);
                        scanTipShow();
                        break;

                    case SCAN_TIP_CHANGE_COLOR:
                        scanTipColorChange(msg.arg1);
                        break;

                    // Gpsinfo polling path, used without Play services. It posts itself again
                    // every 500 ms while waiting for a network fix, or every 2000 ms while the
                    // location-info popup is up. It stops posting once a location is read, GPS is
                    // off, or the 15 s wait runs out.
                    case LOCATION_INFO_CHECK: {
                        try {
                            locationstart = true;
                            if (gps == null) gps = new Gpsinfo(mContext);

                            // No location yet while GPS is reported on: keep waiting for a fix.
                            if (gps.getLocation() == null && gps.isGpsEnabled()) {
                                if (gps.isGpsNetworkEnabled()) {
                                    long currentTime = System.currentTimeMillis();
                                    // Marks the start of the wait. onResume resets the field, so the
                                    // 15 s limit counts from the first check since the screen came
                                    // back.
                                    if (checkloading == 0) {
                                        checkloading = currentTime;
                                    }

                                    // After more than 15 s without a fix, e.g. a first check at t
                                    // and this one at t + 15001 ms, the loading popup gives way to
                                    // a non-cancellable alert whose OK button closes the screen,
                                    // and no further check is posted.
                                    if (currentTime - checkloading > 15000) {
                                        if (m_gpsPopup != null) {
                                            if (m_gpsPopup.isShowing()) {
                                                m_gpsPopup.dismiss();
                                            }
                                        }

                                        AlertDialog.Builder alertDialog;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            alertDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                                        } else {
                                            alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                                        }
                                        alertDialog.setCancelable(false);
                                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                        alertDialog.setPositiveButton(mContext.getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });

                                        String message = mContext.getString(R.string.gps_failed);
                                        alertDialog.setMessage(message);
                                        alertDialog.show();
                                    } else {
                                        // popup visible
                                        if (m_gpsPopup != null) {
                                            // A new loading popup is created only when none is
                                            // showing, so the repeated 500 ms checks keep the same
                                            // one on screen.
                                            if (!m_gpsPopup.isShowing()) {
                                                m_gpsPopup = new SetGpsPopup(ScanActivity.this, SetGpsPopup.MODE_SET_LOCATION_LOADING);
                                                try {
                                                    m_gpsPopup.show();
                                                } catch (Exception e) {
                                                    m_gpsPopup = null;
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            m_gpsPopup = new SetGpsPopup(ScanActivity.this, SetGpsPopup.MODE_SET_LOCATION_LOADING);
                                            try {
                                                m_gpsPopup.show();
                                            } catch (Exception e) {
                                                m_gpsPopup = null;
                                                e.printStackTrace();
                                            }
                                        }
                                        uiHandler.sendEmptyMessageDelayed(LOCATION_INFO_CHECK, LOCATION_VALUE_CHECK_TIME);
                                    }
                                } else {
                                    // Network location is off: ask the user to change the location
                                    // settings. That popup's settings button also stops this
                                    // polling (see setLoationInfoListner).
                                    if (m_gpsPopup != null) {
                                        if (!m_gpsPopup.isShowing()) {
                                            m_gpsPopup = new SetGpsPopup(ScanActivity.this, setLoationInfoListner, SetGpsPopup.MODE_SET_LOCATION_INFO);
                                            try {
                                                m_gpsPopup.show();
                                            } catch (Exception e) {
                                                m_gpsPopup = null;
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        m_gpsPopup = new SetGpsPopup(ScanActivity.this, setLoationInfoListner, SetGpsPopup.MODE_SET_LOCATION_INFO);
                                        try {
                                            m_gpsPopup.show();
                                        } catch (Exception e) {
                                            m_gpsPopup = null;
                                            e.printStackTrace();
                                        }
                                    }
                                    uiHandler.sendEmptyMessageDelayed(LOCATION_INFO_CHECK, LOCATION_CHECK_TIME);
                                }
                            } else {
                                // Reached when Gpsinfo already has a location or GPS is reported
                                // off.
                                if (!gps.isGpsEnabled()) {
                                    // GPS off and no coordinates yet: ask the user to turn GPS on.
                                    // If coordinates were already recorded, scanning may start
                                    // without GPS.
                                    if (gps_lat == 0) {
                                        if (m_gpsPopup != null) {
                                            if (m_gpsPopup.isShowing()) {
                                                m_gpsPopup.dismiss();
                                            }
                                            m_gpsPopup = null;
                                        }

                                        m_gpsPopup = new SetGpsPopup(ScanActivity.this, popupListner, SetGpsPopup.MODE_TURN_ON_GPS);

                                        if (!gps.isGpsEnabled()) {
                                            try {
                                                m_gpsPopup.show();
                                            } catch (Exception e) {
                                                m_gpsPopup = null;
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        gpscheck = true;
                                        if (SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")
                                                && !decodestart && m_surfaceView.m_camera != null) {
                                            decodestart();
                                        }
                                    }
                                } else {
                                    // GPS on and a location available: clear any popup, take the
                                    // coordinates and start decoding if the agreement and camera
                                    // allow it.
                                    gpscheck = true;

                                    // popup distroy
                                    if (m_gpsPopup != null) {
                                        if (m_gpsPopup.isShowing()) {
                                            m_gpsPopup.dismiss();
                                        }
                                        m_gpsPopup = null;
                                    }

                                    location = gps.getGPSLocation();
                                    gps_lat = location.getLatitude();
                                    gps_long = location.getLongitude();

                                    if (SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")
                                            && !decodestart && m_surfaceView.m_camera != null) {
                                        decodestart();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    // Success path from the decode thread. It stops the focus, hint, popup and
                    // polling messages and frame delivery, then hands the result to moveResult. If
                    // that throws, a retry alert closes the screen.
                    case THREAD_STOP: {
                        mFocusHandler.removeMessages(AUTO_FOCUS);
                        uiHandler.removeMessages(SHOW_POPUP);
                        uiHandler.removeMessages(HIDE_BUTTONTIP2);
                        uiHandler.removeMessages(SHOW_BUTTONTIP2);
                        uiHandler.removeMessages(LOCATION_INFO_CHECK);

                        try {
                            m_surfaceView.m_camera.setPreviewCallback(null);
                            String scanResult = (String) msg.obj;
                            moveResult(scanResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showAlertView();
                        }
                    }
                    break;
                    // Sent 20 s after the first decode attempt of a visit; opens the info popup
                    // with the current coordinates unless onPause or THREAD_STOP removed it first.
                    case SHOW_POPUP:
                        uiHandler.removeMessages(SHOW_POPUP);
                        try {
                            Intent popupintent = new Intent(ScanActivity.this, infoPopup.class);
                            popupintent.putExtra("gps_lat", gps_lat);
                            popupintent.putExtra("gps_lon", gps_long);
                            startActivity(popupintent);
                            overridePendingTransition(0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Hides tip2. It ends the sequence that
                    // SHOW_BUTTONTIP2 starts.
                    case HIDE_BUTTONTIP2:
                        uiHandler.removeMessages(HIDE_BUTTONTIP2);
                        try {
                            buttonTip2.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Swaps the first hint for the second and hides it 2 s later; decodeImageQR
                    // showed the first hint 2 s earlier.
                    case SHOW_BUTTONTIP2:
                        uiHandler.removeMessages(SHOW_BUTTONTIP2);
                        try {
                            buttonTip1.setVisibility(View.GONE);
                            buttonTip2.setVisibility(View.VISIBLE);
                            uiHandler.sendEmptyMessageDelayed(HIDE_BUTTONTIP2, 2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Fused-path timeout, queued 20 s ahead by setGoogleLocationSetting. Reaching
                    // it means no fix arrived, so the screen shows an alert whose OK finishes the
                    // activity.
                    case LOADING_TIMER:
                        try {
                            uiHandler.removeMessages(LOADING_TIMER);
                            if (m_gpsPopup != null && m_gpsPopup.isShowing()) {
                                m_gpsPopup.dismiss();
                                m_gpsPopup = null;
                            }

                            AlertDialog.Builder alertDialog;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                alertDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            } else {
                                alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                            }
                            alertDialog.setCancelable(false);
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.setPositiveButton(mContext.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });

                            String message = mContext.getString(R.string.gps_failed);
                            alertDialog.setMessage(message);
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
        // Decided once per creation; onResume, the permission result and moveResult read it
        // afterwards.
        checkPlayService = ReturnSystemData.getInstance(mContext).checkPlayServices();
    }

    /**
     * Does nothing until the Gpsinfo path has created gps.
     */
    protected void stopgpsinfo() {
        if (gps != null) gps.stopUsingGPS();
    }

    /**
     * Clears the per-visit flags so that a returning user gets a fresh location lookup, a new 15 s
     * wait and a new hint sequence, then restarts everything through checkPermission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        decodestart = false;
        locationstart = false;
        checkloading = 0;
        timer = true;

        checkPermission();
    }

    /**
     * Undoes what onResume started. It stops GPS, the focus loop and pending messages, and
     * dismisses popups. It detaches the preview callback before releasing the camera through
     * surfaceDestroyed so no frame arrives during teardown, then stops fused updates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopgpsinfo();
        mFocusHandler.removeMessages(AUTO_FOCUS);

        timer = false;
        uiHandler.removeMessages(SHOW_POPUP);
        uiHandler.removeMessages(HIDE_BUTTONTIP2);
        uiHandler.removeMessages(SHOW_BUTTONTIP2);
        uiHandler.removeMessages(LOCATION_INFO_CHECK);
        uiHandler.removeMessages(LOADING_TIMER);

        if (m_gpsPopup != null) {
            if (m_gpsPopup.isShowing()) m_gpsPopup.dismiss();
            m_gpsPopup = null;
        }

        if (m_servicePopup != null) {
            if (m_servicePopup.isShowing()) m_servicePopup.dismiss();
            m_servicePopup = null;
        }

        if (m_surfaceView != null && m_surfaceView.m_camera != null && m_surfaceView.g_cameraAble) {
            m_surfaceView.m_camera.setPreviewCallback(null);
            m_surfaceView.surfaceDestroyed(m_surfaceView.getHolder());
        }
        stopLocationUpdates();
    }

    /**
     * Repeats most of the onPause teardown and also closes out; each step checks for null or only
     * removes pending messages.
     */
    @Override
    protected void onDestroy() {
        pictureBitmap = null;

        super.onDestroy();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopgpsinfo();
        mFocusHandler.removeMessages(AUTO_FOCUS);
        uiHandler.removeMessages(LOCATION_INFO_CHECK);

        if (m_gpsPopup != null) {
            if (m_gpsPopup.isShowing()) m_gpsPopup.dismiss();
            m_gpsPopup = null;
        }

        if (m_servicePopup != null) {
            if (m_servicePopup.isShowing()) m_servicePopup.dismiss();
            m_servicePopup = null;
        }

        if (m_surfaceView != null && m_surfaceView.m_camera != null && m_surfaceView.g_cameraAble) {
            m_surfaceView.m_camera.setPreviewCallback(null);
            m_surfaceView.surfaceDestroyed(m_surfaceView.getHolder());
        }
        stopLocationUpdates();
    }

    /**
     * Stops the focus loop and location polling before finishing, so no queued message of either
     * kind runs against a closing screen.
     */
    @Override
    public void onBackPressed() {
        mFocusHandler.removeMessages(AUTO_FOCUS);
        uiHandler.removeMessages(LOCATION_INFO_CHECK);
        finish();
    }

    /**
     * Handles BACK the same way as onBackPressed and consumes the event; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //BACK key pressed
            mFocusHandler.removeMessages(AUTO_FOCUS);
            uiHandler.removeMessages(LOCATION_INFO_CHECK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores success and schedules the next attempt 1800 ms later. mFocusHandler then calls
     * autoFocus again, which ends here again, so the loop only stops when AUTO_FOCUS messages are
     * removed.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            mFocusHandler.sendEmptyMessageDelayed(AUTO_FOCUS, FOCUS_DELAY_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the overlay views and wires their listeners. It must run after setlayout has
     * inflated both layouts, because every lookup assumes the views exist. It ends by restoring
     * the mode buttons and the sound and vibration settings.
     */
    private void setItem()
    {
        m_surfaceView = (ScanSurfaceView) findViewById(R.id.surfaceview);

        buttonTip1 = (TextView) findViewById(R.id.buttonTip1);
        Typeface fontStyle1 = Typeface.createFromAsset(getAssets(), "FZLanTYJW_ZhongCu.TTF");
        buttonTip1.setTypeface(fontStyle1);

        buttonTip2 = (TextView) findViewById(R.id.buttonTip2);
        Typeface fontStyle_two = Typeface.createFromAsset(getAssets(), "FZLanTYJW_ZhongCu.TTF");
        buttonTip2.setTypeface(fontStyle_two);

        m_img_amin = (ImageView) findViewById(R.id.img_amin);
        // Starts with the normal-mode frame animation; mainThreadSetFocus swaps it when the mode
        // changes.
        m_img_amin.setBackgroundResource(R.drawable.scan_normal_ani);
        scanAnimation = (AnimationDrawable) m_img_amin.getBackground();


        infopopup_btn = (ImageView) findViewById(R.id.qr_btn);
        infopopup_btn.setOnClickListener(clickListener);

        popupBtn = (ImageView) findViewById(R.id.btn_popup);
        popupBtn.setOnClickListener(clickListener);
        findViewById(R.id.btn_history).setOnClickListener(clickListener);

        m_backButton = (LinearLayout) findViewById(R.id.back_btn);
        txtScanTip = (TextView) findViewById(R.id.txt_scan_tip);
        back_btn_string = (TextView) findViewById(R.id.back_btn_string);
        Typeface fontStyle2 = Typeface.createFromAsset(getAssets(), "FZLanTYJW_ZhongCu.TTF");
        back_btn_string.setTypeface(fontStyle2);

        mSoundManager = new SoundManager();
        mSoundManager.initSounds(getBaseContext());
        // moveResult plays sound id 1.
        mSoundManager.addSound(1, R.raw.dingdong);

        btnFalsh = (ImageButton) findViewById(R.id.btn_flash);
        btnRing = (ImageButton) findViewById(R.id.btn_ring);
        btnVib = (ImageButton) findViewById(R.id.btn_vib);
        btnNormal = (ImageButton) findViewById(R.id.btn_normal);
        btnWide = (ImageButton) findViewById(R.id.btn_wide);

        m_backButton.setOnClickListener(clickListener);
        btnNormal.setOnClickListener(clickListener);
        btnWide.setOnClickListener(clickListener);

        btnFalsh.setOnClickListener(funcBtnClickListener);
        btnRing.setOnClickListener(funcBtnClickListener);
        btnVib.setOnClickListener(funcBtnClickListener);

        m_surfaceView.setBackgroundColor(Color.TRANSPARENT);

        setQRTypeBeforeCheck(); // qr 타입별 알람설정
    }

    /**
     * Maps the on-screen scan frame (m_img_amin) to a crop in preview pixels, with the axes
     * swapped: screen Y scales preview X and screen X scales preview Y. Example with display
     * 1080×1920, preview 1280×720, and a frame 800 wide and 900 high at (140, 560): X =
     * 1280·560/1920 = 373, Y = 720·140/1080 = 93, width = 1280·900/1920 = 600, height =
     * 720·800/1080 = 533.
     */
    public void checkArea() {
        int display_width = CommonData.DISPLAY_WIDTH;
        int display_height = CommonData.DISPLAY_HEIGHT;
        int localAreaWidth = m_img_amin.getMeasuredWidth();
        int localAreaHeight = m_img_amin.getMeasuredHeight();

        // 해당 뷰의 위치를 얻어옴
        int[] location = new int[2];
        m_img_amin.getLocationOnScreen(location);
        int localAreaPosX = location[0];
        int localAreaPosY = location[1];

        //펑션값을 받으면 미리보기 Size를 구한다.
        try {
            // If the camera can't report its parameters, the screen is finished, and the
            // arithmetic below uses the previous preview size.
            Camera.Parameters parameters = m_surfaceView.m_camera.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();
            m_previewWidth = previewSize.width;
            m_previewHeight = previewSize.height;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        //인삭이 가능한 X좌표를 구함.
        m_previewNDKImageX = (int) (m_previewWidth * ((float) localAreaPosY / (float) display_height));

        //인삭이 가능한 Y좌표를 구함.
        m_previewNDKImageY = (int) (m_previewHeight * ((float) localAreaPosX / (float) display_width));

        //인삭이 가능한 width를 구함.
        m_previewNDKImageWidth = (int) (m_previewWidth * ((float) localAreaHeight / (float) display_height));

        //인삭이 가능한 height를 구함.
        m_previewNDKImageHeight = (int) (m_previewHeight * ((float) localAreaWidth / (float) display_width));

        int l_X = 0;
        int l_Y = 0;
        int l_width = 0;
        int l_height = 0;

        l_X = m_previewNDKImageX;
        l_Y = m_previewNDKImageY;
        l_width = m_previewNDKImageWidth;
        l_height = m_previewNDKImageHeight;

        // Pads each side to a multiple of 4 by adding 1 to 4: in the example 600 (remainder 0)
        // becomes 604 and 533 (remainder 1) becomes 536.
        l_width = l_width % 4;
        l_width = 4 - l_width;
        m_previewNDKImageWidth = m_previewNDKImageWidth + l_width;
        l_height = l_height % 4;
        l_height = 4 - l_height;
        m_previewNDKImageHeight = m_previewNDKImageHeight + l_height;

        // Recomputes the origin with the same swapped-axis scaling and clamps it at 0:
        // 560/1920·1280 = 373 and 140/1080·720 = 93 in the example.
        l_X = (int) (((float) localAreaPosY / (float) CommonData.DISPLAY_HEIGHT) * m_previewWidth);
        l_Y = (int) (((float) localAreaPosX / (float) CommonData.DISPLAY_WIDTH) * m_previewHeight);

        m_previewNDKImageX = l_X;
        m_previewNDKImageY = l_Y;
        if (m_previewNDKImageX < 0) m_previewNDKImageX = 0;
        if (m_previewNDKImageY < 0) m_previewNDKImageY = 0;

        // Grows the shorter side to make a square and moves that side's origin back by half the
        // difference to keep it centred. In the example 604 against 536 gives a difference of 68,
        // so the height becomes 604 and Y becomes 93 − 34 = 59.
        if (m_previewNDKImageWidth != m_previewNDKImageHeight) {
            if (m_previewNDKImageWidth > m_previewNDKImageHeight) {
                int l_Data = m_previewNDKImageWidth - m_previewNDKImageHeight;
                m_previewNDKImageHeight = m_previewNDKImageWidth;
                m_previewNDKImageY = m_previewNDKImageY - (int) ((float) l_Data / (float) 2);
            } else {
                int l_Data = m_previewNDKImageHeight - m_previewNDKImageWidth;
                m_previewNDKImageWidth = m_previewNDKImageHeight;
                m_previewNDKImageX = m_previewNDKImageX - (int) ((float) l_Data / (float) 2);
            }
        }

        // Starts decoding here only on the Gpsinfo path (no Play services) after it has set
        // gpscheck; the fused path starts decoding from its location listeners instead.
        if (SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")
                && gpscheck && !decodestart && !checkPlayService) decodestart();
    }

    /**
     * Restarts the frame animation for the current mode after stopping the old one; a mode other
     * than MODE_IQR or MODE_WQR leaves it stopped.
     */
    private void mainThreadSetFocus()
    {
        // animation 시작 전에 무조건 멈춤
        if (scanAnimation.isRunning()) {
            scanAnimation.stop();
        }

        if (mIqrMode == CommonData.MODE_IQR) {
            m_img_amin.setBackgroundResource(R.drawable.scan_normal_ani);
            scanAnimation = (AnimationDrawable) m_img_amin.getBackground();
            scanAnimation.start();
        } else if (mIqrMode == CommonData.MODE_WQR) {
            m_img_amin.setBackgroundResource(R.drawable.scan_wide_ani);
            scanAnimation = (AnimationDrawable) m_img_amin.getBackground();
            scanAnimation.start();
        }
    }

    /**
     * Runs on the main thread once a frame decodes. It marks the first scan as done, gives
     * vibration and sound feedback, and builds the thumbnail. It passes result, type and image
     * through StaticData and the coordinates as extras, then opens ResultWebChromActivity and
     * finishes.
     */
    private void moveResult(String scanresult)
    {
        // Storing true under "first_vib" makes later visits load the saved set_ring and set_vib
        // choices instead of the on-by-default values.
        isFirstVib = true;
        SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "first_vib", isFirstVib);
        isFirstRing = true;
        SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "first_vib", isFirstRing);

        if (isSetVib) {
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(500);
        }

        if (isSetRing) mSoundManager.playSound(1);
        // Must run before the StaticData assignments, because it fills dbimg from the decoded
        // frame.
        setdbImg();

        try {
            StaticData.scanresult = scanresult;
            StaticData.scanindex = g_DecodeType;
            StaticData.scanimg = dbimg;
            Intent i = new Intent(this, ResultWebChromActivity.class);
            // The fused path sends the recorded coordinates; the Gpsinfo path sends Gpsinfo's own
            // latitude and longitude whenever it has a location.
            if (checkPlayService) {
                i.putExtra("LAT", gps_lat);
                i.putExtra("LON", gps_long);
            } else {
                if (gps.getGPSLocation() == null) {
                    i.putExtra("LAT", gps_lat);
                    i.putExtra("LON", gps_long);
                } else {
                    i.putExtra("LAT", gps.getLatitude());
                    i.putExtra("LON", gps.getLongitude());
                }
            }

            i.putExtra("scan_type", "0");
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after StaticData.scanimg has taken the array reference, so the result screen
            // still gets the image; g_DecodeType is static and would otherwise carry over into the
            // next scan.
            g_DecodeType = 0;
            dbimg = null;
            System.gc();
        }
    }

    /**
     * Stops the focus loop, frame delivery and the preview before opening the history screen; this
     * screen is not finished.
     */
    private void moveHistory() {
        if (m_surfaceView.g_cameraAble) {
            mFocusHandler.removeMessages(AUTO_FOCUS);
            m_surfaceView.m_camera.cancelAutoFocus();
            m_surfaceView.m_camera.setPreviewCallback(null);
            m_surfaceView.m_camera.stopPreview();
        }
        Intent i = new Intent(this, HistoryActivity.class);
        overridePendingTransition(0, 0);
        startActivity(i);
    }

    /**
     * Starts the frame animation and schedules the first scan tip 3 s later.
     */
    private void focusStart() {
        mainThreadSetFocus();
        showTip();
    }

    /**
     * Called from the preview callback with the gate already closed. On the first call of a visit
     * it shows hint 1 and queues hint 2 for 2 s later and the info popup for 20 s later. It then
     * decodes the stored frame on a new thread: a result goes to uiHandler as THREAD_STOP, while
     * null reopens m_camerach so the next preview frame is taken.
     */
    private void decodeImageQR() {
        if (timer) {
            timer = false;
            uiHandler.sendEmptyMessageDelayed(SHOW_POPUP, 20000);
            buttonTip1.setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessageDelayed(SHOW_BUTTONTIP2, 2000);
        }

        decodethread = new Thread(new Runnable() {
            public void run() {
                String l_resultJoyNDK = getRTADecResult(mIqrMode);
                Log.d("decod", "l_resultJoyNDK :: " + l_resultJoyNDK);

                if (l_resultJoyNDK != null) {
                    // The text comes from a zero-filled 128-byte buffer, so the string ends in NUL
                    // characters; trim() removes them along with any spaces.
                    l_resultJoyNDK = l_resultJoyNDK.trim();

                    Message msg = new Message();
                    msg.what = THREAD_STOP;
                    msg.obj = l_resultJoyNDK;
                    uiHandler.sendMessage(msg);
                } else {
                    m_camerach = true;
                }
            }
        });
        decodethread.start();
    }

    /**
     * Runs on the decode thread. It copies the first width × height bytes of the stored frame and
     * passes them with the crop rectangle to joyNdkMat. A code of 1 or 2 decides whether joyNdkDet
     * or microNdkDet reads the text. It returns null when there is no frame, the native call
     * throws, the code is neither 1 nor 2, or the detector returns 0 or less.
     */
    private String getRTADecResult(int decode_mode)// 0: normal, 1: wide
    {
        String scanresult = null;
        if (isWarpchange) isWarpchange = false;
        else isWarpchange = true;

        // With no frame stored yet the copy throws NullPointerException, and the attempt ends with
        // null.
        byte[] m_cameraCaptureImageByteArray = new byte[m_previewWidth * m_previewHeight];
        try {
            System.arraycopy(m_cameraCaptureByteArray, 0, m_cameraCaptureImageByteArray, 0, m_previewWidth * m_previewHeight);
        } catch (NullPointerException e) {
            return null;
        }


        DetNDK detNDK = new DetNDK();
        int l_ResultInt = 0;

        try {
            l_ResultInt = detNDK.joyNdkMat(mContext, m_cameraCaptureImageByteArray, m_previewWidth, m_previewHeight
                    , m_previewNDKImageX, m_previewNDKImageY, m_previewNDKImageWidth, m_previewNDKImageHeight, decode_mode, isWarpchange);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        long l_Time = System.currentTimeMillis();

        byte QRResultByte[] = new byte[128];
        String QRAuthResult[] = {"", "", ""};
        Arrays.fill(QRResultByte, (byte) 0);
        // Any other code leaves scanresult null and g_DecodeType unchanged.
        if (l_ResultInt == 1 || l_ResultInt == 2) {
            try {
                if (l_ResultInt == 1) {
                    l_ResultInt = detNDK.joyNdkDet(mContext, QRResultByte, decode_mode, QRAuthResult);
                    if (l_ResultInt > 0) g_DecodeType = DECODE_TYPE_IMAGE_QR;
                } else if (l_ResultInt == 2) {
                    l_ResultInt = detNDK.microNdkDet(mContext, QRResultByte, decode_mode, QRAuthResult);
                    if (l_ResultInt > 0) g_DecodeType = DECODE_TYPE_MICRO;
                }
            } catch (Exception e) {
                // A detector that throws counts as no result.
                g_DecodeType = 0;
                e.printStackTrace();
                QRResultByte = null;
                l_ResultInt = 0;
            }

            Log.d("l_ResultInt", "l_ResultInt :: " + l_ResultInt);
            if (l_ResultInt > 0) {
                try {
                    scanresult = new String(QRResultByte, "UTF-8");
                    IMAGE_QR_OLD_URL = QRAuthResult[0];
                    aes = QRAuthResult[1];
                    IMAGE_QR_OLD_SUB_URL = IMAGE_QR_OLD_URL;

                    // Micro results are comma-separated, and only the second field is kept when
                    // there are at least two, e.g. "x,y,z" becomes "y"; a result without a comma
                    // is kept whole.
                    if (g_DecodeType == DECODE_TYPE_MICRO) {
                        String[] scanresult_sub = scanresult.split(",");
                        if (scanresult_sub.length >= 2) scanresult = scanresult_sub[1];
                    }

                    // When decode_mode is 1, IMAGE_QR becomes WIDE_QR and MICRO becomes
                    // MICRO_WIDE.
                    if (decode_mode == 1) {
                        if (g_DecodeType == DECODE_TYPE_IMAGE_QR) g_DecodeType = DECODE_TYPE_WIDE_QR;
                        else if (g_DecodeType == DECODE_TYPE_MICRO) g_DecodeType = DECODE_TYPE_MICRO_WIDE;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else g_DecodeType = 0;
        }
        return scanresult;
    }

    /**
     * Rotates the bitmap by the mounting orientation of the first back-facing camera, or by 0 when
     * there is none. createBitmap with a matrix sizes the new bitmap to the rotated bounds, so a
     * 640×480 frame rotated by 90 becomes 480×640 whatever the pivot. Returns null if memory runs
     * out.
     */
    private Bitmap rotation90(Bitmap bitmap) {
        Matrix rotateImage = null;
        Bitmap resultImage = null;
        int rotation = 0;
        int tempCameraId;
        int numCams = Camera.getNumberOfCameras();
        tempCameraId = -1;
        for (int i = 0; i < numCams; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                tempCameraId = i;
                break;
            }
        }

        if (tempCameraId >= 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(tempCameraId, info);
            rotation = info.orientation;
        }

        try {
            rotateImage = new Matrix();
            rotateImage.setRotate(rotation, (float) bitmap.getWidth(), (float) bitmap.getHeight());
            resultImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateImage, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return resultImage;
    }

    /**
     * Scales so the longer side is at most maxResolution and keeps the aspect ratio; e.g.
     * 1600×1200 with 800 gives rate 0.5 and 800×600. A square image takes the height branch, and
     * an image already within the limit keeps its size.
     */
    public Bitmap resizeBitmapImageFn(Bitmap bmpSource, int maxResolution){
        int iWidth = bmpSource.getWidth();      //비트맵이미지의 넓이
        int iHeight = bmpSource.getHeight();     //비트맵이미지의 높이
        int newWidth = iWidth ;
        int newHeight = iHeight ;
        float rate = 0.0f;

        //이미지의 가로 세로 비율에 맞게 조절
        if(iWidth > iHeight ){
            if(maxResolution < iWidth ){
                rate = maxResolution / (float) iWidth ;
                newHeight = (int) (iHeight * rate);
                newWidth = maxResolution;
            }
        }else{
            if(maxResolution < iHeight ){
                rate = maxResolution / (float) iHeight ;
                newWidth = (int) (iWidth * rate);
                newHeight = maxResolution;
            }
        }

        return Bitmap.createScaledBitmap(bmpSource, newWidth, newHeight, true);
    }

    /**
     * Compresses to JPEG at quality 30, trading detail for a small byte array.
     */
    public byte[] bitmapToByteArray( Bitmap $bitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        $bitmap.compress( Bitmap.CompressFormat.JPEG, 30, stream) ;
        byte[] byteArray = stream.toByteArray() ;
        return byteArray ;
    }

    /**
     * Turns the decoded preview frame into the stored thumbnail. It converts YUV to JPEG at
     * quality 100, decodes that to a bitmap, rotates it for the camera orientation, and
     * centre-crops it to 400×400 with extractThumbnail. It then re-encodes it as a quality-30 JPEG
     * in dbimg. Any exception finishes the screen and leaves dbimg unchanged.
     */
    private void setdbImg() {
        try {
            Camera.Parameters parameters = m_surfaceView.m_camera.getParameters();
            // bitmap
            int l_width = parameters.getPreviewSize().width;
            int l_height = parameters.getPreviewSize().height;
            int l_imgFormat = parameters.getPreviewFormat();

            // Reads the frame with the camera's current preview format and size, so the buffer
            // must come from the same camera configuration.
            YuvImage l_ImageForm = new YuvImage(m_cameraCaptureByteArray, l_imgFormat, l_width, l_height, null);
            out = new ByteArrayOutputStream();
            l_ImageForm.compressToJpeg(new Rect(0, 0, l_width, l_height), 100, out);

            pictureBitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());

            pictureBitmap = rotation90(pictureBitmap);
            pictureBitmap = ThumbnailUtils.extractThumbnail(pictureBitmap, 400, 400);

            dbimg = bitmapToByteArray(pictureBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

    }

    /**
     * Fills CommonData.DISPLAY_WIDTH and DISPLAY_HEIGHT, which checkArea divides by. On API 17 and
     * later it uses the full panel size taken in onCreate; otherwise it uses the root layout's
     * size, which is 0 until layout has happened.
     */
    public void setDisplaySize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            CommonData.DISPLAY_HEIGHT = realHeight;
            CommonData.DISPLAY_WIDTH = realWidth;
        } else {
            RelativeLayout l_relativeLayout = (RelativeLayout) findViewById(R.id.test);
            CommonData.DISPLAY_HEIGHT = l_relativeLayout.getHeight();
            CommonData.DISPLAY_WIDTH = l_relativeLayout.getWidth();
        }
    }

    /**
     * Starts the focus loop that onAutoFocus keeps going.
     */
    private void startAutoFocus() {
        mFocusHandler.sendEmptyMessageDelayed(AUTO_FOCUS, FOCUS_DELAY_TIME);
    }

    /**
     * Called from every onResume. On Android 6 and later it requests all three permissions when
     * any is missing. Once all are granted it builds the layout, shows the agreement popup if the
     * user hasn't agreed yet, and starts a location path unless one is already running. Before
     * Android 6 it builds the layout, stores the agreement as given, and starts location the same
     * way.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                        || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                        || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                } else {
                    if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                            && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                            checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                        setlayout();
                        // The agreement popup's buttons go to popupListner; a popup kept from an
                        // earlier pass is shown again only if it isn't already showing.
                        if (!SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")) {
                            if (m_servicePopup == null) {
                                m_servicePopup = new ServicePopup(ScanActivity.this, popupListner);
                                m_servicePopup.show();
                            } else if (!m_servicePopup.isShowing()) {
                                m_servicePopup.show();
                            }
                        }

                        // Fused path when Play services are available, otherwise the first Gpsinfo
                        // poll; locationstart, cleared in onResume, blocks a second start within
                        // the same visit.
                        if (checkPlayService && !locationstart) setGoogleLocationSetting();
                        else if (!locationstart) uiHandler.sendEmptyMessage(LOCATION_INFO_CHECK);

                    } else {
                        // Reached only if a permission was withdrawn between the two checks above;
                        // it offers the app's settings page and closes the screen either way.
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        }
                        builder.setTitle(" " + getString(R.string.please_allow_permission));
                        builder.setMessage(getString(R.string.txt_permission) + " " + getString(R.string.important_permission));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();         //닫기

                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                mContext.startActivity(intent);

                                finish();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.scan_activity_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.show();
                    }
                }
            } else {
                // The answer arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, APP_PERMISSION_CAMERA_LOCATION);
            }
        } else {
            setlayout();

            if (!SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")) {
                SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(mContext, "gps_service_agreement", "true");
                if (checkPlayService) setGoogleLocationSetting();
                if (m_servicePopup == null) {
                    m_servicePopup = new ServicePopup(ScanActivity.this, popupListner);
                    m_servicePopup.show();
                    // Shown and cancelled at once, so the agreement popup doesn't stay on screen
                    // before Android 6; the agreement was stored just above.
                    m_servicePopup.cancel();
                } else if (!m_servicePopup.isShowing()) {
                    m_servicePopup.show();
                    m_servicePopup.cancel();
                }
            }

            // When setGoogleLocationSetting already ran above, it set locationstart, so no second
            // fused lookup starts here.
            if (checkPlayService && !locationstart) setGoogleLocationSetting();
            else if (!locationstart) uiHandler.sendEmptyMessage(LOCATION_INFO_CHECK);
        }
    }

    /**
     * Result indexes follow the request order: 0 CAMERA, 1 ACCESS_FINE_LOCATION, 2
     * READ_PHONE_STATE. All granted starts the location path and stores the agreement; any denial
     * shows a toast and closes the screen. An empty result array, as on an interrupted request,
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == APP_PERMISSION_CAMERA_LOCATION) {
            // Make sure the request was successful
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // The fused branch starts location and stores the agreement only; the Gpsinfo
                    // branch also creates gps and builds the layout here.
                    if (checkPlayService) {
                        setGoogleLocationSetting();
                        SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(mContext, "gps_service_agreement", "true");
                    } else {
                        uiHandler.sendEmptyMessage(LOCATION_INFO_CHECK);
                        if (gps == null) gps = new Gpsinfo(mContext);
                        setlayout();
                        Toast.makeText(ScanActivity.this, R.string.agree, Toast.LENGTH_SHORT).show();
                        if (!SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")) {
                            SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(mContext, "gps_service_agreement", "true");
                        }
                    }
                } else {
                    Toast.makeText(ScanActivity.this, R.string.denied, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Receives the answer to the location-settings dialog opened by setGoogleLocationSetting's
     * failure listener; cancelling it closes the scan screen, and acceptance needs no action here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_CANCELED) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the camera layout as content, adds the scan_activity1 overlay on top at full size,
     * keeps the screen on, then wires the views in setItem. checkPermission calls it on each
     * resume, so views and listeners are rebuilt every time.
     */
    private void setlayout() {
        Window win = getWindow();
        win.setContentView(R.layout.camera);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RelativeLayout overlayLayout = (RelativeLayout) inflater.inflate(R.layout.scan_activity1, null);
        win.addContentView(overlayLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setItem();
    }

    /**
     * Restores the mode buttons, then sound and vibration. While "first_vib" is false both default
     * to on and are saved; once moveResult has set it, the saved "set_ring" and "set_vib" values
     * are used.
     */
    private void setQRTypeBeforeCheck() {
        buttonselect();

        isFirstRing = SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(mContext, "first_vib");
        if (!isFirstRing) {
            isSetRing = true;
            btnRing.setSelected(isSetRing);
            SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "set_ring", isSetRing);
        } else {
            isSetRing = SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(mContext, "set_ring");
            btnRing.setSelected(isSetRing);
        }

        isFirstVib = SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(mContext, "first_vib");
        if (!isFirstVib) {
            isSetVib = true;
            btnVib.setSelected(isSetVib);
            SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "set_vib", isSetVib);
        } else {
            isSetVib = SmartHologramSharedPrefrerence.getSharePrefrerenceBooleanData(mContext, "set_vib");
            btnVib.setSelected(isSetVib);
        }
    }

    /**
     * Routes preview frames to previewCallbackListener; THREAD_STOP and onPause detach it again.
     */
    private void previewStart() {
        if (m_surfaceView != null && m_surfaceView.m_camera != null) {
            try {
                m_surfaceView.m_camera.setPreviewCallback(previewCallbackListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the one-frame gate, attaches the callback, and starts autofocus, the focus loop, the
     * animation and the tips. Each caller checks the agreement and !decodestart first, and setting
     * decodestart here limits it to one run per visit.
     */
    private void decodestart() {
        decodestart = true;
        m_camerach = true;

        // Without a camera only the flags change, so decodestart stays true and later calls are
        // skipped until the next onResume.
        if (m_surfaceView.m_camera != null) {
            previewStart();

            try {
                m_surfaceView.m_camera.autoFocus(ScanActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startAutoFocus();
            focusStart();
        }
    }

    /**
     * Drives the autofocus loop on the main thread: each AUTO_FOCUS message calls autoFocus, and
     * its completion in onAutoFocus posts the next one.
     */
    @SuppressLint("HandlerLeak")
    Handler mFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_FOCUS:
                    mFocusHandler.removeMessages(AUTO_FOCUS);
                    try {
                        if (m_surfaceView != null && m_surfaceView.m_camera != null) {
                            m_surfaceView.m_camera.autoFocus(ScanActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One-frame gate between the preview callback and the decoder: true lets the next frame in,
     * the callback closes it, a failed decode reopens it and a successful one leaves it closed.
     */
    private boolean m_camerach = true;

    /**
     * Frames keep arriving, but only one is decoded at a time; frames that come while a decode
     * runs are dropped.
     */
    private Camera.PreviewCallback previewCallbackListener = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (m_camerach) {
                m_camerach = false;
                m_cameraCaptureByteArray = data;
                decodeImageQR();
            }
        }
    };

    /**
     * Index into tipRes of the next tip to show; scanTipColorChange advances it and wraps it.
     */
    private int tipCnt = 0;

    /**
     * Disables the active mode's button so it can't be chosen again and enables the other; also
     * restarts the frame animation for that mode.
     */
    private void buttonselect() {
        if (mIqrMode == CommonData.MODE_IQR) {
            mainThreadSetFocus();
            btnNormal.setSelected(true);
            btnNormal.setEnabled(false);
            btnWide.setSelected(false);
            btnWide.setEnabled(true);

        } else if (mIqrMode == CommonData.MODE_WQR) {
            mainThreadSetFocus();
            btnWide.setSelected(true);
            btnWide.setEnabled(false);
            btnNormal.setSelected(false);
            btnNormal.setEnabled(true);
        }
    }

    /**
     * Created in onCreate; the listeners and methods here use it, so it is null before that.
     */
    private Handler uiHandler;

    /**
     * Shared by the agreement popup and the turn-on-GPS popup. Agreeing stores the agreement and
     * starts the matching location path. Cancel and close end the screen. Settings opens the
     * system location settings, and onResume repeats the checks on return.
     */
    private View.OnClickListener popupListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_agree:
                    SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(ScanActivity.this, "gps_service_agreement", "true");
                    if (m_servicePopup != null && m_servicePopup.isShowing()) {
                        m_servicePopup.dismiss();
                        m_servicePopup = null;
                    }

                    if (checkPlayService) setGoogleLocationSetting();
                    else uiHandler.sendEmptyMessage(LOCATION_INFO_CHECK);
                    break;

                case R.id.btn_cancel:
                    finish();
                    break;

                case R.id.btn_setting:
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                    if (m_gpsPopup != null && m_gpsPopup.isShowing()) m_gpsPopup.dismiss();
                    break;

                case R.id.btn_close_popup:
                    if (m_gpsPopup != null && m_gpsPopup.isShowing()) m_gpsPopup.dismiss();
                    finish();
                    break;
            }
        }
    };

    /**
     * Listener for the location-info popup. Opening settings also stops the LOCATION_INFO_CHECK
     * polling, which checkPermission restarts when the screen resumes.
     */
    private View.OnClickListener setLoationInfoListner = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_setting:
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                    if (m_gpsPopup != null && m_gpsPopup.isShowing()) m_gpsPopup.dismiss();
                    uiHandler.removeMessages(LOCATION_INFO_CHECK);
                    break;

                case R.id.btn_close_popup:
                    if (m_gpsPopup != null && m_gpsPopup.isShowing()) m_gpsPopup.dismiss();
                    finish();
                    break;
            }
        }
    };

    /**
     * The mode buttons set mIqrMode, which the next decode thread passes to the detector; qr_btn
     * opens the info popup with the coordinates, btn_popup without them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.btn_normal) {
                mIqrMode = CommonData.MODE_IQR;
                buttonselect();

            } else if (v.getId() == R.id.btn_wide) {
                mIqrMode = CommonData.MODE_WQR;
                buttonselect();

            } else if (v.getId() == R.id.qr_btn) {
                try {
                    Intent intent = new Intent(ScanActivity.this, infoPopup.class);
                    intent.putExtra("gps_lat", gps_lat);
                    intent.putExtra("gps_lon", gps_long);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.btn_popup) {
                try {
                    Intent intent = new Intent(ScanActivity.this, infoPopup.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (v.getId() == R.id.back_btn) {
                finish();
            } else if (v.getId() == R.id.btn_history) {
                moveHistory();
            }
        }
    };

    // 플래시, 알림음, 진동 버튼 처리
    private View.OnClickListener funcBtnClickListener = new View.OnClickListener() {
        // Flash toggles torch mode through the camera parameters. Ring and vibration flip their
        // flags and save them so setQRTypeBeforeCheck restores them next time.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_flash:
                    btnFalsh.setSelected(!btnFalsh.isSelected());
                    try {
                        if (m_surfaceView.m_camera != null) {
                            Camera.Parameters params = m_surfaceView.m_camera.getParameters();

                            if (btnFalsh.isSelected()) params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            else params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                            m_surfaceView.m_camera.setParameters(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.btn_ring:
                    btnRing.setSelected(!btnRing.isSelected());
                    if (btnRing.isSelected()) isSetRing = true;
                    else isSetRing = false;

                    SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "set_ring", isSetRing);

                    break;
                case R.id.btn_vib:
                    btnVib.setSelected(!btnVib.isSelected());
                    if (btnVib.isSelected()) isSetVib = true;
                    else isSetVib = false;

                    SmartHologramSharedPrefrerence.putSharePrefrerenceBooleanData(mContext, "set_vib", isSetVib);

                    break;
            }
        }
    };

    /**
     * Queues the first tip 3 s ahead; the fade-out in scanTipColorChange queues each later one.
     */
    private void showTip() {
        uiHandler.sendEmptyMessageDelayed(SCAN_TIP_SHOW, SCAN_SHOW_TIME);
    }

    /**
     * Converts density-independent pixels to pixels; e.g. 8 dp at density 2.0 is 16 px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * First half of a tip cycle: shows tipRes[tipCnt] in a white box, fades it in, and when the
     * fade ends asks for the red phase through SCAN_TIP_CHANGE_COLOR.
     */
    private void scanTipShow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtScanTip.setBackgroundResource(tipBoxRes[TIP_BOX_COLOR_WHITE]);
                txtScanTip.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
                txtScanTip.setTextColor(tipTxtColor[TIP_BOX_COLOR_WHITE]);
                txtScanTip.setText(getString(tipRes[tipCnt]));
                txtScanTip.setVisibility(View.VISIBLE);
                Typeface fontStyle = Typeface.createFromAsset(getAssets(), "FZLanTYJW_ZhongCu.TTF");
                txtScanTip.setTypeface(fontStyle);
            }
        });

        Animation fadeAni = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message msg = new Message();
                msg.what = SCAN_TIP_CHANGE_COLOR;
                msg.arg1 = TIP_BOX_COLOR_RED;
                uiHandler.sendMessage(msg);
            }
        });

        txtScanTip.startAnimation(fadeAni);
    }

    /**
     * Second half of a tip cycle: switches the box to red, waits 2 s, and fades it out. Then it
     * hides the tip, advances tipCnt with wrap-around (2 becomes 0 with three tips), and queues
     * the next tip 3 s later. Only the red index does anything.
     */
    void scanTipColorChange(final int boxColor_index) {
        try {
            final Animation fadeAni = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            fadeAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtScanTip.setVisibility(View.INVISIBLE);
                    tipCnt++;
                    if (tipCnt >= tipRes.length) tipCnt = 0;
                    uiHandler.sendEmptyMessageDelayed(SCAN_TIP_SHOW, SCAN_SHOW_TIME);
                }
            });

            if (boxColor_index == TIP_BOX_COLOR_RED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtScanTip.setBackgroundResource(tipBoxRes[boxColor_index]);
                        txtScanTip.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
                        txtScanTip.setTextColor(tipTxtColor[boxColor_index]);
                    }
                });

                // new Handler() binds to the current thread's looper, here the main one, since
                // uiHandler makes this call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtScanTip.startAnimation(fadeAni);
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Gpsinfo gps;
    private Location location;

    /**
     * Start time of the current network-fix wait in milliseconds; 0 means it hasn't started.
     */
    private long checkloading = 0;

    /**
     * Sends one screen view for the scan screen from the thread started in onCreate.
     */
    void googleanalytics() {
        // Obtain the shared Tracker instance.
        mTracker = ApplicationController.getInstance(this).getDefaultTracker();
        mTracker.setScreenName(ApplicationController.SCAN_SCREEN);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shown when moveResult throws during THREAD_STOP; its only button closes the screen.
     */
    private void showAlertView() {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alertDialog = new AlertDialog.Builder(ScanActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(ScanActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(getString(R.string.content_description));
        alertDialog.setMessage(getString(R.string.retry));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the last known fused location for an immediate fix. A null result is ignored, and the
     * regular updates supply the location instead. Returns early when neither location permission
     * is granted.
     */
    private void getFusedLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // GPS location to use
                if (location != null) {
                    uiHandler.removeMessages(LOADING_TIMER);

                    gps_lat = location.getLatitude();
                    gps_long = location.getLongitude();
                    if (m_gpsPopup != null && m_gpsPopup.isShowing()) {
                        m_gpsPopup.dismiss();
                        m_gpsPopup = null;
                    }

                    if (SmartHologramSharedPrefrerence.getSharePrefrerenceStringData(mContext, "gps_service_agreement").equals("true")
                            && !decodestart && m_surfaceView.m_camera != null) {
                        decodestart();
                    }
                }
            }
        });
    }

    /**
     * Fused path. It marks the lookup as started, asks for high-accuracy updates every 5 s (at
     * most every 2.5 s), and checks the device settings against that request. If they fit, it
     * queues the 20 s LOADING_TIMER and starts updates plus a last-location read. If they can be
     * fixed, it shows the system dialog, whose answer arrives in onActivityResult.
     */
    public void setGoogleLocationSetting() {
        locationstart = true;
        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(2500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                // Only when no popup exists: a loading popup object is created and, as it is not
                // showing, the 20 s LOADING_TIMER is queued; the first fix from either listener
                // removes it.
                if(m_gpsPopup == null) {
                    m_gpsPopup = new SetGpsPopup(ScanActivity.this, SetGpsPopup.MODE_SET_LOCATION_LOADING);
                    try {
                        if(!m_gpsPopup.isShowing()) uiHandler.sendEmptyMessageDelayed(LOADING_TIMER, 20000);
                    } catch (Exception e) {
                        m_gpsPopup = null;
                        e.printStackTrace();
                    }
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A null looper delivers mLocationCallback on the calling thread's looper,
                    // here the main thread, since the success listener is tied to this Activity.
                    if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        //Request location updates:
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                        getFusedLastLocation();
                    } else
                        PrintLog.PrintDebug("location state permission not granted");
                } else {
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                    getFusedLastLocation();
                }

            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only resolvable failures prompt the user; other failures start no updates and
                // queue no LOADING_TIMER.
                if (e instanceof ResolvableApiException) {
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(ScanActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Stops updates to mLocationCallback and drops the client, so the next
     * setGoogleLocationSetting creates a fresh one.
     */
    private void stopLocationUpdates() {
        if(mFusedLocationClient!= null) mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        mFusedLocationClient = null;
    }
}
