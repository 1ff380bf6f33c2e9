// Stand-in for cachapa's ExpandableLayout (net.cachapa.expandablelayout), which no registry
// serves: a layout that shows its content cut to a fraction of its height, from 0 (collapsed, gone)
// to 1 (expanded), and animates between the two.
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private static final int DURATION = 300;

    private float expansion;
    private int state = State.COLLAPSED;
    /**
     * The library's default interpolator is FastOutSlowInInterpolator, not DecelerateInterpolator.
     */
    private Interpolator interpolator = new DecelerateInterpolator();
    private OnExpansionUpdateListener listener;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    /**
     * The attrs are ignored, so the layout always starts collapsed and GONE, while the library
     * reads el_expanded, el_duration and el_parallax from the XML.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == (state == State.EXPANDING || state == State.EXPANDED)) return;
        float target = expand ? 1 : 0;
        if (animator != null) animator.cancel();
        if (!animate) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setInterpolator(interpolator);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((float) animation.getAnimatedValue());
            }
        });
        final int moving = expand ? State.EXPANDING : State.COLLAPSING;
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                state = moving;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) setExpansion(target);
            }
        });
        animator.start();
    }

    private void setExpansion(float expansion) {
        float delta = expansion - this.expansion;
        this.expansion = expansion;
        if (expansion == 0) state = State.COLLAPSED;
        else if (expansion == 1) state = State.EXPANDED;
        else if (delta < 0) state = State.COLLAPSING;
        else if (delta > 0) state = State.EXPANDING;
        setVisibility(state == State.COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) listener.onExpansionUpdate(expansion, state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height is scaled here; the library scales the width instead in horizontal
        // orientation and can shift the child for parallax.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
