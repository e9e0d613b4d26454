package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppsFlyer SDK (an ad-attribution service, not rebuilt here): it keeps the push
 * token that it was given for uninstall measurement.
 */
public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    public static volatile String uninstallToken;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d("AppsFlyerLib", "uninstall token: " + token);
        uninstallToken = token;
    }
}
