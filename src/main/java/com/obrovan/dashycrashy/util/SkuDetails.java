/*
 * Parses one product-details JSON string at construction into the product ID, display price,
 * currency code and price in micros.
 */
package com.obrovan.dashycrashy.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them (its details JSON).
 */

public class SkuDetails {
    private String m_sku;
    private String m_price;
    private String m_currencyCode;
    private long m_currencyMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        m_sku = o.optString("productId");
        m_price = o.optString("price");
        m_currencyCode = o.optString("price_currency_code");
        // optLong gives 0 for a missing key; micros are millionths of the currency unit, so 0.99
        // arrives as 990000.
        m_currencyMicros = o.optLong("price_amount_micros");
    }

    /**
     * Package-private: Inventory reads it as the map key.
     */
    String getSku() { return m_sku; }
    public String getPrice() { return m_price; }
    public String getCurrencyCode() { return m_currencyCode; }
    public long getCurrencyMicros() { return m_currencyMicros; }
}
