/*
 * Resizes a floating EasyWindow when the user drags one of two bottom corner views, keeping the
 * height-to-width ratio of the 220x270 dp base size and leaving the top edge and the opposite side
 * in place. The corner touch listener drives each gesture. ACTION_DOWN refreshes window data and
 * calls beginScale, which records the starting size and the pinned edges. Each ACTION_MOVE goes
 * through applyLiveScale, which clamps the size to limits from ensureMetrics and to the screen,
 * and applyAnchoredBounds writes it to the WindowManager. ACTION_UP or ACTION_CANCEL calls
 * finishScale. isScaling, activeCorner and the lastApplied fields carry state between these steps,
 * and contentScaleForWidth turns a window width into a clamped content scale.
 */
package com.raldeto.maiysdk.util.window.draggable;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.raldeto.maiysdk.interfaces.ObjectCallBack;
import com.raldeto.maiysdk.util.DisplayUtil;
import com.raldeto.maiysdk.util.ResourceUtil;
import com.raldeto.maiysdk.util.window.EasyWindow;

/**
 * 窗口缩放规则：拖动左下/右下角标，按固定宽高比缩放窗口，
 * 对侧边界与上边界保持不动。
 */
public class ResizeDraggable extends AbstractWindowDraggableRule {

    /**
     * The base size fixes both the aspect ratio (270/220, about 1.227) and the window width at
     * which contentScaleForWidth returns a raw scale of 1.
     */
    private static final int BASE_WIDTH_DP = 220;
    private static final int BASE_HEIGHT_DP = 270;

    /**
     * Portrait ratios apply to the window width and landscape ratios to the window height, both as
     * fractions of the screen's short side.
     */
    private static final float PORTRAIT_WIDTH_MIN_RATIO = 0.45f;
    private static final float PORTRAIT_WIDTH_MAX_RATIO = 0.85f;
    private static final float LAND_HEIGHT_MIN_RATIO = 0.6f;
    private static final float LAND_HEIGHT_MAX_RATIO = 0.9f;

    /**
     * Values stored in activeCorner; CORNER_NONE means no corner gesture is in progress.
     */
    private static final int CORNER_NONE = 0;
    private static final int CORNER_BOTTOM_LEFT = 1;
    private static final int CORNER_BOTTOM_RIGHT = 2;

    /**
     * May be null when the one-argument constructor is used; it is invoked with the window when
     * the content scale changes during a drag and once more at the end.
     */
    private final ObjectCallBack liveContentScaleCallBack;
    private final ObjectCallBack finishCallBack;

    /**
     * Filled lazily from a caller's context or from the attached window, whichever is seen first.
     */
    private Context mContext;

    /**
     * baseWidthPx of 0 or less means the pixel metrics are not computed yet; start resets it to 0
     * to force a fresh computation.
     */
    private int baseWidthPx;
    private int baseHeightPx;
    private float aspectRatio;

    private int minWidth;
    private int maxWidth;
    private int maxHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * True from a successful beginScale until finishScale, and reported by isTouchMoving.
     */
    private boolean isScaling;

    private int initialWidth;
    private int initialHeight;

    private int fixedParamsLeft;   // 窗口左边界（固定）
    private int fixedParamsRight;  // 窗口右边界（固定）
    private int fixedParamsTop;    // 窗口上边界（固定）

    /**
     * -1 is a "nothing applied" marker that finishScale checks for.
     */
    private int lastAppliedWidth = -1;
    private int lastAppliedHeight = -1;
    private float lastLiveContentScale = -1f;
    private int lastAppliedX;
    private int lastAppliedY;
    private float downRawX;
    private float downRawY;

    private int scaleBodyId;
    private int activeCorner = CORNER_NONE;
    private int cornerLeftId;
    private int cornerRightId;

    public ResizeDraggable(ObjectCallBack liveContentScaleCallBack, ObjectCallBack finishCallBack) {
        this.liveContentScaleCallBack = liveContentScaleCallBack;
        this.finishCallBack = finishCallBack;
    }

    public ResizeDraggable(ObjectCallBack finishCallBack) {
        this(null, finishCallBack);
    }

    @Override
    public boolean isTouchMoving() {
        return isScaling;
    }

    /**
     * Relies on a context already stored or on the attached window; with neither it returns 1.
     */
    public float contentScaleForWidth(int windowWidthPx) {
        return contentScaleForWidth(null, windowWidthPx);
    }

