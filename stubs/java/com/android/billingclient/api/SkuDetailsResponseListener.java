/* Stand-in for the Google Play billing client's product query listener (see BillingClient). */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, @Nullable List<SkuDetails> details);
}
