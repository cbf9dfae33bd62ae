/*
 * Holds a preferences file name, an in-memory map, a read-write lock and a sentinel; the inner
 * Editor and Prefs classes wrap Android SharedPreferences opened under that name.
 */
package com.cylerix.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PreferenceStore {
    private static final Sentinel SENTINEL = new Sentinel();

    private final Map<String, Object> values = new HashMap<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private final String name;

    public PreferenceStore(String name) {
        this.name = name;
    }

    public class Editor {
        protected final SharedPreferences.Editor editor;

        /**
         * Silences lint's warning about edit() with no commit, because the commit happens later
         * through apply() on this wrapper.
         */
        @SuppressLint("CommitPrefEdits")
        protected Editor(SharedPreferences preferences) {
            editor = preferences.edit();
        }

        public final void apply() {
            // Queues the pending edits to be written to disk asynchronously.
            editor.apply();
        }
    }

    public class Prefs {
        protected final SharedPreferences prefs;

        protected Prefs(Context context) {
            // As an inner class it reads the enclosing store's name; MODE_PRIVATE limits the file
            // to the calling app.
            this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    private static final class Sentinel {}
}
