/*
 * A TextView, with the custom-font behaviour of its superclass, that treats every text set on it
 * as HTML and parses it into styled spannable text before display.
 */
package com.cylerix.ui.android.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextViewCustomFont extends TextViewCustomFont {

    public HtmlTextViewCustomFont(Context context) {

        super(context, null);
    }

    public HtmlTextViewCustomFont(Context context, AttributeSet attrs) {

        super(context, attrs, 0);
    }

    public HtmlTextViewCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // From Android N the legacy mode flag is passed explicitly. toString drops any spans the
        // incoming text already had.
        super.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY) :
                Html.fromHtml(text.toString()), TextView.BufferType.SPANNABLE);
    }
}
