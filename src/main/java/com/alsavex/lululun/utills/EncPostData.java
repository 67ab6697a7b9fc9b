package com.alsavex.lululun.utills;

import android.content.Context;

import com.alsavex.lululun.R;

import java.net.URLEncoder;

/**
 * Encryption of POST parameters and the coordinate code table.
 */
public class EncPostData {
    /**
     * The characters of a coordinate and, at the same index, the code each one is sent as. No
     * code is "9@9", which stands for a missing coordinate.
     */
    public static final String[] coordinateChars = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "-"};
    public static final String[] coordinateCodes = {"q4", "w7", "e2", "r9", "t5", "y1", "u8", "i3", "o6", "p0", "a5", "s2"};

    /**
     * Returns the POST body "data=<URL-encoded AES_Encode(param)>". If encryption fails, param is
     * returned as it is, the plain text the callers fall back to.
     */
    public static String getEncParam(Context context, String param) {
        try {
            return "data=" + URLEncoder.encode(AES256Cipher.AES_Encode(param, context.getString(R.string.aes256key)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return param;
        }
    }

    /**
     * Replaces each character found in EncPostData.coordinateChars with the coordinateCodes entry at
     * the same index. Characters not in coordinateChars are dropped. Setting n to the length ends the
     * inner loop at the first match.
     */
    public static String gpsEncoding(String result)
    {
    	String encResult = "";
    	for(int i = 0; i < result.length(); i++)
    	{
    		String s =result.substring(i, (i+1));
    		for(int n = 0; n < EncPostData.coordinateChars.length; n++)
    		{
    			if(s.equals(EncPostData.coordinateChars[n]))
    			{
    				encResult = encResult + EncPostData.coordinateCodes[n];
    				n = EncPostData.coordinateChars.length;
    			}
    		}
    		
    	}
    	
    	return encResult;
    }
}
