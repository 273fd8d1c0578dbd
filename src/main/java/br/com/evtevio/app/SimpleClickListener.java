/*
 * One click listener class serves many MainActivity buttons, with the action field choosing the
 * handler. Many cases navigate with showScreen by screen name, some after updating prefs or
 * activity counters. Others open dialogs, a popup menu or a document picker whose results go to
 * other listener classes. Onboarding steps, sending a chat question, backup, wiping data and the
 * worship timer are all handled here.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

public final class SimpleClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public SimpleClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                // Re-saves the current tradition, or "Cristã ampla" if none is stored, so the key
                // is set before step 3 is shown.
                activity.prefs.edit().putString("tradition", activity.prefs.getString("tradition", "Cristã ampla")).apply();
                activity.showOnboardingStep(3);
                return;
            case 1:
                // 9 is binary 1001: bits 0 and 3, two days, within the one-to-three range
                // ReminderToggleListener accepts. The reminder time defaults to 20:00, and
                // onboarding finishes before reminders are enabled.
                activity.prefs.edit().putInt("family_reminder_days", 9).putInt("family_reminder_hour", 20).putInt("family_reminder_minute", 0).apply();
                activity.finishOnboarding();
                activity.enableFamilyReminders();
                return;
            case 2:
                // Finishes onboarding without writing any reminder prefs.
                this.activity.finishOnboarding();
                return;
            case 3:
                EditText editText = activity.inputField;
                // Ignored while waitingForReply or when there is no input field. Blank text sends nothing.
                if (editText != null && !activity.waitingForReply) {
                    String question = editText.getText().toString().trim();
                    if (!question.isEmpty()) {
                        // The field and draftMessage are cleared before the question is passed to
                        // runWithPrivacyCheck, not after a reply.
                        activity.inputField.setText("");
                        activity.draftMessage = "";
                        if (!activity.waitingForReply) {
                            // TextTaskRunnable action 1 receives the trimmed question.
                            activity.runWithPrivacyCheck(new TextTaskRunnable(activity, question, 1));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // Cases 4 and 9 open the same titled dialog with no key and differ only in the
                // UiActionRunnable action passed in: 3 here, 1 there.
                activity.showReflectionDialog("Momento em família", null, new UiActionRunnable(activity, 3));
                return;
            case 5:
                this.activity.showScreen("diario");
                return;
            case 6:
                this.activity.showScreen("salvos");
                return;
            case 7:
                this.activity.showScreen("conversar");
                return;
            case 8:
                // Item ids 1 and 2 are the ones OverflowMenuListener receives.
                PopupMenu menu = new PopupMenu(activity, v);
                menu.getMenu().add(0, 1, 0, "Ver guia completo deste assunto");
                menu.getMenu().add(0, 2, 1, "Começar outra conversa");
                menu.setOnMenuItemClickListener(new OverflowMenuListener(activity));
                menu.show();
                return;
            case 9:
                activity.showReflectionDialog("Momento em família", null, new UiActionRunnable(activity, 1));
                return;
            case 10:
                this.activity.showAddProfileDialog();
                return;
            case 11:
                // Cases 11 and 12 pass a page address and a dialog title to openExternalLink.
                activity.openExternalLink("https://www.familyapp.example/privacidade.html", "Política de privacidade");
                return;
            case 12:
                activity.openExternalLink("https://www.familyapp.example/termos.html", "Termos de serviço");
                return;
            case 13:
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(activity.dp(20), activity.dp(6), activity.dp(20), activity.dp(4));
                // The backup dialog holds explanatory text, then password and confirmation fields.
                // When Continuar is pressed, BackupDialogListener action 1 receives both fields.
                content.addView(activity.buildBodyText(13, Colors.TEXT_MUTED, "O arquivo contém o diário e os perfis. Ele será criptografado com uma senha escolhida por você; guarde essa senha, pois não há como recuperá-la."), activity.marginParams(0, 0, 0, 12));
                EditText password = activity.buildTextField("Senha (mínimo 12 caracteres)");
                EditText confirm = activity.buildTextField("Repita a senha");
                content.addView(password, activity.marginParams(0, 0, 0, 10));
                content.addView(confirm);
                new AlertDialog.Builder(activity, MainActivity.alertThemeId()).setTitle("Criar backup protegido").setView(content).setNegativeButton("Cancelar", (DialogInterface.OnClickListener) null).setPositiveButton("Continuar", new BackupDialogListener(activity, password, confirm, 1)).show();
                return;
            case 14:
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                try {
                    activity.startActivityForResult(intent, 7402);
                    return;
                } catch (ActivityNotFoundException ex) {
                    // Without a document picker, startActivityForResult throws
                    // ActivityNotFoundException, and a toast is shown instead.
                    Toast.makeText(activity, "Não há um seletor de arquivos disponível neste aparelho.", Toast.LENGTH_LONG).show();
                    return;
                }
            case 15:
                // Only "Apagar tudo" runs SettingsActionListener action 0; Cancelar just
                // dismisses.
                new AlertDialog.Builder(activity, MainActivity.alertThemeId()).setTitle("Apagar os dados salvos neste aparelho?").setMessage("Remove guias salvos, progresso, preferências e sai da conta Google neste aparelho. A cota e a assinatura ficam ligadas à conta e podem ser recuperadas quando você entrar novamente. Não apaga dados já enviados ao servidor, à OpenAI ou ao Mercado Pago.").setNegativeButton("Cancelar", (DialogInterface.OnClickListener) null).setPositiveButton("Apagar tudo", new SettingsActionListener(0, activity)).show();
                return;
            case 16:
                this.activity.showScreen("biblioteca");
                return;
            case 17:
                // Only increments the counter; nothing is redrawn here.
                this.activity.typewriterGeneration++;
                return;
            case 18:
                // Flips the stored bedtime flag (default false), then redraws the story screen.
                boolean enabled = !activity.prefs.getBoolean("family_bedtime_mode", false);
                activity.prefs.edit().putBoolean("family_bedtime_mode", enabled).apply();
                activity.showScreen("historia");
                return;
            case 19:
                // The timer starts only when none exists. The end time is now plus 600000 ms (10
                // minutes), and clicks while countdownTimer is set do nothing.
                if (activity.countdownTimer == null) {
                    activity.timerEnd = System.currentTimeMillis() + 600000L;
                    activity.countdownTimer = new SessionTimer(activity).start();
                    activity.showScreen("culto");
                    return;
                }
                return;
            case 20:
                this.activity.worshipStep++;
                this.activity.showScreen("culto");
                return;
            case 21:
                // Stepping back stops at 0. Both step buttons redraw the worship screen after
                // changing worshipStep.
                this.activity.worshipStep = Math.max(0, this.activity.worshipStep - 1);
                this.activity.showScreen("culto");
                return;
            case 22:
                // Stores the current week key as text under worship_complete to mark this week's
                // moment as done.
                activity.persistValue("worship_complete", Integer.toString(MainActivity.currentWeekKey()));
                Toast.makeText(activity, "Momento registrado neste aparelho.", Toast.LENGTH_SHORT).show();
                activity.showScreen("culto");
                return;
            case 23:
                this.activity.showScreen("culto");
                return;
            case 24:
                this.activity.showScreen("historia");
                return;
            case 25:
                this.activity.showScreen("versiculo");
                return;
            case 26:
                this.activity.showScreen("oracao");
                return;
            case 27:
                this.activity.showScreen("desafio");
                return;
            case 28:
                this.activity.showScreen("conversar");
                return;
            default:
                // Any other action resets the session first, then shows the conversation screen.
                this.activity.resetSession();
                this.activity.showScreen("conversar");
                return;
        }
    }
}
