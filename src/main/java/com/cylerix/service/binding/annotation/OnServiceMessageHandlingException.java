/*
 * Marks a method taking a Message and an Exception to be called when handling a service message
 * fails.
 */
package com.cylerix.service.binding.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnServiceMessageHandlingException {
}
