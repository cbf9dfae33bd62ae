/*
 * A Button that takes its font from an app asset named by the typefaceAsset attribute and loads it
 * through FontCache, so buttons naming the same asset share one Typeface. The attribute
 * constructors read the styled attributes once, apply the font if one is named, and set all-caps
 * from android:textAllCaps, defaulting to false. setCustomTypeface changes the font afterwards.
 */
package com.cylerix.ui.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.cylerix.ui.android.R;
import com.cylerix.ui.android.helpers.FontCache;

public class ButtonCustomFont extends AppCompatButton {

    public ButtonCustomFont(Context context) {

        super(context);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        final TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.ButtonCustomFont);

        // With no attribute array, all-caps is still turned off, matching the attribute's default.
        if (attributeArray == null)
            setAllCaps(false);
        else
            try {
                final String assetName = attributeArray.getString(
                        R.styleable.ButtonCustomFont_typefaceAsset);

                if (assetName != null)
                    applyTypeface(context, assetName);

                // Setting it explicitly from this styleable means text is only capitalised when
                // the attribute resolves to true.
                setAllCaps(attributeArray.getBoolean(R.styleable.ButtonCustomFont_android_textAllCaps,
                        false));
            } finally {
                // Recycling in finally returns the array even if applying the font throws.
                attributeArray.recycle();
            }
    }

    /**
     * Attempt to set a custom font on this Button.
     *
     * @param assetName Asset path specification.
     */
    public void setCustomTypeface(String assetName) {

        applyTypeface(getContext(), assetName);
    }

    /**
     * Attempt to set a custom font on this Button.
     *
     * @param context   Context object.
     * @param assetName Asset path specification.
     */
    private void applyTypeface(Context context, String assetName) {

        // FontCache.load returns null when the asset fails to load, and that null is passed
        // straight to setTypeface.
        setTypeface(FontCache.load(context, assetName));
    }
}
