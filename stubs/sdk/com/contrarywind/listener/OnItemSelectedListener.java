/** Stand-in for Android-PickerView 4.1.x (not served): told when the user turns a WheelView to another item. */
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
