package com.cylerix.ui.android.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's text measure does not follow the text size, so text is measured here as a
 * monospace font: each character half the size wide, each line the size high. Single-line views
 * (android:lines="1") are measured on the paint alone; ten characters are 5 x size wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextViewAutoScalingTest.MonospacePaint.class)
public class TextViewAutoScalingTest {

    @Implements(Paint.class)
    public static class MonospacePaint extends ShadowPaint {
        @Implementation
        protected float measureText(String text) {
            return text.length() * getTextSize() / 2;
        }

        @Implementation
        protected float getFontSpacing() {
            return getTextSize();
        }

        @Implementation
        protected int getFontMetricsInt(Paint.FontMetricsInt metrics) {
            return Math.round(getTextSize());
        }
    }

    private static final String TEN = "abcdefghij";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TextViewAutoScaling laidOut(int width, int height) {
        TextViewAutoScaling view = new TextViewAutoScaling(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "40px")
                .addAttribute(android.R.attr.lines, "1").build());
        view.setText(TEN);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(frame);
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textShrinksToItsWidthAndHeightAndGrowsBackToTheGivenSize() {
        TextViewAutoScaling view = laidOut(100, 100);
        assertEquals(20f, view.getTextSize(), 0f);

        view.setText("ab");
        idle();
        assertEquals(40f, view.getTextSize(), 0f);
        view.setText(TEN);
        idle();
        assertEquals(20f, view.getTextSize(), 0f);

        // A new size is the new upper bound, still held to the width.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
        assertEquals(10f, view.getTextSize(), 0f);
        idle();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        assertEquals(20f, view.getTextSize(), 0f);
        idle();

        // Padding narrows the width: 100 - 2 x 10 = 80.
        view.setPadding(10, 0, 10, 0);
        idle();
        view.setText(TEN + " ");
        assertEquals(14f, view.getTextSize(), 0f);

        assertEquals(30f, laidOut(400, 30).getTextSize(), 0f);
    }

    @Test
    public void widthAndEmsLimitsCapTheWidth() {
        TextViewAutoScaling view = laidOut(400, 100);
        assertEquals(40f, view.getTextSize(), 0f);

        view.setMaxWidth(60);
        assertEquals(12f, view.getTextSize(), 0f);
        idle();
        view.setWidth(100);
        assertEquals(20f, view.getTextSize(), 0f);
        idle();

        // An em is a line at the given size: 2 x 40 = 80.
        view.setMaxEms(2);
        assertEquals(16f, view.getTextSize(), 0f);
        idle();
        view.setEms(3);
        assertEquals(24f, view.getTextSize(), 0f);
    }
}
