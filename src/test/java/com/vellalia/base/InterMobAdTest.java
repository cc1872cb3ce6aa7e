/*
 * Robolectric tests of InterMobAd, run against the config server stub and a recording ad SDK stub.
 * Each test starts the library as a game would and runs the main looper until the settings and the
 * click limits have arrived. It then calls the show methods and checks which calls reached the
 * stub, what landed in SharedPreferences and which callbacks the game got. InterMobAd keeps its
 * settings in static fields, so tearDown exits, resumes, re-enables banners and limit refresh, and
 * clears those fields before the next test.
 */
package com.vellalia.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adsdk.AdSdkStub;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import com.vellalia.base.callback.InterAdCallback;
import com.vellalia.base.callback.MixedAdCallback;
import com.vellalia.base.utils.SPUtil;
import configserver.ConfigServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterMobAdTest {
    private final InterMobAd ad = InterMobAd.getInstance();
    private ConfigServer server;
    private Activity activity;
    private AdSdkStub sdk;
    /**
     * Holds the callback names in the order the game received them. Tests compare the whole list,
     * so an extra or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    private final Recorder recorder = new Recorder();

    /** The game's callbacks: each records what it was told. */
    private class Recorder implements InterAdCallback, MixedAdCallback {
        public void onShow() { events.add("onShow"); }
        public void onClick() { }
        public void onSkip() { events.add("onSkip"); }
        public void onClose() { }
        public void onFail() { }
        public void videoError(String msg) { events.add("videoError"); }
    }

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is the app id the library sends in its requests. failedStartAllowsNothing swaps in
        // an unknown id to get an empty answer.
        MobAd.mAppid = "10001";
    }

    @After
    public void tearDown() {
        // onExit comes first: bannerOffClickLimitRefreshOffAndExitStopTheTimer expects it to stop
        // the timer's ticks.
        ad.onExit();
        ad.onResume();
        // Puts back the switches that some tests turn off; the onResume above likewise undoes
        // onPause.
        ad.setBannerOn(true);
        ad.setRequestClickLimInfoState(true);
        reset();
        server.stop();
    }

    /** InterMobAd keeps its settings in static fields: forget them before the next start. */
    private void reset() {
        InterMobAd.canShow = false;
        InterMobAd.interstitias = null;
        InterMobAd.mixeds = null;
        InterMobAd.mBanners = null;
        InterMobAd.mInters = null;
        InterMobAd.remainTime = 0;
    }

    private void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms and runs the tasks posted to the paused main looper each time, so work
        // the library posts can run. At the deadline it returns without failing, so callers assert
        // afterwards.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void init(String sdkName, String url) {
        sdk = new AdSdkStub(sdkName);
        ad.init(MobAd.getInstance(), activity, url, "official", "1.0.0", sdk);
        // Moves the paused looper clock on by one second so the delayed settings request fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts as a game does and waits for the settings and the click limits. */
    private void start(String sdkName) throws InterruptedException {
        init(sdkName, server.url());
        // Waits until both replies have landed: canShow for the ad settings and isOverlay == 1 for
        // the click limits.
        waitFor(() -> InterMobAd.canShow && SPUtil.getIntSP(activity, "isOverlay") == 1, 10000);
        assertTrue("settings loaded", InterMobAd.canShow);
    }

    private void restart(String sdkName) throws InterruptedException {
        ad.onExit();
        reset();
        start(sdkName);
    }

    private boolean asked(String call) {
        return sdk.calls.contains(call);
    }

    private long count(String prefix) {
        // Counts over a copy of the synchronized list, so a call recorded meanwhile cannot disturb
        // the stream.
        return new ArrayList<>(sdk.calls).stream().filter(c -> c.startsWith(prefix)).count();
    }

    /** Waits for the banner timer's next tick, which closes the banners first. */
    private void waitForTick() throws InterruptedException {
        // Clearing first means any closeBanner found afterwards comes from the next tick, not from
        // an earlier one.
        sdk.calls.clear();
        waitFor(() -> asked("closeBanner"), 12000);
        assertTrue("timer ticked", asked("closeBanner"));
    }

    private JSONObject setting(String adId) throws Exception {
        // Returns the live object held by InterMobAd, so a put or remove here changes what the
        // next check or show sees.
        return InterMobAd.interstitias.getJSONObject(adId);
    }

    @Test
    public void startStoresSettingsAndInitsTheAdSdk() throws Exception {
        start("vivo");
        assertTrue(asked("init 105500001"));
        // These keys show the settings reply was split into per-sdk SharedPreferences entries.
        assertEquals("{\"open\":0}", SPUtil.getStringSP(activity, "crack_vivo"));
        assertEquals("vivo_banner_1", SPUtil.getStringSP(activity, "vivo_banner_ad"));
        assertTrue(new JSONObject(SPUtil.getStringSP(activity, "interstitias_vivo")).has("SPLASH_AD"));
        assertEquals("vivo_video_1", new JSONObject(SPUtil.getStringSP(activity, "FULLSCREENVIDEO_AD_SO_HOOK")).getString("posId"));
        assertEquals("vivo_inter_1", new JSONObject(SPUtil.getStringSP(activity, "INTER_AD_SO_HOOK")).getString("posId"));
        assertEquals(2, SPUtil.getIntSP(activity, "bannerCount_vivo"));
        assertEquals(2, SPUtil.getIntSP(activity, "interCount_vivo"));
        assertEquals(2, new JSONArray(SPUtil.getStringSP(activity, "mBanners_vivo")).length());
        assertEquals(2, new JSONArray(SPUtil.getStringSP(activity, "mInters_vivo")).length());
        assertTrue(ad.checkShowAd("INTER_AD_1"));
    }

    @Test
    public void clickLimitsAreKept() throws Exception {
        init("csj", server.url());
        // Waits for the click limits only, without requiring canShow.
        waitFor(() -> SPUtil.getIntSP(activity, "isOverlay") == 1, 10000);
        assertEquals(1, SPUtil.getIntSP(activity, "isOverlay"));
    }

    @Test
    public void interstitialIsShownCountedAndTold() throws Exception {
        start("csj");
        ad.showInterstitialAd("INTER_AD_1", recorder);
        assertTrue(asked("showInterstitialAd csj_inter_1 INTER_AD_1"));
        // The day's count for csj interstitials is isBanner false, isShow true.
        assertEquals(1, MobAd.getInstance().getAdCounts("csj", false, true));
        assertEquals("the game is told", List.of("onShow"), events);
    }

    @Test
    public void fullScreenVideoIsShown() throws Exception {
        start("csj");
        ad.showFullScreenVideoAd("FULLSCREENVIDEO_AD_1", recorder);
        assertTrue(asked("showFullScreenVideoAd csj_video_1 FULLSCREENVIDEO_AD_1"));
        assertEquals(List.of("onShow"), events);
    }

    @Test
    public void feedAdIsShownAndClosed() throws Exception {
        start("csj");
        ad.showFeedAd("FEED_AD_1", 0, 0, 320, 100);
        ad.closeFeedAd();
        // subList(1, 3) skips the first recorded call, the adapter's init, which every start
        // records.
        assertEquals(List.of("showFeedAd csj_feed_1 FEED_AD_1", "closeFeedAd"), sdk.calls.subList(1, 3));
    }

    @Test
    public void floatAdIsShownAndClosed() throws Exception {
        start("csj");
        ad.showFloatAd("FLOAT_AD_1");
        ad.closeFloatAd();
        assertEquals(List.of("showFloatAd csj_float_1 FLOAT_AD_1", "closeFloatAd"), sdk.calls.subList(1, 3));
    }

    @Test
    public void rewardAdIsShownHiddenAndClosed() throws Exception {
        start("csj");
        ad.showStimulateAd("STIMULATE_AD_1", 0, 0, 320, 480, null);
        ad.hideStimulate();
        ad.closeStimulate("STIMULATE_AD_1");
        assertEquals(List.of("showStimulateAd csj_reward_1 STIMULATE_AD_1", "hideStimulate", "closeStimulate STIMULATE_AD_1"),
                sdk.calls.subList(1, 4));
    }

    @Test
    public void mixedAdIsFoundAndShown() throws Exception {
        start("csj");
        String adId = ad.getMixedAdId("MIX_1");
        // The game's key MIX_1 maps to the settings' adId MIXED_AD_1.
        assertEquals("MIXED_AD_1", adId);
        ad.showMixedAd(adId, recorder);
        assertTrue(asked("showMixedAd csj_mixed_1 MIXED_AD_1"));
    }

    @Test
    public void bannerIsShownCountedAndClosed() throws Exception {
        start("csj");
        ad.showBanner("BANNER_AD_1");
        ad.closeBanner();
        assertEquals(List.of("showBannerAd csj_banner_1 BANNER_AD_1", "closeBanner"), sdk.calls.subList(1, 3));
        assertEquals(1, MobAd.getInstance().getAdCounts("csj", true, true));
    }

    @Test
    public void timerForcesAdsOnlyWhileVisible() throws Exception {
        start("csj");
        // While paused, a tick still closes the banners. It forces no interstitial or video, and
        // the second listed banner, which comes from the super banners, stays unshown.
        ad.onPause();
        waitForTick();
        assertEquals(0, count("showInterstitialAd") + count("showFullScreenVideoAd"));
        assertFalse("no super banners while paused", asked("showBannerAd csj_banner_2 BANNER_AD_1"));

        ad.onResume();
        waitForTick();
        assertTrue(asked("showInterstitialAd csj_inter_1 INTER_AD_1"));
        assertTrue("super banners", asked("showBannerAd csj_banner_2 BANNER_AD_1"));
        // Another 3 s of looper time should bring the super interstitial, making two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("a super interstitial 3 s later", 2, count("showInterstitialAd"));
    }

    @Test
    public void splashSettingsAreStoredAndSplashShown() throws Exception {
        // Three plays satisfy vivo's splash condition; splashConditions shows that zero plays do
        // not.
        SPUtil.setIntSP(activity, "playTimes", 3);
        start("vivo");
        assertTrue(SPUtil.getBooleanSP(activity, "SPLASH_AD_SHOW"));
        assertEquals("vivo_splash_1", SPUtil.getStringSP(activity, "SPLASH_AD_POSID"));
        ad.showSplash(null);
        assertTrue(asked("showSplash"));
    }

    @Test
    public void adMaskShowsTheMaskLayout() {
        init("csj", server.url());
        // The static flag is on only around the call, so later tests get no mask.
        InterMobAd.needShowMask = true;
        InterMobAd.showAdMask();
        InterMobAd.needShowMask = false;
        assertTrue(ShadowDialog.getLatestDialog() == InterMobAd.dia && InterMobAd.dia.isShowing());
        ViewGroup content = InterMobAd.dia.findViewById(android.R.id.content);
        // 0x80000000 is black with alpha 0x80, a half-transparent mask.
        assertEquals(0x80000000, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void posIdIsLookedUp() throws Exception {
        start("csj");
        assertEquals("csj_inter_2", ad.getAdPosId("INTER_AD_2"));
    }

    @Test
    public void checkShowAdRules() throws Exception {
        start("csj");
        // Each case breaks one rule on a different ad so that the other ads still pass. Settings
        // are edited in place through setting().
        setting("FEED_AD_1").put("open", 0);
        assertFalse("not open", ad.checkShowAd("FEED_AD_1"));

        SPUtil.setIntSP(activity, "isOverlay", 0);
        // isOverlay 0 refuses an ad for csj, but the vivo start below skips this check.
        assertFalse("no overlay for a non-official sdk", ad.checkShowAd("FLOAT_AD_1"));
        SPUtil.setIntSP(activity, "isOverlay", 1);

        // The next hour is never the current one; % 24 turns 23 + 1 into 0.
        int nextHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        setting("FLOAT_AD_1").put("period", String.valueOf(nextHour));
        assertFalse("outside the period", ad.checkShowAd("FLOAT_AD_1"));

        setting("MIXED_AD_1").remove("interval");
        assertFalse("no interval", ad.checkShowAd("MIXED_AD_1"));

        assertTrue(ad.checkShowAd("INTER_AD_1"));
        // The passing check counts as a show, so an immediate second check falls inside the
        // interval.
        assertFalse("too soon after the last show", ad.checkShowAd("INTER_AD_1"));

        // Switching adapters needs a full restart, because the settings are per sdk.
        restart("vivo");
        SPUtil.setIntSP(activity, "isOverlay", 0);
        assertTrue("an official sdk skips isOverlay", ad.checkShowAd("INTER_AD_2"));
    }

    @Test
    public void bannerDailyLimit() throws Exception {
        start("csj");
        // A limit of 1 allows one banner a day, measured by MobAd's daily banner show count.
        setting("BANNER_AD_1").put("showTimesLim", 1);
        ad.showBanner("BANNER_AD_1");
        ad.showBanner("BANNER_AD_1");
        assertEquals("the second is over the limit", 1, count("showBannerAd"));
        setting("BANNER_AD_1").put("showTimesLim", 0);
        ad.showBanner("BANNER_AD_1");
        assertEquals("0 is no limit", 2, count("showBannerAd"));
    }

    @Test
    public void bannerOffClickLimitRefreshOffAndExitStopTheTimer() throws Exception {
        start("csj");
        ad.setBannerOn(false);
        ad.showBanner("BANNER_AD_1");
        assertEquals(0, count("showBannerAd"));

        ad.setRequestClickLimInfoState(false);
        SPUtil.setIntSP(activity, "isOverlay", 0);
        // 60 is the point at which a tick refreshes the click limits. With refresh off, isOverlay
        // keeps the 0 written above.
        InterMobAd.remainTime = 60;
        waitForTick();
        // A condition that is never true makes waitFor just run the looper for the whole second.
        waitFor(() -> false, 1000);
        assertEquals("no banner from the timer while off", 0, count("showBannerAd"));
        assertEquals("no refresh", 0, SPUtil.getIntSP(activity, "isOverlay"));

        ad.setRequestClickLimInfoState(true);
        InterMobAd.remainTime = 60;
        waitForTick();
        waitFor(() -> SPUtil.getIntSP(activity, "isOverlay") == 1, 5000);
        assertEquals("refreshed after 60 s", 1, SPUtil.getIntSP(activity, "isOverlay"));

        ad.onExit();
        sdk.calls.clear();
        waitFor(() -> false, 3000);
        assertTrue("no tick after onExit", sdk.calls.isEmpty());
    }

    @Test
    public void forcedAdRules() throws Exception {
        start("vivo");
        ad.onResume();
        // One forced show per tick, and so_hook_init, should make the tick force an interstitial
        // rather than a video.
        SPUtil.setIntSP(activity, "force_ad_show_times", 1);
        SPUtil.setBooleanSP(activity, "so_hook_init", true);
        waitForTick();
        assertTrue("so_hook_init forces an interstitial", asked("showInterstitialAd vivo_inter_1 INTER_AD_1"));
        assertEquals(0, count("showFullScreenVideoAd"));

        SPUtil.setBooleanSP(activity, "so_hook_init", false);
        setting("INTER_AD_1").put("interval", 0);
        // With a video persistence of 1000 that has not been reached, the tick still falls back to
        // the interstitial.
        setting("FULLSCREENVIDEO_AD_1").put("persistence", 1000);
        waitForTick();
        assertTrue("video persistence not reached", asked("showInterstitialAd vivo_inter_1 INTER_AD_1"));
        assertEquals(0, count("showFullScreenVideoAd"));

        setting("FULLSCREENVIDEO_AD_1").put("persistence", 2);
        // With persistence 2 the tick shows a video. failNextVideo makes it fail, and the super
        // video that follows is the second video call.
        sdk.failNextVideo = true;
        waitForTick();
        assertEquals("a video at a multiple of dup, then the super video after it failed",
                2, count("showFullScreenVideoAd vivo_video_1 FULLSCREENVIDEO_AD_1"));
    }

    @Test
    public void splashConditions() throws Exception {
        start("vivo");
        assertFalse("conType 1, too few plays", SPUtil.getBooleanSP(activity, "SPLASH_AD_SHOW"));

        SPUtil.setIntSP(activity, "dups", 1);
        // Levels count for csj; one level is too few.
        restart("csj");
        assertFalse("conType 2, too few levels", SPUtil.getBooleanSP(activity, "SPLASH_AD_SHOW"));
        // The splash posId is stored even though the show flag stays false.
        assertEquals("csj_splash_1", SPUtil.getStringSP(activity, "SPLASH_AD_POSID"));

        SPUtil.setIntSP(activity, "dups", 2);
        restart("csj");
        assertTrue("conType 2, enough levels", SPUtil.getBooleanSP(activity, "SPLASH_AD_SHOW"));
    }

    @Test
    public void failedStartAllowsNothing() throws Exception {
        // An unknown app id gets an empty body, so canShow stays false.
        MobAd.mAppid = "unknown";
        init("csj", server.url());
        waitFor(() -> InterMobAd.canShow, 2000);
        assertFalse("empty answer", InterMobAd.canShow);

        server.stop();
        MobAd.mAppid = "10001";
        init("csj", server.url());
        waitFor(() -> InterMobAd.canShow, 10000); // the client retries a refused connection for about 8 s
        assertFalse("server down", InterMobAd.canShow);
    }

    @Test
    public void refusedAdsTellTheGame() throws Exception {
        start("csj");
        // With these three closed, the mixed and video requests tell the game (videoError, then
        // onSkip). The stimulate request has no callback, so it tells nothing, and no show reaches
        // the adapter, whose only call stays init.
        setting("MIXED_AD_1").put("open", 0);
        setting("FULLSCREENVIDEO_AD_1").put("open", 0);
        setting("STIMULATE_AD_1").put("open", 0);
        ad.showMixedAd("MIXED_AD_1", recorder);
        ad.showFullScreenVideoAd("FULLSCREENVIDEO_AD_1", recorder);
        ad.showStimulateAd("STIMULATE_AD_1", 0, 0, 320, 480, null);
        assertEquals(List.of("videoError", "onSkip"), events);
        assertEquals(List.of("init 5000001"), sdk.calls);
    }
}
