/*
 * Tests the panel popup itself: opening from the float ball, hiding and reopening with pages kept,
 * nav order and highlight, sub pages that hide the nav, jump methods, landscape side switching,
 * and attributes passed to MLRecyclerView. The highlight is found by comparing each nav name's
 * text colour with THEME, and shown() asserts that at most one page is visible.
 * panelDisplayListeners reads DisplayManagerGlobal's private listener list to count listeners
 * whose class is nested in MLMainActivityPopManager.
 */
package com.raldeto.maiysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmspace.gminputdetection.GmtTool;
import com.raldeto.maiysdk.Manager.MLMainActivityPopManager;
import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.ui.BaseConstants;
import com.raldeto.maiysdk.ui.fragment.MLDiyTabFragment;
import com.raldeto.maiysdk.ui.fragment.MLMainActivityAndOpenServerFragment;
import com.raldeto.maiysdk.ui.fragment.MLMainMineFragment;
import com.raldeto.maiysdk.ui.fragment.MLWebviewFragment;
import com.raldeto.maiysdk.ui.fragment.MLWelfareFragment;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.Util;
import com.raldeto.maiysdk.util.window.EasyWindowManager;
import com.raldeto.maiysdk.widget.MLRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PanelJobsTest extends HostTestBase {
    private static final int THEME = Color.parseColor("#FF5500"); // the stand-in game's theme colour
    /**
     * Set by each test from openPanel; the helpers read their views from it.
     */
    private MLMainActivityPopManager panel;

    @Test
    public void floatBallOpensWelfareAndHidingKeepsThePages() throws Exception {
        panel = openPanel();
        // One display listener is registered while the panel exists.
        assertEquals(1, panelDisplayListeners());
        assertTrue(panel.getDialog().isShowing());
        // Welfare is the page shown when the float ball opens the panel.
        Fragment welfare = shown();
        assertTrue(welfare instanceof MLWelfareFragment);
        // Input monitoring is off and the float ball hidden while the panel shows; both come back
        // when it hides.
        assertFalse(GmtTool.isMonitoring());
        assertFalse(ballShowing());

        Thread.sleep(600); // ClickUtils lets one outside tap through per 500 ms
        // A click on the rl area hides the panel.
        v("rl").performClick();
        idle();
        assertFalse(panel.getDialog().isShowing());
        assertTrue(GmtTool.isMonitoring());
        assertTrue(ballShowing());

        tapFloatBall();
        // The float ball reuses the same panel manager and keeps the same welfare page.
        assertSame(panel, MaiySDKManager.getInstance().drawerPopupView);
        assertTrue(panel.getDialog().isShowing());
        assertSame(welfare, shown());
        assertFalse(ballShowing());

        // A back key release also hides the panel and brings the ball back.
        panel.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(panel.getDialog().isShowing());
        assertTrue(ballShowing());

        // the host going away takes the panel's display listener with it
        host.pause().stop().destroy();
        // Destroying the host removes the panel's display listener.
        assertEquals(0, panelDisplayListeners());
    }

    @Test
    public void listAttributesFromLayoutsApply() {
        // Built from an attribute set with no layout file, to check MLRecyclerView applies the
        // standard view attributes.
        MLRecyclerView list = new MLRecyclerView(game, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.visibility, "gone")
                .addAttribute(android.R.attr.descendantFocusability, "blocksDescendants").build());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, list.getDescendantFocusability());
    }

    @Test
    public void navSwitchesTabsAndMovesHighlightWithCustomMenuSecond() {
        panel = openPanel();
        // With a custom menu it sits second, so the default welfare tab is at index 2.
        assertEquals(Arrays.asList("我的", "玩家须知", "福利", "社区", "返利"), names());
        assertEquals(2, highlighted());
        tapNav(1);
        assertTrue(shown() instanceof MLDiyTabFragment);
        assertEquals(1, highlighted());
        tapNav(0);
        assertTrue(shown() instanceof MLMainMineFragment);
        assertEquals(0, highlighted());
    }

    @Test
    public void withoutCustomMenuWelfareIsSecondAndPositionsPickTabs() throws Exception {
        // Util keeps its settings in a static Properties field, changed here to game 3002.
        Field field = Util.class.getDeclaredField("settings");
        field.setAccessible(true);
        ((Properties) field.get(null)).setProperty("game_id", "3002"); // the stand-in's game without a custom menu
        try {
            // Runs init again with the new id and waits until no custom menu is stored.
            MaiySDKManager.getInstance(game).init(game);
            idleUntil(() -> DataUtil.getDiyMenu(game) == null);
            panel = openPanel();
            assertEquals(Arrays.asList("我的", "福利", "社区", "返利"), names());
            // Without the custom menu welfare moves to index 1 and is still the tab shown first.
            assertEquals(1, highlighted());
            assertTrue(shown() instanceof MLWelfareFragment);
            tapNav(3);
            assertTrue(shown() instanceof MLMainActivityAndOpenServerFragment);
            assertEquals(3, highlighted());
        } finally {
            // Nulls the field in finally, so the changed Properties object is dropped even when an
            // assertion fails.
            field.set(null, null);
        }
    }

    @Test
    public void subPageHidesNavAndItsBackBringsNavAndTabBack() {
        panel = openPanel();
        // idleFor 150 lets the nav's delayed hide run after the sub page is added.
        panel.addFragment(new MLWebviewFragment(Util.getApi(game) + "privacyPolicy", "隐私政策"));
        idleFor(150);
        assertTrue(shown() instanceof MLWebviewFragment);
        assertEquals(View.GONE, v("rv_nav").getVisibility());

        // Back from the sub page shows welfare and the nav again.
        shown().getView().findViewById(ResourceUtil.getId(game, "img_back")).performClick();
        idle();
        assertTrue(shown() instanceof MLWelfareFragment);
        assertEquals(View.VISIBLE, v("rv_nav").getVisibility());

        // back within the 100 ms before the nav hides
        panel.addFragment(new MLWebviewFragment(Util.getApi(game) + "privacyPolicy", "隐私政策"));
        // idle does not move the clock, so the delayed hide is still pending when back is tapped;
        // advancing 150 ms afterwards must leave the nav visible.
        idle();
        shown().getView().findViewById(ResourceUtil.getId(game, "img_back")).performClick();
        idleFor(150);
        assertEquals(View.VISIBLE, v("rv_nav").getVisibility());
    }

    @Test
    public void jumpsLeaveSubPagesForTheirTabAndChildTab() {
        panel = openPanel();
        panel.addFragment(new MLWebviewFragment(Util.getApi(game) + "privacyPolicy", "隐私政策"));
        idleFor(150);
        // Surrounding spaces are passed in, and the daily-sign type still leaves the sub page for
        // the mine tab at index 0 with the nav shown.
        panel.jumpByFloatToastType(" float_daily_sign ");
        idle();
        assertTrue(shown() instanceof MLMainMineFragment);
        assertEquals(0, highlighted());
        assertEquals(View.VISIBLE, v("rv_nav").getVisibility());

        // An unknown type falls back to the welfare tab at index 2.
        panel.jumpByFloatToastType("float_something_else");
        assertEquals(2, highlighted());
        assertTrue(shown() instanceof MLWelfareFragment);

        panel.jumpByFloatToastType("float_auto_voucher");
        // The voucher jump fills the welfare list with the two voucher entries from the server.
        idleUntil(() -> welfareItems().equals(Arrays.asList("满100减10抵用券", "满500减60抵用券")));
        assertEquals(2, highlighted());
        // jumpToReceiveGoldCoin switches the same list to the coin entries.
        panel.jumpToReceiveGoldCoin();
        idle();
        assertEquals(Arrays.asList("在线30分钟领100金币"), welfareItems());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSwitchMovesPanelAndNavToTheOtherSide() {
        // Left position in landscape: the panel aligns left, the switch sits right of it and the
        // left nav shows.
        BaseConstants.setPosition(false);
        panel = openPanel();
        View ll = v("ll");
        assertTrue(rule(ll, RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(ll.getId(), rules(v("img_switch"))[RelativeLayout.RIGHT_OF]);
        assertEquals(View.VISIBLE, v("rv_navLeft").getVisibility());
        assertEquals(View.GONE, v("rv_navRight").getVisibility());

        // The click flips the saved position at once; the layout rules change only after the
        // animation, hence the waits.
        v("img_switch").performClick();
        assertTrue(BaseConstants.getPosition());
        idleFor(BaseConstants.animDuration + 100);
        idleUntil(() -> rule(ll, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertFalse(rule(ll, RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(ll.getId(), rules(v("img_switch"))[RelativeLayout.LEFT_OF]);
        assertEquals(View.GONE, v("rv_navLeft").getVisibility());
        assertEquals(View.VISIBLE, v("rv_navRight").getVisibility());
    }

    /** The display listeners that panels registered. */
    private static int panelDisplayListeners() throws Exception {
        // Reads DisplayManagerGlobal's private fields by reflection, counting only listeners whose
        // class is nested in MLMainActivityPopManager.
        Field listeners = DisplayManagerGlobal.class.getDeclaredField("mDisplayListeners");
        listeners.setAccessible(true);
        int count = 0;
        for (Object delegate : (List<?>) listeners.get(DisplayManagerGlobal.getInstance())) {
            Field listener = delegate.getClass().getDeclaredField("mListener");
            listener.setAccessible(true);
            if (listener.get(delegate).getClass().getEnclosingClass() == MLMainActivityPopManager.class) count++;
        }
        return count;
    }

    private View v(String id) {
        return panel.getView().findViewById(ResourceUtil.getId(game, id));
    }

    /** The one page of the panel that is on screen. */
    private Fragment shown() {
        Fragment shown = null;
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            // Fails if two pages are visible; null when none is.
            if (f.isVisible()) {
                assertTrue("two pages shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    private boolean ballShowing() {
        return EasyWindowManager.findWindowInstanceByTag("MaiySDKFloatBall").getContentView().isAttachedToWindow();
    }

    private TextView navName(int position) {
        RecyclerView nav = (RecyclerView) v("rv_nav");
        // Assumes the row at position is bound; an unbound row throws NullPointerException here.
        View row = nav.findViewHolderForAdapterPosition(position).itemView;
        return row.findViewById(ResourceUtil.getId(game, "tv_name"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) v("rv_nav")).getAdapter().getItemCount(); i++) {
            names.add(navName(i).getText().toString());
        }
        return names;
    }

    /** The nav position whose name has the theme colour; exactly one has. */
    private int highlighted() {
        // Idles first so a pending colour change is applied before reading.
        idle();
        int found = -1;
        // Returns -1 if no name has the theme colour and fails if a second one has it.
        for (int i = 0; i < names().size(); i++) {
            if (navName(i).getCurrentTextColor() == THEME) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private void tapNav(int position) {
        ((View) navName(position).getParent()).performClick();
        idle();
    }

    private List<String> welfareItems() {
        LinearLayout list = panel.getView().findViewById(ResourceUtil.getId(game, "ll_list"));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child of ll_list is read as a TextView.
            items.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return items;
    }

    private static int[] rules(View view) {
        // getRules holds one entry per verb: 0 means unset for flags such as ALIGN_PARENT_LEFT,
        // and anchor verbs such as RIGHT_OF hold the anchor view's id.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
    }

    private static boolean rule(View view, int verb) {
        return rules(view)[verb] != 0;
    }

    private void idleFor(long ms) {
        // Advances the main looper clock so delayed posts such as the nav hide and the animations
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
