/*
 * Click handler whose action field picks one of six account or settings flows in MainActivity,
 * each given the same TextView to pass along. The flows are: reminder time picker, sign-in, plan
 * purchase for two plan names, confirmation to cancel automatic renewal, and entry of an
 * activation code. Dialogs are built with MainActivity.alertThemeId(). Only their positive result
 * is forwarded, to ReminderTimeListener, DialogActionListener or BackupDialogListener along with
 * the TextView.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class MainButtonListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final TextView textView;

    public MainButtonListener(MainActivity mainActivity, TextView textView, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.textView = textView;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                MainActivity mainActivity = this.activity;
                TextView textView = this.textView;
                // The picker opens at the stored reminder time, defaulting to 20:00, in 24-hour
                // mode. The chosen time goes to ReminderTimeListener.
                new TimePickerDialog(mainActivity, new ReminderTimeListener(mainActivity, textView), mainActivity.prefs.getInt("family_reminder_hour", 20), mainActivity.prefs.getInt("family_reminder_minute", 0), true).show();
                return;
            case 1:
                // This is the same call the plan buttons make when signed out, but with no plan
                // name.
                this.activity.requestGoogleCredential(this.textView, null);
                return;
            case 2:
                MainActivity mainActivity2 = this.activity;
                TextView textView2 = this.textView;
                // An empty session token means no session, so the credential request receives the
                // plan name "bencao" instead. With a token, the subscription dialog opens
                // directly. Case 3 repeats this with "sabedoria".
                if (!mainActivity2.getSessionToken().isEmpty()) {
                    mainActivity2.showSubscriptionDialog(textView2, "bencao");
                    return;
                } else {
                    mainActivity2.requestGoogleCredential(textView2, "bencao");
                    return;
                }
            case 3:
                MainActivity mainActivity3 = this.activity;
                TextView textView3 = this.textView;
                if (!mainActivity3.getSessionToken().isEmpty()) {
                    mainActivity3.showSubscriptionDialog(textView3, "sabedoria");
                    return;
                } else {
                    mainActivity3.requestGoogleCredential(textView3, "sabedoria");
                    return;
                }
            case 4:
                MainActivity mainActivity4 = this.activity;
                TextView textView4 = this.textView;
                // The negative button has a null listener and only dismisses. Only the positive
                // button runs DialogActionListener action 2 with the TextView.
                new AlertDialog.Builder(mainActivity4, MainActivity.alertThemeId()).setTitle("Cancelar renovação automática?").setMessage("O Mercado Pago não fará novas cobranças depois do cancelamento. O plano pago continua disponível até o fim do período já confirmado.").setNegativeButton("Manter assinatura", (DialogInterface.OnClickListener) null).setPositiveButton("Cancelar renovação", new DialogActionListener(mainActivity4, textView4, 2)).show();
                return;
            default:
                MainActivity mainActivity5 = this.activity;
                TextView textView5 = this.textView;
                // Code entry field: single line, at most 64 characters, padded 12 dp horizontally
                // and 10 dp vertically. When Ativar is pressed, BackupDialogListener action 0
                // receives the field and the TextView.
                EditText input = new EditText(mainActivity5);
                input.setSingleLine(true);
                input.setHint("RAIZES-BENCAO-…");
                // CAP_CHARACTERS only asks the keyboard for capitals; lower-case text that gets
                // typed is not converted.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                input.setPadding(mainActivity5.dp(12), mainActivity5.dp(10), mainActivity5.dp(12), mainActivity5.dp(10));
                new AlertDialog.Builder(mainActivity5, MainActivity.alertThemeId()).setTitle("Ativar plano").setMessage("Digite o código recebido para ativar Bênção ou Sabedoria neste aparelho.").setView(input).setNegativeButton("Cancelar", (DialogInterface.OnClickListener) null).setPositiveButton("Ativar", new BackupDialogListener(mainActivity5, input, textView5, 0)).show();
                return;
        }
    }
}
