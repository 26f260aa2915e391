/*
 * Builds and posts a notification when a scheduled local-notification alarm fires. The message
 * extra becomes the text and notification_id the id, so a later notification with the same id
 * replaces the one shown; tapping it brings AppActivity to the front.
 */
package jp.elbeza.sensilglobal.jni;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.elbeza.sensilglobal.DebugManager;
import jp.elbeza.sensilglobal.R;
import jp.elbeza.sensilglobal.ui.AppActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notification_id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        // Intents without a message are ignored and post nothing.
        if(message == null)
        {
            DebugManager.printLog("LocalNotificationReceiver message is null. skipped.");
            return;
        }

        DebugManager.printLog("Notification onReceive : " + message + " id :" + notification_id);

        Intent appIntent = new Intent(context, AppActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent; it carries no extras, so updating it changes nothing.
        PendingIntent contentIntent  = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),  R.drawable.ic_launcher_foreground);

        // The channel id comes from a string resource and is set in the constructor and again
        // below; on Android 8 and later a channel with that id must exist for the notification to
        // show.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,context.getString(R.string.default_notification_channel_id));
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(getNotificationIcon(mBuilder));
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setTicker(context.getString(R.string.app_name));
        mBuilder.setAutoCancel(true);
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setChannelId(context.getString(R.string.default_notification_channel_id));

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(notification_id, mBuilder.build());

    } // onReceive

    /**
     * On Lollipop and later sets the accent colour and returns the alternative small icon; older
     * versions use the launcher icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (useWhiteIcon) {
            notificationBuilder.setColor(0x00008000);
            return R.drawable.andoroid_icon_2;
        }
        return R.drawable.ic_launcher;
    }

} // class
