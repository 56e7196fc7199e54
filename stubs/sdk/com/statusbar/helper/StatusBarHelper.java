/**
 * Stand-in for the com.statusbar helpers (no artifact served): picks the status bar mode from the bar's
 * colour, light mode (dark icons) on a light colour and dark mode on a dark one.
 */
package com.statusbar.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

import com.statusbar.util.StatusBarMode;

public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static void setStatusBarMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = activity.getWindow().getStatusBarColor();
            double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
            if (luminance >= 128) {
                StatusBarMode.setLightMode(activity);
            } else {
                StatusBarMode.setDarkMode(activity);
            }
        }
    }
}
