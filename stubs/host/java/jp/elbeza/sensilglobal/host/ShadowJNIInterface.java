/*
 * Robolectric runs these bodies in place of JNIInterface's native methods, so no native library is
 * loaded: each call is only recorded in NativeCalls, and nativeProcessUrlScheme answers true for
 * every URL.
 */
package jp.elbeza.sensilglobal.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.elbeza.sensilglobal.jni.JNIInterface;

/**
 * Stand-in for the native game behind JNIInterface's native methods: each records its call.
 */
@Implements(JNIInterface.class)
public class ShadowJNIInterface {

    @Implementation
    protected static void nativeSetDeviceToken(String token) {
        NativeCalls.record("nativeSetDeviceToken", token);
    }

    @Implementation
    protected static void nativeCompletedLoadAdvertisingId(String adid) {
        NativeCalls.record("nativeCompletedLoadAdvertisingId", adid);
    }

    @Implementation
    protected static void nativeCallWebStatusHandler(int status) {
        NativeCalls.record("nativeCallWebStatusHandler", status);
    }

    @Implementation
    protected static void natvieCallSharePhotoToTweet(int twittStatus) {
        NativeCalls.record("natvieCallSharePhotoToTweet", twittStatus);
    }

    @Implementation
    protected static void nativeCallLoginToTwitter(String tokenStr, String tokenSecStr) {
        NativeCalls.record("nativeCallLoginToTwitter", tokenStr, tokenSecStr);
    }

    @Implementation
    protected static void nativeCallLogoutToTwitter() {
        NativeCalls.record("nativeCallLogoutToTwitter");
    }

    @Implementation
    protected static void nativeSetSystemInformation(String vertStr) {
        NativeCalls.record("nativeSetSystemInformation", vertStr);
    }

    @Implementation
    protected static void nativeAppWillEnterForeground() {
        NativeCalls.record("nativeAppWillEnterForeground");
    }

    @Implementation
    protected static void nativeAppDidEnterBackground() {
        NativeCalls.record("nativeAppDidEnterBackground");
    }

    @Implementation
    protected static void nativeCallWithURLString(String url) {
        NativeCalls.record("nativeCallWithURLString", url);
    }

    @Implementation
    protected static void nativeCallTextField(String str) {
        NativeCalls.record("nativeCallTextField", str);
    }

    @Implementation
    protected static boolean nativeProcessUrlScheme(String url) {
        NativeCalls.record("nativeProcessUrlScheme", url);
        return true;
    }

    @Implementation
    protected static void natvieShowLoading(int status) {
        NativeCalls.record("natvieShowLoading", status);
    }
}
