/*
 * Shows the SDK's main panel as a full-screen dialog anchored to the bottom of the screen. Its
 * tabs and pages are child fragments placed in the "fl" container. mListFragment works as a stack
 * whose last entry is the visible page: setTabSelection hides everything and moves the chosen tab
 * fragment to the end, addFragment pushes an overlay page, and removeLastFragment or
 * popOverlayFragments pop back toward a tab. Portrait uses a bottom nav grid and landscape uses
 * two side lists, where img_switch slides the panel between the left and right sides and switchUI
 * and switchNavUI re-apply the layout for the current side. Back presses, taps on rl and dismiss()
 * only hide the window, making it transparent and untouchable, and these hide and show paths also
 * toggle the floating balls and the GmtTool monitor. Jump requests that arrive before the view
 * exists wait in pending fields until onViewCreated, and cleanup releases everything when the view
 * is destroyed.
 */
package com.raldeto.maiysdk.Manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmspace.gminputdetection.GmtTool;
import com.raldeto.maiysdk.bean.GetGameInfo;
import com.raldeto.maiysdk.bean.NavBean;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.net.DataUtil;
import com.raldeto.maiysdk.ui.BaseConstants;
import com.raldeto.maiysdk.ui.adapter.MLMainNavAdapter;
import com.raldeto.maiysdk.ui.fragment.MLChatTeamFragment;
import com.raldeto.maiysdk.ui.fragment.MLDiyTabFragment;
import com.raldeto.maiysdk.ui.fragment.MLMainActivityAndOpenServerFragment;
import com.raldeto.maiysdk.ui.fragment.MLMainCommunicationFragment;
import com.raldeto.maiysdk.ui.fragment.MLMainMineFragment;
import com.raldeto.maiysdk.ui.fragment.MLWelfareFragment;
import com.raldeto.maiysdk.util.ClickUtils;
import com.raldeto.maiysdk.util.DataRequestUtil;
import com.raldeto.maiysdk.util.DealViewUtil;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.SetThemeColorUtil;
import com.raldeto.maiysdk.util.window.EasyWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick serves rl, ll and img_switch, which initEvent
 * registers on them.
 */
public class MLMainActivityPopManager extends DialogFragment implements View.OnClickListener {
    // UI控件
    private RelativeLayout rl;
    /**
     * Inflated once in onCreateView from the layout named ml_activity_main, and initViews looks up
     * the other views inside it. The jump methods treat a non-null rootView together with a
     * non-null activity as the sign that the UI is ready.
     */
    private View rootView;
    private MLDiyTabFragment mlDiyTabFragment;
    private MLWelfareFragment mlWelfareFragment;
    private MLMainMineFragment mineFragment;
    private MLMainCommunicationFragment mlMainCommunicationFragment;
    private MLMainActivityAndOpenServerFragment activityFragment;
    /**
     * Back stack of child fragments in the order they were last brought forward, with the last
     * entry being the one shown. Tab fragments are moved to the end when reselected, overlay pages
     * are appended by addFragment, and cleanup sets the list itself to null.
     */
    private List<Fragment> mListFragment = new ArrayList<>();
    /**
     * Kept from onCreateDialog so showDialog, hideDialog and the window helpers can act on it
     * directly; they skip their work while it is null.
     */
    private Dialog dialog;
    private Activity activity;
    /**
     * The panel that slides sideways in landscape. Registering a click listener on it routes its
     * taps to onClick, where no branch matches ll, so those taps do nothing.
     */
    private LinearLayout ll;
    /**
     * Portrait uses navAdapter only and landscape uses the left and right pair, so the adapters of
     * the other orientation stay null; switchMainTab checks each before updating.
     */
    private MLMainNavAdapter navAdapter, navAdapterLeft, navAdapterRight;

    /**
     * Looked up only in landscape, so it stays null in portrait; uses outside landscape-only
     * branches check it for null.
     */
    private ImageView img_switch;
    private ImageView img_emptyGuide;
    /**
     * Custom menu loaded in onViewCreated. When non-null, an extra tab takes index 1 and shifts
     * the welfare, communication and activity tabs up by one in setTabSelection.
     */
    private GetGameInfo.DiyMenuBean diyMenuBean;

    // 数据管理
    private MaiySDKManager maiySDKManager;
    private FragmentTransaction transaction;
    /**
     * Time of the last accepted img_switch click, used to drop clicks that come before
     * BaseConstants.animDuration milliseconds have passed, while the slide is still running.
     */
    private long clickTime = 0;

    // 列表控件
    private RecyclerView rv_navLeft, rv_navRight, rv_nav;

    /**
     * Last tab index chosen through a nav callback or switchMainTab; it stays -1 until one of
     * those runs, since the default selection in onViewCreated does not set it.
     */
    private int index = -1;
    // Fragment状态管理
    private String pendingFloatToastType;

