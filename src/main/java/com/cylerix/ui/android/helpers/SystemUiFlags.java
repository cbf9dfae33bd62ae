package com.cylerix.ui.android.helpers;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public final class SystemUiFlags {

    /**
     * Returns flags that hide the system UI in full screen.
     *
     * @return Immersive sticky full screen flags, or only the low profile flag before KitKat.
     */
    @SuppressLint("InlinedApi")
    public static final int getFlags() {

        // Below KitKat the immersive flags are unavailable, so only low profile is returned; the
        // lint suppression covers naming the newer constants.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LOW_PROFILE
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
