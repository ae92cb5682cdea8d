package com.raldeto.maiysdk.util;

import android.content.Context;
import android.os.Environment;

/**
 * Where downloaded files (the game box apk) are kept.
 */
public class Configurations {

    /**
     * The app's own download folder (shared through the FileProvider's external-files-path), ending
     * with "/".
     */
    public static String getInstallDirectoryPath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    }
}
