/*
 * Builds a RecyclerView on a context wrapper whose theme is a platform Theme created once per
 * wrapper, rather than the caller's theme. The attribute set never reaches the superclass.
 * Instead, applySafeAttrs reads a fixed list of framework attributes and applies id, background,
 * visibility, padding, clipping, over-scroll, fading edges, focusability and minimum size. Any
 * other attribute, including RecyclerView's own, is ignored.
 */
package com.raldeto.maiysdk.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MLRecyclerView extends RecyclerView {

    public MLRecyclerView(@NonNull Context context) {
        // Every constructor passes only the wrapped context up; attrs and defStyleAttr never reach
        // RecyclerView.
        super(safeContext(context));
    }

    public MLRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(safeContext(context));
        // Attributes are resolved against the original context, not the wrapper, so theme
        // references in them use the caller's theme.
        applySafeAttrs(context, attrs);
    }

    public MLRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(safeContext(context));
        applySafeAttrs(context, attrs);
    }

    /**
     * A factory that returns the widget typed as RecyclerView.
     */
    public static RecyclerView create(Context context) {
        return new MLRecyclerView(context);
    }


    /**
     * Overrides only getTheme; resources and everything else come from the base context.
     */
    private static final class SafeRecyclerContext extends ContextWrapper {
        private Resources.Theme theme;

        SafeRecyclerContext(Context base) {
            super(base);
        }

        @Override
        public Resources.Theme getTheme() {
            // The theme is built on first use from the base resources with the platform Theme
            // applied, then reused.
            if (theme == null) {
                theme = getResources().newTheme();
                theme.applyStyle(android.R.style.Theme, true);
            }
            return theme;
        }
    }

    public static Context safeContext(Context context) {
        // Keeps an already wrapped context from being wrapped a second time.
        if (context instanceof SafeRecyclerContext) {
            return context;
        }
        return new SafeRecyclerContext(context);
    }

    private void applySafeAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) return;
        // The ids go in ascending order, as the attribute lookup of older platforms needs.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.id,
                android.R.attr.background,
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom,
                android.R.attr.visibility,
                android.R.attr.fadingEdgeLength,
                android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability,
                android.R.attr.minWidth,
                android.R.attr.minHeight,
                android.R.attr.overScrollMode,
                android.R.attr.requiresFadingEdge
        });
        try {
            // The indices below are positions in the array above: 0 id, 1 background, 2 padding, 3
            // to 6 left, top, right and bottom, 7 visibility, 8 fading edge length, 9
            // clipToPadding, 10 focusability, 11 minimum width, 12 minimum height, 13 over-scroll,
            // 14 fading edges.
            int id = a.getResourceId(0, View.NO_ID);
            if (id != View.NO_ID) setId(id);

            Drawable bg = a.getDrawable(1);
            if (bg != null) setBackground(bg);

            // XML gives visible / invisible / gone as 0 / 1 / 2.
            if (a.hasValue(7)) setVisibility(new int[]{VISIBLE, INVISIBLE, GONE}[a.getInt(7, 0)]);

            // A single padding value takes precedence over the per-side values and sets all four
            // sides.
            if (a.hasValue(2)) {
                int padding = a.getDimensionPixelSize(2, 0);
                setPadding(padding, padding, padding, padding);
            } else {
                // Unset sides default to the current padding, and setPadding runs only if at least
                // one side is given.
                int left = a.getDimensionPixelSize(3, getPaddingLeft());
                int top = a.getDimensionPixelSize(4, getPaddingTop());
                int right = a.getDimensionPixelSize(5, getPaddingRight());
                int bottom = a.getDimensionPixelSize(6, getPaddingBottom());
                if (a.hasValue(3) || a.hasValue(4) || a.hasValue(5) || a.hasValue(6)) {
                    setPadding(left, top, right, bottom);
                }
            }

            // Each attribute is applied only when present; otherwise the view keeps its default.
            if (a.hasValue(9)) setClipToPadding(a.getBoolean(9, true));
            if (a.hasValue(13)) setOverScrollMode(a.getInt(13, OVER_SCROLL_IF_CONTENT_SCROLLS));
            if (a.hasValue(8)) setFadingEdgeLength(a.getDimensionPixelSize(8, 0));
            if (a.hasValue(14)) {
                // XML flags: horizontal 0x1000, vertical 0x2000.
                setVerticalFadingEdgeEnabled((a.getInt(14, 0) & 0x2000) != 0);
                setHorizontalFadingEdgeEnabled((a.getInt(14, 0) & 0x1000) != 0);
            }
            // XML gives beforeDescendants / afterDescendants / blocksDescendants as 0 / 1 / 2.
            if (a.hasValue(10)) setDescendantFocusability(new int[]{FOCUS_BEFORE_DESCENDANTS, FOCUS_AFTER_DESCENDANTS, FOCUS_BLOCK_DESCENDANTS}[a.getInt(10, 1)]);
            if (a.hasValue(12)) setMinimumHeight(a.getDimensionPixelSize(12, 0));
            if (a.hasValue(11)) setMinimumWidth(a.getDimensionPixelSize(11, 0));
        } finally {
            // Recycling in finally returns the TypedArray even if a setter throws.
            a.recycle();
        }
    }
}
