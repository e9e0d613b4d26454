package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing Library 4 (a billing service, not rebuilt here). */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
