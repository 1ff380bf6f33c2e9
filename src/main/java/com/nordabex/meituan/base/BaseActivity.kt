/*
 * Base for activities: creation locks the screen to portrait and makes the status bar translucent
 * over a transparent color, and stopping hides the tip shown through ToastUtils.
 */
package com.nordabex.meituan.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ColorUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.nordabex.meituan.R
import com.nordabex.meituan.utils.ToastUtils

open class BaseActivity : AppCompatActivity() {
    var tip: QMUITipDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        QMUIStatusBarHelper.translucent(this, ColorUtils.getColor(R.color.transparent))
    }

    override fun onStop() {
        super.onStop()
        // Hides any ToastUtils tip once this screen leaves view.
        ToastUtils.hideTip()
    }

}
