package com.cylerix.ui.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An extension of TextViewCustomFont that causes the text size to automatically scale to the size
 * of the view.  This view's lines wrap automatically.
 */
public class TextViewAutoScaling extends TextViewCustomFont {

    /**
     * These fields have no initialisers on purpose, since an initialiser would wipe values set by
     * overridden setters during the superclass constructor. In heightMode and widthMode, 1 means
     * lines or ems and 2 means pixels. Integer.MAX_VALUE means no limit.
     */
    private boolean heightLimitSet;
    private boolean widthLimitSet;
    private boolean laidOut;
    private int heightLimit;
    private int heightMode;
    private int widthLimit;
    private int widthMode;
    private int widthSpec;
    private int heightSpec;
    private float targetTextSize;

    public TextViewAutoScaling(Context context) {

        super(context);
        initLimits();
    }

    public TextViewAutoScaling(Context context, AttributeSet attrs) {

        super(context, attrs);
        initLimits();
    }

    public TextViewAutoScaling(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initLimits();
    }

    private void initLimits() {

        // The size set so far becomes the upper bound of the search in autoScale.
        this.targetTextSize = this.getTextSize();

        // Defaults apply only when no limit setter ran during superclass construction.
        if (!this.heightLimitSet) {

            this.heightLimit = Integer.MAX_VALUE;
            this.heightMode = 2; // pixel limit...
        }

        if (!this.widthLimitSet) {

            this.widthLimit = Integer.MAX_VALUE;
            this.widthMode = 2; // pixel limit...
        }
    }

    /**
     * Sets the maximum height of the TextView to be a specific number of lines.
     *
     * @param maxLines The maxlines value that will be used to set the max height.
     */
    @Override
    public void setMaxLines(int maxLines) {

        super.setMaxLines(maxLines);
        this.heightLimitSet = true;
        // The limit is recorded even when unchanged, but it rescales only on a real change.
        if (this.heightLimit != maxLines || this.heightMode != 1) {
            this.heightLimit = maxLines;
            this.heightMode = 1; // line limit
            this.autoScale();
        }
    }

    /**
     * Sets the maximum height of the TextView to be a specific size.
     *
     * @param maxHeight The maximum height in pixels that will be used to set the max height.
     */
    @Override
    public void setMaxHeight(int maxHeight) {

        super.setMaxHeight(maxHeight);
        this.heightLimitSet = true;
        if (this.heightLimit != maxHeight || this.heightMode != 2) {
            this.heightLimit = maxHeight;
            this.heightMode = 2; // pixel limit
            this.autoScale();
        }
    }

    /**
     * Sets the TextView to display the specified number of lines in a fixed height.
     *
     * @param lines The number of lines that will be used to set the TextView height.
     */
    @Override
    public void setLines(int lines) {

        super.setLines(lines);
        this.heightLimitSet = true;
        if (this.heightLimit != lines || this.heightMode != 1) {
            this.heightLimit = lines;
            this.heightMode = 1; // line limit
            this.autoScale();
        }
    }

    /**
     * Sets the TextView to display the specified number of pixels in a fixed height.
     *
     * @param pixels The number of pixels that will be used to set the TextView height.
     */
    @Override
    public void setHeight(int pixels) {

        super.setHeight(pixels);
        this.heightLimitSet = true;
        if (this.heightLimit != pixels || this.heightMode != 2) {
            this.heightLimit = pixels;
            this.heightMode = 2; // pixel limit
            this.autoScale();
        }
    }

    /**
     * Makes the TextView at most the specified number of ems wide.
     *
     * @param maxems The maximum number of ems that will be used to set the TextView width.
     */
    @Override
    public void setMaxEms(int maxems) {

        super.setMaxEms(maxems);
        this.widthLimitSet = true;
        // Ems count as a width limit of mode 1, which autoScale converts through the line height.
        if (this.widthLimit != maxems || this.widthMode != 1) {
            this.widthLimit = maxems;
            this.widthMode = 1;
            this.autoScale();
        }
    }

