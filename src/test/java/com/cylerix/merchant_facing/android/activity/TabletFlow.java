/*
 * Runs the app's real activities under Robolectric while a PairedTablet object plays the Bluetooth
 * peer. Before each test, setUp binds a fresh tablet and marks the wizard setup as done. From
 * there, connectedIdle launches the launcher activity and waits for the tablet's Pair. process
 * builds on it to start a session and deliver a checkin, and follow turns each intent an activity
 * starts into the next live activity. Messages the app sends are read back with receive, and the
 * remaining helpers read view text, click buttons and move the main looper's clock.
 */
package com.cylerix.merchant_facing.android.activity;

import static com.cylerix.merchant_facing.android.PairedTablet.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.merchant_facing.android.PairedTablet;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.bluetooth.BluetoothWizardPrefs;
import com.cylerix.merchant_facing.android.dialogs.ConnectionLostDialogFragment;
import com.cylerix.merchant_facing.android.dialogs.RedemptionRedeemedFragment;
import com.cylerix.merchant_facing.android.dialogs.WaitingRedemptionFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** Helpers for the transaction screens against the real Bluetooth service, with the test as the paired tablet. */
abstract class TabletFlow {
    /**
     * Shared with subclasses for resources, string lookups and the package manager.
     */
    final Application app = RuntimeEnvironment.getApplication();
    PairedTablet tablet;

    @Before
    public void setUp() {
        // A new tablet is bound before every test, so no connection or queued message carries over
        // between tests.
        tablet = PairedTablet.bind();
        // Runs before any activity is built, so every screen created in a test reads setup as
        // completed.
        BluetoothWizardPrefs.createReader(app).edit().setSetupCompleted().apply();
    }

    /**
     * The name fills both of the first two fields. A null spotsRequired makes a deal and a number
     * makes a reward needing that many spots, which is how the tests count them.
     */
    static Redemption redemption(String name, Integer spotsRequired) {
        return new Redemption(name, name, spotsRequired, null, null, null, null);
    }

    /**
     * The customer id is always "c1" and the name "Ann", which the tests assert against. spots may
     * be null. The varargs go into a HashSet, so redemptions equal to each other collapse into
     * one.
     */
    static CustomerCheckin checkin(Integer spots, Redemption... available) {
        return new CustomerCheckin("c1", null, "Ann", 3, spots, new HashSet<>(Arrays.asList(available)), false);
    }

    /**
     * The activity must be a FragmentActivity or the cast throws. Every attached support fragment
     * is checked, not just the top one.
     */
    static boolean lostDialogShown(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConnectionLostDialogFragment) {
                return true;
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The id must name a TextView under root, so stat tiles can be searched inside their own view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * All clicks happen first and the main looper is idled once after them. Work posted by the
     * clicks therefore runs before the caller checks anything.
     */
    static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the paused main looper's clock forward by millis, running every delayed task that
     * falls due. The timeout tests rely on this.
     */
    static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper so the app's sends go out, then reads what the tablet got. */
    Object receive() throws Exception {
        await(() -> true);
        return tablet.receive();
    }

    /** Opens the launcher with the wizard completed and connects the paired tablet to it. */
    ActivityController<? extends Activity> connectedIdle() throws Exception {
        // The launcher is resolved from the manifest, so the test opens whichever activity the app
        // declares for launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> idle = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Connection starts only after the activity is set up. The Pair is the first message
        // expected once the lost-connection dialog has gone.
        tablet.connect();
        await(() -> !lostDialogShown(idle.get()));
        assertTrue(receive() instanceof Pair);
        return idle;
    }

    /** Builds the activity that the given one started, as the task's next screen. */
    static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from) throws Exception {
        // Waits for the intent the old activity started. The old activity is paused before the new
        // one is set up and only stopped and destroyed afterwards, the order Android uses when one
        // screen replaces another.
        Intent intent = await(() -> shadowOf(from.get()).getNextStartedActivity());
        from.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        from.stop().destroy();
        return next;
    }

    /** From the connected idle screen: starts a session and checks the customer in. */
    ProcessActivity process(CustomerCheckin checkin) throws Exception {
        // The checkin is sent only after InitiateLoyalty has been read. The cast assumes a checkin
        // always leads to ProcessActivity.
        ActivityController<? extends Activity> idle = connectedIdle();
        tap(idle.get(), R.id.button_initiate_loyalty);
        assertTrue(receive() instanceof InitiateLoyalty);
        tablet.send(checkin);
        return (ProcessActivity) follow(idle).get();
    }

    static RedemptionRedeemedFragment redeemed(ProcessActivity process) {
        // Gives null until a RedemptionRedeemedFragment both fills the container and has its view
        // built, so callers can pass it to await and get the fragment back once it is ready.
        Fragment f = process.getSupportFragmentManager().findFragmentById(R.id.redemption_container);
        return f instanceof RedemptionRedeemedFragment && f.getView() != null ? (RedemptionRedeemedFragment) f : null;
    }

    static boolean waiting(ProcessActivity process) {
        // Only the fragment's type is checked here, not whether its view exists.
        return process.getSupportFragmentManager().findFragmentById(R.id.redemption_container) instanceof WaitingRedemptionFragment;
    }
}
