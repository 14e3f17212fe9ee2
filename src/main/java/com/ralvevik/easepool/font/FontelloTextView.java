/*
 * TextView that sets a font loaded from the app's assets whenever it is built.
 */
package com.ralvevik.easepool.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the Fontello font from assets/fonts/fontello.ttf.
 */
public class FontelloTextView extends TextView {

    /**
     * Takes the arguments that layout inflation passes; each instance loads the font file anew.
     */
    public FontelloTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontello.ttf"));
    }
}