    /**
     * Makes the TextView exactly the specified number of ems wide.
     *
     * @param ems The number of ems that will be used to set the TextView width.
     */
    @Override
    public void setEms(int ems) {

        super.setEms(ems);
        this.widthLimitSet = true;
        if (this.widthLimit != ems || this.widthMode != 1) {
            this.widthLimit = ems;
            this.widthMode = 1;
            this.autoScale();
        }
    }

    /**
     * Makes the TextView at most the specified number of pixels wide.
     *
     * @param maxpixels The maximum number of pixels that will be used to set the TextView width.
     */
    @Override
    public void setMaxWidth(int maxpixels) {

        super.setMaxWidth(maxpixels);
        this.widthLimitSet = true;
        if (this.widthLimit != maxpixels || this.widthMode != 2) {
            this.widthLimit = maxpixels;
            this.widthMode = 2; // pixel limit
            this.autoScale();
        }
    }

    /**
     * Makes the TextView exactly the specified number of pixels wide.
     *
     * @param pixels The number of pixels that will be used to set the TextView width.
     */
    @Override
    public void setWidth(int pixels) {

        super.setWidth(pixels);
        this.widthLimitSet = true;
        if (this.widthLimit != pixels || this.widthMode != 2) {
            this.widthLimit = pixels;
            this.widthMode = 2; // pixel limit
            this.autoScale();
        }
    }

    /**
     * Sets the text size to the specified number of "dimension" units.
     *
     * @param unit     The unit the size is in
     * @param textSize The size of the text
     */
    @Override
    public void setTextSize(int unit, float textSize) {

        Context c = this.getContext();
        Resources r;

        if (c == null) r = Resources.getSystem();
        else r = c.getResources();

        // The size is stored as the target and converted to pixels, not applied. Until the view is
        // laid out the shown size does not change.
        this.targetTextSize = TypedValue.applyDimension(unit, textSize, r.getDisplayMetrics());
        this.autoScale();
    }

