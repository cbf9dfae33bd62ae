package com.cylerix.bluetooth_sdk.android.messages;

import org.parceler.Parcel;

/**
 * Message requesting that a transaction be cancelled.
 */
@Parcel
public class CancelTransaction implements CyleRixMessage {

    public CancelTransaction() {
    }

    @Override
    public String toString() {
        return "CancelTransaction{}";
    }
}
