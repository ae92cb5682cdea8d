package com.raldeto.maiysdk.net;

import java.io.Serializable;

/**
 * The server's envelope: code 200 is success, any other code carries the reason in msg.
 */
public class BaseResponse<T> implements Serializable {
    private int code;
    private String msg;
    public T data;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
