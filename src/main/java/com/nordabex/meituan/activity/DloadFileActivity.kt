/*
 * Shows one chat file message received in the intent extra "msg" and lets the user either download
 * it or open a local copy that already exists. init picks which button to show by checking whether
 * the message's pathLocal names an existing file. The download button calls FileHelper.downLoad,
 * whose callback moves the progress bar; on success it stores the path in localPath and in the
 * message, saves the message through App's msgDao and refreshes the chat screen. localPath links a
 * finished download to the open button.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.FileProvider

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.FileHelper
import com.nordabex.meituan.mime.MimeTypesTools
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

import java.io.File

class DloadFileActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set to this activity at the start of onCreate; used for preferences, MIME lookup and the
     * FileProvider call.
     */
    private lateinit var context: Activity
    var chatMsg: ChatMsg? = null
    var index: Int = 0


    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.tv_name)
    lateinit var tv_name: TextView
    @BindView(R.id.tv_size)
    lateinit var tv_size: TextView
    @BindView(R.id.btn_dload)
    lateinit var btn_dload: Button
    @BindView(R.id.btn_open)
    lateinit var btn_open: Button

    @BindView(R.id.circleProgressBar)
    lateinit var mCircleProgressBar: QMUIProgressBar
    /**
     * Stays empty until init finds an existing local copy or a download succeeds, which are the
     * only cases that show btn_open.
     */
    private var localPath = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_dload_file)
        // Binding must follow setContentView so the views exist, and must come before initTopBar
        // and init, which use the lateinit views.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle("查看文件")
    }

    private fun init() {
        // The "index" extra is not used here; it is passed unchanged to FileHelper.downLoad and
        // comes back in success.
        chatMsg = intent?.getSerializableExtra("msg") as ChatMsg?
        index = intent.getIntExtra("index", 0);

        tv_name.text = chatMsg?.file_name.toString()
        tv_size.text = chatMsg?.file_size ?: ""
        mCircleProgressBar.visibility = View.GONE

        // An empty pathLocal skips the file check, and a saved path whose file is gone falls back
        // to showing the download button.
        if (!StringUtils.isEmpty(chatMsg?.pathLocal) && FileUtils.isFileExists(chatMsg?.pathLocal)) {
            localPath = chatMsg?.pathLocal.toString()
            btn_open.visibility = View.VISIBLE
            btn_dload.visibility = View.GONE
        } else {
            btn_open.visibility = View.GONE
            btn_dload.visibility = View.VISIBLE
        }
        btn_open.setOnClickListener(this)
        btn_dload.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_dload -> {
                downLoadFile(index)
            }
            R.id.btn_open -> {
                openFile(localPath)
            }

        }
    }

    private fun downLoadFile(index: Int) {
        btn_open.visibility = View.GONE
        btn_dload.visibility = View.GONE
        // Resetting to 0 stops a retry after an error from starting at the old progress value.
        mCircleProgressBar.setProgress(0)
        mCircleProgressBar.visibility = View.VISIBLE


        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        // This is the same per-user directory that FileSelectActivity lists.
        var dirPath = comm.BASE_DIR + userId + "/file/"
        FileUtils.createOrExistsDir(dirPath)
        // The name is the current time in milliseconds plus the extension of chatMsg.content, so a
        // content ending in .pdf gives "<millis>.pdf" and repeated downloads get different names.
        var fileName = System.currentTimeMillis().toString() + "." + FileUtils.getFileExtension(chatMsg?.content)

        FileHelper.downLoad(chatMsg?.content, dirPath + fileName, chatMsg, index, object : FileHelper.DLCallBack {
            override fun progress(progress: Int) {
                mCircleProgressBar.setProgress(progress)
            }

            // Hides the progress bar and shows the download button again so the user can retry.
            override fun error() {
                mCircleProgressBar.visibility = View.GONE
                ToastUtils.showInfoTip("打开失败")
                btn_open.visibility = View.GONE
                btn_dload.visibility = View.VISIBLE
            }

            // Writes the path into the message passed to the callback before saving it; if
            // chatActivity is null, only the stored message is updated.
            override fun success(msg: ChatMsg, path: String, index: Int) {
                localPath = path
                mCircleProgressBar.visibility = View.GONE
                btn_open.visibility = View.VISIBLE
                btn_dload.visibility = View.GONE
                msg.pathLocal = path
                App.app?.msgDao?.update(msg)
                App.app?.chatActivity?.updateViewMsg(msg)
            }

        })
    }

    private fun openFile(path: String) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            val type = MimeTypesTools.getMimeType(context, path)
            val file = File(path)

            // Lets the app that receives the intent read the content URI built below.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            var uri: Uri? = null
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                        context,
                        context.getPackageName().toString() + ".fileprovider",
                        file
                )
            } else Uri.fromFile(file)
            if (uri != null) {
                intent.setDataAndType(uri, type)
                context.startActivity(intent)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showInfoTip("手机上无可打开此格式的app")
        }

    }

}
