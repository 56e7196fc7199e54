/** Stand-in for AliPlayer (not served): the play cache settings (kept, not acted on). */
package com.aliyun.player.nativeclass;

public class CacheConfig {

    public boolean mEnable;
    public String mDir;
    public long mMaxDurationS;
    public int mMaxSizeMB;
}
