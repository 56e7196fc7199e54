/*
 * Numbers the three BackgroundService.Type directory-deletion types 1 to 3 by ordinal: avatar,
 * photo, then file directory. A switch over Type therefore keeps working if the constants are
 * reordered, and unlisted types read 0.
 */
package com.pelbetro.iworks.service;

public final class BackgroundServiceSwitchMap {
    public static final int[] $SwitchMap$com$pelbetro$iworks$service$BackgroundService$Type = new int[BackgroundService.Type.values().length];

    static {
        $SwitchMap$com$pelbetro$iworks$service$BackgroundService$Type[BackgroundService.Type.DELETE_AVATAR_FILE_DIR.ordinal()] = 1;
        $SwitchMap$com$pelbetro$iworks$service$BackgroundService$Type[BackgroundService.Type.DELETE_PHOTO_FILE_DIR.ordinal()] = 2;
        $SwitchMap$com$pelbetro$iworks$service$BackgroundService$Type[BackgroundService.Type.DELETE_FILE_FILE_DIR.ordinal()] = 3;
    }
}
