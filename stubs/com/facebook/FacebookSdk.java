package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK's entry point (a sign-in and sharing service, not rebuilt here):
 * it reads the application id from the manifest's meta-data, as the SDK does.
 */
public final class FacebookSdk {
    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static volatile String applicationId;
    private static volatile boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            applicationId = info.metaData != null ? info.metaData.getString(APPLICATION_ID_PROPERTY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        initialized = true;
    }

    public static String getApplicationId() {
        if (!initialized) {
            throw new IllegalStateException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return applicationId;
    }

    public static String getSdkVersion() {
        return "12.3.0";
    }

    public static String getGraphApiVersion() {
        return "v12.0";
    }
}
