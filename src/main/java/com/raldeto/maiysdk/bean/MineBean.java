/*
 * The getMineInfo response: the user's mobile and a list of CardListInfo cards.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;
import java.util.List;

public class MineBean implements Serializable {
    private String mobile;
    private List<CardListInfo> card_list;

    public String getMobile() {
        return mobile;
    }

    public List<CardListInfo> getCard_list() {
        return card_list;
    }
}
