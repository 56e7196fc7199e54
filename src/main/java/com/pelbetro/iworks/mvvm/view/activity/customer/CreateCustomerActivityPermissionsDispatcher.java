/*
 * Guards the customer-creation camera action with a camera and storage permission group tied to
 * request code 14. cameraWithCheck runs camera at once, asks the system, or passes a
 * CustomerCreateCameraRequest to showPermissionRationale so the rationale UI can continue or back
 * out. The activity must forward the system's reply to onRequestPermissionsResult. A grant runs
 * camera; a denial leads to showPermissionDeniedDialog or showPermissionDenied.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

@SuppressWarnings("all")
final class CreateCustomerActivityPermissionsDispatcher {

    private static final int REQUEST_CAMERA = 14;

    /**
     * Requested as one unit, so a partial grant, such as camera allowed and storage refused, fails
     * verification.
     */
    private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private CreateCustomerActivityPermissionsDispatcher() {
    }

    /**
     * camera runs only with the full group held.
     */
    static void cameraWithCheck(CreateCustomerActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showPermissionRationale(new CustomerCreateCameraRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    /**
     * A false rationale check after a denial means no further system prompt will appear, so the
     * dialog variant is used. A true check means the user can still be asked, so the lighter
     * showPermissionDenied is used. Any code other than 14 drops to default.
     */
    static void onRequestPermissionsResult(CreateCustomerActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.camera();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                target.showPermissionDeniedDialog();
            } else {
                target.showPermissionDenied();
            }
            break;
        default:
            break;
        }
    }

    private static final class CustomerCreateCameraRequest implements PermissionRequest {

        /**
         * Weak so the rationale UI can outlive the activity without holding it. proceed and cancel
         * are silent once the activity is collected.
         */
        private final WeakReference<CreateCustomerActivity> weakTarget;

        private CustomerCreateCameraRequest(CreateCustomerActivity target) {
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
            CreateCustomerActivity target = this.weakTarget.get();
            if (target == null) return;
            // Backing out of the rationale uses the same message as a retryable denial.
            target.showPermissionDenied();
        }
    }
}
