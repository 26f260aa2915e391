package jp.elbeza.cap;

import android.app.Activity;

/**
 * Stand-in for the maker's own SDK, which is not served: it keeps what it is given and does no
 * more.
 */
public class CapSDK {

    public static boolean libraryLoaded;
    public static Activity activity;
    public static boolean enabled;
    public static int foregroundCount;

    public static void loadSharedLibrary() {
        libraryLoaded = true;
    }

    public static void setActivity(Activity activity, boolean enabled) {
        CapSDK.activity = activity;
        CapSDK.enabled = enabled;
    }

    public static void onApplicationWillEnterForeground() {
        foregroundCount++;
    }
}
