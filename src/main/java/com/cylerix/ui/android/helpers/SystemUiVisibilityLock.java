/*
 * Keeps a window's system UI visibility pinned to a desired flag set. applyVisibility writes
 * desiredVisibility to the window's decor view when it differs, and onSystemUiVisibilityChange
 * calls it again whenever the system reports a change. Locks are grouped per Context in a
 * WindowRegistry, whose shared visibility seeds each lock on attach. detach uses the window's
 * context to leave that group.
 */
package com.cylerix.ui.android.helpers;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.cylerix.util.misc.ContextCache;

import java.util.HashSet;
import java.util.Set;

public final class SystemUiVisibilityLock implements View.OnSystemUiVisibilityChangeListener {

    private static final ContextCache<WindowRegistry> registries = new ContextCache<>();

    Integer desiredVisibility;
    public Window window;

    public static void attach(Context context, SystemUiVisibilityLock lock) {

        WindowRegistry registry = registries.get(context);

        if (registry == null) {

            registry = new WindowRegistry();
            registries.put(context, registry);
        }

        registry.locks.add(lock);
        // A null registry visibility leaves desiredVisibility null, so applyVisibility does
        // nothing until a value is set.
        lock.desiredVisibility = registry.visibility; // Automatically set initial visibility.
        lock.applyVisibility();
    }

    public final void detach() {

        if (window != null) {

            Context context = window.getContext();
            WindowRegistry registry = registries.get(context);

            if (registry != null)
                registry.locks.remove(this);

            // Clearing the listener stops the decor view from calling back into a lock that no
            // longer has a window.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
            window = null;
        }
    }

    public final void applyVisibility() {

        if (window != null && desiredVisibility != null) {

            View decorView = window.getDecorView();

            // The write is skipped when the decor view already shows the desired flags.
            if (decorView.getSystemUiVisibility() != desiredVisibility)
                decorView.setSystemUiVisibility(desiredVisibility);
        }
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {

        applyVisibility();
    }

    private static final class WindowRegistry {

        /**
         * Null until assigned; attach copies it into each new lock.
         */
        Integer visibility;
        final Set<SystemUiVisibilityLock> locks = new HashSet<>();
    }
}
