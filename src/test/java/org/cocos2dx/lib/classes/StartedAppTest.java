/*
 * Before each test, empties the recorded Lua calls, the billing catalogue and the owned purchases,
 * then drives the activity through setup. After each test, tears the activity down unless
 * getInstance is already null. lua and lastLua read back what reached a Lua function, draining the
 * main looper first so that posted replies are counted.
 */
package org.cocos2dx.lib.classes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does, with the stand-ins emptied, and reads back what reached Lua. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedAppTest {
    protected ActivityController<BadamBaseActivity> controller;
    protected BadamBaseActivity activity;

    @Before
    public void startApp() {
        // These lists are static, so without clearing them a test would see an earlier test's
        // calls and products.
        Cocos2dxLuaJavaBridge.calls.clear();
        BillingClient.catalogue.clear();
        BillingClient.ownedPurchases.clear();
        controller = Robolectric.buildActivity(BadamBaseActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        if (BadamBaseActivity.getInstance() != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The values that reached the Lua global function, in order. */
    protected static List<String> lua(String function) {
        idle();
        List<String> values = new ArrayList<>();
        // Iterates under the list's lock, so a writer holding the same lock cannot change the list
        // mid-loop.
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (String[] call : Cocos2dxLuaJavaBridge.calls) {
                if (call[0].equals(function)) {
                    values.add(call[1]);
                }
            }
        }
        return values;
    }

    protected static JSONObject lastLua(String function) throws Exception {
        List<String> values = lua(function);
        // Gives null when nothing reached the function. Otherwise it parses the last value, and a
        // value that is not a JSON object throws.
        return values.isEmpty() ? null : new JSONObject(values.get(values.size() - 1));
    }
}
