// Stand-in for an Android device (phone screen, keyboard and finger, with its home screen, alarm
// clock, notifications and speech engine) running the app: it boots
// Robolectric, starts MainActivity, prints what the screen shows as text and reads commands such
// as "tap Começar" from standard input, one per line, as a person would act on the phone.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.*;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.text.method.PasswordTransformationMethod;
import android.view.*;
import android.widget.*;
import br.com.evtevio.app.DailyQuestionWidgetProvider;
import br.com.evtevio.app.MainActivity;
import br.com.evtevio.app.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.*;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Launcher {
    static final String HELP = "commands: tap <text>, long <text>, type <hint> = <text>, choose <option>, time HH:MM,"
            + " back, allow, deny, result <text>, cancel, wait <seconds>, launch, widget [tap], notification [<text>],"
            + " alarm [<action>], boot, quit";

    final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    final Set<Thread> baselineThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
    int toastsSeen;
    final Set<Notification> notificationsSeen = new HashSet<>();
    final List<IntentForResult> waitingResults = new ArrayList<>(); // oldest first
    PermissionsRequest permissionSeen, permissionAnswered;
    int widgetId = -1; // the "Pergunta do dia" widget once placed on the home screen
    TextToSpeech speechStarted; // the app's newest speech engine, once it has started
    int spokenSeen;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        result.getFailures().forEach(f -> System.err.println("launcher failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AndroidKeyStoreStandIn.install();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR")); // the device's voice
        out.println(HELP);
        launch(null); // a crash here fails the run, printed by main
        settleAndPrint();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            out.println("\n> " + line.trim());
            String[] words = (line.trim() + " ").split(" +", 2);
            safely(() -> command(words[0], words[1].trim()));
            settleAndPrint();
        }
        out.println("bye");
    }

    void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    // ---- commands

    void command(String cmd, String arg) {
        if (!List.of("wait", "launch", "widget", "notification", "alarm", "boot").contains(cmd) && activity.isDestroyed()) {
            out.println("(the app is closed; type launch)");
            return;
        }
        switch (cmd) {
            case "tap", "long" -> tap(arg, cmd.equals("long"));
            case "type" -> type(arg);
            case "choose" -> choose(arg);
            case "time" -> time(arg);
            case "back" -> back();
            case "allow", "deny" -> answerPermission(cmd.equals("allow"));
            case "result", "cancel" -> result(arg, cmd.equals("cancel"));
            case "launch" -> {
                if (activity.isDestroyed()) launch(null);
                else out.println("(the app is already open)");
            }
            case "wait" -> {
                // Unlike a phone, where the clock runs on its own, simulated time here only moves
                // when the harness idles the main looper. The wait is cut into 100 ms steps with a
                // settle after each, so delayed main-thread posts and background work interleave
                // roughly as they would. For example, "wait 2.5" gives 25 steps.
                long ms = (long) (Double.parseDouble(arg.isEmpty() ? "1" : arg) * 1000);
                for (long done = 0; done < ms; done += 100) {
                    idleFor(Math.min(100, ms - done));
                    settle();
                }
            }
            case "widget" -> widget(arg.equals("tap"));
            case "notification" -> tapNotification(arg);
            case "alarm" -> alarm(arg);
            case "boot" -> boot();
            default -> out.println("? " + HELP);
        }
    }

    /**
     * A tap here calls performClick on the view that owns the named text, or on its nearest
     * clickable ancestor. Unlike a finger, it sends no touch events, so touch listeners and
     * pressed states on the way never see it.
     */
    void tap(String text, boolean longPress) {
        Item it = text.isEmpty() ? null : find(text);
        Runnable action = it == null ? null : longPress ? it.longTap : it.tap;
        if (it == null) out.println("not found: " + text);
        else if (action == null) out.println("(nothing happens there)");
        else if (!it.enabled) out.println("disabled: " + text);
        else action.run();
    }

    /**
     * The whole text arrives in one setText call, which replaces what the field held. A real
     * keyboard commits it key by key, so text watchers here fire once instead of once per
     * character.
     */
    void type(String arg) {
        String[] hintAndText = arg.split("=", 2);
        for (Item i : targets()) {
            if (i.view instanceof EditText field && hintAndText.length == 2
                    && norm(field.getHint()).contains(norm(hintAndText[0]))) {
                field.requestFocus();
                field.setText(hintAndText[1].trim());
                field.setSelection(field.length());
                return;
            }
        }
        out.println("no such field; type <hint> = <text>");
    }

    /**
     * The match is set with setSelection directly. No dropdown opens first, as it would under a
     * finger.
     */
    void choose(String option) {
        for (Item i : targets()) {
            if (!(i.view instanceof Spinner s)) continue;
            for (int p = 0; p < s.getCount(); p++) {
                if (norm(optionText(s, p)).equals(norm(option))) {
                    s.setSelection(p);
                    return;
                }
            }
        }
        out.println("no option '" + option + "'");
    }

    void time(String arg) {
        TimePickerDialog picker = null;
        for (Dialog d : showingDialogs()) if (d instanceof TimePickerDialog t) picker = t;
        if (picker == null) {
            out.println("no time picker is showing");
        } else if (!arg.matches("\\d{1,2}:\\d{2}")) {
            out.println("? time HH:MM");
        } else {
            String[] hm = arg.split(":");
            picker.updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
            picker.dismiss();
        }
    }

    void back() {
        PopupMenu menu = showingPopupMenu();
        List<Dialog> dialogs = showingDialogs();
        if (menu != null) menu.dismiss();
        else if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).onBackPressed();
        else activity.onBackPressed();
    }

    /**
     * Every permission in the request gets the same answer. Android's own dialog asks about each
     * one in turn and can return a mix of grants and denials.
     */
    void answerPermission(boolean grant) {
        PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req == null || req == permissionAnswered) {
            out.println("no permission request is waiting");
            return;
        }
        permissionAnswered = req;
        String[] perms = req.requestedPermissions;
        int[] results = new int[perms.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(app).grantPermissions(perms);
        else shadowOf(app).denyPermissions(perms);
        // As Activity.dispatchRequestPermissionsResult does, so the next request is not refused at once.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(req.requestCode, perms, results);
    }

    /** Answers the newest waiting screen: 7401 CREATE_DOCUMENT, 7402 OPEN_DOCUMENT (a file), 7403 Google sign-in (an e-mail). */
    void result(String text, boolean cancel) {
        if (waitingResults.isEmpty()) {
            out.println("no screen is waiting for an answer");
            return;
        }
        // Only the newest waiting request can be answered. An older one stays in the list until
        // everything started after it has been answered or cancelled.
        IntentForResult req = waitingResults.get(waitingResults.size() - 1);
        int code = req.requestCode;
        File f = new File(text).getAbsoluteFile();
        Intent data = new Intent();
        if (cancel) {
            data = null;
        } else if (text.isEmpty()) {
            out.println("? result <" + (code == 7403 ? "e-mail" : "file path") + ">");
            return;
        } else if (code == 7403) {
            data.putExtra("googleSignInAccount", signedInAccount(text));
        } else if (code == 7402 && !f.isFile()) {
            out.println("no such file: " + f);
            return;
        } else if (code == 7401 || code == 7402) {
            f.getParentFile().mkdirs(); // for a new file
            data.setData(documentUri(f));
        }
        waitingResults.remove(req);
        shadowOf(activity).receiveResult(req.intent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Uri.fromFile(f); the content resolver gets the file's streams (its own file route needs --add-opens). */
    Uri documentUri(File f) {
        // A real document picker hands back a content Uri from a document provider. Here the app
        // gets a file Uri, whose streams come from ShadowContentResolver reading and writing the
        // file on disk.
        Uri uri = Uri.fromFile(f);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.registerOutputStreamSupplier(uri, unchecked(() -> new FileOutputStream(f)));
        resolver.registerInputStreamSupplier(uri, unchecked(() -> new FileInputStream(f)));
        return uri;
    }

    static <T> Supplier<T> unchecked(Callable<T> open) {
        return () -> {
            try {
                return open.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    /** The account Google's sign-in screen hands back, passed through a Parcel as across processes. */
    static Parcelable signedInAccount(String email) {
        // No sign-in screen or server is involved. The account is built from the e-mail alone: the
        // id comes from the e-mail's hash, the name is the part before "@", and the token expires
        // one hour after now.
        String name = email.replaceAll("@.*", "");
        String id = String.valueOf(Math.abs(email.hashCode()));
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, null, email, name, null, "google-code:" + email,
                System.currentTimeMillis() / 1000 + 3600, "obf-" + id, new ArrayList<>(), name, null);
        Parcel p = Parcel.obtain();
        account.writeToParcel(p, 0);
        p.setDataPosition(0);
        return GoogleSignInAccount.CREATOR.createFromParcel(p);
    }

    // ---- the device's own part: home screen, notifications, alarms, restart

    /** Places the daily-question widget the first time, as a home screen does, and shows it; with tap, taps it. */
    void widget(boolean tap) {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        if (widgetId < 0) widgetId = home.createWidget(DailyQuestionWidgetProvider.class, R.layout.daily_question_widget);
        List<Item> items = new ArrayList<>();
        walk(home.getViewFor(widgetId), items, false);
        if (!tap) {
            printItems("--- home screen widget (tap it: widget tap) ---", items);
        } else {
            // A home screen sends the tap to whatever the finger touches. Here it always goes to
            // the first item the walk found in the widget's views.
            items.get(0).tap.run(); // the widget sends its click PendingIntent
            openStartedApp();
        }
    }

    /** Taps the posted notification whose title or text holds text (the newest with none): its content intent is sent. */
    void tapNotification(String text) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StatusBarNotification chosen = null;
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (norm(describe(sbn.getNotification())).contains(norm(text))) chosen = sbn;
        }
        if (chosen == null) {
            out.println("no such notification");
            return;
        }
        if ((chosen.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(chosen.getTag(), chosen.getId());
        try {
            chosen.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new RuntimeException(e);
        }
        openStartedApp();
    }

    /** The activity that a sent PendingIntent starts: MainActivity (singleTop) gets it as a new intent, or opens with it. */
    void openStartedApp() {
        settle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) return;
        out.println("opens: " + describe(started.intent));
        if (activity.isDestroyed()) launch(started.intent);
        else controller.newIntent(started.intent);
    }

    /** Delivers the earliest alarm that the app has booked (whose action holds text), as the clock reaching its time would. */
    void alarm(String text) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ScheduledAlarm next = null;
        for (ScheduledAlarm booked : alarms.getScheduledAlarms()) {
            if (norm(shadowOf(booked.operation).getSavedIntent().getAction()).contains(norm(text)) && (next == null || booked.triggerAtTime < next.triggerAtTime)) next = booked;
        }
        if (next == null) {
            out.println("no alarm is booked");
            return;
        }
        out.println("alarm: " + describe(next));
        // The alarm goes off at once, whatever its trigger time. The harness does not move the
        // clock to that time first, so the app runs at the current time.
        alarms.fireAlarm(next);
    }

    /** Restarts the device: the app closes and its alarms and notifications are gone; then BOOT_COMPLETED is sent. */
    void boot() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        for (ScheduledAlarm booked : shadowOf(manager).getScheduledAlarms()) manager.cancel(booked.operation);
        app.getSystemService(NotificationManager.class).cancelAll();
        // Unlike a real restart, the process and its static fields survive. Only the activity is
        // destroyed. The harness sends BOOT_COMPLETED itself, where the system would send it after
        // boot.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        out.println("(restarted; the app is closed: type launch to open it)");
        for (ScheduledAlarm booked : shadowOf(manager).getScheduledAlarms()) out.println("alarm booked: " + describe(booked));
    }

    static String describe(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    static String describe(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getAction() + " at "
                + new SimpleDateFormat("EEE dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date(alarm.triggerAtTime));
    }

    /** The app's newest speech engine finishes starting, as the device's engine would. */
    void startSpeechEngine() {
        TextToSpeech engine = activity.tts;
        if (engine == null || engine == speechStarted) return;
        speechStarted = engine;
        spokenSeen = 0;
        // The engine always reports SUCCESS, on the first settle after a new engine appears. A
        // device's engine can also report ERROR, for example when it is missing or fails to start.
        safely(() -> shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS));
    }

    // ---- waiting

    void settleAndPrint() {
        settle();
        startSpeechEngine();
        // After every command, 1.5 s of simulated time passes, even if the command itself took no
        // time. A person would see delayed changes only after actually waiting.
        idleFor(1_500); // animations and short delays
        settle();
        checkClosed();
        print();
    }

    /** Runs the main looper until it and the background work are idle for a while (30 s at most). */
    void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 30_000;
        for (int quiet = 0; quiet < 4; ) {
            safely(main::idle);
            String busy = main.isIdle() ? busyWork() : "main looper";
            quiet = busy == null ? quiet + 1 : 0;
            if (busy != null && System.currentTimeMillis() > deadline) {
                out.println("(still working after 30 s: " + busy + ")");
                return;
            }
            LockSupport.parkNanos(50_000_000); // 50 ms
        }
    }

    void idleFor(long ms) {
        safely(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)));
    }

    /** The background work still going (MainActivity's executor or a thread the app started), or null. */
    String busyWork() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.backgroundExecutor;
        if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) return "backgroundExecutor";
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Thread.State s = t.getState();
            if (!baselineThreads.contains(t) && t.getName().matches("Thread-\\d+")
                    && (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED)) return t.getName();
        }
        return null;
    }

    void checkClosed() {
        // recreate() (a theme change) swaps the controller's activity for a new live one: follow it
        if (activity.isDestroyed() && !controller.get().isDestroyed()) activity = controller.get();
        if (activity.isFinishing() && !activity.isDestroyed()) {
            out.println("(the app closed; type launch to open it again)");
            safely(() -> controller.pause().stop().destroy());
        }
    }

    /** Runs app code, printing a crash instead of stopping the device. */
    void safely(Runnable appCode) {
        try {
            appCode.run();
        } catch (Throwable t) {
            reportCrash(t);
        }
    }

    void reportCrash(Throwable t) {
        out.println("*** app crashed: " + t);
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c != t) out.println("  caused by: " + c);
            StackTraceElement[] stack = c.getStackTrace();
            for (int i = 0; i < Math.min(10, stack.length); i++) out.println("    at " + stack[i]);
        }
    }

    // ---- printing

    void print() {
        if (!activity.isDestroyed()) printItems("--- screen ---", collect(activity.getWindow()));
        for (Dialog d : showingDialogs()) {
            printItems(d instanceof TimePickerDialog ? "--- time picker (answer: time HH:MM) ---" : "--- dialog ---",
                    collect(d.getWindow()));
        }
        PopupMenu menu = showingPopupMenu();
        if (menu != null) printItems("--- menu ---", menuItems(menu));

        if (speechStarted != null) {
            List<String> spoken = shadowOf(speechStarted).getSpokenTextList();
            for (; spokenSeen < spoken.size(); spokenSeen++) out.println("speaks: " + clean(spoken.get(spokenSeen)));
        }

        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            String text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            out.println("toast: " + clean(text));
        }

        ShadowActivity sa = shadowOf(activity);
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) started.add(0, r);
        for (IntentForResult r : started) {
            // requestPermissions shows up here too; that one is answered with allow / deny
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) continue;
            // Nothing opens for a started screen. The app's own screen stays printed, and any
            // answer comes only from the result or cancel command, as a picture of what the other
            // app would return.
            if (r.requestCode >= 0) waitingResults.add(r);
            out.println("started: " + describe(r.intent) + (r.requestCode < 0 ? ""
                    : "  (waits for result " + r.requestCode + ": answer result <text> / cancel)"));
        }

        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (notificationsSeen.add(n)) out.println("notification: " + describe(n));
        }

        PermissionsRequest req = sa.getLastRequestedPermission();
        if (req != null && req != permissionAnswered && req != permissionSeen) {
            permissionSeen = req;
            out.println("permission request: " + String.join(", ", req.requestedPermissions) + " (answer: allow / deny)");
        }
    }

    void printItems(String title, List<Item> items) {
        out.println(title);
        for (Item i : items) out.println(i.label + (i.enabled ? "" : " (disabled)"));
    }

    /** Action and data of a started intent; for a chooser also the intent it offers. */
    static String describe(Intent intent) {
        String s = "action=" + intent.getAction() + (intent.getData() == null ? "" : " data=" + intent.getData());
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (inner != null) {
            s += "\n    chooser intent: action=" + inner.getAction();
            if (inner.hasExtra(Intent.EXTRA_TEXT)) s += "\n    text: " + clean(inner.getCharSequenceExtra(Intent.EXTRA_TEXT));
            if (inner.hasExtra(Intent.EXTRA_STREAM)) s += "\n    stream: " + inner.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        }
        return s;
    }

    // ---- what is on screen

    /** One thing on screen (a view or a popup menu entry) and what a tap on it does. */
    static final class Item {
        String label;             // the printed line
        final List<String> names; // the texts a command can name it by
        View view;
        Runnable tap;             // null when a tap does nothing
        Runnable longTap;
        boolean enabled = true;

        Item(String label, String... names) {
            this.label = label;
            this.names = Arrays.asList(names);
        }
    }

    /** What a command can reach now: the popup menu, then the top dialog, else the screen. */
    List<Item> targets() {
        List<Item> items = new ArrayList<>();
        PopupMenu menu = showingPopupMenu();
        if (menu != null) items.addAll(menuItems(menu));
        List<Dialog> dialogs = showingDialogs();
        items.addAll(collect(dialogs.isEmpty() ? activity.getWindow() : dialogs.get(dialogs.size() - 1).getWindow()));
        return items;
    }

    /** The item named exactly, else one whose name contains the text; tappable ones win over plain text. */
    Item find(String text) {
        String wanted = norm(text);
        for (boolean exact : new boolean[] {true, false}) {
            Item first = null;
            for (Item it : targets()) {
                if (it.names.stream().noneMatch(n -> exact ? norm(n).equals(wanted) : norm(n).contains(wanted))) continue;
                if (it.tap != null) return it;
                if (first == null) first = it;
            }
            if (first != null) return first;
        }
        return null;
    }

    static List<Item> collect(Window window) {
        List<Item> items = new ArrayList<>();
        walk(window.getDecorView(), items, false);
        return items;
    }

    static void walk(View v, List<Item> items, boolean insideSelected) {
        if (v.getVisibility() != View.VISIBLE) return;
        int first = items.size();
        Item it = viewItem(v);
        if (it != null) items.add(it);
        if (v instanceof ViewGroup g && !(v instanceof Spinner) && !(v instanceof TimePicker)) {
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), items, insideSelected || v.isSelected());
        }
        // A chosen chip, tab or card (setSelected, which marks its children too): marked on its first line
        if (v.isSelected() && !insideSelected && items.size() > first) items.get(first).label += " (selected)";
    }

    /** The item for one view, or null when it shows nothing. */
    static Item viewItem(View v) {
        String text = v instanceof TextView t ? clean(t.getText()) : "";
        String description = clean(v.getContentDescription());
        View target = clickTarget(v);
        Item it;
        if (v instanceof Spinner s) {
            List<String> options = new ArrayList<>();
            for (int p = 0; p < s.getCount(); p++) options.add(optionText(s, p));
            String selected = optionText(s, s.getSelectedItemPosition());
            it = new Item("spinner: " + selected + " ▾ (choose: " + String.join(" | ", options) + ")", selected);
        } else if (v instanceof TimePicker tp) {
            it = new Item(String.format(Locale.ROOT, "time: %02d:%02d", tp.getHour(), tp.getMinute()));
        } else if (v instanceof ProgressBar bar) {
            it = new Item(bar.isIndeterminate() ? "(loading…)" : "progress: " + bar.getProgress() + "/" + bar.getMax());
        } else if (v instanceof EditText field) {
            String hint = clean(field.getHint());
            boolean password = field.getTransformationMethod() instanceof PasswordTransformationMethod;
            it = new Item("field [hint: " + hint + "] " + (password ? "•".repeat(text.length()) : text), hint, text);
        } else if (v instanceof Checkable c) { // a CompoundButton, or a row of a single-choice list
            it = new Item((c.isChecked() ? "[x] " : "[ ] ") + text, text);
        } else if (!text.isEmpty() || v instanceof ImageView && !description.isEmpty()) {
            String shown = text.isEmpty() ? "img: " + description : text;
            it = new Item(target == null ? shown : "[" + shown + "]", text, description);
        } else {
            return null;
        }
        View longTarget = ancestor(v, View::isLongClickable);
        it.view = v;
        it.tap = target == null ? null : target::performClick;
        it.longTap = longTarget == null ? null : longTarget::performLongClick;
        it.enabled = (target == null ? v : target).isEnabled();
        if (v.getParent() instanceof AdapterView<?> list) { // a row of a dialog's list
            int pos = list.getPositionForView(v);
            it.tap = () -> list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
        return it;
    }

    static List<Item> menuItems(PopupMenu menu) {
        ShadowPopupMenu shadow = Shadow.extract(menu);
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem mi = menu.getMenu().getItem(i);
            String title = clean(mi.getTitle());
            Item it = new Item("[" + title + "]", title);
            it.tap = () -> {
                shadow.getOnMenuItemClickListener().onMenuItemClick(mi);
                menu.dismiss();
            };
            it.enabled = mi.isEnabled();
            if (mi.isVisible()) items.add(it);
        }
        return items;
    }

    static String optionText(Spinner s, int pos) {
        return pos < 0 ? "" : clean(String.valueOf(s.getItemAtPosition(pos)));
    }

    /** v or its nearest clickable ancestor: the view that takes a tap on v. */
    static View clickTarget(View v) {
        return ancestor(v, t -> t instanceof EditText || t.isClickable() || t.hasOnClickListeners());
    }

    /** v or its nearest ancestor that passes the test, or null. */
    static View ancestor(View v, Predicate<View> test) {
        while (!test.test(v)) {
            if (!(v.getParent() instanceof View parent)) return null;
            v = parent;
        }
        return v;
    }

    static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !showing.contains(d)) showing.add(d);
        return showing;
    }

    static PopupMenu showingPopupMenu() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        return menu != null && ((ShadowPopupMenu) Shadow.extract(menu)).isShowing() ? menu : null;
    }

    static String clean(CharSequence s) {
        return s == null ? "" : s.toString().replaceAll("\\s+", " ").trim();
    }

    static String norm(CharSequence s) {
        return clean(s).toLowerCase(Locale.ROOT);
    }
}
