/*
 * Registers methods marked OnServiceDisconnected in a MethodRegistry once AnnotationValidator has
 * checked them against the single ComponentName that onServiceDisconnected passes. The cast
 * assumes the cache's factory creates MethodRegistry keys, as ServiceConnectionDispatcher's does.
 */
package com.cylerix.service.binding.annotation.handler;

import android.content.ComponentName;

import com.cylerix.reflect.annotation.AnnotationValidator;
import com.cylerix.ipc.reflect.AnnotatedMethodHandler;
import com.cylerix.reflect.annotation.mapping.TypeKey;
import com.cylerix.service.binding.annotation.OnServiceDisconnected;
import com.cylerix.lib.core.service.annotation.registry.MethodRegistry;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public final class DisconnectedHandler<T> implements AnnotatedMethodHandler {
    @Override
    public final void handle(TypeKey typeKey, Method method, Annotation annotation) {
        MethodRegistry registry = (MethodRegistry) typeKey;
        AnnotationValidator.validate(annotation.annotationType(), method, ComponentName.class);
        registry.disconnectedMethods.add(method);
    }

    @Override
    public final Class<OnServiceDisconnected> getAnnotationType() {
        return OnServiceDisconnected.class;
    }
}
