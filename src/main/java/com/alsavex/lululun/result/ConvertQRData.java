package com.alsavex.lululun.result;

public class ConvertQRData {

    /**
     * Tested in the order HistoryListAdapter tests them, so the first kind found wins.
     */
    private static final String[] RESULT_TYPES = {"Rurl", "Rcard", "Remail", "Rgps", "Rtel", "Rsms", "Rmsg", "NVcard"};

    public static String convertImageQRDataToResultType(String contents) {
        for (int i = 0; i < RESULT_TYPES.length; i++) {
            if (contents.contains(RESULT_TYPES[i])) {
                return RESULT_TYPES[i];
            }
        }
        return "";
    }
}
