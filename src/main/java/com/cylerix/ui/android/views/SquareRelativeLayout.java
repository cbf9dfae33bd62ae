package com.cylerix.ui.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cylerix.ui.android.R;
import com.cylerix.ui.android.helpers.SquareMeasurer;

/**
 * A RelativeLayout that introduces a "squareBy" attribute in order to force the view to whatever
 * boundaries the application chooses to.  By default, the smaller content dimension, the height
 * or the width, is used.
 *
 * It also introduces a "applyCirclePadding" boolean attribute to force the view to assume the shape
 * of a circle by giving itself padding that can fit within that inner circle
 * (that is, for content that wouldn't naturally fill the corners in a 1:1 ratio, the difference
 * between the content's outer bounds and the inner circle's bounds is spread evenly across all
 * sides).
 */
public class SquareRelativeLayout extends RelativeLayout {

    /**
     * Set by every constructor; onMeasure depends on it being non-null.
     */
    private SquareMeasurer measurer;

    public SquareRelativeLayout(Context context) {

        super(context);
        readAttributes(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        final TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.SquareRelativeLayout);

        try {

            // squareBy defaults to DEFAULT_MODE, and unknown values fall back to it inside
            // SquareMeasurer. Padding is captured now, after the superclass has applied XML
            // padding.
            measurer = new SquareMeasurer(this,
                    attributeArray.getInt(R.styleable.SquareRelativeLayout_squareBy,
                            SquareMeasurer.DEFAULT_MODE.value),
                    attributeArray.getBoolean(R.styleable.SquareRelativeLayout_applyCirclePadding, false));
        } finally {
            attributeArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A false result comes from the nested call inside measure and must run super.onMeasure
        // with the square specs it received. True means that pass already ran.
        if (!measurer.measure(widthMeasureSpec, heightMeasureSpec))
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
