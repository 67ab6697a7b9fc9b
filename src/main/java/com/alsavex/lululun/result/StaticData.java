package com.alsavex.lululun.result;

/**
 * Hands the last scan from ScanActivity to ResultWebChromActivity.
 */
public class StaticData {
    public static String scanresult;
    public static int scanindex;
    public static byte[] scanimg;
}
