/*
 * Per-class record of which target methods handle each service event. The factory creates it empty
 * and the annotation handlers fill it while the class is scanned. Every set and the map are plain
 * HashSet and HashMap instances.
 */
package com.cylerix.lib.core.service.annotation.registry;

import com.cylerix.reflect.annotation.mapping.MappedClassFactory;
import com.cylerix.reflect.annotation.mapping.TypeKey;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MethodRegistry<T> extends TypeKey<T> {
    public final Set<Method> anyMessageMethods;
    public final Set<Method> connectedMethods;
    public final Set<Method> disconnectedMethods;
    public final Set<Method> exceptionMethods;
    /**
     * Maps a message code to its handlers; a method with several codes appears in several sets.
     */
    public final Map<Integer, Set<Method>> messageMethods;

    public MethodRegistry(Class<T> key) {
        this(key, new HashSet(), new HashSet(), new HashSet(), new HashMap(), new HashSet());
    }

    private MethodRegistry(Class<T> key, Set<Method> connectedMethods, Set<Method> disconnectedMethods, Set<Method> exceptionMethods, Map<Integer, Set<Method>> messageMethods, Set<Method> anyMessageMethods) {
        super(key);
        this.connectedMethods = connectedMethods;
        this.disconnectedMethods = disconnectedMethods;
        this.exceptionMethods = exceptionMethods;
        this.messageMethods = messageMethods;
        this.anyMessageMethods = anyMessageMethods;
    }

    /**
     * Given to MappedClassCacheBuilder as the factory so each new class key gets an empty
     * registry.
     */
    public static final class MethodRegistryFactory<T> implements MappedClassFactory {
        @Override
        public final TypeKey create(Class key) {
            return new MethodRegistry(key);
        }
    }
}
