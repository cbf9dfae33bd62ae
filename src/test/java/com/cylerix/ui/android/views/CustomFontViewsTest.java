/*
 * Robolectric tests for the custom-font text views and buttons. Layout typefaces load from asset
 * paths through FontCache, and a missing asset leaves no typeface set. A button is all caps only
 * when its attributes say so, and the HTML view renders its markup. Every view is built in one
 * plain activity created for each test instance, with single-attribute sets made by attrs.
 */
package com.cylerix.ui.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.ui.android.helpers.FontCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomFontViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AttributeSet attrs(int attr, String value) {
        // One attribute is enough for constructors that read a single setting.
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    @Test
    public void layoutFontsLoadFromAssetsThroughTheCacheAndAMissingFontLeavesTheDefault() {
        View errorPage = View.inflate(activity, R.layout.bluetooth_error, null);
        Typeface lato = FontCache.load(activity, "fonts/Lato-Regular.ttf");

        assertNotNull(lato);
        assertNotSame(Typeface.DEFAULT, lato);
        // assertSame shows that layout views get the very Typeface object load returned, so the
        // cache hands out one object per path.
        assertSame(lato, ((TextView) errorPage.findViewById(R.id.text_view_error_message)).getTypeface());
        assertSame(lato, ((TextView) errorPage.findViewById(R.id.error_button)).getTypeface());

        AttributeSet missing = attrs(R.attr.typefaceAsset, "fonts/missing.ttf");
        // A missing asset makes load return null instead of throwing.
        assertNull(FontCache.load(activity, "fonts/missing.ttf"));
        // No typeface on the paint: the text draws in the default font.
        assertNull(new TextViewCustomFont(activity, missing).getTypeface());
        assertNull(new ButtonCustomFont(activity, missing).getTypeface());

        TextViewCustomFont set = new TextViewCustomFont(activity);
        // Setting a font by path at runtime goes through the same cache.
        set.setCustomTypeface("fonts/Lato-Regular.ttf");
        assertSame(lato, set.getTypeface());
    }

    @Test
    public void buttonIsAllCapsOnlyWhenItsAttributesSaySo() {
        View errorPage = View.inflate(activity, R.layout.bluetooth_error, null);

        // The layout's button stays mixed case, while an explicit attribute turns caps on or off.
        assertFalse(((TextView) errorPage.findViewById(R.id.error_button)).isAllCaps());
        assertTrue(new ButtonCustomFont(activity, attrs(android.R.attr.textAllCaps, "true")).isAllCaps());
        assertFalse(new ButtonCustomFont(activity, attrs(android.R.attr.textAllCaps, "false")).isAllCaps());
    }

    @Test
    public void htmlTextViewShowsItsTextAsHtml() {
        HtmlTextViewCustomFont view = new HtmlTextViewCustomFont(activity,
                attrs(android.R.attr.text, "<b>Bold</b> &amp; plain"));

        // The entity is decoded and the tags are dropped from the shown text.
        assertEquals("Bold & plain", view.getText().toString());
        // The span is read over "Bold", characters 0 to 4.
        StyleSpan[] bold = ((Spanned) view.getText()).getSpans(0, 4, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());

        // Text set later is parsed as HTML too, so <br> becomes a newline.
        view.setText("a<br>b");
        assertEquals("a\nb", view.getText().toString());
    }
}
