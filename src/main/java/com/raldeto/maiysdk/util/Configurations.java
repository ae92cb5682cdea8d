package com.raldeto.maiysdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/**
 * Where downloaded files (the game box apk) are kept.
 */
public class Configurations {

    /**
     * Android 11+ uses the app's own download folder (no permission needed); older systems the
     * public download folder, which needs the storage permission. Ends with "/".
     */
    public static String getInstallDirectoryPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    }
}
