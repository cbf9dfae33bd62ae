/*
 * Tests, run under Robolectric, that the service the application starts copies device log lines
 * into the client's remote-log.txt, and that destroying it stops the copying and ends its child
 * processes. The helpers share two things: the log file in the app's files folder, and the test
 * JVM's child processes, which are counted as logcat instances. startedByApp creates the queued
 * service, lines reads what the client wrote, and destroy checks that teardown ends in time and
 * leaves no live child. killLogcats runs after each test so that no leftover child skews the next
 * count.
 */
package com.cylerix.merchant_facing.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LogcatReportingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File log = new File(app.getFilesDir(), "remote-log.txt");

    @After
    public void killLogcats() {
        // Forcibly kills every child of the test JVM, so a logcat left behind by a failed test is
        // not counted by the next one.
        ProcessHandle.current().children().forEach(ProcessHandle::destroyForcibly);
    }

    /** The service the application asked for when it started, created and started as Android would. */
    private ServiceController<LogcatReportingService> startedByApp() {
        // The application's startup must have queued a start of this service, and the assertion
        // checks that the intent targets it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LogcatReportingService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1, as the first start delivered by Android would carry.
        return Robolectric.buildService(LogcatReportingService.class, intent).create().startCommand(0, 1);
    }

    private static long logcats() {
        // Only live children count, because a process just destroyed can still be listed for a
        // moment.
        return ProcessHandle.current().children().filter(ProcessHandle::isAlive).count();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, which is about 10 s. It returns silently on timeout,
        // so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    private List<String> lines() {
        try {
            return Files.readAllLines(log.toPath());
        } catch (Exception e) {
            // A file not yet written, or one that can't be read as a file, reads as no lines.
            return List.of();
        }
    }

    /** onDestroy must end the reader and logcat; if it hangs, logcat is killed after 10 s. */
    private static void destroy(ServiceController<LogcatReportingService> service) throws Exception {
        // Watchdog: if destroy blocks, the children are killed after 10 s, so the test fails on
        // the timing assertion instead of hanging.
        Thread guard = new Thread(() -> {
            try {
                Thread.sleep(10_000);
                ProcessHandle.current().children().forEach(ProcessHandle::destroyForcibly);
            } catch (InterruptedException e) {
                // destroyed in time
            }
        });
        guard.start();
        long start = System.currentTimeMillis();
        service.destroy();
        // Ends the guard's sleep, so it kills nothing after a timely destroy.
        guard.interrupt();
        assertTrue("onDestroy hung", System.currentTimeMillis() - start < 5_000);
        await(() -> logcats() == 0);
        assertEquals(0, logcats());
    }

    @Test
    public void applicationStartForwardsDeviceLogUntilDestroyed() throws Exception {
        ServiceController<LogcatReportingService> service = startedByApp();
        await(() -> lines().size() >= 2);
        String first = lines().get(0);
        // The first line is the client's token followed by a `-v time` logcat line: month-day, a
        // time, then an info-level tag.
        assertTrue(first, first.matches("YOUR_LOGENTRIES_DEBUG_TOKEN \\d\\d-\\d\\d [\\d:.]+ I/.*\\(args: -v time\\)"));

        destroy(service);
        int forwarded = lines().size();
        assertFalse(lines().toString(), lines().toString().contains("Unexpectedly"));
        // After 300 ms the count must be unchanged, so nothing was forwarded after destroy.
        Thread.sleep(300);
        assertEquals(forwarded, lines().size());
    }

    @Test
    public void secondStartKeepsOneReaderAndFailedSetupStopsService() throws Exception {
        ServiceController<LogcatReportingService> service = startedByApp();
        // A second start command on the same instance, with start id 2.
        service.startCommand(0, 2);
        await(() -> lines().size() >= 3);
        // Both starts together leave exactly one live child.
        assertEquals(1, logcats());
        destroy(service);

        // The client can't open its file: the service stops itself and later starts only warn.
        assertTrue(log.delete() && log.mkdir());
        // Clears earlier output so the warning check below sees only the failed instance's logs.
        ShadowLog.clear();
        ServiceController<LogcatReportingService> failed =
                Robolectric.buildService(LogcatReportingService.class).create();
        // Built without an intent; create alone must make the service stop itself.
        assertTrue(shadowOf(failed.get()).isStoppedBySelf());
        failed.startCommand(0, 1);
        Thread.sleep(300);
        assertEquals(0, logcats());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                l -> l.type == Log.WARN && l.msg.contains("not yet been configured")));
    }
}
