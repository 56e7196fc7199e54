/** Stand-in for MPAndroidChart v3.1.0 (not served): a y-axis; labels are drawn inside the chart area. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    /**
     * The library defaults to OUTSIDE_CHART.
     */
    private YAxisLabelPosition mPosition = YAxisLabelPosition.INSIDE_CHART;

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }
}
