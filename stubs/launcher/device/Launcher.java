// Stand-in for an Android device (phone screen, keyboard and finger) running the app: it boots
// Robolectric, starts MainActivity, prints what the screen shows as text and reads commands such
// as "tap Começar" from standard input, one per line, as a person would act on the phone.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Launcher {
    static final String HELP = "commands: tap <text> | long <text> | type <hint> = <text> | enter [hint] | choose <option>"
            + " | time HH:MM | back | allow | deny | result <text> | cancel | wait <seconds> | screen | launch | quit";

    static final String ACTIVITY = System.getProperty("launcher.activity", "br.com.evtevio.app.MainActivity");
    static final long SETTLE_TIMEOUT_MS = Long.getLong("launcher.timeoutMs", 30_000L);
    static final long ANIMATION_MS = Long.getLong("launcher.settleMs", 1_500L);
    static final boolean DEBUG = Boolean.getBoolean("launcher.debug");
    static final Pattern APP_THREAD = Pattern.compile("Thread-\\d+|pool-\\d+-thread-\\d+");

    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private Set<Thread> baselineThreads = Collections.emptySet();
    private int toastsSeen;
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Started activities that wait for a result (request code >= 0), oldest first. */
    private final List<ShadowActivity.IntentForResult> waitingResults = new ArrayList<>();
    private ShadowActivity.PermissionsRequest permissionSeen;
    private ShadowActivity.PermissionsRequest permissionAnswered;
    private boolean closedReported;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println("launcher failed: " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AndroidKeyStoreStandIn.install();
        baselineThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        out.println(HELP);
        if (!launch()) return;
        settleAndPrint();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit") || line.equals("exit")) break;
            out.println();
            out.println("> " + line);
            try {
                command(line);
            } catch (Throwable t) {
                reportCrash(t);
            }
            settleAndPrint();
        }
        out.println("bye");
    }

    // ---------------------------------------------------------------- lifecycle

    private boolean launch() {
        try {
            Class<? extends Activity> cls = Class.forName(ACTIVITY).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(cls).setup();
            activity = controller.get();
            closedReported = false;
        } catch (Throwable t) {
            out.println("*** the app crashed while starting");
            reportCrash(t);
            return false;
        }
        return true;
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- commands

    private void command(String line) throws Exception {
        String cmd = line;
        String arg = "";
        int sp = line.indexOf(' ');
        if (sp > 0) {
            cmd = line.substring(0, sp);
            arg = line.substring(sp + 1).trim();
        }
        if (cmd.equals("launch")) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) out.println("(the app is already open)");
            else launch();
            return;
        }
        if (cmd.isEmpty() || cmd.equals("screen")) return;
        if (cmd.equals("wait")) {
            double s = arg.isEmpty() ? 1 : Double.parseDouble(arg.replace(',', '.'));
            long ms = (long) (s * 1000);
            for (long done = 0; done < ms; done += 100) {
                idleFor(Math.min(100, ms - done));
                settle(false);
            }
            return;
        }
        if (activity == null || activity.isDestroyed()) {
            out.println("(the app is closed; type launch)");
            return;
        }
        switch (cmd) {
            case "tap": tap(arg, false); break;
            case "long": tap(arg, true); break;
            case "type": type(arg); break;
            case "enter": enter(arg); break;
            case "choose": choose(arg); break;
            case "time": time(arg); break;
            case "back": back(); break;
            case "allow": answerPermission(true); break;
            case "deny": answerPermission(false); break;
            case "result": result(arg, false); break;
            case "cancel": result(arg, true); break;
            default: out.println("?");
        }
    }

    private void tap(String text, boolean longPress) {
        if (text.isEmpty()) { out.println("?"); return; }
        Item it = find(targets(), text);
        if (it == null) { out.println("not found: " + text); return; }
        if (it.menu != null) {
            if (!it.menuItem.isEnabled()) { out.println("disabled: " + it.name()); return; }
            ShadowPopupMenu spm = Shadow.extract(it.menu);
            PopupMenu.OnMenuItemClickListener l = spm.getOnMenuItemClickListener();
            if (longPress) { out.println("(menu items have no long press)"); return; }
            if (l != null) l.onMenuItemClick(it.menuItem);
            it.menu.dismiss();
            return;
        }
        if (it.list != null) {
            AdapterView<?> av = it.list;
            if (!av.isEnabled() || !adapterEnabled(av.getAdapter(), it.pos)) { out.println("disabled: " + it.name()); return; }
            View child = itemView(av, it.pos);
            long id = av.getItemIdAtPosition(it.pos);
            if (longPress) {
                AdapterView.OnItemLongClickListener l = av.getOnItemLongClickListener();
                if (l == null) out.println("(no long press here)");
                else l.onItemLongClick(av, child, it.pos, id);
            } else {
                av.performItemClick(child, it.pos, id);
            }
            return;
        }
        View target = longPress ? longClickTarget(it.view) : clickTarget(it.view);
        if (target == null) {
            out.println(longPress ? "(nothing happens on a long press there)" : "(nothing to tap there)");
            return;
        }
        if (!target.isEnabled()) { out.println("disabled: " + it.name()); return; }
        if (longPress) target.performLongClick();
        else target.performClick();
    }

    private void type(String arg) {
        String hint;
        String text;
        int eq = arg.indexOf(" = ");
        if (arg.startsWith("=")) {
            hint = "";
            text = arg.substring(1).startsWith(" ") ? arg.substring(2) : arg.substring(1);
        } else if (eq >= 0) {
            hint = arg.substring(0, eq).trim();
            text = arg.substring(eq + 3);
        } else if (arg.endsWith(" =")) {
            hint = arg.substring(0, arg.length() - 2).trim();
            text = "";
        } else {
            hint = "";
            text = arg;
        }
        EditText et = findField(hint);
        if (et == null) return;
        if (!et.isEnabled()) { out.println("disabled field"); return; }
        et.requestFocus();
        et.setText(text);
        try {
            et.setSelection(et.getText().length());
        } catch (RuntimeException ignored) {
            // some fields do not take a selection
        }
    }

    private void enter(String hint) {
        EditText et = findField(hint);
        if (et == null) return;
        int action = et.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        if (action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE) {
            boolean multi = (et.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
            if (multi) {
                int pos = Math.max(0, et.getSelectionEnd());
                et.getText().insert(pos, "\n");
                return;
            }
            action = EditorInfo.IME_ACTION_DONE;
        }
        et.onEditorAction(action);
    }

    private EditText findField(String hint) {
        List<EditText> fields = new ArrayList<>();
        for (Item i : targets()) if (i.view instanceof EditText && !fields.contains(i.view)) fields.add((EditText) i.view);
        if (fields.isEmpty()) { out.println("no text field here"); return null; }
        if (hint.isEmpty()) {
            for (EditText f : fields) if (f.isFocused()) return f;
            if (fields.size() == 1) return fields.get(0);
            out.println("which field? " + fieldHints(fields));
            return null;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (EditText f : fields) {
                String h = f.getHint() == null ? "" : f.getHint().toString();
                if (pass == 0 ? norm(h).contains(norm(hint)) : fold(h).contains(fold(hint))) return f;
            }
        }
        out.println("no field with hint '" + hint + "'; fields: " + fieldHints(fields));
        return null;
    }

    private static String fieldHints(List<EditText> fields) {
        StringBuilder sb = new StringBuilder();
        for (EditText f : fields) {
            if (sb.length() > 0) sb.append(", ");
            sb.append('[').append(f.getHint() == null ? "" : clean(f.getHint())).append(']');
        }
        return sb.toString();
    }

    private void choose(String option) {
        if (option.isEmpty()) { out.println("?"); return; }
        List<Spinner> spinners = new ArrayList<>();
        for (Item i : targets()) if (i.view instanceof Spinner && !spinners.contains(i.view)) spinners.add((Spinner) i.view);
        for (int pass = 0; pass < 3; pass++) {
            for (Spinner s : spinners) {
                Adapter a = s.getAdapter();
                if (a == null) continue;
                for (int p = 0; p < a.getCount(); p++) {
                    String t = itemText(s, p);
                    boolean ok = pass == 0 ? norm(t).equals(norm(option))
                            : pass == 1 ? fold(t).equals(fold(option)) : fold(t).contains(fold(option));
                    if (ok) {
                        if (!s.isEnabled()) { out.println("disabled: " + t); return; }
                        s.setSelection(p);
                        return;
                    }
                }
            }
        }
        out.println(spinners.isEmpty() ? "no list to choose from here" : "no option '" + option + "'");
    }

    private void time(String arg) {
        Matcher m = Pattern.compile("(\\d{1,2})[:h](\\d{2})").matcher(arg);
        if (!m.matches()) { out.println("? use time HH:MM"); return; }
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        if (h > 23 || min > 59) { out.println("? use time HH:MM"); return; }
        TimePickerDialog tpd = null;
        for (Dialog d : showingDialogs()) if (d instanceof TimePickerDialog) tpd = (TimePickerDialog) d;
        if (tpd == null) { out.println("no time picker is showing"); return; }
        tpd.updateTime(h, min);
        Button ok = tpd.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null && ok.getVisibility() == View.VISIBLE) {
            ok.performClick();
        } else {
            tpd.onClick(tpd, DialogInterface.BUTTON_POSITIVE);
            tpd.dismiss();
        }
    }

    private void back() {
        PopupMenu pm = showingPopupMenu();
        if (pm != null) { pm.dismiss(); return; }
        PopupWindow pw = showingPopupWindow();
        if (pw != null) { pw.dismiss(); return; }
        List<Dialog> dialogs = showingDialogs();
        if (!dialogs.isEmpty()) {
            dialogs.get(dialogs.size() - 1).onBackPressed();
            return;
        }
        activity.onBackPressed();
    }

    private void answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req == null || req == permissionAnswered) { out.println("no permission request is waiting"); return; }
        permissionAnswered = req;
        String[] perms = req.requestedPermissions;
        int[] results = new int[perms.length];
        if (grant) shadowOf(app()).grantPermissions(perms);
        else shadowOf(app()).denyPermissions(perms);
        for (int i = 0; i < perms.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // As Activity.dispatchRequestPermissionsResult does, so the next request is not refused at once.
        org.robolectric.util.ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(req.requestCode, perms, results);
    }

    private void result(String text, boolean cancel) throws IOException {
        collectStartedActivities(false);
        if (waitingResults.isEmpty()) { out.println("no screen is waiting for an answer"); return; }
        ShadowActivity.IntentForResult req = waitingResults.remove(waitingResults.size() - 1);
        if (cancel) {
            shadowOf(activity).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data;
        switch (req.requestCode) {
            case 7401: { // ACTION_CREATE_DOCUMENT: the user picks where to save
                if (text.isEmpty()) { waitingResults.add(req); out.println("? result <file path>"); return; }
                File f = new File(text).getAbsoluteFile();
                File parent = f.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    waitingResults.add(req);
                    out.println("cannot create folder " + parent);
                    return;
                }
                if (!f.exists() && !f.createNewFile()) { waitingResults.add(req); out.println("cannot create " + f); return; }
                data = new Intent().setData(documentUri(f))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                break;
            }
            case 7402: { // ACTION_OPEN_DOCUMENT: the user picks an existing file
                File f = new File(text).getAbsoluteFile();
                if (text.isEmpty() || !f.isFile()) { waitingResults.add(req); out.println("no such file: " + text); return; }
                data = new Intent().setData(documentUri(f)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                break;
            }
            case 7403: { // Google's sign-in screen: the user picks an account
                if (text.isEmpty()) { waitingResults.add(req); out.println("? result <e-mail>"); return; }
                data = new Intent().putExtra("googleSignInAccount", signedInAccount(text));
                break;
            }
            default:
                data = text.isEmpty() ? null : new Intent().setData(Uri.parse(text));
        }
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    /**
     * Uri.fromFile(f), with the content resolver reading and writing that file directly (the
     * default file route goes through ParcelFileDescriptor, which needs --add-opens java.io).
     */
    private Uri documentUri(File f) {
        Uri uri = Uri.fromFile(f);
        org.robolectric.shadows.ShadowContentResolver cr = shadowOf(activity.getContentResolver());
        cr.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(f);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        cr.registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(f);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        return uri;
    }

    /** The account Google's sign-in screen hands back, passed through a Parcel as across processes. */
    private static Parcelable signedInAccount(String email) {
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String id = Long.toString(Math.abs((long) email.toLowerCase(Locale.ROOT).hashCode()) + 100000000000L);
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, null, email, name, null,
                "google-code:" + email, System.currentTimeMillis() / 1000 + 3600, "obf-" + id,
                new ArrayList<>(), name, null);
        Parcel p = Parcel.obtain();
        try {
            account.writeToParcel(p, 0);
            p.setDataPosition(0);
            return GoogleSignInAccount.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    // ---------------------------------------------------------------- waiting

    private void settleAndPrint() {
        settle(true);
        idleFor(ANIMATION_MS);
        settle(true);
        checkClosed();
        print();
    }

    /** Runs the main looper until it and the app's background threads have nothing to do. */
    private void settle(boolean reportTimeout) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
        int quiet = 0;
        while (true) {
            try {
                main.idle();
            } catch (Throwable t) {
                reportCrash(t);
            }
            String busy = !main.isIdle() ? "main looper" : busyWork();
            quiet = busy == null ? quiet + 1 : 0;
            if (quiet >= 4) return;
            if (System.currentTimeMillis() > deadline) {
                if (reportTimeout) out.println("(still working after " + SETTLE_TIMEOUT_MS / 1000 + " s: " + busy + ")");
                return;
            }
            if (DEBUG && busy != null) System.err.println("[launcher] busy: " + busy);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void idleFor(long ms) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } catch (Throwable t) {
            reportCrash(t);
        }
    }

    /** Describes what background work is still going, or null when none. */
    private String busyWork() {
        Object executor = activity == null ? null : fieldValue(activity, "backgroundExecutor");
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor tpe = (ThreadPoolExecutor) executor;
            if (tpe.getActiveCount() > 0) return "backgroundExecutor active";
            BlockingQueue<Runnable> q = tpe.getQueue();
            for (Runnable r : q.toArray(new Runnable[0])) {
                if (!(r instanceof Delayed) || ((Delayed) r).getDelay(TimeUnit.MILLISECONDS) <= 0) return "backgroundExecutor queue";
            }
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || baselineThreads.contains(t) || !t.isAlive()) continue;
            if (!APP_THREAD.matcher(t.getName()).matches()) continue;
            Thread.State s = t.getState();
            StackTraceElement[] st = e.getValue();
            boolean sleeping = s == Thread.State.TIMED_WAITING && st.length > 0
                    && st[0].getClassName().equals("java.lang.Thread") && st[0].getMethodName().startsWith("sleep");
            if (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED || sleeping) {
                return "thread " + t.getName() + " " + s + (st.length > 0 ? " at " + st[0] : "");
            }
        }
        return null;
    }

    private static Object fieldValue(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private void checkClosed() {
        if (activity == null || closedReported) return;
        // recreate() (a theme change) swaps the controller's activity for a new live one: follow it
        if (activity.isDestroyed() && controller.get() != activity && !controller.get().isDestroyed()) activity = controller.get();
        if (activity.isFinishing() || activity.isDestroyed()) {
            closedReported = true;
            try {
                if (!activity.isDestroyed()) controller.pause().stop().destroy();
            } catch (Throwable t) {
                reportCrash(t);
            }
            out.println("(the app closed; type launch to open it again)");
        }
    }

    private void reportCrash(Throwable t) {
        Throwable root = t;
        out.println("*** app crashed: " + t);
        int shown = 0;
        for (StackTraceElement el : t.getStackTrace()) {
            if (shown++ >= 12) { out.println("    ..."); break; }
            out.println("    at " + el);
        }
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
            out.println("  caused by: " + root);
            int n = 0;
            for (StackTraceElement el : root.getStackTrace()) {
                if (n++ >= 8) { out.println("    ..."); break; }
                out.println("    at " + el);
            }
        }
    }

    // ---------------------------------------------------------------- printing

    private void print() {
        if (activity != null && !activity.isDestroyed()) {
            out.println("--- screen ---");
            for (Item i : collect(activity.getWindow().getDecorView())) out.println(i.line());
        }
        for (Dialog d : showingDialogs()) {
            out.println(d instanceof TimePickerDialog ? "--- time picker (answer: time HH:MM) ---" : "--- dialog ---");
            if (d.getWindow() != null) for (Item i : collect(d.getWindow().getDecorView())) out.println(i.line());
        }
        PopupMenu pm = showingPopupMenu();
        PopupWindow pw = pm == null ? showingPopupWindow() : null;
        if (pw != null && pw.getContentView() != null) {
            out.println("--- popup ---");
            for (Item i : collect(pw.getContentView())) out.println(i.line());
        }
        if (pm != null) {
            out.println("--- menu ---");
            for (Item i : menuItems(pm)) out.println(i.line());
        }
        printToasts();
        collectStartedActivities(true);
        printNotifications();
        ShadowActivity.PermissionsRequest req = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (req != null && req != permissionAnswered && req != permissionSeen) {
            permissionSeen = req;
            out.println("permission request: " + String.join(", ", req.requestedPermissions) + " (answer: allow / deny)");
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Toast t = toasts.get(i);
            String text = null;
            Object shadow = Shadow.extract(t);
            Object v = fieldValue(shadow, "text");
            if (v != null) text = v.toString();
            if (text == null && t.getView() != null) {
                StringBuilder sb = new StringBuilder();
                for (Item it : collect(t.getView())) sb.append(sb.length() > 0 ? " " : "").append(it.label);
                text = sb.toString();
            }
            if (text == null && i == toasts.size() - 1) text = ShadowToast.getTextOfLatestToast();
            out.println("toast: " + clean(text == null ? "" : text));
        }
        toastsSeen = toasts.size();
    }

    /** Moves newly started activities into {@link #waitingResults}, printing them if asked. */
    private void collectStartedActivities(boolean print) {
        if (activity == null) return;
        ShadowActivity sa = shadowOf(activity);
        List<ShadowActivity.IntentForResult> fresh = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        while ((r = sa.getNextStartedActivityForResult()) != null) fresh.add(0, r);
        while (sa.getNextStartedActivity() != null) {
            // same starts as above; drained so the list does not grow
        }
        for (ShadowActivity.IntentForResult f : fresh) {
            // Robolectric logs requestPermissions as a start of the permission screen: that one is
            // answered with allow / deny, printed below as a permission request.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(f.intent.getAction())) continue;
            if (f.requestCode >= 0) waitingResults.add(f);
            out.println("started: " + describe(f.intent)
                    + (f.requestCode >= 0 ? "  (waits for result, request " + f.requestCode + ": answer result <text> / cancel)" : ""));
        }
    }

    private static String describe(Intent in) {
        StringBuilder sb = new StringBuilder();
        sb.append("action=").append(in.getAction());
        if (in.getData() != null) sb.append(" data=").append(in.getData());
        if (in.getType() != null) sb.append(" type=").append(in.getType());
        if (in.getComponent() != null) sb.append(" component=").append(in.getComponent().flattenToShortString());
        if (in.getPackage() != null) sb.append(" package=").append(in.getPackage());
        if (in.getCategories() != null) sb.append(" categories=").append(in.getCategories());
        if (Intent.ACTION_CHOOSER.equals(in.getAction())) {
            Bundle ex = in.getExtras();
            Object title = ex == null ? null : ex.get(Intent.EXTRA_TITLE);
            if (title != null) sb.append(" title=").append(clean(title.toString()));
            Object inner = ex == null ? null : ex.get(Intent.EXTRA_INTENT);
            if (inner instanceof Intent) {
                Intent i = (Intent) inner;
                Bundle ie = i.getExtras();
                sb.append("\n    chooser intent: action=").append(i.getAction()).append(" type=").append(i.getType());
                Object text = ie == null ? null : ie.get(Intent.EXTRA_TEXT);
                Object stream = ie == null ? null : ie.get(Intent.EXTRA_STREAM);
                Object subject = ie == null ? null : ie.get(Intent.EXTRA_SUBJECT);
                if (subject != null) sb.append("\n    subject: ").append(clean(subject.toString()));
                if (text != null) sb.append("\n    text: ").append(clean(text.toString()));
                if (stream != null) sb.append("\n    stream: ").append(stream);
            }
        } else {
            Bundle ex = in.getExtras();
            if (ex != null && !ex.isEmpty()) {
                StringBuilder e = new StringBuilder();
                for (String k : ex.keySet()) {
                    if (e.length() > 0) e.append(", ");
                    Object v = ex.get(k);
                    e.append(k).append('=').append(v instanceof String[] ? String.join("|", (String[]) v) : String.valueOf(v));
                }
                sb.append(" extras={").append(cut(clean(e.toString()), 400)).append('}');
            }
        }
        return sb.toString();
    }

    private void printNotifications() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!notificationsSeen.add(n)) continue;
            Bundle ex = n.extras;
            CharSequence title = ex == null ? null : ex.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = ex == null ? null : ex.getCharSequence(Notification.EXTRA_TEXT);
            CharSequence big = ex == null ? null : ex.getCharSequence(Notification.EXTRA_BIG_TEXT);
            StringBuilder sb = new StringBuilder("notification: ").append(title == null ? "" : clean(title));
            if (text != null) sb.append(" — ").append(clean(text));
            if (big != null && (text == null || !big.toString().equals(text.toString()))) sb.append(" — ").append(clean(big));
            out.println(sb);
        }
    }

    // ---------------------------------------------------------------- what is on screen

    /** One thing a person can see: a view, a list row or a popup menu entry. */
    static final class Item {
        String label = "";          // what is printed (after the prefix)
        final List<String> match = new ArrayList<>(); // texts a tap can name
        View view;
        AdapterView<?> list;
        int pos;
        PopupMenu menu;
        MenuItem menuItem;
        Group group;
        boolean firstInGroup;

        String name() {
            return match.isEmpty() ? label : match.get(0);
        }

        String line() {
            if (group == null) return label;
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < group.depth; i++) sb.append("  ");
            sb.append(firstInGroup ? "▸ " : "  ").append(label);
            return sb.toString();
        }
    }

    /** A tappable container (a card): its lines are printed together. */
    static final class Group {
        final int depth;
        final boolean selected;
        boolean used;
        Group(int depth, boolean selected) { this.depth = depth; this.selected = selected; }
    }

    /** What a tap can reach now: popup first, then the top dialog, else the screen. */
    private List<Item> targets() {
        List<Item> items = new ArrayList<>();
        PopupMenu pm = showingPopupMenu();
        if (pm != null) items.addAll(menuItems(pm));
        PopupWindow pw = pm == null ? showingPopupWindow() : null;
        if (pw != null && pw.getContentView() != null) items.addAll(collect(pw.getContentView()));
        List<Dialog> dialogs = showingDialogs();
        if (!dialogs.isEmpty()) {
            Dialog top = dialogs.get(dialogs.size() - 1);
            if (top.getWindow() != null) items.addAll(collect(top.getWindow().getDecorView()));
        } else if (activity != null && !activity.isDestroyed()) {
            items.addAll(collect(activity.getWindow().getDecorView()));
        }
        return items;
    }

    private Item find(List<Item> items, String text) {
        String n = norm(text);
        String f = fold(text);
        for (int pass = 0; pass < 4; pass++) {
            Item first = null;
            for (Item it : items) {
                boolean hit = false;
                for (String m : it.match) {
                    switch (pass) {
                        case 0: hit = norm(m).equals(n); break;
                        case 1: hit = fold(m).equals(f); break;
                        case 2: hit = norm(m).contains(n); break;
                        default: hit = fold(m).contains(f); break;
                    }
                    if (hit) break;
                }
                if (!hit) continue;
                if (first == null) first = it;
                // Prefer something that reacts to a tap over plain text with the same words.
                if (it.menu != null || it.list != null || clickTarget(it.view) != null) return it;
            }
            if (first != null) return first;
        }
        return null;
    }

    private List<Item> collect(View root) {
        List<Item> items = new ArrayList<>();
        walk(root, root, null, items);
        return items;
    }

    private void walk(View v, View root, Group group, List<Item> items) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TimePicker) {
            TimePicker tp = (TimePicker) v;
            add(items, group, v, String.format(Locale.ROOT, "time: %02d:%02d", tp.getHour(), tp.getMinute()));
            dialogButtons(tp, group, items);
            return;
        }
        if (v instanceof DatePicker) {
            DatePicker dp = (DatePicker) v;
            add(items, group, v, String.format(Locale.ROOT, "date: %04d-%02d-%02d", dp.getYear(), dp.getMonth() + 1, dp.getDayOfMonth()));
            dialogButtons(dp, group, items);
            return;
        }
        if (v instanceof NumberPicker) {
            add(items, group, v, "number: " + ((NumberPicker) v).getValue());
            return;
        }
        if (v instanceof Spinner) {
            Spinner s = (Spinner) v;
            int sel = s.getSelectedItemPosition();
            String selected = sel >= 0 && s.getAdapter() != null && sel < s.getAdapter().getCount() ? itemText(s, sel) : "";
            StringBuilder opts = new StringBuilder();
            int count = s.getAdapter() == null ? 0 : s.getAdapter().getCount();
            for (int p = 0; p < count && p < 12; p++) opts.append(p == 0 ? "" : " | ").append(itemText(s, p));
            if (count > 12) opts.append(" | …");
            Item it = add(items, group, v, "spinner: " + selected + " ▾ (choose: " + opts + ")" + (s.isEnabled() ? "" : " (disabled)"));
            it.match.clear();
            it.match.add(selected);
            return;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            Adapter a = av.getAdapter();
            int count = a == null ? 0 : a.getCount();
            int choice = av instanceof AbsListView ? ((AbsListView) av).getChoiceMode() : AbsListView.CHOICE_MODE_NONE;
            for (int p = 0; p < count; p++) {
                String t = itemText(av, p);
                String mark = "";
                if (choice == AbsListView.CHOICE_MODE_SINGLE) mark = ((AbsListView) av).isItemChecked(p) ? "(o) " : "( ) ";
                else if (choice != AbsListView.CHOICE_MODE_NONE) mark = ((AbsListView) av).isItemChecked(p) ? "[x] " : "[ ] ";
                Item it = new Item();
                it.list = av;
                it.pos = p;
                it.label = mark + t + (adapterEnabled(a, p) ? "" : " (disabled)");
                it.match.add(t);
                place(items, group, it);
            }
            return;
        }
        if (v instanceof ViewGroup && v != root && v.hasOnClickListeners()) {
            group = new Group(group == null ? 1 : group.depth + 1, v.isSelected());
            CharSequence cd = v.getContentDescription();
            if (cd != null && cd.toString().trim().length() > 0) add(items, group, v, "[" + clean(cd) + "]" + disabled(v));
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = clean(tv.getText());
            if (v instanceof EditText) {
                String hint = tv.getHint() == null ? "" : clean(tv.getHint());
                String shown = isPassword(tv) ? "•".repeat(text.length()) : text;
                Item it = add(items, group, v, "field [hint: " + hint + "] " + shown + disabled(v));
                it.match.clear();
                if (!hint.isEmpty()) it.match.add(hint);
                if (!text.isEmpty()) it.match.add(text);
            } else if (v instanceof CompoundButton) {
                boolean radio = v instanceof RadioButton;
                boolean on = ((CompoundButton) v).isChecked();
                String mark = radio ? (on ? "(o) " : "( ) ") : (on ? "[x] " : "[ ] ");
                add(items, group, v, mark + text + disabled(v));
            } else if (!text.isEmpty()) {
                boolean button = v instanceof Button || v.hasOnClickListeners();
                add(items, group, v, (button ? "[" + text + "]" : text) + (button ? disabled(v) : ""));
            } else if (v instanceof Button || v.hasOnClickListeners()) {
                CharSequence cd = v.getContentDescription();
                if (cd != null && cd.toString().trim().length() > 0) add(items, group, v, "[" + clean(cd) + "]" + disabled(v));
            }
        } else if (v instanceof ImageView) {
            CharSequence cd = v.getContentDescription();
            if (cd != null && cd.toString().trim().length() > 0) {
                boolean tappable = clickTarget(v) == v;
                add(items, group, v, (tappable ? "[img: " + clean(cd) + "]" : "img: " + clean(cd)) + (tappable ? disabled(v) : ""));
            }
        } else if (v instanceof ProgressBar && !(v instanceof SeekBar)) {
            ProgressBar pb = (ProgressBar) v;
            add(items, group, v, pb.isIndeterminate() ? "(loading…)" : "progress: " + pb.getProgress() + "/" + pb.getMax());
        } else if (v instanceof SeekBar) {
            SeekBar sb = (SeekBar) v;
            add(items, group, v, "slider: " + sb.getProgress() + "/" + sb.getMax());
        } else if (!(v instanceof ViewGroup) && v.hasOnClickListeners()) {
            CharSequence cd = v.getContentDescription();
            if (cd != null && cd.toString().trim().length() > 0) add(items, group, v, "[" + clean(cd) + "]" + disabled(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), root, group, items);
        }
    }

    /** The OK / Cancel buttons that a Material time or date picker dialog keeps inside the picker. */
    private void dialogButtons(View v, Group group, List<Item> items) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof Button) {
            String text = clean(((Button) v).getText());
            if (!text.isEmpty()) add(items, group, v, "[" + text + "]" + disabled(v));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dialogButtons(g.getChildAt(i), group, items);
        }
    }

    private static String disabled(View v) {
        return v.isEnabled() ? "" : " (disabled)";
    }

    private static boolean isPassword(TextView tv) {
        int t = tv.getInputType();
        int cls = t & InputType.TYPE_MASK_CLASS;
        int var = t & InputType.TYPE_MASK_VARIATION;
        return (cls == InputType.TYPE_CLASS_TEXT && (var == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || var == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD))
                || (cls == InputType.TYPE_CLASS_NUMBER && var == InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private Item add(List<Item> items, Group group, View v, String label) {
        Item it = new Item();
        it.view = v;
        it.label = label;
        if (v instanceof TextView) {
            String t = clean(((TextView) v).getText());
            if (!t.isEmpty()) it.match.add(t);
        }
        CharSequence cd = v.getContentDescription();
        if (cd != null && cd.toString().trim().length() > 0) it.match.add(clean(cd));
        // A chosen chip, tab or card (View.setSelected); a selected card marks only its first line.
        if (v.isSelected() && !(v instanceof CompoundButton) && (group == null || !group.selected)) it.label += " (selected)";
        place(items, group, it);
        return it;
    }

    private static void place(List<Item> items, Group group, Item it) {
        it.group = group;
        if (group != null && !group.used) {
            group.used = true;
            it.firstInGroup = true;
            if (group.selected) it.label += " (selected)";
        }
        items.add(it);
    }

    private List<Item> menuItems(PopupMenu pm) {
        List<Item> items = new ArrayList<>();
        Menu m = pm.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            if (!mi.isVisible()) continue;
            String title = mi.getTitle() == null ? "" : clean(mi.getTitle());
            Item it = new Item();
            it.menu = pm;
            it.menuItem = mi;
            it.label = (mi.isCheckable() ? (mi.isChecked() ? "[x] " : "[ ] ") : "") + "[" + title + "]" + (mi.isEnabled() ? "" : " (disabled)");
            it.match.add(title);
            items.add(it);
        }
        return items;
    }

    /** The text a list row shows. */
    private static String itemText(AdapterView<?> av, int pos) {
        Adapter a = av.getAdapter();
        Object item = null;
        try {
            item = a.getItem(pos);
        } catch (RuntimeException ignored) {
            // fall back to the row view
        }
        if (item instanceof CharSequence) return clean((CharSequence) item);
        try {
            View row = a.getView(pos, null, av);
            StringBuilder sb = new StringBuilder();
            collectTexts(row, sb);
            if (sb.length() > 0) return sb.toString();
        } catch (RuntimeException ignored) {
            // use toString below
        }
        return item == null ? "" : clean(String.valueOf(item));
    }

    private static void collectTexts(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = clean(((TextView) v).getText());
            if (!t.isEmpty()) sb.append(sb.length() > 0 ? " · " : "").append(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), sb);
        }
    }

    private static boolean adapterEnabled(Adapter a, int pos) {
        if (a instanceof android.widget.ListAdapter) {
            try {
                return ((android.widget.ListAdapter) a).isEnabled(pos);
            } catch (RuntimeException e) {
                return true;
            }
        }
        return true;
    }

    /** The row view of a list position: the one laid out, else a fresh one from the adapter. */
    private static View itemView(AdapterView<?> av, int pos) {
        View child = av.getChildAt(pos - av.getFirstVisiblePosition());
        if (child != null) return child;
        try {
            return av.getAdapter().getView(pos, null, av);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The view that takes a tap on v: v or its nearest clickable ancestor. */
    private static View clickTarget(View v) {
        for (View t = v; t != null; ) {
            if (t.hasOnClickListeners() || (t.isClickable() && !(t instanceof EditText))) return t;
            if (t instanceof EditText) return t; // tapping a field focuses it
            ViewParent p = t.getParent();
            t = p instanceof View ? (View) p : null;
        }
        return null;
    }

    private static View longClickTarget(View v) {
        for (View t = v; t != null; ) {
            if (t.isLongClickable()) return t;
            ViewParent p = t.getParent();
            t = p instanceof View ? (View) p : null;
        }
        return null;
    }

    private List<Dialog> showingDialogs() {
        List<Dialog> all = new ArrayList<>(ShadowDialog.getShownDialogs());
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && !all.contains(latest)) all.add(latest);
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : all) if (d.isShowing() && !showing.contains(d)) showing.add(d);
        return showing;
    }

    private static PopupMenu showingPopupMenu() {
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        if (pm == null) return null;
        ShadowPopupMenu spm = Shadow.extract(pm);
        return spm.isShowing() ? pm : null;
    }

    private PopupWindow showingPopupWindow() {
        PopupWindow pw = shadowOf(app()).getLatestPopupWindow();
        return pw != null && pw.isShowing() ? pw : null;
    }

    // ---------------------------------------------------------------- text helpers

    static String clean(CharSequence s) {
        if (s == null) return "";
        return cut(s.toString().replaceAll("\\s+", " ").trim(), 1500);
    }

    static String cut(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max) + "…";
    }

    static String norm(String s) {
        return s == null ? "" : s.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    /** Lower case without accents, for typing "Comecar" to reach "Começar". */
    static String fold(String s) {
        return Normalizer.normalize(norm(s), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }
}
