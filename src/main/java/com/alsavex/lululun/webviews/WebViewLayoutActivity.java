/*
 * Hosts one WebView page with a title bar, back and close buttons, a row of five tab buttons and a
 * points badge, and leaves the meaning of "back" to subclasses through pressBackkey. onCreate must
 * run first: it finds the views, applies the web settings and creates both handlers, and after
 * that subclasses drive the page through loadURL, postUrl, SetJsInterface and setWebChromeClient,
 * which all act on the static webview field. mHandler runs the screenshot capture on the main
 * thread, and the static catchHander lets other code reveal the points badge. Camera capture,
 * screenshot saving and image download each check runtime permissions first, and
 * onRequestPermissionsResult resumes the matching action by request code. Saved images go to
 * Pictures/HiddenTag on external storage under a dated name, with a "(n)" suffix added when the
 * name is taken, and are then announced to the media scanner.
 */
package com.alsavex.lululun.webviews;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavex.lululun.R;
import com.alsavex.lululun.utills.ConvertData;
import com.alsavex.lululun.utills.PrintLog;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.utills.SmartHologramSharedPrefrerence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Abstract: a concrete subclass must supply pressBackkey. Some of the state here is static
 * (webview, catchHander), so it is shared by every live instance of every subclass.
 */
public abstract class WebViewLayoutActivity extends FragmentActivity {

    /**
     * The fallback for the back button, the hardware back key and onBackPressed. The only case
     * that skips it is an AdvertisePageActivity whose reg_gubun is non-null; that activity
     * finishes instead.
     */
    protected abstract void pressBackkey();

