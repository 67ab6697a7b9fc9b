/*
 * Static helpers that convert images between Bitmap, byte arrays, Base64 strings, content URIs,
 * drawables and files, plus small number-to-string and digit-filter helpers. Encoding goes through
 * Bitmap.compress as PNG or JPEG and decoding through BitmapFactory, whose decode calls return
 * null for bytes that are not a readable image.
 */
package com.alsavex.lululun.utills;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvertData {
    
    /**
 * Bitmap -> byte[]
 * 
 * 비트맵을 바이트 배열로 바꿔준다.
 */
public static byte[] convertbitmapToByteArray( Bitmap bitmap )
{
	ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
	// PNG is lossless, so the quality value 100 has no effect.
	bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
	byte[] byteArray = stream.toByteArray() ;
	return byteArray ;
}

//앨범이미지 경로를 bitmap으로 바꾸고, bitmap을 byte[]형태로 변환
public static byte[] convertImageToByte ( Uri uri, Context context)
{
    // Any exception is caught and data keeps its initial null, so an unopenable URI or an
    // undecodable image returns null.
    byte[] data = null ;
    try
    {
        ContentResolver cr = context.getContentResolver() ;
        InputStream inputStream = cr.openInputStream( uri ) ;
        Bitmap bitmap = BitmapFactory.decodeStream( inputStream ) ;
        inputStream.close() ;
        ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
        // The image is re-encoded as JPEG at quality 100, so the bytes differ from the source file
        // and any transparency is lost.
        bitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos) ;
        data = baos.toByteArray() ;
    }
    catch( FileNotFoundException e)
    {
        e.printStackTrace() ;
    }
    catch( Exception e)
    {
        e.printStackTrace() ;
    }
    return data ;
} 

/**
 * byte[] -> Bitmap
 * 
 * 바이트 배열을 비트맵으로 변환해준다.
 */
public static Bitmap convertByteArrayToBitmap( byte[] data )
{
    BitmapFactory.Options options = new BitmapFactory.Options() ;
    options.inPurgeable = true ;
    options.inDither = true ;
	Bitmap bitmap = BitmapFactory.decodeByteArray( data, 0, data.length, options ) ;
	return bitmap ;
}

public static Bitmap byteArrayToBitmap(byte[] byteArray) {
	Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	return bitmap;
}


public static String bitMapToString(Bitmap bitmap){
    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
    // Quality 20 is ignored for PNG, so the encoding is lossless; Base64.DEFAULT wraps the output
    // with line breaks, which stringToBitMap's DEFAULT decode accepts.
    bitmap.compress(Bitmap.CompressFormat.PNG, 20, baos);
    byte[] b = baos.toByteArray(); 
        
    String encodeImage = Base64.encodeToString(b, Base64.DEFAULT);
    
    return encodeImage;
}



    public static Bitmap stringToBitMap(String encodedString){
        try{
            // Malformed Base64 throws IllegalArgumentException and returns null; valid Base64 that
            // is not an image also ends in null from decodeByteArray.
            byte [] encodeByte= Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
           return bitmap;
        }catch(Exception e){
            e.getMessage();
            return null;
        }

    }
    
    /**
     * 드로워블을 비트맵으로 변환하여 반환한다.
     * @return Bitmap
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable)
    {
        // The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap() ;
        return bitmap ;
    }
    
    
    public static Bitmap convertSaveUrlToBitmap(String path, String fileName){
        
       // Joins path and fileName with a slash; null when the file is absent, and decodeFile also
       // gives null when the file can't be read as an image.
       File file = new File(path + "/", fileName);
       
       if(file.exists()){
           
           Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
           
           return bitmap;
       }
       
       return null;
    }

    
    public static String convertTimeToString(int value)
    {
        // Pads values below 10 with a leading zero: 7 gives "07", 0 gives "00" through the first
        // branch, and 12 gives "12".
        String returnValue = "00";
        if(value < 10)
        {
            returnValue = "0" + value;
        }
          
        else if(value == 0)
        {
            returnValue = "00";
        }
          
        else
        {
            returnValue = String.valueOf(value);
        }
        
        return returnValue;
    }
    
    public static String convertFloatToString(float value){
        
        // Uses Java's float formatting: 1.5f gives "1.5", and large values switch to exponent form
        // such as "1.0E10".
        return String.valueOf(value);
        
    }
    
    public static String convertDoubleToString(double value){
        
        return String.valueOf(value);
        
    }
    
    public static String convertStringToNumberString(String str){
        
        //-- 숫자가 아닌 패턴
        Pattern p = Pattern.compile("[^0-9]");
        
        // Removes every character outside ASCII 0-9, so "a1b-2 3" becomes "123"; a null str throws
        // NullPointerException here.
        Matcher m = p.matcher(str);

        StringBuffer sb = new StringBuffer();
        
        //-- 숫자가 아닌 부분을 ""로 치환
        while(m.find()){
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }
    
    
}
