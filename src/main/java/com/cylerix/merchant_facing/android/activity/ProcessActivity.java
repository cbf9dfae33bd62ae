/*
 * Runs the checkout screen for a checked-in customer. It shows the customer's name, spot count and
 * counts of deals and affordable rewards, and takes a transaction total in cents from a currency
 * keypad. When the customer sends redemptions, it swaps a waiting fragment for a
 * redeemed-redemptions fragment. Finalizing sends OrderComplete over the inherited Bluetooth
 * connection and shows a processing dialog. A RedemptionComplete with status 0 opens the summary
 * screen, and any other status shows an error in the redemption fragment. Undo, back and the
 * processing dialog's button send Resume and clear applied redemptions. The total, redemptions and
 * finalizing flag survive recreation through the saved-state bundle.
 */
package com.cylerix.merchant_facing.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.Subscribe;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.OrderComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.bluetooth_sdk.android.messages.pos.Resume;
import com.cylerix.ipc.service.ServiceCaller.Cancelable;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.dialogs.AlertDialogFragment;
import com.cylerix.merchant_facing.android.dialogs.ProcessingDialogFragment;
import com.cylerix.merchant_facing.android.dialogs.RedemptionRedeemedFragment;
import com.cylerix.merchant_facing.android.dialogs.WaitingRedemptionFragment;
import com.cylerix.merchant_facing.android.views.CurrencyInputPad;

import org.parceler.Parcels;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The two listener interfaces let the confirmation dialog and the redeemed-redemptions fragment
 * call back into this activity.
 */
