package jp.elbeza.sensilglobal.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import jp.elbeza.sensilglobal.ui.AppActivity;

/**
 * Stand-in for the native game behind AppActivity's native methods: each records its call; the
 * ones returning a value return a plain one.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    @Implementation
    protected static String getLogfilePath() {
        NativeCalls.record("getLogfilePath");
        return "";
    }

    @Implementation
    protected static String getCachedMid() {
        NativeCalls.record("getCachedMid");
        return "";
    }

    @Implementation
    protected static void nativeSetupBreakpad(String minidumpsPath) {
        NativeCalls.record("nativeSetupBreakpad", minidumpsPath);
    }
}
