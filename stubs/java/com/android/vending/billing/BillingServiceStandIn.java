/*
 * Stand-in for the device's Google Play billing service: it answers "unpaid". It offers only the
 * products its caller lists (offer) and sells no other (response 4), owns nothing until a test says
 * so (own), and a purchase started through its buy intent is completed only by a test
 * (completePurchase, which returns the result data the store's purchase screen would send back).
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    // Details JSON of each offered product, by SKU.
    private Map<String, String> m_offered = new LinkedHashMap<String, String>();
    // Purchase JSON of each owned product, by SKU.
    private Map<String, String> m_owned = new LinkedHashMap<String, String>();
    // Developer payload of each buy intent handed out and not yet completed, by SKU.
    private Map<String, String> m_pendingPayloads = new HashMap<String, String>();
    private int m_counter = 0;

    public BillingServiceStandIn() {
    }

    /**
     * Offers a product at this price.
     */
    public void offer(String sku, String price, String currencyCode, long micros) {
        JSONObject details = new JSONObject();
        put(details, "productId", sku);
        put(details, "type", "inapp");
        put(details, "price", price);
        put(details, "price_currency_code", currencyCode);
        put(details, "price_amount_micros", micros);
        m_offered.put(sku, details.toString());
    }

    /**
     * Makes the product owned, as if bought earlier.
     */
    public void own(String sku) {
        m_owned.put(sku, purchaseJson(sku, ""));
    }

    /**
     * Completes the purchase of a product: it becomes owned, and the result data of the purchase
     * screen is returned, carrying the payload given to getBuyIntent.
     */
    public Intent completePurchase(String sku) {
        String purchaseData = purchaseJson(sku, m_pendingPayloads.remove(sku));
        m_owned.put(sku, purchaseData);
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return data;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> detailsList = new ArrayList<String>();
        for(String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if(m_offered.containsKey(sku)) {
                detailsList.add(m_offered.get(sku));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", detailsList);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if(m_owned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", 7);
            return result;
        }
        if(!m_offered.containsKey(sku)) {
            // Item unavailable.
            result.putInt("RESPONSE_CODE", 4);
            return result;
        }
        m_pendingPayloads.put(sku, developerPayload);
        Intent buy = new Intent("com.android.vending.billing.standin.BUY");
        buy.putExtra("sku", sku);
        PendingIntent buyIntent = PendingIntent.getActivity(ActivityThread.currentApplication(), ++m_counter, buy,
                PendingIntent.FLAG_IMMUTABLE);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", buyIntent);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(m_owned.keySet()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(m_owned.values()));
        ArrayList<String> signatures = new ArrayList<String>();
        for(int ii = 0; ii < m_owned.size(); ii++) {
            signatures.add("");
        }
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for(Map.Entry<String, String> owned : m_owned.entrySet()) {
            if(purchaseToken != null && purchaseToken.equals(tokenOf(owned.getValue()))) {
                m_owned.remove(owned.getKey());
                return 0;
            }
        }
        // Not owned.
        return 8;
    }

    private String purchaseJson(String sku, String developerPayload) {
        int number = ++m_counter;
        JSONObject purchase = new JSONObject();
        put(purchase, "orderId", "standin.order." + number);
        put(purchase, "productId", sku);
        put(purchase, "purchaseState", 0);
        put(purchase, "developerPayload", developerPayload);
        put(purchase, "purchaseToken", "standin-token-" + number);
        return purchase.toString();
    }

    private static String tokenOf(String purchaseJson) {
        try {
            return new JSONObject(purchaseJson).getString("purchaseToken");
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject o, String name, Object value) {
        try {
            o.put(name, value);
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
