package jp.elbeza.sensilglobal;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.elbeza.sensilglobal.host.Host;
import jp.elbeza.sensilglobal.host.NativeCalls;
import jp.elbeza.sensilglobal.jni.UnityAdsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {

    @Before
    public void start() throws Exception {
        Host.setUp();
        Host.startApp();
    }

    @Test
    public void adsAreReadyOnceTheGameIsUp() {
        assertTrue(UnityAdsHelper.unityAdsIsReady("rewardedVideo"));
        assertTrue(UnityAdsHelper.unityAdsIsReady(""));
    }

    @Test
    public void onlyAFullyWatchedAdRewardsThePlayer() {
        UnityAdsHelper.unityAdsShow("rewardedVideo");
        // Showing the placement must record exactly one reward call. named filters the recorded
        // calls by name, and the list's toString gives the bracketed form.
        assertEquals("[nativeUnityAdsRewardPlayer(rewardedVideo)]", NativeCalls.named("nativeUnityAdsRewardPlayer").toString());

        // The list is cleared first so that the empty check below sees only what the skipped
        // finish records.
        NativeCalls.clear();
        UnityAdsHelper.mUnityAdsListener.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        assertTrue(NativeCalls.CALLS.isEmpty());
    }
}
