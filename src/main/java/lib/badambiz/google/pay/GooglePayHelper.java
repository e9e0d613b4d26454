/*
 * Static bridge between the game's Lua side and the GooglePayManager singleton, which does the
 * billing work. Calls from Lua are forwarded to the manager. Most results come back through
 * callbacks that package code, msg and a payload into a BadamLuaMessage addressed to a named Lua
 * function, then print and send it. The protected on* methods form the reverse path: they turn
 * disconnection, setup, billing failure and purchase events into Lua messages. When setup
 * finishes, owned purchases of both kinds are queried again.
 */
package lib.badambiz.google.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.cocos2dx.lib.classes.BadamBaseBridge;
import org.cocos2dx.lib.classes.BadamJsonObject;
import org.cocos2dx.lib.classes.BadamLuaMessage;
import org.cocos2dx.lib.common.CommonInterfaces;

public class GooglePayHelper extends BadamBaseBridge {

    private static GooglePayHelper googlePayHelper;

    public static boolean isMethodStaticAndPublic(String name) {

        return isMethodStaticAndPublic(GooglePayHelper.class, name);

    }

    /**
     * Creates the instance on the first call and returns that same object on later calls. The
     * bridge methods themselves are static and do not use it.
     */
    public static GooglePayHelper getInstance() {
        if (googlePayHelper == null) {
            googlePayHelper = new GooglePayHelper();
        }
        return googlePayHelper;
    }

    public static void initialize(Activity context) {
        // The activity is handed to the manager, and this class keeps no reference to it.
        GooglePayManager.getInstance().initialize(context);
    }

    public static boolean isConnectionReady() {
        return GooglePayManager.getInstance().isConnected();
    }

    public static void tryConnectService() {
        GooglePayManager.getInstance().startConnection();
    }

    public static void startPurchaseProcess(String skuID, String signed, int netid, String developerID) {
        // Both purchase entry points build a GooglePayOrder and launch the flow. This one passes
        // false and developerID, while startSubscribeProcess passes true and base64String in the
        // same positions.
        GooglePayOrder order = new GooglePayOrder(false, developerID, skuID);
        GooglePayManager.getInstance().launchBillingFlow(order);
    }

    public static void startSubscribeProcess(String skuID, String signed, int netid, String base64String, String encodedSKUString) {
        GooglePayOrder order = new GooglePayOrder(true, base64String, skuID);
        GooglePayManager.getInstance().launchBillingFlow(order);
    }

    public static boolean isFeatureSupported(String type) {
        return GooglePayManager.getInstance().isFeatureSupported(type);
    }

    public static boolean isSubscribeSupported() {
        // "subscriptions" is the Play Billing feature-type string for subscriptions, so this is
        // isFeatureSupported with that fixed argument.
        return isFeatureSupported("subscriptions");
    }

    public static int checkOBuyResult(String orderId) {
        return GooglePayManager.getInstance().checkBillingResult(orderId);
    }

    public static boolean requestInventoryRefresh() {
        // Starts queries for both purchase types, passing true and then false, and returns true at
        // once without waiting for either result.
        GooglePayManager.getInstance().queryOwnedPurchases(true);
        GooglePayManager.getInstance().queryOwnedPurchases(false);
        return true;
    }

    public static String getSkuDetails(boolean queryInApps, String skuIDs) {
        return "{}";
    }

    public static void getProductsInfo(boolean isSub, String ids) {
        // The flag is negated before it reaches the manager, so isSub = true is passed as false.
        // Each map entry is stored under its key as the product's original JSON string, and the
        // whole object goes to google_pay_receive_skus under "list".
        GooglePayManager.getInstance().readSkusDetails(!isSub, ids, (code, msg, skuDetailsMap) -> {
            BadamJsonObject jsonObject = new BadamJsonObject();
            for (String key : skuDetailsMap.keySet()) {
                SkuDetails skuDetails = skuDetailsMap.get(key);
                jsonObject.put(key, skuDetails.getOriginalJson());
            }
            //Print
            BadamLuaMessage message = new BadamLuaMessage();
            message.func("google_pay_receive_skus")
                    .put("code", code)
                    .put("msg", msg)
                    .put("list", jsonObject.value());
            message.print().send();
        });
    }

    public static void readSkuDetails(boolean isSub, String ids) {
        // Uses the same Lua function as getProductsInfo but carries a single product under
        // "detail" instead of "list". detail is null when the callback supplies no details.
        GooglePayManager.getInstance().readSkuDetails(!isSub, ids, (code, msg, skuDetails) -> {
            //Print
            BadamLuaMessage message = new BadamLuaMessage();
            message.func("google_pay_receive_skus")
                    .put("code", code)
                    .put("msg", msg)
                    .put("detail", skuDetails != null ? skuDetails.getOriginalJson() : null);
            message.print().send();
        });
    }

