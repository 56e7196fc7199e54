/** Stand-in for AliPlayer (not served): kinds of player information. */
package com.aliyun.player.bean;

/**
 * Only three of the SDK's codes.
 */
public enum InfoCode {
    AutoPlayStart,
    CurrentPosition,
    BufferedPosition
}
