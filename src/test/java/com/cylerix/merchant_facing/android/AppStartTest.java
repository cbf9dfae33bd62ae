/*
 * Starts the app through StartApp, as the launcher would, and checks that a first start lands on
 * the Bluetooth wizard's welcome page inside a CyleRixApplication.
 */
package com.cylerix.merchant_facing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.cylerix.merchant_facing.android.activity.BluetoothWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensWizardWelcomePageOnFirstStart() throws Exception {
        Activity activity = StartApp.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof CyleRixApplication);
        assertTrue(activity instanceof BluetoothWizardActivity);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // isShown needs the button and every ancestor to be visible, not only its own flag.
        assertTrue(activity.findViewById(R.id.button_begin).isShown());
    }
}
