package com.nordabex.meituan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the QR code screen's top bar, code image, photo, name and phone text into the activity.
 */
public final class MyQrCodeActivity_ViewBinding implements Unbinder {
    private MyQrCodeActivity target;

    public MyQrCodeActivity_ViewBinding(MyQrCodeActivity target) {
        // Binding before setContentView fails, because the decor view holds no views with these
        // ids yet.
        this(target, target.getWindow().getDecorView());
    }

    public MyQrCodeActivity_ViewBinding(MyQrCodeActivity myQrCodeActivity, View view) {
        this.target = myQrCodeActivity;
        myQrCodeActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        // img_qr and img_photo are both plain ImageViews. A layout change to another view type
        // breaks binding.
        myQrCodeActivity.img_qr = Utils.findRequiredViewAsType(view, R.id.img_qr, "field 'img_qr'", ImageView.class);
        myQrCodeActivity.img_photo = Utils.findRequiredViewAsType(view, R.id.img_photo, "field 'img_photo'", ImageView.class);
        myQrCodeActivity.tv_name = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tv_name'", TextView.class);
        myQrCodeActivity.tv_phone = Utils.findRequiredViewAsType(view, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MyQrCodeActivity myQrCodeActivity = this.target;
        if (myQrCodeActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The views are released here, so the activity stops holding them after unbind.
        this.target = null;
        myQrCodeActivity.mTopBar = null;
        myQrCodeActivity.img_qr = null;
        myQrCodeActivity.img_photo = null;
        myQrCodeActivity.tv_name = null;
        myQrCodeActivity.tv_phone = null;
    }
}
