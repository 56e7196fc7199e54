/** Stand-in for SwipeRevealLayout (not served): remembers, per id, whether a recycled SwipeRevealLayout row was open, and restores it on bind. */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> mOpenIds = new HashSet<>();
    private final Map<SwipeRevealLayout, String> mLayoutIds = new HashMap<>();
    private final SwipeRevealLayout.StateListener mStateListener = new SwipeRevealLayout.StateListener() {
        @Override
        public void onStateChanged(SwipeRevealLayout layout, boolean opened) {
            if (opened) {
                mOpenIds.add(mLayoutIds.get(layout));
            } else {
                mOpenIds.remove(mLayoutIds.get(layout));
            }
        }
    };

    public void bind(SwipeRevealLayout layout, String id) {
        mLayoutIds.put(layout, id);
        layout.setStateListener(null);
        if (mOpenIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(mStateListener);
    }
}
