/*
 * Runs NetworkDiskActivity.camera() only once camera, read-storage and write-storage access are
 * all held. cameraWithCheck calls it directly, asks the activity to show a rationale with a
 * resumable request, or prompts under code 20. The flow completes only when the activity passes
 * the system result to onRequestPermissionsResult. There a refusal goes to onNeverAskAgain or
 * onPermissionDenied.
 */
package com.pelbetro.iworks.mvvm.view.activity.network_disk;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class NetworkDiskActivityPermissionsDispatcher {
  private static final int REQUEST_CAMERA = 20;

  private static final String[] PERMISSION_CAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private NetworkDiskActivityPermissionsDispatcher() {
  }

  /**
   * Granted state is checked first so camera() runs without any dialog when nothing is
   * missing.
   */
  static void cameraWithCheck(NetworkDiskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERA)) {
      target.camera();
    } else {
      // True if any listed permission has a rationale due, which sends control to the activity
      // instead of straight to the system prompt.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
        target.showPermissionRationale(new NetworkDiskPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERA, REQUEST_CAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(NetworkDiskActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERA:
        // Example: camera and read granted but write refused fails this check, so camera() is
        // skipped.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.camera();
        } else {
          // False after a refusal means further prompts are blocked, so the never-ask path is
          // taken.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERA)) {
            target.onNeverAskAgain();
          } else {
            target.onPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class NetworkDiskPermissionRequest implements PermissionRequest {
    private final WeakReference<NetworkDiskActivity> weakTarget;

    private NetworkDiskPermissionRequest(NetworkDiskActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      NetworkDiskActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      // Uses the same array and code as the direct prompt, so its result lands in the code-20
      // case.
      ActivityCompat.requestPermissions(target, NetworkDiskActivityPermissionsDispatcher.PERMISSION_CAMERA, REQUEST_CAMERA);
    }

    @Override
    public void cancel() {
      NetworkDiskActivity target = this.weakTarget.get();
      if (target == null) {
        return;
      }
      // Dismissing the rationale ends in the same callback as an ordinary refusal.
      target.onPermissionDenied();
    }
  }
}
