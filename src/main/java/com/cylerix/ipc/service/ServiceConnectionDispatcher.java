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

/**
 * Forwards connection events and messages to annotated methods on the target by reflection. An
 * exception from a callback is logged and skips the callbacks not yet run for that event. Set
 * iteration order is unspecified.
 */
public class ServiceConnectionDispatcher implements ServiceConnectionManager.ConnectionListener {
    private static final MappedClassCache<Object, MethodRegistry<?>> registryCache;
    private static final String logTag = ServiceConnectionDispatcher.class.getCanonicalName();
    private final MethodRegistry<Object> registry;
    protected final Object target;

    static {
        // Built once per class load. All four handlers fill one MethodRegistry per target class.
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
        // Looked up by the target's runtime class. A null target throws here.
        this.registry = (MethodRegistry) registryCache.get(target.getClass());
    }

    @Override // com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            MethodRegistry<Object> methodRegistry = this.registry;
            Object obj = this.target;
            for (Method method : methodRegistry.connectedMethods) {
                method.invoke(obj, componentName, binder);
            }
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceConnected event.", e);
        } catch (InvocationTargetException e2) {
            Log.e(logTag, "Failed to invoke callback method for onServiceConnected event.", e2);
        }
    }

    @Override // com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener
    public final void onServiceDisconnected(ComponentName componentName) {
        try {
            MethodRegistry<Object> methodRegistry = this.registry;
            Object obj = this.target;
            for (Method method : methodRegistry.disconnectedMethods) {
                method.invoke(obj, componentName);
            }
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceDisconnected event.", e);
        } catch (InvocationTargetException e2) {
            Log.e(logTag, "Failed to invoke callback method for onServiceDisconnected event.", e2);
        }
    }

    @Override // com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener
    public boolean onMessage(Message message) {
        try {
            MethodRegistry<Object> methodRegistry = this.registry;
            Object obj = this.target;
            // Catch-all methods run before the methods registered for the specific what code.
            for (Method method : methodRegistry.anyMessageMethods) {
                method.invoke(obj, message);
            }
            Set<Method> set = methodRegistry.messageMethods.get(Integer.valueOf(message.what));
            // A code with no registered methods still counts as handled.
            if (set == null) {
                return true;
            }
            for (Method method2 : set) {
                method2.invoke(obj, message);
            }
            return true;
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessage event.", e);
            return false;
        } catch (InvocationTargetException e2) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessage event.", e2);
            return false;
        }
    }

    @Override // com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener
    public final boolean onError(Message message, Exception exc) {
        try {
            MethodRegistry<Object> methodRegistry = this.registry;
            Object obj = this.target;
            for (Method method : methodRegistry.exceptionMethods) {
                method.invoke(obj, message, exc);
            }
            // True even when no exception methods are registered.
            return true;
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessageHandlingException event.", e);
            return false;
        } catch (InvocationTargetException e2) {
            Log.e(logTag, "Failed to invoke callback method for onServiceMessageHandlingException event.", e2);
            return false;
        }
    }
}
