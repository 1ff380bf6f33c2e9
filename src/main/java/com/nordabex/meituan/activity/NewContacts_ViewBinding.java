package com.nordabex.meituan.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the new contacts screen's top bar and list, and clears them on unbind.
 */
public final class NewContacts_ViewBinding implements Unbinder {
    private NewContacts target;

    public NewContacts_ViewBinding(NewContacts target) {
        // The decor view must already hold the content, so bind after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public NewContacts_ViewBinding(NewContacts newContacts, View view) {
        this.target = newContacts;
        newContacts.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        newContacts.recycleView = Utils.findRequiredViewAsType(view, R.id.recycleView, "field 'recycleView'", RecyclerView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        NewContacts newContacts = this.target;
        // Unbinding once is allowed; repeat calls throw.
        if (newContacts == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        newContacts.mTopBar = null;
        newContacts.recycleView = null;
    }
}
