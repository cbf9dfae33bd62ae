/*
 * A text view whose typeface comes from an asset named in the typefaceAsset XML attribute, or from
 * a later setCustomTypeface call. When the inflation constructors find the attribute, they pass
 * its value through setCustomTypeface, which hands FontCache.load's result to setTypeface.
 */
package com.cylerix.ui.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cylerix.ui.android.R;
import com.cylerix.ui.android.helpers.FontCache;

public class TextViewCustomFont extends AppCompatTextView {

    /**
     * Built from code, there are no attributes to read, so the typeface stays the inherited one
     * until setCustomTypeface is called.
     */
    public TextViewCustomFont(Context context) {

        super(context);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        final TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewCustomFont);

        try {
            final String assetName = attributeArray.getString(
                    R.styleable.TextViewCustomFont_typefaceAsset);

            // Without the attribute, the inherited typeface is left untouched.
            if (assetName != null)
                setCustomTypeface(assetName);
        } finally {
            // Recycling in finally returns the array even when loading the font throws.
            attributeArray.recycle();
        }
    }

    /**
     * Attempt to set a custom font on this TextView.
     *
     * @param assetName Asset path specification.
     */
    public void setCustomTypeface(String assetName) {

        setTypeface(FontCache.load(getContext(), assetName));
    }
}
