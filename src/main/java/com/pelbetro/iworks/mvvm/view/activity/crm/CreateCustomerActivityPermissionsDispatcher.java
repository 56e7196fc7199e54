/*
 * Runs the create-customer camera action behind one group of camera, read-storage and
 * write-storage permissions. cameraWithCheck either runs camera, passes a
 * CrmCreateCustomerCameraRequest to showRationaleForCamera, or asks the system directly. The
 * request object lets the rationale UI either re-ask the system or report denial.
 * onRequestPermissionsResult receives the answer under code 12 from the activity and chooses
 * camera, onCameraNeverAskAgain or onCameraDenied.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

@SuppressWarnings("all")
final class CreateCustomerActivityPermissionsDispatcher {

    private static final int REQUEST_CAMERA = 12;

    /**
     * The three permissions are requested together as one group. The results are verified as a
     * whole, so granting only some of the three still counts as a denial.
     */
    private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private CreateCustomerActivityPermissionsDispatcher() {
    }

    /**
     * Runs camera at once if the group is held, otherwise shows the rationale
     * or asks the system.
     */
    static void cameraWithCheck(CreateCustomerActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showRationaleForCamera(new CrmCreateCustomerCameraRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    /**
     * For example, if the user grants CAMERA but refuses storage, the check fails. If the
     * rationale check is then false, prompts are off for good and onCameraNeverAskAgain runs;
     * otherwise onCameraDenied runs. Codes other than 12 are ignored.
     */
    static void onRequestPermissionsResult(CreateCustomerActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.camera();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                target.onCameraNeverAskAgain();
            } else {
                target.onCameraDenied();
            }
            break;
        default:
            break;
        }
    }

    private static final class CrmCreateCustomerCameraRequest implements PermissionRequest {

        /**
         * A weak reference, so the rationale UI can hold this request without pinning the
         * activity. Each callback is a no-op once the activity is gone.
         */
        private final WeakReference<CreateCustomerActivity> weakTarget;

        private CrmCreateCustomerCameraRequest(CreateCustomerActivity target) {
            this.weakTarget = new WeakReference<CreateCustomerActivity>(target);
        }

        @Override
        public void proceed() {
            CreateCustomerActivity target = this.weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            // Declining the rationale is reported through onCameraDenied, the same callback as a
            // denial that can still be retried.
            CreateCustomerActivity target = this.weakTarget.get();
            if (target == null) return;
            target.onCameraDenied();
        }
    }
}
