/*
 * Static entry points that the game's script side calls to drive Firebase Analytics and to get the
 * messaging token. Each analytics method fetches the current Cocos2dx activity and turns a missing
 * one into an exception. It routes any exception to TinyCommonTools.reportThrowable with the
 * "FIREBASE" tag, so failures never reach the caller. logEvent hands its JSON text to
 * processEvent, which converts it into a Bundle before logging. The token flow is asynchronous:
 * reqFcmToken asks Firebase Messaging for the token, and on completion onFcmToken forwards it to
 * the Lua function global_android_on_fcm_token.
 */
package lib.badambiz.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.classes.BadamBaseBridge;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.cocos2dx.lib.common.CommonInterfaces;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUtils extends BadamBaseBridge {

    /**
     * Delegates to the inherited two-argument check, with FirebaseUtils.class as the class to
     * inspect.
     */
    public static boolean isMethodStaticAndPublic(String name) {
        return isMethodStaticAndPublic(FirebaseUtils.class, name);
    }

    /**
     * 获取基本信息
     */
    public static String getInfo() {
        // Returns text such as {"instanceId":"...","versionCode":"21.0.0"}, where versionCode is a
        // fixed literal and is not read from the library. Any failure, including a missing
        // activity, is reported and yields "{}", so the caller always receives parseable JSON.
        try {
            Cocos2dxActivity context = CommonInterfaces.getActivity();
            if (context == null) {
                throw new RuntimeException();
            }
            JSONObject json = new JSONObject();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            json.put("instanceId", firebaseAnalytics.getFirebaseInstanceId());
            json.put("versionCode", "21.0.0");
            return json.toString();
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
            return "{}";
        }
    }

    public static void setCollection(boolean enable) {
        try {
            Cocos2dxActivity context = CommonInterfaces.getActivity();
            if (context == null) {
                throw new RuntimeException("invalid context");
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setAnalyticsCollectionEnabled(enable);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }


    public static void setTimeout(String input) {
        try {
            Cocos2dxActivity context = CommonInterfaces.getActivity();
            if (context == null) {
                throw new RuntimeException("invalid context");
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Null, empty or non-numeric input makes Long.parseLong throw. The error is reported and
            // the timeout is left unchanged. The value is milliseconds, so "1800000" is 30
            // minutes.
            firebaseAnalytics.setSessionTimeoutDuration(Long.parseLong(input));
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    public static void setUser(String userId) {
        try {
            Cocos2dxActivity context = CommonInterfaces.getActivity();
            if (context == null) {
                throw new RuntimeException("invalid context");
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // A null userId is passed straight through, and Firebase treats null as clearing the
            // user ID.
            firebaseAnalytics.setUserId(userId);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    public static void setProperty(String name, String value) {
        try {
            Cocos2dxActivity context = CommonInterfaces.getActivity();
            if (context == null) {
                throw new RuntimeException("invalid context");
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // As with setUserId, a null value is passed through, and Firebase treats it as
            // removing the named property.
            firebaseAnalytics.setUserProperty(name, value);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }


    public static void logEvent(String name, String input) {
        try {
            Cocos2dxActivity context = CommonInterfaces.getActivity();
            if (context == null) {
                throw new RuntimeException("invalid activity context");
            }
            // processEvent throws on bad JSON or on an unsupported value type. That exception
            // lands in the catch below, so the event is reported and dropped rather than logged
            // partially.
            processEvent(context, name, input);
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e, "FIREBASE");
        }
    }

    private static void processEvent(Context context, String name, String input) throws Exception {
        // Null, empty and "[]" all become an empty object, which logs the event with an empty
        // Bundle.
        if (input == null || "".equals(input) || "[]".equals(input)) {//处理lua 无参数 传出的 []
            input = "{}";
        }
        JSONObject json = null;
        try {
            json = new JSONObject(input);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // new JSONObject throws JSONException for text that is not a JSON object, for example
        // "abc" or "[1]". That exception is only printed, so json stays null, and this check turns
        // it into a reported failure.
        if (json == null) {
            throw new RuntimeException("invalid json string");
        }
        // Nothing is logged until every key has been converted, so one bad value aborts the whole
        // event.
        Iterator<String> iterator = json.keys();
        Bundle bundle = new Bundle();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (value == null) {
                throw new RuntimeException("invalid key:" + key);
            }
            // Each value is stored with the matching Bundle type. For
            // {"level":3,"score":12.5,"mode":"pvp"}, org.json yields Integer 3, Double 12.5 and
            // String "pvp", which go in through putInt, putDouble and putString. Nested objects,
            // arrays and JSON null (JSONObject.NULL, not Java null) fall through to the last
            // branch and throw.
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Character) {
                bundle.putChar(key, (char) value);
            } else {
                throw new RuntimeException("invalid value:" + key);
            }
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * 把FCM TOKEN发给lua，以用于发送推送
     */
    public static void onFcmToken(String token) {
        // Passes the token unchanged, together with the current activity, to the Lua function
        // named here.
        TinyCommonTools.sendMessageToLua(CommonInterfaces.getActivity(), "global_android_on_fcm_token", token);
    }

    public static void reqFcmToken() {
        try {
            // getToken runs asynchronously. This method returns at once, and the token reaches Lua
            // only through the listener.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task == null) {
                            return;
                        }
                        try {
                            // getResult throws RuntimeExecutionException when the token task
                            // failed, and that case is only printed. Any other exception, for
                            // example from the Lua hand-off, is reported without a tag.
                            String token = task.getResult();
                            onFcmToken(token);
                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            TinyCommonTools.reportThrowable(e);
                        }
                    });
        } catch (Exception e) {
            TinyCommonTools.reportThrowable(e);
        }
    }

}
