/*
 * Holds one lazily created instance whose only job is passing each new push token on to the
 * AppsFlyer SDK. getInstance is synchronized, so concurrent first calls still share one object.
 */
package lib.badambiz.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerHelper {
    private static AppsFlyerHelper instance;

    public static synchronized AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    /**
     * Hands the push token to AppsFlyer's uninstall measurement.
     */
    public void messagingOnToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
