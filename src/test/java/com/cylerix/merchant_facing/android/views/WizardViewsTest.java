/*
 * Robolectric tests for the Bluetooth wizard's views and for the process layout. The first two
 * tests start the app through StartApp.start() and use the wizard activity it returns. The first
 * presses the begin button and then reads the breadcrumb backgrounds by resource entry name. From
 * these it checks the progress and error colours, the numbered crumb's font and square size, and
 * the error view's texts. The second checks that the full-screen flags come back after they are
 * cleared. The third inflates the process layout into a plain activity and checks that the
 * currency pad starts at zero.
 */
package com.cylerix.merchant_facing.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.StartApp;
import com.cylerix.merchant_facing.android.activity.BluetoothWizardActivity;
import com.cylerix.ui.android.helpers.FontCache;
import com.cylerix.ui.android.helpers.SystemUiFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WizardViewsTest {

    private static void idle() {
        // Runs queued main-looper tasks, so posted work such as showing the breadcrumbs or
        // restoring flags is done before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background resource of each crumb and divider, in order. */
    private static String backgrounds(BluetoothWizardBreadCrumbs crumbs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            // getCreatedFromResId gives the drawable resource the background was made from. Its
            // entry name, such as ring_sky_blue, makes the comparison readable and independent of
            // the drawable's contents.
            int id = shadowOf(crumbs.getChildAt(i).getBackground()).getCreatedFromResId();
            names.append(crumbs.getResources().getResourceEntryName(id)).append(' ');
        }
        // Drops the trailing space; a view with no children gives an empty string.
        return names.toString().trim();
    }

    @Test
    public void breadcrumbsAndErrorViewShowProgressErrorsAndTheirLabels() throws Exception {
        BluetoothWizardActivity wizard = (BluetoothWizardActivity) StartApp.start();
        BluetoothWizardBreadCrumbs crumbs = wizard.breadCrumbs;

        // After begin, the first crumb is current with a sky-blue ring, and every later crumb and
        // divider is grey.
        wizard.findViewById(R.id.button_begin).performClick();
        idle();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.breadcrumbs_frame).getVisibility());
        // Crumbs and dividers alternate, so five crumbs and four dividers give nine entries.
        assertEquals("ring_sky_blue medium_grey ring_medium_grey medium_grey ring_medium_grey"
                + " medium_grey ring_medium_grey medium_grey ring_medium_grey", backgrounds(crumbs));
        // Crumbs sit at even indexes 0, 2, 4, so index 4 is the third.
        TextView third = (TextView) crumbs.getChildAt(4);
        assertEquals("3", third.getText().toString());
        // Equality holds because FontCache returns the instance it loaded for this path.
        assertEquals(FontCache.load(wizard, "fonts/Lato-Regular.ttf"), third.getTypeface());
        // Crumbs are squared from their largest side, so their rings are circles.
        assertEquals(third.getLayoutParams().width, third.getLayoutParams().height);
        assertTrue(third.getLayoutParams().width > 0);

        // The error view takes its message and button label from the layout's attributes.
        View page = wizard.pagerAdapter.getFragment(1).getView();
        BluetoothWizardErrorView error = (BluetoothWizardErrorView) page.findViewById(R.id.error_view);
        assertEquals(wizard.getString(R.string.permissions_denied), error.getErrorMessage().getText().toString());
        assertEquals(wizard.getString(R.string.try_again), error.getErrorButton().getText().toString());

        // Past steps are green with green lines; only the current step shows the error.
        crumbs.setProgress(2, false);
        assertEquals("circle_green green circle_green green ring_sky_blue medium_grey ring_medium_grey"
                + " medium_grey ring_medium_grey", backgrounds(crumbs));
        crumbs.setProgress(2, true);
        // Only the prefix is checked; crumb 2 alone switches to the red-in-ring background.
        assertTrue(backgrounds(crumbs).startsWith("circle_green green circle_green green circle_red_in_ring_sky_blue medium_grey"));
    }

    @Test
    public void screensStayFullScreenWhenTheSystemClearsTheFlags() throws Exception {
        View decor = StartApp.start().getWindow().getDecorView();
        assertEquals(SystemUiFlags.getFlags(), decor.getSystemUiVisibility());

        // Clears the flags and dispatches the change as the system would; the activity must set
        // them again once the looper idles.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        idle();
        assertEquals(SystemUiFlags.getFlags(), decor.getSystemUiVisibility());
    }

    @Test
    public void processLayoutHoldsTheCurrencyPadShowingZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View process = View.inflate(activity, R.layout.process, null);
        CurrencyInputPad pad = (CurrencyInputPad) process.findViewById(R.id.currency_input_pad);
        assertEquals(0, pad.getAmount());
        // An amount of 0 is shown as "$0.00".
        assertEquals("$0.00", ((TextView) pad.findViewById(R.id.currency_amount)).getText().toString());
    }
}
