package com.pelbetro.iworks.mvvm.view.activity.business_card;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class QrCodeActivityPermissionsDispatcher {
  private static final String[] PERMISSION_SAVE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_SAVE = 4;

  private QrCodeActivityPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(QrCodeActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SAVE:
      // verifyPermissions needs every entry of grantResults to be granted, so a single refused
      // storage permission is enough to skip save().
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.save();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SAVE)) {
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

  static void saveWithCheck(QrCodeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SAVE)) {
      target.save();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SAVE)) {
        target.showRationale(new QrCodeActivityPermissionsDispatcher.QrCodeSaveRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SAVE, REQUEST_SAVE);
      }
    }
  }

  private static final class QrCodeSaveRequest implements PermissionRequest {
    /**
     * The activity is held weakly so that a rationale left pending does not keep it reachable.
     */
    private final WeakReference<QrCodeActivity> weakTarget;

    private QrCodeSaveRequest(QrCodeActivity target) {
      this.weakTarget = new WeakReference<QrCodeActivity>(target);
    }

    @Override
    public void proceed() {
      QrCodeActivity target = weakTarget.get();
      if (target == null) return;
      // This reuses REQUEST_SAVE, so the answer to this prompt lands in the same case of the
      // switch above.
      ActivityCompat.requestPermissions(target, PERMISSION_SAVE, REQUEST_SAVE);
    }

    @Override
    public void cancel() {
      QrCodeActivity target = weakTarget.get();
      if (target == null) return;
      target.showPermissionDenied();
    }
  }
}
