/*
 * Moves the chat window with the finger and keeps its top-left corner clamped inside the screen. A
 * touch only becomes a drag once it passes the system touch slop. Each position is computed from
 * the window's coordinates and the finger's raw position at ACTION_DOWN, not from the previous
 * move. onDragWindow returns true for events that belong to a drag, and isTouchMoving reports the
 * same state.
 */
package com.raldeto.maiysdk.util.window.draggable;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.raldeto.maiysdk.util.window.EasyWindow;

/**
 * 聊天小窗拖动规则：窗口跟随手指移动，并限制在屏幕内。
 */
public class ChatMessageDraggable extends AbstractWindowDraggableRule {

    private float downRawX;
    private float downRawY;
    /**
     * Window x and y at touch down; each move's offset is added to these.
     */
    private int downX;
    private int downY;
    private boolean isMoving;

    @Override
    public boolean isTouchMoving() {
        return isMoving;
    }

    @Override
    public boolean onDragWindow(EasyWindow<?> easyWindow, ViewGroup windowRootLayout, MotionEvent event) {
        WindowManager.LayoutParams params = easyWindow.getWindowParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshes the window and screen sizes so the clamp bounds use current values.
                refreshWindowInfo();
                refreshPhysicalScreenSize();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                isMoving = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // A move shorter than the touch slop is still a tap.
                if (!isMoving && Math.hypot(dx, dy) < ViewConfiguration.get(easyWindow.getContext()).getScaledTouchSlop()) {
                    return false;
                }
                isMoving = true;
                // x/y are the window's left and top edges (TOP|START), kept inside the screen.
                int x = clamp(Math.round(downX + dx), mScreenWidth - getWindowViewWidth());
                int y = clamp(Math.round(downY + dy), mScreenHeight - getWindowViewHeight());
                easyWindow.setWindowLocation(Gravity.TOP | Gravity.START, x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasMoving = isMoving;
                isMoving = false;
                // Reports whether the gesture was a drag, then clears the flag for the next touch.
                return wasMoving;
            default:
                return isMoving;
        }
    }

    /**
     * If max is negative because the window is larger than the screen, max(0, …) wins and the
     * result is 0.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
