/*
 * Shows the splash layout, waits one second on a worker thread, then opens SMS login when no user
 * id is stored and the main screen otherwise, and finishes itself. onCreate stores the activity as
 * context before init runs, because the worker thread builds its intents from it. The permission
 * request and the two dialog listeners all lead back into the same routing: full grant calls init,
 * and one listener calls toActivity directly.
 */
package com.nordabex.meituan.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils

class SplashActivity : BaseActivity() {

    /**
     * Must be assigned in onCreate before init, since the worker thread in toActivity reads
     * preferences and builds intents from it.
     */
    private lateinit var context: Context

    /**
     * Spread into PermissionUtils by requestPermission, which keeps asking for the whole array
     * until every entry is granted or one is denied forever.
     */
    var permissions = arrayOf(
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.INTERNET,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.VIBRATE,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        context = this@SplashActivity

        init()
    }

    private fun init() {
        toActivity()
    }

    /**
     * 延时后按登录状态跳转到登录页或主页面
     */
    private fun toActivity() {
        // The one-second wait runs off the main thread, so the splash layout stays on screen
        // meanwhile.
        object : Thread() {
            override fun run() {
                try {
                    sleep(1000)
                    var userId: String = ""

                    // A failed read is swallowed and leaves userId empty, so it routes to SMS
                    // login exactly as a missing id does.
                    try {
                        userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
                    }catch (e:Exception){

                    }

                    if (StringUtils.isEmpty(userId)) {
                        startActivity(Intent(context, SmsLoginActivity::class.java))
                    } else {
                        // 启动主页面
                        startActivity(Intent(context, MainActivity::class.java))
                    }
                    // Removes the splash from the back stack, so Back from the next screen does
                    // not return here.
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    private fun requestPermission() {
        PermissionUtils.permission(*permissions).rationale { activity, shouldRequest -> DialogHelper.showRationaleDialog(shouldRequest) }
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    LogUtils.file(LogUtils.D, permissionsGranted)
                    // Full grant runs the same delayed routing as onCreate, after logging the
                    // granted list to the log file.
                    init()
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    // A permanent denial cannot be prompted again, so the settings dialog is shown
                    // and the loop ends; any other denial re-requests the whole array.
                    if (permissionsDeniedForever.isNotEmpty()) {
                        DialogHelper.showOpenAppSettingDialog()
                        return
                    }
                    requestPermission()
                }
            })
            .theme { activity -> ScreenUtils.setFullScreen(activity) }
            .request()
    }

    private fun requestIgnoreBatteryOptimizations() {
        startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
    }

    private inner class IgnoreBatteryOptimizationsRequestListener :
        QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog!!.dismiss()
            requestIgnoreBatteryOptimizations()
        }
    }

    /**
     * Skips the battery exemption: dismisses the dialog and goes straight to the delayed routing.
     */
    private inner class IgnoreBatteryOptimizationsToActivityListener :
        QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog!!.dismiss()
            toActivity()
        }
    }
}
