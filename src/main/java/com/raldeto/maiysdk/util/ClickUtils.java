package com.raldeto.maiysdk.util;

/**
 * Drops taps that come too soon after the last accepted one.
 */
public class ClickUtils {
    private static final long MIN_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * @return true (go ahead) when at least MIN_DELAY_TIME ms passed since the last accepted tap
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