    public static void luaConsumePurchaseSafely(String orderId) {
        // Whether the purchase is named by order id or by token, a consume result goes to
        // google_pay_receive_consume with code, msg and the purchase token from the callback.
        GooglePayManager.getInstance().consumePurchaseByOrderId(orderId, (code, msg, purchaseToken) -> {
            BadamLuaMessage message = new BadamLuaMessage();
            message.func("google_pay_receive_consume")
                    .put("code", code)
                    .put("msg", msg)
                    .put("token", purchaseToken);
            message.print().send();
        });
    }

    public static void luaConsumePurchaseByToken(String token) {
        GooglePayManager.getInstance().consumePurchaseByToken(token, (code, msg, purchaseToken) -> {
            BadamLuaMessage message = new BadamLuaMessage();
            message.func("google_pay_receive_consume")
                    .put("code", code)
                    .put("msg", msg)
                    .put("token", purchaseToken);
            message.print().send();
        });

    }

    public static void luaAcknowledgePurchaseSafely(String orderId) {
        // Acknowledge results from either variant go to google_pay_receive_knowledge, with the
        // same three fields as consume results.
        GooglePayManager.getInstance().acknowledgePurchaseByOrderId(orderId, (code, msg, purchaseToken) -> {
            BadamLuaMessage message = new BadamLuaMessage();
            message.func("google_pay_receive_knowledge")
                    .put("code", code)
                    .put("msg", msg)
                    .put("token", purchaseToken);
            message.print().send();
        });
    }

    public static void luaAcknowledgePurchaseByToken(String token) {
        GooglePayManager.getInstance().acknowledgePurchaseByToken(token, (code, msg, purchaseToken) -> {
            BadamLuaMessage message = new BadamLuaMessage();
            message.func("google_pay_receive_knowledge")
                    .put("code", code)
                    .put("msg", msg)
                    .put("token", purchaseToken);
            message.print().send();
        });
    }

    public static void destroy() {
        GooglePayManager.getInstance().destroy();
    }

    public static void setDebug(boolean debug) {
        GooglePayManager.getInstance().setDebug(debug);
    }

    protected static void onServiceDisconnected() {
        BadamLuaMessage message = new BadamLuaMessage();
        // Sends only the function name, with no fields. Nothing here reconnects; tryConnectService
        // is the public entry for that.
        message.func("google_pay_service_disconnected");
        message.print().send();
    }

    protected static void onSetupFinished(int responseCode, String debugMessage) {
        BadamLuaMessage message = new BadamLuaMessage();
        // Lua is told the setup result first. The owned-purchase queries for both types follow
        // whatever responseCode is, because the code is not checked here.
        message.func("google_pay_setup_finished").put("code", responseCode).put("msg", debugMessage);
        message.print().send();
        //查询我拥有的
        GooglePayManager.getInstance().queryOwnedPurchases(true);
        GooglePayManager.getInstance().queryOwnedPurchases(false);
    }

    protected static void onBillingFailed(GooglePayOrder order, String errorMsg) {
        BadamLuaMessage message = new BadamLuaMessage();
        // Reports the order's subscribe flag, product id and order id together with errorMsg.
        message.func("google_pay_billing_failed")
                .put("isSubscribe", order.isSubscribe)
                .put("productId", order.productId)
                .put("orderId", order.orderId)
                .put("errorMsg", errorMsg);
        message.print().send();
    }

    protected static void onReceivePurchase(String sku, String type, Purchase purchase) {
        //data string 订单
        //sign string 签名
        //type 商品类型
        //isSubscribe  是否是订阅品
        //orderId 订单id
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(CommonInterfaces.getActivity());
        // This payload is serialized to a JSON string and sent with the event name
        // GOOGLE_IAB_PURCHASE_SUCCESS and the sku. google_id and google_email fall back to "" when
        // no Google account is signed in. isSubscribe is true only for type "subs" in any letter
        // case, so "SUBS" gives true and "inapp" gives false. The orderId key is filled with the
        // sku argument, and versionCode is the fixed string "v4".
        BadamJsonObject jsonObject = new BadamJsonObject();
        jsonObject.put("google_id", account != null ? account.getId() : "");
        jsonObject.put("google_email", account != null ? account.getEmail() : "");
        jsonObject.put("data", purchase.getOriginalJson());
        jsonObject.put("sign", purchase.getSignature());
        jsonObject.put("type", type);
        jsonObject.put("isSubscribe", "subs".equalsIgnoreCase(type));
        jsonObject.put("orderId", sku);
        jsonObject.put("versionCode", "v4");
        CommonInterfaces.sendMessageToLua("GOOGLE_IAB_PURCHASE_SUCCESS", 1, sku, jsonObject.string());
    }

    public static boolean handleBuyResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

}
