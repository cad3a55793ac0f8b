/*
 * Handles incoming push messages. Each message goes to FlyBuy first. It can then show up to two
 * system notifications, one from its notification part and one from its data fields. Data messages
 * without a message_source key also go through the base service's processMessageData and
 * handleMessageExtras. Tapping a notification opens MainActivity, and on Android 8.0 and later
 * notifications are posted on a high-importance channel.
 */
package com.dalvaren;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.olo.newks.R;
import com.radiusnetworks.flybuy.sdk.FlyBuy;

import sdk.core.app.remote.BaseMessagingService;

import kotlin.Unit;

public class CustomFirebaseMessagingService extends BaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The handler is a Kotlin function type, so the lambda must return Unit.INSTANCE. FlyBuy
        // gets every message, whatever happens below.
        FlyBuy.onMessageReceived(remoteMessage.getData(),sdkError -> {
            if(sdkError != null) {
                Log.e("ERROR FLY BUY PUSH:",sdkError.userError());
            }
            return Unit.INSTANCE;
        });

        if(remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // The notification part has no subtitle, so an empty string is passed and the body
            // becomes the text.
            showNotification(notification.getTitle(), "", notification.getBody());
        }

        // A message whose data carries message_source skips both the data notification and the
        // base-class processing.
        if(remoteMessage.getData() != null &&
                (!remoteMessage.getData().containsKey("message_source"))) {
            String payload = remoteMessage.getData().get("payload");
            // A push with only a notification part has no data to show a second notification for.
            if(!remoteMessage.getData().isEmpty()) {
                showNotification(
                        remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("subtitle"),
                        payload);
            }
            processMessageData(remoteMessage);
            handleMessageExtras(remoteMessage);
        }
    }

    protected int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    protected void showNotification(String title, String subtitle, String payload) {

        // The intent has no extras. Request code 0 with FLAG_UPDATE_CURRENT makes every
        // notification reuse the same PendingIntent to MainActivity.
        Intent intent = new Intent(this, MainActivity.class);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_noti)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), getNotificationIcon()))
                .setColor(ContextCompat.getColor(this, R.color.notification_color))
                .setContentTitle(title)
                .setContentText(payload)
                .setSubText(subtitle)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so running
            // this for every notification does not pile up channels.
            NotificationChannel notificationChannel = new NotificationChannel(
                    getString(R.string.notification_channel_id),
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId(getString(R.string.notification_channel_id));
        }

        // Add the big text style object to the notification
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder).bigText(payload);
        // BigTextStyle lets the payload expand past the single line that setContentText shows when
        // the notification is collapsed.
        Notification notification = bigTextStyle.build();

        // The id is the current time modulo 10000 ms, so it ranges from 0 to 9999. A post at
        // 1712345 ms gets id 2345, and it replaces any notification still shown whose post time
        // differed by a multiple of ten seconds.
        int uniqueId = (int) (System.currentTimeMillis() % 10000);
        if (notificationManager != null) {
            notificationManager.notify(uniqueId, notification);
        }
    }
}
