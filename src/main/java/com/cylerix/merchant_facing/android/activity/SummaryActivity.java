/*
 * Shows the end-of-transaction summary: spots earned, the new spot balance or a thank-you panel,
 * and any redemptions applied, all read from intent extras. A timer that is restored across
 * recreation returns to IdleActivity when it expires, as do the go-home button and the back key.
 * No session belongs to this screen, so its session id is null.
 */
package com.cylerix.merchant_facing.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.ui.android.helpers.PausableTimer;
import com.cylerix.util.misc.Joiner;

import java.text.NumberFormat;
import java.util.Set;
import java.util.UUID;

import org.parceler.Parcels;

public class SummaryActivity extends BluetoothActivity implements PausableTimer.TimeoutListener {
    private static final String classPrefix = SummaryActivity.class.getCanonicalName();
    private static final String extraPrefix = classPrefix + ".extra.";

    public static final String spotsEarnedExtra = extraPrefix + "SPOTS_EARNED";
    public static final String spotsAvailableExtra = extraPrefix + "SPOTS_AVAILABLE";
    public static final String redemptionsAppliedExtra = extraPrefix + "REDEMPTIONS_APPLIED";

    private View redemptionCircleLayer;
    private TextView redemptionText;

    private View spotsEarnedOffsetFillerLeft;
    private View spotsEarnedOffsetFillerRight;
    private TextView spotsEarnedText;

    private TextView spotBalanceText;
    private View redemptionCircleSpotBalanceFillerLeft;
    private View redemptionCircleSpotBalanceFillerRight;
    private TextView spotBalanceFooterText;

    /**
     * The thank-you panel and the spot info container are shown one at a time, chosen by whether a
     * spot balance extra is present.
     */
    private View marketingOnlyThankYouContainer;
    private View redemptionCircleFillerThankYou;
    private View spotInfoContainer;

    /**
     * Counts while the screen is resumed; when it expires it calls onTimeout on this activity.
     */
    private final PausableTimer timer = new PausableTimer(this);

