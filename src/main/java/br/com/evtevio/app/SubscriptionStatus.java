/*
 * Holds a subscription's status and checkout link, built either from the given strings or from a
 * JSON object. From JSON, only status and checkoutUrl are kept, and a missing key gives an empty
 * string.
 */
package br.com.evtevio.app;

import org.json.JSONObject;

public final class SubscriptionStatus {
    public final String status;
    public final String checkoutUrl;

    public SubscriptionStatus(String status, String checkoutUrl) {
        this.status = status;
        this.checkoutUrl = checkoutUrl;
    }

    public SubscriptionStatus(JSONObject json) {
        json.optString("plan", "");
        status = json.optString("status", "");
        checkoutUrl = json.optString("checkoutUrl", "");
        json.optLong("nextPaymentAt", 0);
        json.optLong("expiresAt", 0);
    }
}
