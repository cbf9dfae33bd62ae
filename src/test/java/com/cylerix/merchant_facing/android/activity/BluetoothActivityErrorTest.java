package com.cylerix.merchant_facing.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.cylerix.bluetooth_sdk.android.bluetooth.BluetoothRelayTest;
import com.cylerix.merchant_facing.android.PairedTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityErrorTest {

    @Test
    public void serviceErrorsShowAsToasts() throws Exception {
        // A screen connects the service on start; the peer then writes what the app cannot read (what 4).
        PairedTablet tablet = PairedTablet.bind();
        Robolectric.buildActivity(SummaryActivity.class).setup().pause();
        tablet.connect();
        tablet.send(new BluetoothRelayTest.Garbled());
        PairedTablet.await(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unrecognized field \"noise\""));

        // The next screen connects again; Bluetooth turning off stops the service, and its reconnect
        // is refused (error reply).
        Robolectric.buildActivity(SummaryActivity.class).setup();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        PairedTablet.await(() -> ShadowToast.showedToast("Bluetooth adapter was found, but is not enabled!"));
    }
}
