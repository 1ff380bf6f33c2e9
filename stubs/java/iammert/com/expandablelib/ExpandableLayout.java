// Stand-in for iammert's ExpandableLayout (iammert.com.expandablelib), which no registry serves:
// a vertical list of sections, each a parent row followed by its child rows; a tap on the parent
// row shows or hides the children. The row layouts are named in the layout XML by the attributes
// parentLayout and childLayout (references to layouts, read by name from any namespace), and the
// renderer fills each row.
package iammert.com.expandablelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpandableLayout extends LinearLayout {

    public interface Renderer<P, C> {
        void renderParent(View view, P model, boolean isExpanded, int parentPosition);

        void renderChild(View view, C model, int parentPosition, int childPosition);
    }

    private final List<Section> sections = new ArrayList<>();
    private int parentLayout;
    private int childLayout;
    private Renderer renderer;
    private ExpandCollapseListener.ExpandListener expandListener;
    private ExpandCollapseListener.CollapseListener collapseListener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("parentLayout".equals(attrs.getAttributeName(i))) parentLayout = attrs.getAttributeResourceValue(i, 0);
            if ("childLayout".equals(attrs.getAttributeName(i))) childLayout = attrs.getAttributeResourceValue(i, 0);
        }
    }

    public <P, C> void setRenderer(Renderer<P, C> renderer) {
        this.renderer = renderer;
    }

    public <P> void setExpandListener(ExpandCollapseListener.ExpandListener<P> expandListener) {
        this.expandListener = expandListener;
    }

    public <P> void setCollapseListener(ExpandCollapseListener.CollapseListener<P> collapseListener) {
        this.collapseListener = collapseListener;
    }

    /** The sections added so far (clearing it does not remove their rows: removeAllViews does). */
    public List<Section> getSections() {
        return sections;
    }

    /** Adds the section's rows below the others, its children shown when it is expanded. */
    @SuppressWarnings("unchecked")
    public <P, C> void addSection(final Section<P, C> section) {
        final int index = sections.size();
        sections.add(section);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(VERTICAL);
        final View parentView = inflater.inflate(parentLayout, box, false);
        box.addView(parentView);
        final LinearLayout childBox = new LinearLayout(getContext());
        childBox.setOrientation(VERTICAL);
        for (int i = 0; i < section.children.size(); i++) {
            View childView = inflater.inflate(childLayout, childBox, false);
            childBox.addView(childView);
            renderer.renderChild(childView, section.children.get(i), index, i);
        }
        childBox.setVisibility(section.expanded ? VISIBLE : GONE);
        box.addView(childBox);
        parentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                section.expanded = !section.expanded;
                childBox.setVisibility(section.expanded ? VISIBLE : GONE);
                if (section.expanded && expandListener != null) {
                    expandListener.onExpanded(index, section.parent, parentView);
                } else if (!section.expanded && collapseListener != null) {
                    collapseListener.onCollapsed(index, section.parent, parentView);
                }
            }
        });
        renderer.renderParent(parentView, section.parent, section.expanded, index);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
