/*
 * Maps each OssManager.Type constant, through its ordinal, to a fixed case number from 1 to 5, so
 * that switches over upload types do not depend on the order in which the constants are declared.
 */
package com.pelbetro.iworks.manager;

public final class OssTypeSwitchMap {
    public static final int[] $SwitchMap$com$pelbetro$iworks$manager$OssManager$Type = new int[OssManager.Type.values().length];

    static {
        $SwitchMap$com$pelbetro$iworks$manager$OssManager$Type[OssManager.Type.AVATAR.ordinal()] = 1;
        $SwitchMap$com$pelbetro$iworks$manager$OssManager$Type[OssManager.Type.FEEDBACK.ordinal()] = 2;
        $SwitchMap$com$pelbetro$iworks$manager$OssManager$Type[OssManager.Type.CLOCKIN.ordinal()] = 3;
        $SwitchMap$com$pelbetro$iworks$manager$OssManager$Type[OssManager.Type.QRCODE.ordinal()] = 4;
        $SwitchMap$com$pelbetro$iworks$manager$OssManager$Type[OssManager.Type.RECORD.ordinal()] = 5;
    }
}