    @Override protected final void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);
        setContentView(R.layout.summary);

        redemptionCircleLayer = findViewById(R.id.redemption_circle_layer);
        redemptionText = (TextView) redemptionCircleLayer.findViewById(R.id.redemption);

        spotsEarnedOffsetFillerLeft = findViewById(R.id.spots_earned_offset_filler_left);
        spotsEarnedOffsetFillerRight = findViewById(R.id.spots_earned_offset_filler_right);
        spotsEarnedText = (TextView) findViewById(R.id.spots_earned);

        spotBalanceText = (TextView) findViewById(R.id.spot_balance);
        redemptionCircleSpotBalanceFillerLeft = findViewById(R.id.redemption_circle_spot_balance_filler_left);
        redemptionCircleSpotBalanceFillerRight = findViewById(R.id.redemption_circle_spot_balance_filler_right);
        spotBalanceFooterText = (TextView) findViewById(R.id.spot_balance_footer);

        marketingOnlyThankYouContainer = findViewById(R.id.marketing_only_thank_you_container);
        redemptionCircleFillerThankYou = findViewById(R.id.redemption_circle_filler_thank_you);
        spotInfoContainer = findViewById(R.id.spot_info_container);

        // Restore the timer state saved in onSaveInstanceState
        if(savedInstanceState != null) {
            // Keys are the class name plus the timer's own key names; a missing delay falls back
            // to 10000 ms and the other values to 0.
            timer.timeoutDelay = savedInstanceState.getLong(classPrefix + PausableTimer.TIMEOUT_DELAY, 10000L);
            timer.elapsedTime = savedInstanceState.getLong(classPrefix + PausableTimer.ELAPSED_TIMEOUT_DELAY);
            timer.startTime = savedInstanceState.getLong(classPrefix + PausableTimer.START_TIME);
            // A timer that was running at save time is started again from the restored values.
            if(savedInstanceState.getBoolean(classPrefix + PausableTimer.WAS_STARTED)) {
                timer.start();
            }
        }

        findViewById(R.id.go_home).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                launchActivity(IdleActivity.class);
            }
        });
    }

    @Override protected final void handleIntent(Bundle savedInstanceState, Intent intent) {
        super.handleIntent(savedInstanceState, intent);

        // Every intent, including one delivered through onNewIntent, drops pending timer callbacks
        // and resets the countdown.
        // Recreation keeps the countdown restored in onCreateLayout.
        if(savedInstanceState == null) {
            timer.handler.removeCallbacksAndMessages(null);
            timer.reset();
        }

        // With no intent the redemptions are hidden and both counts show 0.
        if(intent == null) {
            hideRedemptionViews();
            spotsEarnedText.setText(String.format(getResources().getQuantityString(R.plurals.spot_count_change, 0), 0));
            spotBalanceText.setText(NumberFormat.getInstance().format(0));
            spotBalanceFooterText.setText(getResources().getQuantityText(R.plurals.spot, 0));
        } else {
            // The presence of the balance extra, not its value, picks the spot info over the
            // thank-you panel; for example a balance of 1 is shown as 1 with the plural form
            // chosen for 1.
            if(intent.hasExtra(spotsAvailableExtra)) {
                marketingOnlyThankYouContainer.setVisibility(View.GONE);
                spotInfoContainer.setVisibility(View.VISIBLE);
                int spotsAvailable = intent.getIntExtra(spotsAvailableExtra, 0);
                spotBalanceText.setText(NumberFormat.getInstance().format(spotsAvailable));
                spotBalanceFooterText.setText(getResources().getQuantityText(R.plurals.spot, spotsAvailable));
            } else {
                marketingOnlyThankYouContainer.setVisibility(View.VISIBLE);
                spotInfoContainer.setVisibility(View.GONE);
            }

            Set<Redemption> redemptions = Parcels.unwrap(intent.getParcelableExtra(redemptionsAppliedExtra));
            if(redemptions == null || redemptions.isEmpty()) {
                hideRedemptionViews();
            } else {
                // The layer and its fillers are switched on only when the layer is gone, and
                // always together, so repeated intents leave them consistent.
                if(redemptionCircleLayer.getVisibility() == View.GONE) {
                    redemptionCircleSpotBalanceFillerLeft.setVisibility(View.VISIBLE);
                    redemptionCircleSpotBalanceFillerRight.setVisibility(View.VISIBLE);
                    redemptionCircleFillerThankYou.setVisibility(View.VISIBLE);

                    redemptionCircleLayer.setVisibility(View.VISIBLE);
                    spotsEarnedOffsetFillerLeft.setVisibility(View.VISIBLE);
                    spotsEarnedOffsetFillerRight.setVisibility(View.VISIBLE);
                }

                // Each redemption is shown by its name, with ", " passed as the separator.
                CharSequence redemptionNames = Joiner.<Redemption>join(", ", new Joiner.Formatter<Redemption>() {
                    @Override public CharSequence format(Redemption redemption) {
                        return redemption.getName();
                    }
                }, redemptions);

                redemptionText.setText(redemptionNames);
            }
            int spotsEarned = intent.getIntExtra(spotsEarnedExtra, 0);
            // Zero uses its own fixed text instead of the plural format; for example 3 earned
            // fills the plural form for 3 with the number 3.
            if(spotsEarned == 0) {
                spotsEarnedText.setText(R.string.zero_spots);
            } else {
                spotsEarnedText.setText(String.format(getResources().getQuantityString(R.plurals.spot_count_change, spotsEarned), spotsEarned));
            }
        }
    }

    private void hideRedemptionViews() {
        // Acts only when the layer is visible, and hides the same views the show branch turns on.
        if(redemptionCircleLayer.getVisibility() == View.VISIBLE) {
            redemptionCircleSpotBalanceFillerLeft.setVisibility(View.GONE);
            redemptionCircleSpotBalanceFillerRight.setVisibility(View.GONE);
            redemptionCircleFillerThankYou.setVisibility(View.GONE);

            redemptionCircleLayer.setVisibility(View.GONE);
            spotsEarnedOffsetFillerLeft.setVisibility(View.GONE);
            spotsEarnedOffsetFillerRight.setVisibility(View.GONE);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        timer.start();
    }

    @Override protected void onPause() {
        super.onPause();
        timer.pause();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // Read before pausing so the saved flag records whether the timer was running, which
        // onCreateLayout uses to restart it.
        boolean running = timer.running;
        if(running) {
            // Paused first so the values saved below come from a paused timer.
            timer.pause();
        }
        outState.putBoolean(classPrefix + PausableTimer.WAS_STARTED, running);
        outState.putLong(classPrefix + PausableTimer.TIMEOUT_DELAY, timer.timeoutDelay);
        outState.putLong(classPrefix + PausableTimer.ELAPSED_TIMEOUT_DELAY, timer.elapsedTime);
        outState.putLong(classPrefix + PausableTimer.START_TIME, timer.startTime);
        super.onSaveInstanceState(outState);
    }

    @Override public final void onTimeout() {
        launchActivity(IdleActivity.class);
    }

    @Override protected final UUID getSessionId() {
        // Null because no session belongs to this screen, so the inherited Pair message carries a
        // null session id.
        return null;
    }

    @Override protected final boolean onHandleBack() {
        // Back goes to the idle screen and is reported as handled, unless BaseActivity first pops
        // a fragment back stack.
        launchActivity(IdleActivity.class);
        return true;
    }
}
