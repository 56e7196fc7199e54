/** Stand-in for AliPlayer (not served): the media description handed to OnTrackReadyListener. */
package com.aliyun.player.nativeclass;

public class MediaInfo {
}
