/*
 * Resolves style and layout resource ids by name in the context's own package. getIdentifier
 * returns 0 when there is no such resource.
 */
package com.vellalia.base.utils;

import android.content.Context;

public class ResourceUtil {
    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
