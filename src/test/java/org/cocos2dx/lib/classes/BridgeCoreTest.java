/*
 * Checks the Java-to-Lua bridge on a started app. Messages from BadamLuaMessage and
 * CommonInterfaces.sendMessageToLua are read back as JSON from the calls that
 * Cocos2dxLuaJavaBridge recorded. Manifest meta-data is read with a fallback, and two bridge
 * classes are asked which names are public static methods.
 */
package org.cocos2dx.lib.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import lib.badambiz.firebase.FirebaseUtils;
import lib.badambiz.google.pay.GooglePayHelper;

import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONObject;
import org.junit.Test;

public class BridgeCoreTest extends StartedAppTest {

    @Test
    public void luaMessageReachesLuaAsJson() throws Exception {
        assertSame(activity, CommonInterfaces.getActivity());
        // func names the Lua function, and each put adds a field to the JSON that send delivers.
        new BadamLuaMessage().func("lua_fn").put("code", 3).put("msg", "hi").print().send();
        JSONObject json = lastLua("lua_fn");
        assertEquals(3, json.getInt("code"));
        assertEquals("hi", json.getString("msg"));
    }

    @Test
    public void commonMessageCarriesTagCodeFuncNameAndMsg() throws Exception {
        // The third argument lands in funcName as the same string; it is not parsed as JSON.
        CommonInterfaces.sendMessageToLua("TAG", -1, "{\"funcName\":\"failure\"}", "body");
        JSONObject json = lastLua("global_android_on_common_message");
        assertEquals("TAG", json.getString("tag"));
        assertEquals(-1, json.getInt("code"));
        assertEquals("{\"funcName\":\"failure\"}", json.getString("funcName"));
        assertEquals("body", json.getString("msg"));
    }

    @Test
    public void metaDataFromManifestOrDefault() {
        assertEquals("fb-placeholder-app-id", CommonInterfaces.getMetaData("com.facebook.sdk.ApplicationId", "d"));
        assertEquals("d", CommonInterfaces.getMetaData("NO_SUCH_KEY", "d"));
        // Once the activity is destroyed, even a key present in the manifest yields the default.
        controller.pause().stop().destroy();
        assertEquals("d", CommonInterfaces.getMetaData("com.facebook.sdk.ApplicationId", "d"));
    }

    @Test
    public void bridgesAnswerWhetherAMethodIsStaticAndPublic() {
        // Only logEvent and startPurchaseProcess are expected to pass; every other name here is
        // rejected.
        assertTrue(FirebaseUtils.isMethodStaticAndPublic("logEvent"));
        assertFalse(FirebaseUtils.isMethodStaticAndPublic("processEvent"));
        assertFalse(FirebaseUtils.isMethodStaticAndPublic("nope"));
        assertTrue(GooglePayHelper.isMethodStaticAndPublic("startPurchaseProcess"));
        assertFalse(GooglePayHelper.isMethodStaticAndPublic("onSetupFinished"));
    }
}
