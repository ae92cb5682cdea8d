/*
 * Callback that receives a single untyped object; the receiver must cast it.
 */
package com.raldeto.maiysdk.interfaces;

public interface ObjectCallBack {
    void getCallBack(Object object);
}
