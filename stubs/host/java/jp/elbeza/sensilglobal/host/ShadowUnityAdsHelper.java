package jp.elbeza.sensilglobal.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.elbeza.sensilglobal.jni.UnityAdsHelper;

/**
 * Stand-in for the native game behind UnityAdsHelper's native method: it records its call.
 */
@Implements(UnityAdsHelper.class)
public class ShadowUnityAdsHelper {

    @Implementation
    protected static void nativeUnityAdsRewardPlayer(String placementId) {
        NativeCalls.record("nativeUnityAdsRewardPlayer", placementId);
    }
}
