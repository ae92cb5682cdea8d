// Stand-in for the EasyWindow floating-window library's draggable rule base: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.window.draggable;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldeto.maiysdk.util.window.EasyWindow;

/**
 * Gets the window root's touches (through onTouch, called by the window). A gesture that starts on a
 * view that consumes touches (isViewNeedConsumeTouchEvent) is left to that view; the others go to
 * onDragWindow, and while it returns true the window's children lose the gesture.
 */
public abstract class AbstractWindowDraggableRule implements View.OnTouchListener {

    private EasyWindow<?> mEasyWindow;
    private ViewGroup mRootLayout;
    private boolean mGestureLeftToView;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mWindowLocationX;
    protected int mWindowLocationY;
    private int mWindowViewWidth;
    private int mWindowViewHeight;

    public void start(EasyWindow<?> easyWindow) {
        mEasyWindow = easyWindow;
        refreshWindowInfo();
        refreshPhysicalScreenSize();
        refreshLocationCoordinate();
    }

    public EasyWindow<?> getEasyWindow() {
        return mEasyWindow;
    }

    public boolean isTouchMoving() {
        return false;
    }

    /** Returns true while the gesture moves the window. */
    public abstract boolean onDragWindow(EasyWindow<?> easyWindow, ViewGroup windowRootLayout, MotionEvent event);

    /** Views whose touches are theirs, not a drag: clickable ones and text fields. */
    protected boolean isViewNeedConsumeTouchEvent(View view) {
        return view.isClickable() || view.isLongClickable() || view instanceof EditText;
    }

    @Override
    public boolean onTouch(View root, MotionEvent event) {
        if (mEasyWindow == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureLeftToView = hitsConsumingView((ViewGroup) root, event.getX(), event.getY());
        }
        return !mGestureLeftToView && onDragWindow(mEasyWindow, (ViewGroup) root, event);
    }

    private boolean hitsConsumingView(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float cx = x + group.getScrollX() - child.getX();
            float cy = y + group.getScrollY() - child.getY();
            if (child.getVisibility() != View.VISIBLE || cx < 0 || cy < 0
                    || cx >= child.getWidth() || cy >= child.getHeight()) {
                continue;
            }
            // The topmost child under the point decides.
            return isViewNeedConsumeTouchEvent(child)
                    || (child instanceof ViewGroup && hitsConsumingView((ViewGroup) child, cx, cy));
        }
        return false;
    }

    public void refreshWindowInfo() {
        View content = mEasyWindow.getContentView();
        mRootLayout = content != null ? (ViewGroup) content.getParent() : null;
        mWindowViewWidth = mRootLayout != null ? mRootLayout.getWidth() : 0;
        mWindowViewHeight = mRootLayout != null ? mRootLayout.getHeight() : 0;
    }

    public void refreshPhysicalScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        mEasyWindow.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    public void refreshLocationCoordinate() {
        if (mRootLayout != null) {
            int[] location = new int[2];
            mRootLayout.getLocationOnScreen(location);
            mWindowLocationX = location[0];
            mWindowLocationY = location[1];
        }
    }

    public int getWindowViewWidth() {
        return mWindowViewWidth;
    }

    public int getWindowViewHeight() {
        return mWindowViewHeight;
    }

    public ViewGroup getRootLayout() {
        return mRootLayout;
    }
}
