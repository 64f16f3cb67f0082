// Stand-in for the Google Play Billing Library, which cannot be had here:
// com.android.billingclient.api.PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
