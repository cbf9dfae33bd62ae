/*
 * Base screen for the app: each activity is kept full screen with the screen on, builds its layout
 * and then handles its starting intent through hooks that subclasses override. Creation runs
 * setupFullscreen, onCreateLayout and then handleIntent with the saved state, while a later intent
 * arrives through onNewIntent with a null bundle. The resumed flag is set in onResume and cleared
 * in onPause, and launches pick their task flags by whether the target is a BluetoothActivity.
 */
package com.cylerix.merchant_facing.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cylerix.ui.android.helpers.SystemUiFlags;

public class BaseActivity extends AppCompatActivity {
    /**
     * Read through isActivityResumed; subclasses use it to skip UI work while the screen is not in
     * the foreground.
     */
    protected boolean resumed = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen(savedInstanceState);

        onCreateLayout(savedInstanceState);

        handleIntent(savedInstanceState, getIntent());
    }

    protected void setupFullscreen(Bundle savedInstanceState) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final int flags = SystemUiFlags.getFlags();

        final View decorView = window.getDecorView();
        // Whenever the system clears any of the flags (for example bits A and B are set but only A
        // is left after the change), the flags are put back on top of the new visibility, keeping
        // its other bits.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override public void onSystemUiVisibilityChange(final int visibility) {
                int currentVisibility = decorView.getSystemUiVisibility();
                if((currentVisibility & flags) != flags) {
                    // Posted rather than set at once, so it runs after the current visibility
                    // change has been dispatched.
                    decorView.post(new Runnable() {
                        @Override public void run() {
                            decorView.setSystemUiVisibility(visibility|flags);
                        }
                    });
                }
            }
        });

        decorView.setSystemUiVisibility(flags);
    }

    protected void onCreateLayout(Bundle savedInstanceState) {
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null bundle makes subclasses treat the intent as a fresh one rather than a restore.
        handleIntent(null, intent);
    }

    protected void handleIntent(Bundle savedInstanceState, Intent intent) {
    }

    @Override protected void onResume() {
        super.onResume();
        resumed = true;

        //noinspection ResourceType
        getWindow().getDecorView().setSystemUiVisibility(SystemUiFlags.getFlags());
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //noinspection ResourceType
        getWindow().getDecorView().setSystemUiVisibility(SystemUiFlags.getFlags());
    }

    @Override protected void onPause() {
        // Cleared before super.onPause so anything it triggers already sees the screen as not
        // resumed.
        resumed = false;

        super.onPause();
    }

    public final boolean isActivityResumed() {
        return resumed;
    }

    @Override public void onBackPressed() {
        // A fragment back stack is popped first. Otherwise a subclass may consume back through
        // onHandleBack.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0 || !onHandleBack()) {
            super.onBackPressed();
        }
    }

    protected boolean onHandleBack() {
        return false;
    }

    public final void launchActivity(Class<? extends Activity> activityClass) {
        launchActivityWith(activityClass, new Intent());
    }

    public void launchActivityWith(Class<? extends Activity> activityClass, Intent intent) {
        // A Bluetooth screen that is already running is brought forward, which delivers the intent
        // through onNewIntent; any other target starts a new task and clears the old one.
        if (BluetoothActivity.class.isAssignableFrom(activityClass)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.setClass(this, activityClass);
        startActivity(intent);
    }
}
