/*
 * Looks up resource ids by name with Resources.getIdentifier in the context's own package; each
 * public method fixes the resource type. A name that is not found yields 0, which is not a valid
 * resource id.
 */
package com.raldeto.maiysdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host's package.
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * Searches the mipmap type, not drawable.
     */
    public static int getMipapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
