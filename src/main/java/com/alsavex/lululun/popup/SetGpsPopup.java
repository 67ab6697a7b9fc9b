/*
 * Shows a non-cancelable location dialog on a black background, whose text and controls depend on
 * a mode passed in at construction. Modes 1 and 2 show a title, a message and two buttons. Mode 3
 * hides the buttons, divider and title and shows a progress bar with a loading message instead. If
 * a click listener was given, onCreate passes it to setListener after the switch has looked up
 * both buttons.
 */
package com.alsavex.lululun.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavex.lululun.R;

public class SetGpsPopup extends Dialog
{
	
	public static final int MODE_TURN_ON_GPS = 1;//위치정보 off음을 알린다.
	public static final int MODE_SET_LOCATION_INFO = 2; //위치정보 설정을 유도한다.
	public static final int MODE_SET_LOCATION_LOADING = 3; //위치정보수신중을 알린다.

	Context mContext;
	Button btnSetGps;
	Button btnCancel;
	TextView txtTitle;
	TextView txtContent;
	ImageView line;
	ProgressBar loading_progress;

	View.OnClickListener listener;

	int mode;

	/**
	 * With this constructor no listener is set, so the buttons do nothing when tapped, and the
	 * caller must dismiss the dialog itself.
	 */
	public SetGpsPopup(Context context,int mode)
	{
		super(context);
		this.mContext = context; 
		this.listener=null;
		this.mode=mode;
		// The dialog is made non-cancelable here and again in onCreate, so neither the back key
		// nor an outside touch closes it.
		this.setCancelable(false);
	}
	
	public SetGpsPopup(Context context, View.OnClickListener sListener, int mode)
	{
		super(context);
		this.mContext = context;
		this.listener =sListener;
		this.mode=mode;
		this.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/** 타이틀 없는 검은 배경 창으로 설정 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		this.setCancelable(false);
		
		setContentView(R.layout.set_popup);

		
		loading_progress= (ProgressBar)this.findViewById(R.id.loading_progress);
		txtContent=(TextView)this.findViewById(R.id.gps_content);
		txtTitle=(TextView)this.findViewById(R.id.gps_title);
		line=(ImageView)this.findViewById(R.id.gps_line);
		
		// The title and message for modes 1 and 2 come from string resources. A mode value outside
		// the three constants leaves the layout's default text and never looks up the buttons.
		switch(mode){
			case MODE_TURN_ON_GPS: // 위치정보 해제 알림
				txtTitle.setText(mContext.getString(R.string.title_dis_gps));//gps 설정 요청
				txtContent.setText(mContext.getString(R.string.con_dis_gps));
				btnSetGps = (Button)this.findViewById(R.id.btn_setting);
				btnCancel = (Button) this.findViewById(R.id.btn_close_popup);
				break;
			case MODE_SET_LOCATION_INFO: // 위치정보 설정 유도
				txtTitle.setText(mContext.getString(R.string.txt_scan_gpsfind_title)); // 위치정보 확인 요청
				txtContent.setText(mContext.getString(R.string.txt_scan_gpsfind_content));
				
				btnSetGps = (Button)this.findViewById(R.id.btn_setting);
				btnCancel = (Button) this.findViewById(R.id.btn_close_popup);
				
				 break;
			case MODE_SET_LOCATION_LOADING: // 위치정보 로딩
				
				// The buttons are looked up even though they are hidden, so setListener has views
				// to attach to in this mode too.
				btnSetGps = (Button)this.findViewById(R.id.btn_setting);
				btnCancel = (Button) this.findViewById(R.id.btn_close_popup);
				btnSetGps.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				txtTitle.setVisibility(View.GONE);
				txtContent.setText(mContext.getString(R.string.txt_scan_gpsload_content));
				loading_progress.setVisibility(View.VISIBLE);
				break;
		}
		
		// The listener is attached only after the switch, because the buttons are assigned inside
		// it.
		if(listener!=null){
			setListener(listener);
		}

	}
	
	/**
	 * A single listener serves both buttons, so it must check the view id (btn_setting or
	 * btn_close_popup) to tell which one was pressed.
	 */
	private void setListener(View.OnClickListener sListener){
		btnSetGps.setOnClickListener(sListener);
		btnCancel.setOnClickListener(sListener);
	}
}
