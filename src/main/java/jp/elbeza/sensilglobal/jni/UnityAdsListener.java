/*
 * Reacts to Unity Ads events: a finished ad's placement is passed to UnityAdsHelper for the native
 * reward call, while ready, start and error events are ignored.
 */
package jp.elbeza.sensilglobal.jni;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsListener implements IUnityAdsListener {
    @Override
     public void onUnityAdsReady (String placementId)
    {

    }

    @Override
    public void onUnityAdsStart(String placementId)
    {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message)
    {

    }
    @Override

    public void onUnityAdsFinish (String placementId, UnityAds.FinishState finishState)
    {
        // Only a fully watched ad earns the reward
        if (finishState == UnityAds.FinishState.COMPLETED) {
            UnityAdsHelper.unityAdsRewardPlayer(placementId);
        }
    }
}
