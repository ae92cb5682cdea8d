/*
 * Drives the game-community section of the SDK panel inside the Robolectric host that HostTestBase
 * starts. Each test logs in and opens the panel, then openCommunityTab walks the nav list and the
 * community child tab until the first list has rows. Helpers reach the three child lists of
 * MLGameCommunityFragment by reflection on its private fields and count rows through each list's
 * RecyclerView adapter. Assertions check what is on screen, the intents the game started, and the
 * events PlatformServer recorded. The community field is only set once openCommunityTab has run,
 * so tapTab and the publish click must come after it.
 */
package com.raldeto.maiysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.net.SPUtils;
import com.raldeto.maiysdk.stubserver.PlatformServer;
import com.raldeto.maiysdk.ui.dialog.JumpGameBoxPublishDialog;
import com.raldeto.maiysdk.ui.fragment.MLGameCommunityChildFragment;
import com.raldeto.maiysdk.ui.fragment.MLGameCommunityFragment;
import com.raldeto.maiysdk.ui.fragment.MLMainCommunicationFragment;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.Util;
import com.raldeto.maiysdk.widget.DownloadGameBoxDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class CommunityJobsTest extends HostTestBase {
    /**
     * Package name that installBox registers; tests compare the package of each started intent
     * against it.
     */
    private static final String BOX = "com.example.gamebox";
    /**
     * Root view of the game-community page, assigned at the end of openCommunityTab and null
     * before that.
     */
    private View community;

    @Test
    public void tabsReportAndShowTheirPosts() {
        openCommunity();
        // Searches from the root view so that ids outside the community page's own view, such as
        // tv_setup, can be found.
        View panel = community.getRootView();
        idleUntil(() -> v(panel, "tv_setup").getVisibility() == View.VISIBLE); // player1 is in the group
        // The first page of the strategy list has 20 rows, the page size that the load-more test
        // builds on.
        assertEquals(20, rows(child(0)));
        tapTab(1);
        // child(1) is null until the comments list has a view, and rows then returns -1, so this
        // waits both for the list to be created and for its 3 rows.
        idleUntil(() -> rows(child(1)) == 3);
        tapTab(2);
        // The third list gets no posts and shows its empty-state layout instead of rows.
        idleUntil(() -> v(child(2).getView(), "ll_noData").getVisibility() == View.VISIBLE);
        assertEquals("暂无建议，抢个沙发哦！", ((TextView) v(child(2).getView(), "tv_noData")).getText().toString());
        tapTab(0);
        // containsAll ignores order and repeats, so this only requires that each of the three
        // events was recorded at some point.
        idleUntil(() -> PlatformServer.events().containsAll(Arrays.asList("C-4-1", "C-4-3", "C-4-5")));

        // the system recreates a list from its class and saved arguments: it lists comments again
        MLGameCommunityChildFragment again = (MLGameCommunityChildFragment) Fragment.instantiate(game,
                MLGameCommunityChildFragment.class.getName(), child(1).getArguments());
        // Adding the recreated list to the panel runs its lifecycle, so it has to load from the
        // saved arguments alone.
        MaiySDKManager.getInstance().drawerPopupView.addFragment(again);
        idleUntil(() -> again.getView() != null && rows(again) == 3);
        // and the tab page from its saved state: the restored lists are reused, one shown
        MLGameCommunityFragment tabs = new MLGameCommunityFragment();
        // The state is taken from the live tab page and must be set before the new fragment is
        // added, because setInitialSavedState only applies to a fragment that is not yet added.
        tabs.setInitialSavedState(gameCommunity().getFragmentManager().saveFragmentInstanceState(gameCommunity()));
        MaiySDKManager.getInstance().drawerPopupView.addFragment(tabs);
        idle();
        // Three restored children, of which exactly one is visible: restoring does not show
        // several lists at once.
        assertEquals(3, tabs.getChildFragmentManager().getFragments().size());
        assertEquals(1, tabs.getChildFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
    }

    @Test
    public void loadMoreAppendsPagesThenNoMoreDataAndRefreshGoesBackToPageOne() {
        openCommunity();
        // srl is the refresh layout of the first (strategy) list.
        SmartRefreshLayout srl = (SmartRefreshLayout) v(child(0).getView(), "srl");
        // Each load adds one page: 20 plus 20 gives 40, then a last page of 5 gives 45.
        for (int expected : new int[]{40, 45}) {
            srl.autoLoadMore();
            // idleFor moves the looper clock 3 s ahead so the footer's delayed animation steps run
            // before row counts are polled.
            idleFor(3000);
            idleUntil(() -> rows(child(0)) == expected);
        }
        // A further load after the short page adds nothing; the footer then shows the library's
        // no-more-data text.
        srl.autoLoadMore();
        idleFor(3000);
        assertEquals(45, rows(child(0)));
        String footer = texts(srl.getRefreshFooter().getView());
        assertTrue(footer, footer.contains(game.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing)));
        // Refresh reloads page one, so the count drops from 45 back to 20.
        srl.autoRefresh();
        idleFor(3000);
        idleUntil(() -> rows(child(0)) == 20);
    }

    @Test
    public void announcementTabOnlyWithTheFlag() {
        openPanel();
        GetGameInfo info = (GetGameInfo) SPUtils.getSharedObjectData(game, "sp_key_getgeneral");
        // The flag is changed in the saved game info before the tab is opened, because the tab
        // list is built when the page opens.
        info.is_have_announcement = false;
        SPUtils.setSharedObjectData(game, "sp_key_getgeneral", info);
        openCommunityTab();
        // Without announcements only two tab entries remain.
        assertEquals(2, ((RecyclerView) v(community, "rv_tab")).getAdapter().getItemCount());
    }

    @Test
    public void postTapOpensBoxDetailsOrOffersTheDownload() {
        openCommunity();
        // With no box package installed, a post tap offers the download dialog and records event
        // C-4-2.
        tapRow(0);
        assertNotNull(latest(DownloadGameBoxDialog.class));
        idleUntil(() -> PlatformServer.events().contains("C-4-2"));

        installBox();
        // Once BOX is installed, the same tap starts an explicit activity in that package with the
        // post's ids as extras.
        tapRow(0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BOX, intent.getComponent().getPackageName());
        assertEquals("com.gznb.game.ui.manager.activity.CommunityDetails", intent.getComponent().getClassName());
        assertEquals("comment_details", intent.getStringExtra("type"));
        assertEquals("1", intent.getStringExtra("titleType"));
        assertEquals("1001", intent.getStringExtra("id"));
        assertEquals("3001", intent.getStringExtra("communityId"));
        assertEquals("game", intent.getStringExtra("circles_type"));
    }

    @Test
    public void publishAreaShowsDialogThatOpensTheBoxCommunity() {
        openCommunity();
        installBox();
        v(community, "rl_community_publish").performClick();
        // latest is used because other dialogs may show after the publish dialog.
        Dialog dialog = latest(JumpGameBoxPublishDialog.class);
        dialog.findViewById(ResourceUtil.getId(game, "tv_go")).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BOX, intent.getComponent().getPackageName());
        assertEquals("3001", intent.getStringExtra("communityId"));
        // Tapping tv_go both starts the box activity and closes the dialog.
        assertFalse(dialog.isShowing());
        idleUntil(() -> PlatformServer.events().contains("C-4-7"));
    }

    // Android 11+ branch only: tests run on sdk 35, so the storage-permission branch (below 11) is not run.
    @Test
    public void downloadDialogShowsBoxAndInstallsTheDownload() {
        openCommunity();
        tapRow(0);
        Dialog dialog = latest(DownloadGameBoxDialog.class);
        // The title is a Spanned; the check below reads the spans on its price text.
        Spanned title = (Spanned) text(dialog, "tv_content").getText();
        assertEquals("下载游戏盒，领取648元新手福利", title.toString());
        // start is the index of "648元"; start + 4 covers exactly those four characters, which
        // carry the colour 0xFFFF5500 and the 16 size span.
        int start = title.toString().indexOf("648元");
        assertEquals(0xFFFF5500, title.getSpans(start, start + 4, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(16, title.getSpans(start, start + 4, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals("游戏盒", text(dialog, "tv_name").getText().toString());

        // The policy link opens the privacyPolicy page of the API host in a browser through
        // ACTION_VIEW.
        text(dialog, "tv_policy").performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Util.getApi(game) + "privacyPolicy", browser.getDataString());

        // Download closes the dialog when done, then starts an install intent with the APK MIME
        // type through the SDK's FileProvider authority.
        text(dialog, "tv_download").performClick();
        idleUntil(() -> !dialog.isShowing());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.raldeto.maiysdk.fileprovider", install.getData().getAuthority());
        File apk = new File(install.getData().getPath());
        // The file behind the install URI, looked up by name in the game's external Download
        // folder, must hold the 4096 bytes the server sent.
        assertEquals(4096, new File(game.getExternalFilesDir("Download"), apk.getName()).length());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        // Points the box's genreValue at a path the server does not serve, so the download fails.
        Dialog dialog = downloadDialogWith(GetGameInfo::getGame_box, "genreValue", Util.getApi(game) + "missing.apk");
        text(dialog, "tv_download").performClick();
        // On failure the button text changes to a retry label, the dialog stays open and its
        // dismiss button is usable again.
        idleUntil(() -> "重新下载".contentEquals(text(dialog, "tv_download").getText()));
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, "tv_dismiss").isEnabled());
        assertEquals(View.VISIBLE, text(dialog, "tv_dismiss").getVisibility());
    }

    @Test
    public void downloadDialogWithoutBoxDataOnlyCloses() throws Exception {
        // The identity holder targets GetGameInfo itself, so its game_box field becomes null.
        Dialog dialog = downloadDialogWith(info -> info, "game_box", null);
        text(dialog, "tv_policy").performClick();
        text(dialog, "tv_download").performClick();
        // With no box data neither the policy link nor download starts any activity, and the
        // dialog stays open until dismissed.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        text(dialog, "tv_dismiss").performClick();
        assertFalse(dialog.isShowing());
    }

    // --- helpers ---

    /** Opens the download dialog from the first post, after one field of the saved game info is set. */
    private Dialog downloadDialogWith(Function<GetGameInfo, Object> holder, String field, Object value) throws Exception {
        openPanel();
        GetGameInfo info = (GetGameInfo) SPUtils.getSharedObjectData(game, "sp_key_getgeneral");
        // getDeclaredField only sees fields declared on the runtime class of the holder's result,
        // not inherited ones.
        Field f = holder.apply(info).getClass().getDeclaredField(field);
        f.setAccessible(true);
        // holder is applied a second time here, so it must return the same object both times for
        // the change to reach info.
        f.set(holder.apply(info), value);
        // The changed info is saved back before the tab opens, so the dialog reads the changed
        // data.
        SPUtils.setSharedObjectData(game, "sp_key_getgeneral", info);
        openCommunityTab();
        tapRow(0);
        return latest(DownloadGameBoxDialog.class);
    }

    /** The last shown dialog of a type: the chat page's loading or gift dialog may open later. */
    private static Dialog latest(Class<? extends Dialog> type) {
        // Scans from the newest dialog back, so the latest match wins; null if none of the type
        // was shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) return shown.get(i);
        }
        return null;
    }

    /**
     * Login and panel first, then the community tab; openCommunityTab needs the panel view.
     */
    private void openCommunity() {
        openPanel();
        openCommunityTab();
    }

    /** Taps the panel's 社区 nav entry, then the 游戏社区 child tab, and waits for the first page. */
    private void openCommunityTab() {
        View panel = panelView();
        RecyclerView nav = (RecyclerView) v(panel, "rv_nav");
        // Waits until the last nav row is bound, so findViewHolderForAdapterPosition in the loop
        // below does not return null.
        idleUntil(() -> nav.findViewHolderForAdapterPosition(nav.getAdapter().getItemCount() - 1) != null);
        for (int i = 0; i < nav.getAdapter().getItemCount(); i++) {
            View item = nav.findViewHolderForAdapterPosition(i).itemView;
            // Matches by contained text and clicks the first matching row only.
            if (texts(item).contains("社区")) {
                item.performClick();
                break;
            }
        }
        // The communication page is added after the click, so its fragment and view are polled
        // for.
        idleUntil(() -> communication() != null && communication().getView() != null);
        v(communication().getView(), "tv_community").performClick();
        idleUntil(() -> gameCommunity() != null && gameCommunity().getView() != null);
        community = gameCommunity().getView();
        // child(0) is null until the strategy list has a view, and its first page must then have
        // at least one row.
        idleUntil(() -> child(0) != null && rows(child(0)) > 0);
    }

    private View panelView() {
        return MaiySDKManager.getInstance().drawerPopupView.getView();
    }

    private MLMainCommunicationFragment communication() {
        // Scans the panel's child fragments; null until the communication page has been added.
        for (Fragment f : MaiySDKManager.getInstance().drawerPopupView.getChildFragmentManager().getFragments()) {
            if (f instanceof MLMainCommunicationFragment) return (MLMainCommunicationFragment) f;
        }
        return null;
    }

    private MLGameCommunityFragment gameCommunity() {
        // Needs communication() to be present; callers poll for it first.
        for (Fragment f : communication().getChildFragmentManager().getFragments()) {
            if (f instanceof MLGameCommunityFragment) return (MLGameCommunityFragment) f;
        }
        return null;
    }

    /** The child list of a tab position (0 strategy, 1 comments, 2 announcements). */
    private MLGameCommunityChildFragment child(int tab) {
        // Maps tab 0, 1 and 2 to field names; any other value throws
        // ArrayIndexOutOfBoundsException.
        String field = new String[]{"strategyFragment", "commentFragment", "answersFragment"}[tab];
        try {
            Field f = MLGameCommunityFragment.class.getDeclaredField(field);
            f.setAccessible(true);
            MLGameCommunityChildFragment c = (MLGameCommunityChildFragment) f.get(gameCommunity());
            // Returns null until the list exists and has a view, so callers can poll on it.
            return c == null || c.getView() == null ? null : c;
        } catch (ReflectiveOperationException e) {
            // A renamed field surfaces as a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    private int rows(MLGameCommunityChildFragment child) {
        // -1 for a missing list keeps conditions such as rows > 0 or rows == 3 false while it
        // loads.
        return child == null ? -1 : ((RecyclerView) v(child.getView(), "rv")).getAdapter().getItemCount();
    }

    private void tapTab(int position) {
        RecyclerView tabs = (RecyclerView) v(community, "rv_tab");
        // Waits for the tab row to be bound before clicking it.
        idleUntil(() -> tabs.findViewHolderForAdapterPosition(position) != null);
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void tapRow(int position) {
        // Always taps a row of the first (strategy) list.
        RecyclerView rv = (RecyclerView) v(child(0).getView(), "rv");
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void installBox() {
        // Registers only the package name with the shadow package manager, so later taps see BOX
        // as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = BOX;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** Runs the refresh layout's animations (they post on the main looper with delays). */
    private void idleFor(long millis) {
        // Moves the main looper's clock forward, running delayed tasks that idle alone would leave
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View v(View root, String id) {
        // Resolves the id by resource name through ResourceUtil against the game context.
        return root.findViewById(ResourceUtil.getId(game, id));
    }

    private TextView text(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(game, id));
    }

    /** All TextView texts under a view, joined. */
    private static String texts(View view) {
        // Depth-first: a TextView gives its own text, a group joins its children each followed by
        // '|', so a group holding TextViews "a" and "b" gives "a|b|"; other views give "".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i))).append('|');
        }
        return sb.toString();
    }
}
