/*
 * Converts dp to pixels and reads screen sizes from the context's display metrics.
 * getScreenHeights instead asks the window's display for its real metrics.
 */
package com.raldeto.maiysdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same as dip2px(context, dpValue), with the arguments swapped.
     */
    public static int dip2px(int dpValue, Context context) {
        return dip2px(context, dpValue);
    }

    public static float dp2px(Context context, float dpValue) {
        // Unrounded, for callers that need fractional pixels.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole screen's height, system bars included.
     */
    public static int getScreenHeights(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
