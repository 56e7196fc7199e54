/*
 * Backs a ViewPager with a fixed list of fragments and matching titles. When the pager is a
 * WrappingViewPager, it hands the current page fragment's root view to that pager each time a page
 * becomes primary.
 */
package com.pelbetro.iworks.mvvm.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.widget.WrappingViewPager

/**
 * Titles are looked up by the same index as the fragments, so there must be at least as many
 * titles as fragments or getPageTitle fails for the later pages.
 */
class TabAdapter(manager: FragmentManager?, private val fragments: List<BaseFragment>, vararg titles: String) : FragmentPagerAdapter(manager) {
    /**
     * -1 means no page has been made primary yet.
     */
    private var currentPosition = -1
    private var titles = titles

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // The super call runs first so the base pager's own primary-item handling happens before
        // the view is passed on.
        super.setPrimaryItem(container, position, `object`)
        // A WrappingViewPager is told about the current page's view
        if (container is WrappingViewPager) {
            (`object` as Fragment).apply {
                // The fragment may be primary before its view exists; the pager is then left as it
                // is until a later call.
                if (view == null) {
                    return
                }
                if (position != currentPosition) {
                    currentPosition = position
                }

                // Runs on every call, even for the same position, so the pager always holds the
                // fragment's present view.
                container.setCurrentView(view)
            }
        }
    }
}
