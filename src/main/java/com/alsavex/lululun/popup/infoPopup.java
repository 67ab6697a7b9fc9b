/*
 * A full-screen popup activity that dims the screen behind it and reads the GPS coordinates passed
 * in its intent. If the latitude is 0.0, the info panel is hidden and a check panel is shown
 * instead; tapping it opens brands_url in AdvertisePageActivity. Tapping the bottom scan image
 * disables that image, shows a spinner and starts a report-server check, which reports back
 * through reportHandler. The handler then either opens the report page with an encrypted POST body
 * built by sendServer or shows a network alert.
 */
package com.alsavex.lululun.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alsavex.lululun.R;
import com.alsavex.lululun.network.HttpConnection;
import com.alsavex.lululun.utills.EncPostData;
import com.alsavex.lululun.utills.PrintLog;
import com.alsavex.lululun.utills.ReturnSystemData;
import com.alsavex.lululun.webviews.AdvertisePageActivity;

public class infoPopup extends Activity {
    
    
	Context context;
    RelativeLayout informPopup;
    RelativeLayout checkPopup;
    ImageView infoPopupBtnTop;
    ImageView infoPopupBtnBottom;
    ImageView m_scan_info_bottom;
    ImageView m_scan_info_top;
    /**
     * The coordinates are kept as the text form of the double extras, for example 37.5 becomes
     * "37.5", and sendServer encodes them later.
     */
    String gpsLat;
    String gpsLon;
    ProgressBar loadingProgress;
    Handler reportHandler;
    
    /**
     * These are the Message.what values reportHandler acts on; any other value only resets the
     * button and spinner.
     */
    public final int OPEN_REPORT = 2;
    public final int ERROR = 3;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // With FLAG_DIM_BEHIND and a dimAmount of 0.7, whatever lies behind this activity is
        // darkened to 70 percent.
        lpWindow.dimAmount = 0.7f;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(lpWindow);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.infopopup);
        
        // The handler is created on the UI thread, so it runs there and may touch views. It is
        // built before the click listeners that hand it to HttpConnection.
        reportHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Every message first makes the scan image clickable again and hides the spinner,
				// whether the outcome was success or error.
				m_scan_info_bottom.setClickable(true);
				loadingProgress.setVisibility(ProgressBar.GONE);
				switch(msg.what)
				{
				case OPEN_REPORT:
					String msgStr = (String) msg.obj;
					// The payload is expected as "gubun&&url". For example, "2&&page" gives server
					// gubun "2" and URL "page". A string without "&&" splits into one element, so
					// index 1 does not exist.
					String[] gubunAndUrl = msgStr.split("&&");
					sendServer(gubunAndUrl[0], gubunAndUrl[1]);
					break;
				case ERROR:
					showAlertView();
					break;
					
				}
			}
		};
		
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        
        Intent intent = getIntent();
    	// A missing extra defaults to 0.0, so its text is "0.0", which the check further down
    	// treats as having no location.
    	gpsLat = String.valueOf(intent.getDoubleExtra("gps_lat", 0.0));
    	gpsLon = String.valueOf(intent.getDoubleExtra("gps_lon", 0.0));
    	PrintLog.PrintDebug("gpsLat : " + gpsLat);
    	PrintLog.PrintDebug("gpsLon : " + gpsLon);
        informPopup = (RelativeLayout) findViewById(R.id.info_popup);
        
        
        m_scan_info_top = (ImageView) findViewById(R.id.scan_info_top);
        m_scan_info_top.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();	
			}
		});
        
        m_scan_info_bottom = (ImageView) findViewById(R.id.scan_info_bottom);
        m_scan_info_bottom.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The image stays disabled until reportHandler receives a reply, so repeated taps
				// cannot start overlapping requests.
				m_scan_info_bottom.setClickable(false);
				loadingProgress.setVisibility(ProgressBar.VISIBLE);
				new HttpConnection(infoPopup.this, reportHandler).checkReportServer();
			}
		});
        
        infoPopupBtnTop = (ImageView) findViewById(R.id.infopopup_top);
        infoPopupBtnTop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();	
			}
		});
        
        infoPopupBtnBottom = (ImageView) findViewById(R.id.infopopup_bottom);
        infoPopupBtnBottom.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With no network the popup stays open and shows the alert; otherwise it simply
				// closes.
				if(!ReturnSystemData.getInstance(infoPopup.this).checkNetwork()){
					showAlertView();
				}else{
					finish();
				}
			}
		});
        
        // An exact 0.0 latitude, whether passed in or defaulted, switches the popup to the check
        // panel.
        if(gpsLat == "0.0" || gpsLat.equals("0.0"))
        {
        	informPopup.setVisibility(RelativeLayout.GONE);
    		checkPopup = (RelativeLayout) findViewById(R.id.check_popup);
    		checkPopup.setOnClickListener(new View.OnClickListener()
        	{
    			public void onClick(View v)
    			{
    				Intent intent = new Intent(infoPopup.this, AdvertisePageActivity.class);
    				intent.putExtra("url", getString(R.string.brands_url));
    				startActivity(intent);
    				// The popup finishes right after starting the page, so going back from that
    				// page skips this popup.
    				finish();
    			}
        	});
    		checkPopup.setVisibility(RelativeLayout.VISIBLE);
    		
    	}
        
    }
    
  
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Both the back key and onBackPressed only finish the activity; neither forwards the event
    	// to other handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    /**
     * Shows a non-cancelable network error alert whose only button dismisses it; if show throws,
     * the exception is printed and the popup stays as it is.
     */
    private void showAlertView()
	{
    	AlertDialog.Builder ad;
    	// From API 23 the device-default light alert theme is used. Older versions pass
    	// THEME_DEVICE_DEFAULT_DARK.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		ad = new AlertDialog.Builder(
					infoPopup.this,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    		
    	}else
    	{
    		ad = new AlertDialog.Builder(
			 		infoPopup.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    	}
    	
    	ad.setMessage(R.string.please_chek_network);
    	ad.setTitle(R.string.network_connect_check);
		ad.setCancelable(false);
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		try
		{
			ad.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Builds the form body for the report page from the encoded coordinates, the device id, the
     * system language and the given server gubun, then opens the URL in AdvertisePageActivity.
     */
    private void sendServer(String serverGubun, String url)
	{
		String gpsEncText = "";
		
		String uniq = ReturnSystemData.getInstance(infoPopup.this).getUniq();
		
		String latEnc = EncPostData.gpsEncoding(gpsLat);
		String lonEnc = EncPostData.gpsEncoding(gpsLon);
		gpsEncText = latEnc + "," + lonEnc;
		// If both encodings come back empty, the joined text is just ",", and the fixed value
		// "9@9,9@9" is sent instead. The type, app_gubun and reg_gubun fields are constants.
		String param = "type=0&g="+(gpsEncText.equals(",")? "9@9,9@9" : gpsEncText)+"&uniq="+uniq+"&app_gubun=1&lang="+ReturnSystemData.getInstance(infoPopup.this).getSystemLanguage()
				+"&server_gubun="+serverGubun+"&reg_gubun=1";
		// The regex \n removes every line-feed character, so the body is sent as a single line.
		param = param.replaceAll("\\n", "");
		try
		{
			// If encryption throws, the exception is printed and the unencrypted parameter string
			// is still sent.
			param = EncPostData.getEncParam(infoPopup.this, param);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		Intent intent = new Intent(infoPopup.this, AdvertisePageActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("post", param);
		// The value of this extra is the literal text "reg_gubun", not a number.
		intent.putExtra("reg_gubun", "reg_gubun");
		startActivity(intent);
	}
}
