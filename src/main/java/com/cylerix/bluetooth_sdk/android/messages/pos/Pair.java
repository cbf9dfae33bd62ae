/*
 * Message that pairs a merchant id with the session data held in a Resume. Its JSON form is flat:
 * the getters for session id, customer id and redemptions read through to the inner Resume, and
 * getResume is left out of JSON. Equality and hash combine the merchant id with the Resume's own
 * equals and hashCode.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import java.util.Set;
import java.util.UUID;

import org.parceler.Parcel;

@Parcel
public class Pair implements CyleRixMessage {

    /**
     * JSON property name of the merchant identifier.
     */
    public static final String JSON_PROPERTY_SPOT_ON_MERCHANT_ID = "cyleRixMerchantId";

    private final String cyleRixMerchantId;
    /**
     * The main constructor always builds this, so it is never null, and equals, hashCode and the
     * delegating getters can use it without checks.
     */
    private final Resume resume;

    /**
     * The shorter constructors leave cyleRixMerchantId null.
     */
    public Pair() {
        // Even with no arguments a Resume is created, holding three null fields.
        this(null, null, null, null);
    }

    public Pair(UUID sessionId) {
        this(null, sessionId, null, null);
    }

    public Pair(UUID sessionId, String customerId) {
        this(null, sessionId, customerId, null);
    }

    public Pair(UUID sessionId, String customerId, Set<Redemption> redemptions) {
        this(null, sessionId, customerId, redemptions);
    }

    /**
     * The JSON is flat: the Resume keys sit beside cyleRixMerchantId, and the Resume is rebuilt
     * from them here.
     */
    public Pair(@JsonProperty(JSON_PROPERTY_SPOT_ON_MERCHANT_ID) String cyleRixMerchantId,
                @JsonProperty(Resume.JSON_PROPERTY_SESSION_ID) UUID sessionId,
                @JsonProperty(Resume.JSON_PROPERTY_CUSTOMER_ID) String customerId,
                @JsonProperty(Resume.JSON_PROPERTY_REDEMPTIONS) Set<Redemption> redemptions) {
        this.cyleRixMerchantId = cyleRixMerchantId;
        this.resume = new Resume(sessionId, customerId, redemptions);
    }

    @JsonProperty(Resume.JSON_PROPERTY_SESSION_ID)
    public UUID getSessionId() {
        return resume.getSessionId();
    }

    @JsonProperty(JSON_PROPERTY_SPOT_ON_MERCHANT_ID)
    public String getCyleRixMerchantId() {
        return cyleRixMerchantId;
    }

    @JsonProperty(Resume.JSON_PROPERTY_CUSTOMER_ID)
    public String getCustomerId() {
        return resume.getCustomerId();
    }

    @JsonProperty(Resume.JSON_PROPERTY_REDEMPTIONS)
    public Set<Redemption> getRedemptions() {
        return resume.getRedemptions();
    }

    /**
     * This is hidden from JSON because its fields already appear at the top level through the
     * getters above.
     */
    @JsonIgnore
    public Resume getResume() {
        return resume;
    }

    @Override
    public String toString() {
        return "Pair{" +
                "resume=" + resume +
                ", cyleRixMerchantId='" + cyleRixMerchantId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pair pair = (Pair) o;

        // The comparison is null-safe: two null merchant ids match, and a null id never equals a
        // non-null one.
        if (getCyleRixMerchantId() != null ? !getCyleRixMerchantId().equals(pair.getCyleRixMerchantId()) : pair.getCyleRixMerchantId() != null)
            return false;
        return getResume().equals(pair.getResume());
    }

    @Override
    public int hashCode() {
        // These are the same fields as equals, combined with the usual 31 multiplier; a null
        // merchant id contributes 0, so equal Pairs hash alike.
        int result = getCyleRixMerchantId() != null ? getCyleRixMerchantId().hashCode() : 0;
        result = 31 * result + getResume().hashCode();
        return result;
    }
}
