/*
 * Immutable check-in message for one loyalty customer, carrying identity fields, visit and spot
 * counts, the redemptions on offer and a VIP flag. The JSON_PROPERTY constants name each field for
 * Jackson on both the constructor parameters and the getters, so JSON is read and written with the
 * same keys. The @Parcel mark pairs it with CustomerCheckin$$Parcelable, which rebuilds it through
 * the seven-argument constructor in this parameter order.
 */
package com.cylerix.bluetooth_sdk.android.messages.loyalty;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import java.util.Set;

import org.parceler.Parcel;

@Parcel
public class CustomerCheckin implements CyleRixMessage {

    /**
     * Changing a key here changes both the JSON read and the JSON written for that field.
     */
    public static final String JSON_PROPERTY_AVAILABLE_REDEMPTIONS = "availableRedemptions";
    public static final String JSON_PROPERTY_SPOT_COUNT = "spotCount";
    public static final String JSON_PROPERTY_TOTAL_VISITS = "totalVisits";
    public static final String JSON_PROPERTY_CUSTOMER_ID = "customerId";
    public static final String JSON_PROPERTY_NAME = "name";
    public static final String JSON_PROPERTY_EMAIL = "email";
    public static final String JSON_PROPERTY_IS_VIP = "isVip";

    /**
     * Every field is a reference type and may be null. Nothing is checked, so an absent JSON key
     * leaves its field null.
     */
    private final Set<Redemption> availableRedemptions;
    private final Integer spotCount;
    private final Integer totalVisits;
    private final String customerId;
    private final String name;
    private final String email;
    private final Boolean isVip;

    /**
     * Stores the arguments as given. The redemption set is kept by reference, so later changes a
     * caller makes to it show through getAvailableRedemptions.
     */
    public CustomerCheckin(@JsonProperty(JSON_PROPERTY_CUSTOMER_ID) String customerId,
                           @JsonProperty(JSON_PROPERTY_EMAIL) String email,
                           @JsonProperty(JSON_PROPERTY_NAME) String name,
                           @JsonProperty(JSON_PROPERTY_TOTAL_VISITS) Integer totalVisits,
                           @JsonProperty(JSON_PROPERTY_SPOT_COUNT) Integer spotCount,
                           @JsonProperty(JSON_PROPERTY_AVAILABLE_REDEMPTIONS) Set<Redemption> availableRedemptions,
                           @JsonProperty(JSON_PROPERTY_IS_VIP) Boolean isVip) {
        this.customerId = customerId;
        this.email = email;
        this.name = name;
        this.totalVisits = totalVisits;
        this.spotCount = spotCount;
        this.availableRedemptions = availableRedemptions;
        this.isVip = isVip;
    }

    @JsonProperty(JSON_PROPERTY_CUSTOMER_ID)
    public String getCustomerId() {
        return customerId;
    }

    @JsonProperty(JSON_PROPERTY_EMAIL)
    public String getEmail() {
        return email;
    }

    @JsonProperty(JSON_PROPERTY_NAME)
    public String getName() {
        return name;
    }

    @JsonProperty(JSON_PROPERTY_TOTAL_VISITS)
    public Integer getTotalVisits() {
        return totalVisits;
    }

    @JsonProperty(JSON_PROPERTY_SPOT_COUNT)
    public Integer getSpotCount() {
        return spotCount;
    }

    @JsonProperty(JSON_PROPERTY_AVAILABLE_REDEMPTIONS)
    public Set<Redemption> getAvailableRedemptions() {
        return availableRedemptions;
    }

    /**
     * The getter is named isVip yet returns a nullable Boolean, and the annotation fixes the JSON
     * key as isVip.
     */
    @JsonProperty(JSON_PROPERTY_IS_VIP)
    public Boolean isVip() {
        return isVip;
    }

    /**
     * Prints every field, showing null fields as null and the set through its own toString.
     */
    @Override
    public String toString() {
        return "CustomerCheckin{" +
                "customerId='" + customerId + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", totalVisits=" + totalVisits +
                ", spotCount=" + spotCount +
                ", availableRedemptions=" + availableRedemptions +
                ", isVip=" + isVip +
                '}';
    }

}
