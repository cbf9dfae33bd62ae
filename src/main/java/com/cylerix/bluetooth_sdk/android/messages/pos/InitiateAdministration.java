/*
 * Message with no fields that carries meaning by its type alone and is parcelable through
 * Parceler.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import org.parceler.Parcel;

@Parcel
public class InitiateAdministration implements CyleRixMessage {

    @Override
    public String toString() {
        return "InitiateAdministration{" + '}';
    }
}
