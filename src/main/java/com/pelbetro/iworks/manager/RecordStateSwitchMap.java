/*
 * Maps RecordHelper.RecordState constants to fixed case numbers: IDLE is 1, RECORDING is 2, PAUSE
 * is 3, STOP is 4 and FINISH is 5. The array is indexed by each state's ordinal.
 */
package com.pelbetro.iworks.manager;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public final class RecordStateSwitchMap {
    /**
     * Entries for any RecordState not listed below stay 0, a value that none of the case numbers 1
     * to 5 uses.
     */
    public static final int[] $SwitchMap$com$zlw$main$recorderlib$recorder$RecordHelper$RecordState = new int[RecordHelper.RecordState.values().length];

    static {
        $SwitchMap$com$zlw$main$recorderlib$recorder$RecordHelper$RecordState[RecordHelper.RecordState.IDLE.ordinal()] = 1;
        $SwitchMap$com$zlw$main$recorderlib$recorder$RecordHelper$RecordState[RecordHelper.RecordState.RECORDING.ordinal()] = 2;
        $SwitchMap$com$zlw$main$recorderlib$recorder$RecordHelper$RecordState[RecordHelper.RecordState.PAUSE.ordinal()] = 3;
        $SwitchMap$com$zlw$main$recorderlib$recorder$RecordHelper$RecordState[RecordHelper.RecordState.STOP.ordinal()] = 4;
        $SwitchMap$com$zlw$main$recorderlib$recorder$RecordHelper$RecordState[RecordHelper.RecordState.FINISH.ordinal()] = 5;
    }
}
