package com.nordabex.meituan.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the money records screen's top bar, list and refresh layout, and releases them on unbind.
 */
public final class MoneyRecordsActivity_ViewBinding implements Unbinder {
    private MoneyRecordsActivity target;

    public MoneyRecordsActivity_ViewBinding(MoneyRecordsActivity target) {
        // Binding before the content view is set makes the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    public MoneyRecordsActivity_ViewBinding(MoneyRecordsActivity moneyRecordsActivity, View view) {
        this.target = moneyRecordsActivity;
        moneyRecordsActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        moneyRecordsActivity.recycleView = Utils.findRequiredViewAsType(view, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
        // The field mSwipeRefreshLayout maps to the id swipeLayout. The names differ, so both must
        // change together.
        moneyRecordsActivity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MoneyRecordsActivity moneyRecordsActivity = this.target;
        // Unbinding is allowed once; later calls throw.
        if (moneyRecordsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        moneyRecordsActivity.mTopBar = null;
        moneyRecordsActivity.recycleView = null;
        moneyRecordsActivity.mSwipeRefreshLayout = null;
    }
}
