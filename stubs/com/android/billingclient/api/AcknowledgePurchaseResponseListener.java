package com.android.billingclient.api;

/** Stand-in for Google Play Billing Library 4 (a billing service, not rebuilt here). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
