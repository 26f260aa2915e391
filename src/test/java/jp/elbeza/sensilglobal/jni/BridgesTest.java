/*
 * Checks JNIInterface's bridges to Android: mapping the active network to a status constant,
 * copying to the clipboard, opening a URL in a browser, and handing URL strings to the native
 * side. The network is set through Robolectric's ShadowConnectivityManager. The clipboard and the
 * started intent are read only after the main looper has been idled.
 */
package jp.elbeza.sensilglobal.jni;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.host.NativeCalls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Before
    public void start() throws Exception {
        Host.setUp();
        Host.startApp();
    }

    /**
     * Builds a NetworkInfo with a null detailed state, subtype 0 and the available flag set, so
     * that only the state and type vary between cases.
     */
    private static NetworkInfo net(NetworkInfo.State state, int type) {
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }

    @Test
    public void networkStatusFollowsTheActiveNetwork() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager)
                JNIInterface.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(net(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI));
        assertEquals(JNIInterface.kNetwork_Status_WIFI, JNIInterface.getNetworkStatus());
        // A mobile network that is still connecting already counts as WWAN.
        cm.setActiveNetworkInfo(net(NetworkInfo.State.CONNECTING, ConnectivityManager.TYPE_MOBILE));
        assertEquals(JNIInterface.kNetwork_Status_WWAN, JNIInterface.getNetworkStatus());
        // A disconnected network maps to not reachable even when its type is WiFi, and so does
        // having no active network at all.
        cm.setActiveNetworkInfo(net(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI));
        assertEquals(JNIInterface.kNetwork_Status_NotReachable, JNIInterface.getNetworkStatus());
        cm.setActiveNetworkInfo(null);
        assertEquals(JNIInterface.kNetwork_Status_NotReachable, JNIInterface.getNetworkStatus());
        // With the activity reference cleared, the result is unknown rather than not reachable.
        JNIInterface.mActivity = null;
        assertEquals(JNIInterface.kNetwork_Status_Unknown, JNIInterface.getNetworkStatus());
    }

    @Test
    public void copyToClipboardAndOpenWebbrowser() {
        JNIInterface.copyToClipboard("code 123");
        JNIInterface.openWebbrowser("https://example.com/news");
        // Runs anything the two calls posted to the main looper before the clipboard and the
        // started intent are read.
        Host.idle();
        ClipboardManager cm = (ClipboardManager) JNIInterface.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        Intent intent = shadowOf(JNIInterface.mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void urlStringsGoToNativeOnTheGlThread() {
        NativeCalls.clear();
        JNIInterface.callWithURLString("game://a");
        JNIInterface.processUrlScheme("sensil://b");
        // Both calls only queue their work. Nothing is recorded until the main looper, standing in
        // for the GL thread, is idled.
        assertTrue(NativeCalls.CALLS.isEmpty());
        Host.idle();
        assertTrue(NativeCalls.contains("nativeCallWithURLString(game://a)"));
        assertTrue(NativeCalls.contains("nativeProcessUrlScheme(sensil://b)"));
    }
}
