/*
 * Switch listener with two modes. Action 0 turns family reminders on or off and validates the
 * weekdays selected in a shared boolean array. Any other action handles the AI privacy consent
 * switch and uses flags[0] as a reentrancy guard.
 */
package br.com.evtevio.app;

import android.widget.CompoundButton;
import android.widget.Toast;

public final class ReminderToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final MainActivity activity;
    public final boolean[] flags;

    public ReminderToggleListener(MainActivity mainActivity, boolean[] zArr, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.flags = zArr;
    }

    @Override public void onCheckedChanged(CompoundButton button, boolean enabled) {
        switch (action) {
            case 0:
                boolean[] zArr = this.flags;
                MainActivity mainActivity = this.activity;
                // Turning off clears both the enabled and the pending-enable flags and cancels the
                // scheduled reminder.
                if (!enabled) {
                    mainActivity.prefs.edit().putBoolean("family_reminder_enabled", false).putBoolean("family_reminder_pending_enable", false).apply();
                    RaizesSupport.cancelFamilyReminder(mainActivity);
                    Toast.makeText(mainActivity, "Lembretes desativados.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // One bit per selected weekday
                int nextFlags = 0;
                // Index i of flags becomes bit i. For example, {true, false, true} gives binary
                // 101 = 5, a count of 2.
                for (int index = 0; index < zArr.length; index++) {
                    if (zArr[index]) {
                        nextFlags |= 1 << index;
                    }
                }
                int count = Integer.bitCount(nextFlags);
                // With zero or more than three days, setChecked(false) fires this listener again
                // with enabled false. The turn-off branch above therefore also runs, saving
                // disabled state and cancelling the reminder.
                if (count < 1 || count > 3) {
                    button.setChecked(false);
                    Toast.makeText(mainActivity, "Escolha de um a três dias.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Stores the mask and writes back the current hour and minute (default 20:00),
                    // so all three keys are saved together before enableFamilyReminders runs.
                    mainActivity.prefs.edit().putInt("family_reminder_days", nextFlags).putInt("family_reminder_hour", mainActivity.prefs.getInt("family_reminder_hour", 20)).putInt("family_reminder_minute", mainActivity.prefs.getInt("family_reminder_minute", 0)).apply();
                    mainActivity.enableFamilyReminders();
                    return;
                }
            default:
                boolean[] zArr2 = this.flags;
                MainActivity mainActivity2 = this.activity;
                // zArr2[0] ignores the callback fired by the programmatic setChecked below
                if (!zArr2[0]) {
                    if (!enabled) {
                        // Turning the switch off only revokes the stored consent flag.
                        mainActivity2.prefs.edit().putBoolean("ai_privacy_accepted", false).apply();
                        Toast.makeText(mainActivity2, "Autorização revogada. O app perguntará antes de enviar mensagens.", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The guard is needed because setChecked(false) re-enters this listener
                        // with enabled false, which would otherwise revoke consent and show the
                        // revoke toast.
                        zArr2[0] = true;
                        // The switch stays off at this point; consent is then requested through
                        // runWithPrivacyCheck.
                        button.setChecked(false);
                        zArr2[0] = false;
                        // UiActionRunnable action 5 is what runWithPrivacyCheck is given to run.
                        mainActivity2.runWithPrivacyCheck(new UiActionRunnable(mainActivity2, 5));
                        return;
                    }
                }
                return;
        }
    }
}
