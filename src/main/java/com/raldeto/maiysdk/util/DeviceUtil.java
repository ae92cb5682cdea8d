/*
 * Reads the app's versionName, which is empty if the package lookup fails. It also reads the oaid
 * from Constants, empty while unset, and game_id from the SDK settings file.
 */
package com.raldeto.maiysdk.util;

import android.content.Context;

public class DeviceUtil {
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOaid(Context context) {
        return Constants.oaid == null ? "" : Constants.oaid;
    }

    public static String getGameId(Context context) {
        return Util.getChannelInfo(context, "game_id");
    }
}