    /**
     * Attached to btn_back in onCreate. Besides calling pressBackkey, it re-highlights the tab row
     * for an AdvertisePageActivity without reg_gubun, so the row matches the page that is current
     * once pressBackkey has returned.
     */
    View.OnClickListener backBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                if (context instanceof AdvertisePageActivity) {
                    if (((AdvertisePageActivity) context).reg_gubun != null) {
                        finish();
                    } else {
                        pressBackkey();

                        // The history snapshot is taken after pressBackkey, so the tab choice
                        // below follows whichever history entry is current at that moment.
                        WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();

                        int currentIndex = mWebBackForwardList.getCurrentIndex();
                        WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex(currentIndex);

                        String back_url = historyItem.getUrl();
                        Log.d("CKNB_DBG", "back_url :: " + back_url);

                        // The checks run in order and the first match wins: a URL that contains
                        // both "bestMain" and "attdMain" selects the ranking tab. If no check
                        // matches, every button keeps its previous drawable and enabled state. In
                        // each branch exactly one button gets its _on drawable and is disabled, so
                        // the tab that is already shown can't be tapped again.
                        if (back_url.contains(getString(R.string.brands_url))) {
                            brandBtn.setBackgroundResource(R.drawable.brand_on);
                            rankingBtn.setBackgroundResource(R.drawable.ranking);
                            storeBtn.setBackgroundResource(R.drawable.genuine_store);
                            checkBtn.setBackgroundResource(R.drawable.attendance);
                            pointMallBtn.setBackgroundResource(R.drawable.point_mall);

                            brandBtn.setEnabled(false);
                            rankingBtn.setEnabled(true);
                            storeBtn.setEnabled(true);
                            checkBtn.setEnabled(true);
                            pointMallBtn.setEnabled(true);

                        } else if (back_url.contains("bestMain")) {
                            brandBtn.setBackgroundResource(R.drawable.brand);
                            rankingBtn.setBackgroundResource(R.drawable.ranking_on);
                            storeBtn.setBackgroundResource(R.drawable.genuine_store);
                            checkBtn.setBackgroundResource(R.drawable.attendance);
                            pointMallBtn.setBackgroundResource(R.drawable.point_mall);

                            brandBtn.setEnabled(true);
                            rankingBtn.setEnabled(false);
                            storeBtn.setEnabled(true);
                            checkBtn.setEnabled(true);
                            pointMallBtn.setEnabled(true);

                        } else if (back_url.contains("petsvill") || back_url.contains(getString(R.string.hiddenpick_url))) {
                            brandBtn.setBackgroundResource(R.drawable.brand);
                            rankingBtn.setBackgroundResource(R.drawable.ranking);
                            storeBtn.setBackgroundResource(R.drawable.genuine_store_on);
                            checkBtn.setBackgroundResource(R.drawable.attendance);
                            pointMallBtn.setBackgroundResource(R.drawable.point_mall);

                            brandBtn.setEnabled(true);
                            rankingBtn.setEnabled(true);
                            storeBtn.setEnabled(false);
                            checkBtn.setEnabled(true);
                            pointMallBtn.setEnabled(true);

                        } else if (back_url.contains("attdMain")) {
                            brandBtn.setBackgroundResource(R.drawable.brand);
                            rankingBtn.setBackgroundResource(R.drawable.ranking);
                            storeBtn.setBackgroundResource(R.drawable.genuine_store);
                            checkBtn.setBackgroundResource(R.drawable.attendance_on);
                            pointMallBtn.setBackgroundResource(R.drawable.point_mall);

                            brandBtn.setEnabled(true);
                            rankingBtn.setEnabled(true);
                            storeBtn.setEnabled(true);
                            checkBtn.setEnabled(false);
                            pointMallBtn.setEnabled(true);

                        } else if (back_url.contains("entryMain")) {
                            brandBtn.setBackgroundResource(R.drawable.brand);
                            rankingBtn.setBackgroundResource(R.drawable.ranking);
                            storeBtn.setBackgroundResource(R.drawable.genuine_store);
                            checkBtn.setBackgroundResource(R.drawable.attendance);
                            pointMallBtn.setBackgroundResource(R.drawable.point_mall_on);

                            brandBtn.setEnabled(true);
                            rankingBtn.setEnabled(true);
                            storeBtn.setEnabled(true);
                            checkBtn.setEnabled(true);
                            pointMallBtn.setEnabled(false);

                        }
                    }
                } else {
                    pressBackkey();
                }
            }
        }
    };

    /**
     * Static, so each onCreate replaces it with the newest instance's view. getWebView, loadURL,
     * postUrl and the inner tasks all use whatever instance it holds at call time.
     */
    public static WebView webview;
    /**
     * Created in onCreate on the main thread. Only CAPTURE_ACTIVITY messages do anything;
     * checkStoragePermission sends them.
     */
    public Handler mHandler;
    private Bitmap mTitleImg;
    private static final String scope = "get_user_info";
    private static final int QQ_SIGN_IN 	= 11101;
    private static final String OAUTH_CLIENT_NAME = "HiddenTag";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final int GOOGLE_SIGN_IN = 9001;
    private static final int REQUEST_CODE = 1000;
    /**
     * Static, so other classes can post CATCH_POINT_SIGNAL with a String obj. It always points to
     * the handler of the most recently created instance.
     */
    public static Handler catchHander;
    public static final int CATCH_POINT_SIGNAL = 1;
    /**
     * Holds the obj of the last CATCH_POINT_SIGNAL message that was cast successfully.
     */
    private String id;
    private Animation pointBtnAnimation;
    public boolean reportPage = false;
    private String mUrl;
    private TextView m_text_title;
    private LinearLayout btnBack;
    private LinearLayout btnClose;
    private ProgressBar progress;
    private LinearLayout naviBar;

    private File imageFile = null;
    private Uri imageFileUri = null;
    /**
     * Set by callCamera to the path the camera app is asked to write to; the same value is also
     * stored in shared preferences.
     */
    private String filePath = null;
    /**
     * This value is the same as the request code that the image-save menu item passes to
     * requestPermissions.
     */
    public final int APP_PERMISSION_CAMERA_LOCATION = 123456;
    /**
     * Used as a request code, not a permission name: it tags the two-permission storage request
     * from checkStoragePermission.
     */
    public final int WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Request code for the three-permission request in checkPermission. Its results must contain
     * three entries, which onRequestPermissionsResult reads by index.
     */
    public final int APP_PERMISSION_READ = 12345;
    private final int ID_SAVEIMAGE = 0;
    public final int CAPTURE_ACTIVITY = 20;
    /**
     * URL of the image last long-pressed, set in onCreateContextMenu. Both the save menu item and
     * the permission callback read it, so a later long press replaces the image that a pending
     * permission grant will download.
     */
    private String img_path = null;
    /**
     * Request code passed to startActivityForResult for the camera intent. It is a separate int
     * that happens to share its name with the method callCamera.
     */
    private int callCamera = 10;
    public boolean checkError = false;
    private String serial_number;
    private boolean checkTPMN = false;
    private LinearLayout topIconBtnLayout;
    private Button brandBtn, rankingBtn, storeBtn, checkBtn, pointMallBtn;
    private TextView earnBtnText;
    private String uniq = null;
    private RelativeLayout earnBtn;
    /**
     * Always this activity, set in onCreate. The instanceof checks on it decide the
     * AdvertisePageActivity back behaviour.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before every findViewById below, or they would return null.
        setContentView(R.layout.webview_layout);

        context = this;
        uniq = ReturnSystemData.getInstance(context).getUniq();

        naviBar = (LinearLayout)findViewById(R.id.navi_bar);

        topIconBtnLayout = (LinearLayout) findViewById(R.id.topIconBtnLayout);
        brandBtn = (Button) findViewById(R.id.brandBtn);
        rankingBtn = (Button) findViewById(R.id.rankingBtn);
        storeBtn = (Button) findViewById(R.id.storeBtn);
        checkBtn = (Button) findViewById(R.id.checkBtn);
        pointMallBtn = (Button) findViewById(R.id.pointMallBtn);

        earnBtn = (RelativeLayout) findViewById(R.id.earnedButtonCon);
        earnBtnText = (TextView) findViewById(R.id.earnedButton);
        earnBtnText.setText("+5P "+getString(R.string.txt_earned));

        btnBack = (LinearLayout)findViewById(R.id.btn_back);
        // Only the back button gets a listener here; the close button does nothing until a
        // subclass calls setCloseBtnClickListener.
        btnBack.setOnClickListener(backBtnListener);
        btnClose = (LinearLayout)findViewById(R.id.btn_close);
        m_text_title = (TextView)findViewById(R.id.text_title);
        webview = (WebView)findViewById(R.id.webview);
        progress = (ProgressBar)findViewById(R.id.loading_progress);

        // Must run after webview is found, because it configures that view and registers it for
        // the context menu.
        setWebSettings();

        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread in onCreate. As a result, captureActivity always runs on the UI thread, even when
        // the message is sent from another thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == CAPTURE_ACTIVITY){
                    captureActivity();
                }
            }
        };


        // Reassigned on every onCreate, so a signal reaches only the newest activity's badge.
        catchHander = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CATCH_POINT_SIGNAL) {
                    try {
                        // A non-String obj throws ClassCastException at this cast. The catch
                        // prints the exception and the badge stays hidden.
                        id = (String)msg.obj;
                        earnBtn.setVisibility(View.VISIBLE);
                        earnBtn.startAnimation(pointBtnAnimation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    /**
     * registerForContextMenu makes a long press on the page call onCreateContextMenu.
     * LOAD_NO_CACHE sends every load to the network, even though the app cache is also switched
     * on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSettings() {
        PrintLog.PrintDebug("javascript1");
        registerForContextMenu(webview);
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings mSettings = webview.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setBuiltInZoomControls(true);
        mSettings.setSupportZoom(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setAppCacheEnabled(true);
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setPluginState(WebSettings.PluginState.ON);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
    // 이미지 다운로드 저장 //

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The hit-test result is read once, when the menu is built. For image hits, getExtra holds
        // the image URL, which the save item later downloads.
        final WebView.HitTestResult webViewHitTestResult = webview.getHitTestResult();
        MenuItem.OnMenuItemClickListener saveListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Below API 23, storage permission is granted at install time, so the download
                // starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 123456 matches neither APP_PERMISSION_READ (12345) nor
                        // WRITE_EXTERNAL_STORAGE (1234). The result therefore falls to the last
                        // branch of onRequestPermissionsResult, which starts the download of
                        // img_path if the first result is granted.
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                123456);
                    } else {
                        new ImageDownload().execute(img_path);
                    }
                } else {
                    new ImageDownload().execute(img_path);
                }
                return true;
            }
        };

        String info = webview.getUrl();
        String url = "http://www.app-host.example/info/inquiry";
        // The save item appears only on pages whose URL contains this inquiry address, and only
        // when the press hit an image or an image inside a link. In every other case the menu gets
        // no items.
        if (info.contains(url)) {
            if(webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                img_path = webViewHitTestResult.getExtra(); //getExtra()는 이미지의 주소가 넘어온다.
                menu.add(ID_SAVEIMAGE,ID_SAVEIMAGE,ID_SAVEIMAGE, getString(R.string.history_detail_save)).setOnMenuItemClickListener(saveListener);  //메뉴를 추가하고 리스너를 등록한다.
            }

        }


    }

    /**
     * 웹뷰를 리턴한다.
     */
    public WebView getWebView(){
        return webview;
    }

    /**
     * 뒤로가기 버튼, 닫기 버튼의 이미지를 각각에 대해 다르게 변경한다.
     * @param backBtnResID 뒤로가기 버튼 이미지 ID
     * @param img 사용하지 않음
     * @param closeBtnResID 닫기 버튼 이미지 ID
     */
    public void setImageSource(int backBtnResID, int img, int closeBtnResID){
        btnBack.setBackgroundResource(backBtnResID);
        btnClose.setBackgroundResource(closeBtnResID);
    }

    /**
     * 뒤로가기 버튼, 닫기 버튼의 이미지를 각각에 대해 다르게 변경한다.
     * @param back_id 뒤로가기 버튼 이미지 ID
     * @param img 이미지 bitmap
     * @param close_id 닫기 버튼 이미지 ID
     */
    public void setImageSource(int back_id, Bitmap img, int close_id){
        btnBack.setBackgroundResource(back_id);
        btnClose.setBackgroundResource(close_id);
        BitmapDrawable img_dr = new BitmapDrawable(getResources(), img);
    }

    /**
     * 제목 이미지를 저장한다.
     * @param bitmap 저장할 이미지
     */
    public void setImageSource(Bitmap bitmap){
        mTitleImg = bitmap;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable img_dr = new BitmapDrawable(getResources(), mTitleImg);
            }
        });

    }

    /**
     * javascript interface 날리기
     */
    @SuppressLint("JavascriptInterface")
    public void SetJsInterface(Object obj, String method){
        // The second argument is the name under which obj becomes visible to page script
        // (window.<name>). The object becomes visible only to pages loaded after this call.
        webview.addJavascriptInterface(obj, method);
    }

    /**
     * 웹뷰 크롬클라이언트 재정의
     */
    public void setWebChromeClient(WebChromeClient webChromeClient){
        webview.setWebChromeClient(webChromeClient);
    }

    public void setImgAndLoadUrl(final String links, final String url){
        if (links != null) {
        }

        loadURL(url);

    }
    /**
     * Sends param as the POST body, encoded by getBytes with the platform default charset. Running
     * the load through runOnUiThread lets this be called from any thread, such as a JavaScript
     * interface callback.
     */
    public void postUrl(final String url, final String param){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.postUrl(url, param.getBytes());
            }
        });
    }
    //url 로드하기
    public void loadURL(final String url){
        // The runnable reads the mUrl field, not the argument. If two calls are made off the UI
        // thread before either runnable runs, both runnables load the second URL.
        mUrl = url;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(mUrl);
            }
        });
    }

    /**
     * 기본 back 키를 재정의한다.
     * back 키를 누를 경우에 실행할
     * 코드를 이 메소드에 재정의한다. 예를들어:
     * <code><pre>
     *     public void onBackPressed() {
     *         Toast.makeText(this, "write your save code",
     *                  Toast.LENGTH_SHORT).show();
     *     }
     * </pre></code>
     */
    @Override
    public void onBackPressed() {
        // Same branching as the on-screen back button, but the tab row is not updated.
        if (context instanceof AdvertisePageActivity) {
            if (((AdvertisePageActivity)context).reg_gubun != null) {
                finish();
            } else {
                pressBackkey();
            }
        } else {
            pressBackkey();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // The back key is handled here and reported as consumed by returning true; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (context instanceof AdvertisePageActivity) {
                if (((AdvertisePageActivity)context).reg_gubun != null) {
                    finish();
                } else {
                    pressBackkey();
                }
            } else {
                pressBackkey();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 기본 닫기 버튼을 재정의한다.
     * 닫기 버튼을 누를 경우에 실행할
     * 코드를 이 메소드에 재정의한다. 예를들어:
     * <code><pre>
     *     setCloseBtnClickListener(new View.OnClickListener() {
     *         @override
     *         public void onClick(View v) {
     *              Toast.makeText(mActivity, "Close Button Clicked.",
     *                              Toast.LENGTH_SHORT).show();
     *         }
     *     });
     * </pre></code>
     */
    public void setCloseBtnClickListener(View.OnClickListener listener){
        btnClose.setOnClickListener(listener);
    }
    /**
     * callCamera runs only once read storage, write storage and camera are all granted. The answer
     * returns under APP_PERMISSION_READ, where any denial finishes the activity. Below API 23 the
     * call goes straight through.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ((WebViewLayoutActivity) context).requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        APP_PERMISSION_READ);
            } else {
                callCamera();
            }
        } else {
            callCamera();
        }
    }
    /**
     * Opens the device camera briefly to set the display orientation and the preview and picture
     * sizes. It then releases the camera and hands the capture to an external camera app through
     * ACTION_IMAGE_CAPTURE, with a de-duplicated Report_ file as the output target. Any exception
     * in these steps, including a null size returned by the two size pickers, ends in the catch,
     * which shows a toast.
     */
    private void callCamera() {
        Camera cam = null;
        try {
            Intent intent = new Intent();
            cam = Camera.open();
            setCameraDisplayOrientation(this, cam);
            Camera.Parameters parameters = cam.getParameters();
            List<Camera.Size> list = parameters.getSupportedPictureSizes();
            Camera.Size optSize = getBestPreviewSize(parameters);
            Camera.Size picSize = getBestPictureSize(parameters);

            parameters.setPreviewSize(optSize.width, optSize.height);
            PrintLog.PrintDebug("Selected Optimal Size : (" + optSize.width + ", " + optSize.height + ")");

            parameters.setPictureSize(picSize.width, picSize.height);
            PrintLog.PrintDebug("Selected pictureSize : (" + picSize.width + ", " + picSize.height + ")");

            cam.setParameters(parameters);
            // Released before the intent starts, because another app can't open a camera that this
            // process still holds.
            cam.release();

            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/HiddenTag";
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            Date date = new Date();

            String name = "Report_" + new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(date);

            // Finds a free file name. If Report_D.jpg exists, pass 1 appends "(1)"; if
            // Report_D(1).jpg also exists, pass 2 replaces "(1)" with "(2)", and so on. At most 99
            // names are checked, so if Report_D(98) is taken the name ends in "(99)" without that
            // file being checked.
            for(int idx = 1; idx < 100; idx++) {
                File temp_file = new File(dirPath + "/" + name + ".jpg");
                if (temp_file.exists()) {
                    if (idx == 1) {
                        name += "("+idx+")";
                    } else {
                        name = name.replace("(" + Integer.toString(idx - 1) + ")", "(" + Integer.toString(idx) + ")");
                    }
                } else {
                    break;
                }
            }

            filePath = dirPath + "/" + name + ".jpg";
            // Stored under the key file_path in shared preferences, so the path survives if the
            // activity is recreated while the camera app is open.
            SmartHologramSharedPrefrerence.putSharePrefrerenceStringData(this, "file_path", filePath);

            imageFile = new File(filePath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFileUri = FileProvider.getUriForFile(this, "ScanTag.ndk.det.provider", imageFile);
            } else {
                imageFileUri = Uri.fromFile(imageFile);
            }

            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            startActivityForResult(intent, callCamera);
        } catch (Exception e) {
            e.printStackTrace();
            if (cam != null) {
                cam.release();
            }

            Toast.makeText(this, "CAMERA ERROR, TRY AGAIN", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Computes the clockwise rotation for the camera preview from the current display rotation and
     * the sensor orientation. The lens facing of the camera found by the loop selects between two
     * formulas.
     */
    private void setCameraDisplayOrientation(Activity activity, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int number = Camera.getNumberOfCameras();

        int num = -1;

        // Keeps the index of the first back-facing camera; that camera's info is then read again
        // for the calculation below.
        for (int idx = 0; idx < number; idx++) {
            Camera.getCameraInfo(idx, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                num = idx;
                break;
            }
        }

        Camera.getCameraInfo(num, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the display at 0 gives 270 here, and then (360 -
            // 270) % 360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Example: a back sensor at 90 on a display at ROTATION_90 gives (90 - 90 + 360) % 360
            // = 0. Adding 360 keeps the value non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }

    private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int w, int h) {
        PrintLog.PrintDebug("getOptimalPictureSize, 기준 width,height : (" + w + ", " + h + ")");

        Camera.Size optimalSize = null;

        Camera.Size beforePictureSize = sizes.get(0);
        Camera.Size afterPictureSize = sizes.get(1);
        for (Camera.Size size : sizes) {

            int widthDiffer_1 = Math.abs(size.width - w);
            int heightDiffer_1 = Math.abs(size.height - h);

            int widthDiffer_2 = Math.abs(beforePictureSize.width - w);
            int heightDiffer_2 = Math.abs(beforePictureSize.height - h);

            int widthDiffer_3 = Math.abs(afterPictureSize.width - w);
            int heightDiffer_3 = Math.abs(afterPictureSize.height - h);
            if (widthDiffer_1 < widthDiffer_2 && heightDiffer_1 <= heightDiffer_3) {
                PrintLog.PrintDebug("가로사이즈 변경 / 기존 가로사이즈 : " + beforePictureSize.width + ", 새 가로사이즈 : " + size.width);
                afterPictureSize = size;
            }

            if (heightDiffer_1 < heightDiffer_2 && widthDiffer_1 <= widthDiffer_3) {
                PrintLog.PrintDebug("세로사이즈 변경 / 기존 세로사이즈 : " + beforePictureSize.height + ", 새 세로사이즈 : " + size.height);
                afterPictureSize = size;
            }

            beforePictureSize = size;
        }
        optimalSize = afterPictureSize;
        PrintLog.PrintDebug("결과 OptimalPictureSize : " + afterPictureSize.width + ", " + afterPictureSize.height);

        return optimalSize;
    }

    /**
     * Routes by request code. APP_PERMISSION_READ needs all three grants to resume callCamera, and
     * otherwise finishes the activity. WRITE_EXTERNAL_STORAGE needs both grants to resume
     * captureActivity. Any other code, such as 123456 from the save menu, resumes the image
     * download. When the request is cancelled, grantResults is empty and nothing is resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            if (requestCode == APP_PERMISSION_READ) {
                // The indices follow the order of the array in checkPermission: read storage,
                // write storage, camera.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    Toast.makeText(context, R.string.denied, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (requestCode == WRITE_EXTERNAL_STORAGE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Called directly here instead of through mHandler; this callback already runs
                    // on the main thread.
                    captureActivity();
                } else {
                    Toast.makeText(this, R.string.denied, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ImageDownload().execute(img_path);
                } else {
                    Toast.makeText(this, R.string.denied, Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private Bitmap rotate(int angle, Bitmap bitmap) {
        Bitmap resizedBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, (float) bitmap.getWidth(), (float) bitmap.getHeight());
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            resizedBitmap = bitmap;
        }
        return resizedBitmap;
    }
    private byte[] bitmapToByteArray(Bitmap writeBitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        writeBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);

        byte[] array = baos.toByteArray();

        return array;
    }
    private class ImageUpload extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String b64_string = ConvertData.bitMapToString(bitmaps[0]);

            return b64_string;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            progress.setVisibility(View.GONE);
            String images = string;
            images = images.replaceAll("\\n", "\\\\n");
            String function = "javascript:LoadItemImage('" + images + "')";
            webview.loadUrl(function);
        }
    }

    /**
     * Both storage permissions must be granted. Capture is then queued on mHandler rather than run
     * inline, so it runs on the main thread after the current message has finished.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
            } else {
                mHandler.sendEmptyMessage(CAPTURE_ACTIVITY);
            }
        } else {
            mHandler.sendEmptyMessage(CAPTURE_ACTIVITY);
        }
    }
    /**
     * Saves a picture of the visible WebView as a quality-100 JPEG in Pictures/HiddenTag. The name
     * is Screenshot_ plus the date, with the same "(n)" suffix scheme as callCamera. The media
     * scanner is then asked to index the file so it shows in the gallery.
     */
    public void captureActivity() {
        // getDrawingCache returns the rendered bitmap only while the drawing cache is enabled, so
        // caching is switched on before it is read.
        webview.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(webview.getDrawingCache());

        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/HiddenTag";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        Date date = new Date();

        String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(date);

        for(int idx = 1; idx < 100; idx++) {
            File temp_file = new File(dirPath + "/" + name + ".jpg");
            if (temp_file.exists()) {
                if (idx == 1) {
                    name += "("+idx+")";
                } else {
                    name = name.replace("(" + Integer.toString(idx - 1) + ")", "(" + Integer.toString(idx) + ")");
                }
            } else {
                break;
            }
        }

        String newPath = dirPath + "/" + name + ".jpg";

        File fileCacheItem = new File(newPath);
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // ScanFile so it will be appeared on Gallery
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From API 19 on, only the new file is scanned. The older branch broadcasts
                // MEDIA_MOUNTED for the whole external storage root.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(fileCacheItem));
                context.sendBroadcast(intent);
            } else {
                String relPath = "file://" + Environment.getExternalStorageDirectory();
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse(relPath)));
            }

        } catch (Exception e) {
            // Any failure between creating the file and sending the broadcast shows this toast;
            // the file may already exist on disk by then.
            Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This finally is nested, so drawing caching is turned off even when closing the
                // stream throws.
                webview.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * AsyncTask 이미지 다운로드
     */
    private class ImageDownload extends AsyncTask<String, Void, String> {
        private File imagefile;
        private String fileName, savePath;

        @Override
        protected String doInBackground(String... urls) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/HiddenTag";
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            Date date = new Date();

            fileName = "Screenshot_" + new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(date);

            // Every call site passes exactly one String, the image URL taken from img_path.
            String path = urls[0];

            for(int idx = 1; idx < 100; idx++) {
                File temp_file = new File(savePath + "/" + fileName + ".jpg");
                if (temp_file.exists()) {
                    if (idx == 1) {
                        fileName += "("+idx+")";
                    } else {
                        fileName = fileName.replace("(" + Integer.toString(idx - 1) + ")", "(" + Integer.toString(idx) + ")");
                    }
                } else {
                    break;
                }
            }

            String newPath = savePath + "/" + fileName + ".jpg";
            try {
                // The stream is copied chunk by chunk until read returns 0 or less, whether or not
                // the server reports a content length.
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                byte[] buf = new byte[4096];
                InputStream is = connection.getInputStream();
                imagefile = new File(newPath);
                FileOutputStream fos = new FileOutputStream(imagefile);
                int read;
                while ((read = is.read(buf)) > 0) {
                    fos.write(buf, 0, read);
                }
                is.close();
                fos.close();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved: onPostExecute tells the user so.
                return null;
            }

            // Runs only after a successful download, once both streams are closed, so the scanner
            // sees the finished file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(imagefile));
                sendBroadcast(intent);
            } else {
                String relPath = "file://"+Environment.getExternalStorageDirectory();
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse(relPath)));
            }

            return newPath;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            Toast.makeText(WebViewLayoutActivity.this, string != null ? "Image saved." : "failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the supported preview size whose width/height ratio is closest to the screen's.
     * Screens wider than 1000 px ignore sizes 1000 px wide or less. Example: a 1080x1920 portrait
     * screen has ratio 0.5625, so 1920x1080 (ratio 1.778) scores a difference of about 1.215.
     */
    private Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
        Camera.Size bestSize = null;
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();

        int realWidth;
        int realHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            //new varieties of methods
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the system bars; the older getSize branch reports only the
            // area available to the app.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        } else {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            realWidth = size.x;
            realHeight = size.y;
        }

        float screenRatio = (float) realWidth / realHeight;

        float previousRatio = Float.MAX_VALUE;
        for (Camera.Size s : sizeList) {
            if (realWidth > 1000) {
                if (s.width <= 1000) {
                    continue;
                }

                float ratio = Math.abs(screenRatio - (float)s.width / (float)s.height);
                // Because the comparison is <=, ties go to the later entry in the list: of two
                // sizes with the same ratio, the one listed last wins.
                if (ratio <= previousRatio) {
                    previousRatio = ratio;
                    bestSize = s;
                }
            } else {
                float ratio = Math.abs(screenRatio - (float)s.width / (float)s.height);
                if (ratio <= previousRatio) {
                    previousRatio = ratio;
                    bestSize = s;
                }
            }
        }

        // null if every size was skipped or the list is empty. callCamera then throws on
        // optSize.width, and its catch shows the error toast.
        return bestSize;
    }

    /**
     * The same selection as getBestPreviewSize, including the 1000 px cut-off, tie rule and null
     * result, applied to the supported picture sizes.
     */
    private Camera.Size getBestPictureSize(Camera.Parameters parameters) {
        Camera.Size bestSize = null;
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();

        int realWidth;
        int realHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            //new varieties of methods
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        } else {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            realWidth = size.x;
            realHeight = size.y;
        }

        float screenRatio = (float) realWidth / realHeight;

        float previousRatio = Float.MAX_VALUE;
        for (Camera.Size s : sizeList) {
            if (realWidth > 1000) {
                if (s.width <= 1000) {
                    continue;
                }

                float ratio = Math.abs(screenRatio - (float)s.width / (float)s.height);
                if (ratio <= previousRatio) {
                    previousRatio = ratio;
                    bestSize = s;
                }
            } else {
                float ratio = Math.abs(screenRatio - (float)s.width / (float)s.height);
                if (ratio <= previousRatio) {
                    previousRatio = ratio;
                    bestSize = s;
                }
            }
        }

        return bestSize;
    }

    private int exifOrientationToDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
