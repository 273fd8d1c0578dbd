/*
 * Turns a failed plan-status query (mode 0) or a failed subscription checkout (mode 1) into a
 * Portuguese message in the given TextView. The text is chosen by the BackendException errorCode;
 * any other exception type yields an empty code and gets the generic message. An expired account
 * session clears the stored session in both modes. In checkout mode, a pending payment also starts
 * a fresh status fetch in the background.
 */
package br.com.evtevio.app;

import android.widget.TextView;

public final class ErrorMessageUpdater implements Runnable {
    public final MainActivity activity;
    public final TextView view;
    public final Exception error;
    public final int mode;

    /**
     * The two constructors differ only by parameter order, and that order selects the mode: view
     * first gives mode 0, exception first gives mode 1.
     */
    public ErrorMessageUpdater(MainActivity a, TextView v, Exception e) { activity = a; view = v; error = e; mode = 0; }
    public ErrorMessageUpdater(MainActivity a, Exception e, TextView v) { activity = a; error = e; view = v; mode = 1; }

    @Override public void run() {
        TextView target = view;
        Exception exception = error;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // The status screen may have closed while the request ran, so mode 0 writes
                // nothing to a detached view.
                if (target.isAttachedToWindow()) {
                    String errorCode = exception instanceof BackendException ? ((BackendException) exception).errorCode : "";
                    if ("account_session_expired".equals(errorCode)) {
                        activity.clearSession();
                        target.setText("Sua sessão da conta expirou. Entre novamente em Ajustes para recuperar seu plano e sua cota.");
                    } else if ("not_found".equals(errorCode)) target.setText("O servidor ainda precisa ser atualizado para consultar os planos.");
                    else if ("quota_not_configured".equals(errorCode) || "billing_not_configured".equals(errorCode)) target.setText("A configuração dos planos ainda não foi concluída no servidor.");
                    else target.setText("Não consegui consultar o plano agora. Tente novamente mais tarde.");
                }
                return;
            }
            default: {
                // Every checkout failure resets checkoutRunning, whichever message follows.
                activity.checkoutRunning = false;
                String errorCode = exception instanceof BackendException ? ((BackendException) exception).errorCode : "";
                if ("account_session_expired".equals(errorCode)) {
                    activity.clearSession();
                    target.setText("Sua sessão da conta expirou. Entre novamente em Ajustes e tente assinar de novo.");
                } else if ("payer_email_mismatch".equals(errorCode) || "verified_google_email_required".equals(errorCode)) target.setText("A cobrança precisa usar o e-mail verificado da conta Google. Saia e entre novamente para atualizar a conta.");
                else if ("payments_not_configured".equals(errorCode)) target.setText("O checkout ainda não foi configurado no servidor.");
                else if ("subscription_active".equals(errorCode)) target.setText("Já existe uma assinatura ativa neste aparelho. Cancele a renovação antes de trocar de plano.");
                else if ("subscription_setup_unknown".equals(errorCode)) target.setText("Não foi possível confirmar se o pedido de assinatura foi criado. Para evitar cobrança duplicada, não tente novamente; fale com o suporte.");
                else if ("subscription_setup_pending".equals(errorCode)) target.setText("O pedido de assinatura ainda está sendo preparado. Aguarde e atualize esta tela.");
                else if ("subscription_pending".equals(errorCode)) {
                    target.setText("Há um pagamento pendente. Atualize esta tela e toque novamente no plano escolhido para continuar.");
                    // RenewalTask mode 4 falls into its full status branch, which refreshes this
                    // same view with the plan summary and a note about the pending checkout.
                    activity.backgroundExecutor.execute(new RenewalTask(activity, target, 4));
                } else if ("invalid_email".equals(errorCode)) target.setText("Confira o e-mail informado e tente novamente.");
                else target.setText("Não consegui iniciar o pagamento. Tente novamente mais tarde.");
            }
        }
    }
}
