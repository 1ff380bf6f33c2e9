// Stand-in for iammert's ExpandableLayout (iammert.com.expandablelib), which no registry serves:
// one group of ExpandableLayout, a parent row and its child rows.
package iammert.com.expandablelib;

import java.util.ArrayList;
import java.util.List;

public class Section<P, C> {
    public P parent;
    public List<C> children = new ArrayList<>();
    public boolean expanded;
}
