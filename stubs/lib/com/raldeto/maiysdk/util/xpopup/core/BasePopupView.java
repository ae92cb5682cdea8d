// Stand-in for the XPopup popup library's popup base: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.raldeto.maiysdk.util.xpopup.interfaces.XPopupCallback;

/**
 * A view laid full screen over the activity's content (android.R.id.content). It is its own content:
 * the impl layout is inflated into it once, on the first show (onCreate).
 */
public abstract class BasePopupView extends FrameLayout {

    /** Set by XPopup.Builder. */
    public boolean isDestroyOnDismiss;
    /** Set by XPopup.Builder. */
    public XPopupCallback popupCallback;
    /** True while the subclass has lifted its content above the keyboard. */
    protected boolean hasMoveUp;
    private boolean isCreated;
    private boolean isShowing;
    private int keyboardHeight;

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        // The keyboard height comes with the IME insets (androidx's listener: the View one is a member type here).
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (height != keyboardHeight && isShowing) {
                    keyboardHeight = height;
                    onKeyboardHeightChange(height);
                    if (popupCallback != null) {
                        popupCallback.onKeyBoardStateChanged(BasePopupView.this, height);
                    }
                }
                return ViewCompat.onApplyWindowInsets(v, insets);
            }
        });
    }

    public BasePopupView show() {
        if (isShowing) {
            return this;
        }
        if (!isCreated) {
            isCreated = true;
            onCreate();
            if (popupCallback != null) {
                popupCallback.onCreated(this);
            }
        }
        if (popupCallback != null) {
            popupCallback.beforeShow(this);
        }
        ViewGroup content = getActivity().findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isShowing = true;
        keyboardHeight = 0;
        requestFocus();
        onShow();
        if (popupCallback != null) {
            popupCallback.onShow(this);
        }
        return this;
    }

    public void dismiss() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        beforeDismiss();
        if (popupCallback != null) {
            popupCallback.beforeDismiss(this);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (popupCallback != null) {
            popupCallback.onDismiss(this);
        }
        if (isDestroyOnDismiss) {
            onDestroy();
        }
    }

    public boolean isShow() {
        return isShowing;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void beforeDismiss() {
    }

    public void onDestroy() {
        popupCallback = null;
    }

    protected void onKeyboardHeightChange(int height) {
    }

    /** The view holding the impl layout: the popup itself. */
    public View getPopupContentView() {
        return this;
    }

    /** The inflated impl layout. */
    public View getPopupImplView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public Window getHostWindow() {
        return getActivity().getWindow();
    }

    /** Back closes the popup unless the callback handles it. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || !isShowing) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP
                && (popupCallback == null || !popupCallback.onBackPressed(this))) {
            dismiss();
        }
        return true;
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }
}
