/*
 * Static helpers that Lua calls through the bridge. All of them work from the activity
 * BadamBaseActivity currently publishes, which may be null.
 */
package org.cocos2dx.lib.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.lib.classes.BadamBaseActivity;
import org.cocos2dx.lib.classes.BadamLuaMessage;
import org.cocos2dx.lib.classes.TinyCommonTools;

/**
 * Common entry points for Lua, and the common way back: sendMessageToLua answers through the Lua
 * global function global_android_on_common_message.
 */
public class CommonInterfaces {

    public static BadamBaseActivity getActivity() {
        return BadamBaseActivity.getInstance();
    }

    /**
     * The application's meta-data string under key, or defaultValue when the key is absent or no
     * activity runs yet.
     */
    public static String getMetaData(String key, String defaultValue) {
        BadamBaseActivity activity = getActivity();
        // Before onCreate or after onDestroy there is no package manager to ask, so the fallback
        // is returned.
        if (activity == null) {
            return defaultValue;
        }
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An app without any meta-data has a null bundle, and a key holding a non-string value
            // also reads as null through getString; both cases fall back.
            String value = metaData != null ? metaData.getString(key) : null;
            return value != null ? value : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            TinyCommonTools.reportThrowable(e, "CommonInterfaces");
            return defaultValue;
        }
    }

    public static void sendMessageToLua(String tag, int code, String funcName, String msg) {
        // Lua receives a single JSON text with the keys tag, code, funcName and msg; with no
        // activity the message is only logged.
        new BadamLuaMessage().func("global_android_on_common_message")
                .put("tag", tag)
                .put("code", code)
                .put("funcName", funcName)
                .put("msg", msg)
                .send();
    }

    /**
     * Both downloads pass the current activity, which is null when none runs; the boolean comes
     * straight from HttpDownloadTool.
     */
    public static boolean httpDownloadData(String data) {
        return HttpDownloadTool.httpDownloadData(data, getActivity());
    }

    public static boolean httpDownloadFile(String data) {
        return HttpDownloadTool.httpDownloadFile(data, getActivity());
    }
}
