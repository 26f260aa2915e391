package com.unity3d.ads;

/**
 * Stand-in for the Unity Ads 3.x listener (an ad service whose 3.x API is not served).
 */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);
}
