package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing Library 4 (a billing service, not rebuilt here). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
