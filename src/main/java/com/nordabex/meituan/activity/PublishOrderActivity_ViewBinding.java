package com.nordabex.meituan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the order submission screen: top bar, address picker, goods list, address and total texts,
 * and the submit button.
 */
public final class PublishOrderActivity_ViewBinding implements Unbinder {
    private PublishOrderActivity target;

    public PublishOrderActivity_ViewBinding(PublishOrderActivity target) {
        // Call this after the content view is set, because every lookup below is required and
        // starts at the decor view.
        this(target, target.getWindow().getDecorView());
    }

    public PublishOrderActivity_ViewBinding(PublishOrderActivity publishOrderActivity, View view) {
        this.target = publishOrderActivity;
        // The field is spelled mTopbar here, with a lowercase b. Both the field and this line must
        // match the activity.
        publishOrderActivity.mTopbar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopbar'", QMUITopBarLayout.class);
        publishOrderActivity.ll_select_addr = Utils.findRequiredViewAsType(view, R.id.ll_select_addr, "field 'll_select_addr'", LinearLayout.class);
        publishOrderActivity.rec_goods = Utils.findRequiredViewAsType(view, R.id.rec_goods, "field 'rec_goods'", RecyclerView.class);
        // tv_no_addr_info and the receiver and detail texts are all bound, so the layout must
        // contain every one even if only some are shown.
        publishOrderActivity.tv_no_addr_info = Utils.findRequiredViewAsType(view, R.id.tv_no_addr_info, "field 'tv_no_addr_info'", TextView.class);
        publishOrderActivity.tv_addr_receiver = Utils.findRequiredViewAsType(view, R.id.tv_addr_receiver, "field 'tv_addr_receiver'", TextView.class);
        publishOrderActivity.tv_addr_detail = Utils.findRequiredViewAsType(view, R.id.tv_addr_detail, "field 'tv_addr_detail'", TextView.class);
        publishOrderActivity.tv_total_price = Utils.findRequiredViewAsType(view, R.id.tv_total_price, "field 'tv_total_price'", TextView.class);
        publishOrderActivity.tv_total_num = Utils.findRequiredViewAsType(view, R.id.tv_total_num, "field 'tv_total_num'", TextView.class);
        // btn_submit must be a Button in the layout, or binding fails naming the field.
        publishOrderActivity.btn_submit = Utils.findRequiredViewAsType(view, R.id.btn_submit, "field 'btn_submit'", Button.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        PublishOrderActivity publishOrderActivity = this.target;
        if (publishOrderActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the nine fields, so a repeated unbind throws instead of
        // nulling fields again.
        this.target = null;
        publishOrderActivity.mTopbar = null;
        publishOrderActivity.ll_select_addr = null;
        publishOrderActivity.rec_goods = null;
        publishOrderActivity.tv_no_addr_info = null;
        publishOrderActivity.tv_addr_receiver = null;
        publishOrderActivity.tv_addr_detail = null;
        publishOrderActivity.tv_total_price = null;
        publishOrderActivity.tv_total_num = null;
        publishOrderActivity.btn_submit = null;
    }
}
