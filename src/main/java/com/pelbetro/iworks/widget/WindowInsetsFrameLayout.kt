/*
 * Frame layout that passes the same incoming window insets to each child in turn, ignoring what
 * each child returns. It asks for insets again whenever a child is added, so children added later
 * also receive them.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout

//处理fit windows
class WindowInsetsFrameLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet?): FrameLayout(context, attrs) {
    init {
        setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                requestApplyInsets()
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
            }
        })
    }
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.dispatchApplyWindowInsets(insets)
        }
        // The incoming insets are returned unchanged to the parent.
        return insets!!
    }
}
