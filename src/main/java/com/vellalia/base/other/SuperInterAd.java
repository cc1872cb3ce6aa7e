/*
 * Shows extra ads through the single adapter given to init. It shows every banner listed in
 * InterMobAd.mBanners, the interstitials in InterMobAd.mInters one per call in turn, and a
 * full-screen video whose posId comes from the stored "interstitias_<sdk>" settings. All state is
 * static and shared: each show returns quietly while no adapter is set, and onPause/onResume
 * toggle a flag that blocks every show while paused. A JSON error is printed and ends that call.
 */
package com.vellalia.base.other;

import android.app.Activity;

import com.vellalia.base.InterMobAd;
import com.vellalia.base.InterMobAdInf;
import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超级广告：通过同一个广告sdk展示 InterMobAd.mBanners / mInters 里所有打开的 banner 和插屏
 */
public class SuperInterAd {
    private static Activity mActivity;
    private static InterMobAdInf mai;
    private static boolean isPause;
    private static int interIndex;

    public static void init(Activity activity, InterMobAdInf _mai) {
        mActivity = activity;
        mai = _mai;
    }

    private static boolean canShow(JSONArray ads) {
        // Also false for a missing or empty list, so nothing is shown until InterMobAd has filled
        // the list.
        return mai != null && !isPause && ads != null && ads.length() > 0;
    }

    public static void showBanner(String adId, boolean isOnlyOne) {
        JSONArray banners = InterMobAd.mBanners;
        if (!canShow(banners)) return;
        try {
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                // Every banner gets the same adId and a null callback. A banner lacking posId or
                // isNative ends the loop, and the banners before it stay shown.
                mai.showBannerAd(banner.getString("posId"), adId, banner.getInt("isNative"), isOnlyOne, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void closeBanner() {
        if (mai != null) mai.closeBanner();
    }

    /** 每次展示 mInters 中的下一个插屏 */
    public static void showInterstitialAd(String adId, InterAdCallback callback) {
        JSONArray inters = InterMobAd.mInters;
        if (!canShow(inters)) return;
        try {
            // The index advances on every call, even if the lookup then fails. With two entries,
            // successive calls pick entry 0, 1, 0, 1.
            JSONObject inter = inters.getJSONObject(interIndex++ % inters.length());
            mai.showInterstitialAd(inter.getString("posId"), adId, inter.getInt("isNative"), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showFullScreenVideoAd(String adId, InterAdCallback callback) {
        if (mai == null || isPause) return;
        String interstitias = SPUtil.getStringSP(mActivity, "interstitias_" + mai.getSDK());
        if (interstitias == null) return;
        try {
            // The game's adId is looked up in the stored settings object. For example,
            // {"FULLSCREENVIDEO_AD_1":{"posId":"vivo_video_1"}} gives vivo_video_1. A missing adId
            // or posId throws, and nothing is shown.
            String posId = new JSONObject(interstitias).getJSONObject(adId).getString("posId");
            mai.showFullScreenVideoAd(posId, adId, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onPause() {
        isPause = true;
    }

    public static void onResume() {
        isPause = false;
    }
}
