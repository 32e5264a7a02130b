/*
 * startSetup binds the billing service and stores it in m_service, which each later call checks
 * first, answering response 3 when it is missing. A purchase stores its request code and listener,
 * starts the buy intent, and is finished by handleActivityResult, which clears the listener so the
 * purchase is answered once. Inventory queries fill an Inventory with owned purchases and then, if
 * asked, product details; a failing response or exception replaces it with null. Results go back
 * through the deliver helpers or a direct post to the main-thread handler.
 */
package com.obrovan.dashycrashy.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3) for the store.
 * The service calls are made on the calling thread; every listener is called
 * back on the main thread.
 */

public class IabHelper {

    //
    // LISTENERS
    //

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }


    //
    // PRIVATE MEMBERS
    //

    // Billing service response codes used here.
    private static final int RESPONSE_OK = 0;
    /**
     * Reported when the buy screen closes without a result code of its own.
     */
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    /**
     * Used for remote call failures, unsent intents and unparsable JSON, which carry no service
     * code.
     */
    private static final int RESPONSE_ERROR = 6;

    /**
     * Passed to every service call; the service answers for this API level.
     */
    private static final int API_VERSION = 3;
    /**
     * Only one-time products are queried and bought; subscriptions are never asked for.
     */
    private static final String ITEM_TYPE = "inapp";

    private Context m_context;
    private String m_packageName;
    /**
     * Posting here puts listeners on the main thread even when the caller already is on it, so a
     * listener never runs inside the call that started it.
     */
    private Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private boolean m_debugLog = false;

    /**
     * Null before setup connects and again after the service disconnects; each public call treats
     * null as billing unavailable.
     */
    private IInAppBillingService m_service = null;
    private ServiceConnection m_serviceConnection = null;

    // The purchase waiting for its activity result.
    private int m_purchaseRequestCode = 0;
    /**
     * Non-null only while a purchase flow is waiting for its activity result.
     */
    private OnIabPurchaseFinishedListener m_purchaseListener = null;


    //
    // PUBLIC METHODS
    //

    /**
     * The public key would check purchase signatures; purchases are validated
     * by the engine instead, so it is not used here.
     */

    public IabHelper(Context context, String publicKey) {
        // The application context outlives any activity, so the service binding does not keep an
        // activity alive.
        m_context = context.getApplicationContext();
        m_packageName = context.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        m_debugLog = enable;
    }

    /**
     * Binds the billing service and asks whether it supports in-app items.
     * Without a service the answer is response 3 (billing unavailable).
     */

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("startSetup()");
        m_serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                m_service = IInAppBillingService.Stub.asInterface(service);
                if(m_service == null) {
                    // A binder the interface cannot wrap is answered like a missing service.
                    deliverSetup(listener, new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No billing service"));
                    return;
                }
                try {
                    // The service's own answer is passed through, so 0 means in-app billing is
                    // supported and any other code is the reason it is not.
                    int response = m_service.isBillingSupported(API_VERSION, m_packageName, ITEM_TYPE);
                    deliverSetup(listener, new IabResult(response, "Billing supported: " + response));
                } catch(RemoteException e) {
                    deliverSetup(listener, new IabResult(RESPONSE_ERROR, "Billing service failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("billing service disconnected");
                // Later calls then report billing unavailable until setup is run again.
                m_service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If the bind is refused the connection callbacks never come, so the listener must be
        // answered here or it would never hear back.
        if(!m_context.bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE)) {
            deliverSetup(listener, new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service not bound"));
        }
    }

    /**
     * Asks the service for a buy intent and starts it. The outcome arrives
     * through handleActivityResult with this request code.
     */

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) {
        logDebug("launchPurchaseFlow(" + sku + ", " + requestCode + ")");
        if(m_service == null) {
            deliverPurchase(listener, new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No billing service"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = m_service.getBuyIntent(API_VERSION, m_packageName, sku, ITEM_TYPE, payload);
            // The service puts its response code inside the returned bundle rather than throwing.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if(response != RESPONSE_OK) {
                deliverPurchase(listener, new IabResult(response, "No buy intent for " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the intent starts so handleActivityResult can match the result to this
            // flow and its listener.
            m_purchaseRequestCode = requestCode;
            m_purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch(RemoteException e) {
            deliverPurchase(listener, new IabResult(RESPONSE_ERROR, "Billing service failed: " + e), null);
        } catch(IntentSender.SendIntentException e) {
            // Cleared because no result will arrive, so a later result with the same request code
            // is not taken for this purchase.
            m_purchaseListener = null;
            deliverPurchase(listener, new IabResult(RESPONSE_ERROR, "Buy intent failed: " + e), null);
        }
    }

    /**
     * Takes the activity result of the purchase flow. Results for other
     * request codes are ignored.
     */

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Default request code is 0, so before any purchase only a result with code 0 could pass,
        // and then only while a listener is waiting.
        if(requestCode != m_purchaseRequestCode || m_purchaseListener == null) {
            return;
        }
        OnIabPurchaseFinishedListener listener = m_purchaseListener;
        // Taken and cleared first, so a repeated result for the same request is ignored.
        m_purchaseListener = null;
        logDebug("handleActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");

        // A missing extra counts as OK so the result code decides; for example, RESULT_CANCELED
        // with no extra becomes response 1, while RESULT_OK with extra 7 stays 7 and is reported
        // as failure.
        int response = (data != null) ? data.getIntExtra("RESPONSE_CODE", RESPONSE_OK) : RESPONSE_OK;
        if(resultCode != Activity.RESULT_OK && response == RESPONSE_OK) {
            // Closed without an answer: the user backed out.
            response = RESPONSE_USER_CANCELED;
        }
        if(response != RESPONSE_OK) {
            deliverPurchase(listener, new IabResult(response, "Purchase failed"), null);
            return;
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if(purchaseData == null) {
            deliverPurchase(listener, new IabResult(RESPONSE_ERROR, "No purchase data"), null);
            return;
        }
        try {
            // Parsing the JSON may throw, in which case the listener gets response 6 and no
            // purchase.
            deliverPurchase(listener, new IabResult(RESPONSE_OK, "Purchase successful"), new Purchase(purchaseData));
        } catch(JSONException e) {
            deliverPurchase(listener, new IabResult(RESPONSE_ERROR, "Bad purchase data: " + e), null);
        }
    }

    /**
     * Asks the service for the owned purchases.
     */

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Asks the service for the owned purchases and, when querySkuDetails is
     * set, the details of the given products.
     */

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        logDebug("queryInventoryAsync(" + querySkuDetails + ", " + moreSkus + ")");
        IabResult result;
        Inventory inventory = null;
        if(m_service == null) {
            result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No billing service");
        } else {
            try {
                inventory = new Inventory();
                // Owned purchases are read first; product details are fetched only if that
                // succeeded and a non-empty product list was given.
                int response = queryPurchases(inventory);
                if(response == RESPONSE_OK && querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                    response = querySkuDetails(inventory, moreSkus);
                }
                if(response != RESPONSE_OK) {
                    // A partly filled inventory is dropped, so the listener gets either a complete
                    // inventory or null.
                    inventory = null;
                }
                result = new IabResult(response, "Inventory query: " + response);
            } catch(RemoteException e) {
                inventory = null;
                result = new IabResult(RESPONSE_ERROR, "Billing service failed: " + e);
            } catch(JSONException e) {
                inventory = null;
                result = new IabResult(RESPONSE_ERROR, "Bad inventory data: " + e);
            }
        }

        final IabResult finalResult = result;
        final Inventory finalInventory = inventory;
        // Each path above reaches this post, so the listener is answered once per query, on the
        // main thread.
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, finalInventory);
            }
        });
    }

    /**
     * Consumes an owned purchase so the product can be bought again.
     */

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        logDebug("consumeAsync(" + purchase + ")");
        IabResult result;
        if(m_service == null) {
            result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No billing service");
        } else {
            try {
                // Consumption is keyed by the purchase's token; the service's response code is
                // passed through unchanged.
                int response = m_service.consumePurchase(API_VERSION, m_packageName, purchase.getToken());
                result = new IabResult(response, "Consume: " + response);
            } catch(RemoteException e) {
                result = new IabResult(RESPONSE_ERROR, "Billing service failed: " + e);
            }
        }

        final IabResult finalResult = result;
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The purchase is handed back as given, so the listener can tell which product the
                // result is for.
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }


    //
    // PRIVATE METHODS
    //

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // A null continuation token asks for the first page of owned purchases.
        Bundle owned = m_service.getPurchases(API_VERSION, m_packageName, ITEM_TYPE, null);
        int response = owned.getInt("RESPONSE_CODE");
        if(response == RESPONSE_OK) {
            // Each entry is one purchase's JSON; a single unparsable entry throws and fails the
            // whole query.
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for(String purchaseData : purchaseDataList) {
                inventory.addPurchase(new Purchase(purchaseData));
            }
        }
        return response;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // Copied because the bundle key takes an ArrayList, and any List may be passed in.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = m_service.getSkuDetails(API_VERSION, m_packageName, ITEM_TYPE, query);
        int response = details.getInt("RESPONSE_CODE");
        if(response == RESPONSE_OK) {
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            // Each details entry is parsed into SkuDetails and added alongside the purchases
            // already in the inventory.
            for(String detailsData : detailsList) {
                inventory.addSkuDetails(new SkuDetails(detailsData));
            }
        }
        return response;
    }

    private void deliverSetup(final OnIabSetupFinishedListener listener, final IabResult result) {
        logDebug("setup finished: " + result);
        // Setup can finish on the binder callback or synchronously in startSetup; posting gives
        // the listener the main thread in both cases.
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    private void deliverPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result,
            final Purchase purchase) {
        logDebug("purchase finished: " + result + ", " + purchase);
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    private void logDebug(String msg) {
        // Off unless enableDebugLogging(true) was called, so the many logDebug calls cost only the
        // string building.
        if(m_debugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
