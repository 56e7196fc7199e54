/*
 * Runs two independent permission flows for the customer record screen. Camera and storage guard
 * camera under code 15, and RECORD_AUDIO guards record under code 16. Each WithCheck method runs
 * its action at once, shows its own rationale with a request object, or asks the system. One
 * onRequestPermissionsResult, fed by the activity, tells the flows apart by request code. Each
 * flow keeps its own permission array, code and callbacks, so a camera answer never triggers
 * record and a record answer never triggers camera.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class CustomerCreateRecordActivityPermissionsDispatcher {

    /**
     * The camera and record flows need distinct codes so the shared result method can tell their
     * answers apart.
     */
    private static final int REQUEST_CAMERA = 15;

    private static final int REQUEST_RECORD = 16;

    /**
     * The camera action needs all three permissions together. A partial grant fails verification
     * and is handled as a denial.
     */
    private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * A separate one-entry group, so recording depends only on microphone access.
     */
    private static final String[] PERMISSION_RECORD = new String[] {"android.permission.RECORD_AUDIO"};

    private CustomerCreateRecordActivityPermissionsDispatcher() {
    }

    /**
     * Uses the storage-named rationale and callbacks for the camera group. If the group is already
     * held, camera runs with no prompt.
     */
    static void cameraWithCheck(CustomerCreateRecordActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showStoragePermissionRationale(new CustomerRecordCameraRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    /**
     * Both cases follow the same rule. A grant runs the action. After a denial, a false rationale
     * check means the system won't prompt again, so a settings dialog is shown; otherwise a denied
     * callback runs. The rationale check in each case uses that case's own permission array, never
     * the other flow's.
     */
    static void onRequestPermissionsResult(CustomerCreateRecordActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.camera();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                    target.showStorageSettingsDialog();
                } else {
                    target.onCameraPermissionDenied();
                }
            }
            break;
            // Reached only for code 16, which only the record flow's requestPermissions calls use.
            case REQUEST_RECORD:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.record();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RECORD)) {
                        target.showRecordSettingsDialog();
                    } else {
                        target.onRecordPermissionDenied();
                    }
                }
                break;
        default:
            break;
        }
    }

    /**
     * The record flow's entry point, built the same way as cameraWithCheck but with the audio
     * group and code 16.
     */
    static void recordWithCheck(CustomerCreateRecordActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_RECORD)) {
            target.record();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RECORD)) {
            target.showRecordPermissionRationale(new CustomerRecordAudioRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_RECORD, REQUEST_RECORD);
        }
    }

    private static final class CustomerRecordCameraRequest implements PermissionRequest {

        /**
         * Weak so the rationale UI doesn't keep the activity alive. Both callbacks are no-ops
         * after it is collected.
         */
        private final WeakReference<CustomerCreateRecordActivity> weakTarget;

        private CustomerRecordCameraRequest(CustomerCreateRecordActivity target) {
            this.weakTarget = new WeakReference<CustomerCreateRecordActivity>(target);
        }

        @Override
        public void proceed() {
            CustomerCreateRecordActivity target = this.weakTarget.get();
            if (target == null) return;
            // Re-asks with the camera group and code 15, so the answer comes back to the
            // REQUEST_CAMERA case.
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            CustomerCreateRecordActivity target = this.weakTarget.get();
            if (target == null) return;
            // Cancelling the camera rationale uses the same callback as a retryable camera denial.
            target.onCameraPermissionDenied();
        }
    }

    private static final class CustomerRecordAudioRequest implements PermissionRequest {

        /**
         * Weak for the same reason as in the camera request. The two request types share no state.
         */
        private final WeakReference<CustomerCreateRecordActivity> weakTarget;

        private CustomerRecordAudioRequest(CustomerCreateRecordActivity target) {
            this.weakTarget = new WeakReference<CustomerCreateRecordActivity>(target);
        }

        @Override
        public void proceed() {
            CustomerCreateRecordActivity target = this.weakTarget.get();
            if (target == null) return;
            // Uses the record group and code 16, so the reply comes back to the REQUEST_RECORD
            // case.
            ActivityCompat.requestPermissions(target, PERMISSION_RECORD, REQUEST_RECORD);
        }

        @Override
        public void cancel() {
            CustomerCreateRecordActivity target = this.weakTarget.get();
            if (target == null) return;
            // Cancelling the record rationale uses the same callback as a retryable record denial.
            target.onRecordPermissionDenied();
        }
    }
}
