package com.ralvevik.easepool.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the Fontello font from assets/fonts/fontello.ttf.
 */
public class FontelloTextView extends TextView {

    public FontelloTextView(Context context) {
        super(context);
        setFont();
    }

    public FontelloTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    private void setFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/fontello.ttf"));
    }
}
