/**
 * Stand-in for ZlwAudioRecorder's RecordManager (not served): audio is not recorded. start() moves to
 * RECORDING; stop() moves to STOP, writes an empty file named by the time into the record dir, moves to
 * FINISH, hands the file to the result listener and goes back to IDLE, as the library does once a recording
 * is over. Listeners are called on the caller's thread.
 */
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {

    private static final RecordManager INSTANCE = new RecordManager();

    private Application application;
    private RecordConfig recordConfig = new RecordConfig();
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.MP3;
    private String recordDir;
    private RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean showLog) {
        // showLog is ignored here, so the stub turns no logging on or off.
        this.application = application;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        this.format = format;
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public void changeRecordConfig(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public void start() {
        if (state == RecordState.RECORDING) {
            return;
        }
        moveTo(RecordState.RECORDING);
    }

    public void stop() {
        if (state != RecordState.RECORDING) {
            return;
        }
        moveTo(RecordState.STOP);
        File dir = recordDir != null ? new File(recordDir) : application.getCacheDir();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
                + "." + format.name().toLowerCase(Locale.US);
        File file = new File(dir, name);
        try {
            dir.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            if (stateListener != null) {
                stateListener.onError(e.getMessage());
            }
            return;
        }
        moveTo(RecordState.FINISH);
        if (resultListener != null) {
            resultListener.onResult(file);
        }
        moveTo(RecordState.IDLE);
    }

    private void moveTo(RecordState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChange(newState);
        }
    }
}
