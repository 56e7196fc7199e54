/** Stand-in for AliPlayer (not served): the player settings (kept, not acted on). */
package com.aliyun.player.nativeclass;

public class PlayerConfig {

    public boolean mClearFrameWhenStop;
}
