/*
 * Lists the files in the current user's download directory, comm.BASE_DIR/<userId>/file/, and
 * returns the chosen one to the activity that started this one. getDatas shows tv_info and stops
 * if the directory is missing or empty. Otherwise it fills mData and a FileSelectAdapter. Clicking
 * an item opens a confirm dialog, and confirming puts the File in extra "file", sets RESULT_OK and
 * finishes. Cancelling only closes the dialog and leaves the list open.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.FileUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.FileSelectAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils

import java.io.File

class FileSelectActivity : BaseActivity() {

    private lateinit var context: Activity

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.tv_info)
    lateinit var tv_info: TextView

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var mAdapter: FileSelectAdapter

    var mData = ArrayList<File>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_file_select)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle("选择文件")
    }

    private fun init() {
        // Overriding the default layout params makes each row span the full width and only be as
        // tall as its content.
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.setLayoutManager(layoutManager)
        getDatas()
    }

    fun getDatas() {
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        var dirPath = comm.BASE_DIR + userId + "/file/"
        // On this early return and the next one no adapter is created, so mAdapter stays
        // uninitialized.
        if(!FileUtils.isFileExists(dirPath)){
            tv_info.visibility = View.VISIBLE
            return
        }

        var list = FileUtils.listFilesInDir(dirPath)
        if(list==null||list.size==0){
            tv_info.visibility = View.VISIBLE
            return
        }
        // The directory is listed a second time here and the result is cast to MutableList.
        val files = FileUtils.listFilesInDir(dirPath) as MutableList<File>
        // Copies the files so that the positions the adapter reports match indexes into mData.
        mData = ArrayList<File>().also { it.addAll(files) }
        mAdapter = FileSelectAdapter(context, mData as ArrayList<Any>)
        recycleView.setAdapter(mAdapter)

        mAdapter.setOnItemClickListener(object : FileSelectAdapter.OnItemClickListener {
            // index is the clicked position and is used directly as an index into mData.
            override fun OnItemClick(index: Int) {
                showsSendFileDialog(mData[index])
            }
        })
    }

    fun showsSendFileDialog(file:File) {
        // Because the dialog is not cancelable, only its two actions can close it.
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("提示")
            .setCancelable(false)
            .setMessage("确定发送${file.name}?")
            .addAction(
                "取消"
            ) { dialog, index ->
                dialog.dismiss()
            }
            .addAction(
                "确定"
            ) { dialog, index ->
                dialog.dismiss()
                var intent = Intent()
                // File is Serializable, so this uses the Serializable overload and the caller
                // reads it back with getSerializableExtra("file").
                intent.putExtra("file",file)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
            .create(DialogHelper.mCurrentDialogStyle).show()
    }



}
