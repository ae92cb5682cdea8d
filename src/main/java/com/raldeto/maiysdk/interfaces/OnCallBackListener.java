/*
 * Listener that takes one untyped object, which the receiver must cast to the type it expects.
 */
package com.raldeto.maiysdk.interfaces;

public interface OnCallBackListener {
    void callBack(Object object);
}
