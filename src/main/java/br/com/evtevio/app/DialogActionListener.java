/*
 * Handles dialog button presses, where action decides what the payload is and what follows. The
 * cases are: apply a theme choice, remove a saved guide, start RenewalTask mode 1, delete a
 * child's profile with its diary events, record privacy consent and run a deferred task, or start
 * a backup restore. Slow work is handed to backgroundExecutor or to a new thread, so the callback
 * itself returns quickly.
 */
package br.com.evtevio.app;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.TextView;

import org.json.JSONObject;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Object payload;

    public DialogActionListener ( MainActivity activity, Object payload, int action ) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        final MainActivity activity = this.activity;
        switch (action) {
            case 0:
                String[] themeValues = (String[])payload;
                // which is used as an index, so themeValues must line up with the items the dialog
                // listed.
                String selectedTheme = themeValues[which];
                // The stored mode is read before the write so that a change can be detected. For
                // example, stored "light" and chosen "dark" gives recreate. Choosing the current
                // mode stores it again but skips recreate.
                String currentTheme = activity.prefs.getString("theme_mode", "light");
                boolean unchanged = selectedTheme.equals(currentTheme);
                activity.prefs.edit().putString("theme_mode", selectedTheme).apply();
                dialog.dismiss();
                if (!unchanged) {
                    activity.recreate();
                }
                return;
            case 1:
                String entryKey = (String)payload;
                activity.prefs.edit().remove(entryKey).apply();
                activity.showScreen("salvos");
                return;
            case 2:
                TextView statusView = (TextView)payload;
                // The status text is set here on the UI thread, and RenewalTask mode 1 does the
                // work on backgroundExecutor.
                statusView.setText("Cancelando a renovação...");
                activity.backgroundExecutor.execute(
                        new RenewalTask(
                            activity,
                            statusView,
                            1
                        )
                );
                return;
            case 3:
                FamilyProfile profile = (FamilyProfile)payload;
                SQLiteOpenHelper helper = activity.familyData;
                String childId = profile.id;
                // Other code that synchronizes on familyData waits until both deletes have
                // finished.
                synchronized (helper) {
                    SQLiteDatabase database = helper.getWritableDatabase();
                    // One transaction covers both deletes. If either throws, endTransaction in
                    // finally runs without setTransactionSuccessful, and both deletes are rolled
                    // back.
                    database.beginTransaction();
                    try {
                        database.delete(
                            "family_events",
                            "child_id = ?",
                            new String[]{ childId }
                        );
                        database.delete(
                            "family_profiles",
                            "id = ?",
                            new String[]{ childId }
                        );
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
                // If the deleted profile was the active child or the value in diaryChildFilter, that
                // reference is cleared before reloading.
                if (profile.id.equals(activity.prefs.getString("active_family_child_id", ""))) {
                    activity.prefs.edit().remove("active_family_child_id").apply();
                }
                if (profile.id.equals(activity.diaryChildFilter)) {
                    activity.diaryChildFilter = "";
                }
                activity.reloadCurrentScreen();
                return;
            case 4:
                // Consent is saved before the payload Runnable runs, so the flag is already set
                // when the deferred task starts.
                activity.prefs.edit().putBoolean("ai_privacy_accepted", true).apply();
                ((Runnable)payload).run();
                return;
            default:
                // The restore runs on a new Thread of its own, not on backgroundExecutor.
                // BackupRestoreTask receives the JSON payload and mode 1.
                new Thread(
                    new BackupRestoreTask(
                        activity,
                        (JSONObject)payload,
                        1
                    )
                ).start();
                return;
        }
    }
}
