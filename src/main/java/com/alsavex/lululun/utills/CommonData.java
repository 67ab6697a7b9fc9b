/*
 * App-wide constants and mutable statics read across classes: build switches, mode and send-status
 * codes, device flags computed once from Build.MODEL and Build.BRAND when the class loads, display
 * size and network timing.
 */
package com.alsavex.lululun.utills;

import java.util.Locale;

public class CommonData {
        
        public static final int APP_TYPE = 0;
        public static final int APP_GUBUN = 1;
        public static final boolean LIB_TEST = false;
        public static final int COMMON_APP_GUBUN = APP_GUBUN;
        public static final String APP_VERSION = "04.06.05";
        public static final int MODE_IQR = 0;
        public static final int MODE_WQR = 1;
        /**
         * Lowercasing with Locale.US and removing spaces before the substring test means case and
         * spacing in the model or brand string don't affect the match.
         */
        public static final boolean isLGClass = android.os.Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-f620");
        public static final boolean isLGDevice = android.os.Build.BRAND.toLowerCase(Locale.US).replace(" ", "").contains("lg");
        public static final boolean isASUSDevice = android.os.Build.BRAND.toLowerCase(Locale.US).replace(" ", "").contains("asus");
        public static final boolean isHUAWEIevice = android.os.Build.BRAND.toLowerCase(Locale.US).replace(" ", "").contains("huawei");
        public static final int CROP_IMAGE_SIZE = 700;
        public static final int STATUS_NOT_SEND_EXE_INFO = 0;
        public static final int STATUS_SENDING_EXE_INFO = 1;
        public static final int STATUS_SUCCESS_SEND_EXE_INFO = 2;

        public static int FOCUS_IMAGE_SIZE = 0;
        /**
         * These hold one of the three STATUS_*_EXE_INFO codes and start as not sent.
         */
        public static int STATUS_SEND_EXE_INFO = STATUS_NOT_SEND_EXE_INFO;
        public static int STATUS_SEND_SUB_EXE_INFO = STATUS_NOT_SEND_EXE_INFO;
        /**
         * Start at 0; getBestPreviewSize divides DISPLAY_HEIGHT by DISPLAY_WIDTH, so both need
         * real values before it runs.
         */
        public static int DISPLAY_WIDTH = 0;
        public static int DISPLAY_HEIGHT = 0;
        public static String LOAD_NOTICE_SERVER = null;

        public static final String amazonserver = "2";
        public static final String internalserver = "1";

        /**
         * 20 * 1000 gives 20000.
         */
        public static int CONNECTION_TIMEOUT = 20 * 1000;
        public static long INTERVAL_TIME = 500L;

}
