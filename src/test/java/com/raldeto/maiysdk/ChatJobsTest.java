/*
 * Robolectric tests drive the SDK's group chat page inside its floating panel through clicks,
 * EventBus posts and direct calls on the page's JsToJava bridge, then check views, toasts, started
 * intents, the clipboard and the PlatformServer stub's event log. Every test calls openChat first:
 * it logs in, opens the panel, taps the community entry and stores the panel and chat page in
 * fields that the other helpers read. Some tests also open the floating window (openWindow) and
 * its input popup (openInput), which must happen in that order. leaveOnServer changes membership
 * behind the page's back, and settle gives the resulting refetches time to land before visibility
 * is asserted.
 */
package com.raldeto.maiysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.Manager.MLMainActivityPopManager;
import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.net.Api;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.stubserver.PlatformServer;
import com.raldeto.maiysdk.ui.activity.MLLoginActivity;
import com.raldeto.maiysdk.ui.dialog.MlChatInputPopup;
import com.raldeto.maiysdk.ui.fragment.MLChatTeamFragment;
import com.raldeto.maiysdk.ui.fragment.MLMainCommunicationFragment;
import com.raldeto.maiysdk.ui.imui.TeamBulletinDetailsFragment;
import com.raldeto.maiysdk.ui.imui.TeamBulletinFragment;
import com.raldeto.maiysdk.ui.imui.TeamSettingFragment;
import com.raldeto.maiysdk.ui.imui.TeamUserListFragment;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.window.EasyWindow;
import com.raldeto.maiysdk.util.window.EasyWindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChatJobsTest extends HostTestBase {
    /**
     * This is the tag the floating chat window is found under in EasyWindowManager, so it has to
     * match the tag that window is registered with.
     */
    private static final String TAG = "MLChatTeamFragment";
    /**
     * Both fields are set by openChat. chat is replaced when a test recreates the page.
     */
    private MLMainActivityPopManager panel;
    private MLChatTeamFragment chat;

    @Test
    public void joinedChatLoadsPageWithGiftCodeAndBulletinBar() {
        openChat("player1", "123456");
        String url = loaded();
        // The port is matched with \d+ because it varies between runs, and the token with [^&]+
        // because only its presence matters. The rest fixes the team T3001 and the account
        // yx_player1 for user player1.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/im/#/\\?tid=T3001&account=yx_player1&token=[^&]+&username=player1"));
        assertEquals(View.VISIBLE, setupIcon().getVisibility());
        // links within the chat site stay in the page, loaded once by the view; others go to the browser
        WebView page = v("wv_view");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A false return leaves the navigation to the WebView. The target is built from the loaded
        // URL's own origin plus /im/#/member.
        assertFalse(client.shouldOverrideUrlLoading(page, url.substring(0, url.indexOf("/im/")) + "/im/#/member"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/page"));
        assertEquals("https://example.com/page", shadowOf(game).getNextStartedActivity().getDataString());
        // The last loaded URL is still the original one, which shows the in-site link caused no
        // extra loadUrl call.
        assertEquals(url, loaded());

        // The latest dialog shown is the gift-code dialog, whose copy view puts the code on the
        // clipboard.
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("GIFT-8888", ((TextView) gift.findViewById(id("tv_code"))).getText().toString());
        gift.findViewById(id("tv_copy")).performClick();
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-8888", cm.getPrimaryClip().getItemAt(0).getText().toString());

        TextView top = v("tv_top");
        assertEquals("欢迎加入玩家群", top.getText().toString());
        top.performClick();
        idle();
        assertTrue(top() instanceof TeamBulletinDetailsFragment);
        assertEquals(View.GONE, top.getVisibility());

        // the system recreates the page through its no-argument constructor: it loads the chat again
        MLChatTeamFragment.lastClickTime = 0;
        // Fragment.instantiate with null arguments goes through the no-argument constructor, as a
        // system restore would. Clearing lastClickTime first keeps the one-second guard from
        // blocking the reopen.
        chat = (MLChatTeamFragment) Fragment.instantiate(game, MLChatTeamFragment.class.getName(), null);
        panel.addFragment(chat);
        // This passes only once the new instance has a view and has loaded exactly the same URL
        // again.
        idleUntil(() -> chat.getView() != null && url.equals(loaded()));
    }

    @Test
    public void joinButtonJoinsThenLoadsChat() {
        openChat("player2", "654321");
        // player2 is not in the team, so the not-joined layout shows and the settings icon stays
        // hidden.
        assertEquals(View.VISIBLE, vis("ll_no_chat"));
        assertEquals(View.GONE, setupIcon().getVisibility());
        // a mention before there is a team opens nothing and fails nothing
        EventBus.getDefault().post("艾特你了");
        idle();
        assertTrue(top() instanceof MLMainCommunicationFragment);
        // This checks that no log entry under the tag "Event" carries a throwable.
        assertTrue(ShadowLog.getLogsForTag("Event").stream().allMatch(log -> log.throwable == null));
        v("tv_jointeam").performClick();
        idleUntil(() -> loaded() != null);
        assertEquals(View.VISIBLE, vis("rl_yes_chat"));
        assertEquals(View.VISIBLE, setupIcon().getVisibility());
    }

    @Test
    public void failedJoinReturnsToNotJoinedView() {
        openChat("player2", "654321");
        // a stale login makes the server refuse the join
        DataUtil.saveLogin(game, Map.of("username", "player2", "token", "stale"));
        v("tv_jointeam").performClick();
        // Right after the click, the not-joined layout is hidden while the request is in flight.
        // The wait below expects it to come back once the refusal arrives.
        assertEquals(View.GONE, vis("ll_no_chat"));
        idleUntil(() -> vis("ll_no_chat") == View.VISIBLE);
        assertEquals(View.GONE, vis("rl_yes_chat"));
        assertEquals(View.GONE, setupIcon().getVisibility());
    }

    @Test
    public void settingsPopupOpensBulletinsAndLeavingShowsNotJoined() {
        openChat("player1", "123456");
        popupItem("tv_gonggao").performClick();
        idle();
        assertTrue(top() instanceof TeamBulletinFragment);
        // The list is taken as child 1 of the bulletin page's root view. measure and layout must
        // run before findViewHolderForAdapterPosition can return a bound holder.
        RecyclerView list = (RecyclerView) ((ViewGroup) top().getView()).getChildAt(1);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(top() instanceof TeamBulletinDetailsFragment);
        // Two back taps are needed: the first leaves the details page and the second leaves the
        // bulletin list.
        top().getView().findViewById(id("img_back")).performClick();
        idle();
        top().getView().findViewById(id("img_back")).performClick();
        idle();

        popupItem("tv_shezhi").performClick();
        idle();
        assertTrue(top() instanceof TeamSettingFragment);
        top().getView().findViewById(id("tv_exit_team")).performClick();
        idleUntil(() -> !(top() instanceof TeamSettingFragment));
        // Leaving closes the settings page first; settle then waits for the member-info refetch
        // before the views are checked.
        settle();
        // the refetched member info agrees: the user is out of the team
        assertEquals(View.VISIBLE, vis("ll_no_chat"));
        assertEquals(View.GONE, vis("rl_yes_chat"));
        assertEquals(View.GONE, setupIcon().getVisibility());
    }

    @Test
    public void jsBridgeJumpsPushesPagesAndFeedsTheWindow() {
        openChat("player1", "123456");
        PackageInfo box = new PackageInfo();
        box.packageName = "com.example.gamebox";
        // With a package of this name installed, trade("77") starts TradeDetailActivity with the
        // extra tradeId set to "77".
        shadowOf(game.getPackageManager()).installPackage(box);
        // JsToJava is an inner class, so it needs the chat instance as its outer object.
        MLChatTeamFragment.JsToJava js = chat.new JsToJava();
        js.trade("77");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.gznb.game.ui.main.activity.TradeDetailActivity", intent.getComponent().getClassName());
        assertEquals("77", intent.getStringExtra("tradeId"));

        js.activity("5");
        idle();
        assertEquals("活动详情", title(top()));
        top().getView().findViewById(id("img_back")).performClick();
        idle();
        js.strategy("6");
        idle();
        assertEquals("攻略详情", title(top()));

        // Now that the user is in a team, the same mention event that did nothing in
        // joinButtonJoinsThenLoadsChat opens the member list.
        EventBus.getDefault().post("艾特你了");
        idle();
        assertTrue(top() instanceof TeamUserListFragment);

        EasyWindow<?> window = openWindow();
        RecyclerView messages = window.findViewById(id("rlv_messagr"));
        String msg = "{\"idServer\":\"9\",\"text\":\"来了\",\"ext\":\"\",\"fromNick\":\"小王\"}";
        // The window opens with 3 items. The same message is fed twice, and the count ends at 4 (3
        // + 1), so a repeat with the same idServer adds nothing.
        js.getChatItemMessage(msg);
        js.getChatItemMessage(msg);
        idle();
        assertEquals(4, messages.getAdapter().getItemCount());

        js.sendMessages();
        // The wait ends when the stub server's event log holds the entry "D-1-2".
        idleUntil(() -> PlatformServer.events().contains("D-1-2"));
    }

    @Test
    public void jsExitChatGroupLeavesChatViewAndWindow() {
        openChat("player1", "123456");
        openWindow();
        // Membership is removed directly on the server, so the page learns of it only from its own
        // later requests.
        leaveOnServer();
        chat.new JsToJava().exitChatGroup();
        idle();
        assertNull(EasyWindowManager.findWindowInstanceByTag(TAG));
        assertEquals("about:blank", loaded());
        settle();
        assertEquals(View.VISIBLE, vis("ll_no_chat"));
        assertEquals(View.GONE, setupIcon().getVisibility());
    }

    @Test
    public void floatingWindowShowsMessagesSwitchesModesAndCloses() {
        openChat("player1", "123456");
        EasyWindow<?> window = openWindow();
        // Opening the small window hides the panel dialog.
        assertFalse(panel.getDialog().isShowing());
        assertEquals(3, ((RecyclerView) window.findViewById(id("rlv_messagr"))).getAdapter().getItemCount());
        // opened at its full width, the texts keep their full size
        assertEquals(13f, ((TextView) window.findViewById(id("tv_input"))).getTextSize(), 0.01f);

        View drag = window.findViewById(id("iv_draggable"));
        // Each tap on the drag handle toggles the mode. The first shows the top bar and tips and
        // widens the touch layer to MATCH_PARENT; the second hides them and sets the width back to
        // 0.
        drag.performClick();
        assertEquals(View.VISIBLE, window.findViewById(id("drag_top")).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(id("tv_tips")).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.findViewById(id("ll_touch_true")).getLayoutParams().width);
        drag.performClick();
        assertEquals(View.GONE, window.findViewById(id("drag_top")).getVisibility());
        assertEquals(0, window.findViewById(id("ll_touch_true")).getLayoutParams().width);

        // hidden, then brought back when the panel goes away
        window.cancel();
        tapFloatBall();
        panel.putAway(0, "");
        idle();
        assertTrue(window.getContentView().isAttachedToWindow());

        window.findViewById(id("iv_close")).performClick();
        assertNull(EasyWindowManager.findWindowInstanceByTag(TAG));
    }

    @Test
    public void inputSendsRefusesEmptyAndKeepsDraft() {
        openChat("player1", "123456");
        EasyWindow<?> window = openWindow();
        MlChatInputPopup input = openInput(window);
        // Sending with an empty field only shows the toast.
        input.findViewById(id("tv_fasong")).performClick();
        assertEquals("请输入群聊内容", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(id("et_window_input"))).setText("草稿");
        // Dismissing the popup keeps the typed text, and the next popup shows it again.
        input.dismiss();
        idle();

        input = openInput(window);
        EditText et = input.findViewById(id("et_window_input"));
        assertEquals("草稿", et.getText().toString());
        input.findViewById(id("tv_fasong")).performClick();
        // the field is cleared only once the server took the message
        idleUntil(() -> et.getText().length() == 0);
        idleUntil(() -> PlatformServer.events().contains("D-1-2"));
        input.dismiss();
        idle();
        // After a successful send, a fresh popup starts empty, so the cleared draft was not kept.
        assertEquals("", ((EditText) openInput(window).findViewById(id("et_window_input"))).getText().toString());
    }

    @Test
    public void refusedSendKeepsTheText() {
        openChat("player1", "123456");
        MlChatInputPopup input = openInput(openWindow());
        // Leaving after the window is open makes the server refuse the send. The toast appears and
        // the text stays in the field.
        leaveOnServer();
        EditText et = input.findViewById(id("et_window_input"));
        et.setText("你好");
        input.findViewById(id("tv_fasong")).performClick();
        idleUntil(() -> "未加入群聊".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你好", et.getText().toString());
    }

    // ---- helpers ----

    /** Logs in, opens the panel, taps 社区 and waits for the group chat page to know the membership. */
    private void openChat(String user, String password) {
        // the page's one-second open guard is static and would outlive the previous test
        MLChatTeamFragment.lastClickTime = 0;
        MLLoginActivity screen = login(user, password);
        // The login screen finishing marks the end of the login.
        idleUntil(screen::isFinishing);
        tapFloatBall();
        panel = MaiySDKManager.getInstance().drawerPopupView;
        idleUntil(() -> panel.getView() != null);
        RecyclerView nav = panel.getView().findViewById(id("rv_nav"));
        // Nav item 3 is tapped only once its view holder is bound.
        idleUntil(() -> nav.findViewHolderForAdapterPosition(3) != null);
        nav.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        MLMainCommunicationFragment community = (MLMainCommunicationFragment) top();
        // The chat page is taken as the first child fragment of the community page.
        chat = (MLChatTeamFragment) community.getChildFragmentManager().getFragments().get(0);
        // The page has learned the membership once it shows either the not-joined layout or a
        // loaded URL.
        idleUntil(() -> vis("ll_no_chat") == View.VISIBLE
                || loaded() != null);
    }

    private EasyWindow<?> openWindow() {
        popupItem("tv_xiaochuang").performClick();
        idleUntil(() -> EasyWindowManager.findWindowInstanceByTag(TAG) != null);
        return EasyWindowManager.findWindowInstanceByTag(TAG);
    }

    private MlChatInputPopup openInput(EasyWindow<?> window) {
        window.findViewById(id("tv_input")).performClick();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The scan runs from the last child backwards, so the most recently added popup is found
        // first.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof MlChatInputPopup) return (MlChatInputPopup) content.getChildAt(i);
        }
        throw new AssertionError("no input popup");
    }

    /** Taps the chat settings icon and returns an item of its popup. */
    private View popupItem(String name) {
        setupIcon().performClick();
        // The popup is read from the application shadow as the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id(name));
    }

    private void leaveOnServer() {
        // toBlocking().first() makes the leave finish before the test goes on.
        Api.getDefault().leaveTeam(RequestBody.create(MediaType.parse("application/json"), "{\"tid\":\"T3001\"}"))
                .toBlocking().first();
    }

    private View setupIcon() {
        return panel.getView().findViewById(id("tv_setup"));
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V v(String name) {
        // The cast is unchecked: the caller's target type decides it, and a mismatch fails with
        // ClassCastException at the use site.
        return (V) chat.getView().findViewById(id(name));
    }

    private int vis(String name) {
        return v(name).getVisibility();
    }

    private String loaded() {
        // This returns the last URL passed to the WebView, or null before the first load.
        return shadowOf((WebView) v("wv_view")).getLastLoadedUrl();
    }

    private Fragment top() {
        List<Fragment> added = panel.getChildFragmentManager().getFragments();
        // This is the most recently added child fragment of the panel. An empty list throws
        // IndexOutOfBoundsException.
        return added.get(added.size() - 1);
    }

    private String title(Fragment page) {
        return ((TextView) page.getView().findViewById(id("tv_title"))).getText().toString();
    }

    /** Lets requests in flight come back. */
    private void settle() {
        // This waits 800 ms of wall-clock time while idleUntil keeps running the loopers.
        long end = System.currentTimeMillis() + 800;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    private int id(String name) {
        // Ids are resolved by name against the game activity's resources.
        return ResourceUtil.getId(game, name);
    }
}
