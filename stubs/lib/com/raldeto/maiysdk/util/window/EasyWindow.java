// Stand-in for the EasyWindow floating-window library: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.raldeto.maiysdk.util.window.draggable.AbstractWindowDraggableRule;

/**
 * A window over the activity (TYPE_APPLICATION through the activity's WindowManager, which gives it the
 * activity's token). Its root FrameLayout holds the content view and hands its touches to the draggable rule.
 */
@SuppressWarnings("unchecked")
public class EasyWindow<X extends EasyWindow<?>> extends WindowViewFinder {

    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout root;
    private View contentView;
    private String tag;
    private AbstractWindowDraggableRule draggableRule;
    private OnWindowLifecycleCallback lifecycleCallback;
    private boolean showing;

    public static EasyWindow<?> with(Activity activity) {
        return new EasyWindow<EasyWindow<?>>(activity);
    }

    private EasyWindow(Activity activity) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // Touches outside go to the activity; the window takes no keyboard focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        root = new FrameLayout(activity) {
            private boolean dragging;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragging = false;
                }
                if (draggableRule != null && draggableRule.onTouch(this, ev)) {
                    if (!dragging) {
                        // The rule took the gesture: the children lose it.
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev) || draggableRule != null;
            }
        };
    }

    public X setContentView(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, root, false);
        root.removeAllViews();
        root.addView(contentView);
        return update();
    }

    public X setWindowAnim(int styleId) {
        params.windowAnimations = styleId;
        return update();
    }

    public X setWindowTag(String tag) {
        EasyWindowManager.forget(this);
        this.tag = tag;
        if (showing) {
            EasyWindowManager.keep(this);
        }
        return (X) this;
    }

    public X setWindowLocation(int gravity, int x, int y) {
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        return update();
    }

    public X setWindowSize(int width, int height) {
        params.width = width;
        params.height = height;
        return update();
    }

    public X addWindowFlags(int flags) {
        params.flags |= flags;
        return update();
    }

    public X removeWindowFlags(int flags) {
        params.flags &= ~flags;
        return update();
    }

    public X setWindowDraggableRule(AbstractWindowDraggableRule rule) {
        draggableRule = rule;
        if (showing && rule != null) {
            rule.start(this);
        }
        return (X) this;
    }

    public <V extends View> X setOnClickListenerByView(int viewId, final OnWindowViewClickListener<V> listener) {
        final V view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(EasyWindow.this, view);
                }
            });
        }
        return (X) this;
    }

    public X setOnWindowLifecycleCallback(OnWindowLifecycleCallback callback) {
        lifecycleCallback = callback;
        return (X) this;
    }

    /** Adds the window over the activity, or refreshes it when it already shows. */
    public void show() {
        if (showing) {
            update();
            return;
        }
        windowManager.addView(root, params);
        showing = true;
        EasyWindowManager.keep(this);
        if (draggableRule != null) {
            draggableRule.start(this);
        }
        if (lifecycleCallback != null) {
            lifecycleCallback.onWindowShow(this);
        }
    }

    /** Takes the window off the screen but keeps it (found by tag, shown again by show()). */
    public void cancel() {
        if (showing) {
            showing = false;
            windowManager.removeView(root);
        }
    }

    /** Takes the window off the screen and forgets it. */
    public void recycle() {
        cancel();
        EasyWindowManager.forget(this);
    }

    private X update() {
        if (showing) {
            windowManager.updateViewLayout(root, params);
            if (lifecycleCallback != null) {
                lifecycleCallback.onWindowUpdate(this);
            }
        }
        return (X) this;
    }

    public Context getContext() {
        return activity;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return params;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public int getWindowViewWidth() {
        if (root.getWidth() > 0) return root.getWidth();
        // Not laid out yet: a wrap-content window will take its content view's width.
        return params.width == WindowManager.LayoutParams.WRAP_CONTENT && contentView != null
                ? contentView.getLayoutParams().width : params.width;
    }

    String getTag() {
        return tag;
    }
}

/**
 * findViewById lives in this non-generic parent so that callers holding a raw EasyWindow still get
 * the generic return type (a raw type erases the generic methods it declares itself).
 */
abstract class WindowViewFinder {

    public abstract View getContentView();

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        View content = getContentView();
        return content == null ? null : (V) content.findViewById(id);
    }
}
