package com.nordabex.meituan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the wallet screen's balance text, two action buttons and five row layouts into the
 * activity.
 */
public final class MyWalletActivity_ViewBinding implements Unbinder {
    private MyWalletActivity target;

    public MyWalletActivity_ViewBinding(MyWalletActivity target) {
        // The lookups start at the decor view, so setContentView must come before this.
        this(target, target.getWindow().getDecorView());
    }

    public MyWalletActivity_ViewBinding(MyWalletActivity myWalletActivity, View view) {
        this.target = myWalletActivity;
        myWalletActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        myWalletActivity.tv_money = Utils.findRequiredViewAsType(view, R.id.tv_money, "field 'tv_money'", TextView.class);
        // Both buttons must be Button views in the layout, or binding fails naming the field.
        myWalletActivity.btn_recharge = Utils.findRequiredViewAsType(view, R.id.btn_recharge, "field 'btn_recharge'", Button.class);
        myWalletActivity.btn_withdrawal = Utils.findRequiredViewAsType(view, R.id.btn_withdrawal, "field 'btn_withdrawal'", Button.class);
        // item1 to item5 are bound only by id order. Which row each field means is fixed by the
        // layout ids, not by position in the screen.
        myWalletActivity.item1 = Utils.findRequiredViewAsType(view, R.id.item1, "field 'item1'", LinearLayout.class);
        myWalletActivity.item2 = Utils.findRequiredViewAsType(view, R.id.item2, "field 'item2'", LinearLayout.class);
        myWalletActivity.item3 = Utils.findRequiredViewAsType(view, R.id.item3, "field 'item3'", LinearLayout.class);
        myWalletActivity.item4 = Utils.findRequiredViewAsType(view, R.id.item4, "field 'item4'", LinearLayout.class);
        myWalletActivity.item5 = Utils.findRequiredViewAsType(view, R.id.item5, "field 'item5'", LinearLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MyWalletActivity myWalletActivity = this.target;
        if (myWalletActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped first, so any second unbind call throws.
        this.target = null;
        myWalletActivity.mTopBar = null;
        myWalletActivity.tv_money = null;
        myWalletActivity.btn_recharge = null;
        myWalletActivity.btn_withdrawal = null;
        myWalletActivity.item1 = null;
        myWalletActivity.item2 = null;
        myWalletActivity.item3 = null;
        myWalletActivity.item4 = null;
        myWalletActivity.item5 = null;
    }
}
