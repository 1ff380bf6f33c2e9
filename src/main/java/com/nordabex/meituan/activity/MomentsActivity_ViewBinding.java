package com.nordabex.meituan.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Holds the moments screen's top bar, list and refresh layout for the activity, and clears them on
 * unbind.
 */
public final class MomentsActivity_ViewBinding implements Unbinder {
    private MomentsActivity target;

    public MomentsActivity_ViewBinding(MomentsActivity target) {
        // The decor view is searched, so binding must come after the content view is set.
        this(target, target.getWindow().getDecorView());
    }

    public MomentsActivity_ViewBinding(MomentsActivity momentsActivity, View view) {
        this.target = momentsActivity;
        // Each lookup fails if the id is absent from the layout or the view has another type. The
        // quoted field name appears in that error.
        momentsActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        momentsActivity.recycleView = Utils.findRequiredViewAsType(view, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
        momentsActivity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MomentsActivity momentsActivity = this.target;
        if (momentsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target first makes a repeated unbind hit the check above.
        this.target = null;
        momentsActivity.mTopBar = null;
        momentsActivity.recycleView = null;
        momentsActivity.mSwipeRefreshLayout = null;
    }
}
