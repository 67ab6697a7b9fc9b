/*
 * Shows the back camera's live preview on this SurfaceView and reports camera-open failures as
 * toasts. The holder callbacks drive the work in order: surfaceCreated opens the camera, sets its
 * display rotation and picks a preview size. surfaceChanged applies that size, NV21 format and a
 * centre focus area, then starts the preview and calls ScanActivity.checkArea. surfaceDestroyed
 * stops and releases the camera. g_cameraAble turns true only after startPreview runs, and false
 * on open failure, on preview-display failure and in surfaceDestroyed. The hosting context must be
 * a ScanActivity, since it is cast to one for display size, rotation and area checks.
 */
package com.alsavex.lululun.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alsavex.lululun.R;
import com.alsavex.lululun.utills.CommonData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder m_holder = null;
    /**
     * Null when opening or preview-display setup failed, and surfaceChanged then does nothing;
     * surfaceDestroyed releases it but keeps the reference.
     */
    public Camera m_camera = null;
    private Context m_context = null;
    public boolean g_cameraAble = false;
    /**
     * Chosen by getBestPreviewSize in surfaceCreated; null when no supported size qualified, in
     * which case surfaceChanged keeps the camera's current size.
     */
    Camera.Size previewSize = null;

    /**
     * Each constructor creates this with the no-argument Handler, so it runs on the Looper of the
     * thread that builds the view.
     */
    private Handler mToastHandler = null;
    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    private final int SHOW_TOAST = 1;

    /**
     * All three constructors do the same setup: store the context, register this view for surface
     * callbacks and build the toast handler.
     */
    public ScanSurfaceView(Context context) {
        super(context);
        // 카메라 초기값은 안됨으로 초기화
        g_cameraAble = false;
        m_context = context;

        // SurfaceHolder를 초기화한다. 
        m_holder = getHolder();
        m_holder.addCallback(this);

        mToastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == SHOW_TOAST)
                {
                    String text = (String) msg.obj;
                    Toast.makeText(m_context, text, Toast.LENGTH_SHORT).show();

                    // Re-posting the same text makes the camera-check warning repeat every 5000 ms
                    // until surfaceDestroyed removes pending SHOW_TOAST messages.
                    if (text.contains(m_context.getString(R.string.txt_please_check_camera))) {
                        Message message = new Message();
                        message.what = SHOW_TOAST;
                        message.obj = text;
                        mToastHandler.sendMessageDelayed(message, 5000);
                    }
                }
            }
        };
    }

    //XML Preview에서는 위에생성자에서 AttributeSet 생성자 오버라이드 된것이 필요
    public ScanSurfaceView(Context context, AttributeSet attrs)
    {
        // Same setup as the one-argument constructor; this form is the one layout inflation uses.
        super(context, attrs);

        g_cameraAble = false;
        m_context = context;

        m_holder = getHolder();
        m_holder.addCallback(this);

        mToastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == SHOW_TOAST)
                {
                    String text = (String) msg.obj;
                    Toast.makeText(m_context, text, Toast.LENGTH_SHORT).show();

                    if (text.contains(m_context.getString(R.string.txt_please_check_camera))) {
                        Message message = new Message();
                        message.what = SHOW_TOAST;
                        message.obj = text;
                        mToastHandler.sendMessageDelayed(message, 5000);
                    }
                }
            }
        };
    }

    /**
     * Same setup again, with a default style passed to the superclass.
     */
    public ScanSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        g_cameraAble = false;
        m_context = context;

        m_holder = getHolder();
        m_holder.addCallback(this);

        mToastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == SHOW_TOAST)
                {
                    String text = (String) msg.obj;
                    Toast.makeText(m_context, text, Toast.LENGTH_SHORT).show();

                    if (text.contains(m_context.getString(R.string.txt_please_check_camera))) {
                        Message message = new Message();
                        message.what = SHOW_TOAST;
                        message.obj = text;
                        mToastHandler.sendMessageDelayed(message, 5000);
                    }
                }
            }
        };

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Camera.open() opens the first back-facing camera or returns null when there is none; any
        // RuntimeException here, including a ClassCastException from the ScanActivity cast, lands
        // in the outer catch.
        try {
            // 카메라 획득
            m_camera = Camera.open();
            setCameraDisplayOrientation((ScanActivity) m_context, m_camera);
            // The size is picked while the camera is open so that surfaceChanged can apply it.
            previewSize = getBestPreviewSize();

            try {
                // SurfaceView를  카메라의 프리뷰로 사용한다.
                m_camera.setPreviewDisplay(m_holder);
            } catch (IOException e) {
                // When the surface can't serve as the preview display, the view stops taking
                // holder callbacks and drops the camera, so surfaceChanged finds m_camera null.
                getHolder().removeCallback(ScanSurfaceView.this);
                g_cameraAble = false;

                // 카메라 해제
                m_camera.stopPreview();
                m_camera.release();
                m_camera = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The error text is shown as a toast only on API 22 and older; a connect failure gets
            // a permission hint appended, which also makes the handler repeat it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                String text = e.getMessage();

                if (text != null && text.contains("Fail to connect to camera service")) {
                    text += ". Please check the camera permission!";
                }

                Message message = new Message();
                message.what = SHOW_TOAST;
                message.obj = text;
                mToastHandler.sendMessage(message);
            }

            // A camera that opened is released before it is dropped. With m_camera null,
            // surfaceChanged skips all configuration.
            g_cameraAble = false;
            if (m_camera != null) {
                m_camera.release();
            }
            m_camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after surfaceCreated and again on each size or format change of the surface.
        if( m_camera != null ) {

            try {
                Camera.Parameters params = m_camera.getParameters();
                if (previewSize != null)
                {
                    params.setPreviewSize(previewSize.width, previewSize.height);
                } else {
                    // With no chosen size, the current preview size is set back unchanged.
                    params.setPreviewSize(params.getPreviewSize().width, params.getPreviewSize().height);
                }

                // NV21 is selected only when the camera lists it as a supported preview format;
                // otherwise the existing format stays.
                for(int k=0;k<= params.getSupportedPreviewFormats().size()-1;k++){
                    if(params.getSupportedPreviewFormats().get(k) == ImageFormat.NV21){
                        params.setPreviewFormat(ImageFormat.NV21);
                    }
                }

                // 프리뷰 화면 중앙부분만 포커싱하도록 지정
                List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
                // Camera.Area coordinates span -1000 to 1000 across the preview, so
                // (-10,-10)-(10,10) is a square at the centre, 20 of 2000 units or 1% of each
                // side; weight 1000 is the maximum.
                Rect rectArea = new Rect(-10, -10, 10 , 10);
                Camera.Area objArea = new Camera.Area(rectArea, 1000);
                focusArea.add(objArea);

                try {
                    // Focus areas are set only if the camera supports at least one, and the same
                    // area is reused for metering if that is supported; otherwise, or on any
                    // exception, focus mode is set to auto.
                    if( params.getMaxNumFocusAreas() > 0 ) {
                        params.setFocusAreas(focusArea);

                        // 측광 지역 적용
                        if( params.getMaxNumMeteringAreas() > 0 ) {
                            params.setMeteringAreas(focusArea);
                        }
                    } else {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                // setParameters throws on values the camera rejects, which sends control to the
                // outer catch.
                m_camera.setParameters(params);
                m_camera.startPreview();
                g_cameraAble = true;
            } catch (Exception e) {
                e.printStackTrace();
                e.getCause();

                // This fallback uses fresh parameters and applies only the chosen size, dropping
                // the format and focus settings before starting the preview.
                Camera.Parameters params = m_camera.getParameters();
                if (previewSize != null) {
                    params.setPreviewSize(previewSize.width, previewSize.height);
                }
                m_camera.setParameters(params);
                m_camera.startPreview();
                g_cameraAble = true;
            }

            ((ScanActivity)m_context).checkArea();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 카메라 해제
        g_cameraAble = false;
        // Order matters: pending and repeating toasts are cancelled and holder callbacks removed
        // before the camera is touched; clearing the preview callback before stopPreview and
        // release keeps frames from arriving after release.
        mToastHandler.removeMessages(SHOW_TOAST);
        getHolder().removeCallback(ScanSurfaceView.this);

        if (m_camera != null) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_camera.release();
        }
    }

    /**
     * Get best preview size
     */
    private Camera.Size getBestPreviewSize() {
        ((ScanActivity)m_context).setDisplaySize();


        // Picks the supported size whose width/height ratio is nearest to
        // DISPLAY_HEIGHT/DISPLAY_WIDTH. For a 1080x1920 display tp is 1.778, so 1920x1080 (gap 0)
        // beats 1280x960 (ratio 1.333, gap 0.444).
        Camera.Size opSize = null;

        float tp = (float) CommonData.DISPLAY_HEIGHT / CommonData.DISPLAY_WIDTH;
        float gap = Float.MAX_VALUE;

        List<Camera.Size> sizeList = m_camera.getParameters().getSupportedPreviewSizes();

        // On displays taller than 1000 pixels only sizes wider than 1000 are candidates, so the
        // result is null when none qualifies.
        if( CommonData.DISPLAY_HEIGHT > 1000 ) {
            for( Camera.Size size : sizeList ) {

                // Using <= lets a later size with an equal gap replace an earlier one, so ties go
                // to the last in the list.
                if( size.width > 1000 && Math.abs( tp - (float)size.width/(float)size.height) <= gap ) {
                    gap = Math.abs( tp - (float)size.width/(float)size.height);
                    opSize = size;
                }
            }
        } else {
            for( Camera.Size size : sizeList ) {
                if( Math.abs( tp - (float)size.width/(float)size.height ) <= gap ) {
                    gap = Math.abs( tp - (float)size.width/(float)size.height);
                    opSize = size;
                }
            }
        }

        return opSize;
    }

    /**
     * 카메라 방향 설정
     */
    public static void setCameraDisplayOrientation(Activity activity, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        int result;
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();

        // Takes the first back-facing camera id; that camera's sensor orientation, not a value
        // read from the passed camera, drives the result.
        for( int ii = 0; ii < numberOfCameras; ii++ ) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(ii, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = ii;
                break;
            }
        }

        //카메라 후면 카메라 확인 방법
        Camera.getCameraInfo(cameraId, info);

        // Maps the display rotation constant to degrees; any other value leaves 0.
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

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front-facing sensors are mirrored, so the sum is inverted: sensor 270 and display 90
            // give (270+90)%360 = 0, then (360-0)%360 = 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the value non-negative before the modulo: sensor 90 with display
            // 270 gives (90-270+360)%360 = 180, and with display 0 gives 90.
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }
}
