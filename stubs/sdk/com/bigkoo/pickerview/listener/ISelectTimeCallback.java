/** Stand-in for Android-PickerView 4.1.x (not served): told when the user turns a wheel of WheelTime. */
package com.bigkoo.pickerview.listener;

public interface ISelectTimeCallback {

    void onTimeSelectChanged();
}
