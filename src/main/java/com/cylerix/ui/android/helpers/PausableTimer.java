/*
 * Runs a countdown of timeoutDelay milliseconds on a Handler and can be paused and resumed without
 * losing the time already spent. start posts the timeout at an uptime deadline shortened by
 * elapsedTime. pause cancels it and adds the time run so far to elapsedTime. The posted task calls
 * reset before notifying the listener, so the timer can be started again from zero.
 */
package com.cylerix.ui.android.helpers;

import android.os.Handler;
import android.os.SystemClock;

public class PausableTimer {

    public static final String EXTRA_PREFIX = PausableTimer.class.getCanonicalName() + ".extra.";
    public static final String TIMEOUT_DELAY = EXTRA_PREFIX + "TIMEOUT_DELAY";
    public static final String ELAPSED_TIMEOUT_DELAY = EXTRA_PREFIX + "ELAPSED_TIMEOUT_DELAY";
    public static final String START_TIME = EXTRA_PREFIX + "START_TIME";
    public static final String WAS_STARTED = EXTRA_PREFIX + "WAS_STARTED";

    public interface TimeoutListener {

        abstract void onTimeout();
    }

    private final TimeoutListener listener;
    public final Handler handler = new Handler();

    public boolean running;
    public long timeoutDelay = 10000L;
    public long elapsedTime;
    public long startTime;

    public PausableTimer(TimeoutListener listener) {
        this.listener = listener;
    }

    public final void start() {

        if (!running) {

            running = true;
            // Uptime is used because postAtTime schedules against SystemClock.uptimeMillis.
            startTime = SystemClock.uptimeMillis();

            // With the default 10000 ms delay and 4000 ms banked by an earlier pause, a start at
            // uptime T fires at T + 6000.
            handler.postAtTime(new Runnable() {
                @Override
                public final void run() {
                    reset();
                    listener.onTimeout();
                }
            }, startTime - elapsedTime + timeoutDelay);
        }
    }

    public final void pause() {

        if (running) {

            running = false;
            // Passing null removes every callback and message on this handler, not only the
            // timeout task.
            handler.removeCallbacksAndMessages(null);

            if (startTime > 0L)
                elapsedTime += SystemClock.uptimeMillis() - startTime;
        }
    }

    public final void reset() {

        running = false;
        // A pending timeout would otherwise still fire at the old deadline after the next start.
        handler.removeCallbacksAndMessages(null);
        startTime = 0L;
        elapsedTime = 0L;
    }
}
