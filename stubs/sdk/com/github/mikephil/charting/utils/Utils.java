/** Stand-in for MPAndroidChart v3.1.0 (not served): dp to pixel conversion used by the other stand-ins. */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init here; the library returns dp unchanged before init.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
