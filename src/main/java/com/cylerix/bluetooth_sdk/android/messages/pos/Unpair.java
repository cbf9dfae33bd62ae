/*
 * Message with no fields. @Parcel and the public no-arg constructor let the generated wrapper
 * rebuild it. equals is not overridden, so two instances compare equal only when they are the same
 * object.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import org.parceler.Parcel;

@Parcel
public class Unpair
        implements CyleRixMessage {

    //
    // CONSTRUCTORS
    //

    public Unpair() {
        super();
    }

    //
    // INSTANCE METHODS
    //

    @Override
    public String toString() {
        return "Unpair{}";
    }
}
