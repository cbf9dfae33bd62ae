/*
 * Registers methods marked OnServiceMessageHandlingException once AnnotationValidator has checked
 * them against the Message and Exception that onError passes. The cast assumes the cache's factory
 * creates MethodRegistry keys, as ServiceConnectionDispatcher's does.
 */
package com.cylerix.service.binding.annotation.handler;

import android.os.Message;

import com.cylerix.reflect.annotation.AnnotationValidator;
import com.cylerix.ipc.reflect.AnnotatedMethodHandler;
import com.cylerix.reflect.annotation.mapping.TypeKey;
import com.cylerix.service.binding.annotation.OnServiceMessageHandlingException;
import com.cylerix.lib.core.service.annotation.registry.MethodRegistry;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public final class ExceptionHandler<T> implements AnnotatedMethodHandler {
    @Override
    public final void handle(TypeKey typeKey, Method method, Annotation annotation) {
        MethodRegistry registry = (MethodRegistry) typeKey;
        AnnotationValidator.validate(annotation.annotationType(), method, Message.class, Exception.class);
        registry.exceptionMethods.add(method);
    }

    @Override
    public final Class<OnServiceMessageHandlingException> getAnnotationType() {
        return OnServiceMessageHandlingException.class;
    }
}
