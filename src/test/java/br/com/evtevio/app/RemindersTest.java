/*
 * Robolectric tests for the family reminder and the daily-question widget. Each test writes
 * reminder settings into the preferences from RaizesSupport.prefs, or drives MainActivity, the
 * receivers or the widget provider. It then checks the alarm held by the AlarmManager shadow,
 * posted notifications, toasts or stored preferences. Weekdays are kept as a bit mask in which bit
 * n stands for Calendar DAY_OF_WEEK n+1, so Sunday is 1 and Saturday 64. Screen tests go through
 * TestSupport, which launches the activity and settles its background work after each tap.
 */
package br.com.evtevio.app;

import static org.junit.Assert.*;
import static br.com.evtevio.app.TestSupport.*;
import static java.util.Calendar.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.widget.*;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    static final String POST = "android.permission.POST_NOTIFICATIONS";
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = RaizesSupport.prefs(app);
    final ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    void on() { prefs.edit().putBoolean("family_reminder_enabled", true).commit(); }

    /**
     * The next alarm the shadow holds, or null when none is booked.
     */
    ShadowAlarmManager.ScheduledAlarm alarm() { return am.peekNextScheduledAlarm(); }

    String q() { return RaizesSupport.getDailyQuestion(app, Calendar.getInstance()); }

    /**
     * Moves c in place to h:m:00.000 of its current date and returns that instant, so later calls
     * on the same Calendar keep whatever date it was moved to.
     */
    long set(Calendar c, int h, int m) { c.set(HOUR_OF_DAY, h); c.set(MINUTE, m); c.set(SECOND, 0); c.set(MILLISECOND, 0); return c.getTimeInMillis(); }

    /**
     * Stores the whole reminder setup with the minute always 5, then reschedules; days is the
     * weekday mask and pause the instant the reminder stays paused until, 0 for none.
     */
    void reminder(boolean on, int days, int hour, long pause) {
        prefs.edit().putBoolean("family_reminder_enabled", on).putInt("family_reminder_days", days).putInt("family_reminder_hour", hour).putInt("family_reminder_minute", 5).putLong("family_reminder_pause_until", pause).commit();
        RaizesSupport.scheduleFamilyReminder(app);
    }

    @Test
    public void alarmAtChosenDayAndHourAfterPause() {
        Calendar p = Calendar.getInstance();
        p.add(DAY_OF_YEAR, 10);
        long pause = set(p, 12, 0);
        // For example, a Wednesday (DAY_OF_WEEK 4) gives bit 3, value 8.
        int day = 1 << (p.get(DAY_OF_WEEK) - 1);
        // The pause ends at 12:00 that day and 13:05 comes after it, so the alarm lands on the
        // same day.
        reminder(true, day, 13, pause);
        assertEquals(set(p, 13, 5), alarm().triggerAtTime);
        assertEquals("br.com.evtevio.app.FAMILY_REMINDER", shadowOf(alarm().operation).getSavedIntent().getAction());
        // The mask adds the weekday two days after the pause day: day<<2 does this for Sunday to
        // Thursday, while a Friday (32) or Saturday (64) overflows the seven bits and day>>5 wraps
        // it to Sunday (1) or Monday (2).
        reminder(true, day | day << 2 | day >> 5, 7, pause);
        // 07:05 on the pause day is still before the pause ends at 12:00, so the first allowed
        // slot is two days later.
        p.add(DAY_OF_YEAR, 2);
        assertEquals(set(p, 7, 5), alarm().triggerAtTime);
        reminder(false, day, 7, 0);
        assertNull(alarm());
    }

    @Test
    public void receiverPostsDailyQuestionAndBooksNext() {
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        on();
        Intent fire = new Intent("br.com.evtevio.app.FAMILY_REMINDER");
        new FamilyReminderReceiver().onReceive(app, fire);
        // Without the notification permission nothing is posted, yet the next alarm is still
        // booked.
        assertNull(nm.getNotification(8304));
        assertNotNull(alarm());
        shadowOf(app).grantPermissions(POST);
        new FamilyReminderReceiver().onReceive(app, fire);
        Notification n = nm.getNotification(8304);
        assertEquals("Um momento em família", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(q(), "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("family_reminders", n.getChannelId());
        // Two firings leave one alarm, so booking the next reminder replaces the earlier one
        // instead of adding another.
        assertEquals(1, am.getScheduledAlarms().size());
    }

    @Test
    public void widgetShowsDailyQuestionAndRefreshesAtMidnight() {
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
        int id = wm.createWidget(DailyQuestionWidgetProvider.class, R.layout.daily_question_widget);
        TextView q = wm.getViewFor(id).findViewById(R.id.widgetQuestion);
        assertEquals(q(), q.getText().toString());
        Calendar c = Calendar.getInstance();
        c.add(DAY_OF_YEAR, 1);
        assertEquals(set(c, 0, 0), alarm().triggerAtTime);
        assertEquals("br.com.evtevio.app.REFRESH_DAILY_WIDGET", shadowOf(alarm().operation).getSavedIntent().getAction());
        // Removing the widgets has to cancel the midnight refresh.
        new DailyQuestionWidgetProvider().onDisabled(app);
        assertNull(alarm());
    }

    @Test
    public void bootBooksBothAlarms() {
        on();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery on the main looper; idling it runs the boot receiver
        // before the alarms are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, am.getScheduledAlarms().size());
    }

    /**
     * Packs the alarm time as hour*100+minute, so 06:30 gives 630 and 20:00 gives 2000.
     */
    int hhmm() { Calendar c = Calendar.getInstance(); c.setTimeInMillis(alarm().triggerAtTime); return c.get(HOUR_OF_DAY) * 100 + c.get(MINUTE); }

    MainActivity reminders() throws Exception {
        MainActivity a = launch(true);
        a.showScreen("lembretes");
        settle(a);
        return a;
    }

    @Test
    public void fourthDayRefused() throws Exception {
        // Mask 7 is bits 0 to 2, three days already, so tapping "Qui" as a fourth must be refused
        // and leave 7 stored.
        prefs.edit().putInt("family_reminder_days", 7).commit();
        MainActivity a = reminders();
        tap(a, "Qui");
        assertEquals("Escolha no máximo três dias.", ShadowToast.getTextOfLatestToast());
        assertEquals(7, prefs.getInt("family_reminder_days", 0));
    }

    @Test
    public void timeAndPauseReschedule() throws Exception {
        // 127 sets all seven bits, so an alarm is booked before the screen opens.
        reminder(true, 127, 20, 0);
        MainActivity a = reminders();
        tap(a, "Mudar o horário");
        ((TimePickerDialog) dialog()).updateTime(6, 30);
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shows(a, "06:30"));
        assertEquals(630, hhmm());
        tap(a, "Pausar por uma semana");
        // A week is 604,800,000 ms; the bound leaves 800,000 ms (about 13 minutes) of slack for
        // the time the test itself takes.
        assertTrue(alarm().triggerAtTime > System.currentTimeMillis() + 604000000L);
        assertTrue(shows(a, "Pausados até"));
    }

    /**
     * r follows Android's codes: 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; 7404 matches
     * the request code checked in switchOn.
     */
    void answer(MainActivity a, int r) { a.onRequestPermissionsResult(7404, new String[]{POST}, new int[]{r}); }

    MainActivity switchOn() throws Exception {
        MainActivity a = reminders();
        // Clicks the found view itself, without climbing to a clickable parent or settling
        // afterwards.
        find(a.getWindow().getDecorView(), "Lembrar um momento").performClick();
        assertTrue(prefs.getBoolean("family_reminder_pending_enable", false));
        assertEquals(7404, shadowOf(a).getLastRequestedPermission().requestCode);
        return a;
    }

    @Test
    public void switchAsksPermissionThenEnables() throws Exception {
        MainActivity a = switchOn();
        // The grant is recorded before the result arrives, so the shadow's permission state agrees
        // with the result code.
        shadowOf(app).grantPermissions(POST);
        answer(a, 0);
        assertTrue(prefs.getBoolean("family_reminder_enabled", false));
        assertNotNull(alarm());
    }

    @Test
    public void refusalOffersSettingsOrNotNow() throws Exception {
        MainActivity a = switchOn();
        answer(a, -1);
        tap(a, "Abrir configurações");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        answer(a, -1);
        tap(a, "Agora não");
        // The default true means a removed key would fail here; false must be stored explicitly.
        assertFalse(prefs.getBoolean("family_reminder_pending_enable", true));
        assertNull(alarm());
    }

    @Test
    public void onboardingActivatesSundayAndWednesdayAt20() throws Exception {
        shadowOf(app).grantPermissions(POST);
        MainActivity a = launch(false);
        a.showOnboardingStep(3);
        tap(a, "Ativar lembretes");
        // 9 is 1|8, bits 0 and 3: Sunday and Wednesday.
        assertEquals(9, prefs.getInt("family_reminder_days", 0));
        assertEquals(2000, hhmm());
    }
}
