package ext.recovery.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app the way Android does, under Robolectric, with the
 * update server replacement running and stubs/device first on PATH. It launches the manifest's
 * MAIN/LAUNCHER activity, lets its start flow run, saves target/screen.png and prints the texts
 * on screen. With -Daccept=true it accepts the licence and starts the trial in the app's own
 * dialogs, then answers each start-up prompt with its first button.
 * Not a test: surefire runs it only when asked for by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server must answer before the launcher activity starts its start flow.
        StandIns.startServer();
        StandIns.setUpPhone();
        // Overrides the device setUpPhone set; the mounted SD card stays.
        ShadowBuild.setDevice(System.getProperty("device", "bravo"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Throws IndexOutOfBoundsException when the manifest has no MAIN/LAUNCHER activity. With
        // several, the first is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view has a size to draw in draw().
        Activity activity = Robolectric.buildActivity(main, launcher).setup().visible().get();
        // Every settle waits this full time, even when the app is already idle. With -Daccept the
        // run takes up to 11 times this long.
        long seconds = Long.getLong("start.seconds", 20);
        settle(seconds);
        if (Boolean.getBoolean("accept")) {
            // accepts the licence, then answers each start-up prompt with its first button
            for (int i = 0; i < 10; i++) {
                Dialog shown = ShadowDialog.getLatestDialog();
                if (!(shown instanceof AlertDialog) || !shown.isShowing()) {
                    break;
                }
                System.out.println("== answered: " + firstLine(shown));
                AlertDialog alert = (AlertDialog) shown;
                View button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                // Prompts with no visible positive button are answered with the neutral one.
                if (button == null || button.getVisibility() != View.VISIBLE) {
                    button = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                }
                button.performClick();
                // Lets the click's work post the next prompt before it is looked up.
                settle(seconds);
            }
        }
        Bitmap shot = draw(activity);
        // Written beside the device log, target/screen.png by default.
        try (FileOutputStream out = new FileOutputStream(new File(StandIns.DEVICE_LOG.getParentFile(), "screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /** Runs the main looper for the given time while the app's threads work. */
    private static void settle(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The activity's window with the showing dialog drawn on top, centred. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Before a first layout the decor view can measure 0 × 0, and Bitmap.createBitmap rejects
        // a zero size, hence at least 1 × 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas the window leaves unpainted come out black, not transparent.
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.save();
            // Centring: with a 480-wide window and a 400-wide dialog the offset is (480 − 400) / 2
            // = 40. A dialog larger than the window is clamped to 0, its top-left corner.
            canvas.translate(Math.max(0, (root.getWidth() - top.getWidth()) / 2f), Math.max(0, (root.getHeight() - top.getHeight()) / 2f));
            top.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static String firstLine(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        // Empty TextViews add bare newlines; trimming first keeps them from making an empty first
        // line.
        String all = text.toString().trim();
        int end = all.indexOf('\n');
        return end < 0 ? all : all.substring(0, end);
    }

    private static void collect(View view, StringBuilder text) {
        // Unlike printTexts, hidden views are collected too, and buttons count as TextViews.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view hides its whole subtree from the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
