package com.nordabex.meituan.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;
import com.nordabex.meituan.view.CustomTabTitle;

/**
 * Binds the order list screen's top bar, list, tab header and refresh layout into the activity.
 */
public final class MyOrdersActivity_ViewBinding implements Unbinder {
    private MyOrdersActivity target;

    public MyOrdersActivity_ViewBinding(MyOrdersActivity target) {
        // Views are found under the decor view, so call this after the content view is set.
        this(target, target.getWindow().getDecorView());
    }

    public MyOrdersActivity_ViewBinding(MyOrdersActivity myOrdersActivity, View view) {
        this.target = myOrdersActivity;
        myOrdersActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        myOrdersActivity.recycleView = Utils.findRequiredViewAsType(view, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
        // tabTop must be a CustomTabTitle in the layout, or binding fails with the field name in
        // the error.
        myOrdersActivity.tabTop = Utils.findRequiredViewAsType(view, R.id.tabTop, "field 'tabTop'", CustomTabTitle.class);
        myOrdersActivity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MyOrdersActivity myOrdersActivity = this.target;
        if (myOrdersActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so a repeated unbind always reaches the throw
        // above.
        this.target = null;
        myOrdersActivity.mTopBar = null;
        myOrdersActivity.recycleView = null;
        myOrdersActivity.tabTop = null;
        myOrdersActivity.mSwipeRefreshLayout = null;
    }
}
