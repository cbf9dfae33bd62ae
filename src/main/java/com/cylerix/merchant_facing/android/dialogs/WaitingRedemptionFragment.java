package com.cylerix.merchant_facing.android.dialogs;

import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

/**
 * Holds no arguments, listeners or state and only inflates the waiting layout.
 */
public final class WaitingRedemptionFragment
        extends h {

    //
    // ANDROID LIFECYCLE
    //

    // inflates the fragment's view
    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        final View v = inflater.inflate(R.layout.redemption_waiting,
                                        container,
                                        false);

        return v;
    }
}
