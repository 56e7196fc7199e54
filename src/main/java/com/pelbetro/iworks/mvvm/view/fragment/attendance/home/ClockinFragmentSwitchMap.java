/*
 * Holds three lookup tables that turn enum ordinals into fixed case numbers for switches over
 * PhotoUtil.Result and ClockinFragment.ClockinState. Each array is sized from values().length and
 * indexed by ordinal(), so reordering or adding constants keeps the numbering valid. Any constant
 * left unassigned reads 0. The static block fills all three once, when the class is first loaded.
 */
package com.pelbetro.iworks.mvvm.view.fragment.attendance.home;

import com.alnonor.frame.util.PhotoUtil;

public final class ClockinFragmentSwitchMap {
    public static final int[] $SwitchMap$com$don$frame$util$PhotoUtil$Result = new int[PhotoUtil.Result.values().length];
    /**
     * The second ClockinState table knows only NO_PERMISSION (case 1). Every other state reads 0,
     * so a switch using it falls to its default branch for them.
     */
    public static final int[] $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState;
    /**
     * The full ClockinState table gives the nine states assigned below cases 1 through 9, in that
     * order.
     */
    public static final int[] $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$;

    static {
        // SUCCESS, ERROR and CANCEL become cases 1, 2 and 3.
        $SwitchMap$com$don$frame$util$PhotoUtil$Result[PhotoUtil.Result.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$don$frame$util$PhotoUtil$Result[PhotoUtil.Result.ERROR.ordinal()] = 2;
        $SwitchMap$com$don$frame$util$PhotoUtil$Result[PhotoUtil.Result.CANCEL.ordinal()] = 3;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState = new int[ClockinFragment.ClockinState.values().length];
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState[ClockinFragment.ClockinState.NO_PERMISSION.ordinal()] = 1;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$ = new int[ClockinFragment.ClockinState.values().length];
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.NO_ENABLE.ordinal()] = 1;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.NO_PERMISSION.ordinal()] = 2;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.LOCATION.ordinal()] = 3;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.OUT_OF_RANGE.ordinal()] = 4;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.GO_TO_WORK.ordinal()] = 5;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.LATE.ordinal()] = 6;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.GO_OFF_WORK.ordinal()] = 7;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.LEAVE_EARLY.ordinal()] = 8;
        $SwitchMap$com$pelbetro$iworks$mvvm$view$fragment$attendance$home$ClockinFragment$ClockinState$[ClockinFragment.ClockinState.OUT.ordinal()] = 9;
    }
}
