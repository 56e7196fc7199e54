/** Stand-in for SwipeBackLayout's activity helper (not served): swipe-to-go-back is not rebuilt, so the activity keeps its plain window. */
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;

public class SwipeBackActivityHelper {

    public SwipeBackActivityHelper(Activity activity) {
    }

    public void onActivityCreate() {
    }

    public void onPostCreate() {
    }
}
