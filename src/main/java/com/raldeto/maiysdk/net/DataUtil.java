/*
 * Reads and writes two entries through SPUtils: the login map under sp_key_login, and the
 * GetGameInfo that init saved under sp_key_getgeneral. Being logged in means only that a login map
 * is stored.
 */
package com.raldeto.maiysdk.net;

import android.content.Context;

import com.raldeto.maiysdk.bean.GameBoxBean;
import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the saved login and game info.
 */
public class DataUtil {
    private static final String SP_KEY_LOGIN = "sp_key_login";
    private static final String SP_KEY_GENERAL = "sp_key_getgeneral";

    /**
     * Saves the server's login data (username and token).
     */
    public static void saveLogin(Context context, Map<String, String> data) {
        // Stores a HashMap copy rather than the caller's map instance.
        SPUtils.setSharedObjectData(context, SP_KEY_LOGIN, new HashMap<>(data));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> getLogin(Context context) {
        // An entry of another type under this key would fail this cast with ClassCastException.
        return (Map<String, String>) SPUtils.getSharedObjectData(context, SP_KEY_LOGIN);
    }

    public static boolean isLogin(Context context) {
        return getLogin(context) != null;
    }

    public static String getUserName(Context context) {
        Map<String, String> login = getLogin(context);
        // Empty when nobody is logged in, but null when the saved map lacks the key.
        return login == null ? "" : login.get("username");
    }

    public static String getToken(Context context) {
        Map<String, String> login = getLogin(context);
        return login == null ? "" : login.get("token");
    }

    public static GetGameInfo.DiyMenuBean getDiyMenu(Context context) {
        // Null until init's getGameInfo response has been saved.
        GetGameInfo getGameInfo = (GetGameInfo) SPUtils.getSharedObjectData(context, SP_KEY_GENERAL);
        return getGameInfo == null ? null : getGameInfo.getDiy_menu();
    }

    public static GameBoxBean getGameBox(Context context) {
        GetGameInfo getGameInfo = (GetGameInfo) SPUtils.getSharedObjectData(context, SP_KEY_GENERAL);
        return getGameInfo == null ? null : getGameInfo.getGame_box();
    }

    public static int getAgentFlag(Context context) {
        // Throws NumberFormatException when the channel value is null or not a decimal integer.
        return Integer.parseInt(Util.getChannelInfo(context, "agent_flag"));
    }

    /**
     * Simple class names of the five main tab pages.
     */
    public static List<String> getPackName() {
        // A fixed-size list: adding or removing entries throws UnsupportedOperationException.
        return Arrays.asList("MLMainMineFragment", "MLWelfareFragment", "MLDiyTabFragment",
                "MLMainCommunicationFragment", "MLMainActivityAndOpenServerFragment");
    }
}
