/*
 * The getMemberInfo response: an IM URL, the yx account and token, the team id, and whether the
 * member has joined the cluster. That flag is false when the key is missing.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;

public class MemberInfo implements Serializable {
    private String imUrl;
    private String yx_account;
    private String yx_token;
    private String tid;
    private boolean is_join_cluster;

    public String getImUrl() {
        return imUrl;
    }

    public String getYx_account() {
        return yx_account;
    }

    public String getYx_token() {
        return yx_token;
    }

    public String getTid() {
        return tid;
    }

    public boolean isIs_join_cluster() {
        return is_join_cluster;
    }
}
