/*
 * Registers methods marked OnServiceConnected in a MethodRegistry once AnnotationValidator has
 * checked them against the ComponentName and IBinder that onServiceConnected passes. The cast
 * assumes the cache's factory creates MethodRegistry keys, as ServiceConnectionDispatcher's does.
 */
package com.cylerix.service.binding.annotation.handler;

import android.content.ComponentName;
import android.os.IBinder;

import com.cylerix.reflect.annotation.AnnotationValidator;
import com.cylerix.ipc.reflect.AnnotatedMethodHandler;
import com.cylerix.reflect.annotation.mapping.TypeKey;
import com.cylerix.service.binding.annotation.OnServiceConnected;
import com.cylerix.lib.core.service.annotation.registry.MethodRegistry;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public final class ConnectedHandler<T> implements AnnotatedMethodHandler {
    @Override
    public final void handle(TypeKey typeKey, Method method, Annotation annotation) {
        MethodRegistry registry = (MethodRegistry) typeKey;
        AnnotationValidator.validate(annotation.annotationType(), method, ComponentName.class, IBinder.class);
        registry.connectedMethods.add(method);
    }

    @Override
    public final Class<OnServiceConnected> getAnnotationType() {
        return OnServiceConnected.class;
    }
}
