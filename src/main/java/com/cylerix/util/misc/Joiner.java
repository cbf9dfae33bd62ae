/*
 * Joins formatted values into one character sequence, with the delimiter placed only between
 * values.
 */
package com.cylerix.util.misc;

import java.util.Iterator;

public final class Joiner {
    public static final <T> CharSequence join(CharSequence delimiter, Formatter<T> formatter, Iterable<T> values) {
        StringBuilder sb = new StringBuilder();

        for (Iterator<T> iterator = values.iterator(); iterator.hasNext();) {
            sb.append(formatter.format(iterator.next()));

            // Checking for a next value after appending means "a", "b", "c" with ", " gives "a, b,
            // c"; an empty iterable gives an empty result.
            if (iterator.hasNext()) {
                sb.append(delimiter);
            }
        }

        // Returns the StringBuilder itself, so callers receive a mutable sequence.
        return sb;
    }

    public interface Formatter<T> {
        CharSequence format(T object);
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
