/*
 * Application subclass that starts LogcatReportingService as soon as the application object is
 * created.
 */
package com.cylerix.merchant_facing.android;

import android.app.Application;
import android.content.Intent;

import com.cylerix.merchant_facing.android.service.LogcatReportingService;

public class CyleRixApplication
        extends Application {

    private static final String TAG = CyleRixApplication.class.getCanonicalName();

    //
    // ANDROID LIFECYCLE
    //

    @Override
    public void onCreate() {
        super.onCreate();

        //
        // now start the logcat watcher/reporting service
        //
        Intent reportingServiceIntent = new Intent(this,
                                                   LogcatReportingService.class);
        // This runs on every process start. Android delivers a repeat start request to a service
        // that is already running instead of creating a second instance.
        this.startService(reportingServiceIntent);
    }
}
