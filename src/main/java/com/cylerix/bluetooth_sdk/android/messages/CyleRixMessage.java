package com.cylerix.bluetooth_sdk.android.messages;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Marks classes that can be converted to / from bluetooth messages.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public interface CyleRixMessage {

}
