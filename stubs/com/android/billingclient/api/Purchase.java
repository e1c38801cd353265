// Stand-in for Google Play Billing Library's Purchase (see BillingClient): the purchase data Play
// signs (originalJson) and its signature; the getters read the JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1, PENDING = 2;
    }

    private final String originalJson, signature;
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged", true);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    /** Play's JSON writes 4 for a pending purchase. */
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Null when the purchase was made without an account id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String id = json.optString("obfuscatedAccountId");
        return id.isEmpty() ? null : new AccountIdentifiers(id);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
