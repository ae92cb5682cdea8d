package com.raldeto.maiysdk.ui;

/**
 * Panel settings shared by its views: the landscape side (true = right edge, false = left edge,
 * the default) and the length of the side-switch slide in milliseconds.
 */
public class BaseConstants {
    public static final long animDuration = 300;
    private static boolean position = false;

    public static boolean getPosition() {
        return position;
    }

    public static void setPosition(boolean right) {
        position = right;
    }
}
