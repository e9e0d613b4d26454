/*
 * Wraps a single Play Billing client and sends every store answer back through static
 * GooglePayHelper callbacks. initialize must run first: it stores the activity, builds the client
 * with this object as the purchase listener, and connects. The query, consume and acknowledge
 * methods use billingClient without a null check. A flow started by launchBillingFlow sets
 * currentOrder, which onPurchasesUpdated reads to pick the product type or to report a failure.
 * Each purchase passed to receivePurchase is indexed by order id and by token, so later consume,
 * acknowledge and state checks can find it until a successful consume forgets it.
 */
package lib.badambiz.google.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the one BillingClient and answers GooglePayHelper. Purchases seen, from a flow or from the
 * owned ones, are remembered by their order id and by their token.
 */
public class GooglePayManager implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePayManager";

    public interface SkusDetailsListener {
        void onResult(int code, String msg, Map<String, SkuDetails> skuDetailsMap);
    }

    public interface SkuDetailsListener {
        void onResult(int code, String msg, SkuDetails skuDetails);
    }

    public interface PurchaseTokenListener {
        void onResult(int code, String msg, String purchaseToken);
    }

    /**
     * Created on the first getInstance call; the one client, the activity and both purchase maps
     * live here for the rest of the process.
     */
    private static GooglePayManager instance;

    private Activity activity;
    private BillingClient billingClient;
    /**
     * The last order whose billing flow launched; nothing resets it, so it stays set for updates
     * that come after that flow.
     */
    private GooglePayOrder currentOrder;
    /**
     * Gates log() and starts off.
     */
    private boolean debug;
    /**
     * Both maps hold the same Purchase objects and are kept in step: receivePurchase adds to both
     * and forget removes from both.
     */
    private final Map<String, Purchase> purchasesByOrderId = new HashMap<>();
    private final Map<String, Purchase> purchasesByToken = new HashMap<>();

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    public void initialize(Activity activity) {
        this.activity = activity;
        // enablePendingPurchases lets purchases in the pending state be delivered. The listener is
        // this object, so every flow result lands in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startConnection();
    }

    public void startConnection() {
        // Skips when there is no client yet or it is already connected, so repeated calls don't
        // start a second connection.
        if (billingClient == null || billingClient.isReady()) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                log("setup finished: " + billingResult.getResponseCode());
                // Both setup outcomes, success or failure, go to the helper with the raw response
                // code and debug message.
                GooglePayHelper.onSetupFinished(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("service disconnected");
                GooglePayHelper.onServiceDisconnected();
            }
        });
    }

    public boolean isConnected() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * A disconnected client reports every feature as unsupported without asking the store.
     */
    public boolean isFeatureSupported(String type) {
        return isConnected()
                && billingClient.isFeatureSupported(type).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * true maps to one-time products and false to subscriptions; every query, flow and purchase in
     * this class picks its type through here.
     */
    private static String skuType(boolean inApp) {
        return inApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
    }

    /**
     * Product ids come from Lua as one comma-separated string. Products the store doesn't know are
     * named in a failure answer, beside the details of those it knows.
     */
    public void readSkusDetails(boolean inApp, String ids, SkusDetailsListener listener) {
        // Splitting and trimming drops blank entries, so " coins, ,ghost " asks for [coins,
        // ghost], and an empty string asks for an empty list.
        List<String> skus = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                skus.add(id.trim());
            }
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType(inApp)).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // LinkedHashMap keeps the details in the order the store returned them.
            Map<String, SkuDetails> skuDetailsMap = new LinkedHashMap<>();
            if (skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
            }
            int code = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();
            // Compares the requested ids with the returned ones. Asking for coins and ghost when
            // only coins comes back leaves [ghost], so an OK result becomes ITEM_UNAVAILABLE with
            // "unknown product: ghost", while the map still carries the coins details. A non-OK
            // store result keeps its own code and message.
            List<String> unknown = new ArrayList<>(skus);
            unknown.removeAll(skuDetailsMap.keySet());
            if (code == BillingClient.BillingResponseCode.OK && !unknown.isEmpty()) {
                code = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                msg = "unknown product: " + String.join(",", unknown);
            }
            log("sku details " + code + " " + msg);
            listener.onResult(code, msg, skuDetailsMap);
        });
    }

    public void readSkuDetails(boolean inApp, String id, SkuDetailsListener listener) {
        // Reuses the list query with a single id and picks its details by the trimmed id. Whenever
        // that product is missing, the listener gets null details together with the failure code
        // and message.
        readSkusDetails(inApp, id, (code, msg, skuDetailsMap) ->
                listener.onResult(code, msg, skuDetailsMap.get(id.trim())));
    }

    public void launchBillingFlow(GooglePayOrder order) {
        // Fails at once without a connection, so the order is answered immediately instead of
        // waiting on a query.
        if (!isConnected()) {
            GooglePayHelper.onBillingFailed(order, "billing service not connected");
            return;
        }
        // Subscriptions are queried as SUBS and other products as INAPP. A product asked for under
        // the wrong type comes back unknown, and the order fails with that message.
        readSkuDetails(!order.isSubscribe, order.productId, (code, msg, skuDetails) -> {
            if (skuDetails == null) {
                GooglePayHelper.onBillingFailed(order, msg);
                return;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(order.orderId)
                    .build();
            BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                GooglePayHelper.onBillingFailed(order, billingResult.getDebugMessage());
                return;
            }
            // Recorded only after a successful launch, so a failed launch leaves the previous
            // order in place for onPurchasesUpdated.
            currentOrder = order;
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        log("purchases updated: " + billingResult.getResponseCode());
        GooglePayOrder order = currentOrder;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // With no recorded order the purchases are treated as one-time products; otherwise
                // the type follows that order's isSubscribe flag.
                receivePurchase(purchase, skuType(order == null || !order.isSubscribe));
            }
        } else if (order != null) {
            GooglePayHelper.onBillingFailed(order, billingResult.getDebugMessage());
        }
    }

    public void queryOwnedPurchases(boolean inApp) {
        String type = skuType(inApp);
        // Each owned purchase is passed on with the type that was queried, not one inferred from
        // currentOrder.
        billingClient.queryPurchasesAsync(type, (billingResult, purchases) -> {
            log("owned " + type + ": " + billingResult.getResponseCode());
            for (Purchase purchase : purchases) {
                receivePurchase(purchase, type);
            }
        });
    }

    private void receivePurchase(Purchase purchase, String type) {
        // Indexing by both keys lets callers use either the order id or the token later; a
        // purchase seen again just overwrites its entries.
        purchasesByOrderId.put(purchase.getOrderId(), purchase);
        purchasesByToken.put(purchase.getPurchaseToken(), purchase);
        // Only the first product id of the purchase is reported to the helper.
        GooglePayHelper.onReceivePurchase(purchase.getSkus().get(0), type, purchase);
    }

    /**
     * Looks up by token to reach the order id, so both entries go; an unknown token changes
     * nothing.
     */
    private void forget(String purchaseToken) {
        Purchase purchase = purchasesByToken.remove(purchaseToken);
        if (purchase != null) {
            purchasesByOrderId.remove(purchase.getOrderId());
        }
    }

    /**
     * The remembered purchase with this order id; without one the listener is answered with a
     * failure code and null is returned.
     */
    private Purchase remembered(String orderId, PurchaseTokenListener listener) {
        // Fails the listener synchronously with ITEM_NOT_OWNED. A consume by an order id that was
        // already consumed therefore answers at once without reaching the store.
        Purchase purchase = purchasesByOrderId.get(orderId);
        if (purchase == null) {
            listener.onResult(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "no purchase for order id " + orderId, null);
        }
        return purchase;
    }

    public void consumePurchaseByOrderId(String orderId, PurchaseTokenListener listener) {
        Purchase purchase = remembered(orderId, listener);
        if (purchase != null) {
            consumePurchaseByToken(purchase.getPurchaseToken(), listener);
        }
    }

    /**
     * Works from the token alone, so purchases never remembered here can still be consumed. Only
     * an OK result removes the remembered entry.
     */
    public void consumePurchaseByToken(String token, PurchaseTokenListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            log("consume " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                forget(purchaseToken);
            }
            listener.onResult(billingResult.getResponseCode(), billingResult.getDebugMessage(), purchaseToken);
        });
    }

    public void acknowledgePurchaseByOrderId(String orderId, PurchaseTokenListener listener) {
        Purchase purchase = remembered(orderId, listener);
        if (purchase != null) {
            acknowledgePurchaseByToken(purchase.getPurchaseToken(), listener);
        }
    }

    /**
     * Acknowledging changes neither map, so the purchase stays findable by order id afterwards;
     * the listener gets back the token passed in.
     */
    public void acknowledgePurchaseByToken(String token, PurchaseTokenListener listener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
        billingClient.acknowledgePurchase(params, billingResult -> {
            log("acknowledge " + billingResult.getResponseCode());
            listener.onResult(billingResult.getResponseCode(), billingResult.getDebugMessage(), token);
        });
    }

    /**
     * The purchase state of the remembered purchase with this order id (Purchase.PurchaseState), or
     * -1 when no such purchase was seen.
     */
    public int checkBillingResult(String orderId) {
        // Reads the state cached when the purchase was received; it is not refreshed from the
        // store.
        Purchase purchase = purchasesByOrderId.get(orderId);
        return purchase != null ? purchase.getPurchaseState() : -1;
    }

    /**
     * Ends the connection but keeps the client, so isConnected turns false and startConnection can
     * reconnect the same client.
     */
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Debug output goes to the GooglePayManager tag only while debug is on.
     */
    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
