/*
 * Immutable message holding a set of Redemption objects under the JSON key redemptions;
 * CustomerRedemption$$Parcelable rebuilds it through the one-argument constructor.
 */
package com.cylerix.bluetooth_sdk.android.messages.loyalty;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import java.util.Set;

import org.parceler.Parcel;

@Parcel
public class CustomerRedemption implements CyleRixMessage {

    public static final String JSON_PROPERTY_REDEMPTIONS = "redemptions";

    private final Set<Redemption> redemptions;

    /**
     * Keeps the caller's set by reference, and a null set stays null.
     */
    public CustomerRedemption(@JsonProperty(JSON_PROPERTY_REDEMPTIONS) Set<Redemption> redemptions) {
        this.redemptions = redemptions;
    }

    @JsonProperty(JSON_PROPERTY_REDEMPTIONS)
    public Set<Redemption> getRedemptions() {
        return redemptions;
    }

    @Override
    public String toString() {
        return "CustomerRedemption{" +
                "redemptions=" + redemptions +
                '}';
    }

}
