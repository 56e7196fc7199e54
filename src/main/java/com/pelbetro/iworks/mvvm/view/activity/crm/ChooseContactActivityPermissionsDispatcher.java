/*
 * Gates the activity's contact action behind the READ_CONTACTS permission. contactWithCheck does
 * one of three things: it runs contact at once, it hands a ChooseContactPermissionRequest to
 * showRationale, or it asks the system. The system's answer reaches onRequestPermissionsResult
 * only if the activity forwards it there. That method runs contact on a grant, and on a denial it
 * shows either the settings dialog or the denied message.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class ChooseContactActivityPermissionsDispatcher {

    /**
     * The same code must be used in both requestPermissions calls and in the switch case below. If
     * it differs, the result falls to the default branch and nothing happens.
     */
    private static final int REQUEST_CONTACT = 11;

    private static final String[] PERMISSION_CONTACT = new String[] {"android.permission.READ_CONTACTS"};

    private ChooseContactActivityPermissionsDispatcher() {
    }

    /**
     * Entry point; the activity calls this instead of contact directly, so that
     * call only runs once the permission is held.
     */
    static void contactWithCheck(ChooseContactActivity target) {
        if (PermissionUtils.hasSelfPermissions((Context) target, PERMISSION_CONTACT)) {
            target.contact();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CONTACT)) {
                target.showRationale(new ChooseContactPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CONTACT, REQUEST_CONTACT);
            }
        }
    }

    /**
     * After a denial, a false rationale check means the system will no longer show its own dialog
     * because the user chose not to be asked again. Only the settings screen can help then, so the
     * settings dialog is shown. Otherwise the user may still be asked later, so only the denied
     * message appears.
     */
    static void onRequestPermissionsResult(ChooseContactActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CONTACT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.contact();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CONTACT)) {
                        target.showPermissionSettingsDialog();
                    } else {
                        target.showPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class ChooseContactPermissionRequest implements PermissionRequest {

        /**
         * Held weakly so that a rationale dialog outliving the activity doesn't keep it from being
         * collected. Once it is collected, proceed and cancel return without doing anything.
         */
        private final WeakReference<ChooseContactActivity> weakTarget;

        private ChooseContactPermissionRequest(ChooseContactActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ChooseContactActivity target = this.weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CONTACT, ChooseContactActivityPermissionsDispatcher.REQUEST_CONTACT);
        }

        @Override
        public void cancel() {
            // Cancelling the rationale ends in the same place as an ordinary denial.
            ChooseContactActivity target = this.weakTarget.get();
            if (target == null) return;
            target.showPermissionDenied();
        }
    }
}
