/*
 * Creates the mapping object that MappedClassCache stores on a cache miss.
 */
package com.cylerix.reflect.annotation.mapping;

public interface MappedClassFactory<T, M extends TypeKey<? extends T>> {
    M create(Class<? extends T> classOfT);
}
