/*
 * Fills the billing catalogue with one in-app product, starts the activity, then calls the
 * Firebase, Facebook and Google Pay bridges directly. The cancelled purchase's reply is only
 * posted to the main looper, so the looper is drained before the recorded calls are printed.
 * Unlike StartedAppTest, it clears neither the catalogue nor the recorded calls first.
 */
package org.cocos2dx.lib.classes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import lib.badambiz.facebook.FacebookTools;
import lib.badambiz.firebase.FirebaseUtils;
import lib.badambiz.google.pay.GooglePayHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch example: starts the app under Robolectric, then plays Lua's part, calling bridges
 * with strings as Lua would, and prints each call that reached Lua.
 * Run: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        BillingClient.catalogue.add(new SkuDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        Robolectric.buildActivity(BadamBaseActivity.class).setup();
        System.out.println("Lua asks: FirebaseUtils.getInfo() -> " + FirebaseUtils.getInfo());
        System.out.println("Lua asks: FacebookTools.getInfo() -> " + FacebookTools.getInfo());
        System.out.println("Lua asks: GooglePayHelper.isConnectionReady() -> " + GooglePayHelper.isConnectionReady());
        FirebaseUtils.logEvent("level_up", "{\"level\":3}");
        FirebaseUtils.reqFcmToken();
        // Only coins_100 is in the catalogue, so gems_50 cannot come back.
        GooglePayHelper.getProductsInfo(false, "coins_100,gems_50");
        GooglePayHelper.startPurchaseProcess("coins_100", "", 1, "order-1");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Calls that reached Lua:");
        // Each recorded call holds the Lua function name first, then the value it received.
        for (String[] call : Cocos2dxLuaJavaBridge.calls) {
            System.out.println("  " + call[0] + "(" + call[1] + ")");
        }
    }
}
