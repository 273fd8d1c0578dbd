/*
 * Runs one deferred UI step chosen by action: opening a named screen, refreshing or reloading
 * content, or showing a toast with a backup restore result. ChallengeTapListener passes actions 0
 * and 2 to showReflectionDialog as its follow-up.
 */
package br.com.evtevio.app;

import android.widget.Toast;

public final class UiActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public UiActionRunnable ( MainActivity activity, int action ) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (action) {
            // Actions 1 and 8 both open "diario".
            case 0:
                activity.showScreen("pergunta");
                return;
            case 1:
                activity.showScreen("diario");
                return;
            case 2:
                activity.showScreen("historia");
                return;
            case 3:
                activity.showScreen("familia");
                return;
            case 4:
                // refreshContent is called with true; action 5 instead reloads the current screen.
                activity.refreshContent(true);
                return;
            case 5:
                activity.reloadCurrentScreen();
                return;
            case 6:
                activity.showScreen("trilha");
                return;
            case 7:
                // Reports a wrong password or a damaged file. Any unlisted action gives the
                // generic restore-failure toast instead.
                Toast.makeText(activity, "A senha não confere ou o arquivo está danificado.", Toast.LENGTH_LONG).show();
                return;
            case 8:
                activity.showScreen("diario");
                return;
            // After a restore, the active child, diaryChildFilter and diaryQuery are cleared
            // before the reload, so the screen reads the restored data.
            case 9:
                activity.prefs.edit().remove("active_family_child_id").apply();
                activity.diaryChildFilter = "";
                activity.diaryQuery = "";
                Toast.makeText(activity, "Diário restaurado neste aparelho.", Toast.LENGTH_LONG).show();
                activity.reloadCurrentScreen();
                return;
            default:
                Toast.makeText(activity, "Não foi possível validar ou restaurar esse backup.", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
