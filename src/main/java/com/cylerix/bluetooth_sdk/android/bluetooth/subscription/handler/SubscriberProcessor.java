/*
 * Collects @Subscribe methods into a MethodRegistry, grouping them by the message class named by
 * each method's first parameter.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth.subscription.handler;

import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.Subscribe;
import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.mapping.MethodRegistry;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;
import com.cylerix.reflect.annotation.AnnotationValidator;
import com.cylerix.ipc.reflect.AnnotatedMethodHandler;
import com.cylerix.reflect.annotation.mapping.TypeKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public final class SubscriberProcessor<T> implements AnnotatedMethodHandler {
    @Override
    public final void handle(TypeKey typeKey, Method method, Annotation annotation) {
        // The key must be a MethodRegistry, such as one made by MethodRegistry.Factory, or this
        // cast throws ClassCastException.
        MethodRegistry subscriberMap = (MethodRegistry) typeKey;
        AnnotationValidator.validate(annotation.annotationType(), method, CyleRixMessage.class);
        // The first parameter's type is the lookup key, so all subscribers for one message class
        // share one set.
        Class messageType = method.getParameterTypes()[0];
        Set methods = (Set) subscriberMap.methodsByMessage.get(messageType);
        // The set is created for the first method of a message class; because it is a HashSet,
        // adding the same Method again leaves one entry.
        if (methods == null) {
            methods = new HashSet();
            subscriberMap.methodsByMessage.put(messageType, methods);
        }
        methods.add(method);
    }

    @Override
    public final Class<Subscribe> getAnnotationType() {
        return Subscribe.class;
    }
}
