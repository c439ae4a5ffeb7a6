/*
 * Applies a custom typeface to an EditText. The two constructors that receive XML attributes read
 * an integer font attribute, map it through FontType to an asset path and load that typeface from
 * the app assets. The context-only constructor skips this and keeps the platform default font.
 */
package com.syvinor.shake.internal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syvinor.shake.R;

public class ShakeEditText extends EditText {

    public ShakeEditText(Context context) {
        super(context);
    }

    public ShakeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
    }

    public ShakeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs, defStyle);
    }

    private void applyFont(Context context, AttributeSet attrs, int defStyle) {
        // Looks in the XML attributes first, then in the defStyle style; a missing value falls
        // back to 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.shake_sdk_ShakeEditText, defStyle, 0);
        int font = a.getInteger(R.styleable.shake_sdk_ShakeEditText_shake_sdk_font, 0);
        a.recycle();

        FontType fontType = FontType.fromValue(font);

        setTypeface(Typeface.createFromAsset(context.getAssets(), fontType.getAssetPath()));
    }
}
