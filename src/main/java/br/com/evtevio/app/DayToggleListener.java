/*
 * Toggles one weekday chip for the family reminder, allowing at most three days and, while the
 * reminder is enabled, at least one. It then stores the choice as a bitmask in preferences and
 * reschedules the reminder if it is on.
 */
package br.com.evtevio.app;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class DayToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean[] dayFlags;
    public final int dayIndex;
    public final TextView label;

    public DayToggleListener(MainActivity a, boolean[] flags, int index, TextView chip) { activity = a; dayFlags = flags; dayIndex = index; label = chip; }

    @Override public void onClick(View ignored) {
        MainActivity activity = this.activity;
        boolean[] days = dayFlags;
        int selected = 0;
        for (boolean day : days) if (day) selected++;
        // The count includes the tapped day, so turning on a fourth day is refused. Turning off
        // the last day is refused only while the reminder is enabled.
        if (!days[dayIndex] && selected >= 3) Toast.makeText(activity, "Escolha no máximo três dias.", Toast.LENGTH_SHORT).show();
        else if (days[dayIndex] && selected <= 1 && activity.prefs.getBoolean("family_reminder_enabled", false)) Toast.makeText(activity, "Mantenha pelo menos um dia escolhido.", Toast.LENGTH_SHORT).show();
        else {
            days[dayIndex] = !days[dayIndex];
            activity.setChipSelected(label, days[dayIndex]);
            // one bit per weekday
            int mask = 0;
            // Example: with indexes 1 and 3 set, the mask is 2 + 8 = 10.
            for (int day = 0; day < 7; day++) if (days[day]) mask |= 1 << day;
            activity.prefs.edit().putInt("family_reminder_days", mask).apply();
            if (activity.prefs.getBoolean("family_reminder_enabled", false)) RaizesSupport.scheduleFamilyReminder(activity);
        }
    }
}
