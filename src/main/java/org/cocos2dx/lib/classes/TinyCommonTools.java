package org.cocos2dx.lib.classes;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class TinyCommonTools {
    private static final String TAG = "TinyCommonTools";

    /**
     * Calls a Lua global function with one string on the engine's GL thread. Without an activity
     * there is no engine to call, so the message is only logged.
     */
    public static void sendMessageToLua(Cocos2dxActivity activity, final String function, final String value) {
        if (activity == null) {
            Log.w(TAG, "no activity, message to lua dropped: " + function + "(" + value + ")");
            return;
        }
        activity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value));
    }

    public static void reportThrowable(Throwable throwable) {
        reportThrowable(throwable, TAG);
    }

    public static void reportThrowable(Throwable throwable, String tag) {
        Log.e(tag, getSummaryFromThrowable(throwable), throwable);
    }

    public static String getSummaryFromThrowable(Throwable throwable) {
        return throwable.getClass().getName() + ": " + throwable.getMessage();
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
