/** Stand-in for ZlwAudioRecorder (not served): handed the finished recording's file. */
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {

    void onResult(File result);
}