    /**
     * Resizes this view's text size with respect to its width and height (minus padding).
     */
    private void autoScale() {

        // laidOut is set only in onSizeChanged. Before that the stored specs are zero and of no
        // use.
        if (!this.laidOut)
            return;

        Layout layout = this.getLayout();

        if (layout == null)
            return;

        int finalWidth, finalHeight;
        float originalTextSize;
        // A copy, so trial sizes never change the view's own paint.
        TextPaint tp = new TextPaint(this.getPaint());

        originalTextSize = this.getTextSize();

        // Without a width limit, the width comes from the measure spec.
        if (this.widthLimit == Integer.MAX_VALUE) {
            // Get width measurement (without padding).
            int w = View.MeasureSpec.getMode(this.widthSpec);
            if (w == View.MeasureSpec.UNSPECIFIED) finalWidth = Integer.MAX_VALUE;
            else if (w == View.MeasureSpec.EXACTLY)
                finalWidth = Math.max(0, this.getMeasuredWidth() -
                        this.getCompoundPaddingLeft() - this.getCompoundPaddingRight());
            else // if (w == MeasureSpec.AT_MOST)
                finalWidth = Math.max(0, View.MeasureSpec.getSize(this.widthSpec) -
                        this.getCompoundPaddingLeft() - this.getCompoundPaddingRight());
        } else {

            switch (this.widthMode) {

                case 1:
                    tp.setTextSize(this.targetTextSize);
                    // One em is taken as the line height at the target size: 20 px lines, 5 ems
                    // and 10 px padding per side give 100 - 20 = 80.
                    int px = Math.round(tp.getFontMetricsInt(null) *
                            layout.getSpacingMultiplier() + layout.getSpacingAdd());
                    finalWidth = Math.max(0,
                            px * this.widthLimit - this.getCompoundPaddingLeft() -
                                    this.getCompoundPaddingRight());
                    break;

                default: // assume pixel limit
                    finalWidth = Math.max(0, this.widthLimit -
                            this.getCompoundPaddingLeft() - this.getCompoundPaddingRight());
            }
        }

        // Without a pixel height limit, the height comes from the measure spec.
        if (this.heightLimit == Integer.MAX_VALUE || this.heightMode == 1) {

            // Get height measurement (without padding).
            int h = View.MeasureSpec.getMode(this.heightSpec);
            if (h == View.MeasureSpec.UNSPECIFIED) finalHeight = Integer.MAX_VALUE;
            else if (h == View.MeasureSpec.EXACTLY)
                finalHeight = Math.max(0, this.getMeasuredHeight() - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop());
            else finalHeight = Math.max(0, View.MeasureSpec.getSize(this.heightSpec) -
                        this.getCompoundPaddingBottom() - this.getCompoundPaddingTop());
        } else
            // Height limit in pixels.
            finalHeight = Math.max(0, this.heightLimit - this.getCompoundPaddingBottom() -
                    this.getCompoundPaddingTop());

        // Binary search for the largest text size up to targetTextSize that fits the bounds:
        int maxTextSize = Math.max(1, (int) Math.floor(this.targetTextSize));
        int minTextSize = 1;
        int bestSize = minTextSize;

        while (minTextSize <= maxTextSize) {

            // An unsigned shift halves the sum without a sign error.
            int trialSize = (minTextSize + maxTextSize) >>> 1;
            tp.setTextSize(trialSize);
            int textHeight;
            int textWidth;

            // A limit value of 1 measures the text as one unwrapped line instead of building a
            // layout.
            if (this.heightLimit == 1) {
                textHeight = (int) Math.ceil(tp.getFontSpacing());
                textWidth = (int) Math.ceil(tp.measureText(this.getText().toString()));
            } else {

                // When the current layout is not ellipsized to a narrower width, the trial layout
                // ellipsizes at finalWidth.
                StaticLayout textLayout = new StaticLayout(this.getText(), 0,
                        this.getText().length(), tp, finalWidth, layout.getAlignment(),
                        layout.getSpacingMultiplier(), layout.getSpacingAdd(), true,
                        this.getEllipsize(),
                        (layout.getEllipsizedWidth() == layout.getWidth() ? finalWidth :
                                layout.getEllipsizedWidth()));

                // See if the lineLimit (if set) is exceeded:
                if (this.heightMode == 1 && this.heightLimit != Integer.MAX_VALUE &&
                        textLayout.getLineCount() > this.heightLimit) {

                    // Too many lines means the size is too big.
                    maxTextSize = trialSize - 1;
                    continue;
                }

                textHeight = textLayout.getHeight();
                textWidth = textLayout.getWidth();
            }

            if (textWidth > finalWidth || textHeight > finalHeight)
                maxTextSize = trialSize - 1;
            else if (textWidth == finalWidth && textHeight == finalHeight) {

                // An exact fit on both axes cannot be beaten, so the search stops.
                bestSize = trialSize;
                break;
            } else {

                bestSize = trialSize;
                minTextSize = trialSize + 1;
            }
        }

        // This calls super directly so targetTextSize stays the requested size and is not replaced
        // by the fitted one.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, bestSize);

        // Request re-layout if the measurements changed as a result of the new text size.
        if (this.getTextSize() != originalTextSize &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || this.isInLayout()))
            this.post(new Runnable() {
                public final void run() {
                    TextViewAutoScaling.this.requestLayout();
                }
            });
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {

        super.onTextChanged(text, start, before, after);
        // This runs on every text change; it does nothing before layout.
        this.autoScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Set before the size check so that any later change can rescale.
        this.laidOut = true;
        if (w != oldw || h != oldh)
            this.autoScale();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Stored for autoScale, which runs later from onSizeChanged, setters and text changes.
        this.widthSpec = widthMeasureSpec;
        this.heightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