    /**
     * Example at density 2 in portrait with a 1080 px short side: baseWidthPx 440 and minWidth
     * round(1080*0.45)=486, so the minimum scale is about 1.10. A width of 400 gives 0.909, which
     * is raised to 1.10, and a width of 600 gives 1.36, which is cut to 1.15. The cap is applied
     * after the floor, so it wins when the floor is above 1.15.
     */
    public float contentScaleForWidth(Context context, int windowWidthPx) {
        if (mContext == null && context != null) {
            mContext = context;
        }
        ensureMetrics();
        if (baseWidthPx <= 0) {
            return 1f;
        }
        float rawScale = windowWidthPx * 1f / baseWidthPx;
        // minWidth is still 0 before any metrics run, so a fixed 0.75 floor is used.
        float minScale = (minWidth > 0) ? (minWidth * 1f / baseWidthPx) : 0.75f;
        if (rawScale < minScale) {
            rawScale = minScale;
        }

        float maxScale = 1.15f;
        if (rawScale > maxScale) {
            rawScale = maxScale;
        }
        return rawScale;
    }

    /**
     * Pixel base sizes are computed once, but screen size and limits are recomputed on every call,
     * so a rotation between gestures yields new bounds.
     */
    private void ensureMetrics() {
        if (mContext == null) {
            EasyWindow<?> easyWindow = getEasyWindow();
            if (easyWindow != null) {
                mContext = easyWindow.getContext();
            }
        }
        if (mContext == null) {
            return;
        }
        if (baseWidthPx <= 0) {
            baseWidthPx = DisplayUtil.dip2px(mContext, BASE_WIDTH_DP);
            baseHeightPx = DisplayUtil.dip2px(mContext, BASE_HEIGHT_DP);
            aspectRatio = baseHeightPx * 1f / Math.max(1, baseWidthPx);
        }

        screenWidth = Math.max(1, DisplayUtil.getScreenWidth(mContext));
        screenHeight = Math.max(1, DisplayUtil.getScreenHeight(mContext));
        int shortSide = Math.min(screenWidth, screenHeight);
        // The screen counts as landscape if it is wider than tall or the configuration says
        // landscape.
        boolean landscape = screenWidth > screenHeight || mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The floor on the ratio keeps the divisions below from dividing by zero.
        float ratio = Math.max(0.01f, aspectRatio);

        // Example for a 2400x1080 screen at density 2: heights 648 to 972, with ratio 540/440
        // giving widths round(648/1.227)=528 to round(972/1.227)=792, so the window stays
        // portrait-shaped.
        if (landscape) {
            // 横屏仍保持竖屏窗口：高度限制在屏幕短边的 60%~90%
            int minHeight = Math.round(shortSide * LAND_HEIGHT_MIN_RATIO);
            int maxH = Math.round(shortSide * LAND_HEIGHT_MAX_RATIO);
            if (minHeight > maxH) {
                minHeight = maxH;
            }
            minWidth = Math.max(1, Math.round(minHeight / ratio));
            maxWidth = Math.max(minWidth, Math.round(maxH / ratio));
            if (maxWidth > screenWidth) {
                maxWidth = screenWidth;
                maxH = Math.round(maxWidth * ratio);
            }
            maxHeight = maxH;
            if (minWidth > maxWidth) {
                minWidth = maxWidth;
            }
        } else {
            // 竖屏：限制宽度上下限，防止拖到太窄或太宽
            minWidth = Math.round(shortSide * PORTRAIT_WIDTH_MIN_RATIO);
            maxWidth = Math.round(shortSide * PORTRAIT_WIDTH_MAX_RATIO);
            if (minWidth > maxWidth) {
                minWidth = maxWidth;
            }
            maxHeight = Math.round(maxWidth * ratio);
            if (maxHeight > screenHeight) {
                maxHeight = screenHeight;
                maxWidth = Math.max(minWidth, Math.round(maxHeight / ratio));
            }
        }

        // Keeps minWidth strictly below maxWidth whenever maxWidth is above 1, and falls back to
        // base sizes if the limits came out below 1.
        if (minWidth >= maxWidth) {
            minWidth = Math.max(1, maxWidth - 1);
        }
        if (maxWidth < 1) {
            maxWidth = Math.max(1, baseWidthPx);
            minWidth = Math.max(1, Math.min(minWidth, maxWidth));
        }
        if (maxHeight < 1) {
            maxHeight = Math.max(1, Math.round(maxWidth * ratio));
        }
    }

