/*
 * Saves the reminder time picked in a time picker, shows it in reminderView, and reschedules the
 * reminder when reminders are switched on.
 */
package br.com.evtevio.app;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

public final class ReminderTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final MainActivity activity;
    public final TextView reminderView;

    public ReminderTimeListener(MainActivity activity, TextView reminderView) {
        this.activity = activity;
        this.reminderView = reminderView;
    }

    @Override
    public final void onTimeSet(TimePicker v, int h, int m) {
                    activity.prefs.edit().putInt("family_reminder_hour", h).putInt("family_reminder_minute", m).apply();
                    // Locale.ROOT keeps the digits ASCII, so hour 7 and minute 5 become 07:05.
                    String label = String.format(Locale.ROOT, "%02d:%02d", h, m);
                    reminderView.setText(label);
                    // When reminders are off nothing is scheduled; only the stored time changes.
                    if (activity.prefs.getBoolean("family_reminder_enabled", false)) RaizesSupport.scheduleFamilyReminder(activity);
                }
}
