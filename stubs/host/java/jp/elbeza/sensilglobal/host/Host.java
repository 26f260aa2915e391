package jp.elbeza.sensilglobal.host;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.microsoft.appcenter.AppCenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import jp.elbeza.sensilglobal.ui.AppActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host setup for the start and the tests: does what the device and its services would. It binds
 * the store stand-in for IabHelper's intent, starts the Twitter stand-in and points twitter4j at
 * it, and keeps AppCenter off the network.
 */
public class Host {

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppCenter.setNetworkRequestsAllowed(false);
        PlayStore.bind(app);
        TwitterServer.start();
        // AsyncTasks run their background part at once on the calling thread; their results
        // come back through the main looper, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NativeCalls.clear();
    }

    /** Starts the manifest's launcher activity up to resumed and focused, and runs what it queued. */
    @SuppressWarnings("unchecked")
    public static ActivityController<AppActivity> startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<AppActivity> launcher = (Class<AppActivity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true);
        idle();
        return controller;
    }

    /**
     * Hands a broadcast PendingIntent to the manifest receiver that it names, as the device's
     * alarm service does when the alarm goes off.
     */
    public static void deliver(PendingIntent operation) throws Exception {
        Intent intent = shadowOf(operation).getSavedIntent();
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance();
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** Runs the main looper's queued work, as the device's UI and GL threads would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper and runs what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
