/*
 * Fetches one chat reply off the UI thread and posts the outcome to the activity's main handler as
 * a DeferredScreenUpdate carrying the same token. On success the reply text is passed on. Any
 * exception is turned into a Portuguese message for the user; the first flag is true on every
 * error path, and the second is true only when the plan limit was reached.
 */
package br.com.evtevio.app;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ChatRequestTask implements Runnable {

    public final MainActivity activity;
    public final ArrayList history;
    public final String message;
    public final String model;
    public final String apiKey;
    /**
     * Handed unchanged to DeferredScreenUpdate on both the success and the error path.
     */
    public final int token;

    public ChatRequestTask(MainActivity activity, ArrayList history, String message, String model, String apiKey, int token) {
        this.activity = activity;
        this.history = history;
        this.message = message;
        this.model = model;
        this.apiKey = apiKey;
        this.token = token;
    }

    @Override
    public final void run() {
                    try {
                        boolean premium = false;
                        // Any exception thrown from here, network failures included, goes to the
                        // catch branch.
                        final String response = RaizesSupport.buildChatReply(history, message, model, apiKey);
                        activity.mainHandler.post(new DeferredScreenUpdate(activity, token, response, premium, false));
                    } catch (final Exception error) {
                        final String value = error.getMessage() == null ? "" : error.getMessage();
                        boolean premium = false;
                        final String response;
                        // The checks run in order and the first match wins. An expired account
                        // session is tested first, and it also clears the stored session before
                        // its message is chosen.
                        if (error instanceof BackendException && "account_session_expired".equals(((BackendException) error).errorCode)) {
                            activity.clearSession();
                            response = "Sua sessão da conta expirou. Entre novamente em Ajustes para recuperar seu plano e sua cota.";
                        } else if ("AI_ENDPOINT_MISSING".equals(value)) {
                            response = "A conexão com a IA ainda não foi configurada. Publique o servidor do Raízes e gere o app com o endereço dele para ativar o chat.";
                        } else if (error instanceof BackendException && "monthly_limit_reached".equals(((BackendException) error).errorCode)) {
                            // The quota attached to the error supplies the limit, the plan name
                            // and the reset moment; without it a generic limit message is used.
                            PlanQuota quota = ((BackendException) error).response;
                            if (quota == null) {
                                response = "Você atingiu o limite do seu plano. Veja os planos na aba Ajustes › Plano.";
                            } else {
                                // The plan code gratis selects the weekly free-plan wording, and
                                // any other plan gets the monthly wording.
                                boolean freePlan = "gratis".equals(quota.plan);
                                final String reset;
                                // resetAt is in seconds, so it is multiplied by 1000 for Date and
                                // shown as day/month. A value of zero or less falls back to a
                                // phrase naming next Monday or next month.
                                if (quota.resetAt > 0L) {
                                    reset = new SimpleDateFormat("dd/MM", new Locale("pt", "BR")).format(new Date(quota.resetAt * 1000L));
                                } else {
                                    reset = freePlan ? "na próxima segunda-feira" : "no próximo mês";
                                }
                                response = freePlan
                                    ? "Você usou as " + quota.limit + " respostas grátis desta semana. Sua cota volta na segunda-feira, " + reset + ". Veja os planos em Ajustes › Plano."
                                    : "Você atingiu o limite mensal de " + quota.limit + " respostas do plano " + quota.planName + ". Ele renova em " + reset + ". Veja os planos em Ajustes › Plano.";
                            }
                            // Set for both quota messages, with or without quota details, so the
                            // update is flagged as a plan-limit reply.
                            premium = true;
                        } else if ("ai_incomplete_response".equals(value)) {
                            response = "A resposta não terminou corretamente. A tentativa pode ter consumido uma resposta da sua cota. Tente de novo.";
                        } else if (error instanceof BackendException && "rate_limit_unavailable".equals(((BackendException) error).errorCode)) {
                            response = "O serviço está temporariamente indisponível porque falta configurar uma proteção no servidor. Tente novamente mais tarde.";
                        } else if ("rate_limited".equals(value) || "ai_busy".equals(value)) {
                            response = "O chat atingiu um limite temporário. Aguarde um minuto e tente de novo.";
                        } else if (error instanceof UnknownHostException || error instanceof ConnectException || error instanceof SocketTimeoutException) {
                            response = "Sem conexão com a internet agora. Confira o Wi-Fi ou os dados móveis e tente de novo. Sua mensagem continua aqui.";
                        } else {
                            response = "O assistente não respondeu agora. Tente de novo em instantes. Sua mensagem continua aqui.";
                        }
                        // The third argument is true here and false on the success path.
                        activity.mainHandler.post(new DeferredScreenUpdate(activity, token, response, true, premium));
                    }
                }
}
