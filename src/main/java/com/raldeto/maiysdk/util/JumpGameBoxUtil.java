package com.raldeto.maiysdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.raldeto.maiysdk.bean.GameBoxBean;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.widget.DownloadGameBoxDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a page of the game box app, or offers to download the box when it is not installed.
 */
public class JumpGameBoxUtil {

    /**
     * @param type      the page kind, sent to the box as the "type" extra
     * @param className the box activity to open
     * @param map       extras for that activity
     */
    public static void jumpGameBox(Context context, String type, String className, HashMap<String, Object> map) {
        GameBoxBean gameBox = DataUtil.getGameBox(context);
        String packageName = gameBox == null ? null : gameBox.getPackageName();
        if (!isInstalled(context, packageName)) {
            new DownloadGameBoxDialog(context).show();
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.putExtra("type", type);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (StringUtil.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
