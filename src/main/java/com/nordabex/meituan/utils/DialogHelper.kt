/*
 * Shows modal, non-cancelable QMUI dialogs on whichever activity is on top: a permission
 * rationale, a link to the app's settings, a login-expired notice and a no-network prompt. Each
 * show method returns without a dialog when there is no top activity or it is finishing. The login
 * and network dialogs are kept in fields, so a call made while one is already showing does
 * nothing. hideNoNetDlg uses its field to close the network prompt. Every dialog is built with
 * mCurrentDialogStyle.
 */
package com.nordabex.meituan.utils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.nordabex.meituan.R
import com.nordabex.meituan.activity.SmsLoginActivity

object DialogHelper {

    /**
     * Outside code can read this style but not change it. It is passed to every create call here.
     */
    var mCurrentDialogStyle = R.style.QMUI_Dialog
        private set

    fun showRationaleDialog(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        val topActivity = ActivityUtils.getTopActivity() ?: return
        if (topActivity.isFinishing) {
            return
        }
        QMUIDialog.MessageDialogBuilder(topActivity)
            .setTitle(android.R.string.dialog_alert_title)
            .setCancelable(false)
            .setMessage(R.string.permission_rationale_message)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
                // Passing false tells PermissionUtils not to request the permission again.
                // Confirming passes true, which does request it again.
                shouldRequest.again(false)
            }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                shouldRequest.again(true)
            }
            .create(mCurrentDialogStyle).show()
    }

    fun showOpenAppSettingDialog() {
        val topActivity = ActivityUtils.getTopActivity() ?: return
        if (topActivity.isFinishing) {
            return
        }
        QMUIDialog.MessageDialogBuilder(topActivity)
            .setTitle(android.R.string.dialog_alert_title)
            .setCancelable(false)
            .setMessage(R.string.permission_denied_forever_message)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // Opens the system details page for this app, where the user can grant the
                // permission by hand.
                PermissionUtils.launchAppDetailsSettings()
            }
            .create(mCurrentDialogStyle).show()
    }

    /**
     * These fields hold the last dialog built of each kind, and their isShowing checks stop
     * duplicates from stacking.
     */
    private var noTokenDlg: QMUIDialog? = null
    private var noNetDlg: QMUIDialog? = null

    fun showInvalidTokenDialog(msg: String) {
        // When the login screen is already on top, a short toast is shown instead of a dialog. The
        // check compares simple class names.
        if (ActivityUtils.getTopActivity()!=null&&ActivityUtils.getTopActivity().javaClass.simpleName == SmsLoginActivity::class.java.simpleName){
            com.blankj.utilcode.util.ToastUtils.showShort("您的登录已失效，请重新登陆！")
            return
        }
        if (noTokenDlg?.isShowing == true) {
            return
        }
        val topActivity = ActivityUtils.getTopActivity() ?: return
        if (topActivity.isFinishing) return
        noTokenDlg = QMUIDialog.MessageDialogBuilder(topActivity)
            .setTitle(android.R.string.dialog_alert_title)
            .setCancelable(false)
            .setMessage(msg)
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // Confirming opens the login screen unless it is already the top activity.
                if (ActivityUtils.getTopActivity().javaClass.simpleName != SmsLoginActivity::class.java.simpleName) {
                    ActivityUtils.startActivity(SmsLoginActivity::class.java)
                }
            }
            .create(mCurrentDialogStyle)
        noTokenDlg!!.show()
    }

    fun showNoNetDialog() {
        if (noNetDlg?.isShowing == true) {
            return
        }
        val topActivity = ActivityUtils.getTopActivity() ?: return
        if (topActivity.isFinishing) {
            return
        }
        noNetDlg = QMUIDialog.MessageDialogBuilder(topActivity)
            .setTitle("网络连接失败，请检查网络")
            .setCancelable(false)
            .setMessage("跳转到网络设置？")
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                // Opens the system wireless settings screen.
                NetworkUtils.openWirelessSettings()
            }
            .create(mCurrentDialogStyle)
        noNetDlg!!.show()
    }

    fun hideNoNetDlg() {
        // This does nothing if the network dialog was never built.
        noNetDlg?.let {
            it.dismiss()
        }
    }

}
