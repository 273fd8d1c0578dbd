/*
 * Either writes a fetched plan status to a view on the main thread (mode 0), or creates a
 * subscription and posts the result back to mainHandler (mode 1). The payload field holds a
 * BillingResult in mode 0 and a String passed to createSubscription in mode 1. Each branch casts
 * it to the type its own constructor stored.
 */
package br.com.evtevio.app;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import billing.BillingResult;
import java.util.Map;

public final class PlanStatusUpdater implements Runnable {
    public final MainActivity activity;
    public final TextView view;
    public final String text;
    public final Object payload;
    public final int mode;

    public PlanStatusUpdater(MainActivity a, TextView v, String t, BillingResult r) { activity = a; view = v; text = t; payload = r; mode = 0; }
    public PlanStatusUpdater(MainActivity a, String q, String k, TextView t) { activity = a; text = q; payload = k; view = t; mode = 1; }

    @Override public void run() {
        MainActivity activity = this.activity;
        TextView target = view;
        Object result = payload;
        String value = text;
        switch (mode) {
            case 0: {
                if (target.isAttachedToWindow()) {
                    target.setText(value);
                    // The quota footer is updated only when the target is the title view and the
                    // bottom bar exists. Other views receive just the text.
                    if (target == activity.titleView && activity.bottomBar != null) {
                        BillingResult billing = (BillingResult) result;
                        PlanQuota quota = (PlanQuota) billing.quota;
                        if (quota != null) {
                            activity.remainingView.setText(quota.remaining + (quota.remaining == 1 ? " resposta disponível" : " respostas disponíveis"));
                            for (Map.Entry<String, TextView> entry : activity.planBadges.entrySet()) entry.getValue().setVisibility(entry.getKey().equals(quota.plan) ? View.VISIBLE : View.GONE);
                            // This is the integer percent of the limit used, clamped to 0..100,
                            // and a limit of 0 gives 0 so nothing is divided by zero. Example:
                            // used 7 of limit 20 gives 700 / 20 = 35.
                            int limit = quota.limit, percent = limit > 0 ? Math.max(0, Math.min(100, quota.used * 100 / limit)) : 0;
                            activity.progressBar.setProgress(percent);
                            activity.bottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return;
            }
            default: {
                Handler handler = activity.mainHandler;
                try {
                    SubscriptionStatus created = AppUtils.createSubscription(activity.getClientId(), value, (String) result);
                    // Both outcomes go through mainHandler. A failure goes to
                    // ErrorMessageUpdater's checkout mode.
                    handler.post(new BackgroundTask(activity, target, created, 2));
                } catch (Exception exception) {
                    handler.post(new ErrorMessageUpdater(activity, exception, target));
                }
            }
        }
    }
}
