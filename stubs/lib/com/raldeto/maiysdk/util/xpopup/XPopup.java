// Stand-in for the XPopup popup library's builder: a plain version written from the SDK's calls.
package com.raldeto.maiysdk.util.xpopup;

import android.content.Context;

import com.raldeto.maiysdk.util.xpopup.core.BasePopupView;
import com.raldeto.maiysdk.util.xpopup.interfaces.XPopupCallback;

public class XPopup {

    /**
     * Only destroy-on-dismiss and the callback change what the popup does; the other options are kept
     * for the calls and do nothing (the popup is a plain full-screen view without a shadow that moves
     * nothing itself).
     */
    public static class Builder {
        private boolean destroyOnDismiss;
        private XPopupCallback popupCallback;

        public Builder(Context context) {
        }

        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            this.destroyOnDismiss = destroyOnDismiss;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback popupCallback) {
            this.popupCallback = popupCallback;
            return this;
        }

        public Builder moveUpToKeyboard(boolean value) {
            return this;
        }

        public Builder hasStatusBar(boolean value) {
            return this;
        }

        public Builder hasShadowBg(boolean value) {
            return this;
        }

        public Builder autoOpenSoftInput(boolean value) {
            return this;
        }

        public Builder hasNavigationBar(boolean value) {
            return this;
        }

        public Builder autoFocusEditText(boolean value) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.isDestroyOnDismiss = destroyOnDismiss;
            popupView.popupCallback = popupCallback;
            return popupView;
        }
    }
}
