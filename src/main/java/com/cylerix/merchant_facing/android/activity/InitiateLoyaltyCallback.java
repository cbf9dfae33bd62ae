/*
 * Result callback for sending an InitiateLoyalty message from a SessionActivity: success does
 * nothing, and a failure is logged under that activity's tag and shown as a long toast asking to
 * try again.
 */
package com.cylerix.merchant_facing.android.activity;

import android.util.Log;
import android.widget.Toast;

import com.cylerix.ipc.service.ServiceCaller.Cancelable;
import com.cylerix.merchant_facing.android.R;

final class InitiateLoyaltyCallback implements Cancelable.CallResultCallback {
    final SessionActivity activity;

    InitiateLoyaltyCallback(SessionActivity activity) {
        this.activity = activity;
    }

    @Override public void onSuccess() {
    }

    @Override public boolean onError(Throwable e) {
        Log.e(SessionActivity.tag, "Failed to send InitiateLoyalty message to the bluetooth server service. The service may have died.", e);
        Toast.makeText(activity, R.string.failed_to_initiate_loyalty_please_try_again, Toast.LENGTH_LONG).show();
        // Returns true, as the cancel-transaction callback in SessionActivity does.
        return true;
    }
}
