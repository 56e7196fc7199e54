package com.pelbetro.iworks.mvvm.view.activity.clue;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class EditActivityPermissionsDispatcher {
  private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_CAMERA = 9;

  private EditActivityPermissionsDispatcher() {
  }

  static void cameraWithCheck(EditActivity target) {
    // All three permissions must be held; holding the camera permission alone still goes down the
    // request path.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.camera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showRationaleDialog(new EditActivityPermissionsDispatcher.ClueEditCameraRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(EditActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERA:
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.camera();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
          // After a denial, a false rationale flag means the system will no longer prompt, so the
          // settings dialog is shown; otherwise showNoPermissionToast reports the refusal.
          target.showPermissionSettingsDialog();
        } else {
          target.showNoPermissionToast();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class ClueEditCameraRequest implements PermissionRequest {
    private final WeakReference<EditActivity> weakTarget;

    private ClueEditCameraRequest(EditActivity target) {
      this.weakTarget = new WeakReference<EditActivity>(target);
    }

    @Override
    public void proceed() {
      // If the activity has been collected, get() returns null and neither proceed nor cancel does
      // anything.
      EditActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      EditActivity target = weakTarget.get();
      if (target == null) return;
      // Declining the rationale shows the same toast as refusing the system prompt.
      target.showNoPermissionToast();
    }
  }
}
