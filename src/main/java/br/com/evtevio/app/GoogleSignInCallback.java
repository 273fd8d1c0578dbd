/*
 * Carries the steps of Google sign-in and code redemption, chosen by mode. Mode 0 moves a code
 * redemption onto backgroundExecutor, where the default branch calls the server and posts the
 * outcome back to mainHandler. Modes 1 and 2 handle the result of a Google sign-in posted by
 * SessionSaveTask: both clear signInRunning, then either continue where the user left off or show
 * the failure. Depending on the mode, the text field carries a value for the subscription dialog,
 * a backend error code, or a code to redeem.
 */
package br.com.evtevio.app;

import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

public final class GoogleSignInCallback implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String text;
    public final TextView view;

    public GoogleSignInCallback(MainActivity a, String t, TextView v, int m) { activity = a; text = t; view = v; mode = m; }

    @Override public void run() {
        MainActivity activity = this.activity;
        TextView target = view;
        String value = text;
        switch (mode) {
            case 0: {
                activity.backgroundExecutor.execute(new GoogleSignInCallback(activity, value, target, 3));
                return;
            }
            case 1: {
                activity.signInRunning = false;
                // A non-null value is passed to the subscription dialog, which opens right away.
                // With null, the app instead resends a question held in pendingQuestion, or
                // reloads the current screen if there is none.
                if (value != null) {
                    Toast.makeText(activity, "Conta conectada. Confira os detalhes da assinatura.", Toast.LENGTH_LONG).show();
                    activity.showSubscriptionDialog(target, value);
                } else {
                    Toast.makeText(activity, "Conta Google conectada.", Toast.LENGTH_LONG).show();
                    String question = activity.pendingQuestion;
                    // pendingQuestion is cleared before use, so a stored question is resent at most
                    // once. It is not resent while waitingForReply is set.
                    activity.pendingQuestion = "";
                    if (question.isEmpty()) activity.reloadCurrentScreen();
                    else if (!activity.waitingForReply) activity.runWithPrivacyCheck(new TextTaskRunnable(activity, question, 1));
                }
                return;
            }
            case 2: {
                activity.signInRunning = false;
                String message;
                // Here value is the backend errorCode. It is empty when the failure was not a
                // BackendException, and then the generic connectivity message is used.
                if ("google_auth_not_configured".equals(value)) message = "O login Google ainda precisa ser configurado no servidor.";
                else if ("account_subscription_conflict".equals(value)) message = "Há uma assinatura diferente nesta conta e neste aparelho. Não alterei nenhuma cobrança.";
                else if ("sign_out_first".equals(value)) message = "Saia da conta atual antes de entrar com outra conta Google.";
                else if ("invalid_google_credential".equals(value)) message = "O token do Google não foi aceito. Confira a configuração OAuth e tente novamente.";
                else message = "Não consegui conectar a conta Google. Confira a internet e tente novamente.";
                // The toast is shown even when the view is gone, so the failure is still reported.
                if (MainActivity.isViewAttached(target)) target.setText(message);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                Handler handler = activity.mainHandler;
                try {
                    // The server call runs on the background thread. Both outcomes are posted to
                    // mainHandler because Android views may only be changed on the main thread.
                    PlanQuota quota = AppUtils.redeemCode(activity.getClientId(), value);
                    handler.post(new BackgroundTask(activity, target, quota, 4));
                } catch (Exception exception) {
                    String errorCode = exception instanceof BackendException ? ((BackendException) exception).errorCode : "";
                    String message = "invalid_code".equals(errorCode) ? "Esse código não é válido. Confira e tente novamente."
                            : "code_already_used".equals(errorCode) ? "Esse código já foi utilizado."
                            : "quota_not_configured".equals(errorCode) || "quota_unavailable".equals(errorCode) ? "A ativação ainda não está disponível. O servidor precisa ser configurado."
                            : "Não consegui ativar o código agora. Confira a internet e tente novamente.";
                    handler.post(new TextTaskRunnable(activity, message, 4));
                }
            }
        }
    }
}
