/*
 * A TextView whose three constructors each call inIt after super, so every instance draws its text
 * in a font file loaded from the app's assets.
 */
package com.renretia.android.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProximaRegularItalicTextView extends TextView {
    public ProximaRegularItalicTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        inIt(context);
    }

    public ProximaRegularItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context);
    }

    public ProximaRegularItalicTextView(Context context) {
        super(context);
        inIt(context);
    }

    private void inIt(Context context) {
        // The path is relative to the assets folder; a missing file makes createFromAsset throw,
        // which fails construction of the view.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "font/ProximaNova-RegularItalic.ttf");
        setTypeface(tf);

    }
}
