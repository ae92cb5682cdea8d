/*
 * Loads maiysdk.properties through the class loader once, on first use, and caches it. Every
 * getter but getTargetSdkVersion reads one key and returns an empty string when that key is
 * absent. A missing or unreadable file throws IllegalStateException from whichever getter runs
 * first.
 */
package com.raldeto.maiysdk.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the SDK's settings file, maiysdk.properties, shipped with the SDK.
 */
public class Util {
    private static Properties settings;

    private static synchronized Properties getSettings() {
        if (settings == null) {
            settings = new Properties();
            // A missing file gives a null stream, and load then throws. settings has already been
            // assigned an empty Properties, so later calls return empty strings instead of
            // throwing again.
            try (InputStream in = Util.class.getClassLoader().getResourceAsStream("maiysdk.properties")) {
                settings.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("maiysdk.properties is missing", e);
            }
        }
        return settings;
    }

    public static String getChannelInfo(Context context, String key) {
        // The context argument is not used.
        return getSettings().getProperty(key, "");
    }

    /**
     * The API base URL, ending with "/".
     */
    public static String getApi(Context context) {
        return getChannelInfo(context, "api");
    }

    public static String getPayUrl(Context context) {
        return getChannelInfo(context, "pay_url");
    }

    public static String getChannel(Context context) {
        return getChannelInfo(context, "channel");
    }

    public static String getAppId(Context context) {
        return getChannelInfo(context, "app_id");
    }

    public static String getAndroid(Context context) {
        return getChannelInfo(context, "cloud_type");
    }

    public static String getUpdateVersion(Context context) {
        return getChannelInfo(context, "update_version");
    }

    public static int getTargetSdkVersion(Context context) {
        // Reads the host app's ApplicationInfo, not the settings file.
        return context.getApplicationInfo().targetSdkVersion;
    }
}
