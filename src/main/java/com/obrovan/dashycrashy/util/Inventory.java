/*
 * Holds what an inventory query found as two maps keyed by product ID: product details and owned
 * purchases. Package code fills them through addSkuDetails and addPurchase, and callers read them
 * through the public has/get pairs.
 */
package com.obrovan.dashycrashy.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the product details,
 * each by product ID.
 */

public class Inventory {
    private Map<String, SkuDetails> m_skuDetails = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    public boolean hasDetails(String sku) { return m_skuDetails.containsKey(sku); }
    /**
     * Returns null for an ID that has no details, so check hasDetails first.
     */
    public SkuDetails getSkuDetails(String sku) { return m_skuDetails.get(sku); }
    public boolean hasPurchase(String sku) { return m_purchases.containsKey(sku); }
    public Purchase getPurchase(String sku) { return m_purchases.get(sku); }

    /**
     * The key is the entry's own product ID, so a second entry with the same ID replaces the
     * first.
     */
    void addSkuDetails(SkuDetails details) { m_skuDetails.put(details.getSku(), details); }
    void addPurchase(Purchase purchase) { m_purchases.put(purchase.getSku(), purchase); }
}
