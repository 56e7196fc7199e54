/** Stand-in for MagicIndicator (not served): the bounds of one title inside CommonNavigator. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {

    /**
     * Unlike the library's PositionData, no content bounds are kept.
     */
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int horizontalCenter() {
        return mLeft + (mRight - mLeft) / 2;
    }
}
