/*
 * Immutable message reporting a finished order: customer id, order id, an optional amount and the
 * redemptions that were processed. Jackson builds it through the annotated constructor and writes
 * it out through the matching getters. Parceler handles its Android parceling.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import java.util.Set;

import org.parceler.Parcel;

@Parcel
public class OrderComplete implements CyleRixMessage {

    /**
     * These JSON key names are shared by the constructor parameters and the getters, so each field
     * has one name in both directions.
     */
    public static final String JSON_PROPERTY_CUSTOMER_ID = "customerId";
    public static final String JSON_PROPERTY_ORDER_ID = "orderId";
    public static final String JSON_PROPERTY_ORDER_AMOUNT = "orderAmount";
    public static final String JSON_PROPERTY_PROCESSED_REDEMPTIONS = "processedRedemptions";
    private final String customerId;
    private final String orderId;
    /**
     * The amount is boxed so an absent value can stay null; the parcel form marks that case with a
     * -1 flag.
     */
    private final Double orderAmount;
    /**
     * The caller's own set is kept, without a copy, and it may be null.
     */
    private final Set<Redemption> processedRedemptions;

    public OrderComplete(@JsonProperty(JSON_PROPERTY_CUSTOMER_ID) String customerId,
                         @JsonProperty(JSON_PROPERTY_ORDER_ID) String orderId,
                         @JsonProperty(JSON_PROPERTY_ORDER_AMOUNT) Double orderAmount,
                         @JsonProperty(JSON_PROPERTY_PROCESSED_REDEMPTIONS) Set<Redemption> processedRedemptions) {
        this.customerId = customerId;
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.processedRedemptions = processedRedemptions;
    }

    @JsonProperty(JSON_PROPERTY_CUSTOMER_ID)
    public String getCustomerId() {
        return customerId;
    }

    @JsonProperty(JSON_PROPERTY_ORDER_ID)
    public String getOrderId() {
        return orderId;
    }

    /**
     * This may return null, so callers must check it before unboxing.
     */
    @JsonProperty(JSON_PROPERTY_ORDER_AMOUNT)
    public Double getOrderAmount() {
        return orderAmount;
    }

    @JsonProperty(JSON_PROPERTY_PROCESSED_REDEMPTIONS)
    public Set<Redemption> getProcessedRedemptions() {
        return processedRedemptions;
    }

    @Override
    public String toString() {
        return "OrderComplete{" +
                "customerId='" + customerId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderAmount=" + orderAmount +
                ", processedRedemptions=" + processedRedemptions +
                '}';
    }
}
