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
    private static final TypeHierarchy subscriberCache = new TypeHierarchy();
    private static final MappedClassCache<Object, MethodRegistry<?>> registryCache2;
    private static final String logTag2 = BluetoothMessageDispatcher.class.getCanonicalName();

    static {
        MappedClassCacheBuilder mappedClassCacheBuilder = new MappedClassCacheBuilder();
        mappedClassCacheBuilder.addProcessor(new SubscriberProcessor());
        mappedClassCacheBuilder.factory = new MethodRegistry.Factory();
        registryCache2 = mappedClassCacheBuilder.build();
    }

    private final MethodRegistry<?> registry2;

    public BluetoothMessageDispatcher(Object target) {
        super(target);
        this.registry2 = registryCache2.get(target.getClass());
    }

    @Override // com.cylerix.ipc.service.ServiceConnectionDispatcher, com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener
    public final boolean onMessage(Message message) {
        // A failing base callback suppresses subscriber delivery for this message.
        if (!super.onMessage(message)) {
            return false;
        }
        // Code 0 is what BluetoothService broadcasts for data received over the connection.
        if (message.what == 0) {
            CyleRixMessage cyleRixMessage = (CyleRixMessage) Parcels.unwrap(message.getData().getParcelable(BluetoothService.eventExtra));
            if (cyleRixMessage != null) {
                // Look up (and cache) the message's types up to CyleRixMessage so subscribers of supertypes are called too.
                TypeHierarchy typeHierarchy = subscriberCache;
                Class cls = cyleRixMessage.getClass();
                ConcurrentMap typeCache = typeHierarchy.hierarchyCache.get(cls);
                if (typeCache == null) {
                    typeCache = new ConcurrentHashMap<>();
                    // When threads race, putIfAbsent keeps one map per class and the losing thread
                    // adopts the winner's.
                    ConcurrentMap race = typeHierarchy.hierarchyCache.putIfAbsent(cls, typeCache);
                    if (race != null) {
                        typeCache = race;
                    }
                }
                Set<Class<?>> supertypes = (Set) typeCache.get(CyleRixMessage.class);
                if (supertypes == null) {
                    Class<CyleRixMessage> rootType = CyleRixMessage.class;
                    Set traversal = TypeHierarchy.getSupertypes(cls, CyleRixMessage.class);
                    // The same race rule applies: the first stored supertype set wins.
                    supertypes = (Set) typeCache.putIfAbsent(rootType, traversal);
                    if (supertypes == null) {
                        supertypes = traversal;
                    }
                }
                // A subscriber registered for several of these types is called once per matching
                // type.
                for (Class<?> superType : supertypes) {
                    Set<Method> handlers = this.registry2.methodsByMessage.get(superType);
                    if (handlers != null) {
                        for (Method handler : handlers) {
                            // Unlike the base class, one failing subscriber is logged and the rest
                            // still run.
                            try {
                                handler.invoke(this.target, cyleRixMessage);
                            } catch (IllegalAccessException e) {
                                Log.e(logTag2, "Failed to invoke callback method for CyleRixMessage event.", e);
                            } catch (InvocationTargetException e2) {
                                Log.e(logTag2, "Failed to invoke callback method for CyleRixMessage event.", e2);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
