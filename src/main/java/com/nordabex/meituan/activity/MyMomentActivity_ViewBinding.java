package com.nordabex.meituan.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.nordabex.meituan.R;

/**
 * Binds the personal moments screen: top bar, avatar, background image, collapsing header and
 * list.
 */
public final class MyMomentActivity_ViewBinding implements Unbinder {
    private MyMomentActivity target;

    public MyMomentActivity_ViewBinding(MyMomentActivity target) {
        // The content view must be set before binding, since lookups start at the decor view.
        this(target, target.getWindow().getDecorView());
    }

    public MyMomentActivity_ViewBinding(MyMomentActivity myMomentActivity, View view) {
        this.target = myMomentActivity;
        // This top bar is bound as QMUITopBar, not the layout type used by other screens. The view
        // with this id must match that type.
        myMomentActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
        myMomentActivity.img_photo = Utils.findRequiredViewAsType(view, R.id.img_photo, "field 'img_photo'", QMUIRadiusImageView.class);
        myMomentActivity.img_photo_bg = Utils.findRequiredViewAsType(view, R.id.img_photo_bg, "field 'img_photo_bg'", ImageView.class);
        myMomentActivity.mCollapsingTopBarLayout = Utils.findRequiredViewAsType(view, R.id.collapsing_topbar_layout, "field 'mCollapsingTopBarLayout'", QMUICollapsingTopBarLayout.class);
        // The id here is recyclerView, unlike recycleView on other screens. Each name refers to
        // its own layout.
        myMomentActivity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MyMomentActivity myMomentActivity = this.target;
        if (myMomentActivity == null) {
            // A second unbind throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        myMomentActivity.mTopBar = null;
        myMomentActivity.img_photo = null;
        myMomentActivity.img_photo_bg = null;
        myMomentActivity.mCollapsingTopBarLayout = null;
        myMomentActivity.mRecyclerView = null;
    }
}
