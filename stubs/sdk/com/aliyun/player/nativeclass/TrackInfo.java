/** Stand-in for AliPlayer (not served): a video or audio track of the media. */
package com.aliyun.player.nativeclass;

public class TrackInfo {

    public enum Type {
        TYPE_VIDEO,
        TYPE_AUDIO
    }
}
