/*
 * Shows a popup with no title, a transparent background and the gps_agree_popup layout, which the
 * back key and outside touches cannot close. The caller's click listener goes to the agree and
 * cancel buttons, so the caller must tell the two apart by view id. The toggle is checked again
 * each time the dialog is created.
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
import android.widget.ToggleButton;

import com.alsavex.lululun.R;

public class ServicePopup extends Dialog
{
	Context mContext;
	Button btnAgree;
	Button btnLink;
	Button btnCancel;
	ToggleButton service_toggle_btn;
	View.OnClickListener listener;
	
	public ServicePopup(Context context, View.OnClickListener sListener )
	{
		super(context);
		this.mContext = context;
		// The listener is only stored here; it is attached to the buttons once onCreate has
		// inflated the layout.
		this.listener =sListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		/** 타이틀 없는 투명 배경 창으로 설정 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCancelable(false);
		// The content view is set after requestWindowFeature because window features must be
		// requested before any content is added.
		setContentView(R.layout.gps_agree_popup);
		this.setCancelable(false);
		
		btnAgree = (Button)this.findViewById(R.id.btn_agree);
		btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		btnLink =(Button) this.findViewById(R.id.btn_link);
		service_toggle_btn  = (ToggleButton) this.findViewById(R.id.service_toggle_btn );
		service_toggle_btn.setChecked(true);
		
		btnAgree.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		
	}
	
	
}
