/*
 * Dialog action listener whose only effect, for any action index tapped, is to dismiss the dialog.
 */
package com.nordabex.meituan.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object ClearMsgDialogListener : QMUIDialogAction.ActionListener {

    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
