/*
 * Thin static wrapper over Unity Ads: unityAdsInitialize stores the activity and listener only
 * when a game id is given, and later show calls reuse that stored activity. Rewards reach native
 * code through unityAdsRewardPlayer.
 */
package jp.elbeza.sensilglobal.jni;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

public class UnityAdsHelper {

    public static UnityAdsListener mUnityAdsListener;
    public static Activity mActivity;

    public static void unityAdsInitialize(Activity activity, UnityAdsListener unityAdsListener, String unityGameId, boolean testMode) {
        if(unityGameId != null && !unityGameId.isEmpty()) {
            mActivity = activity;
            mUnityAdsListener = unityAdsListener;
            UnityAds.initialize(activity, unityGameId, mUnityAdsListener, testMode);
        }
    }

    /**
     * A null or empty placement id falls back to the default placement's readiness.
     */
    public static boolean unityAdsIsReady(String placementId) {
        if(placementId != null && !placementId.isEmpty()) {
            return UnityAds.isReady(placementId);
        }
        else {
            return  UnityAds.isReady();
        }
    }

    /**
     * Uses the activity stored by unityAdsInitialize, so it needs a prior call with a non-empty
     * game id.
     */
    public static void unityAdsShow(String placementId) {
        if(placementId != null && !placementId.isEmpty()) {
            UnityAds.show(mActivity, placementId);
        }
        else {
            UnityAds.show(mActivity);
        }
    }

    private static native void nativeUnityAdsRewardPlayer(String placementId);
    public static void unityAdsRewardPlayer(String placementId)
    {
        nativeUnityAdsRewardPlayer(placementId);
    }
}
