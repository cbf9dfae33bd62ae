package com.cylerix.ui.android.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Helper class for loading Typeface objects in an efficient way.
 */
public class FontCache {

    private static final String LOG_TAG = FontCache.class.getCanonicalName();

    /**
     * Keyed by asset path. Only fonts that loaded are stored, so a failing path is tried again on
     * every call.
     */
    private static final ConcurrentMap<String, Typeface> cache = new ConcurrentHashMap<>();

    /**
     * Loads a custom font from app assets.
     *
     * @param context      Local app context.
     * @param assetAddress Font asset.
     * @return <code>android.graphics.Typeface</code> or null, if loading failed.
     */
    public static Typeface load(Context context, String assetAddress) {

        return loadFromAssets(context.getResources().getAssets(), assetAddress);
    }

    /**
     * Loads Typeface from the given assets.
     *
     * @param assets       AssetManager object.
     * @param assetAddress Font asset.
     * @return <code>android.graphics.Typeface</code> or null, if loading failed.
     */
    private static Typeface loadFromAssets(AssetManager assets, String assetAddress) {

        Typeface typeface = cache.get(assetAddress);

        if (typeface == null) {

            // If font isn't cached, load it:

            Typeface temp;

            try {

                temp = Typeface.createFromAsset(assets, assetAddress);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed to create custom font '" + assetAddress +
                        "' from asset.", e);
                // Failures are logged and not cached; callers must handle null.
                return null;
            }

            // When two threads load the same path at once, putIfAbsent keeps the first Typeface
            // stored, so every caller gets that one instance.
            typeface = cache.putIfAbsent(assetAddress, temp); // Returns null if we got
            // there first...

            if (typeface == null)
                typeface = temp;
        }
        return typeface;
    }
}
