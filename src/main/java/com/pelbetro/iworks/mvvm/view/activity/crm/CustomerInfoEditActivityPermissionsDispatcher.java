/*
 * Protects the customer-info edit screen's camera action with a three-permission group under
 * request code 13. cameraWithCheck starts the flow: it may hand a CustomerInfoEditCameraRequest to
 * showCameraRationale, or it may ask the system directly. The activity must pass the system's
 * answer to onRequestPermissionsResult. That method runs camera, opens the go-to-settings dialog,
 * or shows the no-permission toast.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

@SuppressWarnings("all")
final class CustomerInfoEditActivityPermissionsDispatcher {

    private static final int REQUEST_CAMERA = 13;

    /**
     * All three entries must be granted together. The result check fails if any entry is refused,
     * even when the camera itself is allowed.
     */
    private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private CustomerInfoEditActivityPermissionsDispatcher() {
    }

    /**
     * camera runs only when the whole group is already granted; otherwise the
     * rationale or the system dialog comes first.
     */
    static void cameraWithCheck(CustomerInfoEditActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showCameraRationale(new CustomerInfoEditCameraRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    /**
     * On a denial, a false rationale check means the system has stopped showing its dialog, so the
     * user is sent toward settings with showGoToSettingsDialog. A true check means a later retry
     * is still possible, so only the toast appears.
     */
    static void onRequestPermissionsResult(CustomerInfoEditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.camera();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                target.showGoToSettingsDialog();
            } else {
                target.showNoPermissionToast();
            }
            break;
        default:
            break;
        }
    }

    private static final class CustomerInfoEditCameraRequest implements PermissionRequest {

        /**
         * Weak so the pending rationale doesn't keep a finished activity in memory. Both callbacks
         * below return early when it has been collected.
         */
        private final WeakReference<CustomerInfoEditActivity> weakTarget;

        private CustomerInfoEditCameraRequest(CustomerInfoEditActivity target) {
            this.weakTarget = new WeakReference<CustomerInfoEditActivity>(target);
        }

        @Override
        public void proceed() {
            CustomerInfoEditActivity target = this.weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            CustomerInfoEditActivity target = this.weakTarget.get();
            if (target == null) return;
            // Cancelling the rationale shows the same toast as a retryable denial.
            target.showNoPermissionToast();
        }
    }
}
