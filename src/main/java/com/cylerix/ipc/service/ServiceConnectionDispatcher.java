/*
 * Connection listener that forwards service events to methods of a target object marked with the
 * binding annotations. A static cache builds one MethodRegistry per target class, filled by the
 * four annotation handlers. Each callback walks the matching method set and calls the methods
 * reflectively with the event's arguments. A failed call is logged and ends that callback's loop,
 * so later methods in the set are skipped; the message and error callbacks report this by
 * returning false.
 */
package com.cylerix.ipc.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cylerix.reflect.annotation.mapping.MappedClassCache;
import com.cylerix.reflect.annotation.mapping.MappedClassCacheBuilder;
import com.cylerix.service.binding.annotation.handler.ConnectedHandler;
import com.cylerix.service.binding.annotation.handler.DisconnectedHandler;
import com.cylerix.service.binding.annotation.handler.ExceptionHandler;
import com.cylerix.service.binding.annotation.handler.MessageHandler;
import com.cylerix.lib.core.service.annotation.registry.MethodRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class ServiceConnectionDispatcher implements ServiceConnectionManager.ConnectionListener {
    /**
     * Shared by all instances; BluetoothMessageDispatcher keeps its own separate cache for
     * subscriber methods.
     */
    private static final MappedClassCache<Object, MethodRegistry<?>> registryCache;
    private static final String logTag = ServiceConnectionDispatcher.class.getCanonicalName();
    private final MethodRegistry<Object> registry;
    /**
     * Protected so subclasses can call their own handlers on the same object.
     */
    protected final Object target;

    static {
        MappedClassCacheBuilder mappedClassCacheBuilder = new MappedClassCacheBuilder();
        mappedClassCacheBuilder.addProcessor(new ConnectedHandler());
        mappedClassCacheBuilder.addProcessor(new DisconnectedHandler());
        mappedClassCacheBuilder.addProcessor(new ExceptionHandler());
        mappedClassCacheBuilder.addProcessor(new MessageHandler());
        mappedClassCacheBuilder.factory = new MethodRegistry.MethodRegistryFactory();
        registryCache = mappedClassCacheBuilder.build();
    }

    public ServiceConnectionDispatcher(Object target) {
        this.target = target;
        // Cast from the wildcard type the cache stores.
        this.registry = (MethodRegistry) registryCache.get(target.getClass());
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            // The sets are HashSets, so methods run in no fixed order.
            for (Method method : registry.connectedMethods) {
                method.invoke(target, componentName, binder);
            }
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceConnected event.", e);
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceConnected event.", e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        try {
            for (Method method : registry.disconnectedMethods) {
                method.invoke(target, componentName);
            }
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceDisconnected event.", e);
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceDisconnected event.", e);
        }
    }

    @Override
    public boolean onMessage(Message message) {
        try {
            // Methods registered with an empty what array get every message, before the methods
            // for the specific code.
            for (Method method : registry.anyMessageMethods) {
                method.invoke(target, message);
            }
            // Keys are message codes; a code with no handlers returns true, since nothing failed.
            Set<Method> handlers = registry.messageMethods.get(message.what);
            if (handlers == null) {
                return true;
            }
            for (Method method : handlers) {
                method.invoke(target, message);
            }
            return true;
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessage event.", e);
            return false;
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessage event.", e);
            return false;
        }
    }

    @Override
    public final boolean onError(Message message, Exception exception) {
        try {
            // Called with the message whose handling threw and the exception, matching the
            // parameters ExceptionHandler accepts.
            for (Method method : registry.exceptionMethods) {
                method.invoke(target, message, exception);
            }
            return true;
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessageHandlingException event.", e);
            return false;
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessageHandlingException event.", e);
            return false;
        }
    }
}
