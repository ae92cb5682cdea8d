// Stand-in for the EasyWindow floating-window library's window registry: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.window;

import java.util.HashMap;
import java.util.Map;

/** The tagged windows that are showing or hidden (cancelled), until they are recycled. */
public class EasyWindowManager {

    private static final Map<String, EasyWindow<?>> windows = new HashMap<>();

    public static EasyWindow<?> findWindowInstanceByTag(String tag) {
        return windows.get(tag);
    }

    public static void showWindowByTag(String tag) {
        EasyWindow<?> window = windows.get(tag);
        if (window != null) {
            window.show();
        }
    }

    public static void recycleWindowByTag(String tag) {
        EasyWindow<?> window = windows.get(tag);
        if (window != null) {
            window.recycle();
        }
    }

    static void keep(EasyWindow<?> window) {
        if (window.getTag() != null) {
            EasyWindow<?> old = windows.put(window.getTag(), window);
            // A new window with the same tag replaces the old one.
            if (old != null && old != window) {
                old.cancel();
            }
        }
    }

    static void forget(EasyWindow<?> window) {
        if (window.getTag() != null && windows.get(window.getTag()) == window) {
            windows.remove(window.getTag());
        }
    }
}
