/** Stand-in for bm-x PhotoView (com.bm.photoview, not served): an ImageView; enable() turns on zooming, which this stand-in does not draw. */
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private boolean enabled;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns on pinch zoom. */
    public void enable() {
        // Only records the flag; the library turns on pinch zoom here, but this stub draws no
        // zoom.
        enabled = true;
    }

    public boolean isEnable() {
        return enabled;
    }
}
