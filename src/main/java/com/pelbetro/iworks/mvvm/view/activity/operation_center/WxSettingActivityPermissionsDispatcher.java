/*
 * Guards WxSettingActivity.upload() with read and write storage permissions. uploadWithCheck
 * uploads directly, shows a rationale dialog holding a resumable request, or prompts under code
 * 22. The activity forwards the system result to onRequestPermissionsResult. That method uploads
 * on a full grant and otherwise shows the settings dialog or a denial toast.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class WxSettingActivityPermissionsDispatcher {
  /**
   * Only this code is handled below; results under any other code are ignored.
   */
  private static final int REQUEST_UPLOAD = 22;

  private static final String[] PERMISSION_UPLOAD = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private WxSettingActivityPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(WxSettingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_UPLOAD:
        // Example: read granted but write refused fails here, so upload() does not run.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.upload();
        } else {
          // A refusal with no rationale due means prompts are blocked, so settings is the only way
          // to grant access.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPLOAD)) {
            target.showSettingsDialog();
          } else {
            target.showPermissionDeniedToast();
          }
        }
        break;
      default:
        break;
    }
  }

  static void uploadWithCheck(WxSettingActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPLOAD)) {
      target.upload();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPLOAD)) {
        // Reached only when access is missing and the user has refused before without blocking
        // prompts.
        target.showRationaleDialog(new WxSettingPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_UPLOAD, REQUEST_UPLOAD);
      }
    }
  }

  private static final class WxSettingPermissionRequest implements PermissionRequest {
    private final WeakReference<WxSettingActivity> weakTarget;

    private WxSettingPermissionRequest(WxSettingActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      WxSettingActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      // Repeats the direct prompt, so the answer comes back through the code-22 case.
      ActivityCompat.requestPermissions(target, WxSettingActivityPermissionsDispatcher.PERMISSION_UPLOAD, REQUEST_UPLOAD);
    }

    @Override
    public void cancel() {
      WxSettingActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      // Cancelling the rationale gives the same toast as refusing in the system prompt.
      target.showPermissionDeniedToast();
    }
  }
}
