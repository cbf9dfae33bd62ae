/*
 * End-to-end tests walk the screens idle → process → summary over the real Bluetooth service, with
 * the test acting as the tablet. Each test taps buttons and sends tablet messages. It then checks
 * both what the screens show and what the app sends back. Timed behaviour, such as the summary's
 * return to idle and the session timeout, is driven by moving the main looper clock with elapse.
 */
package com.cylerix.merchant_facing.android.activity;

import static com.cylerix.merchant_facing.android.PairedTablet.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.bluetooth_sdk.android.messages.CancelTransaction;
import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.OrderComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.bluetooth_sdk.android.messages.pos.Resume;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.dialogs.RedemptionRedeemedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** The transaction screens against the real Bluetooth service, with the test as the paired tablet. */
@RunWith(RobolectricTestRunner.class)
public class TransactionFlowTest extends TabletFlow {
    @Test
    public void idleStartsSessionAndOpensProcessOnCheckin() throws Exception {
        // connectedIdle has already read the Pair, so the next message received is whatever the
        // taps below send.
        IdleActivity idle = (IdleActivity) connectedIdle().get();
        assertTrue(idle.findViewById(R.id.button_initiate_loyalty).isShown());

        tap(idle, R.id.button_initiate_loyalty);
        InitiateLoyalty sent = (InitiateLoyalty) receive();
        // The session id sent to the tablet must be the one the idle activity keeps.
        assertEquals(sent.getSessionId(), idle.sessionId);

        // Starting the interaction switches idle from the start button to the cancel button and
        // shows the interacting status.
        tablet.send(new CustomerInteractionStarted());
        await(() -> idle.findViewById(R.id.button_cancel_transaction).isShown());
        assertEquals(app.getString(R.string.customer_is_interacting), text(idle, R.id.customer_status));

        tablet.send(checkin(40));
        // A checkin makes idle start ProcessActivity carrying the session id and the parcelled
        // checkin. idle is not followed here, so it stays the activity under test.
        Intent next = await(() -> shadowOf(idle).getNextStartedActivity());
        assertEquals(ProcessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sent.getSessionId(), next.getSerializableExtra(SessionActivity.sessionIdExtra));
        CustomerCheckin carried = Parcels.unwrap(next.getParcelableExtra(SessionActivity.customerCheckinExtra));
        assertEquals("Ann", carried.getName());

        // Cancel sends CancelTransaction and clears the session at once. The buttons only swap
        // back after elapse(1000), so restoring them is delayed by no more than a second.
        tap(idle, R.id.button_cancel_transaction);
        assertTrue(receive() instanceof CancelTransaction);
        assertNull(idle.sessionId);
        elapse(1000);
        assertTrue(idle.findViewById(R.id.button_initiate_loyalty).isShown());
        assertFalse(idle.findViewById(R.id.button_cancel_transaction).isShown());
        tablet.send(new CustomerInteractionStarted());
        await(() -> idle.findViewById(R.id.button_cancel_transaction).isShown());
        // While a customer is interacting, the first back press cancels and the activity stays
        // open. The second press, with no session left, finishes it.
        idle.onBackPressed();
        assertFalse(idle.isFinishing());
        assertTrue(receive() instanceof CancelTransaction);
        idle.onBackPressed();
        assertTrue(idle.isFinishing());
    }

