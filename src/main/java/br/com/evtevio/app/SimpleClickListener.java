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

/**
 * One listener for many buttons. The action selects the behaviour, and any value past 28 resets
 * the session and opens the conversation.
 */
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
                MainActivity mainActivity = this.activity;
                // Stores the tradition explicitly, writing the default when none has been chosen
                // yet.
                mainActivity.prefs.edit().putString("tradition", mainActivity.prefs.getString("tradition", "Cristã ampla")).apply();
                mainActivity.showOnboardingStep(3);
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                // 9 is 0b1001, setting bits 0 and 3: two reminder days, at 20:00.
                mainActivity2.prefs.edit().putInt("family_reminder_days", 9).putInt("family_reminder_hour", 20).putInt("family_reminder_minute", 0).apply();
                mainActivity2.finishOnboarding();
                // Reminders are enabled after onboarding ends, with the defaults above already
                // saved.
                mainActivity2.enableFamilyReminders();
                return;
            case 2:
                this.activity.finishOnboarding();
                return;
            case 3:
                MainActivity mainActivity3 = this.activity;
                EditText editText = mainActivity3.inputField;
                // Ignored while waitingForReply or when there is no input field. Blank text sends nothing.
                if (editText != null && !mainActivity3.waitingForReply) {
                    String question = editText.getText().toString().trim();
                    if (!question.isEmpty()) {
                        // The field and the draft are cleared before the question is handed on.
                        mainActivity3.inputField.setText("");
                        mainActivity3.draftMessage = "";
                        if (!mainActivity3.waitingForReply) {
                            mainActivity3.runWithPrivacyCheck(new TextTaskRunnable(mainActivity3, question, 1));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                MainActivity mainActivity4 = this.activity;
                // Opens with a null key. Action 9 opens the same title with UiActionRunnable 1
                // instead of 3.
                mainActivity4.showReflectionDialog("Momento em família", null, new UiActionRunnable(mainActivity4, 3));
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
                MainActivity mainActivity14 = this.activity;
                // Item ids 1 and 2 are the ones OverflowMenuListener receives.
                PopupMenu menu = new PopupMenu(mainActivity14, v);
                menu.getMenu().add(0, 1, 0, "Ver guia completo deste assunto");
                menu.getMenu().add(0, 2, 1, "Começar outra conversa");
                menu.setOnMenuItemClickListener(new OverflowMenuListener(mainActivity14));
                menu.show();
                return;
            case 9:
                MainActivity mainActivity5 = this.activity;
                mainActivity5.showReflectionDialog("Momento em família", null, new UiActionRunnable(mainActivity5, 1));
                return;
            case 10:
                this.activity.showAddProfileDialog();
                return;
            case 11:
                MainActivity mainActivity6 = this.activity;
                mainActivity6.openExternalLink("https://www.familyapp.example/privacidade.html", "Política de privacidade");
                return;
            case 12:
                MainActivity mainActivity7 = this.activity;
                mainActivity7.openExternalLink("https://www.familyapp.example/termos.html", "Termos de serviço");
                return;
            case 13:
                MainActivity mainActivity8 = this.activity;
                LinearLayout content = new LinearLayout(mainActivity8);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(mainActivity8.dp(20), mainActivity8.dp(6), mainActivity8.dp(20), mainActivity8.dp(4));
                content.addView(mainActivity8.buildBodyText(13, Colors.TEXT_MUTED, "O arquivo contém o diário e os perfis. Ele será criptografado com uma senha escolhida por você; guarde essa senha, pois não há como recuperá-la."), mainActivity8.marginParams(0, 0, 0, 12));
                EditText password = mainActivity8.buildTextField("Senha (mínimo 12 caracteres)");
                EditText confirm = mainActivity8.buildTextField("Repita a senha");
                content.addView(password, mainActivity8.marginParams(0, 0, 0, 10));
                content.addView(confirm);
                // Both password fields are passed to BackupDialogListener action 1.
                new AlertDialog.Builder(mainActivity8, MainActivity.alertThemeId()).setTitle("Criar backup protegido").setView(content).setNegativeButton("Cancelar", (DialogInterface.OnClickListener) null).setPositiveButton("Continuar", new BackupDialogListener(mainActivity8, password, confirm, 1)).show();
                return;
            case 14:
                MainActivity mainActivity9 = this.activity;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                // Any MIME type is offered in the picker.
                intent.setType("*/*");
                try {
                    // The picked document arrives in onActivityResult under request code 7402.
                    mainActivity9.startActivityForResult(intent, 7402);
                    return;
                } catch (ActivityNotFoundException ex) {
                    // Thrown when no app handles OPEN_DOCUMENT.
                    Toast.makeText(mainActivity9, "Não há um seletor de arquivos disponível neste aparelho.", Toast.LENGTH_LONG).show();
                    return;
                }
            case 15:
                MainActivity mainActivity10 = this.activity;
                // Only the positive button proceeds, through SettingsActionListener action 0.
                new AlertDialog.Builder(mainActivity10, MainActivity.alertThemeId()).setTitle("Apagar os dados salvos neste aparelho?").setMessage("Remove guias salvos, progresso, preferências e sai da conta Google neste aparelho. A cota e a assinatura ficam ligadas à conta e podem ser recuperadas quando você entrar novamente. Não apaga dados já enviados ao servidor, à OpenAI ou ao Mercado Pago.").setNegativeButton("Cancelar", (DialogInterface.OnClickListener) null).setPositiveButton("Apagar tudo", new SettingsActionListener(0, mainActivity10)).show();
                return;
            case 16:
                this.activity.showScreen("biblioteca");
                return;
            case 17:
                // Only increments; there is no bound and no redraw here.
                this.activity.typewriterGeneration++;
                return;
            case 18:
                MainActivity mainActivity11 = this.activity;
                // Flips bedtime mode and redraws the story screen with the new value.
                boolean enabled = !mainActivity11.prefs.getBoolean("family_bedtime_mode", false);
                mainActivity11.prefs.edit().putBoolean("family_bedtime_mode", enabled).apply();
                mainActivity11.showScreen("historia");
                return;
            case 19:
                MainActivity mainActivity12 = this.activity;
                // While a timer exists, repeat taps do nothing. The deadline is now plus 600000
                // ms, which is ten minutes.
                if (mainActivity12.countdownTimer == null) {
                    mainActivity12.timerEnd = System.currentTimeMillis() + 600000L;
                    mainActivity12.countdownTimer = new SessionTimer(mainActivity12).start();
                    mainActivity12.showScreen("culto");
                    return;
                }
                return;
            case 20:
                // Raised here without limit; action 21 lowers it. The screen is redrawn after each
                // change.
                this.activity.worshipStep++;
                this.activity.showScreen("culto");
                return;
            case 21:
                // Never drops below 0.
                this.activity.worshipStep = Math.max(0, this.activity.worshipStep - 1);
                this.activity.showScreen("culto");
                return;
            case 22:
                MainActivity mainActivity13 = this.activity;
                // Keyed by the current week, so completion is recorded once per week.
                mainActivity13.persistValue("worship_complete", Integer.toString(MainActivity.currentWeekKey()));
                Toast.makeText(mainActivity13, "Momento registrado neste aparelho.", Toast.LENGTH_SHORT).show();
                mainActivity13.showScreen("culto");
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
                // The session is reset first, so the conversation screen is drawn from the cleared
                // state.
                this.activity.resetSession();
                this.activity.showScreen("conversar");
                return;
        }
    }
}
