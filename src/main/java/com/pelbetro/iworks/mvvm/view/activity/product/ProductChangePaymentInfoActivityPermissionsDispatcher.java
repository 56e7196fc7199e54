/*
 * Runs the activity's camera action only once camera, read-storage and write-storage permissions
 * are all held. cameraWithCheck calls camera() at once if they are; otherwise it either passes the
 * activity a CameraPermissionRequest so it can show a rationale first, or asks the system
 * directly. The system's answer must be forwarded by the activity to onRequestPermissionsResult,
 * which matches request code 23 and then runs camera() or one of two refusal messages.
 */
package com.pelbetro.iworks.mvvm.view.activity.product;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ProductChangePaymentInfoActivityPermissionsDispatcher {
    /**
     * Only results carrying this code are handled; proceed() reuses it so the rationale path lands
     * in the same switch case.
     */
    private static final int REQUEST_CAMERA = 23;
    private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private ProductChangePaymentInfoActivityPermissionsDispatcher() {
    }

    static void cameraWithCheck(ProductChangePaymentInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showPermissionRationale(new CameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void onRequestPermissionsResult(ProductChangePaymentInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // Every grant result must be granted, so refusing any one of the three counts as a
                // refusal and camera() is not run.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.camera();
                } else {
                    // When the system no longer offers a rationale after a refusal, as after a
                    // permanent denial, asking again is pointless, so the user is sent toward the
                    // settings dialog instead.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                        target.showPermissionSettingsDialog();
                    } else {
                        target.showNoPermissionTip();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class CameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep the activity alive; proceed and cancel
         * do nothing once it has been collected.
         */
        private final WeakReference<ProductChangePaymentInfoActivity> activityRef;

        private CameraPermissionRequest(ProductChangePaymentInfoActivity target) {
            this.activityRef = new WeakReference(target);
        }

        @Override
        public void proceed() {
            ProductChangePaymentInfoActivity target = (ProductChangePaymentInfoActivity) this.activityRef.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
            }
        }

        @Override
        public void cancel() {
            ProductChangePaymentInfoActivity target = (ProductChangePaymentInfoActivity) this.activityRef.get();
            if (target != null) {
                target.showNoPermissionTip();
            }
        }
    }
}
