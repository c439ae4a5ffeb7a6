/*
 * Gives a TextView a custom typeface taken from an integer font attribute. The attribute-aware
 * constructors read the attribute, FontType turns it into an asset path, and the font is loaded
 * from the app assets. The context-only constructor leaves the default font.
 */
package com.syvinor.shake.internal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvinor.shake.R;

public class ShakeTextView extends TextView {

    public ShakeTextView(Context context) {
        super(context);
    }

    public ShakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
    }

    public ShakeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs, defStyle);
    }

    private void applyFont(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.shake_sdk_ShakeTextView, defStyle, 0);
        int font = a.getInteger(R.styleable.shake_sdk_ShakeEditText_shake_sdk_font, 0);
        a.recycle();

        FontType fontType = FontType.fromValue(font);
        // Layout previews run in edit mode, where loading from assets is skipped and the default
        // typeface stays.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontType.getAssetPath()));
        }
    }
}
