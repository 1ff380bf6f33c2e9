// Stand-in for iammert's ExpandableLayout (iammert.com.expandablelib), which no registry serves:
// told when a section of ExpandableLayout opens or closes.
package iammert.com.expandablelib;

import android.view.View;

public final class ExpandCollapseListener {

    private ExpandCollapseListener() {
    }

    /** view is the section's parent row. */
    public interface ExpandListener<P> {
        void onExpanded(int parentIndex, P parent, View view);
    }

    public interface CollapseListener<P> {
        void onCollapsed(int parentIndex, P parent, View view);
    }
}
