/*
 * Immutable result of a loyalty redemption: the order id, spots earned, spots available and a
 * parsed JSONObject of metadata. Both public constructors reduce their inputs to that JSONObject
 * and hand off to the private one. The six-argument form builds the object from a status code and
 * two audit ids, while the four-argument form parses it from text, as from JSON input or a Parcel.
 * getCyleRixMetadata turns it back into text, and three @JsonIgnore getters read single entries
 * from it. Encoding and decoding failures are logged and leave the metadata null instead of
 * throwing.
 */
package com.cylerix.bluetooth_sdk.android.messages.loyalty;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Result of a loyalty redemption. The status code and two audit ids travel packed in one JSON
 * string, cyleRixMetadata.
 */
@Parcel
public class RedemptionComplete implements CyleRixMessage {

    /**
     * Log tag for metadata encode and decode failures, taken from the class's canonical name.
     */
    private static final String TAG = RedemptionComplete.class.getCanonicalName();

    public static final String JSON_PROPERTY_SPOTS_AVAILABLE = "spotsAvailable";
    public static final String JSON_PROPERTY_SPOTS_EARNED = "spotsEarned";
    public static final String JSON_PROPERTY_ORDER_ID = "orderId";
    /**
     * Key of the metadata text in JSON; the next three constants are keys inside that metadata
     * object.
     */
    public static final String JSON_PROPERTY_SPOT_ON_METADATA = "cyleRixMetadata";
    public static final String JSON_PROPERTY_SPOT_ON_STATUS_CODE = "cyleRixStatusCode";
    public static final String JSON_PROPERTY_SPOT_ON_CHECK_IN_AUDIT_ID = "cyleRixCheckInAuditId";
    public static final String JSON_PROPERTY_SPOT_ON_REDEMPTION_AUDIT_ID = "cyleRixRedemptionAuditId";

    private final String orderId;
    private final Integer spotsEarned;
    private final Integer spotsAvailable;
    /**
     * Null when no metadata was given or it could not be encoded or parsed.
     */
    private final JSONObject cyleRixMetadata;

    /**
     * Each constant carries an explicit code from 1000 to 1004, so its number does not depend on
     * declaration order.
     */
    public enum InternalErrorCode {
        UNKNOWN_SPOT_ON_BACKEND_FAILURE(1000),

        // Authentication failures
        AUTHENTICATION_FAILURE(1001),

        // Errors relating to state
        CUSTOMER_PROFILE_NOT_LOADED(1002),

        // Customer profile ID does not match the check-in ID
        CUSTOMER_ID_MISMATCH(1003),

        // Failed to override the redemption
        REDEMPTION_OVERRIDE_FAILED(1004);

        public final int code;
        InternalErrorCode(int code) {
            this.code = code;
        }
    }

    /**
     * org.json drops a key whose value is null, so a null status code or audit id leaves that key
     * out. For example, statusCode 1003 with both ids null encodes to an object holding only
     * cyleRixStatusCode. A JSONException is logged and yields null.
     */
    private static final String jsonEncodeCyleRixMetadata(Integer statusCode, String checkInReversalAuditId,
                                                        String redemptionReversalAuditId) {
        final JSONObject json = new JSONObject();
        String encoded = null;
        try {
            json.put(JSON_PROPERTY_SPOT_ON_STATUS_CODE, statusCode);
            json.put(JSON_PROPERTY_SPOT_ON_CHECK_IN_AUDIT_ID, checkInReversalAuditId);
            json.put(JSON_PROPERTY_SPOT_ON_REDEMPTION_AUDIT_ID, redemptionReversalAuditId);
            encoded = json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Failed to JSON encode CyleRix metadata.", e);
        }
        return encoded;
    }

    /**
     * Text that is not valid JSON is logged and decoded as null, the same result as missing
     * metadata.
     */
    private static final JSONObject jsonDecodeCyleRixMetadata(String json) {
        JSONObject decoded = null;
        // Missing metadata stays absent instead of failing to parse
        if (json == null) {
            return null;
        }
        try {
            decoded = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to decode CyleRix metadata.", e);
        }
        return decoded;
    }

