/*
 * Guards the activity's camera() call behind the same three permissions, using request code 24.
 * cameraWithCheck acts at once when everything is granted, otherwise offers a rationale through
 * CameraPermissionRequest or asks the system. The activity must pass the system's reply to
 * onRequestPermissionsResult, which calls camera() on full grant, showSettingsRationale when no
 * rationale is offered any more, or showNoPermission otherwise.
 */
package com.pelbetro.iworks.mvvm.view.activity.product;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ProductInputPaymentInfoActivityPermissionsDispatcher {
    /**
     * Distinct from the other payment screen's code so each dispatcher recognises only its own
     * results.
     */
    private static final int REQUEST_CAMERA = 24;
    private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private ProductInputPaymentInfoActivityPermissionsDispatcher() {
    }

    static void cameraWithCheck(ProductInputPaymentInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showPermissionRationale(new CameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void onRequestPermissionsResult(ProductInputPaymentInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // A single refused entry among the three makes this false and leads to one of the
                // refusal branches.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.camera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                    target.showSettingsRationale();
                } else {
                    target.showNoPermission();
                }
                break;
            default:
                break;
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * Weak so the activity can be destroyed while the rationale is still showing.
         */
        private final WeakReference<ProductInputPaymentInfoActivity> activityRef;

        private CameraPermissionRequest(ProductInputPaymentInfoActivity target) {
            this.activityRef = new WeakReference(target);
        }

        @Override
        public void proceed() {
            ProductInputPaymentInfoActivity target = (ProductInputPaymentInfoActivity) this.activityRef.get();
            if (target != null) {
                // Same code as the direct request, so the reply is handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
            }
        }

        @Override
        public void cancel() {
            ProductInputPaymentInfoActivity target = (ProductInputPaymentInfoActivity) this.activityRef.get();
            if (target != null) {
                target.showNoPermission();
            }
        }
    }
}
