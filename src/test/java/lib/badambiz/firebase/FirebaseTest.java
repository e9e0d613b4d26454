/*
 * Drives FirebaseUtils and MyFirebaseMessagingService in a started app and reads back what reached
 * FirebaseAnalytics, FirebaseMessaging, AppsFlyerLib, the notification manager and Lua. It covers
 * the info text, analytics settings, event conversion, token delivery, and which incoming messages
 * post a notification.
 */
package lib.badambiz.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.classes.StartedAppTest;
import org.cocos2dx.lib.common.ResProxy;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FirebaseTest extends StartedAppTest {

    @Test
    public void infoNeedsARunningActivity() throws Exception {
        JSONObject info = new JSONObject(FirebaseUtils.getInfo());
        assertEquals(FirebaseAnalytics.getInstance(activity).getFirebaseInstanceId(), info.getString("instanceId"));
        assertEquals("21.0.0", info.getString("versionCode"));
        // Destroying the activity leaves no running activity, after which getInfo answers an empty
        // JSON object.
        controller.pause().stop().destroy();
        assertEquals("{}", FirebaseUtils.getInfo());
    }

    @Test
    public void analyticsSettingsReachFirebase() {
        FirebaseUtils.setCollection(false);
        assertEquals(Boolean.FALSE, FirebaseAnalytics.collectionEnabled);
        FirebaseUtils.setTimeout("1800000");
        // Non-numeric text must be ignored, so the timeout set just before, 1800000 ms, stays in
        // place.
        FirebaseUtils.setTimeout("abc");
        assertEquals(Long.valueOf(1800000L), FirebaseAnalytics.sessionTimeoutMillis);
        FirebaseUtils.setUser("user-7");
        assertEquals("user-7", FirebaseAnalytics.userId);
        FirebaseUtils.setProperty("vip", "gold");
        assertEquals("gold", FirebaseAnalytics.userProperties.get("vip"));
    }

    @Test
    public void eventsKeepTheirValueTypesAndBadEventsAreDropped() {
        FirebaseAnalytics.events.clear();
        // Numbers, booleans and strings must arrive as int, boolean and string entries of the
        // event's Bundle.
        FirebaseUtils.logEvent("won", "{\"level\":3,\"win\":true,\"name\":\"x\"}");
        FirebaseUtils.logEvent("empty", "");
        FirebaseUtils.logEvent("lua_empty", "[]");
        FirebaseUtils.logEvent("nested", "{\"a\":{\"b\":1}}");
        FirebaseUtils.logEvent("broken", "{level");
        // Five events go in and three come out. Calls keep their order, so lua_empty sitting at
        // index 2 means the empty-string event was kept at index 1, while the nested object and
        // the broken text were both dropped.
        assertEquals(3, FirebaseAnalytics.events.size());
        Bundle won = FirebaseAnalytics.events.get(0).second;
        assertEquals(3, won.getInt("level"));
        assertTrue(won.getBoolean("win"));
        assertEquals("x", won.getString("name"));
        // An empty JSON array, as Lua sends for an empty table, gives an event with an empty
        // Bundle.
        assertTrue(FirebaseAnalytics.events.get(2).second.isEmpty());
        assertEquals("lua_empty", FirebaseAnalytics.events.get(2).first);
    }

    @Test
    public void pushTokenReachesLua() {
        // The token Lua receives must equal the one FirebaseMessaging reports, and must be
        // delivered exactly once.
        FirebaseUtils.reqFcmToken();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(Collections.singletonList(token), lua("global_android_on_fcm_token"));
    }

    @Test
    public void onlyMessagesWithTitleAndBodyPostANotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Neither a message without a notification nor one carrying the af-uinstall-tracking data
        // key may post anything.
        service.onMessageReceived(new RemoteMessage("server", Collections.emptyMap(), null));
        service.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("af-uinstall-tracking", "1"),
                new RemoteMessage.Notification("t", "b")));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage("server", Collections.emptyMap(),
                new RemoteMessage.Notification("Daily gift", "Come back for coins")));
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        // A posted notification uses this channel, the app's launcher icon as its small icon, and
        // the message's title and body; a notification channel must exist as well.
        assertEquals("BADAM_GAME_DEFAULT_CHANNEL_ID", notification.getChannelId());
        assertEquals(ResProxy.getAppIconId(activity), notification.getSmallIcon().getResId());
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for coins", notification.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(manager.getNotificationChannels().isEmpty());
    }

    @Test
    public void newTokenReachesAppsFlyerAndLua() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The new token goes to Lua at once.
        service.onNewToken("token-2");
        assertEquals(Collections.singletonList("token-2"), lua("global_android_on_fcm_token"));
        // AppsFlyer may receive the token after the call returns, so this polls up to 200 times at
        // 10 ms, about two seconds, before asserting.
        for (int i = 0; i < 200 && !"token-2".equals(AppsFlyerLib.uninstallToken); i++) {
            Thread.sleep(10);
        }
        assertEquals("token-2", AppsFlyerLib.uninstallToken);
    }
}
