/*
 * Gates ScannerActivity's camera and photo-album actions behind runtime permissions, with request
 * code 25 for the camera and 26 for reading storage. Each WithCheck entry point runs the action
 * when the permission is held. When the system wants an explanation, it passes a rationale request
 * object to the activity instead; otherwise it issues the system request. The activity must
 * forward its permission result callback to onRequestPermissionsResult, which tells the two flows
 * apart by request code and picks the success, settings or denial callback. Two nested request
 * objects carry the user's rationale choice back into the matching flow.
 */
package com.pelbetro.iworks.mvvm.view.activity;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ScannerActivityPermissionsDispatcher {
    /**
     * The two codes must differ because onRequestPermissionsResult identifies the flow by code
     * alone; if they were shared, an album result would land in the camera branch.
     */
    private static final int REQUEST_CAMERA = 25;
    private static final int REQUEST_ALBUM = 26;
    private static final String[] PERMISSION_CAMERA = {"android.permission.CAMERA"};
    private static final String[] PERMISSION_ALBUM = {"android.permission.READ_EXTERNAL_STORAGE"};

    private ScannerActivityPermissionsDispatcher() {
    }

    static void albumWithCheck(ScannerActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_ALBUM)) {
            target.openAlbum();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ALBUM)) {
            target.showAlbumRationale(new ScannerActivityPermissionsDispatcher.ScannerAlbumPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ALBUM, REQUEST_ALBUM);
        }
    }

    static void cameraWithCheck(ScannerActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CAMERA)) {
            // Success goes to onCameraGranted, the same method a granted result calls in
            // onRequestPermissionsResult, so both routes end in one place.
            target.onCameraGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showCameraRationale(new ScannerActivityPermissionsDispatcher.ScannerCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
        }
    }

    static void onRequestPermissionsResult(ScannerActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onCameraGranted();
                } else {
                    // A refusal with no rationale left to show goes to
                    // onCameraPermissionException; a refusal that can still be explained goes to
                    // onCameraDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
                        target.onCameraPermissionException();
                    } else {
                        target.onCameraDenied();
                    }
                }
                break;
            case REQUEST_ALBUM:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openAlbum();
                } else {
                    // The album branch mirrors the camera one, ending in showAlbumSettingsDialog
                    // or onAlbumDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ALBUM)) {
                        target.showAlbumSettingsDialog();
                    } else {
                        target.onAlbumDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class ScannerAlbumPermissionRequest implements PermissionRequest {
        /**
         * Weak so a pending rationale does not keep a finished activity alive; proceed and cancel
         * become no-ops once it is collected.
         */
        private final WeakReference<ScannerActivity> weakTarget;

        private ScannerAlbumPermissionRequest(ScannerActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ScannerActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            // Re-issues the request under code 26 so the answer is handled by the album branch.
            ActivityCompat.requestPermissions(target, ScannerActivityPermissionsDispatcher.PERMISSION_ALBUM, REQUEST_ALBUM);
        }

        @Override
        public void cancel() {
            ScannerActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.onAlbumDenied();
        }
    }

    private static final class ScannerCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<ScannerActivity> weakTarget;

        private ScannerCameraPermissionRequest(ScannerActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ScannerActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }

            ActivityCompat.requestPermissions(target, ScannerActivityPermissionsDispatcher.PERMISSION_CAMERA, REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            ScannerActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            // Declining the camera rationale ends the same way as a refusal that can still be
            // asked again.
            target.onCameraDenied();
        }
    }
}
