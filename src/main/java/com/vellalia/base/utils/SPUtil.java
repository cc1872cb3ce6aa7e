/*
 * Typed wrappers over one private SharedPreferences file, "inter_mob_ad", which every caller
 * shares. A missing key reads as 0, null or false. Writes use apply(), so they reach disk later
 * but reads in the same process see them at once.
 */
package com.vellalia.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String SP_NAME = "inter_mob_ad";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntSP(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setIntSP(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static String getStringSP(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void setStringSP(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanSP(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setBooleanSP(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