public class ProcessActivity extends SessionActivity implements AlertDialogFragment.OnDialogButtonClickListener,
                                                                RedemptionRedeemedFragment.OnUndoListener {
    private static final String TAG = ProcessActivity.class.getCanonicalName();

    private static final String EXTRA_PREFIX = TAG + ".extra.";
    /**
     * Both extras keys are prefixed with the class's canonical name. The redemptions key and the
     * total key are reused as saved-state keys in onSaveInstanceState.
     */
    public static final String EXTRA_CUSTOMER_REDEMPTIONS = EXTRA_PREFIX + "CUSTOMER_REDEMPTIONS";
    public static final String EXTRA_TRANSACTION_TOTAL = EXTRA_PREFIX + "TRANSACTION_TOTAL";
    private static final String EXTRA_IS_FINALIZING_TRANSACTION = EXTRA_PREFIX + "IS_FINALIZING_TRANSACTION";

    /**
     * Serves both as the fragment tag and as the back stack entry name. setRedemptions pops by it
     * and onBackPressed compares the top entry's name with it.
     */
    private static final String FRAGMENT_TAG_REDEMPTION = TAG + "FRAGMENT_TAG_REDEMPTION";

    private TextView customerNameView;
    private TextView spotsView;
    private TextView rewardsView;
    private TextView dealsView;
    private TextView transactionTotalView;
    private CurrencyInputPad currencyInputPad;
    private AlertDialogFragment confirmationDialog;
    private ProcessingDialogFragment processingDialog;

    /** Redemptions that have been applied to the current transaction. */
    private Set<Redemption> redemptions;
    /**
     * Held in cents. Display and the OrderComplete message both divide by 100.0, so 1250 means
     * 12.5.
     */
    private long transactionTotal;
    /**
     * True when the check-in offers at least one deal or affordable reward. It gates whether
     * incoming redemptions are accepted and whether finalizing with none applied asks for
     * confirmation first.
     */
    private boolean hasRedemptions;
    /**
     * Set true when an order is sent and cleared on a failed RedemptionComplete or a timeout.
     * While it is true, incoming customer redemptions are ignored.
     */
    private boolean isFinalizingTransaction;

    @Override
    protected final void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.process);

        confirmationDialog = new AlertDialogFragment();

        processingDialog = new ProcessingDialogFragment();
        // The listener is stored on the dialog object. The button is wired here only if the dialog
        // already holds a goBackButton reference.
        processingDialog.clickListener = new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Restarting sends Resume and clears redemptions before the processing dialog is
                // hidden.
                restartRedemption();
                processingDialog.setVisible(false);
            }
        };
        if (processingDialog.goBackButton != null) {
            processingDialog.goBackButton.setOnClickListener(processingDialog.clickListener);
        }

        rewardsView = (TextView) findViewById(R.id.rewards).findViewById(R.id.number);

        currencyInputPad = (CurrencyInputPad) findViewById(R.id.currency_input_pad);
        // All three keypad callbacks route the pad's current amount through setTransactionTotal.
        // That method writes the same value back to the pad, so pad and label stay equal.
        currencyInputPad.setOnButtonClickListener(new CurrencyInputPad.ButtonClickListener() {
            @Override
            public final void onAmountChanged(CurrencyInputPad inputPad) {
                setTransactionTotal(inputPad.getAmount());
            }

            @Override
            public final void onBackspace(CurrencyInputPad inputPad) {
                setTransactionTotal(inputPad.getAmount());
            }

            @Override
            public final void onClear(CurrencyInputPad inputPad) {
                setTransactionTotal(inputPad.getAmount());
            }
        });

        ((TextView) findViewById(R.id.spots).findViewById(R.id.description)).setText(R.string.spots_available);
        ((TextView) findViewById(R.id.deals).findViewById(R.id.description)).setText(R.string.deals_available);
        ((TextView) findViewById(R.id.rewards).findViewById(R.id.description)).setText(R.string.rewards_available);

        transactionTotalView = (TextView) findViewById(R.id.transaction_total);
        customerNameView = (TextView) findViewById(R.id.customer_name);

        spotsView = (TextView) findViewById(R.id.spots).findViewById(R.id.number);
        dealsView = (TextView) findViewById(R.id.deals).findViewById(R.id.number);

        findViewById(R.id.button_cancel_transaction).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancelTransaction();
            }
        });

        findViewById(R.id.button_finalize_transaction).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Confirmation is asked for only when nothing has been redeemed but the customer
                // had deals or rewards. A non-null redemption set, even an empty one, completes
                // immediately.
                if (redemptions == null && hasRedemptions) {
                    confirmationDialog.show(getSupportFragmentManager().beginTransaction(), null);
                } else {
                    completeOrder();
                }
            }
        });

        // Start with the "Waiting for Customer Redemption" fragment
        getSupportFragmentManager().beginTransaction()
                .add(R.id.redemption_container, new WaitingRedemptionFragment())
                .commit();
    }

    @Override
    protected final void handleIntent(Bundle savedState, Intent intent) {
        super.handleIntent(savedState, intent);

        // Both customerCheckin and sessionId come from SessionActivity. Without either, the screen
        // cancels the transaction instead of rendering. A fresh start resets the total to 0 and
        // shows the waiting fragment, while recreation restores the saved values.
        if (customerCheckin != null && sessionId != null) {
            if (savedState == null) {
                isFinalizingTransaction = false;
                setTransactionTotal(0);
                setRedemptions(null);
            } else {
                isFinalizingTransaction = savedState.getBoolean(EXTRA_IS_FINALIZING_TRANSACTION);
                setTransactionTotal(savedState.getLong(EXTRA_TRANSACTION_TOTAL));
                setRedemptions(Parcels.unwrap(savedState.getParcelable(EXTRA_CUSTOMER_REDEMPTIONS)));
            }

            customerNameView.setText(customerCheckin.getName());
            final NumberFormat numberFormat = NumberFormat.getInstance();

            // Update the spots earned note and value
            final Integer spotCount = customerCheckin.getSpotCount();
            // A null spot count hides the spots panel and, below, stops any spot-gated redemption
            // from counting as a reward.
            if (spotCount == null) {
                findViewById(R.id.spots).setVisibility(View.GONE);
            } else {
                findViewById(R.id.spots).setVisibility(View.VISIBLE);
                spotsView.setText(numberFormat.format(spotCount));
            }

            // Count deals (no spot requirement) and rewards the customer has enough spots for
            int deals = 0;
            int rewards = 0;
            // A null requirement counts as a deal. A requirement counts as a reward only if the
            // spot count covers it. With 40 spots and requirements null, 30 and 50, the result is
            // deals 1 and rewards 1.
            for (Redemption redemption : customerCheckin.getAvailableRedemptions()) {
                if (redemption.getSpotsRequired() == null) {
                    ++deals;
                } else if (spotCount != null && spotCount >= redemption.getSpotsRequired()){
                    ++rewards;
                }
            }

            dealsView.setText(numberFormat.format(deals));
            rewardsView.setText(numberFormat.format(rewards));
            hasRedemptions = deals > 0 || rewards > 0;
        } else {
            Log.e(TAG, "Customer check-in or session identifier was null. Unable to handle intent for ProcessActivity, exiting to IdleActivity.");
            cancelTransaction();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(EXTRA_TRANSACTION_TOTAL, transactionTotal);
        outState.putParcelable(EXTRA_CUSTOMER_REDEMPTIONS, Parcels.wrap(redemptions));
        outState.putBoolean(EXTRA_IS_FINALIZING_TRANSACTION, isFinalizingTransaction);
    }

    @Subscribe
    public void onCustomerRedemption(CustomerRedemption customerRedemption) {
        // A redemption arriving while the no-redemptions confirmation is open closes that prompt
        // first.
        if (confirmationDialog.isVisible())
            confirmationDialog.setVisible(false);

        // The finalizing check comes first, so redemptions sent after OrderComplete are dropped
        // even when the customer has some available.
        if (isFinalizingTransaction) {
            Log.w(TAG, "Received a customer redemption while still processing a previous customer redemption. Ignoring new customer redemption.");
        } else if (hasRedemptions) {
            setRedemptions(customerRedemption.getRedemptions());
        } else {
            Log.w(TAG, "Received a customer redemption, but the customer should not have any redemptions available. Ignoring customer redemption.");
        }
    }

    /**
     * Sets and shows redemptions.
     *
     * @param redemptions The redemptions to show.
     */
    private void setRedemptions(Set<Redemption> redemptions) {
        this.redemptions = redemptions;
        // The inclusive pop removes any earlier redemption fragment entry, which brings back the
        // waiting fragment. This also runs for null, which is how restart clears the display.
        getSupportFragmentManager().popBackStack(FRAGMENT_TAG_REDEMPTION, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (this.redemptions != null) {
            // Add a redemption redeemed fragment
            final Bundle args = new Bundle(1);
            // The fragment receives the same set, wrapped with Parceler, through its arguments
            // bundle.
            args.putParcelable(RedemptionRedeemedFragment.EXTRA_REDEMPTIONS, Parcels.wrap(this.redemptions));

            final RedemptionRedeemedFragment redemptionRedeemedFragment = new RedemptionRedeemedFragment();
            redemptionRedeemedFragment.setArguments(args);

            // Force pending transactions to be executed.
            getSupportFragmentManager().executePendingTransactions();
            // addToBackStack under the shared name is what lets the next pop here, and
            // onBackPressed, find this entry.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.redemption_container, redemptionRedeemedFragment, FRAGMENT_TAG_REDEMPTION)
                    .addToBackStack(FRAGMENT_TAG_REDEMPTION)
                    .commit();
        }
    }

    private void setTransactionTotal(long transactionTotal) {
        this.transactionTotal = transactionTotal;
        // The cents value is turned into a double for the currency format string, so 705 becomes
        // 7.05.
        transactionTotalView.setText(getString(R.string.currency_symbol, this.transactionTotal / 100.0d));
        currencyInputPad.setAmount(this.transactionTotal);
    }

    @Subscribe
    public void onRedemptionComplete(RedemptionComplete message) {
        // The processing dialog is hidden for success and failure alike.
        processingDialog.setVisible(false);

        final Integer cyleRixServerStatusCode = message.getCyleRixStatusCode();
        // Only a non-null status of 0 counts as success. Spots available is added only when
        // present, and the applied redemptions are wrapped for SummaryActivity. On this path
        // isFinalizingTransaction stays true.
        if (cyleRixServerStatusCode != null && cyleRixServerStatusCode == 0) {
            final Intent intent = new Intent();
            intent.putExtra(SummaryActivity.spotsEarnedExtra, message.getSpotsEarned());

            if (message.getSpotsAvailable() != null) {
                intent.putExtra(SummaryActivity.spotsAvailableExtra, message.getSpotsAvailable());
            }

            intent.putExtra(SummaryActivity.redemptionsAppliedExtra, Parcels.wrap(redemptions));
            launchActivityWith(SummaryActivity.class, intent);
        } else {
            // The error can only be shown if the redeemed-redemptions fragment is currently in the
            // container. Otherwise it is just logged. A status of 7 selects the "with code"
            // string, formatted with 7.
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.redemption_container);

            if (fragment instanceof RedemptionRedeemedFragment) {
                ((RedemptionRedeemedFragment) fragment).setErrorMessage(cyleRixServerStatusCode == null
                        ? getString(R.string.failed_to_finalize_transaction)
                        : getString(R.string.failed_to_finalize_transaction_with_code, cyleRixServerStatusCode));
            } else {
                Log.e(TAG, "Received a redemption complete message with an error code. Expected redemption redeemed " +
                        "fragment to be visible, but it was not.");
            }

            // Clearing the flag lets the customer send new redemptions and the order be finalized
            // again.
            isFinalizingTransaction = false;
        }
    }

    /**
     * Returns true only when Resume was enqueued. Every caller in this class ignores the result.
     */
    private boolean restartRedemption() {
        boolean restarted = false;
        if (customerCheckin == null) {
            Log.e(TAG, "Failed to restart redemption, the customer's profile was null when it shouldn't have been. Cancelling " +
                    "transaction.");
            this.cancelTransaction();
        } else if (sessionId == null) {
            Log.e(TAG, "Failed to restart redemption, the current session identifier was null when it shouldn't have been.");
            this.cancelTransaction();
        } else {
            // Resume carries the session and customer identifiers with a null third argument. A
            // send error only logs and shows a toast.
            bluetoothConnection.sendPosMessage(new Resume(sessionId, customerCheckin.getCustomerId(), null)).enqueue(new Cancelable.CallResultCallback() {
                @Override
                public final void onSuccess() {
                }

                @Override
                public final boolean onError(Throwable throwable) {
                    Log.e(TAG, "Failed to send RestartRedemption message to the bluetooth server service. The service may " +
                            "have died.", throwable);

                    Toast.makeText(ProcessActivity.this, R.string.failed_to_restart_redemption_please_try_again, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            // Remove all redemptions from the current transaction
            setRedemptions(null);
            restarted = true;
        }

        return restarted;
    }

    @Override
    protected final void onTimeout() {
        super.onTimeout();

        launchActivity(IdleActivity.class);
        // The flag is reset after launching IdleActivity so this instance no longer ignores
        // redemptions.
        isFinalizingTransaction = false;
    }

    /** Listener for dialog button clicks from the confirmation dialog. */
    @Override
    public void onDialogButtonClickListener(View view) {
        switch (view.getId()) {
            case R.id.postive_button:
                // completeOrder shows the processing dialog before the confirmation dialog is
                // hidden on fall-through.
                completeOrder();
                // Falls through to dismiss the dialog
            case R.id.negative_button:
                confirmationDialog.setVisible(false);
                break;
            default:
                break;
        }
    }

    private void completeOrder() {
        if (customerCheckin == null) {
            Log.e(TAG, "Cannot complete order, customer check-in was null when it shouldn't have been. Exiting to idle screen.");
            this.cancelTransaction();
        } else {
            // The flag is set before sending, so redemptions that arrive while the order is in
            // flight are ignored.
            isFinalizingTransaction = true;
            // The message gets its own HashSet copy, and a null redemptions field becomes an empty
            // set.
            final Set<Redemption> redemptions = new HashSet<>(this.redemptions == null ? Collections.<Redemption>emptySet() : this.redemptions);

            processingDialog.show(getSupportFragmentManager().beginTransaction(), null);
            // The total goes out in currency units, for example 1250 cents as 12.5, alongside the
            // customer identifier and a null second argument.
            bluetoothConnection.sendPosMessage(new OrderComplete(customerCheckin.getCustomerId(), null, transactionTotal / 100.0, redemptions)).enqueue(new Cancelable.CallResultCallback() {
                @Override
                public final void onSuccess() {
                }

                @Override
                public final boolean onError(Throwable throwable) {
                    Log.e(TAG, "Failed to send OrderComplete message to the bluetooth server service. The service may " +
                            "have died.", throwable);
                    // A send failure here is only logged, and isFinalizingTransaction stays true.
                    return false;
                }
            });
        }
    }

    @Override
    protected final boolean onHandleBack() {
        cancelTransaction();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted only when the top back stack entry is the redemption entry. In that
        // case restarting pops it and sends Resume instead of leaving the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(FRAGMENT_TAG_REDEMPTION)) {
            restartRedemption();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onUndoClicked() {
        restartRedemption();
    }

    @Override
    protected final Pair buildPairMessage() {
        // The customer identifier is null when no check-in is held, and redemptions may be null
        // when none have been applied.
        return new Pair(sessionId, customerCheckin == null ? null : customerCheckin.getCustomerId(), redemptions);
    }
}
