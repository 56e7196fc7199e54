/** Stand-in for MPAndroidChart v3.1.0 (not served): the chart description (no text is set by the app, so nothing is drawn). */
package com.github.mikephil.charting.components;

/**
 * Holds no text; MPAndroidChart's defaults to "Description Label".
 */
public class Description extends ComponentBase {
}
