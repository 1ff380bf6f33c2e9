/*
 * Edits one chat group's settings: its name, its photo and the switch that mutes all members. The
 * group arrives as a serialized ChatGroupDetail in the "group" extra and is kept in groupDetail,
 * which the handlers update as changes go through. A new name goes from the input dialog to
 * updateGroupName. A new photo goes from the picker to onActivityResult, compressImg and
 * uploadPhoto, then to updateGroupName with an empty name. The mute switch sends its own request
 * and is set back to match the server's answer; accepted changes set RESULT_OK for the opener.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ViewUtils
import com.lcw.library.imagepicker.ImagePicker
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.suke.widget.SwitchButton
import com.wgd.gdcp.gdcplibrary.GDCompress
import com.wgd.gdcp.gdcplibrary.GDCompressImageListener
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.FileHelper
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.http.req_multi_form
import com.nordabex.meituan.model.ChatGroupDetail
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.utils.GlideLoader
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomInputDlg
import java.io.File
import java.util.IdentityHashMap

class GroupManagerActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to this in onCreate; the later context!! calls rely on that.
     */
    private var context: Context? = null

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.ll_group_name)
    lateinit var ll_group_name: LinearLayout

    @BindView(R.id.tv_group_name)
    lateinit var tv_group_name: TextView

    /**
     * Passed to the picker and matched in onActivityResult, so both uses must keep the same value.
     */
    var REQUEST_SELECT_IMAGES_CODE = 0

    @BindView(R.id.img_photo)
    lateinit var img_photo: QMUIRadiusImageView

    @BindView(R.id.ll_photo)
    lateinit var ll_photo: LinearLayout

    @BindView(R.id.sb_shutup)
    lateinit var sb_shutup: SwitchButton

    @BindView(R.id.ll_shutup)
    lateinit var ll_shutup: LinearLayout

    /**
     * Null when the "group" extra is missing; every use goes through ?.
     */
    var groupDetail: ChatGroupDetail? = null
    var groupNameDlg: CustomInputDlg? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_group_manager)
        // Binding must come after setContentView and before initTopBar and init, which touch the
        // lateinit views.
        ButterKnife.bind(this)

        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("群管理")

        mTopBar.addLeftBackImageButton()
            .setOnClickListener {
                finish()
            }
    }

    private fun init() {
        groupDetail =
            intent.getSerializableExtra("group") as ChatGroupDetail?

        tv_group_name.text = groupDetail?.name
        // Runs after the label is filled, because the dialog takes its first input from the label.
        initGroupNameDlg()

        ll_group_name.setOnClickListener(this)
        ll_photo.setOnClickListener(this)

        // 设置群全体禁言
        sb_shutup.isChecked = groupDetail?.shutup == comm.CHAT_GROUP_SHUTUP_YES
        // The listener is attached only after the initial state is set, so showing the stored
        // state sends no request.
        sb_shutup.setOnCheckedChangeListener { view, isChecked ->
            membersShutup(view, isChecked)
        }

        // Both branches give a non-null string, so photo!! cannot fail; a group with no avatar
        // loads "".
        val photo = if (groupDetail?.avatar == null) "" else groupDetail?.avatar
        GlideUtils.loadImg(context!!, photo!!, img_photo)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_group_name -> {
                // The input is refilled from the label on each open, so a cancelled edit is
                // dropped and a saved name shows.
                val text = tv_group_name.text.toString().trim()
                groupNameDlg?.setInput(text)
                groupNameDlg?.show()
            }
            R.id.ll_photo -> {
                selectPics()
            }
        }
    }

    private fun initGroupNameDlg() {
        val name = tv_group_name.text.toString().trim()

        groupNameDlg =
            CustomInputDlg(context, R.style.BottomDialogStyle, "修改群名称")
        groupNameDlg?.setInput(name)
        // Nothing happens when confirm is false; the checks below keep the dialog open on bad
        // input.
        groupNameDlg!!.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            override fun onClick(dialog: Dialog?, input: String?, confirm: Boolean) {
                if (confirm) {
                    if (StringUtils.isEmpty(input)) {
                        ToastUtils.showInfoTip("不能为空")
                        return
                    } else {
                        // StringUtils.isEmpty is true for null too, so input!! cannot fail here; a
                        // 16-character name is turned down, a 15-character one is sent.
                        if (input!!.length > 15) {
                            ToastUtils.showInfoTip("名称不能超过15字")
                            return
                        }
                        // The dialog closes only for a valid name. The local copy is updated when
                        // the server has taken it.
                        groupNameDlg?.dismiss()
                        updateGroupName(input, "")
                    }
                }
            }
        })
    }

    /**
     * Serves both name and photo changes: an empty argument is left out of the request, so
     * updateGroupName("A", "") sends only id and name.
     */
    fun updateGroupName(groupName: String, groupPhoto: String) {
        val params = HashMap<String, String>()
        params.put("id", groupDetail?.group_id.toString())
        if (!StringUtils.isEmpty(groupName))
            params.put("name", groupName)
        if (!StringUtils.isEmpty(groupPhoto))
            params.put("imgPath", groupPhoto)

        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(
            context,
            comm.API_UPDATE_CHAT_GROUP_DATA,
            params,
            object : HttpCallback {
                override fun OnSuccess(statusCode: Int, res: String) {
                    ToastUtils.hideTip()
                    // A photo-only update sends an empty name, so the label and stored name stay
                    // as they were.
                    if (!StringUtils.isEmpty(groupName)) {
                        tv_group_name.text = groupName
                        groupDetail?.name = groupName
                    }
                    // Asks the app to reload this group's info so other screens see the change.
                    App.app!!
                        .refreshChatGroupInfo(groupDetail?.group_id.toString())
                    ToastUtils.showOkTip("修改成功")
                    // Tells the opener that the group changed.
                    setResult(Activity.RESULT_OK)
                }

                override fun OnFailure(statusCode: Int, res: String) {
                    // The error's toast stays; only the loading tip goes.
                    ToastUtils.hideTip()
                }
            })
    }

    fun membersShutup(view: SwitchButton?, isShutup: Boolean) {
        // The request path is picked by the state the user asked for, not the state the switch
        // showed before.
        val path =
            if (isShutup)
                comm.API_CHAT_GROUP_SHUTUP
            else
                comm.API_CHAT_GROUP_NOSHUTUP
        val params = java.util.HashMap<String, String>()
        params["group_id"] = groupDetail?.group_id.toString()
        ZWAsyncHttpClient.get(context, path, params, object : HttpCallback {
            // The switch is set without its animation, whose end would tell the listener and send
            // the request again.
            override fun OnSuccess(statusCode: Int, res: String) {
                view?.setEnableEffect(false)
                view?.isChecked = isShutup
                view?.setEnableEffect(true)
                setResult(Activity.RESULT_OK)
            }

            override fun OnFailure(statusCode: Int, res: String) {
                // This cancels the library's toast, which is a different ToastUtils class from the
                // app's own.
                com.blankj.utilcode.util.ToastUtils.cancel()
                // The server did not change: the switch goes back, as quietly.
                view?.setEnableEffect(false)
                view?.isChecked = !isShutup
                view?.setEnableEffect(true)
            }
        })
    }

    /**
     * One still image, camera allowed, no video; the chosen path comes back through
     * onActivityResult.
     */
    private fun selectPics() {
        ImagePicker.getInstance()
            .setTitle("选择图片")
            .showCamera(true)
            .showImage(true)
            .showVideo(false)
            .setSingleType(true)
            .setMaxCount(1)
            .setImageLoader(GlideLoader())
            .start(this, REQUEST_SELECT_IMAGES_CODE);
    }

    /**
     * The copy is written under BASE_DIR, then the user id, then "image/", named by the current
     * time in milliseconds, e.g. user 42 gives BASE_DIR + "42/image/<millis>.jpg".
     */
    fun compressImg(path: String) {
        val userId = SharedPreferenceUtils.getParam(
            context,
            SharedPreferenceUtils.USER_ID
        )
        val destFileDir = comm.BASE_DIR + userId + "/image/"
        // The folder must exist before the compressor writes into it.
        FileUtils.createOrExistsDir(destFileDir)
        val destPath = destFileDir + System.currentTimeMillis() + ".jpg"

        GDCompress(context, path, destPath, object : GDCompressImageListener {
            override fun OnSuccess(destPath: String?) {
                // 需要在主线程中执行
                ViewUtils.runOnUiThread(Runnable {
                    // A null result path is passed on as an empty string.
                    uploadPhoto(destPath ?: "")
                })
            }

            override fun OnError(code: Int, errorMsg: String?) {
                ToastUtils.showInfoTip("压缩图片失败，请重试")
                LogUtils.file(LogUtils.E, "压缩失败--" + errorMsg)
            }
        })
    }

    /**
     * Shows a loading tip that success and error both hide, then uploads the file at filePath with
     * a fresh ChatMsg.
     */
    fun uploadPhoto(filePath: String) {
        ToastUtils.showLoading("请稍后...")
        val body = req_multi_form()
        val fileMap = IdentityHashMap<String, Any>()
        val textMap = IdentityHashMap<String, String>()
        val accessToken = SharedPreferenceUtils.getParam(
            context,
            SharedPreferenceUtils.ACCESS_TOKEN
        )
        if (!StringUtils.isEmpty(accessToken)) {
            textMap["token"] = accessToken
        }
        val file = File(filePath)
        fileMap.put("file", file)
        body.setFileField(fileMap)
        body.setNormalField(textMap)
        body.setAction(comm.API_UPLOAD_FILE)

        FileHelper
            .uploadFile(filePath, ChatMsg(), object : FileHelper.CallBack {
                override fun success(res: String, msg: ChatMsg) {
                    ToastUtils.hideTip()
                    try {
                        // The string the upload returns is used both as the image to show and as
                        // imgPath for the group.
                        GlideUtils.loadCircleImg(context!!, res, img_photo, R.mipmap.icon_default_photo)
                        updateGroupName("", res)
                        // The stored avatar changes as soon as the update is sent, not when the
                        // server answers it.
                        groupDetail?.avatar = res
                    } catch (e: Exception) {
                        // Any exception from loading or sending ends here with a network-error
                        // tip.
                        ToastUtils.showInfoTip("网络错误，请稍后再试！")
                    }
                }

                override fun error(msg: ChatMsg) {
                    ToastUtils.hideTip()
                    ToastUtils.showInfoTip("网络异常，请稍后再试！")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns a code other than RESULT_OK and is ignored.
        if (resultCode != RESULT_OK) return
        if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            val filePaths = data!!.getStringArrayListExtra("selectItems")

            // The picker lists the chosen paths under "selectItems"; each is compressed and
            // uploaded on its own, and with a maximum of one there is only one.
            filePaths!!.forEach { path -> compressImg(path) }
        }
    }
}
