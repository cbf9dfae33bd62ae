/*
 * Key wrapping a non-null Class, equal to another key only when both share the same concrete
 * subclass and wrap equal types.
 */
package com.cylerix.reflect.annotation.mapping;

public abstract class TypeKey<T> {
    public final Class<T> type;

    public TypeKey(Class<T> type) {
        if (type == null) {
            throw new NullPointerException("Type cannot be null");
        }

        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass() rather than using instanceof keeps equals symmetric between
        // different subclasses.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        return type.equals(((TypeKey<?>) o).type);
    }

    @Override
    public int hashCode() {
        // Including getClass() in the hash matches equals, so equal keys always hash alike.
        return (31 * type.hashCode()) + getClass().hashCode();
    }
}
