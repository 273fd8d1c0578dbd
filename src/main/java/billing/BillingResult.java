package billing;

import br.com.evtevio.app.PlanQuota;
import br.com.evtevio.app.SubscriptionStatus;

/** The plan status: the quota and the subscription, null when there is none. */
public final class BillingResult {
    public final PlanQuota quota;
    public final SubscriptionStatus status;

    public BillingResult(PlanQuota quota, SubscriptionStatus status) {
        this.quota = quota;
        this.status = status;
    }
}
