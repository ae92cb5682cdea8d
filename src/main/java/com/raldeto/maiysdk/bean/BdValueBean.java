/*
 * Baidu attribution values, which Gson fills by field name from JSON: a numeric app id and a
 * string key.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;

/**
 * Baidu ad-attribution ids.
 */
public class BdValueBean implements Serializable {
    private long bd_appid;
    private String bd_key;

    public long getBd_appid() {
        return bd_appid;
    }

    public String getBd_key() {
        return bd_key;
    }
}
