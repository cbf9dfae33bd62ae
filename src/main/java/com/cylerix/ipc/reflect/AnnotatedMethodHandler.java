package com.cylerix.ipc.reflect;

import com.cylerix.reflect.annotation.mapping.TypeKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Interface that can be implemented to handle methods annotated with a specific annotation.
 * 
 * @param <Key>
 *            the type key for which the annotated methods will be reported; it is passed to
 *            {@code #handle(TypeKey, Method, Annotation)}
 * @param <Ann>
 *            the annotation type that is being processed
 */
public interface AnnotatedMethodHandler<Key extends TypeKey<?>, Ann extends Annotation> {

    /**
     * Returns the annotation type to be found on methods
     * 
     * @return the annotation type
     */
    public Class<Ann> getAnnotationType();

    /**
     * Handles the given method found with the annotation on the given type.
     * 
     * @param key
     *            the type key
     * @param method
     *            the method
     * @param ann
     *            the annotation found on the method
     */
    public void handle(Key key, Method method, Ann ann);

}
