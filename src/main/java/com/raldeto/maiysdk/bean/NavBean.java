package com.raldeto.maiysdk.bean;

import java.io.Serializable;

/**
 * One entry of the panel's nav bar. type picks the icon: 0 mine, 1 custom menu, 2 welfare,
 * 3 community, 4 rebate.
 */
public class NavBean implements Serializable {
    private String name;
    private int type;

    public NavBean(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
