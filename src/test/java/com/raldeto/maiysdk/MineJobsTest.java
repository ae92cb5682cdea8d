/*
 * Tests the panel's mine tab and its settings page, logged in as player1 or player2. top() treats
 * the last non-hidden child fragment with a view as the page on screen; openMine, openSetup and
 * tapNav move between pages by clicking views and idling, then read that page again. Server
 * replies decide the cards, labels and titles, so most checks wait through idleUntil.
 */
package com.raldeto.maiysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.net.SPUtils;
import com.raldeto.maiysdk.ui.fragment.MLMainMineFragment;
import com.raldeto.maiysdk.ui.fragment.MLSetUpFragment;
import com.raldeto.maiysdk.ui.fragment.MLWebviewFragment;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;

public class MineJobsTest extends HostTestBase {

    @Test
    public void mineTabListsCardsAndReloadsWhenShownAgain() {
        openPanel();
        MLMainMineFragment mine = openMine();
        // The mine header shows the logged-in account.
        assertEquals("player1", text(mine.getView(), "tv_userName"));
        RecyclerView rv = (RecyclerView) v(mine.getView(), "rv");
        View vip = rv.findViewHolderForAdapterPosition(0).itemView;
        View sign = rv.findViewHolderForAdapterPosition(1).itemView;
        // The first card hides its state label while the second shows the sign-in streak text.
        assertEquals(View.GONE, v(vip, "tv_state").getVisibility());
        assertEquals(View.VISIBLE, v(sign, "tv_state").getVisibility());
        assertEquals("已连续签到3天", text(sign, "tv_state"));
        // The icon loads asynchronously and is set as a rounded drawable once it arrives.
        idleUntil(() -> ((ImageView) v(sign, "iv_icon")).getDrawable() instanceof RoundedBitmapDrawable);

        // Tapping the sign card opens a web page with its title; back returns to the mine tab.
        sign.performClick();
        idle();
        Fragment page = top();
        assertTrue(page instanceof MLWebviewFragment);
        assertEquals("每日签到", text(page.getView(), "tv_title"));
        v(page.getView(), "img_back").performClick();
        idle();

        // Shown again through the nav, the tab asks the server once more.
        ((List<?>) field(mine, "mList")).clear();
        // After clearing the backing list the adapter is empty, so a count of 2 later can only
        // come from a new server load.
        rv.getAdapter().notifyDataSetChanged();
        assertEquals(0, rv.getAdapter().getItemCount());
        // Switching to another tab and back shows the mine tab again.
        tapNav("福利");
        tapNav("我的");
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void settingsRowsOpenTheirPagesAndBackReturns() {
        openPanel();
        MLSetUpFragment setup = openSetup();
        // The label depends on the user's bound mobile from the server, so it is waited for.
        idleUntil(() -> "解绑手机号".equals(text(setup.getView(), "tv_bindPhone")));
        assertEquals("版本号 1.0.0", text(setup.getView(), "tv_versionName"));
        // Each pair is a row id and the title of the page it opens.
        String[][] rows = {{"rl_xgmm", "修改密码"}, {"rl_smrz", "实名认证"}, {"rl_bdsjh", "绑定手机号"},
                {"rl_czjl", "充值记录"}, {"rl_yhxy", "用户协议"}, {"rl_ysze", "隐私政策"}};
        for (String[] row : rows) {
            v(setup.getView(), row[0]).performClick();
            idle();
            Fragment page = top();
            assertEquals(row[1], text(page.getView(), "tv_title"));
            v(page.getView(), "img_back").performClick();
            idle();
            // Back returns to the same settings instance, not a new one.
            assertSame(setup, top());
        }
        v(setup.getView(), "img_back").performClick();
        idle();
        // Back from settings shows the mine tab again.
        assertTrue(top() instanceof MLMainMineFragment);

        // the system recreates the page from its class and saved arguments: the label is right at once
        MLSetUpFragment again = (MLSetUpFragment) Fragment.instantiate(game, MLSetUpFragment.class.getName(), setup.getArguments());
        MaiySDKManager.getInstance().drawerPopupView.addFragment(again);
        // Running pending transactions builds the view at once, so the label is read with no
        // idling or server wait.
        MaiySDKManager.getInstance().drawerPopupView.getChildFragmentManager().executePendingTransactions();
        assertEquals("解绑手机号", text(again.getView(), "tv_bindPhone"));
    }

    @Test
    public void emptyMobileSaysBindAndRefreshMineReloads() {
        // player2's login is awaited through the screen that login returns.
        idleUntil(login("player2", "654321")::isFinishing);
        tapFloatBall();
        idleUntil(() -> MaiySDKManager.getInstance().drawerPopupView.getView() != null);
        MLSetUpFragment setup = openSetup();
        TextView label = (TextView) v(setup.getView(), "tv_bindPhone");
        // The label is blanked first, so only a reload can put text back; posting refreshMine on
        // EventBus makes the page read player2's empty mobile and show the bind label.
        label.setText("");
        EventBus.getDefault().post("refreshMine");
        idleUntil(() -> "绑定手机号".contentEquals(label.getText()));
    }

    @Test
    public void notLoggedInOnlyToasts() {
        openPanel();
        openMine();
        // Login data is cleared after the mine tab has opened, so opening settings only toasts and
        // keeps the default label.
        SPUtils.setSharedObjectData(game, "sp_key_login", null);
        MLSetUpFragment setup = openSetup();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("绑定手机号", text(setup.getView(), "tv_bindPhone"));
    }

    @Test
    public void fiveQuickTapsRevealAndCopyParametersFourDoNot() {
        openPanel();
        TextView other = (TextView) v(openSetup().getView(), "tv_other");
        // Past the first 3 s of uptime, so the empty tap slots no longer count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four quick taps leave the text empty; the fifth reveals the channel, game id and API
        // host and copies that text to the clipboard.
        for (int i = 0; i < 4; i++) other.performClick();
        assertEquals("", other.getText().toString());
        other.performClick();
        String shown = other.getText().toString();
        assertTrue(shown.contains("渠道号：1001"));
        assertTrue(shown.contains("game-id：3001"));
        assertTrue(shown.contains("apihost：" + Util.getApi(game)));
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // --- helpers ---

    private MLMainMineFragment openMine() {
        tapNav("我的");
        // Waits for the mine tab to be on top and to hold both cards.
        idleUntil(() -> top() instanceof MLMainMineFragment
                && ((RecyclerView) v(top().getView(), "rv")).getAdapter().getItemCount() == 2);
        return (MLMainMineFragment) top();
    }

    private MLSetUpFragment openSetup() {
        // Opens the mine tab only when it is not already on top.
        if (!(top() instanceof MLMainMineFragment)) openMine();
        v(top().getView(), "tv_setting").performClick();
        idle();
        return (MLSetUpFragment) top();
    }

    private void tapNav(String name) {
        RecyclerView nav = (RecyclerView) v(MaiySDKManager.getInstance().drawerPopupView.getView(), "rv_nav");
        // Clicks the first row whose text contains the name; with no match nothing is clicked,
        // only idled.
        for (int i = 0; i < nav.getAdapter().getItemCount(); i++) {
            View item = nav.findViewHolderForAdapterPosition(i).itemView;
            if (WelfareJobsTest.texts(item).contains(name)) {
                item.performClick();
                break;
            }
        }
        idle();
    }

    /** The page the panel shows: the one not hidden. */
    static Fragment top() {
        // The last matching fragment in the manager's order wins; null if none qualifies.
        Fragment shown = null;
        for (Fragment f : MaiySDKManager.getInstance().drawerPopupView.getChildFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) shown = f;
        }
        return shown;
    }

    static View v(View root, String id) {
        // Resolves ids against the root view's own context rather than the game.
        return root.findViewById(ResourceUtil.getId(root.getContext(), id));
    }

    static String text(View root, String id) {
        return ((TextView) v(root, id)).getText().toString();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField only finds fields declared on the object's runtime class.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
