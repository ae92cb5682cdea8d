// Stand-in for the EasyWindow floating-window library's lifecycle callback: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.window;

public interface OnWindowLifecycleCallback {

    /** The window was added to the screen. */
    default void onWindowShow(EasyWindow<?> easyWindow) {
    }

    /** The window's layout params changed while it shows. */
    default void onWindowUpdate(EasyWindow<?> easyWindow) {
    }
}
