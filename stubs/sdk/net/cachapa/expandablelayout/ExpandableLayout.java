/**
 * Stand-in for ExpandableLayout (not served): a FrameLayout whose content is shown when expanded
 * and gone when collapsed (no animation). It starts collapsed unless the layout sets el_expanded.
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("el_expanded".equals(attrs.getAttributeName(i))) {
                mExpanded = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand(boolean animate) {
        setExpanded(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
    }
}
