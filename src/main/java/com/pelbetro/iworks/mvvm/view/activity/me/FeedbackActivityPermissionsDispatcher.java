/*
 * Gates FeedbackActivity's camera() behind camera and storage permissions in a three-way flow: run
 * at once, explain through showStoragePermissionRationale, or prompt with code 19. The activity
 * must route its permission result to onRequestPermissionsResult. There a grant runs camera(), and
 * a refusal picks the never-ask callback or the plain denial callback.
 */
package com.pelbetro.iworks.mvvm.view.activity.me;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class FeedbackActivityPermissionsDispatcher {
  /**
   * Matched in onRequestPermissionsResult; a result under any other code falls to default and is
   * ignored.
   */
  private static final int REQUEST_CAMERA = 19;

  private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private FeedbackActivityPermissionsDispatcher() {
  }

  static void cameraWithCheck(FeedbackActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.camera();
    } else {
      // Reached only when something is missing; the wrapper lets the activity decide after its
      // explanation whether to prompt again or give up.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showStoragePermissionRationale(new FeedbackPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(FeedbackActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.camera();
        } else {
          // After a refusal, false here means the system will no longer prompt, as when "don't ask
          // again" was ticked, so showNeverAskAgain is used instead of showPermissionDenied.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.showNeverAskAgain();
          } else {
            target.showPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class FeedbackPermissionRequest implements PermissionRequest {
    private final WeakReference<FeedbackActivity> weakTarget;

    private FeedbackPermissionRequest(FeedbackActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      FeedbackActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      // Issues the same prompt cameraWithCheck would have made, so the answer comes back through
      // the code-19 branch.
      ActivityCompat.requestPermissions(target, FeedbackActivityPermissionsDispatcher.PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      FeedbackActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      target.showPermissionDenied();
    }
  }
}
