/*
 * Turns taps into app actions chosen by an integer code given at construction. Built with a chat
 * Message, code 0 opens a dialog for reporting that reply. Every other code either opens the plans
 * screen for a locked message or asks again for a reply to the last visible user message. Built
 * without a message, onClick hands off to onActionClick, where each code opens a screen or dialog,
 * edits preferences, or moves through onboarding. All work goes through the shared MainActivity,
 * and the retry path reads and updates its messages list, waitingForReply flag and chatGeneration
 * counter.
 */
package br.com.evtevio.app;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Action 0 opens the report dialog for one reply; any other action retries the last user message
 * or opens the plans screen. Built without a message, the action code picks one fixed behaviour.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch. Its meaning depends on the constructor used: with a null state it is read
     * as an onActionClick code.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * The message the tap refers to. Null selects the onActionClick codes.
     */
    public final Message state;

    public ActionClickListener(MainActivity activity, Message state, int action) {
        this.action = action;
        this.activity = activity;
        this.state = state;
    }

    public ActionClickListener ( MainActivity activity, int action ) {
        this.action = action;
        this.activity = activity;
        this.state = null;
    }

    @Override
    public void onClick(View v) {
        // A null state means the two-argument constructor built this listener, so the code is read
        // as an onActionClick code rather than a message action.
        if (state == null) {
            onActionClick(v);
            return;
        }
        switch (action) {
            case 0:
                final MainActivity activity = this.activity;
                final Message state = this.state;
                // reasonLabels and reasonValues are paired by index and handed to the submit
                // listener side by side, so both must keep the same length and order. For example,
                // the third label pairs with "tradicao".
                final String[] reasonLabels = {"Conteúdo ofensivo ou perigoso", "Orientação incorreta ou inadequada", "Não respeita minha fé ou tradição", "Outro motivo"};
                final String[] reasonValues = {"ofensivo", "incorreto", "tradicao", "outro"};
                // A one-element array, so the chip view, every row listener and the submit
                // listener share one mutable selection. It starts at the first label.
                final String[] selectedReason = {reasonLabels[0]};
                ScrollView form = new ScrollView(activity);
                LinearLayout column = Layouts.LayoutBuilder.column(activity, 1);
                column.setPadding(activity.dp(20), activity.dp(8), activity.dp(20), activity.dp(4));
                TextView note = activity.buildBodyText(13, Colors.TEXT_MUTED, "Serão enviados ao suporte do Raízes: esta resposta, sua mensagem anterior e o comentário abaixo. Nenhum nome ou dado do aparelho é enviado.");
                LinearLayout.LayoutParams noteParams = activity.marginParams(0, 0, 0, 14);
                column.addView(note, noteParams);
                final Holder.ChipView reasons = new Holder.ChipView(6, selectedReason);
                final LinearLayout reasonList = Layouts.LayoutBuilder.column(activity, 1);
                // Builds one tappable row per reason. Each row's click listener receives the chip
                // view built on the shared selection, its own label, the whole row list and all
                // labels, with code 2.
                for (int reasonIndex = 0; reasonIndex < reasonLabels.length; reasonIndex++) {
                    String reason = reasonLabels[reasonIndex];
                    LinearLayout card = Layouts.LayoutBuilder.row(activity, 16);
                    card.setPadding(activity.dp(18), 0, activity.dp(16), 0);
                    TextView cardLabel = activity.buildLabel(16, Colors.TEXT, reason);
                    // Width 0 with weight 1 lets the label take whatever row width the 24 dp icon
                    // leaves. The -2 height is WRAP_CONTENT.
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    card.addView(cardLabel, labelParams);
                    View cardIcon = activity.createTintedIcon(2131230856, Colors.ICON);
                    cardIcon.setPadding(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(5));
                    card.addView(cardIcon, new LinearLayout.LayoutParams(activity.dp(24), activity.dp(24)));
                    card.setOnClickListener(new CheckoutClickListener(activity, reasons, reason, reasonList, reasonLabels, 2));
                    LinearLayout.LayoutParams cardParams = activity.makeMarginParams(-1, activity.dp(54), 0, 0, 0, 8);
                    reasonList.addView(card, cardParams);
                }
                // Runs once, after every row exists, passing the list and the current selection so
                // the starting choice is shown before any tap.
                activity.updateSelectedTab(reasonList, reasonLabels, selectedReason[0]);
                LinearLayout.LayoutParams listParams = activity.marginParams(0, 0, 0, 6);
                column.addView(reasonList, listParams);
                final EditText comment = new EditText(activity);
                comment.setHint("Comentário (opcional)");
                comment.setTextColor(Colors.TEXT);
                comment.setHintTextColor(Colors.HINT);
                comment.setTextSize(15.0f);
                comment.setPadding(activity.dp(14), activity.dp(10), activity.dp(14), activity.dp(10));
                comment.setMinLines(2);
                comment.setMaxLines(4);
                // Caps the optional comment at 500 characters. The filter cuts longer typed or
                // pasted text.
                comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                comment.setBackground(activity.makeRoundedBox(Colors.SURFACE, 14, Colors.BORDER, 1));
                LinearLayout.LayoutParams commentParams = activity.marginParams(0, 6, 0, 8);
                column.addView(comment, commentParams);
                form.addView(column);
                // Cancel has no listener and only closes the dialog. Send gets the labels, values,
                // shared selection, this message and the comment field itself rather than its
                // text, so what was typed can be read when the button is pressed.
                new AlertDialog.Builder(activity, MainActivity.alertThemeId()).setTitle("Sinalizar resposta").setView(form).setNegativeButton("Cancelar", null).setPositiveButton("Enviar", new SubmitDialogListener(activity, reasonLabels, selectedReason, reasonValues, state, comment)).show();
                return;
            default:
                // Any non-zero code built with a message lands here. A locked message only leads
                // to the plans screen and never retries.
                if (this.state.locked) {
                    this.activity.showScreen("plano");
                } else if (!this.activity.waitingForReply) {
                    // Drops a trailing pending entry first, so the search below starts from the
                    // last real message.
                    if (!this.activity.messages.isEmpty() && this.activity.messages.get(this.activity.messages.size() - 1).pending) {
                        this.activity.messages.remove(this.activity.messages.size() - 1);
                    }
                    // Walks back past hidden messages to find the last visible one; -1 means there
                    // is none. Example: [user A, reply B, user C, hidden D] gives index 2, user C,
                    // so a reply is requested. If the last visible message were reply B, nothing
                    // would be sent.
                    int lastVisibleMessage = this.activity.messages.size() - 1;
                    while (lastVisibleMessage >= 0 && this.activity.messages.get(lastVisibleMessage).hidden) {
                        lastVisibleMessage--;
                    }
                    if (lastVisibleMessage >= 0 && this.activity.messages.get(lastVisibleMessage).fromUser) {
                        // waitingForReply is set before the request so a second tap cannot start a parallel
                        // reply.
                        this.activity.waitingForReply = true;
                        // Each retry takes a fresh chatGeneration value and hands the same number
                        // to requestReply, after the chat screen is shown.
                        final int generation = ++this.activity.chatGeneration;
                        this.activity.showChatScreen();
                        this.activity.requestReply(generation);
                    }
                }
                return;
        }
    }

    /** The (MainActivity, int) codes: 0–28 have their own branches, and any other code finishes the age step of onboarding. */
    public final void onActionClick( View view ) {
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                // The text is trimmed, so input made only of spaces counts as empty.
                String question = activity.searchField.getText().toString().trim();
                // Empty input shows a prompt and puts focus back in the field; nothing is sent.
                if (question.isEmpty()) {
                    Toast.makeText(activity, "Conte um pouco do que aconteceu.", Toast.LENGTH_SHORT).show();
                    activity.searchField.requestFocus();
                    return;
                }
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                activity.hideKeyboard();
                // The question runs through runWithPrivacyCheck, wrapped in a TextTaskRunnable
                // rather than started directly. The haptic tick and keyboard hiding happen first.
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
                // Removing the stored child id makes later records belong to the whole family, as
                // the toast says. The current screen is then rebuilt.
                activity.prefs.edit().remove("active_family_child_id").apply();
                Toast.makeText(activity, "Os próximos registros serão da família toda.", Toast.LENGTH_SHORT).show();
                activity.reloadCurrentScreen();
                return;
            case 7:
                activity.showAddProfileDialog();
                return;
            case 8:
                activity.showReflectionDialog("Momento em família", null, new UiActionRunnable(activity, 8));
                return;
            case 9:
                // Destructive or account actions first ask for confirmation. The work runs in
                // SettingsActionListener, code 1 here and code 6 for signing out, only when the
                // positive button is pressed.
                new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId())
                    .setTitle("Apagar guias salvos?")
                    .setMessage("Essa ação remove os guias guardados neste aparelho.")
                    .setNegativeButton("Cancelar", null)
                    .setPositiveButton("Apagar", new SettingsActionListener(1, activity))
                    .show();
                return;
            case 10:
                // When guideFromChat is set, this clears it and returns to the chat screen directly.
                // Otherwise it opens the "conversar" screen.
                if (activity.guideFromChat) {
                    activity.guideFromChat = false;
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
                RaizesSupport.scheduleFamilyReminder(activity);
                Toast.makeText(activity, "Lembretes pausados por uma semana.", Toast.LENGTH_SHORT).show();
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
                // A missing "tradition" preference falls back to "Cristã ampla".
                String currentTradition = activity.prefs.getString("tradition", "Cristã ampla");
                int initialIndex = 0;
                // Scans exactly four entries, so traditionOptions must hold at least four. With no
                // match the first option stays checked; with duplicates the last match wins.
                for (int i = 0; i < 4; i++) {
                    if (MainActivity.traditionOptions[i].equals(currentTradition)) {
                        initialIndex = i;
                    }
                }
                android.app.AlertDialog.Builder tradBuilder = new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId());
                tradBuilder.setTitle("Tradição cristã");
                // Picking an item goes straight to SettingsActionListener code 2. The dialog has
                // no confirm button, only Cancel.
                tradBuilder.setSingleChoiceItems(MainActivity.traditionOptions, initialIndex, new SettingsActionListener(2, activity));
                tradBuilder.setNegativeButton("Cancelar", null);
                tradBuilder.show();
                return;
            case 18:
                // themeValues and themeLabels are paired by index, and DialogActionListener gets
                // only the values, so the checked position maps to a stored string. Example:
                // stored "dark" gives index 1, so "Escuro" starts checked. An unknown value falls
                // back to index 0, "Claro".
                String[] themeValues = {"light", "dark", "auto"};
                String[] themeLabels = {"Claro", "Escuro", "Automático (segue o sistema)"};
                String currentTheme = activity.prefs.getString("theme_mode", "light");
                int initialThemeIndex = 0;
                for (int i = 0; i < 3; i++) {
                    if (themeValues[i].equals(currentTheme)) {
                        initialThemeIndex = i;
                    }
                }
                android.app.AlertDialog.Builder themeBuilder = new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId());
                themeBuilder.setTitle("Aparência");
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
            default:
                // Saves the chosen age before moving on to step 2. Code 28 shows step 1 and code
                // 27 ends onboarding.
                activity.prefs.edit().putString("age", activity.selectedAge).apply();
                activity.showOnboardingStep(2);
                return;
        }
    }
}
