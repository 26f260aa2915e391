/*
 * Robolectric tests that start AppActivity through Host and check what startup, lifecycle changes
 * and a few JNIInterface calls leave behind: values in Variables, calls recorded by NativeCalls,
 * state in CapSDK and App Center, and log output. Each test gets a fresh Host.setUp and startApp
 * in the @Before method.
 */
package jp.elbeza.sensilglobal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.microsoft.appcenter.utils.context.UserIdContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.host.NativeCalls;
import jp.elbeza.sensilglobal.jni.JNIInterface;
import jp.elbeza.sensilglobal.ui.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    private ActivityController<AppActivity> app;

    @Before
    public void start() throws Exception {
        Host.setUp();
        app = Host.startApp();
    }

    @Test
    public void startUpFillsVariablesAndReachesTheNativeSide() throws Exception {
        assertEquals(80025, Variables.APPID);
        assertEquals("R", Variables.PHASE);
        assertEquals(1, Variables.MARKETID);
        assertEquals("jp.elbeza.sensilglobal", Variables.MARKET_APPID_1);
        assertEquals("1.0.0", Variables.VERSION_NAME);
        assertEquals(1, Variables.VERSION_CODE);
        assertEquals(1000, Variables.RES_VERSION_CODE);
        assertEquals("jp.elbeza.sensilglobal", Variables.PACKAGE_NAME);
        assertTrue(Variables.WRITABLE_DIR.endsWith("/files/"));
        assertTrue(Variables.EXTERNAL_DIR.endsWith("/"));
        // APPUUID is digits, an underscore and 32 lowercase hex characters.
        assertTrue(Variables.APPUUID.matches("\\d+_[0-9a-f]{32}"));
        assertFalse(Variables.DEVICEID.isEmpty());

        String uuid = Variables.APPUUID;
        // Running onCreate a second time must keep the same APPUUID.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(uuid, Variables.APPUUID);

        // The system information JSON must list these four keys in this order, with the numbers
        // unquoted.
        assertTrue(NativeCalls.named("nativeSetSystemInformation").get(0).contains("\"appid\":80025,\"resvercode\":1000,\"vercode\":1,\"vername\":\"1.0.0\""));
        assertEquals(1, NativeCalls.named("nativeSetDeviceToken").size());
        assertTrue(NativeCalls.contains("nativeCompletedLoadAdvertisingId(" + Variables.ADID + ")"));
        assertFalse(Variables.ADID.isEmpty());
        assertEquals(app.get(), CapSDK.activity);
        NotificationManager nm = app.get().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("default"));

        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round, since
        // the breakpad setup call may arrive after startup.
        for (int i = 0; i < 100 && NativeCalls.named("nativeSetupBreakpad").isEmpty(); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue(NativeCalls.named("nativeSetupBreakpad").get(0).contains("minidump"));
    }

    @Test
    public void lifecycleReachesTheNativeSide() {
        // Startup already counted its foreground entry; the count is compared again after resume.
        int foreground = CapSDK.foregroundCount;
        assertTrue(NativeCalls.contains("nativeAppWillEnterForeground()"));
        assertEquals(foreground, CapSDK.foregroundCount);

        // Showing a text field must bring up the soft keyboard once the main looper idles.
        JNIInterface.showTextField("", "abc", 10);
        Host.idle();
        InputMethodManager imm = (InputMethodManager) app.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        NativeCalls.clear();
        JNIInterface.isNativeShowLoading = true;
        // Drops focus from the text field so the window has no focused view when the activity
        // pauses.
        app.get().getWindow().getCurrentFocus().setFocusable(false);
        assertNull(app.get().getWindow().getCurrentFocus());
        // Pausing must report the background call, hide the keyboard and leave the latest dialog
        // hidden.
        app.pause();
        Host.idle();
        assertTrue(NativeCalls.contains("nativeAppDidEnterBackground()"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        app.resume();
        assertEquals(foreground + 1, CapSDK.foregroundCount);
        // With the loading flag set before pausing, the loading call must not come within 400 ms
        // of resume but must come within 600 ms, exactly once with argument 1, after which the
        // flag is cleared.
        Host.idleFor(400);
        assertTrue(NativeCalls.named("natvieShowLoading").isEmpty());
        Host.idleFor(200);
        assertEquals("[natvieShowLoading(1)]", NativeCalls.named("natvieShowLoading").toString());
        assertFalse(JNIInterface.isNativeShowLoading);
    }

    @Test
    public void nothingReachesNativeCodeBeforeInit() {
        NativeCalls.clear();
        // With no activity set, lifecycle calls must reach no native method at all.
        JNIInterface.mActivity = null;
        JNIInterface.appWillEnterForeground();
        JNIInterface.appDidEnterBackground();
        Host.idle();
        assertTrue(NativeCalls.CALLS.isEmpty());
    }

    @Test
    public void appCenterUserIdReachesAppCenter() {
        // The id must reach App Center's user id unchanged.
        JNIInterface.setAppCenterUserId("mid-42");
        assertEquals("mid-42", UserIdContext.getInstance().getUserId());
    }

    @Test
    public void longDebugMessageIsLoggedWholeWithTheRestUnderMore() {
        StringBuilder message = new StringBuilder();
        // 3500 letters cycling a to z, so the split point can be told apart: character 3000 is
        // 'k', since 3000 % 26 is 10.
        for (int i = 0; i < 3500; i++) {
            message.append((char) ('a' + i % 26));
        }
        ShadowLog.clear();
        DebugManager.printLog("LONG", message.toString());

        List<ShadowLog.LogItem> first = ShadowLog.getLogsForTag("LONG");
        List<ShadowLog.LogItem> more = ShadowLog.getLogsForTag("--- more ---");
        assertEquals(1, first.size());
        assertEquals(1, more.size());
        assertEquals(Log.DEBUG, more.get(0).type);
        String head = first.get(0).msg;
        String rest = more.get(0).msg;
        // The first 3000 characters stay under the original tag and the other 500 go to a second
        // DEBUG entry under --- more ---; each part is followed by " \n\tat " and the same
        // trailing text.
        assertTrue(head.startsWith(message.substring(0, 3000) + " \n\tat "));
        assertTrue(rest.startsWith(message.substring(3000) + " \n\tat "));
        assertEquals(head.substring(head.indexOf(" \n\tat ")), rest.substring(rest.indexOf(" \n\tat ")));
    }
}
