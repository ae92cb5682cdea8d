// Stand-in for the EasyWindow floating-window library's view click listener: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.window;

import android.view.View;

public interface OnWindowViewClickListener<V extends View> {

    void onClick(EasyWindow<?> easyWindow, V view);
}
