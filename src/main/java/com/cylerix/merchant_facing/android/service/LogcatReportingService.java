/*
 * Runs the logcat command on a background thread and passes each output line to a logger built
 * with a key chosen by build type. onCreate builds the thread, onStartCommand starts it at most
 * once per service instance, and onDestroy interrupts it, stops the logcat process and waits for
 * the thread to end. If building the logger throws, the error is logged and the service stops
 * itself, and later start requests only log a warning.
 */
package com.cylerix.merchant_facing.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cylerix.merchant_facing.android.BuildConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogcatReportingService extends Service {

  private static final String TAG = LogcatReportingService.class.getCanonicalName();
  private static String API_KEY;

  static {
    // Any build type other than release gets the debug key.
    switch (BuildConfig.BUILD_TYPE) {
      case "debug":
        API_KEY = "YOUR_LOGENTRIES_DEBUG_TOKEN";
        break;
      case "release": {
        API_KEY = "YOUR_LOGENTRIES_RELEASE_TOKEN";
        break;
      }
      default:
        API_KEY = "YOUR_LOGENTRIES_DEBUG_TOKEN";
        break;
    }
  }

  private LogcatThread logcatThread;

  private final AtomicBoolean started = new AtomicBoolean();

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    stopLogcatThread();
    try {
      logcatThread = new LogcatThread(this);
      // Lowest priority so that forwarding logs competes as little as possible with the app's own
      // threads.
      logcatThread.setPriority(Thread.MIN_PRIORITY);
    } catch (IOException e) {
      Log.e(TAG,
            "Failed to initialize log reader / Logentries reporter. Remote log monitoring will not be available.",
            e);
      stopLogcatThread();
      stopSelf();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (logcatThread == null) {
      Log.w(TAG, "Unable to start logcat reporting task, logcat reporting task has not yet been configured.");
    } else {
      // Only the first start request gets past compareAndSet. A Thread can be started only once,
      // and a second start() would throw IllegalThreadStateException.
      if (started.compareAndSet(false, true)) {
        logcatThread.start();
      } else {
        Log.i(TAG, "Logcat reporting task is already started, ignoring request to start it again.");
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    stopLogcatThread();
    super.onDestroy();
  }

  private void stopLogcatThread() {
    if (logcatThread != null) {
      logcatThread.interrupt();
      // An interrupt does not end a blocked readLine, so logcat is stopped to close its output.
      if (logcatThread.process != null) {
        logcatThread.process.destroy();
      }
      // join is retried after each InterruptedException, so this returns only once the thread has
      // ended, even if the calling thread is interrupted meanwhile.
      boolean joined = false;
      while (!joined) {
        try {
          logcatThread.join();
          joined = true;
        } catch (InterruptedException e) {
          // Keep waiting until the thread has finished.
        }
      }
      logcatThread = null;
    }
  }

  private static class LogcatThread extends Thread {

    private static final String TAG = LogcatThread.class.getName();

    /**
     * Set by run() and read by stopLogcatThread on the service's thread so that logcat can be
     * stopped.
     */
    private Process process;
    private BufferedReader reader;

    private final com.b.a.a logger;

    LogcatThread(LogcatReportingService service) throws IOException {
      logger = new com.b.a.a(service, API_KEY);
    }

    @Override
    public void run() {

      try {
        // "-v time" puts the date and time at the start of each line.
        process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});

        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        while (!isInterrupted()) {
          String line = reader.readLine();
          // The output of a logcat that was stopped on purpose ends as expected.
          if (line == null && isInterrupted()) {
            break;
          }
          // A null line with no interrupt means logcat ended by itself. The message is passed to
          // the logger as well as to the Android log.
          if (line == null) {
            String message = "Unexpectedly reached end of log output, logcat command may have failed.";
            logger.a(message);
            Log.w(TAG, message);
            break;
          } else {
            logger.a(line);
          }
        }
      } catch (IOException e) {
        Log.w(TAG, "An exception was thrown while attempting to read log command output.", e);
      }

      // Runs on every way out of the loop, including after an IOException, to stop logcat and
      // release its stream. It is skipped if exec never created a process.
      if (process != null) {
        process.destroy();
        // The interrupt that ended the loop is cleared, so waitFor really waits.
        interrupted();

        try {
          process.waitFor();
        } catch (InterruptedException e) {
          Log.e(TAG, "Interrupted while waiting for log process to die.");
        }

        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            Log.e(TAG, "An exception was thrown while attempting to close log process input stream reader.", e);
          }
          reader = null;
        }
        process = null;
      }
    }
  }
}
