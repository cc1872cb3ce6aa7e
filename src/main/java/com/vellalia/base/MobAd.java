/*
 * A singleton over the library's SharedPreferences store. It reads the play and level counts,
 * remembers when each ad was last shown, keeps per-sdk daily show and click counts for banners and
 * interstitials, and saves or switches off the splash settings for the next start. Every method
 * takes InterMobAd.mActivity as its Context, so that field must be non-null before any call.
 */
package com.vellalia.base;

import android.content.Context;

import com.vellalia.base.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 游戏持有的广告门面，传给 InterMobAd.init()；数据保存在 SharedPreferences，
 * 使用 InterMobAd.init() 传入的 activity
 */
public class MobAd {
    public static String mAppid;
    private static MobAd instance;

    public static MobAd getInstance() {
        if (instance == null) {
            synchronized (MobAd.class) {
                instance = new MobAd();
            }
        }
        return instance;
    }

    private Context context() {
        return InterMobAd.mActivity;
    }

    /** 游戏次数 */
    public int getPlayTimes() {
        return SPUtil.getIntSP(context(), "playTimes");
    }

    /** 关卡数 */
    public int getDups() {
        return SPUtil.getIntSP(context(), "dups");
    }

    /** 广告上次展示的时间（秒），从未展示为0 */
    public long getLastShowTime(String adId) {
        String time = SPUtil.getStringSP(context(), "lastShowTime_" + adId);
        // The time is kept as a string. A missing key gives null and so 0; a stored value that is
        // not a number makes parseLong throw.
        return time == null ? 0 : Long.parseLong(time);
    }

    public void setLastShowTime(String adId, long time) {
        SPUtil.setStringSP(context(), "lastShowTime_" + adId, String.valueOf(time));
    }

    private String countKey(String sdk, boolean isBanner, boolean isShow) {
        // For example, countKey("csj", true, true) gives "adCounts_csj_banner_show", and that
        // count's day is kept under the same key plus "_day".
        return "adCounts_" + sdk + (isBanner ? "_banner" : "_inter") + (isShow ? "_show" : "_click");
    }

    private String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** 当天 banner 或插屏的展示(isShow)或点击次数，新的一天从0开始 */
    public int getAdCounts(String sdk, boolean isBanner, boolean isShow) {
        String key = countKey(sdk, isBanner, isShow);
        // A count whose stored day is missing or is not today's yyyyMMdd date reads as 0, so
        // counts restart on a new day without anything being cleared.
        if (!today().equals(SPUtil.getStringSP(context(), key + "_day"))) return 0;
        return SPUtil.getIntSP(context(), key);
    }

    public void saveAdCounts(String sdk, boolean isBanner, boolean isShow) {
        String key = countKey(sdk, isBanner, isShow);
        // Because the old value comes through getAdCounts, a count of 3 dated yesterday becomes 1
        // dated today. The day is rewritten together with the count.
        int counts = getAdCounts(sdk, isBanner, isShow) + 1;
        SPUtil.setStringSP(context(), key + "_day", today());
        SPUtil.setIntSP(context(), key, counts);
    }

    /** 保存下次启动的开屏配置 */
    public void setSplash(String posId, String sdk, String url, String qd, String period, String ver, int isNative) {
        Context context = context();
        SPUtil.setStringSP(context, "SPLASH_AD_POSID", posId);
        SPUtil.setStringSP(context, "SPLASH_AD_SDK", sdk);
        SPUtil.setStringSP(context, "SPLASH_AD_URL", url);
        SPUtil.setStringSP(context, "SPLASH_AD_QD", qd);
        SPUtil.setStringSP(context, "SPLASH_AD_PERIOD", period);
        SPUtil.setStringSP(context, "SPLASH_AD_VER", ver);
        SPUtil.setIntSP(context, "SPLASH_AD_ISNATIVE", isNative);
        // The show flag is written last. clearSplash resets only this flag and leaves the other
        // splash values stored.
        SPUtil.setBooleanSP(context, "SPLASH_AD_SHOW", true);
    }

    public void clearSplash() {
        SPUtil.setBooleanSP(context(), "SPLASH_AD_SHOW", false);
    }
}
