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
 * Binds the orders screen's top bar, list, tab header and refresh layout into the activity.
 */
public final class OrdersActivity_ViewBinding implements Unbinder {
    private OrdersActivity target;

    public OrdersActivity_ViewBinding(OrdersActivity target) {
        // Views are found under the window's decor view, which needs the content view set first.
        this(target, target.getWindow().getDecorView());
    }

    public OrdersActivity_ViewBinding(OrdersActivity ordersActivity, View view) {
        this.target = ordersActivity;
        ordersActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        ordersActivity.recycleView = Utils.findRequiredViewAsType(view, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
        // tabTop must be a CustomTabTitle. Any other view type with this id fails the bind.
        ordersActivity.tabTop = Utils.findRequiredViewAsType(view, R.id.tabTop, "field 'tabTop'", CustomTabTitle.class);
        ordersActivity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        OrdersActivity ordersActivity = this.target;
        if (ordersActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is nulled first so that a second unbind reaches the throw.
        this.target = null;
        ordersActivity.mTopBar = null;
        ordersActivity.recycleView = null;
        ordersActivity.tabTop = null;
        ordersActivity.mSwipeRefreshLayout = null;
    }
}
