/*
 * Handles JavaScript alert() calls from a WebView hosted in ResultWebChromActivity. An alert whose
 * text contains "code:cknb_pub;" is saved as a scan history row in the SQLite database, and how it
 * is stored depends on the activity's decode type. Any other alert is shown in a native dialog.
 * While the activity's g_back flag is set, nothing is shown or saved, but the alert is still
 * confirmed. In any other context, the default WebChromeClient handling applies.
 */
package com.alsavex.lululun.result;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alsavex.lululun.R;
import com.alsavex.lululun.db.SmartHologramDBHelper;
import com.alsavex.lululun.db.storage.HistoryStorage;
import com.alsavex.lululun.scan.ScanActivity;
import com.alsavex.lululun.utills.ConvertData;
import com.alsavex.lululun.utills.DateUtil;

/**
 * 웹뷰창에서 받아온 alert 데이터를 처리하는 WebChromeClient
 */
public class CknbWebChromeClient extends WebChromeClient{
	/**
	 * m_context is the context as passed in, and mContext is the same object cast to the activity.
	 * mContext stays null when the context is some other type, and the no-argument constructor
	 * leaves both null.
	 */
	private Context m_context;
	private ResultWebChromActivity mContext;
	
	public CknbWebChromeClient(Context context)
	{
		this.m_context = context;
		if(m_context instanceof ResultWebChromActivity)
			mContext = (ResultWebChromActivity) m_context;
	}
	
	public CknbWebChromeClient()
	{
		
	}
	
	@Override
    public boolean onJsAlert(WebView view, String url, String message,JsResult result)
	{
		// The instanceof test is false for a null context, so a client built with the no-argument
		// constructor always falls through to the default handling.
		if(m_context instanceof ResultWebChromActivity)
		{
			if(!((ResultWebChromActivity) m_context).g_back)
			{
				if(message.contains("code:cknb_pub;") )
				{
					saveDB(message);
				} else
				{
					AlertDialog.Builder ad;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						ad = new AlertDialog.Builder(m_context,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
						
					}else
					{
						ad = new AlertDialog.Builder(m_context,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
					}
					ad.setCancelable(false);
					ad.setIcon(android.R.drawable.ic_dialog_alert);
					ad.setPositiveButton(m_context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					
					ad.setMessage(message);
					
					try
					{
						ad.show();
					} catch (Exception e)
					{
						e.printStackTrace(); 
					}
				}
					
			}
			// The alert is confirmed on every path in this branch so the page's alert() call
			// returns. Returning true keeps the WebView from showing its own dialog.
			result.confirm();
        	return true;
		}
		
		
        return super.onJsAlert(view, url, message, result);
    }
	
	/**
	 * 촬영데이터 데이터 베이스에 저장함수 (decodeType 에 따라 저장 방식 선택)
	 */
	private void saveDB(String g_contents)
	{
		// Five decode types save unconditionally: IMAGE_QR, WM_NDK, WIDE_QR, MICRO and MICRO_WIDE.
		// Plain QR and CKNB QR results are saved only when g_qrType is 1. Any other decode type
		// saves nothing.
		if(mContext.g_decodeType == ScanActivity.DECODE_TYPE_IMAGE_QR)
        {
			CknbWebChromeClient.this.saveImageQRData(g_contents);
        	
        } 
		else if(mContext.g_decodeType == ScanActivity.DECODE_TYPE_QR)
        {
			if(mContext.g_qrType == 1)
            	saveCknbQRData(g_contents);
        } 
		else if(mContext.g_decodeType == ScanActivity.DECODE_TYPE_CKNB_QR)
        {
			if(mContext.g_qrType == 1)
            	saveCknbQRData(g_contents);
        }
		else if(mContext.g_decodeType == ScanActivity.DECODE_TYPE_WM_NDK)
        {
			CknbWebChromeClient.this.saveImageQRData(g_contents);
        } 
		else if(mContext.g_decodeType == ScanActivity.DECODE_TYPE_WIDE_QR)
        {
			CknbWebChromeClient.this.saveImageQRData(g_contents);
        } 
		else if(mContext.g_decodeType == ScanActivity.DECODE_TYPE_MICRO)
        {
			CknbWebChromeClient.this.saveImageQRData(g_contents);
        } 
		else if(mContext.g_decodeType == ScanActivity.DECODE_TYPE_MICRO_WIDE)
        {
			CknbWebChromeClient.this.saveImageQRData(g_contents);
        }
	}
	
	/**
	 * 이미지 촬영 데이터를 히스토리 DB에 저장
	 */
	private void saveImageQRData(String g_contents){
		// The marker is checked again here, so the method writes nothing when called with text
		// that lacks it.
		if(g_contents.indexOf("code:cknb_pub;") != -1)
    	{
    		HistoryStorage history = new HistoryStorage();
    		history.g_codeType = mContext.g_decodeType;
    		history.g_resultType = ConvertQRData.convertImageQRDataToResultType(g_contents);
    		// The captured bytes from the activity are used as the history image; if they cannot
    		// be turned into a bitmap, the bundled "middle" drawable is stored instead.
    		history.g_image = ConvertData.convertByteArrayToBitmap(mContext.g_image);
    		if(history.g_image == null) {
				history.g_image = ConvertData.convertDrawableToBitmap(m_context.getResources().getDrawable(R.drawable.middle));
			}
    		String date = DateUtil.getTodayDate();
    		String time = DateUtil.getNowTime();
    		// The save time is stored as the date text and the time text joined with a hyphen.
    		history.g_saveTime = date + "-" +time;
    		history.g_contents = g_contents;
    		SmartHologramDBHelper dbHelper = SmartHologramDBHelper.getInstance(mContext);
    		// A writable database is opened for this one insert and closed right after it.
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		SmartHologramDBHelper.insertHistoryTable(db, history);
    		db.close();
    	}
	}
	
	
	/**
	 * QR 코드 촬영 데이터를 히스토리 DB에 저장
	 */
	private void saveCknbQRData(String g_contents){
		// The steps are the same as in saveImageQRData, including the marker check, the conversion
		// to a result type and the fallback image.
		if(g_contents.indexOf("code:cknb_pub;") != -1)
    	{
    		HistoryStorage history = new HistoryStorage();
    		history.g_codeType = mContext.g_decodeType;
    		history.g_resultType = ConvertQRData.convertImageQRDataToResultType(g_contents);
    		history.g_image = ConvertData.convertByteArrayToBitmap(mContext.g_image);
    		if(history.g_image == null)
			{
				history.g_image = ConvertData.convertDrawableToBitmap(m_context.getResources().getDrawable(
						R.drawable.middle));
			}
    		String date = DateUtil.getTodayDate();
    		String time = DateUtil.getNowTime();
    		history.g_saveTime = date + "-" +time;
    		history.g_contents = g_contents;
    		SmartHologramDBHelper dbHelper = SmartHologramDBHelper.getInstance(mContext);
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		SmartHologramDBHelper.insertHistoryTable(db, history);
    		db.close();
    	}
	}
	
	
	

 
}
