/*
 * Shows a team group-chat page inside the SDK drawer. It first fetches the member's info, then
 * either shows a join button or joins the team through the presenter, fetches the team's cluster
 * info and loads a chat web page whose query carries the team id, account, token and user name.
 * While that page is shown, a layout listener on the host window grows a spacer view by the
 * keyboard's height. The host's soft-input mode is set to adjust-nothing for this and restored
 * when the page is hidden or destroyed. A JavaScript bridge lets the page open detail pages,
 * record sends, leave the group and push messages into an optional floating mini window, which
 * mirrors the chat in a list and scales its contents to its width when resized. A loading flag, a
 * static debounce timestamp and a layout-suppress flag are shared between these paths, so their
 * set and clear order matters.
 */
package com.raldeto.maiysdk.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raldeto.maiysdk.Manager.MaiySDKManager;
import com.raldeto.maiysdk.bean.JoinTeamInfo;
import com.raldeto.maiysdk.bean.MemberInfo;
import com.raldeto.maiysdk.bean.MlChatMessage;
import com.raldeto.maiysdk.bean.MlChatWebViewMessage;
import com.raldeto.maiysdk.bean.TeamBulletinInfo;
import com.raldeto.maiysdk.interfaces.MemberInfoCallBack;
import com.raldeto.maiysdk.interfaces.ObjectCallBack;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.net.BasesNoFragment;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.net.LoadingDialog;
import com.raldeto.maiysdk.ui.adapter.MLChatMessageAdapter;
import com.raldeto.maiysdk.ui.contract.MLChatTeamContract;
import com.raldeto.maiysdk.ui.dialog.MlChatInputPopup;
import com.raldeto.maiysdk.ui.imui.TeamBulletinDetailsFragment;
import com.raldeto.maiysdk.ui.imui.TeamBulletinFragment;
import com.raldeto.maiysdk.ui.imui.TeamSettingFragment;
import com.raldeto.maiysdk.ui.imui.TeamUserListFragment;
import com.raldeto.maiysdk.ui.presenter.MLChatTeamPresenter;
import com.raldeto.maiysdk.util.Constants;
import com.raldeto.maiysdk.util.CustomWebView;
import com.raldeto.maiysdk.util.DataRequestUtil;
import com.raldeto.maiysdk.util.DialogUtil;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.JumpGameBoxUtil;
import com.raldeto.maiysdk.util.OnNoDoubleClickListener;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.SetThemeColorUtil;
import com.raldeto.maiysdk.util.StringUtil;
import com.raldeto.maiysdk.util.UploadEventUtil;
import com.raldeto.maiysdk.util.window.EasyWindow;
import com.raldeto.maiysdk.util.window.EasyWindowManager;
import com.raldeto.maiysdk.util.window.OnWindowLifecycleCallback;
import com.raldeto.maiysdk.util.window.OnWindowViewClickListener;
import com.raldeto.maiysdk.util.window.draggable.ChatMessageDraggable;
import com.raldeto.maiysdk.util.window.draggable.ResizeDraggable;
import com.raldeto.maiysdk.util.xpopup.core.BasePopupView;
import com.raldeto.maiysdk.util.xpopup.interfaces.XPopupCallback;
import com.raldeto.maiysdk.util.xpopup.util.KeyboardUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as the presenter's view: load() asks the presenter to join, and the presenter answers
 * through joinTeamsSuccess or joinTeamsFail.
 */
public class MLChatTeamFragment extends BasesNoFragment<MLChatTeamPresenter> implements MLChatTeamContract.View {
    /**
     * Request code for the file-chooser intent; onActivityResult only hands a picked file back to
     * the page when the result carries this code.
     */
    private static final int CHOOSE_REQUEST_CODE = 0x9001;
    /**
     * Filled from member info in initTeam and encoded into the chat page's query string by
     * joinchat.
     */
    String Yx_account;
    String Yx_token;
    /**
     * Set in initTeam; joinchat takes its own tid parameter, which shadows this field inside that
     * method.
     */
    String tid;
    /**
     * Inflated once in instantiateView and nulled by recycling; the keyboard listener and
     * postToUiThread check it for null before use.
     */
    View rootView;
    /**
     * This and rl_yes_chat are always toggled in opposite directions: one holds the join button,
     * the other the chat web page.
     */
    private LinearLayout ll_no_chat;
    private RelativeLayout rl_yes_chat;
    private TextView tv_joinTeam;
    /**
     * Spacer whose height the keyboard listener sets to the pixels the keyboard covers; restore
     * and exit paths reset it to 0.
     */
    TextView tv_jianpan;
    /**
     * Comes from the parent page through the one-argument constructor and anchors the popup in
     * showTypeDialog; it stays null after the no-argument constructor.
     */
    ImageView tv_setup;
    /**
     * Base of the chat page URL; its scheme and authority also decide which links stay inside the
     * WebView.
     */
    String imUrl;
    Bundle bundle;
    /**
     * Cluster info loaded by joinchat; its tid and first announcement drive the banner, the popup
     * menu and the mini window. Cleared on exit.
     */
    TeamBulletinInfo teamBulletinInfo;

    /**
     * Found again in each initChatView call; the release/restore pair pauses and resumes it as the
     * page is hidden and shown.
     */
    private CustomWebView wv_view;
    /**
     * Becomes true once the user taps the banner, which keeps onPageFinished from showing it
     * again; handleExitChatGroup resets it.
     */
    boolean istopview = false;
    /**
     * Banner that shows the title of the first announcement while that announcement is unread.
     */
    TextView tv_top;
    /**
     * Pending callback for a single-file chooser; onActivityResult answers it at most once and
     * then clears it.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending callback from onShowFileChooser, stored by openFileChooseProcess and answered and
     * cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Progress bar from the layout; initChatView hides it, since loading is shown through
     * LoadingDialog.
     */
    private ProgressBar parentPanel;
    /**
     * Created when the mini window opens; the bridge's getChatItemMessage parses pushed messages
     * with it.
     */
    Gson gson;
    /**
     * Draft text kept between openings of the mini window's input popup: one popup callback clears
     * it, the other stores the current text.
     */
    String edtContent;
    EditText et_window_input;
    /**
     * 群聊悬浮小窗 Tag，用于统一查找/回收
     */
    private static final String CHAT_WINDOW_TAG = "MLChatTeamFragment";

    /** 两次点击间隔需 >1s，防止打开群聊过快 */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so one timestamp is shared by every instance. joinchat drops calls that come within
     * MIN_CLICK_DELAY_TIME of it, and handleExitChatGroup resets it to 0.
     */
    public static long lastClickTime = 0;
    /** 入群失败时标记，下一次点击强制重新拉取并刷新 WebView */
    private boolean forceReloadChatWebView = false;
    /** WebView 解绑 / 重载期间，暂停 onGlobalLayout 中对 tv_jianpan 的 layoutParams 写入 */
    private boolean suppressKeyboardLayout = false;
    /** 群聊页面是否正在等待 WebView 加载（loading 显示中） */
    private boolean waitingChatWebLoad = false;
    /** 延迟恢复 WebView 硬件层与渲染的任务 */
    private final Runnable restoreWebViewRunnable = () -> {
        // Runs 64 ms after restoreWebViewSurface schedules it. It does nothing if the WebView is
        // gone, the fragment is hidden or detached, or the chat container is not visible.
        if (wv_view == null || isHidden() || !isAdded()) {
            return;
        }
        if (rl_yes_chat != null && rl_yes_chat.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            // Puts back the white background and hardware layer that releaseWebViewSurface
            // dropped, then resumes the paused WebView.
            wv_view.setBackgroundColor(Color.WHITE);
            wv_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            wv_view.onResume();
        } catch (Exception ignored) {
            // 视图销毁中，忽略异常
        } finally {
            // Clears the suppression in all cases once the restore is attempted, so the keyboard
            // listener resumes even if the WebView throws. The early returns above leave the flag
            // unchanged.
            suppressKeyboardLayout = false;
        }
    };
    /** 保存进入群聊页前的宿主 softInputMode，退出后恢复，避免污染其他页面 */
    private Integer hostSoftInputModeBackup;
    /** 监听键盘，把键盘真实占用的像素高度写到 tv_jianpan */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Normal drag rule that exitResizeMode puts back on the mini window after a resize.
     */
    ChatMessageDraggable chatMessageDraggable;
    /**
     * Resize drag rule; it also supplies the content scale used by applyChatWindowTextScale, and
     * its isTouchMoving state pauses rescaling during a drag.
     */
    ResizeDraggable chatResizeDraggable;
    /**
     * List inside the mini window, bound on the first setGiftDialog call and reused by the bridge
     * and exitResizeMode to append and scroll.
     */
    RecyclerView rlv_messagr;
    MLChatMessageAdapter mlChatMessageAdapter;

