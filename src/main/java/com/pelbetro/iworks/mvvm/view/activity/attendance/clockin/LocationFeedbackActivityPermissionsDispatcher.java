/*
 * Runs LocationFeedbackActivity's camera() only once the camera permission and both external
 * storage permissions are granted. cameraWithCheck calls camera() at once when all three are held.
 * Otherwise it either hands the activity a request object for showRationale or asks the system
 * directly, and both paths use request code 0. The system's answer comes back through
 * onRequestPermissionsResult, which runs camera() on a full grant or chooses between the settings
 * dialog and the denial message. The nested request holds the activity weakly, so a late proceed
 * or cancel after the activity is gone does nothing.
 */
package com.pelbetro.iworks.mvvm.view.activity.attendance.clockin;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class LocationFeedbackActivityPermissionsDispatcher {
  private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * The same value is used by the request calls and by the switch below. A result carrying any
   * other code falls to default and is ignored.
   */
  private static final int REQUEST_CAMERA = 0;

  private LocationFeedbackActivityPermissionsDispatcher() {
  }

  static void cameraWithCheck(LocationFeedbackActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.camera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showRationale(new LocationFeedbackActivityPermissionsDispatcher.LocationFeedbackCameraRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(LocationFeedbackActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERA:
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.camera();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
          target.showSettingsDialog();
        } else {
          target.showPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class LocationFeedbackCameraRequest implements PermissionRequest {
    private final WeakReference<LocationFeedbackActivity> weakTarget;

    private LocationFeedbackCameraRequest(LocationFeedbackActivity target) {
      this.weakTarget = new WeakReference<LocationFeedbackActivity>(target);
    }

    @Override
    public void proceed() {
      LocationFeedbackActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      LocationFeedbackActivity target = weakTarget.get();
      if (target == null) return;
      target.showPermissionDenied();
    }
  }
}
