/*
 * Holds, for one class, the subscriber methods grouped by the message class they accept; the
 * nested Factory creates an empty registry for each class.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth.subscription.mapping;

import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;
import com.cylerix.reflect.annotation.mapping.MappedClassFactory;
import com.cylerix.reflect.annotation.mapping.TypeKey;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MethodRegistry<T> extends TypeKey<T> {

    /**
     * A mutable HashMap filled by SubscriberProcessor; the reference is final but the map and its
     * sets are changed in place.
     */
    public final Map<Class<? extends CyleRixMessage>, Set<Method>> methodsByMessage;

    public MethodRegistry(Class<T> clazz) {
        this(clazz, new HashMap<Class<? extends CyleRixMessage>, Set<Method>>());
    }

    private MethodRegistry(Class<T> clazz, Map<Class<? extends CyleRixMessage>, Set<Method>> methodsByMessage) {
        super(clazz);
        this.methodsByMessage = methodsByMessage;
    }

    public static final class Factory<T> implements MappedClassFactory {
        @Override
        public final TypeKey create(Class clazz) {
            return new MethodRegistry(clazz);
        }
    }
}
