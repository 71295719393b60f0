package ext.recovery.control;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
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
    static final File REPORTS = new File(DEVICE_LOG.getParentFile(), "reports");

    private static Process server;

    private StandIns() {
    }

    /** Starts the server replacement once per test JVM, unless one already answers. */
    static synchronized void startServer() throws Exception {
        if (server != null && server.isAlive() || answers()) {
            return;
        }
        server = new ProcessBuilder("java", "stubs/server/UpdateServer.java", "80", "stubs/server/data",
                REPORTS.getPath(), "--exit-on-stdin-close").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening")) {
            System.out.println("server: " + line);
        }
        if (line == null) {
            throw new IllegalStateException("update server replacement did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }

    /** Stops the server (to test what the app does without it), also one another run started. */
    static synchronized void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
        new ProcessBuilder("/usr/bin/pkill", "-f", "stubs/server/UpdateServer.java").start().waitFor();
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
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.updates-server.example/comm.php?request=data")
                    .openConnection();
            c.setConnectTimeout(500);
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** What the phone stand-in logged (reboots, flashes, mounts...). */
    static String deviceLog() throws Exception {
        return DEVICE_LOG.exists() ? new String(Files.readAllBytes(DEVICE_LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    static void clearDeviceLog() {
        DEVICE_LOG.delete();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    static void idleUntil(long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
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
