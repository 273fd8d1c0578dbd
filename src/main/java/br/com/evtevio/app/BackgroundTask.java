/*
 * Runs one of several backup and subscription steps, chosen by kind, with primary and secondary
 * carrying the inputs for that step. Kind 0 decrypts a backup and hands the parsed JSON to
 * BackupRestoreTask on the UI thread. Kind 1 encrypts the family data and posts a kind 3 task back
 * to the UI thread, which keeps the ciphertext in activity.pendingBackup and opens a save-file
 * picker. Kind 2 opens the checkout URL, and any other kind shows the activated plan. Kinds 0 and
 * 1 reach the UI through runOnUiThread, while the others touch views and start activities
 * directly.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the branch of run: values 0 to 3 have their own cases, and every other value falls
     * to the plan-activated branch.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * The types of primary and secondary depend on kind and are cast inside each case; the two
     * constructors fill them in opposite argument order.
     */
    public final Object primary;
    public final Object secondary;

    /**
     * Takes primary before secondary, the reverse of the five-argument constructor.
     */
    public BackgroundTask(MainActivity activity, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
                switch (kind) {
            case 0: {
                // Kind 0: primary is the encrypted backup and secondary the passphrase.
                byte[] data2 = (byte[]) primary;
                char[] passphrase2 = (char[]) secondary;
                JSONObject backup;
                try {
                    // Any failure in decrypting or parsing the JSON lands in the catch, which
                    // wipes both inputs and posts UiActionRunnable kind 7 instead of restoring.
                    byte[] plain = BackupCrypto.decrypt(data2, passphrase2);
                    backup = new JSONObject(new String(plain, StandardCharsets.UTF_8));
                    Arrays.fill(plain, (byte) 0);
                } catch (Exception ignored) {
                    Arrays.fill(passphrase2, '\0');
                    Arrays.fill(data2, (byte) 0);
                    activity.runOnUiThread(new UiActionRunnable(activity, 7));
                    return;
                }
                // Zeroes the same arrays the caller passed in, so they are empty once this task
                // has run.
                Arrays.fill(passphrase2, '\0');
                Arrays.fill(data2, (byte) 0);
                activity.runOnUiThread(new BackupRestoreTask(activity, backup, 0));
                break;
            }
            case 1: {
                // Kind 1: primary is the dialog and secondary the passphrase.
                char[] passphrase1 = (char[]) secondary;
                AlertDialog dialog1 = (AlertDialog) primary;
                byte[] plain1 = null;
                try {
                    JSONObject backup1 = activity.familyData.toBackupJson();
                    plain1 = backup1.toString().getBytes(StandardCharsets.UTF_8);
                    byte[] encrypted1 = BackupCrypto.encrypt(plain1, passphrase1);
                    Arrays.fill(passphrase1, '\0');
                    Arrays.fill(plain1, (byte) 0);
                    // The five-argument constructor takes secondary first, so this stores dialog1
                    // as secondary and encrypted1 as primary, which is the layout case 3 reads.
                    activity.runOnUiThread(new BackgroundTask(activity, dialog1, encrypted1, 3, false));
                    return;
                } catch (Exception ignored1) {
                    Arrays.fill(passphrase1, '\0');
                    if (plain1 != null) Arrays.fill(plain1, (byte) 0);
                    // On error the same dialog goes to Holder.ScrollRunnable kind 10.
                    activity.runOnUiThread(new Holder.ScrollRunnable(activity, dialog1, 10));
                    return;
                } finally {
                    // Wipe the passphrase and plain backup also when an error escapes.
                    Arrays.fill(passphrase1, '\0');
                    if (plain1 != null) Arrays.fill(plain1, (byte) 0);
                }
            }
            case 2: {
                // Kind 2: secondary holds the status with the checkout URL, and primary holds the
                // summary view.
                SubscriptionStatus status1 = (SubscriptionStatus) secondary;
                // Cleared first, so the flag is reset even when starting the browser throws.
                activity.checkoutRunning = false;
                TextView summary4 = (TextView) primary;
                // The text is set only while the view is still attached to a window.
                if (MainActivity.isViewAttached(summary4)) {
                    summary4.setText("Finalize a assinatura na página segura do Mercado Pago. Depois, volte ao Raízes para atualizar o plano.");
                }
                try {
                    // Any exception from starting the VIEW intent is shown as a toast rather than
                    // propagated.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(status1.checkoutUrl)));
                } catch (Exception ignored4) {
                    Toast.makeText(activity, "Não consegui abrir o checkout do Mercado Pago.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 3: {
                // Kind 3: as built in case 1, secondary is the dialog and primary the ciphertext.
                AlertDialog dialog = (AlertDialog) secondary;
                byte[] encrypted = (byte[]) primary;
                dialog.dismiss();
                // The ciphertext waits in pendingBackup until request 7401 returns. If no picker
                // exists, it is wiped and cleared at once.
                activity.pendingBackup = encrypted;
                Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                create.addCategory(Intent.CATEGORY_OPENABLE);
                create.setType("application/octet-stream");
                create.putExtra(Intent.EXTRA_TITLE, "raizes-diario.backup");
                try {
                    // The picker's result comes back to the activity's onActivityResult with
                    // request code 7401.
                    activity.startActivityForResult(create, 7401);
                } catch (ActivityNotFoundException ignored3) {
                    Arrays.fill(activity.pendingBackup, (byte) 0);
                    activity.pendingBackup = null;
                    Toast.makeText(activity, "Não há um seletor de arquivos disponível neste aparelho.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                // Any other kind: secondary is the quota and primary the summary view. The toast
                // shows even when the view is detached.
                PlanQuota quota = (PlanQuota) secondary;
                TextView summary = (TextView) primary;
                if (MainActivity.isViewAttached(summary)) summary.setText(MainActivity.buildSubscriptionSummary(quota));
                Toast.makeText(activity, "Plano " + quota.planName + " ativado.", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Fills the same fields as the first constructor but takes secondary before primary; the
     * boolean is never read.
     */
    public BackgroundTask(MainActivity activity, Object secondary, Object primary, int kind, boolean z) {
        this.kind = kind;
        this.activity = activity;
        this.secondary = secondary;
        this.primary = primary;
    }
}
