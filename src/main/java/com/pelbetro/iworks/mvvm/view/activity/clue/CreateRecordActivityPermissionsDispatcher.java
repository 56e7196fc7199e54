package com.pelbetro.iworks.mvvm.view.activity.clue;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class CreateRecordActivityPermissionsDispatcher {
  private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_CAMERA = 7;

  /**
   * This set holds a single permission, so the rationale and grant checks for recording depend on
   * RECORD_AUDIO alone.
   */
  private static final String[] PERMISSION_RECORD = new String[]{"android.permission.RECORD_AUDIO"};

  private static final int REQUEST_RECORD = 8;

  private CreateRecordActivityPermissionsDispatcher() {
  }

  static void cameraWithCheck(CreateRecordActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.onCameraClick();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showPhotoRationale(new CreateRecordActivityPermissionsDispatcher.CreateRecordCameraRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(CreateRecordActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      // Example: a camera prompt sent with code 7 with all three results granted reaches
      // onCameraClick(). If the write-storage result is refused, the branch below runs instead.
      case REQUEST_CAMERA:
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.onCameraClick();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
          target.showPhotoSettingsDialog();
        } else {
          target.onCameraDenied();
        }
      }
      break;
      case REQUEST_RECORD:
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.uploadVoice();
      } else {
        // This check uses PERMISSION_RECORD, not the camera set, so the state of the camera
        // permissions does not decide how a refused microphone is handled.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RECORD)) {
          target.showRecordSettingsDialog();
        } else {
          target.onRecordDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  static void recordWithCheck(CreateRecordActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_RECORD)) {
      target.uploadVoice();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RECORD)) {
        target.showRecordRationale(new CreateRecordActivityPermissionsDispatcher.CreateRecordAudioRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_RECORD, REQUEST_RECORD);
      }
    }
  }

  private static final class CreateRecordCameraRequest implements PermissionRequest {
    private final WeakReference<CreateRecordActivity> weakTarget;

    private CreateRecordCameraRequest(CreateRecordActivity target) {
      this.weakTarget = new WeakReference<CreateRecordActivity>(target);
    }

    @Override
    public void proceed() {
      CreateRecordActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      CreateRecordActivity target = weakTarget.get();
      if (target == null) return;
      // Declining the camera rationale reuses onCameraDenied, the same path as a refused system
      // prompt that can still be asked again.
      target.onCameraDenied();
    }
  }

  private static final class CreateRecordAudioRequest implements PermissionRequest {
    private final WeakReference<CreateRecordActivity> weakTarget;

    private CreateRecordAudioRequest(CreateRecordActivity target) {
      this.weakTarget = new WeakReference<CreateRecordActivity>(target);
    }

    @Override
    public void proceed() {
      CreateRecordActivity target = weakTarget.get();
      if (target == null) return;
      // This uses REQUEST_RECORD, so the answer lands in the recording case rather than the camera
      // case.
      ActivityCompat.requestPermissions(target, PERMISSION_RECORD, REQUEST_RECORD);
    }

    @Override
    public void cancel() {
      CreateRecordActivity target = weakTarget.get();
      if (target == null) return;
      target.onRecordDenied();
    }
  }
}