    /**
     * Set when jumpToReceiveGoldCoin runs before the view exists. onViewCreated consumes it only
     * if no float toast type is pending.
     */
    private boolean pendingOpenReceiveGoldCoin;

    /**
     * Bound to the looper of the thread that creates the fragment; it runs hideRunnable and the
     * posted follow-up work.
     */
    private Handler handler = new Handler();
    // Registered with each panel view in initEvent and unregistered in cleanup.
    private DisplayManager.DisplayListener mDisplayListener;

    /**
     * False after hideDialog or hideDialogs and true after showDialog; onPause and onResume use it
     * to hide a collapsed dialog again.
     */
    boolean isDialogVisible = true;

    // 福利页子 Tab：0-游戏签到 / 1-自动领抵用券 / 2-领金币
    private int pendingWelfareChildTab = -1;
    /**
     * Hides the portrait nav grid. addFragment posts it 100 ms after pushing a page, and
     * removeLastFragment, popOverlayFragments and cleanup cancel it so that a late run cannot hide
     * the grid after a pop. In landscape rv_nav is null and the run does nothing.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && rv_nav != null) {
                rv_nav.setVisibility(View.GONE);
            }
        }
    };

    public MLMainActivityPopManager() {
    }

    public static MLMainActivityPopManager newInstance() {
        return new MLMainActivityPopManager();
    }

    /**
     * Looks up the bottom-sheet theme and animation styles by resource name at runtime and applies
     * them before the dialog is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(ResourceUtil.getStyleId(getActivity(), "BottomSheetDialogTheme"),
                ResourceUtil.getStyleId(getActivity(), "BottomSheetAnimation"));
    }

    /**
     * Builds the window full-screen with a transparent background. On Lollipop and later it draws
     * behind a transparent status bar; on older versions it sets a translucent status bar instead.
     * The key listener turns a back press into hideDialog, so back never closes the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        setStyle(ResourceUtil.getStyleId(getActivity(), "BottomSheetDialogTheme"),
                ResourceUtil.getStyleId(getActivity(), "BottomSheetAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP and returning true consumes the release, so the dialog's own
                // back handling, which would cancel it, does not run; the matching ACTION_DOWN
                // returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 隐藏对话框而不是销毁
                    hideDialog();
                    return true; // 消费掉返回键事件
                }
                return false; // 让其他按键事件继续传递
            }
        });
        return dialog;
    }

    /**
     * Pins the dialog window to the bottom of the screen and inflates the panel layout with no
     * parent container.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_activity_main"), null);
        return rootView;
    }

    /**
     * diyMenuBean must be loaded before initView, because the nav item lists and the grid column
     * count depend on it. The first page comes from a pending float toast type if there is one,
     * else from a pending gold-coin jump, else from the default welfare tab, which is index 1
     * without a custom menu and 2 with one.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        diyMenuBean = DataUtil.getDiyMenu(activity);
        initView();
        // The pending type is cleared before jumping so it is applied only once.
        String pendingToastType = pendingFloatToastType;
        if (!TextUtils.isEmpty(pendingToastType)) {
            pendingFloatToastType = null;
            jumpByFloatToastType(pendingToastType);
        } else if (pendingOpenReceiveGoldCoin) {
            pendingOpenReceiveGoldCoin = false;
            jumpToReceiveGoldCoin();
        } else {
            setTabSelection(diyMenuBean == null ? 1 : 2);
        }
        // onResumes runs after a tab has been selected, so its landscape layout pass and its
        // re-show of the top fragment work on a non-empty stack.
        onResumes();
        requestUnid();
    }

    /**
     * Views must be found before initEvent registers listeners on them.
     */
    private void initView() {
        initViews();
        initEvent();
    }

