// Stand-in for the Google Play Billing Library, which cannot be had here: com.android.billingclient.api.BillingClient.
// Only the members the app uses. A store where nothing is paid: setup answers OK, the purchases are
// none and a purchase does not go through (BILLING_UNAVAILABLE), unless a test itself marks a
// product paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    private static final Set<String> paidProducts = Collections.synchronizedSet(new HashSet<String>());

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: marks a product paid or unpaid for every client. Nothing in the app calls it, so
     * only a test's own call may set a product paid.
     */
    public static void setPurchasedForTest(String productId, boolean paid) {
        if (paid) {
            paidProducts.add(productId);
        } else {
            paidProducts.remove(productId);
        }
    }

    /**
     * Setup always ends with OK, reported later on the main thread.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        // onBillingServiceDisconnected is never called here, whereas the Play Billing Library
        // calls it when the connection to the Play service is lost.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * The purchases a test marked paid (none otherwise), with response OK.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (paidProducts) {
            for (String productId : paidProducts) {
                purchases.add(new Purchase(productId));
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    /**
     * BILLING_UNAVAILABLE, and the listener later gets that result with no purchases, unless a test
     * marked the product paid: then OK, and the listener later gets the purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (paidProducts.contains(params.getSku())) {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(new Purchase(params.getSku()));
        } else {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                    "Billing service unavailable on device.");
            purchases = null;
        }
        // No purchase screen is ever shown; the Play Billing Library opens the Play purchase
        // dialog over the given activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return result;
    }

    /**
     * The stand-in holds no connection, so there is none to close.
     */
    public void endConnection() {
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Pending purchases are never made here; kept so callers build the client as with the real
         * library.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds even with no listener and without enablePendingPurchases, while the
         * Play Billing Library's build() throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
