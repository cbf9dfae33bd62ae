/*
 * Registers methods marked OnServiceMessage after AnnotationValidator checks them against a single
 * Message parameter, sorting them by the annotation's what codes.
 */
package com.cylerix.service.binding.annotation.handler;

import android.os.Message;

import com.cylerix.reflect.annotation.AnnotationValidator;
import com.cylerix.ipc.reflect.AnnotatedMethodHandler;
import com.cylerix.reflect.annotation.mapping.TypeKey;
import com.cylerix.service.binding.annotation.OnServiceMessage;
import com.cylerix.lib.core.service.annotation.registry.MethodRegistry;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public final class MessageHandler<T> implements AnnotatedMethodHandler {
    @Override
    public final void handle(TypeKey typeKey, Method method, Annotation annotation) {
        MethodRegistry registry = (MethodRegistry) typeKey;
        OnServiceMessage onServiceMessage = (OnServiceMessage) annotation;
        AnnotationValidator.validate(onServiceMessage.annotationType(), method, Message.class);
        int[] what = onServiceMessage.what();
        // An empty array puts the method in anyMessageMethods only, so it runs for every code.
        if (what.length == 0) {
            registry.anyMessageMethods.add(method);
            return;
        }
        // Each code gets its own set, created on first use; e.g. what = {1, 7} adds the method
        // under keys 1 and 7, and a repeated code adds it once since the set ignores duplicates.
        for (int value : what) {
            Set<Method> methods = (Set<Method>) registry.messageMethods.get(value);
            if (methods == null) {
                methods = new HashSet<>();
                registry.messageMethods.put(value, methods);
            }
            methods.add(method);
        }
    }

    @Override
    public final Class<OnServiceMessage> getAnnotationType() {
        return OnServiceMessage.class;
    }
}
