/** Stand-in for ZlwAudioRecorder (not served): holds the recorder's states. */
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {

    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }
}
