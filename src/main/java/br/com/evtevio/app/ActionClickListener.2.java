package br.com.evtevio.app;

import android.view.View;
import android.widget.Toast;

/**
 * Dispatches a tapped view to one fixed behaviour chosen by the action code given at construction.
 * Codes 0–28 have their own branches, and any other code finishes the age step of onboarding.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ActionClickListener ( MainActivity activity, int action ) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                // Surrounding whitespace is dropped, so a question made only of spaces counts as
                // empty.
                String question = activity.searchField.getText().toString().trim();
                // An empty question starts no task. The user gets a short toast (duration 0) and
                // focus returns to the field so they can type.
                if (question.isEmpty()) {
                    Toast.makeText(activity, "Conte um pouco do que aconteceu.", 0).show();
                    activity.searchField.requestFocus();
                    return;
                }
                view.performHapticFeedback(1);
                activity.hideKeyboard();
                // The question task goes through the privacy check, so it runs only once the check
                // lets it through.
                activity.runWithPrivacyCheck(new TextTaskRunnable(activity, question, 0));
                return;
            case 1:
                activity.showScreen("biblioteca");
                return;
            case 2:
                new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId())
                    .setTitle("Pergunta na tela inicial")
                    .setMessage("Na tela inicial do Android, toque e mantenha pressionado um espaço vazio. Abra Widgets, procure Raízes e arraste Pergunta do dia para a tela.")
                    .setPositiveButton("Entendi", null)
                    .show();
                return;
            case 3:
                activity.showScreen("lembretes");
                return;
            case 4:
                activity.showScreen("conversar");
                return;
            case 5:
                activity.showScreen("pergunta");
                return;
            case 6:
                activity.prefs.edit().remove("active_family_child_id").apply();
                Toast.makeText(activity, "Os próximos registros serão da família toda.", 0).show();
                activity.reloadCurrentScreen();
                return;
            case 7:
                activity.showAddProfileDialog();
                return;
            case 8:
                activity.showReflectionDialog("Momento em família", null, new UiActionRunnable(activity, 8));
                return;
            case 9:
                new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId())
                    .setTitle("Apagar guias salvos?")
                    .setMessage("Essa ação remove os guias guardados neste aparelho.")
                    .setNegativeButton("Cancelar", null)
                    .setPositiveButton("Apagar", new SettingsActionListener(1, activity))
                    .show();
                return;
            case 10:
                // When busy is set, this clears it and returns to the chat screen directly.
                // Otherwise it opens the "conversar" screen.
                if (activity.busy) {
                    activity.busy = false;
                    activity.showChatScreen();
                    return;
                }
                activity.showScreen("conversar");
                return;
            case 11:
                activity.showScreen("conversar");
                return;
            case 12:
                // Pause reminders for one week
                activity.prefs.edit().putLong("family_reminder_pause_until", System.currentTimeMillis() + 604800000L).apply();
                // Reminders are rescheduled after the pause time is written, so the scheduler sees
                // the new value. One week is 7 × 24 × 3600 × 1000 = 604,800,000 ms.
                AppUtils.scheduleFamilyReminder(activity);
                Toast.makeText(activity, "Lembretes pausados por uma semana.", 0).show();
                activity.reloadCurrentScreen();
                return;
            case 13:
                activity.openNotificationSettings();
                return;
            case 14:
                activity.showScreen("conversar");
                return;
            case 15:
                new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId())
                    .setTitle("Sair da conta Google?")
                    .setMessage("A assinatura e a cota continuarão guardadas nessa conta. Você poderá recuperá-las entrando novamente.")
                    .setNegativeButton("Cancelar", null)
                    .setPositiveButton("Sair", new SettingsActionListener(6, activity))
                    .show();
                return;
            case 16:
                activity.showScreen("plano");
                return;
            case 17:
                // The stored tradition is matched against the first four traditionOptions, so that
                // array must hold at least four entries. An unmatched or missing value preselects
                // index 0.
                String currentTradition = activity.prefs.getString("tradition", "Cristã ampla");
                int initialIndex = 0;
                for (int i = 0; i < 4; i++) {
                    if (MainActivity.traditionOptions[i].equals(currentTradition)) {
                        initialIndex = i;
                    }
                }
                android.app.AlertDialog.Builder tradBuilder = new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId());
                tradBuilder.setTitle("Tradição cristã");
                // The dialog's selection handling is left to SettingsActionListener code 2.
                tradBuilder.setSingleChoiceItems(MainActivity.traditionOptions, initialIndex, new SettingsActionListener(2, activity));
                tradBuilder.setNegativeButton("Cancelar", null);
                tradBuilder.show();
                return;
            case 18:
                String[] themeValues = {"light", "dark", "auto"};
                String[] themeLabels = {"Claro", "Escuro", "Automático (segue o sistema)"};
                // Theme values and labels are parallel arrays. The stored "theme_mode" value picks
                // the preselected row, and an unknown value falls back to row 0 ("light").
                String currentTheme = activity.prefs.getString("theme_mode", "light");
                int initialThemeIndex = 0;
                for (int i = 0; i < 3; i++) {
                    if (themeValues[i].equals(currentTheme)) {
                        initialThemeIndex = i;
                    }
                }
                android.app.AlertDialog.Builder themeBuilder = new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId());
                themeBuilder.setTitle("Aparência");
                // DialogActionListener code 0 gets the value array, so it can map the chosen row
                // index back to a stored value.
                themeBuilder.setSingleChoiceItems(themeLabels, initialThemeIndex, new DialogActionListener(activity, themeValues, 0));
                themeBuilder.setNegativeButton("Cancelar", null);
                themeBuilder.show();
                return;
            case 19:
                activity.showScreen("lembretes");
                return;
            case 20:
                activity.showScreen("privacidade");
                return;
            case 21:
                activity.showScreen("historia");
                return;
            case 22:
                activity.showScreen("versiculo");
                return;
            case 23:
                activity.showScreen("oracao");
                return;
            case 24:
                activity.showScreen("desafio");
                return;
            case 25:
                activity.showScreen("culto");
                return;
            case 26:
                activity.showScreen("ajustes");
                return;
            case 27:
                activity.finishOnboarding();
                return;
            case 28:
                activity.showOnboardingStep(1);
                return;
            // Every code not handled above lands here. It saves the in-memory selectedAge as "age"
            // and moves to onboarding step 2.
            default:
                activity.prefs.edit().putString("age", activity.selectedAge).apply();
                activity.showOnboardingStep(2);
                return;
        }
    }
}
