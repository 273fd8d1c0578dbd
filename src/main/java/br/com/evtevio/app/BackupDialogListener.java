/*
 * One listener serves three dialogs, chosen by mode. Mode 0 submits an activation code, and mode 1
 * checks a new backup password against its confirmation before encryption starts. Any other mode
 * starts a background task with a byte payload and the typed password. The meaning of extra
 * depends on mode: a status TextView for 0, the confirmation EditText for 1, and a byte array
 * otherwise. Work that passes validation runs off the UI thread, through the activity's runAsync
 * or a new Thread.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public final class BackupDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final MainActivity activity;

    public final EditText inputField;

    public final Object extra;

    public BackupDialogListener(MainActivity activity, EditText inputField, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.inputField = inputField;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity act = activity;
        Object extra = this.extra;
        EditText inputField = this.inputField;
        switch (mode) {
            case 0:
                String activationCode = inputField.getText().toString().trim();
                if (activationCode.isEmpty()) {
                    Toast.makeText(act, "Digite o código de ativação.", Toast.LENGTH_SHORT).show();
                } else {
                    // extra is cast according to mode, so building this listener with the wrong
                    // object type for a mode throws ClassCastException here.
                    TextView statusLabel = (TextView) extra;
                    act.runAsync(new GoogleSignInCallback(act, activationCode, statusLabel, 0));
                }
                break;
            case 1:
                char[] password = inputField.getText().toString().toCharArray();
                char[] confirmation = ((EditText) extra).getText().toString().toCharArray();
                boolean same = Arrays.equals(password, confirmation);
                // Wipe the confirmation copy right away; the password itself is wiped on failure or handed to the task
                Arrays.fill(confirmation, (char) 0);
                // The mismatch check wins over length. Two different entries report the mismatch
                // message, while two equal 11-character entries report the 12-character rule.
                // Exactly 12 characters passes.
                if (!same || password.length < 12) {
                    Arrays.fill(password, (char) 0);
                    Toast.makeText(act, same ? "Use uma senha com pelo menos 12 caracteres." : "As senhas não conferem.", Toast.LENGTH_LONG).show();
                    break;
                }
                // The wait dialog cannot be cancelled, and this code never dismisses it; it is
                // handed to the task along with the password array.
                ProgressBar progress = new ProgressBar(act);
                Dialog waitDialog = new AlertDialog.Builder(act, MainActivity.alertThemeId()).setTitle("Preparando backup").setMessage("Criptografando o diário neste aparelho…").setView(progress).setCancelable(false).create();
                waitDialog.show();
                new Thread(new BackgroundTask(act, password, waitDialog, 1, false)).start();
                break;
            default:
                // This mode does no emptiness or length check on the password before starting the
                // task.
                char[] password2 = inputField.getText().toString().toCharArray();
                byte[] payload = (byte[]) extra;
                new Thread(new BackgroundTask(act, payload, password2, 0)).start();
                break;
        }
    }
}
