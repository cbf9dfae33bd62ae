/*
 * Immutable message holding a session UUID, a customer id and a set of redemptions, any of which
 * may be null. Jackson maps it through the three-argument constructor and the annotated getters,
 * and Parceler handles Android parceling. Pair reuses its JSON key names for its flat form. equals
 * and hashCode cover all three fields with null checks.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import java.util.Set;
import java.util.UUID;

import org.parceler.Parcel;

@Parcel
public class Resume implements CyleRixMessage {

    /**
     * Pair's constructor uses these keys too, so changing one changes Pair's JSON as well.
     */
    public static final String JSON_PROPERTY_SESSION_ID = "sessionId";
    public static final String JSON_PROPERTY_CUSTOMER_ID = "customerId";
    public static final String JSON_PROPERTY_REDEMPTIONS = "redemptions";
    private final UUID sessionId;
    private final String customerId;
    /**
     * The set is stored as given, not copied, and equality and hash depend on its contents.
     */
    private final Set<Redemption> redemptions;

    public Resume() {
        // The shorter constructors fill the missing fields with null.
        this(null, null, null);
    }

    public Resume(UUID sessionId) {
        this(sessionId, null, null);
    }

    public Resume(UUID sessionId, String customerId) {
        this(sessionId, customerId, null);
    }

    public Resume(@JsonProperty(JSON_PROPERTY_SESSION_ID) UUID sessionId,
                  @JsonProperty(JSON_PROPERTY_CUSTOMER_ID) String customerId,
                  @JsonProperty(JSON_PROPERTY_REDEMPTIONS) Set<Redemption> redemptions) {
        this.sessionId = sessionId;
        this.customerId = customerId;
        this.redemptions = redemptions;
    }

    @JsonProperty(JSON_PROPERTY_SESSION_ID)
    public UUID getSessionId() {
        return sessionId;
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
        return "Resume{" +
                "sessionId=" + sessionId +
                ", customerId='" + customerId + '\'' +
                ", redemptions=" + redemptions +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Resume resume = (Resume) o;

        if (getSessionId() != null ? !getSessionId().equals(resume.getSessionId()) : resume.getSessionId() != null)
            return false;
        if (getCustomerId() != null ? !getCustomerId().equals(resume.getCustomerId()) : resume.getCustomerId() != null)
            return false;
        // Set equality compares elements regardless of order, and two null sets count as equal.
        return getRedemptions() != null ? getRedemptions().equals(resume.getRedemptions()) : resume.getRedemptions() == null;

    }

    @Override
    public int hashCode() {
        // Each field contributes 0 when null, and the 31 multiplier folds the fields in the same
        // order equals checks them, so equal Resumes hash alike.
        int result = getSessionId() != null ? getSessionId().hashCode() : 0;
        result = 31 * result + (getCustomerId() != null ? getCustomerId().hashCode() : 0);
        result = 31 * result + (getRedemptions() != null ? getRedemptions().hashCode() : 0);
        return result;
    }
}
