package com.nordabex.meituan.activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the top bar, image list and text input of the moment editor into the activity.
 */
public final class MomentsAddActivity_ViewBinding implements Unbinder {
    private MomentsAddActivity target;

    public MomentsAddActivity_ViewBinding(MomentsAddActivity target) {
        // The content view must be set before this, because views are found through the window's
        // decor view.
        this(target, target.getWindow().getDecorView());
    }

    public MomentsAddActivity_ViewBinding(MomentsAddActivity momentsAddActivity, View view) {
        this.target = momentsAddActivity;
        momentsAddActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        momentsAddActivity.rec_img = Utils.findRequiredViewAsType(view, R.id.rec_img, "field 'rec_img'", RecyclerView.class);
        // tv_content is typed as EditText, so the layout view with this id must be an EditText or
        // binding fails.
        momentsAddActivity.tv_content = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'tv_content'", EditText.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MomentsAddActivity momentsAddActivity = this.target;
        if (momentsAddActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        momentsAddActivity.mTopBar = null;
        momentsAddActivity.rec_img = null;
        momentsAddActivity.tv_content = null;
    }
}
