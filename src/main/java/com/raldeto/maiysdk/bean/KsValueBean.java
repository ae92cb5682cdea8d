/*
 * Kuaishou attribution values, app id and app name, both kept as strings with getters only.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;

/**
 * Kuaishou ad-attribution ids.
 */
public class KsValueBean implements Serializable {
    private String ks_appid;
    private String ks_appname;

    public String getKs_appid() {
        return ks_appid;
    }

    public String getKs_appname() {
        return ks_appname;
    }
}
