/*
 * Routes a bound service's replies to a target object. The base class first calls the target's
 * annotated connection, message and error methods. Then, for code 0, this class unwraps the
 * carried CyleRixMessage and calls each subscriber method registered for the message's class or a
 * supertype. Subscriber methods per target class come from a static cache built once with
 * SubscriberProcessor. Supertype sets per message class come from a shared TypeHierarchy cache, so
 * later messages of the same class reuse both lookups.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth;

import android.os.Message;
import android.util.Log;

import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.handler.SubscriberProcessor;
import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.mapping.MethodRegistry;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;
import com.cylerix.reflect.annotation.TypeHierarchy;
import com.cylerix.reflect.annotation.mapping.MappedClassCache;
import com.cylerix.reflect.annotation.mapping.MappedClassCacheBuilder;
import com.cylerix.ipc.service.ServiceConnectionDispatcher;

import org.parceler.Parcels;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Adds delivery of CyleRixMessage payloads to subscriber methods found by SubscriberProcessor,
 * after the base class's annotated callbacks.
 */
public class BluetoothMessageDispatcher extends ServiceConnectionDispatcher {
    /**
     * Shared by every dispatcher instance; its hierarchyCache maps a message class to a map from
     * upper bound class to supertype set.
     */
    private static final TypeHierarchy typeHierarchy = new TypeHierarchy();
    private static final MappedClassCache<Object, MethodRegistry<?>> registryCache;
    private static final String logTag = BluetoothMessageDispatcher.class.getCanonicalName();

    static {
        MappedClassCacheBuilder mappedClassCacheBuilder = new MappedClassCacheBuilder();
        mappedClassCacheBuilder.addProcessor(new SubscriberProcessor());
        mappedClassCacheBuilder.factory = new MethodRegistry.Factory();
        registryCache = mappedClassCacheBuilder.build();
    }

    /**
     * Taken from the cache keyed by the target's class, so targets of the same class share one
     * registry.
     */
    private final MethodRegistry<?> registry;

    public BluetoothMessageDispatcher(Object target) {
        super(target);
        this.registry = registryCache.get(target.getClass());
    }

    @Override
    public final boolean onMessage(Message message) {
        // A false result means one of the base class's reflective calls failed; the payload is
        // then not delivered and false is passed on.
        if (!super.onMessage(message)) {
            return false;
        }
        // Code 0 is what BluetoothService uses when it forwards a message received over Bluetooth,
        // with the wrapped message under eventExtra.
        if (message.what == 0) {
            CyleRixMessage cyleRixMessage = Parcels.unwrap(message.getData().getParcelable(BluetoothService.eventExtra));
            if (cyleRixMessage != null) {
                // Look up (and cache) the message's types up to CyleRixMessage so subscribers of supertypes are called too.
                Class messageClass = cyleRixMessage.getClass();
                ConcurrentMap typeCache = typeHierarchy.hierarchyCache.get(messageClass);
                if (typeCache == null) {
                    typeCache = new ConcurrentHashMap<>();
                    // If another thread stored a map between the get and here, that map is used
                    // instead, so all threads fill the same cache.
                    ConcurrentMap race = typeHierarchy.hierarchyCache.putIfAbsent(messageClass, typeCache);
                    if (race != null) {
                        typeCache = race;
                    }
                }
                Set<Class<?>> supertypes = (Set) typeCache.get(CyleRixMessage.class);
                if (supertypes == null) {
                    Set traversal = TypeHierarchy.getSupertypes(messageClass, CyleRixMessage.class);
                    // Same race rule: a set already stored by another thread is kept and this
                    // traversal is dropped.
                    supertypes = (Set) typeCache.putIfAbsent(CyleRixMessage.class, traversal);
                    if (supertypes == null) {
                        supertypes = traversal;
                    }
                }
                for (Class<?> superType : supertypes) {
                    Set<Method> handlers = this.registry.methodsByMessage.get(superType);
                    if (handlers != null) {
                        for (Method handler : handlers) {
                            // Failures are caught per handler, so one throwing subscriber is
                            // logged and the remaining handlers and supertypes still run.
                            try {
                                handler.invoke(this.target, cyleRixMessage);
                            } catch (IllegalAccessException e) {
                                Log.e(logTag, "Failed to invoke callback method for CyleRixMessage event.", e);
                            } catch (InvocationTargetException e) {
                                Log.e(logTag, "Failed to invoke callback method for CyleRixMessage event.", e);
                            }
                        }
                    }
                }
            }
        }
        // True is returned even when a subscriber failed, because those failures are only logged.
        return true;
    }
}
