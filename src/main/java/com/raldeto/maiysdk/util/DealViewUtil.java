package com.raldeto.maiysdk.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Places the landscape panel's views on the chosen side of their RelativeLayout (right = true).
 */
public class DealViewUtil {

    /**
     * The panel goes to the right or left edge.
     */
    public static void setView(Activity activity, View ll, boolean right) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        lp.removeRule(right ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        ll.setLayoutParams(lp);
    }

    /**
     * The switch arrow sits on the panel's inner side, facing the empty area.
     */
    public static void setViewArrow(Activity activity, View ll, ImageView img_switch, boolean right) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_switch.getLayoutParams();
        lp.removeRule(right ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF);
        lp.addRule(right ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, ll.getId());
        img_switch.setLayoutParams(lp);
    }

    /**
     * The empty-area guide goes to the edge opposite the panel.
     */
    public static void setTipsView(Activity activity, ImageView img_emptyGuide, boolean right) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_emptyGuide.getLayoutParams();
        lp.removeRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(right ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        img_emptyGuide.setLayoutParams(lp);
    }
}
