package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for Unity Ads 3.x (an ad service). initialize keeps the listener and reports the
 * default placement ready; show plays nothing and reports start, then finish COMPLETED.
 */
public class UnityAds {

    public static final String DEFAULT_PLACEMENT = "video";

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        listener.onUnityAdsReady(DEFAULT_PLACEMENT);
    }

    public static boolean isReady() {
        return listener != null;
    }

    public static boolean isReady(String placementId) {
        return listener != null;
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null) {
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
