/*
 * A TextView that draws its text in a Typeface created from the app's bundled OTF asset. Each of
 * the four constructors hands its arguments to TextView and then calls setType, unless the view is
 * in the layout editor's edit mode. In that mode the preview keeps the default font.
 */
package com.alsavex.lululun.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        if( !isInEditMode() ) {
            setType(context);
        }
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if( !isInEditMode() ) {
            setType(context);
        }
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if( !isInEditMode() ) {
            setType(context);
        }
    }

    @SuppressLint("NewApi")
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if( !isInEditMode() ) {
            setType(context);
        }
    }

    /**
     * createFromAsset reads the file again for every view, and the Typeface it returns replaces
     * any typeface that the style attributes set during the super constructor.
     */
    private void setType(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(),"NotoSansKR-Regular-Hestia.otf");
        setTypeface(font);
    }
}
