/*
 * Runs a backup restore in two steps chosen by mode. Mode 0 asks the user to confirm replacing the
 * current profiles and records. Any other mode performs the restore and reports the outcome on the
 * UI thread.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;

import org.json.JSONObject;

public final class BackupRestoreTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject backup;

    public BackupRestoreTask(MainActivity a, JSONObject b, int m) { activity = a; backup = b; mode = m; }

    @Override public void run() {
        MainActivity activity = this.activity;
        JSONObject backup = this.backup;
        switch (mode) {
            case 0: {
                new AlertDialog.Builder(activity, MainActivity.alertThemeId()).setTitle("Substituir o diário atual?")
                        .setMessage("Os perfis e registros atuais deste aparelho serão substituídos pelo conteúdo do backup.")
                        .setNegativeButton("Cancelar", null)
                        .setPositiveButton("Restaurar", new DialogActionListener(activity, backup, 5)).show();
                return;
            }
            default: {
                try {
                    // The restore runs on the calling thread. Success posts UI action 9, and any
                    // exception from the restore posts action 10 instead, so exactly one of them
                    // is posted.
                    activity.familyData.restore(backup);
                    activity.runOnUiThread(new UiActionRunnable(activity, 9));
                } catch (Exception e) {
                    activity.runOnUiThread(new UiActionRunnable(activity, 10));
                }
                return;
            }
        }
    }
}
