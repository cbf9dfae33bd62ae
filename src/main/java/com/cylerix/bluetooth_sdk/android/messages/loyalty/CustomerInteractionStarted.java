package com.cylerix.bluetooth_sdk.android.messages.loyalty;

import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import org.parceler.Parcel;

/**
 * Indicates that the CyleRix customer loyalty user interaction has started
 */

@Parcel
public class CustomerInteractionStarted implements CyleRixMessage {

    /**
     * Has no fields, so the parcel reader builds it with the implicit no-argument constructor.
     */
    @Override
    public String toString() {
        return "CustomerInteractionStarted{}";
    }

}
