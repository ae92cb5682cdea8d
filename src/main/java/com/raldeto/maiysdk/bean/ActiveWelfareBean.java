package com.raldeto.maiysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The welfare items; each names the child tab it belongs to (0 游戏签到, 1 自动领抵用券, 2 领金币).
 */
public class ActiveWelfareBean implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String title;
        private int tab;

        public String getTitle() {
            return title;
        }

        public int getTab() {
            return tab;
        }
    }
}
