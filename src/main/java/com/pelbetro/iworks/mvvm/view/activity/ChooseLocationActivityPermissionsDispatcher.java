/*
 * Routes the location permission request for ChooseLocationActivity. locationWithCheck starts
 * location at once, gives the activity a rationale request object, or asks the system for fine and
 * coarse location under request code 6. The activity must forward its permission result to
 * onRequestPermissionsResult, which matches that code and chooses between starting location, a
 * settings dialog and a denial message. The nested request object lets the rationale UI resume or
 * drop the same request later.
 */
package com.pelbetro.iworks.mvvm.view.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChooseLocationActivityPermissionsDispatcher {
    private static final int REQUEST_LOCATION = 6;
    private static final String[] PERMISSION_LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private ChooseLocationActivityPermissionsDispatcher() {
    }

    static void locationWithCheck(ChooseLocationActivity target) {
        // Both permissions must already be held; holding only one of them falls through to the
        // rationale check or a fresh system request.
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_LOCATION)) {
            target.startLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATION)) {
            target.showRationale(new ChooseLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOCATION, REQUEST_LOCATION);
        }
    }

    static void onRequestPermissionsResult(ChooseLocationActivity target, int requestCode, int[] grantResults) {
        // Results carrying any code other than 6 belong to other requests and are ignored here.
        switch (requestCode) {
            case REQUEST_LOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocation();
                } else {
                    // A refusal with no rationale on offer leads to the settings dialog; a refusal
                    // that can still be explained leads to the plain denial message.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATION)) {
                        target.showGoToSettingsDialog();
                    } else {
                        target.showPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class ChooseLocationPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale dialog that outlives the activity does not keep it in memory;
         * both callbacks do nothing once it has been collected.
         */
        private final WeakReference<ChooseLocationActivity> weakTarget;

        private ChooseLocationPermissionRequest(ChooseLocationActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ChooseLocationActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            ActivityCompat.requestPermissions(target, PERMISSION_LOCATION, REQUEST_LOCATION);
        }

        @Override
        public void cancel() {
            ChooseLocationActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showPermissionDenied();
        }
    }
}
