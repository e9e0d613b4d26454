package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Analytics: Google's analytics servers can't be had, so what it is told is
 * logged and kept here as plain static data for a run to read back.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    /**
     * Random on each process run, unlike Firebase's app instance id, which persists across
     * launches.
     */
    private static final String INSTANCE_ID = UUID.randomUUID().toString().replace("-", "");

    public static Boolean collectionEnabled;
    public static Long sessionTimeoutMillis;
    public static String userId;
    public static final Map<String, String> userProperties = new HashMap<>();
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public String getFirebaseInstanceId() {
        return INSTANCE_ID;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "collection enabled: " + enabled);
        collectionEnabled = enabled;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        Log.d(TAG, "session timeout: " + milliseconds);
        sessionTimeoutMillis = milliseconds;
    }

    public void setUserId(String id) {
        Log.d(TAG, "user id: " + id);
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "user property: " + name + "=" + value);
        userProperties.put(name, value);
    }

    /**
     * Firebase drops events with invalid or reserved names; this stub records every name as given.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event: " + name + " " + params);
        events.add(Pair.create(name, params));
    }
}
