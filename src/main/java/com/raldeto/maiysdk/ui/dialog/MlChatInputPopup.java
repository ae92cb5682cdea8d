/*
 * A full-screen chat input popup: it sends the typed text through DataRequestUtil, and on dismiss
 * it hands any unsent draft back through a second callback. The host window is set to
 * SOFT_INPUT_ADJUST_NOTHING, so the popup moves its own content above the keyboard. After onShow,
 * three runnables on a main-looper handler cooperate. One retries opening the keyboard, one arms
 * dismissal after a delay, and one polls keyboard height every 160 ms. That poll, together with
 * onKeyboardHeightChange and the focus listener, shares a set of flags. When a keyboard once
 * confirmed visible goes away, the popup dismisses itself. Every runnable is removed again in
 * onShow, beforeDismiss and onDestroy.
 */
package com.raldeto.maiysdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.raldeto.maiysdk.interfaces.ObjectCallBack;
import com.raldeto.maiysdk.interfaces.OnCallBackListener;
import com.raldeto.maiysdk.util.DataRequestUtil;
import com.raldeto.maiysdk.util.OnNoDoubleClickListener;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.SetThemeColorUtil;
import com.raldeto.maiysdk.util.StringUtil;
import com.raldeto.maiysdk.util.UploadEventUtil;
import com.raldeto.maiysdk.util.xpopup.XPopup;
import com.raldeto.maiysdk.util.xpopup.impl.FullScreenPopupView;
import com.raldeto.maiysdk.util.xpopup.interfaces.XPopupCallback;
import com.raldeto.maiysdk.util.xpopup.util.KeyboardUtils;

