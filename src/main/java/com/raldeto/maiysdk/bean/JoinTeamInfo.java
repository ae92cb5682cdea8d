/*
 * The joinTeam response, carrying only the team id.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;

public class JoinTeamInfo implements Serializable {
    private String tid;

    public String getTid() {
        return tid;
    }
}
