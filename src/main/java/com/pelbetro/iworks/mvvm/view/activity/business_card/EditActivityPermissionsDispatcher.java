package com.pelbetro.iworks.mvvm.view.activity.business_card;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class EditActivityPermissionsDispatcher {
  private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_CAMERA = 3;

  private EditActivityPermissionsDispatcher() {
  }

  static void cameraWithCheck(EditActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.camera();
    } else {
      // This is true when at least one of these permissions was denied before but may still be
      // asked for, so the activity can explain before the system prompt.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showRationale(new EditActivityPermissionsDispatcher.EditActivityCameraRequest(target));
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
        // After a denial, a false rationale flag means the system will not prompt again, so the
        // user is sent to the settings dialog; otherwise only the denial message is shown.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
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

  private static final class EditActivityCameraRequest implements PermissionRequest {
    private final WeakReference<EditActivity> weakTarget;

    private EditActivityCameraRequest(EditActivity target) {
      this.weakTarget = new WeakReference<EditActivity>(target);
    }

    @Override
    public void proceed() {
      EditActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      EditActivity target = weakTarget.get();
      if (target == null) return;
      target.showPermissionDenied();
    }
  }
}
