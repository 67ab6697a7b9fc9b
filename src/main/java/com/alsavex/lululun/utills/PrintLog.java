/*
 * Debug logging that writes through Log.e under the tag CKNB_DBG_ plus the given tag, only when
 * enabled is true; the shorter overloads pass DBG, which is false.
 */
package com.alsavex.lululun.utills;

import android.util.Log;

public class PrintLog {
    public static final boolean DBG = false;
    static final String TAG = "CKNB_DBG";
    
    public static void PrintDebug(String msg) {
        PrintDebug("", msg);
    }
    public static void PrintDebug(String tag, String msg) {
        PrintDebug( DBG, tag, msg );
    }
    
    public static void PrintDebug(boolean enabled, String tag, String msg) {
        if( enabled ) {
            Log.e( TAG + "_" + tag, msg);
        }
    }
}
