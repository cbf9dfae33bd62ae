/*
 * Fragment with no state, arguments or listeners that only inflates the redemption_waiting layout.
 * It passes false for attachment so the fragment manager adds the view to the container itself.
 */
package com.cylerix.merchant_facing.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

public final class WaitingRedemptionFragment
        extends Fragment {

    //
    // ANDROID LIFECYCLE
    //

    // inflates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.redemption_waiting,
                                        container,
                                        false);

        return v;
    }
}