    /**
     * Packs the status code and audit ids into metadata text before delegating, so they come back
     * only through the getters below.
     */
    public RedemptionComplete(String orderId,
                              Integer spotsEarned,
                              Integer spotsAvailable,
                              Integer statusCode,
                              String checkInReversalAuditId,
                              String redemptionReversalAuditId) {
        this(orderId, spotsEarned, spotsAvailable,
                jsonEncodeCyleRixMetadata(statusCode, checkInReversalAuditId, redemptionReversalAuditId));
    }

    /**
     * Its parameters carry the JSON names, and the Parcel reader also calls it; the metadata
     * argument is JSON text that is parsed here.
     */
    public RedemptionComplete(@JsonProperty(JSON_PROPERTY_ORDER_ID) String orderId,
                              @JsonProperty(JSON_PROPERTY_SPOTS_EARNED) Integer spotsEarned,
                              @JsonProperty(JSON_PROPERTY_SPOTS_AVAILABLE) Integer spotsAvailable,
                              @JsonProperty(JSON_PROPERTY_SPOT_ON_METADATA) String cyleRixMetadata) {
        this(orderId, spotsEarned, spotsAvailable, jsonDecodeCyleRixMetadata(cyleRixMetadata));
    }

    /**
     * Shared end point of both public constructors; it receives metadata that is already encoded
     * and parsed, or null.
     */
    private RedemptionComplete(String orderId,
                               Integer spotsEarned,
                               Integer spotsAvailable,
                               JSONObject cyleRixMetadata) {
        this.orderId = orderId;
        this.spotsEarned = spotsEarned;
        this.spotsAvailable = spotsAvailable;
        this.cyleRixMetadata = cyleRixMetadata;
    }

    @JsonProperty(JSON_PROPERTY_ORDER_ID)
    public String getOrderId() { return orderId; }

    @JsonProperty(JSON_PROPERTY_SPOTS_EARNED)
    public Integer getSpotsEarned() { return spotsEarned; }

    @JsonProperty(JSON_PROPERTY_SPOTS_AVAILABLE)
    public Integer getSpotsAvailable() { return spotsAvailable; }

    /**
     * Builds fresh JSON text from the stored object on each call, or returns null when there is
     * none. This text is what JSON output and the Parcel carry.
     */
    @JsonProperty(JSON_PROPERTY_SPOT_ON_METADATA)
    public String getCyleRixMetadata() {
        return cyleRixMetadata == null ? null : cyleRixMetadata.toString();
    }

    @JsonIgnore
    public Integer getCyleRixStatusCode() {
        Integer code = null;
        Object value;
        // Returns the code only when the stored value is an Integer. A missing key, or a value of
        // another type such as the string "1003", yields null.
        if(cyleRixMetadata != null && (value = cyleRixMetadata.opt(JSON_PROPERTY_SPOT_ON_STATUS_CODE)) instanceof Integer) {
            code = (Integer)value;
        }
        return code;
    }

    @JsonIgnore
    public String getCyleRixCheckInAuditId() {
        // A missing key gives null, and a non-string value comes back as its text form.
        return cyleRixMetadata == null
                ? null
                : cyleRixMetadata.optString(JSON_PROPERTY_SPOT_ON_CHECK_IN_AUDIT_ID, null);
    }

    @JsonIgnore
    public String getCyleRixRedemptionAuditId() {
        // Like the check-in audit id: null for a missing key or no metadata, and text for any
        // other stored value.
        return cyleRixMetadata == null
                ? null
                : cyleRixMetadata.optString(JSON_PROPERTY_SPOT_ON_REDEMPTION_AUDIT_ID, null);
    }

    /**
     * Prints the metadata through the JSONObject's own text form, or null when there is none.
     */
    @Override
    public String toString() {
        return "RedemptionComplete{" +
                "orderId='" + orderId + '\'' +
                ", spotsEarned=" + spotsEarned +
                ", spotsAvailable=" + spotsAvailable +
                ", cyleRixMetadata='" + cyleRixMetadata + '\'' +
                '}';
    }

}
