/*
 * Base fragment that, on stop, sets tip to a new QMUITipDialog for the host activity and hides any
 * tip shown through ToastUtils.
 */
package com.nordabex.meituan.base

import androidx.fragment.app.Fragment

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.nordabex.meituan.utils.ToastUtils

open class BaseFragment : Fragment() {
    var tip: QMUITipDialog? = null


    override fun onStop() {
        super.onStop()
        tip= QMUITipDialog(activity)
        ToastUtils.hideTip()
    }
}
