/*
 * Exercises GooglePayHelper, and through it GooglePayManager, against a store whose catalogue and
 * owned purchases each test fills, reading the answers Lua receives. It follows connection and
 * reconnection, feature checks, product queries with unknown ids, failed flows, owned purchases
 * through acknowledge and consume, and the debug switch.
 */
package lib.badambiz.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.cocos2dx.lib.classes.StartedAppTest;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GooglePayTest extends StartedAppTest {
    /**
     * Details JSON for one one-time product and one subscription; answers to Lua must carry these
     * texts unchanged.
     */
    private static final String COINS = "{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$0.99\"}";
    private static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\"}";

    /**
     * Every test starts with both products known to the store.
     */
    @Before
    public void fillCatalogue() throws Exception {
        BillingClient.catalogue.add(new SkuDetails(COINS));
        BillingClient.catalogue.add(new SkuDetails(VIP));
    }

    @Test
    public void connectsOnStartAndAfterDestroy() throws Exception {
        // Starting the app already connected the client, and setup answered Lua with code 0, which
        // is OK.
        assertEquals(0, lastLua("google_pay_setup_finished").getInt("code"));
        assertTrue(GooglePayHelper.isConnectionReady());
        GooglePayHelper.destroy();
        assertFalse(GooglePayHelper.isConnectionReady());
        // Feature checks need a connection, so subscriptions read as unsupported while
        // disconnected.
        assertFalse(GooglePayHelper.isSubscribeSupported());
        GooglePayHelper.tryConnectService();
        assertTrue(GooglePayHelper.isConnectionReady());
        // Reconnecting sends a second setup answer to Lua.
        assertEquals(2, lua("google_pay_setup_finished").size());
    }

    @Test
    public void featuresAreSupportedOnlyWhenTheStoreKnowsThem() {
        assertTrue(GooglePayHelper.isSubscribeSupported());
        // A feature name the store doesn't know is unsupported even while connected.
        assertFalse(GooglePayHelper.isFeatureSupported("teleport"));
    }

    @Test
    public void productDetailsNameUnknownProductsAsFailures() throws Exception {
        // The space after the comma is trimmed. coins is found and ghost isn't, so the answer
        // carries ITEM_UNAVAILABLE along with the coins details.
        GooglePayHelper.getProductsInfo(false, "coins, ghost");
        JSONObject answer = lastLua("google_pay_receive_skus");
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, answer.getInt("code"));
        assertEquals(COINS, answer.getJSONObject("list").getString("coins"));
        assertFalse(answer.getJSONObject("list").has("ghost"));

        GooglePayHelper.getProductsInfo(true, "vip");
        answer = lastLua("google_pay_receive_skus");
        // When every requested id is found, the answer keeps the OK code 0.
        assertEquals(0, answer.getInt("code"));
        assertEquals(VIP, answer.getJSONObject("list").getString("vip"));

        GooglePayHelper.readSkuDetails(false, "coins");
        assertEquals(COINS, lastLua("google_pay_receive_skus").getString("detail"));
        // coins exists only as a one-time product, so asking for it as a subscription finds
        // nothing and the answer has no detail key.
        GooglePayHelper.readSkuDetails(true, "coins");
        answer = lastLua("google_pay_receive_skus");
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, answer.getInt("code"));
        assertFalse(answer.has("detail"));
    }

    @Test
    public void purchasesEndUnpaidAndUnknownProductsFail() throws Exception {
        // The flow in this store ends unpaid, so Lua gets a failure naming the order, the product,
        // the type and the store's message.
        GooglePayHelper.startPurchaseProcess("coins", "", 1, "order-1");
        JSONObject failed = lastLua("google_pay_billing_failed");
        assertEquals("order-1", failed.getString("orderId"));
        assertEquals("coins", failed.getString("productId"));
        assertFalse(failed.getBoolean("isSubscribe"));
        assertEquals("user cancelled", failed.getString("errorMsg"));

        GooglePayHelper.startSubscribeProcess("vip", "", 1, "order-2", "");
        failed = lastLua("google_pay_billing_failed");
        assertTrue(failed.getBoolean("isSubscribe"));
        assertEquals("order-2", failed.getString("orderId"));

        // A one-time product asked for as a subscription fails before any flow, with the
        // unknown-product message.
        GooglePayHelper.startSubscribeProcess("coins", "", 1, "order-3", "");
        assertEquals("unknown product: coins", lastLua("google_pay_billing_failed").getString("errorMsg"));
        GooglePayHelper.destroy();
        // After destroy, the connection check fails first.
        GooglePayHelper.startPurchaseProcess("coins", "", 1, "order-4");
        assertEquals("billing service not connected", lastLua("google_pay_billing_failed").getString("errorMsg"));
        // None of these attempts produced a purchase, so no purchase message reached Lua and
        // order-1 has no remembered state.
        assertTrue(lua("global_android_on_common_message").isEmpty());
        assertEquals(-1, GooglePayHelper.checkOBuyResult("order-1"));
    }

    @Test
    public void ownedPurchaseReachesLuaAndIsConsumedOrAcknowledged() throws Exception {
        // Two owned purchases: coins in state 0 and vip in state 4.
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"coins\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0}";
        BillingClient.ownedPurchases.add(new Purchase(data, "sig-1"));
        BillingClient.ownedPurchases.add(new Purchase(
                "{\"orderId\":\"GPA.2\",\"productId\":\"vip\",\"purchaseToken\":\"tok-2\",\"purchaseState\":4}", "sig-2"));
        assertTrue(GooglePayHelper.requestInventoryRefresh());

        // Each owned purchase arrives as a common message tagged GOOGLE_IAB_PURCHASE_SUCCESS. Its
        // funcName is the product id, and its msg is a JSON text carrying the purchase data, the
        // signature and the type.
        JSONObject message = new JSONObject(lua("global_android_on_common_message").get(0));
        assertEquals("GOOGLE_IAB_PURCHASE_SUCCESS", message.getString("tag"));
        assertEquals("coins", message.getString("funcName"));
        JSONObject purchase = new JSONObject(message.getString("msg"));
        assertEquals(data, purchase.getString("data"));
        assertEquals("sig-1", purchase.getString("sign"));
        assertEquals("inapp", purchase.getString("type"));
        assertTrue(new JSONObject(lua("global_android_on_common_message").get(1)).getString("msg").contains("\"isSubscribe\":true"));
        // The remembered state follows the purchase data: 0 reads as PURCHASED and 4 as PENDING.
        assertEquals(Purchase.PurchaseState.PURCHASED, GooglePayHelper.checkOBuyResult("GPA.1"));
        assertEquals(Purchase.PurchaseState.PENDING, GooglePayHelper.checkOBuyResult("GPA.2"));

        // Acknowledging by order id finds tok-2 and answers with code 0.
        GooglePayHelper.luaAcknowledgePurchaseSafely("GPA.2");
        assertEquals("tok-2", lastLua("google_pay_receive_knowledge").getString("token"));
        assertEquals(0, lastLua("google_pay_receive_knowledge").getInt("code"));

        GooglePayHelper.luaConsumePurchaseSafely("GPA.1");
        assertEquals(0, lastLua("google_pay_receive_consume").getInt("code"));
        assertEquals("tok-1", lastLua("google_pay_receive_consume").getString("token"));
        // A successful consume forgets the purchase, so its state reads -1. A second consume by
        // order id then fails with ITEM_NOT_OWNED without reaching the store.
        assertEquals(-1, GooglePayHelper.checkOBuyResult("GPA.1"));
        GooglePayHelper.luaConsumePurchaseSafely("GPA.1");
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, lastLua("google_pay_receive_consume").getInt("code"));
        // Consuming by token needs no remembered entry and still answers with that token.
        GooglePayHelper.luaConsumePurchaseByToken("tok-2");
        assertEquals("tok-2", lastLua("google_pay_receive_consume").getString("token"));
        assertEquals(0, lastLua("google_pay_receive_consume").getInt("code"));
    }

    @Test
    public void debugTurnsTheManagersLoggingOnAndOff() {
        // With debug off, connection checks and queries leave nothing under the GooglePayManager
        // tag; switching it on makes the same query log.
        GooglePayHelper.setDebug(false);
        GooglePayHelper.isConnectionReady();
        GooglePayHelper.getProductsInfo(false, "coins");
        assertTrue(ShadowLog.getLogsForTag("GooglePayManager").isEmpty());
        GooglePayHelper.setDebug(true);
        GooglePayHelper.getProductsInfo(false, "coins");
        assertFalse(ShadowLog.getLogsForTag("GooglePayManager").isEmpty());
        // Turned off again because the flag lives on the process-wide manager and would otherwise
        // carry over into later tests.
        GooglePayHelper.setDebug(false);
    }
}
