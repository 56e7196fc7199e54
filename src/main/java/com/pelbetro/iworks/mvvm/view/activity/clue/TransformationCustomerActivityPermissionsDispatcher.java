package com.pelbetro.iworks.mvvm.view.activity.clue;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class TransformationCustomerActivityPermissionsDispatcher {
  private static final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_CAMERA = 10;

  private TransformationCustomerActivityPermissionsDispatcher() {
  }

  static void cameraWithCheck(TransformationCustomerActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.camera();
    } else {
      // This is true when a permission in the set was refused before but may still be asked for,
      // so the activity explains first and then chooses proceed or cancel.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showRationaleForPhotograph(new TransformationCustomerActivityPermissionsDispatcher.TransformationCameraRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(TransformationCustomerActivity target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERA:
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.camera();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
          target.showCameraPermissionDialog();
        } else {
          target.showNoPermission();
        }
      }
      break;
      default:
      // Request codes not sent by this class are ignored.
      break;
    }
  }

  private static final class TransformationCameraRequest implements PermissionRequest {
    private final WeakReference<TransformationCustomerActivity> weakTarget;

    private TransformationCameraRequest(TransformationCustomerActivity target) {
      this.weakTarget = new WeakReference<TransformationCustomerActivity>(target);
    }

    @Override
    public void proceed() {
      TransformationCustomerActivity target = weakTarget.get();
      if (target == null) return;
      // This uses the same permission array and code as the direct prompt, so the result reaches
      // the REQUEST_CAMERA case.
      ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      TransformationCustomerActivity target = weakTarget.get();
      if (target == null) return;
      target.showNoPermission();
    }
  }
}
