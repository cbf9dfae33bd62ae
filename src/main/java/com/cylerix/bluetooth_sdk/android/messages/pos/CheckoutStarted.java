/*
 * Immutable message carrying a customer id and the set of redemptions at checkout. Jackson maps it
 * through the annotated constructor and getters, and Parceler makes it parcelable.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import java.util.Set;

import org.parceler.Parcel;

@Parcel
public class CheckoutStarted implements CyleRixMessage {

    /**
     * These constants name the JSON keys shared by the constructor parameters and the getters, so
     * each field keeps one name in both directions.
     */
    public static final String JSON_PROPERTY_CUSTOMER_ID = "customerId";
    public static final String JSON_PROPERTY_REDEMPTIONS = "redemptions";
    private final String customerId;
    private final Set<Redemption> redemptions;

    public CheckoutStarted(@JsonProperty(JSON_PROPERTY_CUSTOMER_ID) String customerId,
                           @JsonProperty(JSON_PROPERTY_REDEMPTIONS) Set<Redemption> redemptions) {
        this.customerId = customerId;
        // The set is stored as passed, without a copy, and may be null.
        this.redemptions = redemptions;
    }

    @JsonProperty(JSON_PROPERTY_CUSTOMER_ID)
    public String getCustomerId() {
        return customerId;
    }

    @JsonProperty(JSON_PROPERTY_REDEMPTIONS)
    public Set<Redemption> getRedemptions() {
        return redemptions;
    }

    @Override
    public String toString() {
        return "CheckoutStarted{" +
                "customerId='" + customerId + '\'' +
                ", redemptions=" + redemptions +
                '}';
    }
}
