/*
 * Wraps the Google in-app billing helper so the game can load prices, buy, restore and consume
 * products. setupIAB builds the helper and sets state flag 1 or 8 when setup ends. buy, consume,
 * restore, queryAllProducts and checkPurchaseAlreadyBought wrap each billing call in a Runnable
 * and pass it through a FIFO queue run on the UI thread. Each billing listener ends by calling
 * doAsyncQueue to start the next queued request. Purchases that pass their checks go to the base
 * class's doValidatePurchase and are kept in m_transientPurchases by product index until consume
 * is called.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;

import com.obrovan.dashycrashy.util.IabHelper;
import com.obrovan.dashycrashy.util.IabResult;
import com.obrovan.dashycrashy.util.Inventory;
import com.obrovan.dashycrashy.util.Purchase;
import com.obrovan.dashycrashy.util.SkuDetails;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Represents all the store functionality in the game by wrapping the Google
 * IAB (in-app-billing) system.
 */

public class DDStoreGoogle extends DDStore {

    //
    // PRIVATE MEMBERS
    //

    // Singleton instance.
    private static DDStoreGoogle s_instance = null;

    // Google purchase query listeners.
    IabHelper.QueryInventoryFinishedListener m_queryAllInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
        // Copies price, currency code and micros into each product the inventory has details for,
        // and marks it purchased when the inventory also holds a purchase for it. Products without
        // details keep their earlier values.
        public void onQueryInventoryFinished(
                IabResult result, Inventory inventory) {
            logMsg("DDStoreGoogle.m_queryAllInventoryListener." +
                    "onQueryInventoryFinished(result=" + result.isSuccess()
                    + ", " + inventory + ")");

            // Runs before the branches, so even a failed query updates the unreachable flag.
            checkResultForUnreachable(result);

            // Failure, a null inventory and an empty product list each skip the price update but
            // still advance the queue. Without doAsyncQueue, m_asyncActive would stay true and
            // every later request would wait in the queue.
            if(result.isFailure()) {
                doAsyncQueue();
            } else if(inventory == null) {
                doAsyncQueue();
            } else if(m_products == null || m_products.length == 0) {
                doAsyncQueue();
            } else {
                for(int ii = 0; ii < m_products.length; ii++) {
                    String id = m_products[ii].m_productID;
                    if(inventory.hasDetails(id)) {
                        SkuDetails details = inventory.getSkuDetails(id);
                        m_products[ii].m_price = details.getPrice();
                        m_products[ii].m_currencyCode = details.getCurrencyCode();
                        m_products[ii].m_currencyMicros = details.getCurrencyMicros();
                        Purchase p = inventory.getPurchase(id);
                        // getPurchase gives null when the account does not own the product, so
                        // this is true only for owned items.
                        m_products[ii].m_purchased = (p != null);
                        logMsg("[" + ii + "] " + id + " = " + m_products[ii].m_price + " (micro " +
                                m_products[ii].m_currencyCode + " " + m_products[ii].m_currencyMicros + ")");
                    }
                }

                // Prices are now known.
                applyStateFlag(4);
                doAsyncQueue();
            }
        }
    };
    /**
     * Restore listener: each owned product goes to validatePurchase with restore set to true.
     */
    IabHelper.QueryInventoryFinishedListener m_restoreInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(
                IabResult result, Inventory inventory) {
            logMsg("DDStoreGoogle.m_restoreInventoryListener." +
                    "onQueryInventoryFinished(result=" + result.isSuccess()
                    + ", " + inventory + ")");

            checkResultForUnreachable(result);

            if(result.isFailure()) {
                doAsyncQueue();
            } else if(inventory == null) {
                doAsyncQueue();
            } else if(m_products == null || m_products.length == 0) {
                doAsyncQueue();
            } else {
                boolean validPurchases = false;
                for(int ii = 0; ii < m_products.length; ii++) {
                    String id = m_products[ii].m_productID;
                    if(inventory.hasPurchase(id)) {
                        Purchase p = inventory.getPurchase(id);
                        logMsg("[" + ii + "] " + id + " sent for validation...");
                        // validatePurchase also stores the purchase under its product index, so a
                        // later consume(productIndex) can consume it.
                        validatePurchase(p, true);
                        validPurchases = true;
                    }
                }

                // One dialog appears however many purchases were found. When none are found,
                // nothing is shown.
                if(validPurchases) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(DCCore.getInstance().getActivity());
                    dlgAlert.setTitle("Purchases Restored");
                    dlgAlert.setMessage("Your purchases have been restored.");
                    // With cancelling turned off, only the OK button closes the dialog.
                    dlgAlert.setCancelable(false);
                    dlgAlert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dlgAlert.create().show();
                }

                doAsyncQueue();
            }
        }
    };

    // Google purchase listeners.
    IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
        // On success, the payload returned with the purchase must equal m_pendingPayload, which
        // buy generated for this request. A mismatch is reported with code -1003 instead of being
        // validated.
        public void onIabPurchaseFinished(
                IabResult result, Purchase purchase) {
            logMsg("DDStoreGoogle.m_purchaseFinishedListener.onIabPurchaseFinished(result=" + result.isSuccess() + ", " + purchase + ")");
            checkResultForUnreachable(result);

            if(result.isSuccess()) {
                if(purchase.getDeveloperPayload().equals(m_pendingPayload)) {
                    logMsg("[" + getProductIndex(purchase.getSku()) + "] " + purchase.getSku() + " sent for validation...");
                    validatePurchase(purchase, false);
                } else {
                    // Payload does not match the one sent with the request.
                    doPurchaseError(purchase.getSku(), -1003);
                }
                // Cleared after a success whether the purchase was validated or rejected.
                m_pendingProductID = null;
            } else if(result.isFailure()) {
                switch(result.getResponse()) {
                    // m_pendingProductID is not cleared on this path, because
                    // checkPurchaseAlreadyBought falls back to it when purchase is null.
                    case 7: // item already owned
                        checkPurchaseAlreadyBought(purchase);
                        break;

                    default:
                        // A failed result may carry no Purchase, so the product ID recorded when
                        // the purchase flow launched is used instead.
                        if(purchase != null) {
                            doPurchaseError(purchase.getSku(), result.getResponse());
                        } else {
                            doPurchaseError(m_pendingProductID, result.getResponse());
                        }
                        m_pendingProductID = null;
                        break;
                }
            }

            // Runs in every branch. The queue entry started by buy ends only here, so the next
            // request can start.
            m_pendingPayload = null;
            doAsyncQueue();
        }
    };
    /**
     * Consume results only update the reachability flag and advance the queue.
     */
    IabHelper.OnConsumeFinishedListener m_consumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            checkResultForUnreachable(result);
            logMsg("DDStoreGoogle.m_consumeFinishedListener.onConsumeFinished(" + purchase + ", result=" + result.isSuccess() + ")");
            doAsyncQueue();
        }
    };

    // Helpers.
    private IabHelper m_iabHelper = null;

    // Purchase data.
    private String m_pendingProductID = null;
    /**
     * Random 64-character value set just before the purchase flow launches and compared when the
     * purchase finishes.
     */
    private String m_pendingPayload = null;
    /**
     * Keyed by getProductIndex of the SKU. Entries are added by validatePurchase and removed by
     * consume. Created only in setupIAB.
     */
    private SparseArray<Purchase> m_transientPurchases = null;

    // Async queue data.
    private ConcurrentLinkedQueue<Runnable> m_asyncQueue = new ConcurrentLinkedQueue<Runnable>();
    /**
     * True from the moment a queued request is posted until a listener calls doAsyncQueue and
     * finds the queue empty.
     */
    private boolean m_asyncActive = false;


    //
    // CREATION
    //

    public static DDStoreGoogle createInstance() {
        // Each call replaces any earlier instance. getInstance returns null until this has run.
        s_instance = new DDStoreGoogle();
        s_instance.setup();
        return s_instance;
    }
    public static DDStoreGoogle getInstance() { return s_instance; }


    //
    // PROTECTED METHODS
    //

    /**
     * Construction via factory only.
     */

    protected DDStoreGoogle() {
    }

    /**
     * Converts a standard product ID into a platform specific one. On Google,
     * product IDs are lower-case.
     */

    protected String convertProductID(String rawProductID) {
        // For example, "Coin_Pack" becomes "coin_pack".
        return rawProductID.toLowerCase();
    }

    /**
     * Executes a purchase.
     */

    public void buy(int productIndex) {
        logMsg("DDStoreGoogle.buy(" + productIndex + ")");

        // When purchasing is not possible, setup is retried and the purchase is dropped, not
        // queued.
        if(!canPurchase()) { retrySetup(); return; }

        // Both values are captured at call time, because the Runnable may run later, after earlier
        // requests finish.
        final String productID = getProductID(productIndex);
        final Activity activity = DCCore.getInstance().getActivity();
        addToAsyncQueue(new Runnable() {
            @Override
            public void run() {
                // Set inside the Runnable and not in buy, so a purchase waiting in the queue
                // cannot overwrite the ID and payload of one still in flight.
                m_pendingProductID = productID;
                m_pendingPayload = generatePayload();
                // 100001 is the request code. The purchase result reaches the helper through
                // activityResult, which passes it on to handleActivityResult.
                m_iabHelper.launchPurchaseFlow(
                        activity, productID, 100001, m_purchaseFinishedListener, m_pendingPayload);
            }
        });
    }

    /**
     * The Google version needs to consume items that are purchased each time.
     * This is the point at which that consumption should occur.
     */

    public void consume(int productIndex) {
        logMsg("DDStoreGoogle.consume(" + productIndex + ")");

        if(!canPurchase()) { retrySetup(); return; }

        // Nothing happens if no purchase is stored for this index, for example one not yet
        // validated or already consumed.
        final Purchase transientPurchase = m_transientPurchases.get(productIndex);
        if(transientPurchase != null) {
            logMsg("Consuming transient purchase... (" + transientPurchase + ")");
            // The entry is removed before the consume is queued, so a second consume for the same
            // index finds nothing and queues nothing.
            m_transientPurchases.remove(productIndex);
            addToAsyncQueue(new Runnable() {
                @Override
                public void run() {
                    m_iabHelper.consumeAsync(transientPurchase, m_consumeFinishedListener);
                }
            });
        }
    }


    //
    // PUBLIC METHODS
    //

    /**
     * Callback from the activity. Used to inform the IAB helper when certain
     * activities take place.
     */

    public void activityResult(int requestCode, int resultCode, Intent data) {
        logMsg("DDStoreGoogle.activityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        // Activity results that arrive before setupIAB has created the helper are ignored.
        if(m_iabHelper != null) {
            m_iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }


    //
    // PROTECTED METHODS OVERRIDE
    //

    /**
     * Creates helper objects used to communicate with the IAB.
     */

    protected void setupIAB() {
        logMsg("DDStoreGoogle.setupIAB()");

        // Setup the helper object to communicate with Google for transactions.
        DCCore core = DCCore.getInstance();
        DCLicensingGoogle licensing = (DCLicensingGoogle)core.getDCLicensing();
        // Returning here leaves m_iabHelper and m_transientPurchases null.
        if(licensing == null) {
            logMsg("DDStoreGoogle.setupIAB(): licensing null");
            return;
        }

        m_iabHelper = new IabHelper(core.getActivity(), licensing.getPublicKey());
        m_iabHelper.enableDebugLogging(true);
        // Setup finishes asynchronously. Flag 1 means setup is complete and flag 8 means the store
        // is unreachable.
        m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                logMsg("onIabSetupFinished(success=" + result.isSuccess() + ")");

                if(result.isSuccess()) {
                    // Setup complete.
                    applyStateFlag(1);
                } else {
                    // Store unreachable.
                    applyStateFlag(8);
                }
            }
        });

        // Assigned only after the helper exists, that is, only when licensing is available.
        m_transientPurchases = new SparseArray<Purchase>();
    }

    /**
     * Contacts the IAB and requests that it restore user purchases.
     */

    protected void restore() {
        logMsg("DDStoreGoogle.restore()");
        addToAsyncQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception thrown by the query is caught and ignored.
                    m_iabHelper.queryInventoryAsync(m_restoreInventoryListener);
                } catch(Exception e) {
                }
            }
        });
    }

    /**
     * Contacts the IAB and asks what all the products cost.
     */

    protected void queryAllProducts() {
        logMsg("DDStoreGoogle.queryAllProducts()");

        // The ID list is built at call time from the current m_products and captured by the
        // Runnable.
        List<String> productList = new ArrayList<String>();
        for(Product product : m_products) {
            productList.add(product.m_productID);
        }

        addToAsyncQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing true asks for product details as well as purchases; the listener
                    // needs the details for prices.
                    m_iabHelper.queryInventoryAsync(true, productList, m_queryAllInventoryListener);
                } catch(Exception e) {
                }
            }
        });
    }


    //
    // PRIVATE METHODS
    //

    /**
     * Takes purchase data and executes the base class method of doing the
     * same.
     */

    private void validatePurchase(Purchase purchase, boolean restore) {
        logMsg("DDStoreGoogle.validatePurchase(" + purchase + ")");
        // The SKU drives both the product lookup and the map index. Currency fields come from the
        // product, so they hold whatever the last price query left there.
        String id = purchase.getSku();
        Product product = getProduct(id);
        m_transientPurchases.put(getProductIndex(id), purchase);
        // The first argument is always null here. Order ID, payload and token come from the Google
        // purchase record.
        doValidatePurchase(null, id, purchase.getOrderId(), purchase.getDeveloperPayload(), purchase.getToken(),
                product.m_currencyCode, product.m_currencyMicros, restore);
    }

    /**
     * Checks whether the user has already bought the current product. If they
     * have, tells them and revalidates the existing purchase. If they haven't,
     * reports a purchase error.
     */

    private void checkPurchaseAlreadyBought(final Purchase purchase) {
        // Built before the query and shared by both branches. The OK button is attached only once
        // an owned purchase is found.
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(DCCore.getInstance().getActivity());
        dlgAlert.setTitle("Purchase");
        dlgAlert.setMessage("This item has already been purchased on your account. The existing purchase will now be revalidated.");
        dlgAlert.setCancelable(false);
        logMsg("DDStoreGoogle.checkPurchaseAlreadyBought(" + purchase + ")");
        addToAsyncQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh inventory query confirms ownership, because the failed purchase
                    // result may carry no Purchase object.
                    m_iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                            checkResultForUnreachable(result);
                            if(inventory != null) {
                                // With a Purchase, the lookup uses its SKU. Without one, it uses
                                // m_pendingProductID from buy.
                                if(purchase != null) {
                                    if(inventory.hasPurchase(purchase.getSku())) {
                                        dlgAlert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Validates the inventory's copy of the purchase,
                                                // and only after the user taps OK.
                                                validatePurchase(inventory.getPurchase(purchase.getSku()), false);
                                            }
                                        });
                                        dlgAlert.create().show();
                                    } else {
                                        doPurchaseError(purchase.getSku(), result.getResponse());
                                    }
                                } else {
                                    if(inventory.hasPurchase(m_pendingProductID)) {
                                        final Purchase p = inventory.getPurchase(m_pendingProductID);
                                        // Cleared only on this branch; the error branches report
                                        // with the ID still set.
                                        m_pendingProductID = null;
                                        dlgAlert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                validatePurchase(p, false);
                                            }
                                        });
                                        dlgAlert.create().show();
                                    } else {
                                        doPurchaseError(m_pendingProductID, result.getResponse());
                                    }
                                }
                            } else {
                                doPurchaseError(m_pendingProductID, result.getResponse());
                            }
                            // The queue moves on as soon as the query result is handled, without
                            // waiting for the user to close the dialog.
                            doAsyncQueue();
                        }
                    });
                } catch(Exception e) {
                    // A query that throws is reported with the generic code -1.
                    doPurchaseError(m_pendingProductID, -1);
                }
            }
        });
    }

    /**
     * Reports and responds to various problems during IAB contact.
     */

    private void checkResultForUnreachable(IabResult result) {
        logMsg("checkResultForUnreachable(" + result + ")");
        // Flag 8 marks the store as unreachable. Any successful request clears it.
        if(result.isSuccess()) {
            // A successful request means the system was reached.
            removeStateFlag(8);
        } else {
            switch(result.getResponse()) {
                // Response 3 marks the store unreachable.
                case 3: // billing unavailable
                    applyStateFlag(8);
                    break;

                // Responses 5 and 6 leave the flag as it was.
                case 5:
                case 6:
                    // Leave the unreachable state unchanged.
                    break;

                default:
                    // Any other failure code clears the flag, since an answer came back.
                    removeStateFlag(8);
                    break;
            }
        }
    }

    /**
     * Creates a random 64-character code for use as a unique payload ID.
     */

    private static String generatePayload() {
        // Each character is '0' plus 0 to 41, giving codes 48 to 89: digits, the symbols ':'
        // through '@', and 'A' to 'Y'. For example, nextInt returning 17 gives 'A'.
        SecureRandom rand = new SecureRandom();
        String payload = "";
        for(int ii = 0; ii < 64; ii++) {
            // Builds the 64 characters by appending one at a time.
            payload += (char)('0' + rand.nextInt(42));
        }
        return payload;
    }

    /**
     * Since some methods need to be performed asynchronously and wait for a
     * previous in-flight request to complete first, we pass those requests
     * to a queue which is then processed in order as requests are resolved.
     */

    private void addToAsyncQueue(Runnable runnable) {
        // Runs the request at once only when nothing is waiting and nothing is active; otherwise
        // it waits in line. For example, if restore is called while a purchase is in flight, it
        // runs when the purchase listener calls doAsyncQueue.
        if(m_asyncQueue.isEmpty() && !m_asyncActive) {
            // There is nothing active, so run this immediately.
            m_asyncActive = true;
            DCCore.runOnUiThread(runnable);
        } else {
            m_asyncQueue.add(runnable);
        }
    }

    /**
     * Runs the next queued request, or marks the queue idle if none remain.
     */

    private void doAsyncQueue() {
        // Called at the end of each billing listener. Takes the oldest waiting request, so
        // requests run in the order they were added.
        if(!m_asyncQueue.isEmpty()) {
            m_asyncActive = true;
            DCCore.runOnUiThread(m_asyncQueue.remove());
        } else {
            // Marking the queue idle lets the next addToAsyncQueue call run its request at once.
            m_asyncActive = false;
        }
    }
}
