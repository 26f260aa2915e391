/*
 * Turns incoming Firebase Cloud Messaging data messages into one tap-to-open notification.
 * onMessageReceived takes the title from the "title" entry and the body from the first "loc-args"
 * element of the JSON in the "pattern" entry, then passes both to sendNotification.
 * sendNotification builds a notification that opens AppActivity, chooses a channel on Android O
 * and later, and gets its icon and accent color from getNotificationIcon.
 */
package jp.elbeza.sensilglobal.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.sensilglobal.DebugManager;
import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.ui.AppActivity;
import jp.elbeza.sensilglobal.util.JsonUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " +
                remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d(TAG, "FCM From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();

        String msg="";
        String title = "";

        if (data != null) {


            // A message whose "pattern" is missing or fails to parse posts no notification.
            try { // get message from pattern
                Map<String, Object> pattern = JsonUtil.parseJson(data.get("pattern"));
                // An unchecked cast: if "loc-args" holds something other than a list, the
                // ClassCastException lands in the catch below and the message is dropped.
                ArrayList<String> locarg = (ArrayList<String>)pattern.get("loc-args");

                // An empty or absent argument list leaves msg as the empty string, so a
                // notification is still posted with a title and no body text.
                if (locarg!= null && locarg.size() > 0) {
                    msg = locarg.get(0);
                }

                // Read only after parsing succeeds; a missing "title" key gives null here.
                title = data.get("title");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            sendNotification(title, msg);
        } else {
            DebugManager.printLog("Message Notification Body empty ");
        }
    }

    private void sendNotification(String title, String msg) {

        Log.d(TAG, "sendNotification start.");
        // FLAG_ACTIVITY_CLEAR_TOP brings a running AppActivity to the front instead of stacking a
        // new one above it; FLAG_ONE_SHOT lets the pending intent fire only once.
        Intent intent = new Intent(this, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = null;

        // Android O and later need a channel ID, and it must match the channel
        // AppActivity.createNotificationChannel registers from the same string resource, or the
        // platform will not show the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = getString(R.string.default_notification_channel_id);
            notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);

        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder))
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Constructing the style with the builder attaches it, so build() below includes the
        // expanded title, text and summary without a separate setStyle call.
        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        notiStyle.setBigContentTitle(title);
        notiStyle.bigText(msg);
        notiStyle.setSummaryText(msg);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID of 0 means each new message replaces the previous notification rather than
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Sets the accent color on the builder as a side effect and returns the icon resource:
     * Lollipop and later get the second drawable, older versions the launcher icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        if (useWhiteIcon) {

            notificationBuilder.setColor(0x00008000);
            return R.drawable.andoroid_icon_2;
        }
        return R.drawable.ic_launcher;
    }
}
