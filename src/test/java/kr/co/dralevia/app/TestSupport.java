package kr.co.dralevia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** What the tests share: the stand-in servers, a started main screen and waiting for background work. */
final class TestSupport {

    private static int devices;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; background tasks post their results there. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives this run a device id of its own, so the stand-in treats it as a new device. */
    static String newDevice() {
        String udid = "device" + System.nanoTime() + "_" + (++devices);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        return udid;
    }

    /** Launches MainActivity as the launcher does on a new device, grants the permissions and waits for the side menu. */
    static MainActivity startMain() {
        StubServer.start();
        newDevice();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] granted = new int[main.permissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(1000, main.permissions, granted);
        ListView side = main.findViewById(R.id.listview_side);
        waitFor(() -> side.getAdapter() != null);
        return main;
    }

    /** The next activity the app started, past permission requests and, unless asked for, the push message screen. */
    static Intent nextStarted(boolean withPush) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())
                || !withPush && next.getComponent() != null && next.getComponent().getClassName().endsWith("GcmMessage"))) {
        }
        return next;
    }

    static Intent nextStarted() {
        return nextStarted(false);
    }

    /** Waits for the next activity the app starts from a background reply. */
    static Intent waitForStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Presses a dialog's OK button; the dialog hands the press on through the main looper. */
    static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
