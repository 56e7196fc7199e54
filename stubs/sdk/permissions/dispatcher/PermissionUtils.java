package permissions.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for PermissionsDispatcher's PermissionUtils: the served 4.9.2 build is made for AndroidX
 * (its Fragment overloads need androidx.fragment, which turns the Kotlin synthetic views of the
 * support-library fragments off), so the three checks the generated dispatchers call are written here
 * on the support library's ActivityCompat/ContextCompat. The annotations come from the served
 * permissionsdispatcher-annotation 4.9.2.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** True when every permission was granted in the request's answer. */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the app holds every permission already. */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // The library treats a permission newer than the device's SDK as granted. Here every
            // permission is checked.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system asks to explain any of the permissions before requesting it. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
