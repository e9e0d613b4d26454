package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Play Billing Library 4's client (a billing service, not rebuilt here). The
 * store answers unpaid: every purchase flow ends with the user cancelling. Its catalogue and the
 * purchases owned are plain lists that the host's side fills; consuming removes an owned purchase.
 */
public class BillingClient {

    public static final List<SkuDetails> catalogue = new ArrayList<>();
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final List<String> KNOWN_FEATURES = Arrays.asList("subscriptions", "subscriptionsUpdate",
            "priceChangeConfirmation");

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build() throws without a listener or without enablePendingPurchases();
         * this one checks neither.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    private BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "billing service not connected");
    }

    /**
     * Always connects and reports OK at once, on the caller's thread; Play Billing answers later
     * and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return KNOWN_FEATURES.contains(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "unknown feature: " + feature);
    }

    /**
     * Answers before returning, on the caller's thread, by filtering catalogue; Play Billing
     * answers later from the store.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails skuDetails : catalogue) {
            if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                found.add(skuDetails);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * Opens the flow, which the user always cancels: the update reaches the listener later, on the
     * main thread.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        // The activity and params are ignored, and no purchase screen is shown.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user cancelled"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        if (!ready) {
            responseListener.onQueryPurchasesResponse(disconnected(), found);
            return;
        }
        for (Purchase purchase : ownedPurchases) {
            // A sku missing from catalogue counts as inapp here.
            if (skuType.equals(typeOf(purchase.getSkus().get(0)))) {
                found.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    private static String typeOf(String sku) {
        for (SkuDetails skuDetails : catalogue) {
            if (skuDetails.getSku().equals(sku)) {
                return skuDetails.getType();
            }
        }
        return SkuType.INAPP;
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private BillingResult ownedResult(Purchase purchase) {
        if (!ready) {
            return disconnected();
        }
        return purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = owned(params.getPurchaseToken());
        BillingResult billingResult = ownedResult(purchase);
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            ownedPurchases.remove(purchase);
        }
        responseListener.onConsumeResponse(billingResult, params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Only answers whether the token is owned; nothing is recorded as acknowledged, unlike
        // Play Billing.
        responseListener.onAcknowledgePurchaseResponse(ownedResult(owned(params.getPurchaseToken())));
    }
}
