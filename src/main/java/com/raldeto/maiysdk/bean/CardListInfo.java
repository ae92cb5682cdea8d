/*
 * One entry of MineBean's card list. Gson fills the four strings by field name, and there are only
 * getters.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;

public class CardListInfo implements Serializable {
    private String name;
    private String icon;
    private String tips;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }
}