    @Test
    public void processTakesTotalAndRedemptionsAndFinalizes() throws Exception {
        Redemption deal = redemption("Free soda", null);
        // With 40 spots: "Free soda" has no requirement and counts as the 1 deal; Cup needs 30 ≤
        // 40 and counts as the 1 reward; Tee needs 50 > 40 and does not count.
        ProcessActivity process = process(checkin(40, deal, redemption("Cup", 30), redemption("Tee", 50)));
        assertEquals("Ann", text(process, R.id.customer_name));
        assertEquals("40", text(process.findViewById(R.id.spots), R.id.number));
        assertEquals("1", text(process.findViewById(R.id.deals), R.id.number));
        assertEquals("1", text(process.findViewById(R.id.rewards), R.id.number));

        // The pad works in cents. 1, 2, 3 make 123 ($1.23) and back drops the last digit to 12
        // ($0.12). After clear, 1, 2, 3, 4 give 1234, shown as $12.34.
        tap(process, R.id.button_number_1, R.id.button_number_2, R.id.button_number_3, R.id.button_back);
        assertEquals("$0.12", text(process, R.id.transaction_total));
        tap(process, R.id.button_clear, R.id.button_number_1, R.id.button_number_2, R.id.button_number_3, R.id.button_number_4);
        assertEquals("$12.34", text(process, R.id.transaction_total));

        Set<Redemption> chosen = Collections.singleton(deal);
        tablet.send(new CustomerRedemption(chosen));
        RedemptionRedeemedFragment shown = await(() -> redeemed(process));
        assertEquals("Free soda", text(shown.getActivity(), R.id.redemption_names));
        // Undo sends Resume with the session and customer ids and puts the waiting fragment back
        // in the container.
        tap(process, R.id.button_undo);
        Resume resume = (Resume) receive();
        assertEquals(process.sessionId, resume.getSessionId());
        assertEquals("c1", resume.getCustomerId());
        await(() -> waiting(process));

        tablet.send(new CustomerRedemption(chosen));
        await(() -> redeemed(process));
        // Back on the redeemed view acts like undo: Resume is sent and the screen waits again.
        process.onBackPressed();
        assertTrue(receive() instanceof Resume);
        await(() -> waiting(process));

        tablet.send(new CustomerRedemption(chosen));
        await(() -> redeemed(process));
        // Finalize sends 1234 cents as 12.34 dollars, along with the chosen redemptions and the
        // customer id.
        tap(process, R.id.button_finalize_transaction);
        OrderComplete order = (OrderComplete) receive();
        assertEquals(12.34, order.getOrderAmount(), 0.0);
        assertEquals(chosen, order.getProcessedRedemptions());
        assertEquals("c1", order.getCustomerId());

        // The status passed as the fourth argument is 0, and the summary extras take spots earned
        // 5 and available 45 from the second and third arguments.
        tablet.send(new RedemptionComplete("o1", 5, 45, 0, null, null));
        Intent summary = await(() -> shadowOf(process).getNextStartedActivity());
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(5, summary.getIntExtra(SummaryActivity.spotsEarnedExtra, -1));
        assertEquals(45, summary.getIntExtra(SummaryActivity.spotsAvailableExtra, -1));
        assertEquals(chosen, Parcels.unwrap(summary.getParcelableExtra(SummaryActivity.redemptionsAppliedExtra)));
        // Cancel still works after the summary has started: it sends CancelTransaction and starts
        // idle as well.
        tap(process, R.id.button_cancel_transaction);
        assertTrue(receive() instanceof CancelTransaction);
        assertEquals(IdleActivity.class.getName(), shadowOf(process).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void summaryShowsResultAndReturnsToIdle() throws Exception {
        // Built straight from an intent with no tablet connected, which is why the lost-connection
        // dialog comes up below.
        Intent intent = new Intent(app, SummaryActivity.class).putExtra(SummaryActivity.spotsEarnedExtra, 5)
                .putExtra(SummaryActivity.spotsAvailableExtra, 45)
                .putExtra(SummaryActivity.redemptionsAppliedExtra, Parcels.wrap(new HashSet<>(Collections.singleton(redemption("Cup", 30)))));
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class, intent).setup();
        SummaryActivity summary = controller.get();
        assertEquals("+5 spots", text(summary, R.id.spots_earned));
        assertEquals("45", text(summary, R.id.spot_balance));
        assertEquals("spots", text(summary, R.id.spot_balance_footer));
        assertEquals("Cup", text(summary, R.id.redemption));
        assertTrue(summary.findViewById(R.id.redemption_circle_layer).isShown());
        await(() -> lostDialogShown(summary));

        // Both go_home and back start idle without any timer being involved.
        tap(summary, R.id.go_home);
        assertEquals(IdleActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        summary.onBackPressed();
        assertEquals(IdleActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());

        // The recreated activity runs its own return timer. Nothing has started 3000 ms after
        // recreation, but idle has by 4500 ms, so its delay falls between the two.
        elapse(6000);
        controller.recreate();
        elapse(3000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        elapse(1500);
        assertEquals(IdleActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionLostDialogUntilPeerComesBackThenPair() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The tablet is not connected yet, so the dialog appears, and its button leads to the
        // Bluetooth wizard.
        ActivityController<IdleActivity> idle = Robolectric.buildActivity(IdleActivity.class, launch).setup();
        await(() -> lostDialogShown(idle.get()));
        View dialog = idle.get().getSupportFragmentManager().getFragments().get(0).getView();
        dialog.findViewById(R.id.go_to_bluetooth_wizard).performClick();
        assertEquals(BluetoothWizardActivity.class.getName(), shadowOf(idle.get()).getNextStartedActivity().getComponent().getClassName());

        tablet.connect();
        await(() -> !lostDialogShown(idle.get()));
        // A first connection with no session running pairs with a null session id.
        assertNull(((Pair) receive()).getSessionId());
        tap(idle.get(), R.id.button_initiate_loyalty);
        UUID session = ((InitiateLoyalty) receive()).getSessionId();
        tablet.send(checkin(40, redemption("Cup", 30)));
        ProcessActivity process = (ProcessActivity) follow(idle).get();
        Set<Redemption> chosen = Collections.singleton(redemption("Cup", 30));
        tablet.send(new CustomerRedemption(chosen));
        await(() -> redeemed(process));

        // The link drops while a redemption is shown. On reconnect, Pair carries the session, the
        // customer id and the redeemed set.
        tablet.close();
        await(() -> lostDialogShown(process));
        tablet.connect();
        await(() -> !lostDialogShown(process));
        Pair pair = (Pair) receive();
        assertEquals(session, pair.getSessionId());
        assertEquals("c1", pair.getCustomerId());
        assertEquals(chosen, pair.getRedemptions());
    }

    @Test
    public void sessionTimeoutReturnsToIdle() throws Exception {
        ActivityController<? extends Activity> controller = connectedIdle();
        IdleActivity idle = (IdleActivity) controller.get();
        tap(idle, R.id.button_initiate_loyalty);
        receive();
        tablet.send(new CustomerInteractionStarted());
        await(() -> idle.findViewById(R.id.button_cancel_transaction).isShown());

        // The touch at half restarts the timer. half + 1000 later the total is past one full delay
        // but only half + 1000 since the touch, so the session holds. Another half, and the time
        // since the touch exceeds the delay, so idle resets.
        long half = SessionActivity.sessionTimeoutDelay / 2;
        elapse(half);
        idle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        elapse(half + 1000);
        assertTrue(idle.findViewById(R.id.button_cancel_transaction).isShown());
        elapse(half);
        assertTrue(idle.findViewById(R.id.button_initiate_loyalty).isShown());
        assertFalse(idle.findViewById(R.id.button_cancel_transaction).isShown());
        assertNull(idle.sessionId);

        idle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap(idle, R.id.button_initiate_loyalty);
        UUID session = ((InitiateLoyalty) receive()).getSessionId();
        // The session started on idle survives a 30-second wait and is the one the process screen
        // holds.
        elapse(30000);
        tablet.send(checkin(40));
        ProcessActivity process = (ProcessActivity) follow(controller).get();
        assertEquals(session, process.sessionId);
        assertEquals("Ann", text(process, R.id.customer_name));
        // With no touches, the process screen times out after one full delay, returns to idle and
        // clears its session.
        elapse(SessionActivity.sessionTimeoutDelay);
        assertEquals(IdleActivity.class.getName(), shadowOf(process).getNextStartedActivity().getComponent().getClassName());
        assertNull(process.sessionId);
    }
}
