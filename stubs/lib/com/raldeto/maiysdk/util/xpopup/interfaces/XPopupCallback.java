// Stand-in for the XPopup popup library's callback: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.xpopup.interfaces;

import com.raldeto.maiysdk.util.xpopup.core.BasePopupView;

public interface XPopupCallback {

    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    /** Returns true when it handled the back key itself (else the popup dismisses). */
    boolean onBackPressed(BasePopupView popupView);

    void onKeyBoardStateChanged(BasePopupView popupView, int height);

    /** Not called by this stand-in (its popups are not dragged). */
    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);

    /** Not called by this stand-in (its popups fill the screen). */
    void onClickOutside(BasePopupView popupView);
}