    EasyWindow chatEasyWindow;

    /**
     * Holds the input popup last shown from the mini window's input field.
     */
    MlChatInputPopup mlChatInputPopup;


    /** 系统重建页面时使用；tv_setup 是父页面的控件，不随页面保存 */
    public MLChatTeamFragment() {
    }

    /**
     * Keeps the parent's settings icon so the more-actions popup can drop down from it.
     */
    public MLChatTeamFragment(ImageView tv_setup) {
        this.tv_setup = tv_setup;
    }

    @Override
    protected View instantiateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that ResourceUtil looks up by name, since this SDK reaches every
        // resource through ResourceUtil rather than generated R fields.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "ml_fragment_chatteam"), container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        // Base-class hook after the view exists; all wiring happens in initViews.
        initViews();
    }

    private void initViews() {
        tv_joinTeam = rootView.findViewById(ResourceUtil.getId(getActivity(), "tv_jointeam"));
        this.ll_no_chat = rootView.findViewById(ResourceUtil.getId(getActivity(), "ll_no_chat"));
        this.rl_yes_chat = rootView.findViewById(ResourceUtil.getId(getActivity(), "rl_yes_chat"));
        // Stores the current screen height in a shared Constants field for other SDK code.
        Constants.ScreenHeights = DisplayUtil.getScreenHeights(getActivity());

        // Tints the join button with the SDK theme color.
        SetThemeColorUtil.setCircle(mContext, tv_joinTeam);

        // initTeam decides which of the two containers shows, so it runs before any user
        // interaction.
        initTeam();
        // The no-double-click listener filters rapid taps before load() sends a join request.
        tv_joinTeam.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                load();
            }
        });
    }

    /**
     * Fetches member info and branches on the joined flag. If the member has joined, it posts the
     * in-group event, shows the chat container and joins by tid, or through the presenter when tid
     * is empty. Otherwise it posts the not-in-group event, shows the join container, closes any
     * mini window and hides the keyboard. A null result leaves the page unchanged.
     */
    private void initTeam() {
        DataRequestUtil.getInstance(getActivity()).getMemberInfo(new MemberInfoCallBack() {
            @Override
            public void getCallBack(MemberInfo memberInfo) {
                if (memberInfo != null) {
                    imUrl = memberInfo.getImUrl();
                    Yx_account = memberInfo.getYx_account();
                    Yx_token = memberInfo.getYx_token();
                    tid = memberInfo.getTid();
                    boolean is_join_cluster = memberInfo.isIs_join_cluster();
                    if (is_join_cluster) {
                        // String events on the default EventBus let other subscribers track
                        // whether the user is in a group chat.
                        EventBus.getDefault().post("Ingroupchat");
                        ll_no_chat.setVisibility(View.GONE);
                        rl_yes_chat.setVisibility(View.VISIBLE);
                        if (!StringUtil.isEmpty(memberInfo.getTid())) {
                            // joinchat is debounced, so this call is dropped if another open
                            // happened within the last second, unless a forced reload is pending.
                            joinchat(memberInfo.getTid());
                        } else {
                            load();
                        }
                    } else {
                        EventBus.getDefault().post("Notingroupchat");
                        rl_yes_chat.setVisibility(View.GONE);
                        ll_no_chat.setVisibility(View.VISIBLE);
                        EasyWindowManager.recycleWindowByTag(CHAT_WINDOW_TAG);
                        // Uses the SDK manager's activity window, so a keyboard left open from the
                        // chat page is closed when the user is not in a group.
                        KeyboardUtils.hideSoftInput(MaiySDKManager.getInstance().getActivity().getWindow());
                    }

                }
            }
        });
    }

    /**
     * Shows the chat container before the join request so the loading state appears at once;
     * joinTeamsFail switches back if the join fails.
     */
    private void load() {
        ll_no_chat.setVisibility(View.GONE);
        rl_yes_chat.setVisibility(View.VISIBLE);
        mPresenter.joinTeams();
    }

    /**
     * EventBus delivers String events here on the main thread. The exit string runs the same
     * teardown as the bridge's exitChatGroup, and the mention string opens the member list only
     * once cluster info is loaded.
     */
    public void onEventMainThread(String msg) {
        //退出群聊
        if (msg.equals("退出群聊")) {
            handleExitChatGroup();
        }

        if ("艾特你了".equals(msg) && teamBulletinInfo != null) {
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new TeamUserListFragment(teamBulletinInfo.getTid(), false, true));
        }
    }

    /**
     * Presenter callback after a successful join: announces the in-group state and loads the chat
     * for the returned team id.
     */
    @Override
    public void joinTeamsSuccess(JoinTeamInfo joinTeamInfo) {
        EventBus.getDefault().post("Ingroupchat");
        joinchat(joinTeamInfo.getTid());
    }

    /**
     * Presenter callback on failure: sets forceReloadChatWebView so the next attempt bypasses the
     * debounce in joinchat.
     */
    @Override
    public void joinTeamsFail() {
        // 入群失败：标记下一次进入可绕过防抖强制重新拉取，并回到未入群状态
        forceReloadChatWebView = true;
        // Null checks cover a failure that arrives after recycling has cleared the views.
        if (rl_yes_chat != null) {
            rl_yes_chat.setVisibility(View.GONE);
        }
        if (ll_no_chat != null) {
            ll_no_chat.setVisibility(View.VISIBLE);
        }
        EventBus.getDefault().post("Notingroupchat");
    }

    /**
     * Debounced entry point that loads the chat page for a team id, reached from initTeam and
     * joinTeamsSuccess.
     */
    private void joinchat(String tid) {
        // With lastClickTime at 10000, a call at 10800 differs by 800 and is dropped, while one at
        // 11001 proceeds. A dropped call shows no loading and leaves the containers as they are.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // 需要强制重新加载时跳过防抖
        if (!forceReloadChatWebView && (currentTime - lastClickTime <= MIN_CLICK_DELAY_TIME)) {
            return;
        }
        // The timestamp is recorded and the force flag consumed before the request, so one failure
        // or exit allows exactly one forced reload.
        lastClickTime = currentTime;
        forceReloadChatWebView = false;
        // Sets the waiting flag; onPageFinished, onProgressChanged or the null branch below then
        // dismisses the loading.
        showChatPageLoading();
        DataRequestUtil.getInstance(mContext).getClusterInfo(tid, false,new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
                teamBulletinInfo = (TeamBulletinInfo) object;

                if (teamBulletinInfo != null) {
                    // When the cluster info carries a gift-pack serial code, the gift popup is
                    // shown alongside the chat.
                    if (!StringUtil.isEmpty(teamBulletinInfo.getPack_serialcode())) {
                        DialogUtil.lmGroupGiftPop(teamBulletinInfo.getPack_serialcode(), mContext);
                    }

                    // Each value is URI-encoded so reserved characters in the token or user name
                    // cannot break the query after the hash route. The fields read here were
                    // filled earlier by initTeam.
                    String URL = imUrl + "/#/?tid=" + Uri.encode(tid) + "&account=" + Uri.encode(Yx_account) + "&token=" + Uri.encode(Yx_token) + "&username=" + Uri.encode(DataUtil.getUserName(mContext));
                    initChatView(URL);
                } else {
                    // Without cluster info nothing loads, so the loading dialog is dismissed here
                    // or it would stay up.
                    dismissChatPageLoading();
                }

            }
        });
    }

    /**
     * Sets the flag before showing the dialog, so dismissChatPageLoading still runs its cleanup if
     * the dialog call throws. Nothing shows when the fragment has no activity.
     */
    private void showChatPageLoading() {
        waitingChatWebLoad = true;
        try {
            Activity activity = getActivity();
            if (activity != null) {
                LoadingDialog.showDialogForLoading(activity, "", false);
            }
        } catch (Exception e) {
            // UI 层兜底，避免 loading 控件异常导致主流程中断。
        }
    }

    /**
     * Several callbacks may try to dismiss during one page load; the flag makes only the first one
     * cancel the dialog until the next show.
     */
    private void dismissChatPageLoading() {
        if (!waitingChatWebLoad) {
            return;
        }
        waitingChatWebLoad = false;
        try {
            LoadingDialog.cancelDialogForLoading();
        } catch (Exception e) {
            // 清理 loading 时若遇宿主已销毁等边界异常，吞掉异常避免影响页面释放流程。
        }
    }

    /**
     * Teardown order matters: pending restores and the decor listener are removed and the host
     * soft-input mode restored before the WebView is destroyed. recycling runs last because the
     * steps before it still need wv_view and the decor.
     */
    @Override
    public void onDestroy() {
        // Cancels any loading still shown for a page that never finished.
        dismissChatPageLoading();
        // 销毁时移除键盘监听、恢复宿主 softInputMode 并释放 WebView 与页面引用
        if (wv_view != null) {
            // Cancels a queued restore so it cannot run against a WebView being destroyed.
            wv_view.removeCallbacks(restoreWebViewRunnable);
        }
        // The listener sits on the host window's decor, which can outlive this fragment, so it
        // must be removed explicitly.
        if (keyboardLayoutListener != null) {
            View decor = getChatHostDecorView();
            if (decor != null) {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            }
            keyboardLayoutListener = null;
        }
        // Restores the mode saved by applyChatSoftInputMode; restoring does nothing when no mode
        // was saved.
        restoreHostSoftInputMode();
        releaseWebViewSurface();
        if (wv_view != null) {
            wv_view.destroy();
        }
        super.onDestroy();
        recycling();
    }

    /**
     * Tab switches use hide/show rather than destroy, so the WebView and keyboard mode are
     * released and reapplied here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Tab 切走：归还宿主 softInputMode 并释放 WebView 的硬件层
            restoreHostSoftInputMode();
            // releaseWebViewSurface also suppresses the keyboard listener until a later restore
            // clears it.
            releaseWebViewSurface();
        } else {
            // Tab 切回：重新应用群聊的 softInputMode 并恢复 WebView
            applyChatSoftInputMode();
            // restoreWebViewSurface returns early when the chat container is not visible, for
            // example on the join screen.
            restoreWebViewSurface();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 可见且 WebView 不在硬件层时恢复渲染
        if (!isHidden() && wv_view != null && wv_view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
            // A layer other than hardware means releaseWebViewSurface ran earlier, so the WebView
            // is still paused and needs restoring.
            restoreWebViewSurface();
        }
    }

    /**
     * 暂停 WebView 并把硬件层切换为无层，减少 GPU 资源占用。
     * 不清空页面内容。
     */
    public void releaseWebViewSurface() {
        // Copies the field once so a concurrent recycling cannot null it between the check and the
        // calls.
        CustomWebView webView = this.wv_view;
        if (webView == null) {
            return;
        }
        try {
            // Removes a queued restore first; otherwise it could run after this call and undo the
            // release.
            webView.removeCallbacks(restoreWebViewRunnable);
            // Suppression is set before onPause so the listener does not write spacer heights
            // while the page stops laying out. Only the restore runnable's finally block or
            // initChatView clears it.
            suppressKeyboardLayout = true;
            webView.onPause();
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        } catch (Exception ignored) {
            // 视图销毁中，忽略异常
        }
    }

    /**
     * 清空键盘占位高度，并延迟恢复 WebView 的硬件层与渲染。
     */
    public void restoreWebViewSurface() {
        // Works in two steps: zero the spacer now, then resume rendering 64 ms later through
        // restoreWebViewRunnable.
        CustomWebView webView = this.wv_view;
        if (webView == null) {
            return;
        }
        // 群聊内容不可见时不恢复
        if (rl_yes_chat != null && rl_yes_chat.getVisibility() != View.VISIBLE) {
            return;
        }
        // Suppression stays on until the runnable's finally, so layout passes during the delay do
        // not recompute a stale keyboard height.
        try {
            suppressKeyboardLayout = true;
            if (tv_jianpan != null) {
                ViewGroup.LayoutParams lp = tv_jianpan.getLayoutParams();
                // While suppressed, the listener cannot clear a height left from an earlier
                // keyboard, so it is reset here before the page shows again.
                if (lp != null && lp.height != 0) {
                    lp.height = 0;
                    tv_jianpan.setLayoutParams(lp);
                }
            }
            // Removing before posting keeps a single pending restore when this is called several
            // times in a row.
            webView.removeCallbacks(restoreWebViewRunnable);
            webView.postDelayed(restoreWebViewRunnable, 64);
        } catch (Exception ignored) {
            // 视图销毁中，忽略异常
        }
    }

    /**
     * Drops view and data references after onDestroy. Later callbacks such as postToUiThread and
     * the keyboard listener check these fields for null.
     */
    private void recycling() {
        rootView=null;
        bundle=null;
        tv_joinTeam=null;
        teamBulletinInfo=null;
        wv_view=null;
        tv_top=null;
        tv_jianpan=null;
        uploadFile  =null;
        uploadFiles=null;
        parentPanel=null;
    }

    /**
     * 退出群聊时清理本页的队伍信息，不释放 WebView。
     */
    private void recyclings() {
        // Unlike recycling this keeps the WebView and views alive, since initTeam may show the
        // chat again right away.
        bundle = null;
        teamBulletinInfo = null;
    }


    /**
     * Runs after each successful cluster fetch. It re-finds the chat views, sets the banner,
     * applies settings and clients, loads the URL, then switches the host soft-input mode and
     * installs the keyboard listener.
     */
    private void initChatView(String URL) {
        tv_jianpan = rootView.findViewById(ResourceUtil.getId(mContext, "tv_jianpan"));
        wv_view = rootView.findViewById(ResourceUtil.getId(mContext, "wv_view"));
        tv_top = rootView.findViewById(ResourceUtil.getId(mContext, "tv_top"));
        parentPanel = rootView.findViewById(ResourceUtil.getId(mContext, "parentPanel"));
        if (parentPanel != null) {
            parentPanel.setVisibility(View.GONE);
        }
        // The banner shows only when the first announcement exists and is unread; otherwise its
        // visibility is left to onPageFinished.
        if (teamBulletinInfo != null && teamBulletinInfo.getAnnouncement().getList().size() > 0 && teamBulletinInfo.getAnnouncement().getList().get(0).isIs_read() == false) {
            tv_top.setVisibility(View.VISIBLE);
            tv_top.setText(teamBulletinInfo.getAnnouncement().getList().get(0).getTitle());
        }
        // Tapping the banner opens the first announcement in the drawer and sets istopview, so
        // later page loads keep the banner hidden.
        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (teamBulletinInfo != null && teamBulletinInfo.getAnnouncement().getList().size() > 0) {
                    TeamBulletinDetailsFragment teamBulletinFragment = new TeamBulletinDetailsFragment(teamBulletinInfo.getAnnouncement().getList().get(0), false);
                    MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(teamBulletinFragment);
                }
                istopview = true;
                tv_top.setVisibility(View.GONE);
            }
        });
        // Settings and the bridge are applied before the first loadUrl so the page's scripts can
        // reach the bridge.
        handleSetting();
        initWebView();

        // 重新加载页面时放开键盘布局监听
        suppressKeyboardLayout = false;

        // 掐掉上一次残留的加载，恢复 WebView 渲染后加载新地址
        try {
            // Stops a load left from an earlier visit and undoes a prior release: resumes the
            // WebView and its timers, turns the hardware layer back on, and clears the back stack.
            // Exceptions are ignored so loadUrl below still runs.
            wv_view.stopLoading();
            wv_view.onResume();
            wv_view.resumeTimers();
            wv_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            wv_view.clearHistory();
        }catch (Exception ignored){}
        wv_view.loadUrl(URL);

        // 在宿主窗口上监听布局变化，按键盘占用高度垫高 tv_jianpan
        View listenDecor = getChatHostDecorView();
        // With no host window there is nothing to observe, so the soft-input switch and listener
        // are skipped.
        if (listenDecor == null) {
            return;
        }
        // Adjust-nothing keeps the window from resizing or panning, so the spacer alone makes room
        // above the keyboard.
        applyChatSoftInputMode();
        // Removes the listener from an earlier load so reloads do not stack several listeners on
        // the same decor.
        if (keyboardLayoutListener != null) {
            listenDecor.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        // Recomputes on every global layout of the host window how much of the page the keyboard
        // covers, and sets that height on the spacer.
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Reused across layout passes to avoid allocating on each callback.
            private final Rect visibleRect = new Rect();
            private final int[] pageLoc = new int[2];
            // 上一次计算出的占用高度，变化小于 8px 时不重复设置
            private int lastOccupyHeight = Integer.MIN_VALUE;
            // Heights at or below 120 dp count as no keyboard. At density 3 the limit is 360 px: a
            // 300 px overlap gives a spacer of 0, while 900 px gives a spacer of 900.
            private static final int MIN_KEYBOARD_DP = 120;

            @Override
            public void onGlobalLayout() {
                // Skips passes while the fragment is detached, hidden, paused or already recycled.
                if (getActivity() == null || rootView == null || !isAdded() || isHidden() || !isResumed()) {
                    return;
                }
                // Suppressed while the WebView is released or restoring, so heights from a
                // half-detached page are not applied.
                if (suppressKeyboardLayout || tv_jianpan == null) {
                    return;
                }
                int occupyHeight = computeChatKeyboardPadding(visibleRect, pageLoc);
                // Compared with the last computed value, not the applied height: changes under 8
                // px are ignored to stop small layout jitter from re-laying out the page.
                int diffFromLast = Math.abs(occupyHeight - lastOccupyHeight);
                if (diffFromLast < 8) {
                    return;
                }
                // The cast truncates, so at density 2.625 the limit is 315 px.
                int minKeyboardPx = (int) (MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density);
                ViewGroup.LayoutParams lp = tv_jianpan.getLayoutParams();
                int targetHeight = occupyHeight > minKeyboardPx ? occupyHeight : 0;
                // Writes only when the height actually changes, since each write triggers another
                // layout pass.
                if (lp.height != targetHeight) {
                    lp.height = targetHeight;
                    tv_jianpan.setLayoutParams(lp);
                    tv_jianpan.requestLayout();
                }
                // Recorded even when the spacer is unchanged, so the next 8 px test compares
                // against the latest measurement.
                lastOccupyHeight = occupyHeight;
            }
        };
        listenDecor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * 进入群聊页时记录宿主当前 softInputMode，并切换为 SOFT_INPUT_ADJUST_NOTHING，
     * 键盘占位由 tv_jianpan 自行处理。
     */
    private void applyChatSoftInputMode() {
        // Saves the host mode only when none is saved, so applying again while already on the chat
        // page does not overwrite the original with adjust-nothing.
        Window w = getChatHostWindow();
        if (w == null) return;
        if (hostSoftInputModeBackup == null) {
            hostSoftInputModeBackup = w.getAttributes().softInputMode;
        }
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * 退出群聊时恢复宿主 softInputMode，避免污染首页/私聊等其他页面的键盘策略
     */
    private void restoreHostSoftInputMode() {
        // Clears the saved mode after restoring it, so the next apply records the host's mode
        // afresh.
        Window w = getChatHostWindow();
        if (w != null && hostSoftInputModeBackup != null) {
            w.setSoftInputMode(hostSoftInputModeBackup);
            hostSoftInputModeBackup = null;
        }
    }

    /**
     * 获取群聊页面所在的宿主窗口：优先取抽屉弹窗 Dialog 的窗口，取不到时退回 Activity 的窗口。
     */
    private Window getChatHostWindow() {
        // Prefers the drawer dialog's window, since the chat page lives in that dialog; a failed
        // lookup falls back to the activity's window.
        try {
            if (MaiySDKManager.getInstance() != null
                    && MaiySDKManager.getInstance().drawerPopupView != null
                    && MaiySDKManager.getInstance().drawerPopupView.getDialog() != null) {
                Window w = MaiySDKManager.getInstance().drawerPopupView.getDialog().getWindow();
                if (w != null) return w;
            }
        } catch (Exception ignored) {
            // 兜底降级
        }
        // Returns null when the fragment has no activity; callers treat null as no window.
        return getActivity() != null ? getActivity().getWindow() : null;
    }

    /**
     * 获取群聊宿主窗口的 DecorView，用于监听键盘占用高度
     */
    private View getChatHostDecorView() {
        // Both the listener registration and the keyboard computation use this decor, so they
        // always refer to the same window.
        Window w = getChatHostWindow();
        return w != null ? w.getDecorView() : null;
    }

    /**
     * 计算群聊页面底部被键盘占用的像素高度：
     * 1. visibleRect = 宿主窗口的可视区域
     * 2. pageLoc = rootView 在屏幕上的位置
     * 3. pageBottom = pageLoc.y + rootView.getHeight()
     * 4. 占用 = pageBottom - visibleRect.bottom
     */
    private int computeChatKeyboardPadding(Rect visibleRect, int[] pageLoc) {
        // Overlap of the page bottom with the visible frame: a page with top 200 and height 1800
        // ends at 2000, and a visible bottom of 1200 gives 800. If the IME inset reports 750, 750
        // is returned.
        View decor = getChatHostDecorView();
        if (decor == null || rootView == null) return 0;

        // The visible frame excludes the keyboard area, so its bottom rises when the keyboard
        // opens.
        decor.getWindowVisibleDisplayFrame(visibleRect);
        rootView.getLocationOnScreen(pageLoc);
        int pageBottom = pageLoc[1] + rootView.getHeight();
        // Zero or negative means the page ends above the visible bottom, so nothing is covered.
        int occupy = pageBottom - visibleRect.bottom;
        if (occupy <= 0) return 0;

        // 不超过 IME inset 给出的键盘高度
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decor);
        // Insets can be missing before attachment, and an IME inset of 0 means none is reported;
        // in both cases the raw overlap is returned.
        if (insets != null) {
            int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            if (imeBottom > 0 && occupy > imeBottom) {
                return imeBottom;
            }
        }
        return occupy;
    }

    /**
     * 获取导航栏高度
     * @param activity 当前Activity
     * @return 导航栏高度（像素），如果未检测到返回0
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Returns the bottom inset of the navigation bars, or 0 when there is no window or no
        // insets yet.
        if (activity == null || activity.getWindow() == null) return 0;

        View decorView = activity.getWindow().getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);

        if (insets != null) {
            return insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        }
        return 0;
    }

    /**
     * Configures the chat WebView for the page: JavaScript and DOM storage on, zoom off, wide
     * viewport with overview mode so the page fits the width, file and content access on, and
     * pop-up windows allowed.
     */
    private void handleSetting() {
        WebSettings webSettings = wv_view.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Text autosizing is used from KitKat on; older versions fall back to the normal layout
        // algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // From Lollipop on, HTTP resources are allowed inside an HTTPS page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Exposes JsToJava's annotated methods to page scripts under the object name given here.
        wv_view.addJavascriptInterface(new JsToJava(), "raldeto");
    }

    /**
     * 由 JS 线程（@JavascriptInterface）触发的业务逻辑统一切回主线程执行。
     */
    private void postToUiThread(Runnable task) {
        // Bridge methods run off the main thread. A view's queue is used when one exists, and the
        // main looper otherwise, so every task ends up on the main thread. A null task is ignored.
        if (task == null) {
            return;
        }
        // Posts to wv_view first, then rootView, whichever still exists.
        if (wv_view != null) {
            wv_view.post(task);
        } else if (rootView != null) {
            rootView.post(task);
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * 处理退出群聊：清理 WebView、小窗与键盘状态，回到未入群界面，并重新拉取成员信息。
     */
    private void handleExitChatGroup() {
        // Resets the chat to the not-joined state. It clears loading and sets the force and
        // timestamp flags so the next open is not debounced, then blanks and releases the WebView
        // and clears the spacer. It also closes the mini window and keyboard, swaps the
        // containers, drops the team data and re-reads member info.
        dismissChatPageLoading();
        // Sets the flag and resets the shared timestamp, so a rejoin right after leaving bypasses
        // the debounce.
        forceReloadChatWebView = true;
        lastClickTime = 0;
        istopview = false;

        // Suppression stays on after exit until initChatView or a restore clears it, so the join
        // screen never gets a keyboard spacer.
        suppressKeyboardLayout = true;
        releaseWebViewSurface();
        if (wv_view != null) {
            try {
                // 掐掉当前加载并切到空白页
                wv_view.stopLoading();
                // Blanking the page stops the old chat from running scripts; onPageFinished
                // ignores about: URLs, so no loading state is touched.
                wv_view.loadUrl("about:blank");
            } catch (Exception ignored) {
            }
        }
        // The listener is suppressed now, so the spacer is reset by hand here.
        if (tv_jianpan != null) {
            ViewGroup.LayoutParams lp = tv_jianpan.getLayoutParams();
            if (lp != null && lp.height != 0) {
                lp.height = 0;
                tv_jianpan.setLayoutParams(lp);
            }
        }
        // Closes the floating mini window, since it mirrors a chat the user has left.
        EasyWindowManager.recycleWindowByTag(CHAT_WINDOW_TAG);
        if (MaiySDKManager.getInstance().getActivity() != null
                && MaiySDKManager.getInstance().getActivity().getWindow() != null) {
            KeyboardUtils.hideSoftInput(MaiySDKManager.getInstance().getActivity().getWindow());
        }
        if (rl_yes_chat != null) {
            rl_yes_chat.setVisibility(View.GONE);
        }
        if (ll_no_chat != null) {
            ll_no_chat.setVisibility(View.VISIBLE);
        }
        // The same event initTeam posts for a non-member, so other parts see the exit at once.
        EventBus.getDefault().post("Notingroupchat");
        recyclings();
        // Re-reads membership; if the server still reports the user as joined, initTeam loads the
        // chat again with the forced reload.
        initTeam();
    }

    /**
     * Set to false when the input popup opens and when it closes; nothing else in this class reads
     * or writes it.
     */
    boolean isPopshow = false;
    /**
     * Server id of the last message pushed into the mini window; getChatItemMessage skips a
     * message repeating it.
     */
    String idService = "";

    /**
     * Sets WebView appearance and installs the clients that handle link routing, SSL errors,
     * loading state, the banner and file choosing.
     */
    public void initWebView() {
        wv_view.setBackgroundColor(Color.WHITE);
        wv_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv_view.setDrawingCacheEnabled(false);
        wv_view.setLongClickable(true);
        // Returning false leaves the long press unconsumed, so the WebView's own handling still
        // runs.
        wv_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        wv_view.setScrollbarFadingEnabled(true);
        wv_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv_view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Links on the chat page's own scheme and host stay in the WebView; any other link opens
        // in an outside app, away from the page that has the bridge attached.
        wv_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 群聊站点内的跳转由 WebView 自己加载；站外链接交给系统浏览器，不在挂着原生桥的页面里打开
                Uri target = Uri.parse(url);
                // Compared against imUrl on each navigation, so imUrl must be set before the page
                // loads.
                Uri chat = Uri.parse(imUrl);
                // String.valueOf turns a null scheme or authority into the text null, so malformed
                // links fail the match instead of throwing.
                if (String.valueOf(target.getScheme()).equalsIgnoreCase(chat.getScheme())
                        && String.valueOf(target.getAuthority()).equalsIgnoreCase(chat.getAuthority())) {
                    return false;
                }
                // A view intent for the target; if no app can handle it, the link is dropped
                // silently.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException ignored) {
                }
                // Returning true stops the WebView from loading the outside link itself.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the request, so the page or resource does not
                // load.
                handler.cancel();
            }

            // Dismisses loading for real pages and reapplies the hardware layer. Then it sets the
            // banner: visible only while the user has not tapped it and the first announcement
            // exists and is unread, hidden in every other case.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 正式页面（非 about: 占位页）加载完成后收起 loading
                if (url != null && !url.startsWith("about:")) {
                    // About: pages are skipped, so the blank page loaded on exit does not clear a
                    // loading state shown for a later join.
                    dismissChatPageLoading();
                }

                // The layer may have been dropped by a release during loading, so it is set again
                // once the page finishes.
                if (wv_view != null) {
                    wv_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                if (istopview == false && tv_top != null) {
                    if (teamBulletinInfo != null) {

                        if (teamBulletinInfo.getAnnouncement().getList().size() > 0) {
                            if (teamBulletinInfo.getAnnouncement().getList().get(0).isIs_read() == false) {
                                tv_top.setVisibility(View.VISIBLE);
                                tv_top.setText(teamBulletinInfo.getAnnouncement().getList().get(0).getTitle());
                            } else {
                               tv_top.setVisibility(View.GONE);
                            }
                        } else {
                           tv_top.setVisibility(View.GONE);
                        }
                    } else {
                      tv_top.setVisibility(View.GONE);
                    }
                } else if (tv_top != null) {
                  tv_top.setVisibility(View.GONE);
                }
            }
        });
        wv_view.setWebChromeClient(new WebChromeClient() {
            // Loading closes once progress reaches 95, which can come before onPageFinished; the
            // flag guard in dismissChatPageLoading makes the later call do nothing.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 进度达到 95% 即收起 loading
                if (newProgress >= 95) {
                    dismissChatPageLoading();
                }

            }

            // Returning true claims the request; the stored callback must later be answered, which
            // onActivityResult does.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                openFileChooseProcess(filePathCallback);
                return true;
            }
        });
    }

    /**
     * Keeps the page's callback and opens a system picker for openable content. The wildcard type
     * is narrowed by the extra to images and video, and if no picker app exists the activity start
     * is skipped.
     */
    private void openFileChooseProcess(ValueCallback<Uri[]> filePathCallback) {
        uploadFiles = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        try {
            startActivityForResult(intent, CHOOSE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CHOOSE_REQUEST_CODE && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * Hands a picked file back to the WebView. An OK result under the chooser code passes data's
     * Uri, or null if there is no data, wrapped in a one-item array for the multi-file callback. A
     * cancel answers null to both. Each callback is cleared after its answer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_REQUEST_CODE:
                    // The single-file callback receives the bare Uri rather than an array.
                    if (null != uploadFile) {
                        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }

                    if (null != uploadFiles) {
                        // A missing Uri is answered with null rather than an empty array.
                        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                        uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
                        uploadFiles = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    /**
     * Builds the more-actions popup with bulletin, settings and mini-window entries, each
     * recording an event before it acts. The popup is anchored under the settings icon and does
     * nothing until cluster info is loaded.
     */
    public void showTypeDialog() {
        if (teamBulletinInfo == null) {
            return;
        }
        //群聊更多操作弹框布局
        View view = View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "ml_chat_other"), null);
        // Entry views are looked up in the inflated menu layout by name through ResourceUtil.
        TextView tv_gonggao = view.findViewById(ResourceUtil.getId(mContext, "tv_gonggao"));
        TextView tv_shezhi = view.findViewById(ResourceUtil.getId(mContext, "tv_shezhi"));
        TextView tv_xiaochuang = view.findViewById(ResourceUtil.getId(mContext, "tv_xiaochuang"));
        // The popup wraps its content; being focusable and touchable outside, a tap outside the
        // popup closes it.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Resets the window alpha to 1 on dismiss, keeping the host window undimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });


        // Opens the team bulletin list in the drawer and closes the popup.
        tv_gonggao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadEventUtil.getInstance(mContext).createEvents("D-1-3");
                TeamBulletinFragment teamBulletinFragment = new TeamBulletinFragment(teamBulletinInfo.getTid(), false);
                MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(teamBulletinFragment);
                popupWindow.dismiss();
            }
        });
        tv_shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadEventUtil.getInstance(mContext).createEvents("D-1-4");
                MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new TeamSettingFragment(teamBulletinInfo.getTid()));
                popupWindow.dismiss();
            }
        });
        tv_xiaochuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadEventUtil.getInstance(mContext).createEvents("D-1-5");
                openChatWindow();
                popupWindow.dismiss();
            }
        });
        // Alpha stays 1 while the popup shows as well, so the host window never dims.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
        // Offsets are raw pixels: 120 left and 20 below the settings icon, with no density
        // conversion.
        popupWindow.showAsDropDown(tv_setup, -120, 20);

    }


    /**
     * Opens the floating chat window once: if a window with the tag already exists, only the
     * drawer is put away. Otherwise it loads the recent cluster messages and builds the window
     * around them.
     */
    private void openChatWindow() {
        EasyWindow easyWindow = EasyWindowManager.findWindowInstanceByTag(CHAT_WINDOW_TAG);
        if (easyWindow == null) {
            // The window is built only inside this callback, after the message history has
            // arrived.
            DataRequestUtil.getInstance(mContext).getClusterMsg(teamBulletinInfo.getTid(), new OnCallBackListener() {
                @Override
                public void callBack(Object object) {
                    // The callback result is cast straight to the message type.
                    MlChatMessage mlChatMessage = (MlChatMessage) object;
                    // The Gson instance is created here, which is why getChatItemMessage first
                    // checks that the window exists.
                    gson = new Gson();
                    // The window is created below with its own new drag rule; this instance is the
                    // one exitResizeMode puts back after a resize.
                    chatMessageDraggable = new ChatMessageDraggable();
                    //调整窗口大小的拖拽规则
                    chatResizeDraggable = new ResizeDraggable(new ObjectCallBack() {
                        // The first callback rescales the content; the second rescales and then
                        // leaves resize mode with the window's drag icon.
                        @Override
                        public void getCallBack(Object object) {
                            applyChatWindowTextScale((EasyWindow) object);
                        }
                    }, new ObjectCallBack() {
                        @Override
                        public void getCallBack(Object object) {
                            EasyWindow easyWindow = (EasyWindow) object;
                            applyChatWindowTextScale(easyWindow);
                            ImageView iv_draggable = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "iv_draggable"));
                            exitResizeMode(easyWindow, iv_draggable);
                        }
                    });

                    // Creates the window with the chat layout, an animation, the lookup tag and a
                    // top-start position 150 px down, then adds click handlers for close, input
                    // and resize.
                    EasyWindow.with(getActivity())
                            .setContentView(ResourceUtil.getLayoutId(getActivity(), "ml_window_chat"))
                            .setWindowAnim(ResourceUtil.getStyleId(getActivity(), "MlGiftDialogAnimStyle"))
                            .setWindowTag(CHAT_WINDOW_TAG)
                            .setWindowLocation(Gravity.TOP | Gravity.START, 0, 150)
                            .setWindowDraggableRule(new ChatMessageDraggable())
                            .setOnClickListenerByView(ResourceUtil.getId(getActivity(), "iv_close"), new OnWindowViewClickListener<ImageView>() {
                                @Override
                                public void onClick(final EasyWindow<?> easyWindow, ImageView view) {
                                    // Close recycles both a stored window reference and the window
                                    // that was clicked.
                                    if (chatEasyWindow != null) {
                                        chatEasyWindow.recycle();
                                    }
                                    easyWindow.recycle();
                                }
                            })
                            .setOnClickListenerByView(ResourceUtil.getId(getActivity(), "tv_input"), new OnWindowViewClickListener<TextView>() {
                                @Override
                                public void onClick(final EasyWindow<?> easyWindow, TextView view) {

                                    // While the input popup is shown, the window ignores touches
                                    // so they reach the popup; onDismiss below removes the flag
                                    // again.
                                    easyWindow.addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    isPopshow = false;


                                    // Opens the input popup for this team with the saved draft;
                                    // the two callbacks clear the draft and store the latest text.
                                    mlChatInputPopup = MlChatInputPopup.show(getActivity(),
                                            teamBulletinInfo.getTid(), edtContent, new ObjectCallBack() {
                                            @Override
                                            public void getCallBack(Object object) {
                                                edtContent = "";
                                            }
                                        }, new ObjectCallBack() {
                                            @Override
                                            public void getCallBack(Object object) {
                                                edtContent = (String) object;

                                            }
                                        }, new XPopupCallback() {
                                            @Override
                                            public void onCreated(BasePopupView popupView) {

                                            }

                                            @Override
                                            public void beforeShow(BasePopupView popupView) {

                                            }

                                            @Override
                                            public void onShow(BasePopupView popupView) {
                                            }

                                            // Looks the window up by tag again, since the one
                                            // captured at open time may have been recycled
                                            // meanwhile.
                                            @Override
                                            public void onDismiss(BasePopupView popupView) {
                                                isPopshow = false;
                                                EasyWindow chatWindow = EasyWindowManager.findWindowInstanceByTag(CHAT_WINDOW_TAG);
                                                if (chatWindow != null) {
                                                    chatWindow.removeWindowFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                }
                                            }

                                            @Override
                                            public void beforeDismiss(BasePopupView popupView) {

                                            }

                                            @Override
                                            public boolean onBackPressed(BasePopupView popupView) {
                                                return false;
                                            }

                                            @Override
                                            public void onKeyBoardStateChanged
                                                    (BasePopupView popupView,
                                                     int height) {

                                            }

                                            @Override
                                            public void onDrag(BasePopupView popupView, int
                                                    value, float percent, boolean upOrLeft) {

                                            }

                                            @Override
                                            public void onClickOutside(BasePopupView
                                                                               popupView) {

                                            }
                                        });


                                }
                            })
                            .setOnClickListenerByView(ResourceUtil.getId(getActivity(), "iv_draggable"), new OnWindowViewClickListener<ImageView>() {
                                @Override
                                public void onClick(EasyWindow<?> easyWindow, ImageView view) {
                                    // The visibility of the top border stands for resize mode:
                                    // visible means leave it, hidden means enter it.
                                    if (easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_top")).getVisibility() == View.VISIBLE) {
                                        exitResizeMode(easyWindow, view);
                                    } else {
                                        LinearLayout ll_touch_true = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "ll_touch_true"));

                                        // Entering resize mode widens the touch layer to full
                                        // width; exitResizeMode sets it back to 0. The cast
                                        // assumes the layer sits in a FrameLayout.
                                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_touch_true.getLayoutParams();
                                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        ll_touch_true.setLayoutParams(lp);

                                        // Borders take the theme color; Color.parseColor throws if
                                        // the theme string is not a valid color.
                                        String gettheme = SetThemeColorUtil.getThemeColorStr(mContext);
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_top")).setBackgroundColor(Color.parseColor(gettheme));
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom")).setBackgroundColor(Color.parseColor(gettheme));
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_right_j")).setBackgroundColor(Color.parseColor(gettheme));
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_left_j")).setBackgroundColor(Color.parseColor(gettheme));
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_top")).setVisibility(View.VISIBLE);
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom")).setVisibility(View.VISIBLE);
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_right_j")).setVisibility(View.VISIBLE);
                                        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_left_j")).setVisibility(View.VISIBLE);
                                        View dragBottomLeft = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom_left"));
                                        View dragBottomRight = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom_right"));
                                        View tvInput = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "tv_input"));
                                        // The input field is disabled during resize so a resize
                                        // tap cannot open the input popup.
                                        if (tvInput != null) {
                                            tvInput.setClickable(false);
                                            tvInput.setEnabled(false);
                                        }
                                        if (dragBottomLeft != null) {
                                            dragBottomLeft.setBackgroundColor(Color.TRANSPARENT);
                                            dragBottomLeft.setVisibility(View.VISIBLE);
                                            // The corner handles are transparent but brought to
                                            // the front so they receive touches above the list.
                                            dragBottomLeft.bringToFront();
                                        }
                                        if (dragBottomRight != null) {
                                            dragBottomRight.setBackgroundColor(Color.TRANSPARENT);
                                            dragBottomRight.setVisibility(View.VISIBLE);
                                            dragBottomRight.bringToFront();
                                        }
                                        TextView tvTips = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "tv_tips"));
                                        tvTips.setVisibility(View.VISIBLE);
                                        SetThemeColorUtil.setCircle(mContext, tvTips);
                                        SetThemeColorUtil.setChatIcon(mContext, view);

                                        // Switches to the resize drag rule and starts it on this
                                        // window.
                                        easyWindow.setWindowDraggableRule(chatResizeDraggable);
                                        chatResizeDraggable.start(easyWindow);

                                    }
                                }
                            }).
                            show();


                    // First call, so the message list and adapter are created before the history
                    // is added.
                    setGiftDialog(mlChatMessage, true);
                }
            });
        } else {
            // An existing window is reused, and only the drawer is put away so the window shows.
            MaiySDKManager.getInstance(getActivity()).drawerPopupView.putAway(0, "");
        }


    }

    /**
     * Fills the mini window's list. The first call binds the layout manager and adapter, then
     * history is appended, the list scrolls to the end, and the window gets callbacks that rescale
     * text on show and on updates. The drawer is put away even when no window is found.
     */
    private void setGiftDialog(MlChatMessage mlChatMessage, boolean isFirst) {
        EasyWindow easyWindow = EasyWindowManager.findWindowInstanceByTag(CHAT_WINDOW_TAG);
        if (easyWindow != null) {
            if (isFirst) {
                // Views are found inside the window's own layout, not this fragment's.
                rlv_messagr = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "rlv_messagr"));
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                rlv_messagr.setLayoutManager(linearLayoutManager);
                mlChatMessageAdapter = new MLChatMessageAdapter(getActivity(), new OnCallBackListener() {
                    @Override
                    public void callBack(Object object) {

                    }
                });
                // The item callback passed to the adapter does nothing.
                rlv_messagr.setAdapter(mlChatMessageAdapter);

            }
            //给 RecyclerView 添加数据
            mlChatMessageAdapter.addData(mlChatMessage.getList());
            //滚动到最后一条消息
            rlv_messagr.post(() -> {
                // Runs posted, after the new rows are laid out; an empty list gives -1 and is
                // skipped.
                int lastPosition = mlChatMessageAdapter.getItemCount() - 1; // 最后一个项的位置
                if (lastPosition >= 0) {
                    rlv_messagr.scrollToPosition(lastPosition);
                }
            });
            // Rescales on show and on every update except while the resize rule reports a drag in
            // progress, which avoids resizing text on each move.
            easyWindow.setOnWindowLifecycleCallback(new OnWindowLifecycleCallback() {
                @Override
                public void onWindowShow(EasyWindow<?> easyWindow) {
                    applyChatWindowTextScale(easyWindow);
                }

                @Override
                public void onWindowUpdate(EasyWindow<?> easyWindow) {
                    // 拖拽调整大小期间不在这里刷新缩放
                    if (chatResizeDraggable != null && chatResizeDraggable.isTouchMoving()) {
                        return;
                    }
                    applyChatWindowTextScale(easyWindow);
                }
            });
        }

        MaiySDKManager.getInstance(getActivity()).drawerPopupView.putAway(0, "");
    }

    /**
     * 将小窗内的 UI 控件与 adapter 文字按窗口宽度等比缩放；尺寸以 dp→px 转换后再乘缩放比例。
     */
    private void applyChatWindowTextScale(EasyWindow<?> easyWindow) {
        // Returns if the mini window's adapter has not been created yet.
        if (mlChatMessageAdapter == null || mContext == null) {
            return;
        }
        // Width-based scale: from the resize rule when it exists, else width divided by 220 dp in
        // pixels. A 660 px window with 220 dp at 440 px gives 1.5, so a base text size of 14
        // becomes 21.
        int currentWindowWidth = easyWindow.getWindowViewWidth();
        float uiScale = chatResizeDraggable != null
                ? chatResizeDraggable.contentScaleForWidth(mContext, currentWindowWidth)
                : (float) currentWindowWidth / DisplayUtil.dp2px(mContext, 220f);
        // A zero-width window before layout gives a scale of 0, which is skipped so nothing
        // collapses to zero size.
        if (uiScale <= 0) {
            return;
        }

        // Base sizes come from the adapter on each call, so scaling always starts from the base
        // and never compounds on earlier results.
        float maxBaseTextSize = mlChatMessageAdapter.NameTextsize();
        float baseContentSize = mlChatMessageAdapter.contentNewSize();
        float newTextSize = maxBaseTextSize * uiScale;
        float newContentTextSize = baseContentSize * uiScale;
        mlChatMessageAdapter.update(newTextSize, newContentTextSize, uiScale);

        // 输入提示文字按当前窗口宽度缩放
        TextView tvInput = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "tv_input"));
        // Input text follows the content text size in pixels.
        if (tvInput != null) {
            if (newContentTextSize > 0) {
                tvInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, newContentTextSize);
            }
            // Argument order is width, height, then left, right, bottom and top margins: a 40 dp
            // tall input with 15, 60 and 15 dp margins, matching parent width.
            applyScaledSize(tvInput, uiScale, ViewGroup.LayoutParams.MATCH_PARENT, 40, 15, 60, 15, 0);
        }

        // The touch layer's top margin of 55 dp scales with the window.
        applyScaledSize(easyWindow.findViewById(ResourceUtil.getId(getActivity(), "ll_touch_true")), uiScale,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 55);

        // 聊天内容框及其标题栏按比例缩放边距和尺寸
        View flFrame = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "fl_frame"));
        // The content frame has 15 dp on each side, scaled.
        applyScaledSize(flFrame, uiScale, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 15, 15, 15, 15);
        // Walks fixed child positions: the frame's first child gets a 45 dp bottom margin and its
        // first child is the 40 dp title bar.
        if (flFrame instanceof ViewGroup) {
            ViewGroup frameLayout = (ViewGroup) flFrame;
            if (frameLayout.getChildCount() > 0) {
                View contentLayout = frameLayout.getChildAt(0);
                applyScaledSize(contentLayout, uiScale, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 45, 0);
                if (contentLayout instanceof ViewGroup && ((ViewGroup) contentLayout).getChildCount() > 0) {
                    View titleLayout = ((ViewGroup) contentLayout).getChildAt(0);
                    applyScaledSize(titleLayout, uiScale, ViewGroup.LayoutParams.MATCH_PARENT, 40, 0, 0, 0, 0);
                    if (titleLayout instanceof ViewGroup) {
                        int draggableId = ResourceUtil.getId(getActivity(), "iv_draggable");
                        int closeId = ResourceUtil.getId(getActivity(), "iv_close");
                        // In the title bar, the drag and close icons get a 40 dp width and 13 dp
                        // padding; other text children get a 3 dp height and a width between 25
                        // and 35 dp.
                        for (int i = 0; i < ((ViewGroup) titleLayout).getChildCount(); i++) {
                            View child = ((ViewGroup) titleLayout).getChildAt(i);
                            int childId = child.getId();
                            if (childId == draggableId || childId == closeId) {
                                applyScaledSize(child, uiScale, 40, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
                                // Padding is scaled too: if 13 dp is 26 px, a 1.5 scale gives 39
                                // px.
                                int cp = Math.round(DisplayUtil.dp2px(mContext, 13) * uiScale);
                                child.setPadding(cp, cp, cp, cp);
                            } else if (child instanceof TextView) {
                                applyScaledSize(child, uiScale, ViewGroup.LayoutParams.WRAP_CONTENT, 3, 0, 0, 0, 0);
                                child.setMinimumWidth(Math.round(DisplayUtil.dp2px(mContext, 25) * uiScale));
                                ((TextView) child).setMaxWidth(Math.round(DisplayUtil.dp2px(mContext, 35) * uiScale));
                            }
                        }
                    }
                }
            }
        }

        // 按同比例调整拖拽边框、拖拽角与提示条
        applyScaledSize(easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_top")), uiScale, ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0, 0, 0);
        // Border bars stay 5 dp thick and corner handles 56 dp square, so the grab areas keep
        // their size relative to the window.
        applyScaledSize(easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom")), uiScale, ViewGroup.LayoutParams.MATCH_PARENT, 5, 0, 0, 0, 0);
        applyScaledSize(easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_left_j")), uiScale, 5, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
        applyScaledSize(easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_right_j")), uiScale, 5, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
        applyScaledSize(easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom_left")), uiScale, 56, 56, 0, 0, 0, 0);
        applyScaledSize(easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom_right")), uiScale, 56, 56, 0, 0, 0, 0);
        // The tips label uses the content text size and scaled 10 dp horizontal and 5 dp vertical
        // padding.
        TextView tvTips = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "tv_tips"));
        if (tvTips != null) {
            if (newContentTextSize > 0) {
                tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, newContentTextSize);
            }
            applyScaledSize(tvTips, uiScale, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 20, 0);
            int tp = Math.round(DisplayUtil.dp2px(mContext, 10) * uiScale);
            int vp = Math.round(DisplayUtil.dp2px(mContext, 5) * uiScale);
            tvTips.setPadding(tp, vp, tp, vp);
        }
    }

    /**
     * Converts dp to pixels and multiplies by the scale. Negative sizes such as MATCH_PARENT or
     * WRAP_CONTENT leave that dimension unchanged. All four margins are always overwritten when
     * the params support margins, so passing 0 clears one.
     */
    private void applyScaledSize(View target, float scale, int widthDp, int heightDp,
                                 int leftMarginDp, int rightMarginDp, int bottomMarginDp, int topMarginDp) {
        // Missing views, a missing context or a non-positive scale leave the view unchanged.
        if (target == null || mContext == null || scale <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params == null) {
            return;
        }
        // If dp2px gives 110 px for 40 dp, a scale of 1.2 rounds to 132 px.
        if (widthDp >= 0) {
            params.width = Math.round(DisplayUtil.dp2px(mContext, widthDp) * scale);
        }
        if (heightDp >= 0) {
            params.height = Math.round(DisplayUtil.dp2px(mContext, heightDp) * scale);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.leftMargin = Math.round(DisplayUtil.dp2px(mContext, leftMarginDp) * scale);
            margins.rightMargin = Math.round(DisplayUtil.dp2px(mContext, rightMarginDp) * scale);
            margins.bottomMargin = Math.round(DisplayUtil.dp2px(mContext, bottomMarginDp) * scale);
            margins.topMargin = Math.round(DisplayUtil.dp2px(mContext, topMarginDp) * scale);
        }
        target.setLayoutParams(params);
    }

    /**
     * Reverses the resize setup: hides borders and corners, drops their touch listeners,
     * re-enables input, hides tips and resets the icon. It then scrolls to the latest message,
     * shrinks the touch layer to 0 width and puts back the normal drag rule.
     */
    private void exitResizeMode(EasyWindow<?> easyWindow, ImageView view) {
        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_right_j")).setVisibility(View.GONE);
        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_left_j")).setVisibility(View.GONE);
        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_top")).setVisibility(View.GONE);
        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom")).setVisibility(View.GONE);
        View dragBottomLeft = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom_left"));
        View dragBottomRight = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "drag_bottom_right"));
        if (dragBottomLeft != null) {
            dragBottomLeft.setVisibility(View.GONE);
            // Clearing the corner touch listeners stops the hidden handles from still reacting to
            // drags.
            dragBottomLeft.setOnTouchListener(null);
        }
        if (dragBottomRight != null) {
            dragBottomRight.setVisibility(View.GONE);
            dragBottomRight.setOnTouchListener(null);
        }
        View tvInput = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "tv_input"));
        if (tvInput != null) {
            tvInput.setClickable(true);
            tvInput.setEnabled(true);
        }
        easyWindow.findViewById(ResourceUtil.getId(getActivity(), "tv_tips")).setVisibility(View.GONE);
        view.setImageResource(ResourceUtil.getMipapId(getActivity(), "ml_chat_draggable_w"));

        // Scroll is posted so it runs after the resized list lays out.
        rlv_messagr.post(new Runnable() {
            @Override
            public void run() {
                if (mlChatMessageAdapter != null) {
                    int lastPosition = mlChatMessageAdapter.getItemCount() - 1; // 最后一个项的位置
                    if (lastPosition >= 0) {
                        rlv_messagr.scrollToPosition(lastPosition);
                    }
                }
            }
        });
        LinearLayout ll_touch_true = easyWindow.findViewById(ResourceUtil.getId(getActivity(), "ll_touch_true"));
        // A width of 0 undoes the full-width touch layer set on entering resize mode.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_touch_true.getLayoutParams();
        lp.width = 0;
        ll_touch_true.setLayoutParams(lp);
        // Puts back the drag rule kept in the field, not the one the window was first built with.
        easyWindow.setWindowDraggableRule(chatMessageDraggable);

    }


    /**
     * Bridge object whose annotated methods page scripts call off the main thread. Methods that
     * touch fragments or views go through postToUiThread; the ones that only open outside pages or
     * record events call their utilities directly.
     */
    public class JsToJava {
        /**
         交易所
         */
        @JavascriptInterface
        public void trade(String tradeId) {
            // Passes the trade id in a map, with a route key and an activity class name, to
            // JumpGameBoxUtil.
            HashMap<String, Object> map = new HashMap<>();
            map.put("tradeId", tradeId);
            JumpGameBoxUtil.jumpGameBox(mContext, "trade_detail", "com.gznb.game.ui.main.activity.TradeDetailActivity", map);
        }

        @JavascriptInterface
        public void getChatItemMessage(String Message) {
            // Mirrors a chat message into the mini window only while it exists, which also ensures
            // gson has been created.
            final EasyWindow easyWindow = EasyWindowManager.findWindowInstanceByTag(CHAT_WINDOW_TAG);
            if (easyWindow != null) {
                // Logs each raw message at error level.
                Log.e("asasdascsas", "getChatItemMessage: " + Message);
                MlChatWebViewMessage mlChatMessage = gson.fromJson(Message, MlChatWebViewMessage.class);
                // Only the previous server id is compared: ids A, A, B add two rows, while A, B, A
                // add three.
                if (!idService.equals(mlChatMessage.getIdServer())) {
                    MlChatMessage.ListBean listBean = new MlChatMessage.ListBean();
                    listBean.setBody(mlChatMessage.getText());
                    // An empty extension becomes an empty icon value on the row.
                    listBean.setIcon(StringUtil.isEmpty(mlChatMessage.getExt()) ? "" : mlChatMessage.getExt());
                    listBean.setFrom_nick(mlChatMessage.getFromNick());
                    // Recorded before the post, so a repeat arriving before the UI task runs is
                    // still skipped.
                    idService = !StringUtil.isEmpty(mlChatMessage.getIdServer()) ? mlChatMessage.getIdServer() : "";
                    postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adapter changes happen on the main thread, then the list scrolls
                            // smoothly to the new last row.
                            mlChatMessageAdapter.update(listBean);
                            rlv_messagr.post(new Runnable() {
                                @Override
                                public void run() {
                                    int lastPosition = mlChatMessageAdapter.getItemCount() - 1; // 最后一个项的位置
                                    if (lastPosition >= 0) {
                                        rlv_messagr.smoothScrollToPosition(lastPosition);
                                    }
                                }
                            });


                        }
                    });
                }
            }


        }

        /**
         活动详情
         */
        @JavascriptInterface
        public void activity(final String id) {
            // @JavascriptInterface 回调不在主线程，切回主线程再操作 Fragment
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached while the task was queued, so it stops
                    // without an activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // Opens the detail fragment in the drawer with the page-supplied id.
                    MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLActivityDetailsFragment(0, "4", id));
                }
            });
        }

        @JavascriptInterface
        public void strategy(final String id) {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // Same as activity, with a different second argument to the detail fragment.
                    MaiySDKManager.getInstance(getActivity()).drawerPopupView.addFragment(new MLActivityDetailsFragment(0, "0", id));
                }
            });
        }

        @JavascriptInterface
        public void boxStrategy(String titleType, String id, String communityId, String circles_type) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("titleType", titleType);
            map.put("id", id);
            map.put("communityId", communityId);
            map.put("circles_type", circles_type);
            // Forwards all four page values under fixed keys, with a route key and activity class
            // name.
            JumpGameBoxUtil.jumpGameBox(mContext, "comment_details", "com.gznb.game.ui.manager.activity.CommunityDetails", map);
        }

        /**
         退出群聊
         */
        @JavascriptInterface
        public void exitChatGroup() {
            // Exit touches views and the WebView, so the teardown is posted to the main thread.
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    handleExitChatGroup();
                }
            });
        }

        /**
         跳转游戏盒网页
         */
        @JavascriptInterface
        public void jumpGameBoxWebview(String url) {
            // Forwards the page's URL under the url key to JumpGameBoxUtil.
            HashMap<String, Object> map = new HashMap<>();
            map.put("url", url);
            JumpGameBoxUtil.jumpGameBox(mContext, "ad_webview", "com.gznb.game.ui.manager.activity.AdWebViewActivity", map);
        }

        /**
         * 发送消息的时候
         */
        @JavascriptInterface
        public void sendMessages() {
            // Records an event each time the page reports a sent message.
            UploadEventUtil.getInstance(mContext).createEvents("D-1-2");
        }

    }

}
