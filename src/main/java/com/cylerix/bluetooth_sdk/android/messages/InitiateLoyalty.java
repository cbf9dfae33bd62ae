/*
 * A message carrying the UUID of a loyalty session, mapped to and from the JSON property
 * sessionId.
 */
package com.cylerix.bluetooth_sdk.android.messages;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import org.parceler.Parcel;

/**
 * Message that initiates a loyalty session.
 */
@Parcel
public class InitiateLoyalty implements CyleRixMessage {

    public static final String JSON_PROPERTY_SESSION_IDENTIFIER = "sessionId";

    private final UUID sessionId;

    /**
     * Jackson builds instances through this annotated constructor because sessionId is final and
     * has no setter; the getter writes the same property name.
     */
    public InitiateLoyalty(@JsonProperty(JSON_PROPERTY_SESSION_IDENTIFIER) UUID sessionId) {
        this.sessionId = sessionId;
    }

    @JsonProperty(JSON_PROPERTY_SESSION_IDENTIFIER)
    public UUID getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "InitiateLoyalty{" +
                "sessionId=" + sessionId +
                '}';
    }
}
