/*
 * The getGameInfo response body, which init saves and DataUtil reads back for the custom menu and
 * the game box.
 */
package com.raldeto.maiysdk.bean;

import java.io.Serializable;

/**
 * The game's general info, saved under "sp_key_getgeneral" when the SDK starts.
 */
public class GetGameInfo implements Serializable {
    /**
     * Public and without a getter; false when the key is missing.
     */
    public boolean is_have_announcement;
    private DiyMenuBean diy_menu;
    private GameBoxBean game_box;
    private String theme_color;

    public DiyMenuBean getDiy_menu() {
        return diy_menu;
    }

    public GameBoxBean getGame_box() {
        return game_box;
    }

    public String getTheme_color() {
        return theme_color;
    }

    /**
     * The custom menu entry, a title and a URL.
     */
    public static class DiyMenuBean implements Serializable {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
