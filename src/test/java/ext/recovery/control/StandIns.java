package ext.recovery.control;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: the update/report server replacement (stubs/server) as a child process on
 * 127.0.0.1:80, the phone stand-in's log (stubs/device), and a wait that runs the main looper
 * while the app's worker threads post to it.
 */
final class StandIns {

    /** What the phone stand-in logs (set by surefire; stubs/device/su keeps it). */
    static final File DEVICE_LOG = new File(System.getenv().getOrDefault("DEVICE_LOG", "target/device.log"));
    /** The phone's /cache, /system and /data (stubs/device/su maps them here). */
    static final File PHONE_ROOT = new File(System.getenv().getOrDefault("PHONE_ROOT", "target/phone"));
    /** The reports the server stores; the same folder for every run, whichever run started it. */
    static final File REPORTS = new File("target/reports");
    /** The pid of the server that startServer started, written by the server while it runs. */
    private static final File SERVER_PID = new File(DEVICE_LOG.getParentFile(), "server.pid");

    private StandIns() {
    }

    /**
     * Makes sure the server replacement answers on 127.0.0.1:80. It is started once and shared by
     * the test JVMs that follow (one per test class); it stops by itself after two idle minutes.
     */
    static synchronized void startServer() throws Exception {
        // Anything already answering counts, including a server left by an earlier test JVM; no
        // second one is started then.
        if (answers()) {
            return;
        }
        File log = new File(DEVICE_LOG.getParentFile(), "server.log");
        log.getParentFile().mkdirs();
        // The process is not waited on or kept. Its output is appended to server.log, so runs that
        // share the log add to it.
        new ProcessBuilder("java", "stubs/server/UpdateServer.java", "80", "stubs/server/data", REPORTS.getPath(),
                "--idle-minutes=2", "--pid-file=" + SERVER_PID).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        // another run's server may be starting too: either one will do
        for (int i = 0; i < 240 && !answers(); i++) {
            Thread.sleep(250);
        }
        // The loop also ends on its count, so the server is checked once more before giving up.
        if (!answers()) {
            throw new IllegalStateException("update server replacement did not start: see " + log);
        }
    }

    /** Stops the server that startServer started, by its pid (to test what the app does without it). */
    static synchronized void stopServer() throws Exception {
        if (SERVER_PID.exists()) {
            // NumberFormatException if the pid file holds anything but a number after trimming.
            long pid = Long.parseLong(new String(Files.readAllBytes(SERVER_PID.toPath()), StandardCharsets.US_ASCII).trim());
            // If that process has already exited, nothing is stopped.
            ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
        }
        // Waits up to 40 × 250 ms = 10 s for it to go quiet. Returns without failing if it still
        // answers.
        for (int i = 0; i < 40 && answers(); i++) {
            Thread.sleep(250);
        }
    }

    /**
     * The stand-in phone: an HTC Desire ("bravo", in the server replacement's device table) with
     * its SD card mounted.
     */
    static void setUpPhone() {
        ShadowBuild.setDevice("bravo");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static boolean answers() {
        try {
            // Any failure (unknown host, refused connection, timeout) counts as not answering.
            // Only HTTP 200 counts as up.
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.updates-server.example/comm.php?request=data")
                    .openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** What the phone stand-in logged (reboots, flashes, mounts...). */
    static String deviceLog() throws Exception {
        // A missing log reads as "", the same as an empty one.
        return DEVICE_LOG.exists() ? new String(Files.readAllBytes(DEVICE_LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    static void clearDeviceLog() {
        DEVICE_LOG.delete();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    static void idleUntil(long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline. The condition is tested before the deadline, so a condition that
        // holds at the last pass still passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Runs what the worker threads have posted so far; later posts need the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
