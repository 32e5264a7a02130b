package com.obrovan.dashycrashy;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Platform independent part of the store: the product list, the store state
 * flags, and the events handed to the engine. Store callbacks may arrive on
 * any thread, so the events are queued and handed to the engine from update(),
 * which runs each frame.
 */

public abstract class DDStore {

    //
    // PROTECTED TYPES
    //

    /**
     * One product the engine asked for, with what the store last said of it.
     */

    protected class Product {
        String m_productID = null;
        String m_price = null;
        String m_currencyCode = null;
        long m_currencyMicros = 0;
        boolean m_purchased = false;
    }


    //
    // PROTECTED MEMBERS
    //

    // Products in the order the engine gave them; the engine refers to them by index.
    protected Product[] m_products = new Product[0];

    // State flags: 1 ready, 4 prices known, 8 unreachable.
    protected int m_stateFlags = 0;


    //
    // PRIVATE MEMBERS
    //

    // Events waiting to be handed to the engine on the next update.
    private ConcurrentLinkedQueue<Runnable> m_engineEvents = new ConcurrentLinkedQueue<Runnable>();


    //
    // NATIVE METHODS
    //

    private native void nativeSetStateFlags(int flags);
    private native void nativeValidatePurchase(String receipt, String productID, String orderID, String payload,
            String token, String currencyCode, long currencyMicros, boolean restore);
    private native void nativePurchaseError(String productID, int code);


    //
    // PUBLIC METHODS
    //

    /**
     * Called each frame. Hands the queued store events to the engine, in the
     * order they happened.
     */

    public void update() {
        Runnable event;
        while((event = m_engineEvents.poll()) != null) {
            event.run();
        }
    }

    /**
     * Called by the engine with its product IDs. Each is converted into the
     * platform's form; the index in the array is the product index.
     */

    public void setProductIDs(String[] ids) {
        Product[] products = new Product[ids.length];
        for(int ii = 0; ii < ids.length; ii++) {
            products[ii] = new Product();
            products[ii].m_productID = convertProductID(ids[ii]);
        }
        m_products = products;
    }

    public abstract void buy(int productIndex);
    public abstract void consume(int productIndex);


    //
    // PROTECTED METHODS
    //

    protected abstract String convertProductID(String rawProductID);
    protected abstract void setupIAB();
    protected abstract void restore();
    protected abstract void queryAllProducts();

    /**
     * Starts the store.
     */

    protected void setup() {
        setupIAB();
    }

    /**
     * Starts the store again. The store is neither ready nor unreachable until
     * the new setup answers.
     */

    protected void retrySetup() {
        logMsg("DDStore.retrySetup()");
        removeStateFlag(1 | 8);
        setupIAB();
    }

    /**
     * Purchases can be made once the store is ready and while it is reachable.
     */

    protected synchronized boolean canPurchase() {
        return (m_stateFlags & 1) != 0 && (m_stateFlags & 8) == 0;
    }

    protected synchronized void applyStateFlag(int flag) {
        setStateFlags(m_stateFlags | flag);
    }

    protected synchronized void removeStateFlag(int flag) {
        setStateFlags(m_stateFlags & ~flag);
    }

    protected String getProductID(int productIndex) {
        return m_products[productIndex].m_productID;
    }

    /**
     * Returns the index of the product with this ID, or -1 when it is unknown.
     */

    protected int getProductIndex(String productID) {
        for(int ii = 0; ii < m_products.length; ii++) {
            if(m_products[ii].m_productID.equals(productID)) {
                return ii;
            }
        }
        return -1;
    }

    protected Product getProduct(String productID) {
        int index = getProductIndex(productID);
        return (index >= 0) ? m_products[index] : null;
    }

    /**
     * Marks the product purchased and hands the purchase to the engine, which
     * validates it.
     */

    protected void doValidatePurchase(final String receipt, final String productID, final String orderID,
            final String payload, final String token, final String currencyCode, final long currencyMicros,
            final boolean restore) {
        logMsg("DDStore.doValidatePurchase(" + productID + ", " + orderID + ", restore=" + restore + ")");
        Product product = getProduct(productID);
        if(product != null) {
            product.m_purchased = true;
        }
        m_engineEvents.add(new Runnable() {
            @Override
            public void run() {
                nativeValidatePurchase(receipt, productID, orderID, payload, token, currencyCode, currencyMicros,
                        restore);
            }
        });
    }

    /**
     * Tells the engine a purchase of this product failed with this code.
     */

    protected void doPurchaseError(final String productID, final int code) {
        logMsg("DDStore.doPurchaseError(" + productID + ", " + code + ")");
        m_engineEvents.add(new Runnable() {
            @Override
            public void run() {
                nativePurchaseError(productID, code);
            }
        });
    }

    protected void logMsg(String msg) {
        Log.d("DDStore", msg);
    }


    //
    // PRIVATE METHODS
    //

    /**
     * Changes the state, and queues it for the engine when it differs.
     */

    private void setStateFlags(final int flags) {
        if(flags != m_stateFlags) {
            m_stateFlags = flags;
            m_engineEvents.add(new Runnable() {
                @Override
                public void run() {
                    nativeSetStateFlags(flags);
                }
            });
        }
    }
}
