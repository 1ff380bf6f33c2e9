/*
 * Popup dismiss listener with an empty body, so dismissing has no effect.
 */
package com.nordabex.meituan.activity

import android.widget.PopupWindow

internal class ForwardingMsgPopDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {

    }
}
