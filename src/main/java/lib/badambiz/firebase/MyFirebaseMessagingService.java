/*
 * Handles Firebase Cloud Messaging callbacks. A message whose notification has both a title and a
 * body is shown as a local notification that opens the app, while AppsFlyer uninstall-tracking
 * messages and data-only messages are dropped. A refreshed token is passed to AppsFlyer on a new
 * thread and to FirebaseUtils on the calling thread.
 */
package lib.badambiz.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lib.badambiz.appsflyer.AppsFlyerHelper;

import org.cocos2dx.lib.common.CommonInterfaces;
import org.cocos2dx.lib.common.ResProxy;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BADAM_GAME_FCM";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        Log.d(TAG, "MESSAGE_FROM" + remoteMessage.getFrom());

        // This is checked before the notification payload, so such a message is dropped even if it
        // also carries a title and body.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            //ignore uninstall
            return;
        }

        if (remoteMessage.getNotification() == null
                || remoteMessage.getNotification().getTitle() == null
                || remoteMessage.getNotification().getBody() == null) {
            //ignore data message
            return;
        }
        // Any failure while building or posting the notification is caught and printed, so it
        // never propagates out of the messaging callback.
        try {
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "NEW_TOKEN" + token);
        // The AppsFlyer call runs off the calling thread, so it may finish before or after
        // FirebaseUtils.onFcmToken.
        new Thread(() -> {
            // appsflyer
            AppsFlyerHelper.getInstance().messagingOnToken(getApplicationContext(), token);

        }).start();
        FirebaseUtils.onFcmToken(token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody  FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody) throws Exception {
        // Channel id and name are looked up from app meta-data, each passed a literal second value
        // to use as the default.
        String channelId = CommonInterfaces.getMetaData("BADAM_GAME_FCM_CHANNEL_ID", "BADAM_GAME_DEFAULT_CHANNEL_ID");
        String channelName = CommonInterfaces.getMetaData("BADAM_GAME_FCM_CHANNEL_NAME", "BADAM GAME NOTIFICATION CHANNEL");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        Intent intent = getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getApplication().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, with each new one updating it. FLAG_IMMUTABLE keeps the intent from being
        // modified by whoever receives it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Context context = getApplicationContext();
        int iconId = ResProxy.getAppIconId(context);
        Bitmap icon = ResProxy.getBitmapForId(context, iconId);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(iconId)
                        .setLargeIcon(icon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent);

        // Notification channels exist only from API 26, and creating one again with an existing id
        // still leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is the current time in milliseconds cast to int, so successive messages get
        // different ids and stack instead of replacing each other. For example, 5000000000 ms
        // becomes 705032704 once the high bits are dropped.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
    }
}
