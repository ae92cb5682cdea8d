package com.raldeto.maiysdk.bean;

import java.io.Serializable;

/**
 * A message as the chat web page hands it over its JS bridge.
 */
public class MlChatWebViewMessage implements Serializable {
    private String idServer;
    private String text;
    private String ext;
    private String fromNick;

    public String getIdServer() {
        return idServer;
    }

    public String getText() {
        return text;
    }

    public String getExt() {
        return ext;
    }

    public String getFromNick() {
        return fromNick;
    }
}
