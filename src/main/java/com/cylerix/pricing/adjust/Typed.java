package com.cylerix.pricing.adjust;

/**
 * Wraps an enum constant so it can be passed around through this one interface.
 */
public interface Typed<T extends Enum<T>> {
    /**
     * @return The type of the adjustment.
     */
    T get();
}
