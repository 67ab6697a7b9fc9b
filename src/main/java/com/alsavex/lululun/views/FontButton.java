/*
 * A Button that draws its text in a Typeface loaded from the app's bundled OTF asset. Each
 * constructor hands its arguments to Button and then calls setType. The constructors that take
 * attributes skip setType in the layout editor's edit mode, so the editor preview keeps the
 * default font.
 */
package com.alsavex.lululun.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButton extends Button {

    public FontButton(Context context) {
        super(context);
        setType(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( !isInEditMode() ) {
            setType(context);
        }
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if( !isInEditMode() ) {
            setType(context);
        }
    }

    @SuppressLint("NewApi")
    public FontButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if( !isInEditMode() ) {
            setType(context);
        }
    }

    /**
     * Builds a new Typeface from the assets on every call, so each button loads the file on its
     * own.
     */
    private void setType(Context context) {
        Typeface fonts = Typeface.createFromAsset(context.getAssets(), "NotoSansKR-Regular-Hestia.otf");
        setTypeface(fonts);
    }
}
