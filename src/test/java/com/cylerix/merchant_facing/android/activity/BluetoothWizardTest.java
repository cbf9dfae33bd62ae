/*
 * Runs the Bluetooth setup wizard under Robolectric with the real service from PairedTablet,
 * clicking through its pages and answering the permission, enable and discoverable requests as
 * Android would deliver them. Pages are reached through the pager adapter's fragments: 0 welcome,
 * 1 location permission, 2 enable Bluetooth, 3 ready, 4 discovery, 5 done. The crumbs encode each
 * step's drawable as one letter, so a string such as "GGB--" shows progress. The tests check that
 * steps already satisfied are skipped, that errors are shown and retried, that completion is
 * stored only from the last page, and that pages survive recreation.
 */
package com.cylerix.merchant_facing.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.merchant_facing.android.PairedTablet;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.StartApp;
import com.cylerix.merchant_facing.android.bluetooth.BluetoothWizardPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BluetoothWizardTest {

    private static final String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private final Application app = RuntimeEnvironment.getApplication();
    private PairedTablet tablet;
    /**
     * Kept so the activity can be recreated; wizard must be reread from it afterwards.
     */
    private ActivityController<BluetoothWizardActivity> controller;
    private BluetoothWizardActivity wizard;

    /**
     * PairedTablet.bind turns the adapter on, so the requested adapter state is set after it.
     */
    private void open(boolean locationGranted, boolean adapterOn) {
        tablet = PairedTablet.bind();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(adapterOn);
        if (locationGranted) {
            shadowOf(app).grantPermissions(LOCATION);
        }
        // setup runs the activity through create, start and resume, so the first page is showing
        // on return.
        controller = Robolectric.buildActivity(BluetoothWizardActivity.class).setup();
        wizard = controller.get();
    }

    private View view(int position, int id) {
        // Reads the view inside the adapter's fragment for that page; the fragment must already
        // exist with its view created.
        return wizard.pagerAdapter.getFragment(position).getView().findViewById(id);
    }

    private void click(int position, int id) throws Exception {
        // Checks the page first, so a click meant for another page fails here instead of hitting a
        // view that is off screen.
        assertEquals(position, wizard.wizardPager.getCurrentItem());
        view(position, id).performClick();
        // Idles the main looper once so the click's posted work, such as a page change, has
        // happened.
        PairedTablet.await(() -> true);
    }

    /** The drawable each crumb shows. */
    private String crumbs() {
        StringBuilder s = new StringBuilder();
        // Takes every second child from index 0 and maps each to one letter, with ? for any other
        // drawable so an unexpected background shows in the assertion.
        for (int i = 0; i < wizard.breadCrumbs.getChildCount(); i += 2) {
            int res = shadowOf(wizard.breadCrumbs.getChildAt(i).getBackground()).getCreatedFromResId();
            s.append(res == R.drawable.circle_green ? "G" : res == R.drawable.ring_sky_blue ? "B"
                    : res == R.drawable.circle_red_in_ring_sky_blue ? "R" : res == R.drawable.ring_medium_grey ? "-" : "?");
        }
        return s.toString();
    }

    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
        assertEquals(LOCATION, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted in the shadow too, so the wizard's later permission checks agree with the
            // answer.
            shadowOf(app).grantPermissions(LOCATION);
        }
        // Delivered as Android does, through the activity result of the permission request.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(wizard).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void answerEnable(int result) {
        // Takes the request the wizard started for a result and checks that it asks to turn
        // Bluetooth on before answering it.
        Intent request = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(wizard).receiveResult(request, result, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private boolean errorShown(int position) {
        // An error counts only when the error view is visible and the ok view is gone at the same
        // time.
        return view(position, R.id.error_view).getVisibility() == View.VISIBLE
                && view(position, R.id.ok_view).getVisibility() == View.GONE;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private boolean completed() {
        // Completion is read back from the wizard's stored preferences, not from the screen.
        return BluetoothWizardPrefs.createReader(wizard).isWizardComplete();
    }

    private String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void walksTheWizardFromIdleBackToIdleWithTheTestAsPairedPeer() throws Exception {
        // Fresh install: the launcher's idle screen opens the wizard.
        wizard = (BluetoothWizardActivity) StartApp.start();
        click(0, R.id.button_begin);
        click(1, R.id.ok_button);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // The adapter is on, so the enable step is passed over.
        click(3, R.id.button_next_step);
        assertEquals(wizard.bluetoothAdapter.getName(), ((TextView) view(4, R.id.device_name)).getText().toString());
        assertFalse(completed());

        // Connecting as the tablet moves the wizard to the last page and makes it send a Pair, and
        // only then is the wizard complete.
        StartApp.tablet.connect();
        PairedTablet.await(() -> wizard.wizardPager.getCurrentItem() == 5);
        assertTrue(StartApp.tablet.receive() instanceof Pair);
        assertTrue(completed());
        click(5, R.id.button_exit);
        assertEquals(IdleActivity.class.getName(), nextStarted(wizard));
    }

    @Test
    public void stepsNotRequiredArePassedOver() throws Exception {
        open(true, true);
        assertEquals(View.GONE, wizard.findViewById(R.id.breadcrumbs_frame).getVisibility());
        click(0, R.id.button_begin);
        // With permission granted and the adapter on, begin jumps from page 0 straight to 3.
        assertEquals(3, wizard.wizardPager.getCurrentItem());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.breadcrumbs_frame).getVisibility());
        // Crumb i stands for page i+1: pages 1 and 2 are done, 3 is current, 4 and 5 are ahead.
        assertEquals("GGB--", crumbs());
        // Swiped back to the first page: no crumbs.
        wizard.wizardPager.setCurrentItem(0);
        assertEquals(View.GONE, wizard.findViewById(R.id.breadcrumbs_frame).getVisibility());
    }

    @Test
    public void deniedPermissionAndCancelledEnableShowErrorsAndAskAgain() throws Exception {
        open(false, false);
        click(0, R.id.button_begin);
        // Only the permission crumb is current; the enable crumb stays grey even though the
        // adapter is off.
        assertEquals("B----", crumbs());

        click(1, R.id.ok_button);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertTrue(errorShown(1));
        // A refusal turns the current crumb red inside its ring.
        assertEquals("R----", crumbs());
        ShadowActivity.PermissionsRequest denied = shadowOf(wizard).getLastRequestedPermission();
        click(1, R.id.error_button);
        // The error button must start a new permission request, not just leave the old one as the
        // last.
        assertNotSame(denied, shadowOf(wizard).getLastRequestedPermission());
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, wizard.wizardPager.getCurrentItem());
        assertFalse(errorShown(1));
        assertEquals("GB---", crumbs());

        click(2, R.id.ok_button);
        // Cancelling the enable request shows the error on page 2 and turns its crumb red.
        answerEnable(Activity.RESULT_CANCELED);
        assertTrue(errorShown(2));
        assertEquals("GR---", crumbs());
        click(2, R.id.error_button);
        answerEnable(Activity.RESULT_OK);
        assertEquals(3, wizard.wizardPager.getCurrentItem());
        assertEquals("GGB--", crumbs());
    }

    @Test
    public void discoveryStepFollowsScanModeAndLetsGoOfTheServiceWhenLeft() throws Exception {
        open(true, true);
        click(0, R.id.button_begin);
        click(3, R.id.button_next_step);
        TextView button = (TextView) view(4, R.id.button_turn_on_discovery_mode);
        assertEquals(app.getString(R.string.turn_on_discovery_mode), button.getText().toString());
        // Visible: it registers and asks the service to listen for the tablet.
        PairedTablet.await(() -> field(tablet.server, "listener"));

        click(4, R.id.button_turn_on_discovery_mode);
        Intent request = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        // Cancelled, so the button keeps its first text.
        shadowOf(wizard).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.turn_on_discovery_mode), button.getText().toString());
        click(4, R.id.button_turn_on_discovery_mode);
        request = shadowOf(wizard).getNextStartedActivityForResult().intent;
        // For ACTION_REQUEST_DISCOVERABLE a positive result code is the granted duration in
        // seconds, so 120 counts as success and the text switches.
        shadowOf(wizard).receiveResult(request, 120, null);
        assertEquals(app.getString(R.string.discovery_mode_is_on), button.getText().toString());
        // Scan-mode broadcasts drive the text both ways: connectable only brings back the offer,
        // and connectable and discoverable shows it as on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE));
        PairedTablet.await(() -> button.getText().toString().equals(app.getString(R.string.turn_on_discovery_mode)));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        PairedTablet.await(() -> button.getText().toString().equals(app.getString(R.string.discovery_mode_is_on)));

        // Leaving: the disconnect stops the server's listening and the fragment unbinds.
        click(4, R.id.button_back);
        assertEquals(3, wizard.wizardPager.getCurrentItem());
        // listener turning null shows the service stopped listening; the unbind follows after it.
        PairedTablet.await(() -> field(tablet.server, "listener") == null);
        PairedTablet.await(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void onlyTheLastPageCompletesTheWizard() throws Exception {
        // The first pass stays on the discovery page, and the second jumps to the last page as a
        // pairing would.
        for (boolean last : new boolean[] {false, true}) {
            open(true, true);
            click(0, R.id.button_begin);
            click(3, R.id.button_next_step);
            if (last) {
                // As the discovery step moves on once paired.
                wizard.wizardPager.setCurrentItem(5);
                PairedTablet.await(() -> true);
            }
            // The last page is built while the discovery step is on screen: that is not completion.
            assertEquals(last, completed());
            // Back always finishes the wizard; it starts the idle screen only when the wizard is
            // complete.
            wizard.onBackPressed();
            assertTrue(wizard.isFinishing());
            Intent next = shadowOf(wizard).getNextStartedActivity();
            // With no next activity, the comparison uses null instead of a class name.
            assertEquals(last ? IdleActivity.class.getName() : null, next == null ? null : next.getComponent().getClassName());
        }

        // Completed: the idle screen stays, and a long press on its logo opens the wizard again.
        IdleActivity idle = Robolectric.buildActivity(IdleActivity.class).setup().get();
        assertNull(shadowOf(idle).getNextStartedActivity());
        idle.findViewById(R.id.logo).performLongClick();
        assertEquals(BluetoothWizardActivity.class.getName(), nextStarted(idle));
    }

    @Test
    public void pagerKeepsItsPagesAcrossRecreation() throws Exception {
        open(true, true);
        click(0, R.id.button_begin);
        // Recreation replaces the activity, so wizard is reread from the controller.
        controller.recreate();
        wizard = controller.get();
        PairedTablet.await(() -> true);
        // The page and the crumbs' visibility come back with the new activity.
        assertEquals(3, wizard.wizardPager.getCurrentItem());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.breadcrumbs_frame).getVisibility());
        // The fragments the manager restored are the adapter's pages: none is added twice.
        assertSame(wizard.getSupportFragmentManager().findFragmentByTag("COMSUMER_FACING_TABLET_IS_READY"),
                wizard.pagerAdapter.getFragment(3));
        // Three fragments in all, so the restored ones were reused rather than added again beside
        // new ones.
        assertEquals(3, wizard.getSupportFragmentManager().getFragments().size());
        click(3, R.id.button_next_step);
        assertEquals(4, wizard.wizardPager.getCurrentItem());
    }
}

