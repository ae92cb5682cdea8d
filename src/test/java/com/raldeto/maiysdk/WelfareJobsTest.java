/*
 * Checks the welfare panel's child tabs and the rebate panel's tab switching. Each test opens the
 * panel or adds a fragment itself, then waits with idle or idleUntil because list data arrives
 * asynchronously. It then compares either the flattened texts built by texts() or the tab styles
 * checked by assertSelected. The rebate test also counts event strings recorded by
 * PlatformServer.events(), so it depends on each report being recorded once.
 */
package com.raldeto.maiysdk;

import static com.raldeto.maiysdk.MineJobsTest.top;
import static com.raldeto.maiysdk.MineJobsTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.stubserver.PlatformServer;
import com.raldeto.maiysdk.ui.fragment.MLMainActivityAndOpenServerFragment;
import com.raldeto.maiysdk.ui.fragment.MLWelfareFragment;

import org.junit.Test;

import java.util.Collections;

public class WelfareJobsTest extends HostTestBase {

    @Test
    public void childTabsShowTheirItems() {
        openPanel();
        MLWelfareFragment welfare = (MLWelfareFragment) top();
        LinearLayout list = (LinearLayout) v(welfare.getView(), "ll_list");
        // The default child tab fills in two rows once its data has loaded, so the wait ends only
        // after both rows are present.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("每日登录签到|连续签到7天|", texts(list));
        // No idle follows the click, so switching a child tab must refill the list synchronously
        // from data that is already loaded.
        v(welfare.getView(), "tv_voucher").performClick();
        assertEquals("满100减10抵用券|满500减60抵用券|", texts(list));
        v(welfare.getView(), "tv_coin").performClick();
        assertEquals("在线30分钟领100金币|", texts(list));
    }

    @Test
    public void childTabChosenBeforeTheViewExistsIsShown() {
        MLWelfareFragment welfare = new MLWelfareFragment();
        // Tab index 2 is chosen before the fragment has a view; the fragment must keep it and
        // apply it when the view is built, giving the same item as clicking tv_coin.
        welfare.selectChildTab(2);
        game.getFragmentManager().beginTransaction().add(android.R.id.content, welfare).commit();
        // getView() is null until the transaction runs, so it is checked before ll_list is looked
        // up.
        idleUntil(() -> welfare.getView() != null
                && ((ViewGroup) v(welfare.getView(), "ll_list")).getChildCount() > 0);
        assertEquals("在线30分钟领100金币|", texts(v(welfare.getView(), "ll_list")));
    }

    @Test
    public void noDataOrFailureShowsNone() {
        openPanel();
        MLWelfareFragment welfare = (MLWelfareFragment) top();
        LinearLayout list = (LinearLayout) v(welfare.getView(), "ll_list");
        idleUntil(() -> list.getChildCount() == 2);
        // The callbacks are called directly: a failure empties the list, and a null success must
        // not throw and must leave child tab 1 empty as well.
        welfare.getActiveWelfareFail();
        assertEquals(0, list.getChildCount());
        welfare.getActiveWelfareSuccess(null);
        welfare.selectChildTab(1);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void rebateTabSwitchesChildPagesAndReportsEachChangeOnce() {
        openPanel();
        RecyclerView nav = (RecyclerView) v(MaiySDKManager.getInstance().drawerPopupView.getView(), "rv_nav");
        // The last entry of the navigation list opens the rebate page.
        nav.findViewHolderForAdapterPosition(nav.getAdapter().getItemCount() - 1).itemView.performClick();
        idle();
        MLMainActivityAndOpenServerFragment rebate = (MLMainActivityAndOpenServerFragment) top();
        View root = rebate.getView();
        assertSelected(root, "tv_activity", "活动");
        // tv_hot is clicked twice in a row, so a click on the tab that is already selected must
        // change nothing.
        for (String[] tab : new String[][]{{"tv_openService", "开服"}, {"tv_hot", "转游"}, {"tv_hot", "转游"}, {"tv_activity", "活动"}}) {
            v(root, tab[0]).performClick();
            idle();
            assertSelected(root, tab[0], tab[1]);
        }
        // There is one child page per tab, created once; returning to 活动 reuses its page instead
        // of adding a fourth.
        assertEquals(3, rebate.getChildFragmentManager().getFragments().size());
        idleUntil(() -> Collections.frequency(PlatformServer.events(), "E-2-1") == 2
                && PlatformServer.events().contains("E-3-1") && PlatformServer.events().contains("B-22"));
        // Each count must be exactly one even after the repeated tv_hot click, which proves a
        // change is reported once.
        assertEquals(1, Collections.frequency(PlatformServer.events(), "E-3-1"));
        assertEquals(1, Collections.frequency(PlatformServer.events(), "B-22"));

        // the system recreates the page from its saved state: the restored child pages are reused, one shown
        MLMainActivityAndOpenServerFragment again = new MLMainActivityAndOpenServerFragment();
        // The rebate page's saved state is copied into a fresh instance, so it is rebuilt the way
        // the system restores it.
        again.setInitialSavedState(rebate.getFragmentManager().saveFragmentInstanceState(rebate));
        MaiySDKManager.getInstance().drawerPopupView.addFragment(again);
        idle();
        assertEquals(3, again.getChildFragmentManager().getFragments().size());
        assertSelected(again.getView(), "tv_activity", "活动");
    }

    /** The tab is highlighted alone and the one child page shown carries its name. */
    private void assertSelected(View root, String tabId, String name) {
        // Text sizes are in pixels; dividing by scaledDensity gives sp. For example, 34px at
        // density 2 is 17sp for the selected tab and 16sp for the others.
        float density = root.getResources().getDisplayMetrics().scaledDensity;
        int on = root.getResources().getColor(com.raldeto.maiysdk.util.ResourceUtil.getColorId(root.getContext(), "ml_mine_text_01"));
        for (String id : new String[]{"tv_activity", "tv_openService", "tv_hot"}) {
            TextView tab = (TextView) v(root, id);
            boolean chosen = id.equals(tabId);
            assertEquals(chosen, tab.getCurrentTextColor() == on);
            assertEquals(chosen, tab.getTypeface() == Typeface.DEFAULT_BOLD);
            assertEquals(chosen ? 17f : 16f, tab.getTextSize() / density, 0.01f);
        }
        Fragment shown = null;
        for (Fragment f : ((Fragment) top()).getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // A second child page that is not hidden fails here, so exactly one page may be
                // visible.
                assertSame(null, shown);
                shown = f;
            }
        }
        // If every child page is hidden, shown stays null and this line throws.
        assertEquals(name, ((TextView) v(shown.getView(), "tv_content")).getText().toString());
    }

    /** All TextView texts under a view, each followed by '|'. */
    static String texts(View view) {
        // Recursion stops at a TextView; other leaves add nothing. For example, a LinearLayout
        // holding TextViews "a" and "b" gives "a|b|".
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }
}