    private void initViews() {
        maiySDKManager = MaiySDKManager.getInstance(activity);
        img_emptyGuide = rootView.findViewById(ResourceUtil.getId(activity, "img_emptyGuide"));
        rl = rootView.findViewById(ResourceUtil.getId(activity, "rl"));
        ll = rootView.findViewById(ResourceUtil.getId(activity, "ll"));
        // Landscape and portrait layouts expose different views, so only the matching set is
        // looked up and its nav initialised; the other set stays null.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            img_switch = rootView.findViewById(ResourceUtil.getId(activity, "img_switch"));
            rv_navLeft = rootView.findViewById(ResourceUtil.getId(activity, "rv_navLeft"));
            rv_navRight = rootView.findViewById(ResourceUtil.getId(activity, "rv_navRight"));
            initNavLand();
        } else {
            rv_nav = rootView.findViewById(ResourceUtil.getId(activity, "rv_nav"));
            initNav();
        }
    }

    private void initEvent() {
        rl.setOnClickListener(this);
        ll.setOnClickListener(this);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            img_switch.setOnClickListener(this);
        }
        // Only rotations to 90 or 270 degrees re-run switchUI, which re-applies the side layout.
        // Rotations to 0 or 180, and displays being added or removed, are ignored.
        mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int i) {
            }

            @Override
            public void onDisplayRemoved(int i) {
            }

            @Override
            public void onDisplayChanged(int i) {
                //根据获取的方向 来设置当前屏幕的信息
                if (activity == null) return;
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                int rotation = wm.getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        switchUI();
                        break;
                    case Surface.ROTATION_270:
                        switchUI();
                        break;
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        break;
                }
            }
        };
        // Registered with a Handler on the current thread's looper so display callbacks arrive
        // there; cleanup unregisters the listener.
        DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(mDisplayListener, new Handler());
    }

    private void requestUnid() {
        DataRequestUtil.getInstance(activity).requestUnid(activity);
    }

    /**
     * The mapping from index to tab depends on diyMenuBean. Without it, 0 is mine, 1 welfare, 2
     * communication and 3 activity; with it, 0 is mine, 1 the custom menu, 2 welfare, 3
     * communication and 4 activity. Each tab fragment is created and added on first use, and later
     * shown and moved to the end of mListFragment. An index with no case commits an empty
     * transaction and leaves all fragments hidden.
     */
    @SuppressLint("ResourceType")
    private void setTabSelection(int index) {
        // 每次选中之前先清除掉上次的选中状态
        hideFragments();
        transaction = getChildFragmentManager().beginTransaction();
        if (diyMenuBean == null) {
            switch (index) {
                case 0:
                    //我的
                    if (mineFragment == null) {
                        mineFragment = new MLMainMineFragment();
                        transaction.add(ResourceUtil.getId(activity, "fl"), mineFragment);
                        mListFragment.add(mineFragment);
                    } else {
                        transaction.show(mineFragment);
                        // Only the mine tab asks for fresh data each time it is shown again.
                        mineFragment.requestData();
                        // Removing and then re-adding moves the fragment to the top of the stack
                        // without listing it twice.
                        mListFragment.remove(mineFragment);
                        mListFragment.add(mineFragment);
                    }
                    break;
                case 1:
                    //福利
                    ensureWelfareFragmentInTransaction(transaction);
                    break;
                case 2:
                    if (mlMainCommunicationFragment == null) {
                        mlMainCommunicationFragment = new MLMainCommunicationFragment();
                        transaction.add(ResourceUtil.getId(activity, "fl"), mlMainCommunicationFragment);
                        mListFragment.add(mlMainCommunicationFragment);
                    } else {
                        transaction.show(mlMainCommunicationFragment);
                        mListFragment.remove(mlMainCommunicationFragment);
                        mListFragment.add(mlMainCommunicationFragment);
                    }
                    break;
                case 3:
                    if (activityFragment == null) {
                        activityFragment = new MLMainActivityAndOpenServerFragment();
                        transaction.add(ResourceUtil.getId(activity, "fl"), activityFragment);
                        mListFragment.add(activityFragment);
                    } else {
                        transaction.show(activityFragment);
                        mListFragment.remove(activityFragment);
                        mListFragment.add(activityFragment);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    //我的
                    if (mineFragment == null) {
                        mineFragment = new MLMainMineFragment();
                        transaction.add(ResourceUtil.getId(activity, "fl"), mineFragment);
                        mListFragment.add(mineFragment);
                    } else {
                        transaction.show(mineFragment);
                        mineFragment.requestData();
                        mListFragment.remove(mineFragment);
                        mListFragment.add(mineFragment);
                    }
                    break;
                case 1:
                    //自定义菜单
                    if (mlDiyTabFragment == null) {
                        mlDiyTabFragment = new MLDiyTabFragment();
                        transaction.add(ResourceUtil.getId(activity, "fl"), mlDiyTabFragment);
                        mListFragment.add(mlDiyTabFragment);
                    } else {
                        transaction.show(mlDiyTabFragment);
                        mListFragment.remove(mlDiyTabFragment);
                        mListFragment.add(mlDiyTabFragment);
                    }
                    break;
                case 2:
                    //福利
                    ensureWelfareFragmentInTransaction(transaction);
                    break;
                case 3:
                    if (mlMainCommunicationFragment == null) {
                        mlMainCommunicationFragment = new MLMainCommunicationFragment();
                        transaction.add(ResourceUtil.getId(activity, "fl"), mlMainCommunicationFragment);
                        mListFragment.add(mlMainCommunicationFragment);
                    } else {
                        transaction.show(mlMainCommunicationFragment);
                        mListFragment.remove(mlMainCommunicationFragment);
                        mListFragment.add(mlMainCommunicationFragment);
                    }
                    break;
                case 4:
                    if (activityFragment == null) {
                        activityFragment = new MLMainActivityAndOpenServerFragment();
                        transaction.add(ResourceUtil.getId(activity, "fl"), activityFragment);
                        mListFragment.add(activityFragment);
                    } else {
                        transaction.show(activityFragment);
                        mListFragment.remove(activityFragment);
                        mListFragment.add(activityFragment);
                    }
                    break;
                default:
                    break;
            }
        }
        // Running pending transactions at once applies the earlier hide commits and attaches the
        // new fragment before the method returns; any exception from that step is ignored.
        transaction.commitAllowingStateLoss();
        try {
            getChildFragmentManager().executePendingTransactions();
        } catch (Exception e) {
        }
        rl.requestFocus();
        rl.bringToFront();
    }

    /**
     * Creates the welfare fragment on demand, but chooses between adding and showing it by isAdded
     * rather than by whether the field is null. A pending child tab is passed to the fragment
     * before it is added or shown. The contains check keeps the fragment from entering
     * mListFragment twice.
     */
    @SuppressLint("ResourceType")
    private void ensureWelfareFragmentInTransaction(FragmentTransaction tx) {
        if (mlWelfareFragment == null) {
            mlWelfareFragment = new MLWelfareFragment();
        }
        if (pendingWelfareChildTab >= 0) {
            mlWelfareFragment.selectChildTab(pendingWelfareChildTab);
        }
        if (!mlWelfareFragment.isAdded()) {
            tx.add(ResourceUtil.getId(activity, "fl"), mlWelfareFragment);
            if (!mListFragment.contains(mlWelfareFragment)) {
                mListFragment.add(mlWelfareFragment);
            }
        } else {
            tx.show(mlWelfareFragment);
            mListFragment.remove(mlWelfareFragment);
            mListFragment.add(mlWelfareFragment);
        }
    }

    /**
     * A true BaseConstants.getPosition() means the panel sits on the right, since togglePosition
     * slides right in that case, and the same flag is passed to each DealViewUtil and
     * SetThemeColorUtil call. Nothing happens once ll is null, as after cleanup.
     */
    private void switchUI() {
        // 根据方向信息设置UI
        if (BaseConstants.getPosition()) {
            if (ll != null) {
                DealViewUtil.setView(activity, ll, true);
                if (img_switch != null) {
                    DealViewUtil.setViewArrow(activity, ll, img_switch, true);
                    SetThemeColorUtil.setActivitySwitch(activity, img_switch, true);
                }
                if (img_emptyGuide != null) {
                    DealViewUtil.setTipsView(activity, img_emptyGuide, true);
                }
                switchNavUI();
            }
        } else {
            if (ll != null) {
                DealViewUtil.setView(activity, ll, false);
                if (img_switch != null) {
                    DealViewUtil.setViewArrow(activity, ll, img_switch, false);
                    SetThemeColorUtil.setActivitySwitch(activity, img_switch, false);
                }
                if (img_emptyGuide != null) {
                    DealViewUtil.setTipsView(activity, img_emptyGuide, false);
                }
                switchNavUI();
            }
        }
    }

    /**
     * Commits one hide transaction per stacked fragment with commit(), which runs later on the
     * main loop unless executePendingTransactions forces it, as setTabSelection does. Each pass
     * overwrites the shared transaction field.
     */
    private void hideFragments() {
        for (Fragment fragment : mListFragment) {
            transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragment).commit();
        }
    }

    /**
     * Marks the panel open on the manager, re-applies the landscape side layout and shows the top
     * of the stack again. With an empty stack, only the first two steps run.
     */
    private void onResumes() {
        maiySDKManager.isOpen = true;
        //横屏时
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchUI();
        }
        if (mListFragment != null && !mListFragment.isEmpty() && getChildFragmentManager() != null) {
            transaction = getChildFragmentManager().beginTransaction();
            transaction.show(mListFragment.get(mListFragment.size() - 1));
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * In landscape, a tap on img_switch flips the stored side and starts the slide. A tap on rl
     * collapses the dialog only when ClickUtils.isFastClick() returns true.
     */
    @Override
    public void onClick(View v) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (img_switch.getId() == v.getId()) {
                if ((System.currentTimeMillis() - clickTime) > BaseConstants.animDuration) {
                    clickTime = System.currentTimeMillis();
                    BaseConstants.setPosition(!BaseConstants.getPosition());
                    togglePosition();
                }
            }
        }
        if (rl.getId() == v.getId()) {
            if (!ClickUtils.isFastClick()) {
                return;
            }
            putAway(0, "");
        }
    }

    /**
     * onClick passes type 0 for taps on rl, and type 0 hides the dialog; other types change
     * nothing here.
     */
    public void putAway(int type, String key) {
        if (type == 0) {
            hideDialog();
        }
    }

    /**
     * Landscape only. When the top of the stack is one of the five tab fragment types, the list on
     * the panel's side is shown and the other hidden: the right list when the position flag is
     * true, the left list when it is false. An overlay page on top hides both lists. An empty
     * stack makes get(-1) throw, which the catch prints and skips.
     */
    private void switchNavUI() {
        try {
            if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                return;
            if (mListFragment.get(mListFragment.size() - 1) instanceof MLMainMineFragment || mListFragment.get(mListFragment.size() - 1) instanceof MLWelfareFragment
                    || mListFragment.get(mListFragment.size() - 1) instanceof MLDiyTabFragment || mListFragment.get(mListFragment.size() - 1) instanceof MLMainCommunicationFragment
                    || mListFragment.get(mListFragment.size() - 1) instanceof MLMainActivityAndOpenServerFragment) {
                if (BaseConstants.getPosition()) {
                    rv_navLeft.setVisibility(View.GONE);
                    rv_navRight.setVisibility(View.VISIBLE);
                } else {
                    rv_navLeft.setVisibility(View.VISIBLE);
                    rv_navRight.setVisibility(View.GONE);
                }
            } else {
                rv_navLeft.setVisibility(View.GONE);
                rv_navRight.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both side lists share one item list, and each callback updates both adapters so the
     * highlight matches whichever list is visible after a toggle. The custom menu item is added
     * only when diyMenuBean exists.
     */
    private void initNavLand() {
        List<NavBean> mListNav = new ArrayList<>();
        mListNav.add(new NavBean("我的", 0));
        if (diyMenuBean != null) {
            mListNav.add(new NavBean(diyMenuBean.getTitle(), 1));
        }
        mListNav.add(new NavBean("福利", 2));
        mListNav.add(new NavBean("社区", 3));
        mListNav.add(new NavBean("返利", 4));
        LinearLayoutManager llm01 = new LinearLayoutManager(activity);
        llm01.setOrientation(RecyclerView.VERTICAL);
        rv_navLeft.setLayoutManager(llm01);
        navAdapterLeft = new MLMainNavAdapter(activity, mListNav, true, new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
                index = (int) object;
                navAdapterRight.updata(index);
                navAdapterLeft.updata(index);
                setTabSelection(index);
            }
        });
        rv_navLeft.setAdapter(navAdapterLeft);
        LinearLayoutManager llm02 = new LinearLayoutManager(activity);
        llm02.setOrientation(RecyclerView.VERTICAL);
        rv_navRight.setLayoutManager(llm02);
        navAdapterRight = new MLMainNavAdapter(activity, mListNav, true, new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
                index = (int) object;
                navAdapterRight.updata(index);
                navAdapterLeft.updata(index);
                setTabSelection(index);
            }
        });
        rv_navRight.setAdapter(navAdapterRight);
    }

    /**
     * The grid column count equals the item count, five with the custom menu and four without, so
     * all items sit in one row.
     */
    private void initNav() {
        List<NavBean> mListNav = new ArrayList<>();
        mListNav.add(new NavBean("我的", 0));
        if (diyMenuBean != null) {
            mListNav.add(new NavBean(diyMenuBean.getTitle(), 1));
        }
        mListNav.add(new NavBean("福利", 2));
        mListNav.add(new NavBean("社区", 3));
        mListNav.add(new NavBean("返利", 4));
        GridLayoutManager glm = new GridLayoutManager(activity, diyMenuBean != null ? 5 : 4);
        glm.setOrientation(RecyclerView.VERTICAL);
        rv_nav.setLayoutManager(glm);
        navAdapter = new MLMainNavAdapter(activity, mListNav, false, new OnCallBackListener() {
            @Override
            public void callBack(Object object) {
                index = (int) object;
                navAdapter.updata(index);
                setTabSelection(index);
            }
        });
        rv_nav.setAdapter(navAdapter);
    }

    /**
     * Called after onClick has flipped the position flag, so true means sliding to the right. The
     * distance is the screen width minus dip2px(400). For example, a 2340 px wide screen with
     * dip2px(400) returning 1100 slides ll +1240 px to the right, or -1240 px to the left.
     */
    private void togglePosition() {
        int start = 0;
        int end = 0;
        //右
        if (BaseConstants.getPosition()) {
            start = 0;
            end = (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dip2px(400, activity));
        } else {
            start = 0;
            end = -(DisplayUtil.getScreenWidth(activity) - DisplayUtil.dip2px(400, activity));
        }
        // The nav lists switch sides immediately, before the slide starts.
        switchNavUI();
        TranslateAnimation anim = new TranslateAnimation(start, end, 0, 0);
        anim.setDuration(BaseConstants.animDuration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        ll.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is not kept once it ends, so it is cleared and switchUI lays ll
                // out for the new side; the switch views are then raised again.
                ll.clearAnimation();
                switchUI();
                bringSwitchViewsToFront();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Pushes an overlay page above the current top. The previous top first releases its chat
     * WebView surface, then every stacked fragment is hidden and the new page is added to fl. The
     * stack must not be empty, because the hide step reads its last entry. In portrait the nav
     * grid is hidden 100 ms later through hideRunnable.
     */
    public void addFragment(Fragment fragment) {
        Fragment prev = mListFragment.isEmpty() ? null
                : mListFragment.get(mListFragment.size() - 1);
        releaseWebViewSurfaceInFragment(prev);
        hideFragments();
        transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(mListFragment.get(mListFragment.size() - 1)).add(ResourceUtil.getId(activity, "fl"), fragment).commit();
        mListFragment.add(fragment);
        switchNavUI();
        bringSwitchViewsToFront();
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            handler.postDelayed(hideRunnable, 100);
        }
    }

    /**
     * Landscape only. Keeps img_switch and img_emptyGuide above fragment views added later, and
     * makes the switch clickable and enabled again.
     */
    private void bringSwitchViewsToFront() {
        if (activity == null) return;
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (img_switch != null) {
            img_switch.bringToFront();
            img_switch.setClickable(true);
            img_switch.setEnabled(true);
        }
        if (img_emptyGuide != null) {
            img_emptyGuide.bringToFront();
        }
    }

    /**
     * Only two fragment types release a chat WebView surface here; a null fragment or any other
     * type is left alone. The chat team check returns, so a fragment matching it never reaches the
     * second check.
     */
    private void releaseWebViewSurfaceInFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment instanceof MLChatTeamFragment) {
            ((MLChatTeamFragment) fragment).releaseWebViewSurface();
            return;
        }
        if (fragment instanceof MLMainCommunicationFragment) {
            ((MLMainCommunicationFragment) fragment).releaseChatWebViewSurface();
        }
    }

    /**
     * Pops the top page and shows the one beneath it. A stack of fewer than two is left untouched,
     * so the bottom tab is never removed. The pending hideRunnable is cancelled so it cannot hide
     * the portrait grid after the pop.
     */
    public void removeLastFragment() {
        if (mListFragment.size() < 2) return;
        handler.removeCallbacks(hideRunnable);
        Fragment fragmentToRemove = mListFragment.get(mListFragment.size() - 1);
        Fragment fragmentToShow = mListFragment.get(mListFragment.size() - 2);
        transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(fragmentToRemove)
                .show(fragmentToShow)
                .commit();
        mListFragment.remove(mListFragment.size() - 1);
        // Posted so the switch views are raised on a later loop pass, after the commit above has
        // had its turn to run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bringSwitchViewsToFront();
            }
        });
        switchNavUI();
        // In portrait, the nav grid is shown again when the new top fragment's class name contains
        // any entry of DataUtil.getPackName(), and the inner break stops at the first match. The
        // test always reads the top fragment, while the log line names the fragment at position i.
        for (int i = 0; i < mListFragment.size(); i++) {
            for (int j = 0; j < DataUtil.getPackName().size(); j++) {
                if (mListFragment.get(mListFragment.size() - 1).getClass().getName().contains(DataUtil.getPackName().get(j))) {
                    if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        rv_nav.setVisibility(View.VISIBLE);
                    }
                    Log.e("wwwwwwwwww", "removeLastFragment: " + mListFragment.get(i).getClass().getName());
                    break;
                }
            }
        }
    }


    /**
     * Applies the same re-hide rule as onResume while the dialog is collapsed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isDialogVisible) {
            hideDialog();
        }
    }

    /**
     * DialogFragment shows its dialog again each time it starts, so a dialog the user had
     * collapsed is hidden again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isDialogVisible) {
            hideDialog();
        }
    }

    /**
     * Undoes hideDialog. It restores full opacity and touch input before showing the window, then
     * stops the GmtTool monitor and hides the floating balls. It does nothing before
     * onCreateDialog has run; a failure in show() is printed and the rest still runs.
     */
    public void showDialog() {
        if (dialog != null) {
            isDialogVisible = true;
            setupDialogWindow(true);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (maiySDKManager != null) {
                GmtTool.stopMonitor();
                maiySDKManager.hideFloatballs();
            }
        }
    }

    /**
     * onViewCreated hands this value to jumpByFloatToastType, which trims it.
     */
    public void setPendingFloatToastType(String type) {
        this.pendingFloatToastType = type;
    }

    public void setPendingOpenReceiveGoldCoin(boolean pending) {
        this.pendingOpenReceiveGoldCoin = pending;
    }

    /**
     * 跳到福利页-领金币子 Tab
     */
    public void jumpToReceiveGoldCoin() {
        // activity and rootView are both set only after onCreateView, so an earlier request is
        // kept in pendingOpenReceiveGoldCoin. Child tab 2 is the gold-coin tab.
        if (activity != null && rootView != null) {
            openWelfareChildTab(2);
        } else {
            pendingOpenReceiveGoldCoin = true;
        }
    }

    /**
     * Null or empty types are ignored. The trimmed type is stored as pending first and cleared
     * only when the view is ready, so a call made before onCreateView is replayed by
     * onViewCreated. Otherwise overlay pages are popped and the jump runs now.
     */
    public void jumpByFloatToastType(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        String trimmedType = type.trim();
        pendingFloatToastType = trimmedType;
        if (activity != null && rootView != null) {
            pendingFloatToastType = null;
            popOverlayFragments();
            performFloatToastJump(trimmedType);
        }
    }

    /**
     * Unknown types fall back to the welfare main tab, which is index 1 without a custom menu and
     * 2 with one. For example, float_game_sign opens welfare child tab 0 and float_save_card opens
     * the mine tab.
     */
    private void performFloatToastJump(String type) {
        if (type == null) return;
        switch (type.trim()) {
            // 自动领抵用券 -> 福利 -> 列表2
            case "float_auto_voucher":
                openWelfareChildTab(1);
                break;
            // 游戏签到 -> 福利 -> 列表1
            case "float_game_sign":
                openWelfareChildTab(0);
                break;
            // float_daily_sign / float_save_card -> 我的
            case "float_daily_sign":
            case "float_save_card":
                openMineTab();
                break;
            default:
                switchMainTab(diyMenuBean == null ? 1 : 2);
                break;
        }
    }

    /**
     * 弹出二级及深层 Fragment，恢复到第一层主 Tab
     */
    private void popOverlayFragments() {
        // Removes overlay pages from the top in a single transaction until a tab fragment is on
        // top or only one entry is left. For example, [welfare, pageA, pageB] loses pageB and
        // pageA, then welfare is shown and, in portrait, the grid is made visible again. A stack
        // of one or fewer entries returns at once.
        if (mListFragment == null || mListFragment.size() <= 1) return;
        if (getChildFragmentManager() == null) return;
        handler.removeCallbacks(hideRunnable);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        boolean didPop = false;
        while (mListFragment.size() > 1) {
            Fragment top = mListFragment.get(mListFragment.size() - 1);
            if (isMainTabFragment(top)) {
                break;
            }
            ft.remove(top);
            mListFragment.remove(mListFragment.size() - 1);
            didPop = true;
        }
        if (didPop && !mListFragment.isEmpty()) {
            Fragment main = mListFragment.get(mListFragment.size() - 1);
            ft.show(main);
            ft.commitAllowingStateLoss();
            try {
                getChildFragmentManager().executePendingTransactions();
            } catch (Exception ignored) {
            }
            switchNavUI();
            if (rv_nav != null && activity != null
                    && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                rv_nav.setVisibility(View.VISIBLE);
            }
        } else if (didPop) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Compares by identity with the five cached tab fragments, so a page of the same class that is
     * not one of these instances counts as an overlay.
     */
    private boolean isMainTabFragment(Fragment fragment) {
        return fragment == mineFragment
                || fragment == mlWelfareFragment
                || fragment == mlDiyTabFragment
                || fragment == mlMainCommunicationFragment
                || fragment == activityFragment;
    }

    private void openMineTab() {
        switchMainTab(0);
    }

    /**
     * @param childIndex 0-游戏签到 / 1-自动领抵用券 / 2-领金币
     */
    private void openWelfareChildTab(int childIndex) {
        // The child index is handed over three times: as pendingWelfareChildTab while the welfare
        // tab is added or shown, directly after pending transactions run, and in a runnable posted
        // for the next loop pass. pendingWelfareChildTab is then reset to -1 so later plain tab
        // switches do not select the child tab again.
        popOverlayFragments();
        pendingWelfareChildTab = childIndex;
        int welfareIndex = diyMenuBean == null ? 1 : 2;
        switchMainTab(welfareIndex);
        try {
            getChildFragmentManager().executePendingTransactions();
        } catch (Exception ignored) {
        }
        if (mlWelfareFragment != null) {
            mlWelfareFragment.selectChildTab(childIndex);
        }
        pendingWelfareChildTab = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mlWelfareFragment != null) {
                    mlWelfareFragment.selectChildTab(childIndex);
                }
            }
        });
    }

    /**
     * Keeps every existing nav adapter's highlight in step with the tab being opened; adapters of
     * the other orientation are null and skipped.
     */
    private void switchMainTab(int tabIndex) {
        index = tabIndex;
        if (navAdapter != null) navAdapter.updata(tabIndex);
        if (navAdapterLeft != null) navAdapterLeft.updata(tabIndex);
        if (navAdapterRight != null) navAdapterRight.updata(tabIndex);
        setTabSelection(tabIndex);
    }


    /**
     * Collapses without dismissing, and only when the dialog is showing. It clears focus, makes
     * the window fully transparent and lets touches and focus pass through, then hides it.
     * Afterwards the GmtTool monitor restarts, the floating balls return, and EasyWindowManager
     * shows the window tagged MLChatTeamFragment.
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            isDialogVisible = false;
            // 释放焦点
            releaseDialogFocus();

            // 设置窗口属性使其不可触摸和不可获得焦点
            setupDialogWindow(false);

            // 隐藏dialog而不是dismiss
            dialog.hide();

            if (maiySDKManager != null) {
                GmtTool.startMonitor();
                maiySDKManager.showFloatballs();
            }

            EasyWindowManager.showWindowByTag("MLChatTeamFragment");
        }
    }

    /**
     * Same steps as hideDialog without the isShowing check, so they run even when the dialog is
     * already hidden or has never been shown.
     */
    public void hideDialogs() {
        if (dialog != null) {
            isDialogVisible = false;
            // 释放焦点
            releaseDialogFocus();

            // 设置窗口属性使其不可触摸和不可获得焦点
            setupDialogWindow(false);

            // 隐藏dialog而不是dismiss
            dialog.hide();

            if (maiySDKManager != null) {
                GmtTool.startMonitor();
                maiySDKManager.showFloatballs();
            }

            EasyWindowManager.showWindowByTag("MLChatTeamFragment");
        }
    }

    /**
     * Clears focus on the decor view, then on whatever descendant still reports focus.
     */
    private void releaseDialogFocus() {
        if (dialog != null && dialog.getWindow() != null) {
            View decorView = dialog.getWindow().getDecorView();
            if (decorView != null) {
                // 清除焦点
                decorView.clearFocus();

                // 找到当前获得焦点的View并清除其焦点
                View currentFocus = decorView.findFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        }
    }

    /**
     * true clears FLAG_NOT_TOUCHABLE, FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM and sets alpha
     * to 1. false sets all three flags and alpha 0, so the invisible window takes neither touches
     * nor key focus and input goes to the windows below it. The change takes effect only through
     * setAttributes.
     */
    private void setupDialogWindow(boolean isVisible) {
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            if (isVisible) {
                // 显示时：正常状态
                layoutParams.alpha = 1.0f;
                layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                // 隐藏时：不可触摸和获得焦点
                layoutParams.alpha = 0.0f; // 完全透明
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }

            window.setAttributes(layoutParams);
        }
    }

    /**
     * Callers of dismiss() get hideDialog instead, so the fragment and its stacked pages stay
     * alive.
     */
    @Override
    public void dismiss() {
        // 重写dismiss方法，使用hide替代
        hideDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("asasxasxasxa", "onStop: ");
    }

    /**
     * Tears down the whole panel once the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("asasxasxasxa", "onDestroyView: ");
        cleanup();
    }

    /**
     * Removes every added child fragment in one transaction and runs it at once. It then detaches
     * any tab view still attached and drops those tab fields. Finally it cancels hideRunnable,
     * unregisters the display listener and clears the view and adapter references. mListFragment
     * ends as null, so the stack methods cannot run on this instance again; activity and dialog
     * must still be non-null at this point.
     */
    public void cleanup() {
        if (mListFragment != null && getChildFragmentManager() != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : mListFragment) {
                if (fragment != null && fragment.isAdded()) {
                    ft.remove(fragment);
                }
            }
            ft.commitAllowingStateLoss();

            getChildFragmentManager().executePendingTransactions();

            mListFragment.clear();
        }

        if (mineFragment != null && mineFragment.isAdded()) {
            View fragmentView = mineFragment.getView();
            if (fragmentView != null && fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
            mineFragment = null;
        }
        if (mlDiyTabFragment != null && mlDiyTabFragment.isAdded()) {
            View fragmentView = mlDiyTabFragment.getView();
            if (fragmentView != null && fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
            mlDiyTabFragment = null;
        }
        if (mlWelfareFragment != null && mlWelfareFragment.isAdded()) {
            View fragmentView = mlWelfareFragment.getView();
            if (fragmentView != null && fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
            mlWelfareFragment = null;
        }
        if (mlMainCommunicationFragment != null && mlMainCommunicationFragment.isAdded()) {
            View fragmentView = mlMainCommunicationFragment.getView();
            if (fragmentView != null && fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
            mlMainCommunicationFragment = null;
        }

        if (activityFragment != null && activityFragment.isAdded()) {
            View fragmentView = activityFragment.getView();
            if (fragmentView != null && fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
            activityFragment = null;
        }



        handler.removeCallbacks(hideRunnable);
        ((DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(mDisplayListener);
        rl = null;
        ll = null;
        img_switch = null;
        img_emptyGuide = null;
        rv_navLeft = null;
        rv_navRight = null;
        rv_nav = null;
        if (navAdapterLeft != null) {
            navAdapterLeft = null;
        }
        if (navAdapterRight != null) {
            navAdapterRight = null;
        }
        if (navAdapter != null) {
            navAdapter = null;
        }

        mListFragment = null;
        transaction = null;
        // Cancelling ends the dialog for good, unlike the hide paths above; System.gc only
        // requests a collection.
        dialog.cancel();
        System.gc();
    }
}
