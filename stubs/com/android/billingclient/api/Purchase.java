// Stand-in for the Google Play Billing Library, which cannot be had here: com.android.billingclient.api.Purchase.
// Only the members the app uses.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A paid, settled purchase of one product.
 */
public class Purchase {

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(productId);
        return skus;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return true;
    }

    /**
     * A fixed token made from the product id, while Play issues an opaque token for each purchase.
     */
    public String getPurchaseToken() {
        return "token-" + productId;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
