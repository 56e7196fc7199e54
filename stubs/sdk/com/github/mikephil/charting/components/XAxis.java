/** Stand-in for MPAndroidChart v3.1.0 (not served): the x-axis, drawn below the values. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Defaults to BOTTOM here; MPAndroidChart defaults to TOP.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    private boolean mAvoidFirstLastClipping = false;
    private float mLabelRotationAngle = 0f;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    /** Kept for the caller; the stand-in draws labels level. */
    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }
}
