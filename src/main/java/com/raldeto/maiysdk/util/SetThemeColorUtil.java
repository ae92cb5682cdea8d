package com.raldeto.maiysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.net.SPUtils;

/**
 * Paints views in the game's theme colour, taken from the saved game info.
 */
public class SetThemeColorUtil {
    private static final String DEFAULT_COLOR = "#FF7A00";

    /**
     * @return the theme colour as "#RRGGBB", DEFAULT_COLOR when the game info has none
     */
    public static String getThemeColorStr(Context context) {
        GetGameInfo info = (GetGameInfo) SPUtils.getSharedObjectData(context, "sp_key_getgeneral");
        if (info == null || StringUtil.isEmpty(info.getTheme_color())) {
            return DEFAULT_COLOR;
        }
        return info.getTheme_color();
    }

    private static int getThemeColor(Context context) {
        return Color.parseColor(getThemeColorStr(context));
    }

    /**
     * A rounded background in the theme colour.
     */
    public static void setCircle(Context context, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getThemeColor(context));
        drawable.setCornerRadius(DisplayUtil.dp2px(context, 20));
        view.setBackground(drawable);
    }

    public static void setTextThemeColor(Context context, TextPaint ds) {
        ds.setColor(getThemeColor(context));
    }

    public static void setProgressBarBg(Context context, ProgressBar progressBar) {
        progressBar.setProgressTintList(ColorStateList.valueOf(getThemeColor(context)));
    }

    /**
     * The arrow points to the side the panel moves to on a tap.
     */
    public static void setActivitySwitch(Activity activity, ImageView img_switch, boolean right) {
        img_switch.setImageResource(ResourceUtil.getMipapId(activity, right ? "ml_switch_left" : "ml_switch_right"));
    }

    /**
     * The drag icon of the chat window while it is being resized.
     */
    public static void setChatIcon(Context context, ImageView view) {
        view.setImageResource(ResourceUtil.getMipapId(context, "ml_chat_draggable_y"));
    }
}
