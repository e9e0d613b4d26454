package lib.badambiz.google.pay;

/**
 * One purchase or subscription that Lua started: the game's own order id and the product bought.
 */
public class GooglePayOrder {
    public final boolean isSubscribe;
    public final String orderId;
    public final String productId;

    public GooglePayOrder(boolean isSubscribe, String orderId, String productId) {
        this.isSubscribe = isSubscribe;
        this.orderId = orderId;
        this.productId = productId;
    }
}
