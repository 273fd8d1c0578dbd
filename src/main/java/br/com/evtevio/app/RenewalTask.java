/*
 * Runs the billing screen's server calls and their main-thread follow-ups, chosen by mode. Mode 0,
 * mode 1 and the default branch call AppUtils and post their outcome to mainHandler. Modes 2 and 3
 * are the posted outcomes of a renewal cancel. A successful cancel chains into the default branch
 * on backgroundExecutor, which rebuilds the full status text and hands it to PlanStatusUpdater.
 */
package br.com.evtevio.app;

import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import billing.BillingResult;
import java.io.IOException;

import org.json.JSONObject;

public final class RenewalTask implements Runnable {
    public final MainActivity activity;
    public final TextView view;
    public final int mode;

    public RenewalTask(MainActivity a, TextView v, int m) { activity = a; view = v; mode = m; }

    // mode 0: quota line, 1: cancel renewal, 2/3: cancel result, any other: full plan status
    @Override public void run() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                TextView target = view;
                String text;
                try {
                    BillingResult billing = AppUtils.fetchBillingStatus(activity.getClientId());
                    PlanQuota quota = (PlanQuota) billing.quota;
                    text = "Plano " + quota.planName + " · " + quota.remaining + (quota.remaining == 1 ? " resposta restante" : " respostas restantes");
                    activity.mainHandler.post(new Holder.ScrollRunnable(target, text, 8));
                } catch (Exception ignored) {}
                return;
            }
            case 1: {
                TextView target = view;
                RenewalTask success = new RenewalTask(activity, target, 2);
                RenewalTask failure = new RenewalTask(activity, target, 3);
                Handler handler = activity.mainHandler;
                try {
                    String clientId = activity.getClientId();
                    JSONObject body = new JSONObject();
                    // A null client id is sent as an empty string. A JSON error while building the
                    // body becomes an IOException and goes through the failure path, like a
                    // network error.
                    try { body.put("clientId", clientId == null ? "" : clientId); }
                    catch (Exception exception) { throw new IOException("REQUEST_BUILD_FAILED"); }
                    AppUtils.postJson("/billing/cancel", body, AppUtils.authToken);
                    handler.post(success);
                } catch (Exception exception) {
                    handler.post(failure);
                }
                return;
            }
            case 2: {
                Toast.makeText(activity, "Renovação cancelada.", Toast.LENGTH_LONG).show();
                TextView target = view;
                // The toast always appears, but the refreshed status is fetched only while the
                // view is still attached.
                if (MainActivity.isViewAttached(target)) activity.backgroundExecutor.execute(new RenewalTask(activity, target, 4));
                return;
            }
            case 3: {
                TextView target = view;
                if (MainActivity.isViewAttached(target)) target.setText("Não consegui cancelar agora. Tente novamente mais tarde.");
                return;
            }
            default: {
                TextView target = view;
                Handler handler = activity.mainHandler;
                try {
                    BillingResult billing = AppUtils.fetchBillingStatus(activity.getClientId());
                    PlanQuota quota = (PlanQuota) billing.quota;
                    String text = MainActivity.buildSubscriptionSummary(quota);
                    SubscriptionStatus checkout = (SubscriptionStatus) billing.status;
                    if (checkout != null) {
                        String status = checkout.status;
                        // At most one note is appended, chosen by the checkout status. An
                        // authorized checkout gets its note only while the plan is still gratis,
                        // and any other status adds nothing.
                        if ("creating".equals(status)) {
                            text += "\nA assinatura está sendo preparada. Aguarde um pouco e atualize esta tela.";
                        } else if ("creation_unknown".equals(status)) {
                            text += "\nNão foi possível confirmar o pedido. Para evitar cobrança duplicada, não tente assinar de novo; entre em contato com o suporte.";
                        } else if ("pending".equals(status)) {
                            text += "\nHá uma assinatura pendente. Toque no plano escolhido para continuar o pagamento.";
                        } else if ("authorized".equals(status) && "gratis".equals(quota.plan)) {
                            text += "\nAssinatura autorizada; aguardando a confirmação da primeira cobrança.";
                        } else if ("canceled".equals(status)) {
                            text += "\nA renovação foi cancelada. O acesso pago permanece até a data indicada acima.";
                        }
                    }
                    // Failures go to ErrorMessageUpdater's plan-query mode, which maps the backend
                    // code to a message.
                    handler.post(new PlanStatusUpdater(activity, target, text, billing));
                } catch (Exception exception) {
                    handler.post(new ErrorMessageUpdater(activity, target, exception));
                }
            }
        }
    }
}
