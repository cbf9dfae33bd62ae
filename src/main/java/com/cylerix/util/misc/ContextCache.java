package com.cylerix.util.misc;

import android.content.Context;

import java.util.WeakHashMap;

/**
 * Holds one instance per application: every component context maps to its application context, and
 * keys are weakly held.
 */
public class ContextCache<T> {
    private final WeakHashMap<Context, Holder<T>> cache = new WeakHashMap<>();

    /**
     * Create the object associated with the given context. Override this method with your implementation.
     * @param context The context for which we want an object instance.
     * @return An object instance associated with the context; null by default.
     */
    protected T create(Context context) {
        // A null result is still cached in a Holder, so create is not called again for that
        // application.
        return null;
    }

    /**
     * Retrieve an object instance unique to the component whose context is given.
     * @param context The component context associated with this object instance.
     * @return An object instance - the same instance each time this function call is made.
     */
    public final T get(Context context) {
        Context ctx = context.getApplicationContext(); //application-scoped
        Holder<T> holder;

        // create runs while this lock is held, so callers on other threads wait until it returns.
        synchronized (cache) {
            holder = cache.get(ctx);

            if (holder == null) {
                // The Holder lets a null value count as cached, telling "created as null" apart
                // from "not yet created".
                holder = new Holder<>(create(ctx));
                cache.put(ctx, holder);
            }
        }

        return holder.value;
    }

    /**
     * Add an object to the context-component cache linking to the object to the given context.
     * @param context The context with which the object is to be associated.
     * @param object The object instance.
     * @return The old object instance associated with the component, if any. Null otherwise.
     */
    public final T put(Context context, T object) {
        Context ctx = context.getApplicationContext(); //application-scoped
        Holder<T> h = new Holder<>(object);
        Holder<T> previous;

        synchronized (cache) {
            // Replaces any earlier instance, including one made by create.
            previous = cache.put(ctx, h);
        }
        // Null means either no earlier entry or an earlier entry whose value was null.
        return (previous == null) ? null : previous.value;
    }


    private static final class Holder<T> {
        final T value;

        private Holder(T value) {
            this.value = value;
        }
    }
}
