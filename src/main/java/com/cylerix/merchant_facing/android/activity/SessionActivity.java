/*
 * Bluetooth screen that holds one loyalty session: a session id and an optional customer check-in.
 * Both come from the saved state or the starting intent, are set or cleared by subscribed service
 * messages, and are forwarded to the next session screen on launch. A two-minute timer runs only
 * while the screen is resumed and starts over on user input, and on expiry or cancel the session
 * is cleared.
 */
package com.cylerix.merchant_facing.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.Subscribe;
import com.cylerix.bluetooth_sdk.android.messages.CancelTransaction;
import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.ipc.service.ServiceCaller.Cancelable;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.ui.android.helpers.PausableTimer;

import java.util.UUID;

import org.parceler.Parcels;

public class SessionActivity extends BluetoothActivity {
    static final String tag = ProcessActivity.class.getCanonicalName();
    private static final String extraPrefix = tag + ".extra.";

    public static final String sessionIdExtra = extraPrefix + "SESSION_ID";
    public static final String customerCheckinExtra = extraPrefix + "CUSTOMER_CHECKIN";

    /**
     * Null when no session is active; read by getSessionId and buildPairMessage.
     */
    UUID sessionId;
    CustomerCheckin customerCheckin;

    /** Time a customer has to check in and choose redemptions before the session ends. */
    static final long sessionTimeoutDelay = 2 * 60 * 1000L;

    /**
     * Session timeout: runs while the screen is resumed, and a user interaction starts it over.
     */
    private final PausableTimer timer = new PausableTimer(new PausableTimer.TimeoutListener() {
        @Override public void onTimeout() {
            SessionActivity.this.onTimeout();
        }
    });

    {
        // Runs after the timer field is created, because initializers run in order; 2 * 60 * 1000
        // gives 120000 ms.
        timer.timeoutDelay = sessionTimeoutDelay;
    }

    @Override protected void handleIntent(Bundle savedInstanceState, Intent intent) {
        super.handleIntent(savedInstanceState, intent);

        // A saved bundle wins over the intent, so recreation keeps the session the screen already
        // had; onNewIntent passes a null bundle, so a new intent replaces the session, and a null
        // intent clears both fields.
        if(savedInstanceState == null) {
            if(intent == null) {
                sessionId = null;
                customerCheckin = null;
            } else {
                sessionId = (UUID) intent.getSerializableExtra(sessionIdExtra);
                customerCheckin = Parcels.unwrap(intent.getParcelableExtra(customerCheckinExtra));
            }
        } else {
            sessionId = (UUID) savedInstanceState.getSerializable(sessionIdExtra);
            customerCheckin = Parcels.unwrap(savedInstanceState.getParcelable(customerCheckinExtra));
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so handleIntent reads both sources the same
        // way.
        outState.putSerializable(sessionIdExtra, sessionId);
        outState.putParcelable(customerCheckinExtra, Parcels.wrap(customerCheckin));
    }

    @Override protected void onResume() {
        super.onResume();
        timer.start();
    }

    @Override protected void onPause() {
        super.onPause();
        timer.pause();
    }

    @Override public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch starts the countdown over; while paused it is only reset, and onResume
        // starts it again.
        timer.reset();
        if(isActivityResumed()) {
            timer.start();
        }
    }

    /**
     * The session ends locally; subclasses then move the screen back to idle.
     */
    protected void onTimeout() {
        clearSession();
    }

    @Subscribe
    public void onCustomerCheckedIn(CustomerCheckin customerCheckin) {
        this.customerCheckin = customerCheckin;
    }

    @Subscribe
    public void onCancelTransactionMessage(CancelTransaction cancelTransaction) {
        clearSession();
    }

    @Subscribe
    @Override public void onInitiateLoyaltyMessage(InitiateLoyalty initiateLoyalty) {
        if(isActivityResumed()) {
            sessionId = initiateLoyalty.getSessionId();
        }
    }

    /**
     * The session ends locally at once, as on a timeout, so the screen goes back to idle whatever
     * the send result; a failure only shows a toast later. It always returns true.
     */
    protected final boolean cancelTransaction() {
        bluetoothConnection.sendPosMessage(new CancelTransaction()).enqueue(new Cancelable.CallResultCallback() {
            @Override public void onSuccess() {
            }

            @Override public boolean onError(Throwable e) {
                Log.e(tag, "Failed to send CancelTransaction message to the bluetooth server service. The service may have died.", e);
                Toast.makeText(SessionActivity.this, R.string.failed_to_cancel_transaction_please_try_again, Toast.LENGTH_LONG).show();
                return true;
            }
        });

        onTimeout();
        return true;
    }

    protected void clearSession() {
        customerCheckin = null;
        sessionId = null;
    }

    @Override protected Pair buildPairMessage() {
        // Adds the checked-in customer's id when there is one, else null.
        return new Pair(sessionId, (customerCheckin == null ? null : customerCheckin.getCustomerId()));
    }

    @Override protected final UUID getSessionId() {
        return sessionId;
    }

    @Override public final void launchActivityWith(Class<? extends Activity> activityClass, Intent intent) {
        // Only session screens get the session and check-in as extras, which their handleIntent
        // reads back; other targets get the intent unchanged.
        if(SessionActivity.class.isAssignableFrom(activityClass)) {
            intent.putExtra(sessionIdExtra, sessionId);
            intent.putExtra(customerCheckinExtra, Parcels.wrap(customerCheckin));
        }

        super.launchActivityWith(activityClass, intent);
    }
}
