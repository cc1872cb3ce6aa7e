/*
 * Declares what the ad library calls on a channel's ad SDK adapter. The adapter is set up with an
 * app id, shows and closes each kind of ad by a position id (posId) and the game's ad id (adId),
 * and is passed the game's resume and pause. Callbacks, where given, carry the outcome back to the
 * game.
 */
package com.vellalia.base;

import android.app.Activity;

import com.vellalia.base.callback.BannerAdCallback;
import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.callback.MixedAdCallback;
import com.vellalia.base.callback.SplashAdCallback;
import com.vellalia.base.callback.StimulateAdCallback;

/**
 * 渠道广告sdk的适配接口，由游戏传入 InterMobAd.init()
 */
public interface InterMobAdInf {
    boolean canShow();

    /**
     * The name returned here also picks the stored settings SuperInterAd reads, under the key
     * "interstitias_" followed by this name.
     */
    String getSDK();

    void init(Activity activity, String appId);

    void showInterstitialAd(String posId, String adId, int isNative, InterAdCallback callback);

    void showFullScreenVideoAd(String posId, String adId, InterAdCallback callback);

    void showFeedAd(String posId, String adId, int x, int y, int width, int height);

    void closeFeedAd();

    void showFloatAd(String posId, String adId);

    void closeFloatAd();

    void showStimulateAd(String posId, String adId, int x, int y, int width, int height, StimulateAdCallback callback);

    void hideStimulate();

    void closeStimulate(String adId);

    void showMixedAd(String posId, String adId, int isNative, MixedAdCallback callback);

    void showBannerAd(String posId, String adId, int isNative, boolean isOnlyOne, BannerAdCallback callback);

    void closeBanner();

    void showSplash(SplashAdCallback callback);

    void onResume();

    void onPause();
}
