/*
 * Handles runtime permissions for HomeActivity's location and camera actions, each with its own
 * request code (1 and 2). The camera flow asks for camera access plus external storage reading and
 * writing together, while location asks only for coarse location. Each entry point runs the
 * action, shows a rationale through a nested request object, or calls the system. The activity
 * must forward its result callback to onRequestPermissionsResult, which uses the request code to
 * choose among the action, a never-ask message and a denial message.
 */
package com.pelbetro.iworks.mvvm.view.activity.attendance;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String[] PERMISSION_LOCATION = {"android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * These three are granted or refused as one group, so one missing storage permission is enough
     * to keep camera() from running.
     */
    private static final String[] PERMISSION_CAMERA = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private HomeActivityPermissionsDispatcher() {
    }

    /**
     * When location is already allowed this goes straight to location(); otherwise
     * a rationale or a system request follows.
     */
    static void locationWithCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_LOCATION)) {
            target.location();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATION)) {
            target.showRationaleForLocation(new HomeActivityPermissionsDispatcher.HomeLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Camera flow ends in camera() once nothing more needs asking.
     */
    static void cameraWithCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CAMERA)) {
            target.camera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            // The rationale branch is taken when the system wants an explanation for any
            // permission in the group.
            target.showRationaleForCamera(new HomeActivityPermissionsDispatcher.HomeCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
        // Example: a result with code 2 that grants camera and reading but refuses writing fails
        // verifyPermissions, so the activity gets a never-ask or denied message instead of
        // camera().
        switch(requestCode) {
        case REQUEST_LOCATION:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.location();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATION)) {
                target.showNeverAskForLocation();
            } else {
                target.showDeniedForLocation();
            }
            break;
        case REQUEST_CAMERA:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.camera();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                target.showNeverAskForCamera();
            } else {
                target.showDeniedForCamera();
            }
        default:
            break;
        }

    }

    private static final class HomeCameraPermissionRequest implements PermissionRequest {
        /**
         * Weak so an open rationale dialog does not keep the activity in memory; proceed and
         * cancel do nothing once it is gone.
         */
        private final WeakReference<HomeActivity> weakTarget;

        private HomeCameraPermissionRequest(HomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            HomeActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Asking again with the same group under code 2 sends the answer back into the camera
            // branch.
            ActivityCompat.requestPermissions(target, HomeActivityPermissionsDispatcher.PERMISSION_CAMERA, HomeActivityPermissionsDispatcher.REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            HomeActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining the camera rationale reports the same denial as a refused camera request.
            target.showDeniedForCamera();
        }
    }

    private static final class HomeLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<HomeActivity> weakTarget;

        private HomeLocationPermissionRequest(HomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            HomeActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Uses code 1 so the answer is handled by the location branch.
            ActivityCompat.requestPermissions(target, HomeActivityPermissionsDispatcher.PERMISSION_LOCATION, HomeActivityPermissionsDispatcher.REQUEST_LOCATION);
        }

        @Override
        public void cancel() {
            HomeActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining the location rationale shows the missing permission, as a refused location
            // request does.
            target.showDeniedForLocation();
        }
    }
}
