/*
 * Collects annotation handlers and a factory, then builds a MappedClassCache; build() throws
 * IllegalArgumentException unless at least one handler was added and the factory was set.
 */
package com.cylerix.reflect.annotation.mapping;

import com.cylerix.ipc.reflect.AnnotatedMethodHandler;

import java.util.LinkedList;
import java.util.List;

public final class MappedClassCacheBuilder<T, M extends TypeKey<? extends T>> {
    private final List<AnnotatedMethodHandler<M, ?>> processors = new LinkedList<>();
    /**
     * Set directly by callers before build(); the cache constructor then copies the handler list
     * into its own map keyed by annotation type.
     */
    public MappedClassFactory<T, M> factory;

    public final void addProcessor(AnnotatedMethodHandler<M, ?> processor) {
        processors.add(processor);
    }

    public final MappedClassCache<T, M> build() {
        if (processors.isEmpty()) {
            throw new IllegalArgumentException("No method annotation processors were specified.");
        }

        if (factory == null) {
            throw new IllegalArgumentException("No mapped class factory was specified.");
        }

        return new MappedClassCache<>(factory, processors);
    }

}
