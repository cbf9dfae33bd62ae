/*
 * Immutable message carrying one merchant id, which may be null. Jackson reads and writes it as
 * JSON through the annotated constructor parameter and getter. Parceler's @Parcel annotation lets
 * a generated wrapper rebuild it through the same constructor. Equality and hashing depend only on
 * the id and handle null.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import org.parceler.Parcel;

@Parcel
public class CyleRixMerchantIdentifierUpdate
        implements CyleRixMessage {

    /**
     * The same key is used on both the constructor parameter and the getter, so reading and
     * writing JSON use one property name.
     */
    public static final String  JSON_PROPERTY_SPOT_ON_MERCHANT_ID = "cyleRixMerchantId";

    private final String        cyleRixMerchantId;

    //
    // CONSTRUCTORS
    //

    public CyleRixMerchantIdentifierUpdate(
            @JsonProperty(JSON_PROPERTY_SPOT_ON_MERCHANT_ID) String cyleRixMerchantId) {
        super();

        //
        // cyleRixMerchantId may be null
        //
        this.cyleRixMerchantId = cyleRixMerchantId;
    }

    //
    // INSTANCE METHODS
    //

    @JsonProperty(JSON_PROPERTY_SPOT_ON_MERCHANT_ID)
    public String getCyleRixMerchantId() {
        return this.cyleRixMerchantId;
    }

    @Override
    public String toString() {
        return "CyleRixMerchantIdentifierUpdate{" +
                "cyleRixMerchantId='" + cyleRixMerchantId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CyleRixMerchantIdentifierUpdate that = (CyleRixMerchantIdentifierUpdate) o;

        // Two instances are equal when both ids are null or the ids are equal strings.
        return getCyleRixMerchantId() != null ? getCyleRixMerchantId().equals(that.getCyleRixMerchantId()) : that.getCyleRixMerchantId() == null;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        return getCyleRixMerchantId() != null ? getCyleRixMerchantId().hashCode() : 0;
    }
}
