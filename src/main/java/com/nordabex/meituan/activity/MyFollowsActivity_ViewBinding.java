package com.nordabex.meituan.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the follows list screen's views into the activity and nulls them on unbind.
 */
public final class MyFollowsActivity_ViewBinding implements Unbinder {
    private MyFollowsActivity target;

    public MyFollowsActivity_ViewBinding(MyFollowsActivity target) {
        // Binding uses the decor view, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public MyFollowsActivity_ViewBinding(MyFollowsActivity myFollowsActivity, View view) {
        this.target = myFollowsActivity;
        // Every view here is required. A layout without one of these ids fails at bind time, not
        // at first use.
        myFollowsActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        myFollowsActivity.recycleView = Utils.findRequiredViewAsType(view, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
        myFollowsActivity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MyFollowsActivity myFollowsActivity = this.target;
        if (myFollowsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After this the activity fields are null, so code touching them after unbind gets nulls.
        this.target = null;
        myFollowsActivity.mTopBar = null;
        myFollowsActivity.recycleView = null;
        myFollowsActivity.mSwipeRefreshLayout = null;
    }
}
