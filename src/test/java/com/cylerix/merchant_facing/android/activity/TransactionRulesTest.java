/*
 * Focused tests check the rules the screens rest on: how deals and rewards are counted, how the
 * currency pad refuses overflow, and when finalize asks for confirmation. They also cover each
 * RedemptionComplete status, the summary's wording, what Pair carries on reconnect and what
 * survives recreation. Most tests reach the process screen through TabletFlow. Others build an
 * activity from a crafted intent, or call its handlers directly to skip the Bluetooth round trip.
 */
package com.cylerix.merchant_facing.android.activity;

import static com.cylerix.merchant_facing.android.PairedTablet.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.OrderComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.dialogs.AlertDialogFragment;
import com.cylerix.merchant_facing.android.views.CurrencyInputPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** The rules the transaction screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRulesTest extends TabletFlow {

    /**
     * Reads the number TextView inside a stat tile such as deals or rewards.
     */
    private static String stat(Activity process, int id) {
        return text(process.findViewById(id), R.id.number);
    }

    @Test
    public void dealsAndRewardsCountedFromSpots() throws Exception {
        // A reward counts when the spots meet its requirement; no requirement is a deal.
        ProcessActivity process = process(checkin(30, redemption("D1", null), redemption("D2", null),
                redemption("R30", 30), redemption("R10", 10), redemption("R31", 31)));
        // With 30 spots: D1 and D2 make 2 deals; R30 (30 ≤ 30) and R10 make 2 rewards; R31 does
        // not count.
        assertEquals("2", stat(process, R.id.deals));
        assertEquals("2", stat(process, R.id.rewards));

        // Without a spot count the spots are hidden and no reward counts; nothing available
        // means a customer redemption is ignored and finalize asks nothing.
        Intent intent = new Intent(process.getIntent()).putExtra(SessionActivity.customerCheckinExtra,
                Parcels.wrap(checkin(null, redemption("R0", 0))));
        // The intent is copied from the live process screen, so the session extra stays and only
        // the checkin changes to one with null spots.
        ProcessActivity noSpots = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
        assertEquals(View.GONE, noSpots.findViewById(R.id.spots).getVisibility());
        assertEquals("0", stat(noSpots, R.id.deals));
        assertEquals("0", stat(noSpots, R.id.rewards));
        noSpots.onCustomerRedemption(new CustomerRedemption(new HashSet<>(Arrays.asList(redemption("R0", 0)))));
        // Lets any posted work run before checking that no redeemed fragment appeared.
        await(() -> true);
        assertNull(redeemed(noSpots));
    }

    @Test
    public void padRefusesDigitsThatWouldOverflow() {
        CurrencyInputPad pad = new CurrencyInputPad(app);
        // A listener is set before any click, and its callbacks do nothing here.
        pad.setOnButtonClickListener(new CurrencyInputPad.ButtonClickListener() {
            @Override public void onAmountChanged(CurrencyInputPad p) { }
            @Override public void onBackspace(CurrencyInputPad p) { }
            @Override public void onClear(CurrencyInputPad p) { }
        });
        // limit is 922337203685477580. Appending d gives 9223372036854775800 + d against a maximum
        // of …807, so 8 and 9 are refused and 7 lands exactly on Long.MAX_VALUE. After that, 0 is
        // refused too.
        long limit = Long.MAX_VALUE / 10;
        pad.setAmount(limit);
        pad.findViewById(R.id.button_number_8).performClick();
        pad.findViewById(R.id.button_number_9).performClick();
        assertEquals(limit, pad.getAmount());
        pad.findViewById(R.id.button_number_7).performClick();
        assertEquals(Long.MAX_VALUE, pad.getAmount());
        pad.findViewById(R.id.button_number_0).performClick();
        assertEquals(Long.MAX_VALUE, pad.getAmount());

        // (limit − 1) × 10 + 9 = 9223372036854775799, which is Long.MAX_VALUE − 8 and fits, so the
        // digit is accepted.
        pad.setAmount(limit - 1);
        pad.findViewById(R.id.button_number_9).performClick();
        assertEquals(Long.MAX_VALUE - 8, pad.getAmount());
        // Back on an amount that has just been cleared leaves it at 0.
        pad.findViewById(R.id.button_clear).performClick();
        pad.findViewById(R.id.button_back).performClick();
        assertEquals(0, pad.getAmount());
    }

    /**
     * Gives the first AlertDialogFragment with a built view, or null when none is open, so it can
     * serve as an await condition.
     */
    private AlertDialogFragment confirmation(ProcessActivity process) {
        for (Fragment f : process.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment && f.getView() != null) {
                return (AlertDialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void finalizeConfirmsOnlyWhenRedemptionsWereAvailableButNoneCame() throws Exception {
        // 5 spots with one deal available and no redemption received, so finalize asks first. The
        // negative button just closes the dialog; the positive one sends an order with no
        // redemptions.
        ProcessActivity process = process(checkin(5, redemption("Deal", null)));
        tap(process, R.id.button_finalize_transaction);
        AlertDialogFragment dialog = confirmation(process);
        dialog.getView().findViewById(R.id.negative_button).performClick();
        await(() -> confirmation(process) == null);

        tap(process, R.id.button_finalize_transaction);
        confirmation(process).getView().findViewById(R.id.postive_button).performClick();
        OrderComplete order = (OrderComplete) receive();
        assertTrue(order.getProcessedRedemptions().isEmpty());
        await(() -> confirmation(process) == null);

        // A customer redemption closes an open confirmation.
        tablet.send(new RedemptionComplete("o", 0, null, 1, null, null));
        // After this RedemptionComplete with status 1, the screen still takes finalize and asks
        // again.
        tap(process, R.id.button_finalize_transaction);
        assertTrue(confirmation(process) != null);
        tablet.send(new CustomerRedemption(Collections.singleton(redemption("Deal", null))));
        await(() -> confirmation(process) == null);
    }

    @Test
    public void finalizeWithoutAvailableRedemptionsSendsAtOnce() throws Exception {
        // Big needs 50 > 5 spots, so nothing is available and finalize sends at once. The single
        // digit 5 is 5 cents, or 0.05.
        ProcessActivity process = process(checkin(5, redemption("Big", 50)));
        tap(process, R.id.button_number_5, R.id.button_finalize_transaction);
        assertNull(confirmation(process));
        OrderComplete order = (OrderComplete) receive();
        assertEquals(0.05, order.getOrderAmount(), 0.0);
        assertEquals("c1", order.getCustomerId());
    }

    @Test
    public void adapterTurnedOnWhenAskedAtStartConnects() throws Exception {
        // With the adapter off, idle asks for enabling with an activity for result. Returning
        // RESULT_OK once the adapter is on lets the tablet connect and pair.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<IdleActivity> idle = Robolectric.buildActivity(IdleActivity.class).setup();
        IntentForResult request = shadowOf(idle.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(idle.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        tablet.connect();
        await(() -> !lostDialogShown(idle.get()));
        assertTrue(receive() instanceof Pair);
    }

    @Test
    public void redemptionCompleteStatusBranches() throws Exception {
        Set<Redemption> chosen = Collections.singleton(redemption("Deal", null));
        ProcessActivity process = process(checkin(5, redemption("Deal", null)));
        tablet.send(new CustomerRedemption(chosen));
        await(() -> redeemed(process));
        tap(process, R.id.button_finalize_transaction);
        receive();
        // While finalizing a new customer redemption is ignored.
        process.onCustomerRedemption(new CustomerRedemption(new HashSet<>(Arrays.asList(redemption("X", null)))));

        // Status 1003 keeps the process screen open. It shows the failure header with the code and
        // still lists the redeemed names.
        tablet.send(new RedemptionComplete("o", 0, null, 1003, null, null));
        await(() -> text(redeemed(process).getView(), R.id.redemption_header)
                .equals(app.getString(R.string.failed_to_finalize_transaction_with_code, 1003)));
        assertEquals("Deal", text(redeemed(process).getView(), R.id.redemption_names));
        // The error stays when the fragment's view is built again without saved state.
        Fragment failed = redeemed(process);
        // Detaching and attaching rebuilds the fragment's view without saved state. The header
        // still shows the error, so the error is held outside the view.
        process.getSupportFragmentManager().beginTransaction().detach(failed).commitNow();
        process.getSupportFragmentManager().beginTransaction().attach(failed).commitNow();
        assertEquals(app.getString(R.string.failed_to_finalize_transaction_with_code, 1003),
                text(failed.getView(), R.id.redemption_header));
        assertNull(shadowOf(process).getNextStartedActivity());

        // A retry with a null status shows the general failure message, without a code.
        tap(process, R.id.button_finalize_transaction);
        receive();
        tablet.send(new RedemptionComplete("o", 0, null, null, null, null));
        await(() -> text(redeemed(process).getView(), R.id.redemption_header)
                .equals(app.getString(R.string.failed_to_finalize_transaction)));

        // Status 0 opens the summary. The null third argument leaves out the available extra, and
        // spots earned passes through as 0.
        tap(process, R.id.button_finalize_transaction);
        receive();
        tablet.send(new RedemptionComplete("o", 0, null, 0, null, null));
        Intent summary = await(() -> shadowOf(process).getNextStartedActivity());
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertFalse(summary.hasExtra(SummaryActivity.spotsAvailableExtra));
        assertEquals(0, summary.getIntExtra(SummaryActivity.spotsEarnedExtra, -1));
    }

    @Test
    public void summaryWordingForOneZeroAndNoBalance() {
        // One spot earned and a balance of 1 give the singular wording. With no redemptions, the
        // circle stays hidden and the spot info shows instead of the thank-you text.
        Intent intent = new Intent(app, SummaryActivity.class).putExtra(SummaryActivity.spotsEarnedExtra, 1)
                .putExtra(SummaryActivity.spotsAvailableExtra, 1);
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class, intent).setup();
        SummaryActivity summary = controller.get();
        assertEquals("+1 spot", text(summary, R.id.spots_earned));
        assertEquals("spot", text(summary, R.id.spot_balance_footer));
        assertTrue(summary.findViewById(R.id.spot_info_container).isShown());
        assertFalse(summary.findViewById(R.id.marketing_only_thank_you_container).isShown());
        assertFalse(summary.findViewById(R.id.redemption_circle_layer).isShown());

        // newIntent replaces the extras. With no spots earned, the zero_spots text and the
        // thank-you container show. Names are joined with ", " in set order, which a HashSet does
        // not fix, so either order passes.
        controller.newIntent(new Intent(app, SummaryActivity.class).putExtra(SummaryActivity.redemptionsAppliedExtra,
                Parcels.wrap(new HashSet<>(Arrays.asList(redemption("A", null), redemption("B", 3))))));
        assertEquals(app.getString(R.string.zero_spots), text(summary, R.id.spots_earned));
        assertFalse(summary.findViewById(R.id.spot_info_container).isShown());
        assertTrue(summary.findViewById(R.id.marketing_only_thank_you_container).isShown());
        String names = text(summary, R.id.redemption);
        assertTrue(names, names.equals("A, B") || names.equals("B, A"));
        assertTrue(summary.findViewById(R.id.redemption_circle_layer).isShown());

        // A negative count keeps its sign and the plural form, and with no redemptions the circle
        // is hidden.
        controller.newIntent(new Intent(app, SummaryActivity.class).putExtra(SummaryActivity.spotsEarnedExtra, -2));
        assertEquals("-2 spots", text(summary, R.id.spots_earned));
        assertFalse(summary.findViewById(R.id.redemption_circle_layer).isShown());
    }

    @Test
    public void pairOnReconnectCarriesTheScreensSession() throws Exception {
        ActivityController<? extends Activity> idle = connectedIdle();
        tap(idle.get(), R.id.button_initiate_loyalty);
        UUID session = ((InitiateLoyalty) receive()).getSessionId();
        tablet.close();
        await(() -> lostDialogShown(idle.get()));
        tablet.connect();
        await(() -> !lostDialogShown(idle.get()));
        // A session started on idle, with no checkin yet, pairs with the session id but null
        // customer and redemptions.
        Pair pair = (Pair) receive();
        assertEquals(session, pair.getSessionId());
        assertNull(pair.getCustomerId());
        assertNull(pair.getRedemptions());

        // Idle is destroyed before the summary is built from its own intent.
        idle.pause().stop().destroy();
        Intent intent = new Intent(app, SummaryActivity.class).putExtra(SummaryActivity.spotsEarnedExtra, 1);
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
        await(() -> !lostDialogShown(summary));
        tablet.close();
        await(() -> lostDialogShown(summary));
        tablet.connect();
        await(() -> !lostDialogShown(summary));
        // From the summary, the reconnect Pair equals an empty Pair, so no session, customer or
        // redemptions go with it.
        assertEquals(new Pair(), receive());
    }

    @Test
    public void screensRestoreSavedStateOnRecreation() throws Exception {
        ActivityController<? extends Activity> idle = connectedIdle();
        tap(idle.get(), R.id.button_initiate_loyalty);
        UUID session = ((InitiateLoyalty) receive()).getSessionId();
        tablet.send(new CustomerInteractionStarted());
        await(() -> idle.get().findViewById(R.id.button_cancel_transaction).isShown());
        // After recreation, idle keeps the session and stays in cancel mode.
        idle.recreate();
        assertEquals(session, ((IdleActivity) idle.get()).sessionId);
        assertTrue(idle.get().findViewById(R.id.button_cancel_transaction).isShown());
        assertFalse(idle.get().findViewById(R.id.button_initiate_loyalty).isShown());

        tablet.send(checkin(5, redemption("Deal", null)));
        ActivityController<? extends Activity> controller = follow(idle);
        ProcessActivity process = (ProcessActivity) controller.get();
        // 4 then 2 make 42 cents, which must read $0.42 after recreation.
        tap(process, R.id.button_number_4, R.id.button_number_2);
        tablet.send(new CustomerRedemption(Collections.singleton(redemption("Deal", null))));
        await(() -> redeemed(process));
        controller.recreate();
        ProcessActivity restored = (ProcessActivity) controller.get();
        assertEquals("$0.42", text(restored, R.id.transaction_total));
        assertEquals("Deal", text(await(() -> redeemed(restored)).getView(), R.id.redemption_names));
        // Not finalizing before, so not after: a new redemption is taken.
        Set<Redemption> more = new HashSet<>(Arrays.asList(redemption("Deal", null), redemption("Tip", null)));
        tablet.send(new CustomerRedemption(more));
        await(() -> text(redeemed(restored).getView(), R.id.redemption_names).contains("Tip"));
        // Appending 1 to the restored 42 gives 421 cents, or 4.21. This shows the pad's amount was
        // restored and not just its text.
        tap(restored, R.id.button_number_1, R.id.button_finalize_transaction);
        OrderComplete order = (OrderComplete) receive();
        assertEquals(4.21, order.getOrderAmount(), 0.0);
        // The order carries the latest set received after recreation.
        assertEquals(more, order.getProcessedRedemptions());
        assertEquals("c1", order.getCustomerId());
    }
}
