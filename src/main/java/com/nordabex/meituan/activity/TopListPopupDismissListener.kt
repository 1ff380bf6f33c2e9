/*
 * Popup dismiss listener whose body is empty, so closing has no side effect.
 */
package com.nordabex.meituan.activity

import android.widget.PopupWindow

internal class TopListPopupDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {

    }
}
