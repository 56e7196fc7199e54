/*
 * Runs PosterDetailActivity.save() only after both storage permissions are granted. saveWithCheck
 * is the entry point: it saves directly, shows a rationale holding a resumable request, or prompts
 * under code 21. onRequestPermissionsResult is fed by the activity. It saves on a full grant,
 * opens the settings dialog when prompting is blocked, and otherwise reports denial.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class PosterDetailActivityPermissionsDispatcher {
  private static final int REQUEST_SAVE = 21;

  /**
   * Read and write storage only; saving asks for no camera access.
   */
  private static final String[] PERMISSION_SAVE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private PosterDetailActivityPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(PosterDetailActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SAVE:
        // Every requested permission must be granted; one refusal skips save().
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.save();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SAVE)) {
            // No rationale due after a refusal means the system will not prompt again, so the user
            // is pointed to settings.
            target.showSettingsDialog();
          } else {
            target.onPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  static void saveWithCheck(PosterDetailActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SAVE)) {
      target.save();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SAVE)) {
        // The activity shows its own explanation and must call proceed or cancel on the wrapper to
        // continue.
        target.showRationale(new PosterDetailPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SAVE, REQUEST_SAVE);
      }
    }
  }

  private static final class PosterDetailPermissionRequest implements PermissionRequest {
    /**
     * Weak so a rationale left open does not pin the activity; a collected target turns both
     * callbacks into no-ops.
     */
    private final WeakReference<PosterDetailActivity> weakTarget;

    private PosterDetailPermissionRequest(PosterDetailActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      PosterDetailActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      ActivityCompat.requestPermissions(target, PosterDetailActivityPermissionsDispatcher.PERMISSION_SAVE, REQUEST_SAVE);
    }

    @Override
    public void cancel() {
      PosterDetailActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      target.onPermissionDenied();
    }
  }
}
