/*
 * Maps each ShortVideoView.PlayState ordinal to a fixed case number, PAUSED to 1 and PLAYING to 2,
 * so a switch still works if the enum is reordered. States not listed read 0.
 */
package com.pelbetro.iworks.mvvm.view.adapter.operation_center;

import com.pelbetro.iworks.widget.aliplayer.ShortVideoView;

public final class ShortVideoViewSwitchMap {
    public static final int[] $SwitchMap$com$pelbetro$iworks$widget$aliplayer$ShortVideoView$PlayState = new int[ShortVideoView.PlayState.values().length];

    static {
        $SwitchMap$com$pelbetro$iworks$widget$aliplayer$ShortVideoView$PlayState[ShortVideoView.PlayState.PAUSED.ordinal()] = 1;
        $SwitchMap$com$pelbetro$iworks$widget$aliplayer$ShortVideoView$PlayState[ShortVideoView.PlayState.PLAYING.ordinal()] = 2;
    }
}
