/* Stand-in for the Google Play billing client's listener of purchase flow results (see BillingClient). */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases);
}
