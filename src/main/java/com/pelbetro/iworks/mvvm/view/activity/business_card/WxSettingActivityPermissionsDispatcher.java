package com.pelbetro.iworks.mvvm.view.activity.business_card;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class WxSettingActivityPermissionsDispatcher {
  private static final String[] PERMISSION_UPLOAD = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_UPLOAD = 5;

  private WxSettingActivityPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(WxSettingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_UPLOAD:
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.upload();
      } else {
        // A denial with no rationale due means further prompts are blocked, and the activity
        // learns this through onUploadPermissionNeverAskAgain. A denial that can still be asked
        // again goes to onUploadPermissionDenied.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPLOAD)) {
          target.onUploadPermissionNeverAskAgain();
        } else {
          target.onUploadPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  static void uploadWithCheck(WxSettingActivity target) {
    // When both permissions are already held, no prompt and no result callback are involved, and
    // upload() runs inside this call.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPLOAD)) {
      target.upload();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPLOAD)) {
        target.showRationaleForUpload(new WxSettingActivityPermissionsDispatcher.WxSettingUploadRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_UPLOAD, REQUEST_UPLOAD);
      }
    }
  }

  private static final class WxSettingUploadRequest implements PermissionRequest {
    private final WeakReference<WxSettingActivity> weakTarget;

    private WxSettingUploadRequest(WxSettingActivity target) {
      this.weakTarget = new WeakReference<WxSettingActivity>(target);
    }

    @Override
    public void proceed() {
      WxSettingActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_UPLOAD, REQUEST_UPLOAD);
    }

    @Override
    public void cancel() {
      WxSettingActivity target = weakTarget.get();
      if (target == null) return;
      target.onUploadPermissionDenied();
    }
  }
}
