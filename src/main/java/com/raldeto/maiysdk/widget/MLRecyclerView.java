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
        super(safeContext(context));
    }

    public MLRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(safeContext(context));
        applySafeAttrs(context, attrs);
    }

    public MLRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(safeContext(context));
        applySafeAttrs(context, attrs);
    }

    public static RecyclerView create(Context context) {
        return new MLRecyclerView(context);
    }


    private static final class SafeRecyclerContext extends ContextWrapper {
        private Resources.Theme theme;

        SafeRecyclerContext(Context base) {
            super(base);
        }

        @Override
        public Resources.Theme getTheme() {
            if (theme == null) {
                theme = getResources().newTheme();
                theme.applyStyle(android.R.style.Theme, true);
            }
            return theme;
        }
    }

    public static Context safeContext(Context context) {
        if (context instanceof SafeRecyclerContext) {
            return context;
        }
        return new SafeRecyclerContext(context);
    }

    private void applySafeAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.id,
                android.R.attr.background,
                android.R.attr.visibility,
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom,
                android.R.attr.clipToPadding,
                android.R.attr.overScrollMode,
                android.R.attr.fadingEdgeLength,
                android.R.attr.requiresFadingEdge,
                android.R.attr.descendantFocusability,
                android.R.attr.minHeight,
                android.R.attr.minWidth
        });
        try {
            int id = a.getResourceId(0, View.NO_ID);
            if (id != View.NO_ID) setId(id);

            Drawable bg = a.getDrawable(1);
            if (bg != null) setBackground(bg);

            if (a.hasValue(2)) setVisibility(a.getInt(2, VISIBLE));

            if (a.hasValue(3)) {
                int padding = a.getDimensionPixelSize(3, 0);
                setPadding(padding, padding, padding, padding);
            } else {
                int left = a.getDimensionPixelSize(4, getPaddingLeft());
                int top = a.getDimensionPixelSize(5, getPaddingTop());
                int right = a.getDimensionPixelSize(6, getPaddingRight());
                int bottom = a.getDimensionPixelSize(7, getPaddingBottom());
                if (a.hasValue(4) || a.hasValue(5) || a.hasValue(6) || a.hasValue(7)) {
                    setPadding(left, top, right, bottom);
                }
            }

            if (a.hasValue(8)) setClipToPadding(a.getBoolean(8, true));
            if (a.hasValue(9)) setOverScrollMode(a.getInt(9, OVER_SCROLL_IF_CONTENT_SCROLLS));
            if (a.hasValue(10)) setFadingEdgeLength(a.getDimensionPixelSize(10, 0));
            if (a.hasValue(11)) {
                setVerticalFadingEdgeEnabled((a.getInt(11, 0) & 1) != 0);
                setHorizontalFadingEdgeEnabled((a.getInt(11, 0) & 2) != 0);
            }
            if (a.hasValue(12)) setDescendantFocusability(a.getInt(12, FOCUS_AFTER_DESCENDANTS));
            if (a.hasValue(13)) setMinimumHeight(a.getDimensionPixelSize(13, 0));
            if (a.hasValue(14)) setMinimumWidth(a.getDimensionPixelSize(14, 0));
        } finally {
            a.recycle();
        }
    }
}
