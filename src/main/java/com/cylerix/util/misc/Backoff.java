/*
 * Holds backoff parameters; delay starts at min(initialDelay, maxDelay), here min(0, 10000) = 0.
 */
package com.cylerix.util.misc;

public final class Backoff {
    public final long maxDelay = 10000L;
    public final double multiplier = 2.0d;

    public final long initialDelay = 0L;
    public long delay = Math.min(initialDelay, maxDelay);
}