    @Override
    public void start(EasyWindow<?> easyWindow) {
        super.start(easyWindow);
        mContext = easyWindow.getContext();
        baseWidthPx = 0;
        ensureMetrics();
        scaleBodyId = ResourceUtil.getId(mContext, "fl_scale_body");
        // 左下、右下两个缩放角标
        cornerLeftId = ResourceUtil.getId(mContext, "drag_bottom_left");
        cornerRightId = ResourceUtil.getId(mContext, "drag_bottom_right");
        // 角标用 OnTouchListener 识别起手
        prepareCornerView(easyWindow, cornerLeftId);
        prepareCornerView(easyWindow, cornerRightId);
        View tvInput = easyWindow.findViewById(ResourceUtil.getId(mContext, "tv_input"));
        if (tvInput != null) {
        tvInput.setClickable(false);
        tvInput.setEnabled(false);
        }
    }
    /**
     * A corner view that is not found is skipped; a found one is made visible, transparent,
     * clickable and brought in front of its siblings so it receives touches.
     */
    private void prepareCornerView(EasyWindow<?> easyWindow, int viewId) {
        View corner = easyWindow.findViewById(viewId);
        if (corner == null) {
            return;
        }
        corner.setBackgroundColor(Color.TRANSPARENT);
        corner.setClickable(true);
        corner.setFocusable(true);
        corner.setVisibility(View.VISIBLE);
        corner.setOnTouchListener(cornerTouchListener);
        corner.bringToFront();
    }

