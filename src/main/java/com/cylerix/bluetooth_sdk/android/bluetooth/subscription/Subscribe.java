package com.cylerix.bluetooth_sdk.android.bluetooth.subscription;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the attributed method will be invoked as an observer for a particular subtype of {@link com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage}
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {}
