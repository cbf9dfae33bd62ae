package com.cylerix.reflect.annotation.mapping;

import com.cylerix.ipc.reflect.AnnotatedMethodHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * An object that caches and offers convenient methods for dealing with a class structure available at runtime.
 * @param <T> The type hierarchy.
 */
public final class MappedClassCache<T, M extends TypeKey<? extends T>> {
    private final ConcurrentMap<Class<?>, M> cache = new ConcurrentHashMap<>();
    private final MappedClassFactory<T, M> factory;
    private final Map<Class<? extends Annotation>, AnnotatedMethodHandler<M, ?>> processors;

    /**
     * Processors are copied into a fresh unmodifiable map, so later changes to the given
     * collection do not affect this cache.
     */
    MappedClassCache(MappedClassFactory<T, M> factory, Collection<AnnotatedMethodHandler<M, ?>> processors) {
        this.factory = factory;

        Map<Class<? extends Annotation>, AnnotatedMethodHandler<M, ?>> temp = new HashMap<>();

        for (AnnotatedMethodHandler<M, ?> processor : processors) {
            temp.put(processor.getAnnotationType(), processor); //a later processor for the same annotation type replaces an earlier one
        }
        this.processors = Collections.unmodifiableMap(temp);
    }

    public final M get(Class<? extends T> targetClass) {
        M mapped = cache.get(targetClass); //check if this class has an entry already.

        // Two threads may both miss and build an entry, so the factory and processors can run more
        // than once per class.
        if (mapped == null) { //create the new entry; the first entry stored wins
            mapped = factory.create(targetClass);

            // getMethods returns only public methods, including inherited ones.
            for (Method method : targetClass.getMethods()) { //find annotated methods
                // A bridge method can carry the same annotation as the method it forwards to;
                // skipping it stops one method from being processed twice.
                if (!method.isBridge()) { //skip compiler-generated bridge methods
                    for (Map.Entry<Class<? extends Annotation>, AnnotatedMethodHandler<M, ?>> entry : processors.entrySet()) {
                        Annotation annotation = method.getAnnotation(entry.getKey());

                        if (annotation != null) {
                            ((AnnotatedMethodHandler) entry.getValue()).handle(mapped, method, annotation);
                        }
                    }
                }
            }

            // Whichever entry was stored first is returned to every caller; a losing thread's
            // entry is discarded.
            M temp = cache.putIfAbsent(targetClass, mapped);
            mapped = (temp == null) ? mapped : temp;
        }

        return mapped;
    }
}
