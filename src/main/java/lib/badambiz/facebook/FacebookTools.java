/*
 * Keeps one lazily created Facebook CallbackManager for callers to share, and reports the SDK
 * version, Graph API version and application id as a JSON string.
 */
package lib.badambiz.facebook;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

public class FacebookTools {
    private static CallbackManager callbackManager = null;

    public static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Declared to throw because JSONObject.put declares JSONException.
     */
    public static String getInfo() throws Exception {
        JSONObject object = new JSONObject();
        object.put("sdkVersion", FacebookSdk.getSdkVersion());
        object.put("graphVersion", FacebookSdk.getGraphApiVersion());
        object.put("applicationId", FacebookSdk.getApplicationId());
        return object.toString();
    }

}
