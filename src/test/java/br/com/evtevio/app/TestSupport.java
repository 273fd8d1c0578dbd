/*
 * Helpers for the Robolectric screen tests. launch points AppUtils at a Node backend process
 * started on first use, stores the onboarding flag, then builds MainActivity. Every tap or button
 * press is followed by settle, so assertions see finished background work. Views are found by a
 * depth-first search for shown text, inside the showing dialog when there is one and in the
 * activity window otherwise.
 */
package br.com.evtevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import device.AndroidKeyStoreStandIn;

/** Starts the backend stand-in once, boots the activity, waits for its work and finds views by text. */
final class TestSupport {
    /**
     * Null until the first backend() call, then shared by every launch in this JVM.
     */
    static String backend;

    static synchronized String backend() throws Exception {
        if (backend == null) {
            ProcessBuilder builder = new ProcessBuilder("node", "stubs/backend/server.js").redirectErrorStream(true);
            builder.environment().put("PORT", "0");
            Process server = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            backend = line.substring(line.indexOf("http://"));
        }
        return backend;
    }

    static MainActivity launch(boolean onboarded) throws Exception {
        AndroidKeyStoreStandIn.install();
        AppUtils.backendUrl = backend();
        AppUtils.setAuthToken("");
        // Written before the activity is built, so its setup reads the chosen state.
        RaizesSupport.prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("onboarding_done", onboarded).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the main looper until the background executor and the app's threads are done. */
    static void settle(MainActivity activity) throws Exception {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.backgroundExecutor;
        // Ends after three quiet rounds in a row or after 600 rounds, which is at most about 18
        // seconds of 30 ms sleeps.
        for (int quiet = 0, round = 0; quiet < 3 && round < 600; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
            // Threads with Java's default names "Thread-N" count as app work while alive.
            for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().startsWith("Thread-") && t.isAlive();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 30 : 5);
        }
        // Then advances the paused main-looper clock by three seconds so delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog gives null, so lookups fall back to the activity window.
        return d != null && d.isShowing() ? d : null;
    }

    static View root(MainActivity activity) {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    static TextView find(View view, String text) {
        // Matches by substring on shown views in child order, so the first hit wins and "06:30"
        // also finds a longer label containing it.
        if (view instanceof TextView && view.isShown() && String.valueOf(((TextView) view).getText()).contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing text, or the nearest clickable view around it, in the open dialog or the screen. */
    static void tap(MainActivity activity, String text) throws Exception {
        View view = find(root(activity), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle(activity);
    }

    static void press(MainActivity activity, int button) throws Exception {
        ((AlertDialog) dialog()).getButton(button).performClick();
        settle(activity);
    }

    static boolean shows(MainActivity activity, String text) {
        return find(root(activity), text) != null;
    }
}
