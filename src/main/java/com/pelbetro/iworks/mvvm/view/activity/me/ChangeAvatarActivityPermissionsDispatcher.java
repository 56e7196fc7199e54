/*
 * Gates the avatar screen's camera() behind camera, read-storage and write-storage permissions.
 * cameraWithCheck runs camera() at once, hands the activity a rationale callback, or starts a
 * system prompt tagged 18. The activity must forward its permission result to
 * onRequestPermissionsResult, which finishes the flow. The rationale callback either resumes the
 * same prompt or reports denial.
 */
package com.pelbetro.iworks.mvvm.view.activity.me;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class ChangeAvatarActivityPermissionsDispatcher {
  private static final int REQUEST_CAMERA = 18;

  /**
   * All three must be held together; one missing entry sends cameraWithCheck down the prompt path.
   */
  private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private ChangeAvatarActivityPermissionsDispatcher() {
  }

  static void cameraWithCheck(ChangeAvatarActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.camera();
    } else {
      // True when the user has refused before without blocking further prompts, so the activity
      // explains first and later calls proceed or cancel on the wrapper.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showPermissionRationale(new ChangeAvatarPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(ChangeAvatarActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERA:
        // Passes only when every entry in grantResults is a grant.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.camera();
        } else {
          // A refusal with no rationale due means the system will not prompt again, so only the
          // settings screen can help.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showSettingsRationale();
          } else {
            target.showPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class ChangeAvatarPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep a destroyed activity alive; once the
     * reference is cleared, proceed and cancel do nothing.
     */
    private final WeakReference<ChangeAvatarActivity> weakTarget;

    private ChangeAvatarPermissionRequest(ChangeAvatarActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      ChangeAvatarActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      ActivityCompat.requestPermissions(target, ChangeAvatarActivityPermissionsDispatcher.PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      ChangeAvatarActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      target.showPermissionDenied();
    }
  }
}
