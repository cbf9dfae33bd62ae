package com.cylerix.ui.android.views;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

/** Squares measured from a 60x40 child; results read "side/padding". */
@RunWith(RobolectricTestRunner.class)
public class SquareViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AttributeSetBuilder attrs(String squareBy, boolean circlePadding) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.applyCirclePadding, String.valueOf(circlePadding));
        return squareBy == null ? builder : builder.addAttribute(R.attr.squareBy, squareBy);
    }

    private static String measure(View view, int width, int height) {
        if (view instanceof ViewGroup)
            ((ViewGroup) view).addView(new View(view.getContext()), 60, 40);
        view.measure(width, height);
        assertEquals(view.getMeasuredWidth(), view.getMeasuredHeight());
        return view.getMeasuredWidth() + "/" + view.getPaddingLeft();
    }

    private String frame(String squareBy, boolean circlePadding, int width, int height) {
        return measure(new SquareFrameLayout(activity, attrs(squareBy, circlePadding).build()), width, height);
    }

    private static int spec(int mode, int size) {
        return makeMeasureSpec(size, mode);
    }

    @Test
    public void eachSquareModePicksItsSpecAndSide() {
        // minDimension, the default: the smaller spec, then the smaller measured side.
        assertEquals("100/0", frame(null, false, spec(EXACTLY, 200), spec(EXACTLY, 100)));
        assertEquals("40/0", frame("minDimension", false, spec(AT_MOST, 100), spec(EXACTLY, 200)));
        // minDimensionMeasureSpecEnforced: an exact spec wins over a smaller loose one.
        assertEquals("200/0", frame("minDimensionMeasureSpecEnforced", false, spec(AT_MOST, 100), spec(EXACTLY, 200)));
        assertEquals("200/0", frame("minDimensionMeasureSpecEnforced", false, spec(EXACTLY, 200), spec(EXACTLY, 100)));
        // maxDimension: the larger spec, then the larger measured side.
        assertEquals("200/0", frame("maxDimension", false, spec(EXACTLY, 200), spec(EXACTLY, 100)));
        assertEquals("60/0", frame("maxDimension", false, spec(AT_MOST, 200), spec(EXACTLY, 100)));
        // maxDimensionMeasureSpecEnforced: the larger spec only against an unspecified one.
        assertEquals("100/0", frame("maxDimensionMeasureSpecEnforced", false, spec(AT_MOST, 200), spec(EXACTLY, 100)));
        assertEquals("200/0", frame("maxDimensionMeasureSpecEnforced", false, spec(EXACTLY, 200), spec(UNSPECIFIED, 0)));

        SquareRelativeLayout relative = new SquareRelativeLayout(activity, attrs("maxDimension", false).build());
        assertEquals("200/0", measure(relative, spec(EXACTLY, 200), spec(EXACTLY, 100)));
        SquareImageView image = new SquareImageView(activity, attrs("minDimension", false).build());
        assertEquals("100/0", measure(image, spec(EXACTLY, 200), spec(EXACTLY, 100)));
    }

    @Test
    public void circlePaddingFitsTheContentInsideTheCircle() {
        // Exact: the content shrinks to the inscribed square, 100 - 71 = 29 split over two sides.
        assertEquals("100/14", frame("minDimension", true, spec(EXACTLY, 200), spec(EXACTLY, 100)));
        // At most, with room: the square grows to the circle around the content, 57 - 40 = 17.
        assertEquals("57/8", frame("minDimension", true, spec(AT_MOST, 300), spec(AT_MOST, 200)));
        assertEquals("57/8", frame("minDimension", true, spec(UNSPECIFIED, 0), spec(UNSPECIFIED, 0)));
        // At most, content at the limit: as exact, 40 - 29 = 11.
        assertEquals("40/5", frame("minDimension", true, spec(AT_MOST, 300), spec(AT_MOST, 40)));
        // At most, no room to grow: clamped to the limit and fitted as exact, 50 - 36 = 14.
        assertEquals("50/7", frame("minDimension", true, spec(AT_MOST, 300), spec(AT_MOST, 50)));

        // Padding from the layout is kept under the circle padding, and a second pass does not
        // add it again.
        SquareRelativeLayout padded = new SquareRelativeLayout(activity,
                attrs("minDimension", true).addAttribute(android.R.attr.padding, "4px").build());
        assertEquals("100/18", measure(padded, spec(EXACTLY, 200), spec(EXACTLY, 100)));
        padded.measure(spec(EXACTLY, 200), spec(EXACTLY, 100));
        assertEquals(18, padded.getPaddingTop());

        // The summary's redemption circle is a padded square within its share of the screen.
        View summary = View.inflate(activity, R.layout.summary, null);
        View circle = summary.findViewById(R.id.redemption_circle_layer);
        circle.setVisibility(View.VISIBLE);
        summary.measure(spec(EXACTLY, 1280), spec(EXACTLY, 800));
        int side = circle.getMeasuredWidth();
        assertEquals(side, circle.getMeasuredHeight());
        assertEquals((side - (int) Math.ceil(side / Math.sqrt(2))) / 2, circle.getPaddingLeft());
    }
}
