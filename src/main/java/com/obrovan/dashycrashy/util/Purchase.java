/*
 * Parses one purchase-data JSON string at construction and keeps its order ID, product ID,
 * developer payload and purchase token, along with the raw text that toString repeats.
 */
package com.obrovan.dashycrashy.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its purchase data JSON).
 */

public class Purchase {
    private String m_json;
    private String m_orderId;
    private String m_sku;
    private String m_developerPayload;
    private String m_token;

    public Purchase(String json) throws JSONException {
        // Malformed JSON throws JSONException here, before any field is set.
        JSONObject o = new JSONObject(json);
        m_json = json;
        // optString gives an empty string rather than null for a missing key, so a partial JSON
        // still builds a Purchase.
        m_orderId = o.optString("orderId");
        m_sku = o.optString("productId");
        m_developerPayload = o.optString("developerPayload");
        m_token = o.optString("purchaseToken");
    }

    public String getOrderId() { return m_orderId; }
    public String getSku() { return m_sku; }
    public String getDeveloperPayload() { return m_developerPayload; }
    public String getToken() { return m_token; }

    public String toString() {
        return "Purchase(" + m_json + ")";
    }
}
