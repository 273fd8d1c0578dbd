/*
 * Handles taps on many kinds of views, where action decides what the tapped text means and which
 * MainActivity step follows. Several actions start a fresh topic conversation through
 * TextTaskRunnable mode 0, passed to runWithPrivacyCheck. Others switch screens, save onboarding
 * choices, open the dialer or ask before deleting a saved guide. Each case returns, so one branch
 * runs per tap, and any action value outside 0 to 13 falls to the story dialog.
 */
package br.com.evtevio.app;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class ChallengeTapListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    /**
     * Its meaning depends on action: a question or topic, the preferences key of a saved guide, a
     * child id, a phone number, a screen name, an age or a tradition.
     */
    public final String text;

    public ChallengeTapListener ( MainActivity activity, String text, int action ) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick( View view ) {
        String text = this.text;
        final MainActivity activity = this.activity;
        switch (action) {
            case 0:
                // UiActionRunnable action 0 is the follow-up passed here, and it opens the
                // "pergunta" screen.
                activity.showReflectionDialog("Pergunta do dia: " + text, null, new UiActionRunnable(activity, 0));
                return;
            case 1:
                activity.runWithPrivacyCheck(new TextTaskRunnable(activity, text, 0));
                return;
            case 2:
                // Confirming hands text to DialogActionListener action 1, which removes the
                // preferences entry under that key and reopens "salvos". "Cancelar" only closes
                // the dialog.
                new android.app.AlertDialog.Builder(activity, MainActivity.alertThemeId())
                    .setTitle("Apagar este guia?")
                    .setMessage("Ele será removido deste aparelho.")
                    .setNegativeButton("Cancelar", null)
                    .setPositiveButton("Apagar", new DialogActionListener(activity, text, 1))
                    .show();
                return;
            case 3:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                activity.runWithPrivacyCheck(new TextTaskRunnable(activity, text, 0));
                return;
            case 4:
                // The filter is assigned before showScreen, so it is already in place when
                // "diario" is shown.
                activity.diaryChildFilter = text;
                activity.showScreen("diario");
                return;
            case 5:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                activity.hideKeyboard();
                activity.runWithPrivacyCheck(new TextTaskRunnable(activity, text, 0));
                return;
            case 6:
                activity.persistValue("challenge_tap", text);
                activity.showScreen("desafio");
                return;
            case 7:
                try {
                    // An ACTION_DIAL intent only fills the dialer with the number. Any failure to
                    // start it, such as no app handling the intent, is caught, and the number is
                    // shown in a long toast instead.
                    activity.startActivity(new android.content.Intent("android.intent.action.DIAL", android.net.Uri.parse("tel:" + text)));
                } catch (Exception e) {
                    android.widget.Toast.makeText(activity, "Não foi possível abrir o discador. Número: " + text, android.widget.Toast.LENGTH_LONG).show();
                }
                return;
            case 8:
                // Actions 8, 9 and 12 all treat text as a screen name; 12 differs only by its
                // haptic tick.
                activity.showScreen(text);
                return;
            case 9:
                activity.showScreen(text);
                return;
            case 10:
                // The age goes both into selectedAge and into the "age" preference before the next
                // onboarding step.
                activity.selectedAge = text;
                activity.prefs.edit().putString("age", text).apply();
                activity.showOnboardingStep(1);
                return;
            case 11:
                activity.prefs.edit().putString("tradition", text).apply();
                activity.showOnboardingStep(2);
                return;
            case 12:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                activity.showScreen(text);
                return;
            // A follow-up is sent only while waitingForReply is clear, and TextTaskRunnable mode 1 checks
            // waitingForReply again when it runs.
            case 13:
                if (!activity.waitingForReply) {
                    activity.runWithPrivacyCheck(new TextTaskRunnable(activity, text, 1));
                    return;
                }
                return;
            default:
                // This branch is also reached by any unlisted action value. Its follow-up is
                // UiActionRunnable action 2, which opens "historia".
                activity.showReflectionDialog("História: " + text, null, new UiActionRunnable(activity, 2));
                return;
        }
    }
}
