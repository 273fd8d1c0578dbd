/*
 * Reads a plan quota from JSON, with a default for each missing key: the free plan, 0 used and a
 * limit of 10. A missing remaining becomes limit minus used, floored at zero; for example, 12 used
 * of 10 gives 0. limit must therefore be read before remaining.
 */
package br.com.evtevio.app;

import org.json.JSONObject;

public final class PlanQuota {
    public final String plan;
    public final String planName;
    public final int used;
    public final int limit;
    public final int remaining;
    public final long resetAt;
    public final long expiresAt;

    public PlanQuota(JSONObject q) {
        plan = q.optString("plan", "gratis");
        planName = q.optString("planName", "Grátis");
        used = q.optInt("used", 0);
        limit = q.optInt("limit", 10);
        remaining = q.optInt("remaining", Math.max(0, limit - used));
        resetAt = q.optLong("resetAt", 0);
        expiresAt = q.optLong("expiresAt", 0);
    }
}
