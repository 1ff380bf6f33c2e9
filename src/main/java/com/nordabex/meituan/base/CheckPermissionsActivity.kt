package com.nordabex.meituan.base

import android.Manifest
import com.blankj.utilcode.util.PermissionUtils
import com.nordabex.meituan.utils.DialogHelper

/**
 * Screens that need the app's runtime permissions. When the screen resumes and they are not all
 * granted, the missing ones are asked for; once every one is granted (at once if it already was)
 * onCheckPremission() runs, a single time.
 */
open class CheckPermissionsActivity : BaseActivity() {

    var needPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private var isGranted = false
    private var isNeedCheck = true

    override fun onResume() {
        super.onResume()
        if (isNeedCheck) {
            checkPermissions()
        }
    }

    /**
     * Back from another screen, e.g. the app's settings after a permanent denial: check again.
     */
    override fun onRestart() {
        super.onRestart()
        isNeedCheck = !isGranted
    }

    private fun checkPermissions() {
        // Cleared while the request is open, so the resume that follows its dialog asks nothing.
        isNeedCheck = false
        PermissionUtils.permission(*needPermissions)
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    isGranted = true
                    onCheckPremission()
                }

                override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                    // Permissions denied forever can only be granted in the app's settings, so the
                    // settings dialog is shown instead of asking again. Ordinary denials are asked
                    // again on the next resume.
                    if (permissionsDeniedForever.isNotEmpty()) {
                        DialogHelper.showOpenAppSettingDialog()
                    } else {
                        isNeedCheck = true
                    }
                }
            })
            .request()
    }

    /**
     * Runs once all needed permissions are granted.
     */
    open fun onCheckPremission() {
    }
}
