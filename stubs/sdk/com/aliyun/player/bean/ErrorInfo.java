/** Stand-in for AliPlayer (not served): a playback error. */
package com.aliyun.player.bean;

public class ErrorInfo {

    private String msg;

    /**
     * Always null here.
     */
    public String getMsg() {
        return msg;
    }
}
