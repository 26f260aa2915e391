/*
 * Robolectric tests of notification posting: local notifications scheduled through JNIInterface
 * and fired by their alarm, a receiver alarm that lacks a message, and push messages handled by
 * MyFirebaseMessagingService. Each test starts the app through Host first, and posted
 * notifications are read from the shadow NotificationManager by id.
 */
package jp.elbeza.sensilglobal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.jni.JNIInterface;
import jp.elbeza.sensilglobal.jni.LocalNotificationReceiver;
import jp.elbeza.sensilglobal.service.MyFirebaseMessagingService;
import jp.elbeza.sensilglobal.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Context context;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        Host.setUp();
        Host.startApp();
        context = RuntimeEnvironment.getApplication();
        notifications = context.getSystemService(NotificationManager.class);
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() throws Exception {
        // Message, delay in seconds and id: a 60 s delay must give an RTC_WAKEUP alarm at the
        // current time plus 60000 ms.
        JNIInterface.showLocalNotification("Come back!", 60, 7);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());
        assertTrue(JNIInterface.isExistLocalNotification(7));

        // Firing the alarm's PendingIntent posts notification 7 with title SensilGlobal, the
        // message as text and the default channel.
        Host.deliver(alarm.operation);
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("SensilGlobal", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", posted.getChannelId());

        // Cancelling must remove both the existence record and the pending alarm.
        JNIInterface.cancelLocalNotification(7);
        assertFalse(JNIInterface.isExistLocalNotification(7));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void alarmWithoutMessageIsSkipped() {
        // An alarm intent carrying only an id and no message must post nothing.
        new LocalNotificationReceiver().onReceive(context, new Intent().putExtra("notification_id", 3));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushMessagePostsBigTextNotificationThatOpensTheGame() {
        // The first loc-args entry becomes both the text and the big text, the title comes from
        // the title extra, and tapping the notification opens AppActivity.
        Notification posted = push("{\"loc-args\":[\"Stamina is full\",\"x\"]}");
        assertEquals("Sensil", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stamina is full", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stamina is full", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushWithBadPatternPostsNothing() {
        // A pattern that is not JSON must post no notification.
        assertNull(push("not json"));
    }

    /**
     * Builds a MESSAGING_EVENT intent with message id, sender, title and pattern extras, starts a
     * fresh MyFirebaseMessagingService with it, and returns notification 0, or null when none was
     * posted.
     */
    private Notification push(String pattern) {
        Intent delivered = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "m1").putExtra("from", "sender")
                .putExtra("title", "Sensil").putExtra("pattern", pattern);
        Robolectric.buildService(MyFirebaseMessagingService.class, delivered).create().startCommand(0, 1);
        return shadowOf(notifications).getNotification(0);
    }
}
