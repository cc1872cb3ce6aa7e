/*
 * Stand-in for a channel's ad SDK, which can't be had here: an InterMobAdInf that displays nothing.
 * It prints and records each call (the method, with its posId and adId) and answers each show at once
 * through its callback; a test may make its next video fail.
 */
package adsdk;

import android.app.Activity;

import com.vellalia.base.InterMobAdInf;
import com.vellalia.base.callback.BannerAdCallback;
import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.callback.MixedAdCallback;
import com.vellalia.base.callback.SplashAdCallback;
import com.vellalia.base.callback.StimulateAdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each show is recorded even though the stub displays nothing. canShow always answers true, and
 * getSDK returns the name given to the constructor. Only the interstitial, video and banner calls
 * reach their callback, and they do so on the calling thread before returning. The stimulate,
 * mixed and splash callbacks are never called.
 */
public class AdSdkStub implements InterMobAdInf {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public boolean failNextVideo;
    private final String sdk;

    public AdSdkStub(String sdk) {
        this.sdk = sdk;
    }

    private void record(String call) {
        System.out.println("[ad sdk " + sdk + "] " + call);
        calls.add(call);
    }

    @Override
    public boolean canShow() {
        return true;
    }

    @Override
    public String getSDK() {
        return sdk;
    }

    @Override
    public void init(Activity activity, String appId) {
        record("init " + appId);
    }

    @Override
    public void showInterstitialAd(String posId, String adId, int isNative, InterAdCallback callback) {
        record("showInterstitialAd " + posId + " " + adId);
        if (callback != null) callback.onShow();
    }

    @Override
    public void showFullScreenVideoAd(String posId, String adId, InterAdCallback callback) {
        record("showFullScreenVideoAd " + posId + " " + adId);
        if (callback == null) return;
        if (failNextVideo) {
            failNextVideo = false;
            callback.onFail();
        } else {
            callback.onShow();
        }
    }

    @Override
    public void showFeedAd(String posId, String adId, int x, int y, int width, int height) {
        record("showFeedAd " + posId + " " + adId);
    }

    @Override
    public void closeFeedAd() {
        record("closeFeedAd");
    }

    @Override
    public void showFloatAd(String posId, String adId) {
        record("showFloatAd " + posId + " " + adId);
    }

    @Override
    public void closeFloatAd() {
        record("closeFloatAd");
    }

    @Override
    public void showStimulateAd(String posId, String adId, int x, int y, int width, int height, StimulateAdCallback callback) {
        record("showStimulateAd " + posId + " " + adId);
    }

    @Override
    public void hideStimulate() {
        record("hideStimulate");
    }

    @Override
    public void closeStimulate(String adId) {
        record("closeStimulate " + adId);
    }

    @Override
    public void showMixedAd(String posId, String adId, int isNative, MixedAdCallback callback) {
        record("showMixedAd " + posId + " " + adId);
    }

    @Override
    public void showBannerAd(String posId, String adId, int isNative, boolean isOnlyOne, BannerAdCallback callback) {
        record("showBannerAd " + posId + " " + adId);
        if (callback != null) callback.onBannerShow();
    }

    @Override
    public void closeBanner() {
        record("closeBanner");
    }

    @Override
    public void showSplash(SplashAdCallback callback) {
        record("showSplash");
    }

    @Override
    public void onResume() {
        record("onResume");
    }

    @Override
    public void onPause() {
        record("onPause");
    }
}
