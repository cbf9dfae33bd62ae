package com.cylerix.ui.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cylerix.ui.android.R;
import com.cylerix.ui.android.helpers.SquareMeasurer;

/**
 * An ImageView that introduces a "squareBy" attribute in order to force the view to whatever
 * boundaries the application chooses to.  By default, the smaller content dimension, the height
 * or the width, is used.
 */
public class SquareImageView extends AppCompatImageView {

    /**
     * Set by every constructor; onMeasure depends on it being non-null.
     */
    private SquareMeasurer measurer;

    public SquareImageView(Context context) {

        super(context);
        readAttributes(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        final TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.SquareImageView);

        try {

            // Circle padding is always off for images. squareBy falls back to DEFAULT_MODE when
            // absent or unknown.
            measurer = new SquareMeasurer(this,
                    attributeArray.getInt(R.styleable.SquareImageView_squareBy,
                            SquareMeasurer.DEFAULT_MODE.value), false);
        } finally {
            attributeArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A true result means the nested pass inside measure already ran super.onMeasure, so
        // running it again would replace the square size.
        if (!measurer.measure(widthMeasureSpec, heightMeasureSpec))
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