public class MlChatInputPopup extends FullScreenPopupView {
    //输入框
    private static final int DOCKED_KEYBOARD_MIN_HEIGHT = 200;
    private static final int KEYBOARD_HIDDEN_MAX_HEIGHT = 80;
    private static final int IME_WATCH_INTERVAL_MS = 160;
    EditText et_window_input;
    Activity activity;
    ObjectCallBack objectCallBack,objectCallBacks;
    String edtContent,tid;
    /**
     * Set after a send completes. beforeDismiss then skips handing the draft back.
     */
    boolean isFaSong=false;
    private final android.os.Handler imeHandler = new android.os.Handler(Looper.getMainLooper());
    private int imeRetryCount = 0;
    private int lastLiftOffset = 0;
    /**
     * Largest docked keyboard height seen since onShow. getKeyboardHeight uses it to tell a real
     * hide from leftover occupied space.
     */
    private int peakKeyboardHeight = 0;
    /**
     * Becomes true once a docked keyboard is seen, or once floating mode is assumed. Hide
     * detection only runs after that.
     */
    private boolean softInputConfirmedVisible = false;
    /**
     * Stays false for the first 480 ms after onShow, so the keyboard not yet being open is not
     * mistaken for it closing.
     */
    private boolean dismissOnKeyboardHideArmed = false;
    /**
     * True when the input is focused but no docked height ever appeared. Hide detection then
     * relies on focus and isAcceptingText instead of height.
     */
    private boolean floatingKeyboardMode = false;
    private int keyboardGonePolls = 0;
    /**
     * Runs once immediately, then reposts itself while imeRetryCount is below 3. That gives four
     * forceShowSoftInput attempts, roughly at 0, 120, 240 and 360 ms.
     */
    private final Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
            if (et_window_input == null || !isShow()) {
                return;
            }
            forceShowSoftInput();
            if (imeRetryCount < 3) {
                imeRetryCount++;
                imeHandler.postDelayed(this, 120);
            }
        }
    };
    private final Runnable armDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissOnKeyboardHideArmed = true;
        }
    };
    private final Runnable watchImeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isShow()) {
                return;
            }
            // Each poll follows the branches in order: docked keyboard seen, floating keyboard
            // assumed, hide detection, or idle. It reposts itself unless it dismissed the popup.
            int keyboardHeight = getKeyboardHeight();
            boolean dockedShowing = keyboardHeight > DOCKED_KEYBOARD_MIN_HEIGHT;
            if (dockedShowing) {
                softInputConfirmedVisible = true;
                floatingKeyboardMode = false;
                peakKeyboardHeight = Math.max(peakKeyboardHeight, keyboardHeight);
                keyboardGonePolls = 0;
                liftAboveKeyboard(keyboardHeight);
            } else if (isInputFocused() && dismissOnKeyboardHideArmed && !softInputConfirmedVisible
                    && imeRetryCount >= 3) {
                floatingKeyboardMode = true;
                softInputConfirmedVisible = true;
                keyboardGonePolls = 0;
                liftAboveKeyboard(0);
            } else if (softInputConfirmedVisible && dismissOnKeyboardHideArmed) {
                if (floatingKeyboardMode) {
                    if (!isInputFocused() || !isAcceptingText()) {
                        keyboardGonePolls++;
                    } else {
                        keyboardGonePolls = 0;
                    }
                } else if (keyboardHeight < KEYBOARD_HIDDEN_MAX_HEIGHT) {
                    keyboardGonePolls++;
                    liftAboveKeyboard(0);
                } else {
                    keyboardGonePolls = 0;
                    liftAboveKeyboard(keyboardHeight);
                }
                // Two consecutive "gone" polls, about 320 ms apart, are required before
                // dismissing. A single transient reading does not close the popup.
                if (keyboardGonePolls >= 2) {
                    dismissByKeyboardHidden();
                    return;
                }
            } else {
                if (dockedShowing) {
                    liftAboveKeyboard(keyboardHeight);
                }
                keyboardGonePolls = 0;
            }
            imeHandler.postDelayed(this, IME_WATCH_INTERVAL_MS);
        }
    };
    public static MlChatInputPopup show(Activity activity, String tid,String edtContent, ObjectCallBack objectCallBack, ObjectCallBack objectCallBacks, XPopupCallback xPopupCallback){
        // moveUpToKeyboard is off because liftAboveKeyboard does the moving. isDestroyOnDismiss
        // means the instance is not reused after dismiss.
        return (MlChatInputPopup) new XPopup.Builder(activity)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false).hasStatusBar(true).hasShadowBg(false).autoOpenSoftInput(true).hasNavigationBar(true)
                .autoFocusEditText(true)
                .setPopupCallback(xPopupCallback)
                .asCustom(new MlChatInputPopup(activity,tid, edtContent,objectCallBack,objectCallBacks)).show();
    }

    public MlChatInputPopup(Activity context,String tid, String edtContent, ObjectCallBack objectCallBack, ObjectCallBack objectCallBacks) {
        super(context);
        this.activity = context;
        this.objectCallBack=objectCallBack;
        this.objectCallBacks=objectCallBacks;
        this.tid=tid;
        this.edtContent=edtContent;
    }
    @Override
    protected int getImplLayoutId() {
        //返回的是实现类的布局，而不是弹窗类的布局
        return ResourceUtil.getLayoutId(activity, "ml_window_input");
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        et_window_input=findViewById(ResourceUtil.getId(activity,"et_window_input"));
        TextView tv_fasong=findViewById(ResourceUtil.getId(activity,"tv_fasong"));
        SetThemeColorUtil.setCircle(activity,tv_fasong);
        if (!StringUtil.isEmpty(edtContent)){
            et_window_input.setText(edtContent);
            et_window_input.setSelection(et_window_input.getText().length());
        }
        et_window_input.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                forceShowSoftInput();
            }
        });
        et_window_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus is lost after the keyboard was confirmed, the poll is rescheduled to
                // run in 80 ms instead of waiting up to 160 ms.
                if (!hasFocus && dismissOnKeyboardHideArmed && softInputConfirmedVisible && isShow()) {
                    imeHandler.removeCallbacks(watchImeRunnable);
                    imeHandler.postDelayed(watchImeRunnable, 80);
                }
            }
        });
        tv_fasong.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The event is logged before the empty check, so empty send attempts are logged
                // too.
                UploadEventUtil.getInstance(activity).createEvents("D-1-2");
                edtContent=et_window_input.getText().toString();
                if(StringUtil.isEmpty(edtContent)){
                    Toast.makeText(activity,"请输入群聊内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                //同步发言
                DataRequestUtil.getInstance(activity).sendMsg(tid, edtContent, new OnCallBackListener() {
                    @Override
                    public void callBack(Object object) {
                        if(objectCallBack!=null){
                            objectCallBack.getCallBack(object);
                        }
                        // The field and draft are cleared only when sendMsg's callback fires, so
                        // text stays in place until then.
                        et_window_input.setText("");
                        edtContent="";
                        isFaSong=true;
                    }
                });
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
        setHostSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // All flags reset here, so each show starts the open, arm and watch cycle from scratch.
        // Stale callbacks from an earlier show are removed before new ones are posted.
        liftAboveKeyboard(0);
        imeRetryCount = 0;
        lastLiftOffset = 0;
        peakKeyboardHeight = 0;
        softInputConfirmedVisible = false;
        dismissOnKeyboardHideArmed = false;
        floatingKeyboardMode = false;
        keyboardGonePolls = 0;
        imeHandler.removeCallbacks(showImeRunnable);
        imeHandler.removeCallbacks(armDismissRunnable);
        imeHandler.removeCallbacks(watchImeRunnable);
        imeHandler.post(showImeRunnable);
        imeHandler.postDelayed(armDismissRunnable, 480);
        imeHandler.postDelayed(watchImeRunnable, 120);
    }

    @Override
    protected void onKeyboardHeightChange(int height) {
        super.onKeyboardHeightChange(height);
        // Mirrors the poll's docked branch for pushed height changes. A low height dismisses
        // immediately, without the two-poll wait, but floating mode is left to the poll's focus
        // checks.
        if (height > DOCKED_KEYBOARD_MIN_HEIGHT) {
            softInputConfirmedVisible = true;
            floatingKeyboardMode = false;
            peakKeyboardHeight = Math.max(peakKeyboardHeight, height);
            keyboardGonePolls = 0;
            liftAboveKeyboard(height);
        } else if (dismissOnKeyboardHideArmed && softInputConfirmedVisible
                && !floatingKeyboardMode && height < KEYBOARD_HIDDEN_MAX_HEIGHT) {
            liftAboveKeyboard(0);
            dismissByKeyboardHidden();
        }
    }

    private void dismissByKeyboardHidden() {
        imeHandler.removeCallbacks(watchImeRunnable);
        imeHandler.removeCallbacks(showImeRunnable);
        liftAboveKeyboard(0);
        if (isShow()) {
            dismiss();
        }
    }

    private void setHostSoftInputMode(int adjustMode) {
        Window window = getHostWindow();
        if (window != null) {
            window.setSoftInputMode(adjustMode);
        }
    }

    /**
     * Only a signal above 200 lifts the content. Example: the input bar's screen top is 1500 while
     * the content is translated by -300, so its natural top is 1800. With a bar height of 120 the
     * natural bottom is 1920. A visible frame bottom of 1400 gives an offset of 520, which is kept
     * if the signal is 700 but capped to 400 if the signal is 400. Negative offsets become 0.
     */
    private void liftAboveKeyboard(int keyboardHeightSignal) {
        View content = getPopupContentView();
        View inputBar = getPopupImplView();
        if (content == null ) {
            return;
        }
        int targetOffset = 0;
        if (keyboardHeightSignal > DOCKED_KEYBOARD_MIN_HEIGHT && inputBar != null && inputBar.getHeight() > 0) {
            Rect frame = getVisibleFrameForAlign();
            int[] loc = new int[2];
            inputBar.getLocationOnScreen(loc);
            // The current translation is subtracted so the result is measured from the
            // untranslated position and does not grow with each lift.
            int inputBottomNatural = loc[1] - (int) content.getTranslationY() + inputBar.getHeight();
            targetOffset = inputBottomNatural - frame.bottom;
            if (targetOffset < 0) {
                targetOffset = 0;
            }
            if (targetOffset > keyboardHeightSignal) {
                targetOffset = keyboardHeightSignal;
            }
        }
        // Returning on an unchanged offset keeps every 160 ms poll from cancelling and restarting
        // the animation.
        if (targetOffset == lastLiftOffset) {
            return;
        }
        lastLiftOffset = targetOffset;
        content.animate().cancel();
        if (targetOffset == 0) {
            content.setTranslationY(0);
            // A zero offset snaps back without animation and clears the inherited hasMoveUp flag.
            // Any other offset animates over 120 ms and sets it.
            hasMoveUp = false;
        } else {
            content.animate()
                    .translationY(-targetOffset)
                    .setDuration(120)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            hasMoveUp = true;
        }
    }
    private int getKeyboardHeight() {
        int ime = getImeInsetBottom();
        int occupy = getVisibleOccupyHeight();
        // Example: with a peak of 900, an IME inset of 0 and an occupied height of 300 (under
        // 450), the result is 0 and the keyboard counts as closed. An inset of 850 returns 850. An
        // inset of 0 with 150 occupied returns 150.
        if (softInputConfirmedVisible && !floatingKeyboardMode
                && peakKeyboardHeight > DOCKED_KEYBOARD_MIN_HEIGHT
                && ime == 0 && occupy < peakKeyboardHeight / 2) {
            return 0;
        }
        if (ime > DOCKED_KEYBOARD_MIN_HEIGHT) {
            return ime;
        }
        return Math.max(ime, occupy);
    }
    private int getImeInsetBottom() {
        int ime = 0;
        WindowInsetsCompat activityInsets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        if (activityInsets != null) {
            // Takes the larger IME bottom inset of the activity window and the popup's host
            // window, because either may be the one reporting the keyboard.
            ime = Math.max(ime, activityInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
        }
        Window window = getHostWindow();
        if (window != null) {
            WindowInsetsCompat hostInsets = ViewCompat.getRootWindowInsets(window.getDecorView());
            if (hostInsets != null) {
                ime = Math.max(ime, hostInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            }
        }
        return ime;
    }
    /**
     * Returns the host window's frame when the activity frame is empty or reaches lower. Example:
     * an activity bottom of 2200 against a host bottom of 1400 returns the host frame. An empty
     * host frame always falls back to the activity frame.
     */
    private Rect getVisibleFrameForAlign() {
        Rect activityFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(activityFrame);
        Window window = getHostWindow();
        if (window == null) {
            return activityFrame;
        }
        Rect hostFrame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(hostFrame);
        if (hostFrame.height() <= 0) {
            return activityFrame;
        }
        if (activityFrame.height() <= 0 || activityFrame.bottom > hostFrame.bottom) {
            return hostFrame;
        }
        return activityFrame;
    }
    private int getVisibleOccupyHeight() {
        Rect frame = getVisibleFrameForAlign();
        View activityDecor = activity.getWindow().getDecorView();
        // Occupied height is the root view height minus the visible bottom, clamped at 0. The
        // larger of the activity-based and host-based values is used.
        int byActivity = Math.max(0, activityDecor.getRootView().getHeight() - frame.bottom);
        Window window = getHostWindow();
        if (window == null) {
            return byActivity;
        }
        View hostDecor = window.getDecorView();
        int byHost = Math.max(0, hostDecor.getHeight() - frame.bottom);
        return Math.max(byActivity, byHost);
    }
    private boolean isInputFocused() {
        return et_window_input != null && et_window_input.hasFocus();
    }

    private boolean isAcceptingText() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isAcceptingText();
    }

    private void forceShowSoftInput() {
        if (et_window_input == null) {
            return;
        }
        et_window_input.setFocusable(true);
        et_window_input.setFocusableInTouchMode(true);
        et_window_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT goes through InputMethodManager. KeyboardUtils is used only if the
            // service is unavailable.
            imm.showSoftInput(et_window_input, InputMethodManager.SHOW_IMPLICIT);
        } else {
            KeyboardUtils.showSoftInput(et_window_input);
        }
    }

    @Override
    protected void beforeDismiss() {
        // Pending callbacks are removed first, so no poll or retry can run against a popup that is
        // closing.
        imeHandler.removeCallbacks(showImeRunnable);
        imeHandler.removeCallbacks(armDismissRunnable);
        imeHandler.removeCallbacks(watchImeRunnable);
        liftAboveKeyboard(0);
        KeyboardUtils.hideSoftInput(this);
        super.beforeDismiss();
        // The draft is handed back only if no send completed during this popup's life, and only
        // when the callback and field exist.
        if(!isFaSong){
            if(objectCallBacks!=null&&et_window_input!=null){
                edtContent=et_window_input.getText().toString();
                objectCallBacks.getCallBack(edtContent);
            }
        }
    }

    @Override
    public void onDestroy() {
        imeHandler.removeCallbacks(showImeRunnable);
        imeHandler.removeCallbacks(armDismissRunnable);
        imeHandler.removeCallbacks(watchImeRunnable);
        super.onDestroy();
    }



}
