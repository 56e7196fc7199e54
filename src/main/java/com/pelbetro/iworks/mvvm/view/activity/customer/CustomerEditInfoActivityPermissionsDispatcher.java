/*
 * Guards the customer edit-info camera action with a camera and storage group under request code
 * 17. cameraWithCheck may run camera, ask the system, or give a CustomerEditInfoCameraRequest to
 * showPermissionRationale. The rationale UI can then re-ask or give up. The activity forwards the
 * system's reply to onRequestPermissionsResult, which runs camera or calls one of the two
 * settings-rationale callbacks.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

@SuppressWarnings("all")
final class CustomerEditInfoActivityPermissionsDispatcher {

    private static final int REQUEST_CAMERA = 17;

    /**
     * Verified as a group: the denial path is taken if even one of the three is refused.
     */
    private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private CustomerEditInfoActivityPermissionsDispatcher() {
    }

    /**
     * camera runs only with the whole group held; otherwise rationale or
     * system request first.
     */
    static void cameraWithCheck(CustomerEditInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showPermissionRationale(new CustomerEditInfoCameraRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    /**
     * After a denial, a false rationale check means the system has stopped prompting and leads to
     * showSettingsRationale. A true check, meaning the user can still be asked, leads to
     * showSettingsRationale2. Codes other than 17 are ignored.
     */
    static void onRequestPermissionsResult(CustomerEditInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.camera();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                target.showSettingsRationale();
            } else {
                target.showSettingsRationale2();
            }
            break;
        default:
            break;
        }
    }

    private static final class CustomerEditInfoCameraRequest implements PermissionRequest {

        /**
         * Weak so a lingering rationale doesn't retain the activity. Both callbacks return early
         * after it has been collected.
         */
        private final WeakReference<CustomerEditInfoActivity> weakTarget;

        private CustomerEditInfoCameraRequest(CustomerEditInfoActivity target) {
            this.weakTarget = new WeakReference<CustomerEditInfoActivity>(target);
        }

        @Override
        public void proceed() {
            CustomerEditInfoActivity target = this.weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            CustomerEditInfoActivity target = this.weakTarget.get();
            if (target == null) return;
            // Declining the rationale ends in the same callback as a denial that can still be
            // retried.
            target.showSettingsRationale2();
        }
    }
}
