/*
 * Process-wide mutable statics shared across the SDK: ad-attribution ids, the device oaid, a
 * screen height and a storage permission list. DeviceUtil.getOaid reads oaid and returns an empty
 * string while it is null.
 */
package com.raldeto.maiysdk.util;

import android.Manifest;

import com.raldeto.maiysdk.bean.BdValueBean;
import com.raldeto.maiysdk.bean.KsValueBean;

public class Constants {
    // Ad-attribution ids; the SDK sets none of them itself.
    public static String tt_appid;
    public static KsValueBean ksValueBean;
    public static BdValueBean bdValueBean;
    public static String UserActionSetID;
    public static String AppSecretKey;
    public static String oaid;
    public static int ScreenHeights;
    /**
     * Read then write external storage, in that order.
     */
    public static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