    /**
     * ACTION_DOWN returns true only if beginScale accepts the gesture, which is what lets the
     * later move and up events reach this listener; those are handled only while a corner scale is
     * active.
     */
    private final View.OnTouchListener cornerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EasyWindow<?> easyWindow = getEasyWindow();
            if (easyWindow == null) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // 起手时同步窗口/坐标，保证 fixedParams 正确
                refreshWindowInfo();
                refreshPhysicalScreenSize();
                refreshLocationCoordinate();
                return beginScale(easyWindow, v, event.getRawX(), event.getRawY());
            }
            if (activeCorner != CORNER_NONE && isScaling) {
                if (action == MotionEvent.ACTION_MOVE) {
                    applyLiveScale(easyWindow, event.getRawX(), event.getRawY());
                    return true;
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    finishScale(easyWindow);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Undoes any view scaling on fl_scale_body and makes it match its parent, so the body follows
     * the window size. If the cached id no longer finds the view, the id is looked up once more.
     */
    private void ensureBodyFillWindow(EasyWindow<?> easyWindow) {
        View body = null;
        if (scaleBodyId != 0) {
            body = easyWindow.findViewById(scaleBodyId);
        }
        if (body == null && mContext != null) {
            scaleBodyId = ResourceUtil.getId(mContext, "fl_scale_body");
            if (scaleBodyId != 0) {
                body = easyWindow.findViewById(scaleBodyId);
            }
        }
        if (body == null) {
            return;
        }
        body.setScaleX(1f);
        body.setScaleY(1f);
        body.setLayerType(View.LAYER_TYPE_NONE, null);
        ViewGroup.LayoutParams blp = body.getLayoutParams();
        if (blp != null) {
            blp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            blp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            body.setLayoutParams(blp);
        }
    }

    @Override
    public boolean onDragWindow(EasyWindow<?> easyWindow, ViewGroup windowRootLayout, MotionEvent event) {
        // 缩放由角标的触摸监听处理，窗口本身不拖动
        return false;
    }

    @Override
    protected boolean isViewNeedConsumeTouchEvent(View view) {
        int id = view.getId();
        if (id != View.NO_ID && (id == cornerLeftId || id == cornerRightId)) {
            return view.getVisibility() == View.VISIBLE && view.isEnabled();
        }
        return super.isViewNeedConsumeTouchEvent(view);
    }

    /**
     * Returns false for a view that is neither corner or when the window has no params, so the
     * touch is not claimed.
     */
    private boolean beginScale(EasyWindow<?> easyWindow, View cornerView, float rawX, float rawY) {
        int id = cornerView.getId();
        if (id == cornerLeftId) {
            activeCorner = CORNER_BOTTOM_LEFT;
        } else if (id == cornerRightId) {
            activeCorner = CORNER_BOTTOM_RIGHT;
        } else {
            activeCorner = CORNER_NONE;
            return false;
        }

        ensureMetrics();
        WindowManager.LayoutParams wp = easyWindow.getWindowParams();
        if (wp == null) {
            return false;
        }

        int viewW = Math.max(1, getWindowViewWidth());
        int viewH = Math.max(1, getWindowViewHeight());
        // A width or height of 0 or less (such as WRAP_CONTENT) is replaced by the measured view
        // size and written back, so the size math below always works in real pixels.
        initialWidth = wp.width > 0 ? wp.width : viewW;
        initialHeight = wp.height > 0 ? wp.height : viewH;
        if (wp.width <= 0 || wp.height <= 0) {
            wp.width = initialWidth;
            wp.height = initialHeight;
            easyWindow.setWindowSize(initialWidth, initialHeight);
        }

        // Example: x=100 with width 486 pins the left edge at 100 and the right edge at 586.
        fixedParamsLeft = wp.x;
        fixedParamsTop = wp.y;
        fixedParamsRight = wp.x + initialWidth;

        downRawX = rawX;
        downRawY = rawY;
        lastAppliedWidth = initialWidth;
        lastAppliedHeight = initialHeight;
        lastAppliedX = wp.x;
        lastAppliedY = wp.y;
        // Sets the baseline so the first move fires the live callback only if the scale actually
        // changes.
        lastLiveContentScale = contentScaleForWidth(initialWidth);
        isScaling = true;
        ensureBodyFillWindow(easyWindow);
        cornerView.bringToFront();
        return true;
    }

    /**
     * Example for the bottom-right corner starting at 486x596 with dx=+100 and dy=+50: scaleX is
     * 586/486≈1.206 and scaleY is 646/596≈1.084, giving an average of about 1.145. That yields
     * width round(486*1.145)=556 and height round(556*1.227)=682, before the screen clamps below
     * are applied.
     */
    private void applyLiveScale(EasyWindow<?> easyWindow, float rawX, float rawY) {
        float dx = rawX - downRawX;
        float dy = rawY - downRawY;

        // 左下：向左拖为放大；右下：向右拖为放大
        float scaleX;
        if (activeCorner == CORNER_BOTTOM_RIGHT) {
            scaleX = (initialWidth + dx) / Math.max(1f, initialWidth);
        } else {
            scaleX = (initialWidth - dx) / Math.max(1f, initialWidth);
        }
        float scaleY = (initialHeight + dy) / Math.max(1f, initialHeight);
        float scale = (scaleX + scaleY) * 0.5f;
        // The floor stops a far inward drag from producing a zero or negative size.
        if (scale < 0.01f) {
            scale = 0.01f;
        }

        int newWidth = Math.round(initialWidth * scale);
        newWidth = Math.max(minWidth, Math.min(newWidth, maxWidth));
        int newHeight = Math.round(newWidth * aspectRatio);

        // When the aspect height passes maxHeight, the width is derived from maxHeight instead and
        // clamped again.
        if (newHeight > maxHeight) {
            newWidth = Math.round(maxHeight / aspectRatio);
            newWidth = Math.max(minWidth, Math.min(newWidth, maxWidth));
            newHeight = Math.round(newWidth * aspectRatio);
        }

        int newX;
        int newY = fixedParamsTop;

        if (activeCorner == CORNER_BOTTOM_RIGHT) {
            // The right edge grows toward the screen's right side, so the width is capped at the
            // room left of the pinned left edge, with a negative left treated as 0.
            int maxColumnWidth = Math.max(minWidth, Math.min(maxWidth, screenWidth - Math.max(fixedParamsLeft, 0)));
            if (newWidth > maxColumnWidth) {
                newWidth = maxColumnWidth;
                newHeight = Math.round(newWidth * aspectRatio);
            }
            newX = fixedParamsLeft;
        } else {
            // The left edge grows toward x=0, so the width is capped at the pinned right edge,
            // keeping newX at 0 or more unless minWidth is larger.
            int maxColumnWidth = Math.max(minWidth, Math.min(maxWidth, fixedParamsRight));
            if (fixedParamsRight - newWidth < 0) {
                newWidth = Math.max(minWidth, Math.min(newWidth, fixedParamsRight));
                newHeight = Math.round(newWidth * aspectRatio);
            }
            if (newWidth > maxColumnWidth) {
                newWidth = maxColumnWidth;
                newHeight = Math.round(newWidth * aspectRatio);
            }
            newX = fixedParamsRight - newWidth;
        }

        // Room below the pinned top; if the height overflows it, the height sets the width and x
        // is recomputed for whichever side is pinned.
        int maxColumnHeight = Math.max(1, screenHeight - Math.max(fixedParamsTop, 0));
        if (newHeight > maxColumnHeight) {
            newHeight = maxColumnHeight;
            newWidth = Math.round(newHeight / aspectRatio);
            newWidth = Math.max(minWidth, Math.min(newWidth, maxWidth));
            newHeight = Math.round(newWidth * aspectRatio);
            if (activeCorner == CORNER_BOTTOM_LEFT) {
                if (fixedParamsRight - newWidth < 0) {
                    newWidth = Math.max(minWidth, Math.min(newWidth, fixedParamsRight));
                    newHeight = Math.round(newWidth * aspectRatio);
                }
                newX = fixedParamsRight - newWidth;
            } else {
                newX = fixedParamsLeft;
            }
            newY = fixedParamsTop;
        }

        // Skips updateViewLayout when the clamped bounds match the last ones, which is common once
        // a limit is reached.
        if (newWidth == lastAppliedWidth && newHeight == lastAppliedHeight && newX == lastAppliedX && newY == lastAppliedY) {
            return;
        }

        applyAnchoredBounds(easyWindow, newX, newY, newWidth, newHeight);
        lastAppliedWidth = newWidth;
        lastAppliedHeight = newHeight;
        lastAppliedX = newX;
        lastAppliedY = newY;

        // The live callback fires only when the scale moves by more than 0.001.
        float nextScale = contentScaleForWidth(newWidth);
        if (liveContentScaleCallBack != null && Math.abs(nextScale - lastLiveContentScale) > 0.001f) {
            lastLiveContentScale = nextScale;
            liveContentScaleCallBack.getCallBack(easyWindow);
            // 内容比例回调里可能再动窗口，拖动中用逻辑坐标重新固定边界
            if (activeCorner == CORNER_BOTTOM_LEFT) {
                lastAppliedX = fixedParamsRight - lastAppliedWidth;
                lastAppliedY = fixedParamsTop;
            } else if (activeCorner == CORNER_BOTTOM_RIGHT) {
                lastAppliedX = fixedParamsLeft;
                lastAppliedY = fixedParamsTop;
            }
            applyAnchoredBounds(easyWindow, lastAppliedX, lastAppliedY, lastAppliedWidth, lastAppliedHeight);
        }
    }

    /**
     * Gravity LEFT|TOP makes x and y absolute from the screen's top-left, which the pinned-edge
     * arithmetic assumes. The content view gets the same size. Any exception from updateViewLayout
     * is swallowed, so the params are still changed when the layout update fails.
     */
    private void applyAnchoredBounds(EasyWindow<?> easyWindow, int x, int y, int width, int height) {
        WindowManager.LayoutParams params = easyWindow.getWindowParams();
        if (params == null) {
            return;
        }
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = width;
        params.height = height;
        params.x = x;
        params.y = y;
        View content = easyWindow.getContentView();
        if (content != null) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                lp.height = height;
                content.setLayoutParams(lp);
            }
        }
        ensureBodyFillWindow(easyWindow);
        try {
            ViewGroup root = getRootLayout();
            if (root != null && easyWindow.getWindowManager() != null) {
                easyWindow.getWindowManager().updateViewLayout(root, params);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reapplies the final bounds with the pinned edges, clears the gesture state, enables tv_input
     * again, then calls the live callback before the finish callback.
     */
    private void finishScale(EasyWindow<?> easyWindow) {
        // Covers an end event with no recorded width by falling back to the starting size and
        // pinned position.
        if (lastAppliedWidth <= 0) {
            lastAppliedWidth = initialWidth;
            lastAppliedHeight = initialHeight;
            lastAppliedX = fixedParamsLeft;
            lastAppliedY = fixedParamsTop;
        }
        if (activeCorner == CORNER_BOTTOM_LEFT) {
            lastAppliedX = fixedParamsRight - lastAppliedWidth;
            lastAppliedY = fixedParamsTop;
        } else if (activeCorner == CORNER_BOTTOM_RIGHT) {
            lastAppliedX = fixedParamsLeft;
            lastAppliedY = fixedParamsTop;
        }
        applyAnchoredBounds(easyWindow, lastAppliedX, lastAppliedY, lastAppliedWidth, lastAppliedHeight);
        isScaling = false;
        activeCorner = CORNER_NONE;
        // Only the width and scale markers are reset; beginScale overwrites the other lastApplied
        // fields on the next gesture.
        lastAppliedWidth = -1;
        lastLiveContentScale = -1f;
        View tvInput = easyWindow.findViewById(ResourceUtil.getId(mContext, "tv_input"));
        if (tvInput != null) {
        tvInput.setClickable(true);
        tvInput.setEnabled(true);
        }
        if (liveContentScaleCallBack != null) {
            liveContentScaleCallBack.getCallBack(easyWindow);
        }
        if (finishCallBack != null) {
            finishCallBack.getCallBack(easyWindow);
        }
    }
}
