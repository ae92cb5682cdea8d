/*
 * A read-only view of the game_box part of the saved game info, as DataUtil.getGameBox returns it.
 * Gson fills each field from the JSON key of the same name, so underscored names such as
 * explain_title must stay as they are. All fields are strings and stay null when their key is
 * absent.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;

/**
 * The game box app: genreValue is its download URL, packageName the installed app's package.
 */
public class GameBoxBean implements Serializable {
    private String genreValue;
    private String icon;
    private String explain_title;
    private String appname;
    private String desc;
    private String version;
    private String company;
    private String privacyUrl;
    private String authorityUrl;
    private String packageName;

    public String getGenreValue() {
        return genreValue;
    }

    public String getIcon() {
        return icon;
    }

    public String getExplain_title() {
        return explain_title;
    }

    public String getAppname() {
        return appname;
    }

    public String getDesc() {
        return desc;
    }

    public String getVersion() {
        return version;
    }

    public String getCompany() {
        return company;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getAuthorityUrl() {
        return authorityUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
