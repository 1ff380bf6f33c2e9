/*
 * Settings screen that reads the cached user record from shared preferences, shows the account's
 * add-user validation mode, chat font size, app version and profile fields, and lets each one be
 * changed through bottom pickers and dialogs. Every profile edit goes through updateUserInfo,
 * which posts the changed key with the user id and, on success, calls getUserInfo to refetch the
 * record, redraw the profile labels and overwrite the cached JSON. The pickers and dialogs are
 * built once in init, and click handling depends on them. init returns before wiring any listener
 * when no usable cached user exists, so the screen then does nothing except go back. Other rows
 * open web pages, start the mobile-change or login screens, trigger a version check, or wipe local
 * chat files and the message and session tables.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.SinglePicker
import cn.qqtheme.framework.util.ConvertUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.MsgManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomInputDlg
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as its own click listener: onClick dispatches on the view id of each row that init
 * registers.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * These views are injected by ButterKnife.bind in onCreate, so none of them may be touched
     * before that call; reading a lateinit view earlier throws.
     */
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.ll_add_user_type)
    lateinit var ll_add_user_type: LinearLayout

    @BindView(R.id.ll_font_size)
    lateinit var ll_font_size: LinearLayout

    @BindView(R.id.btn_exit)
    lateinit var btn_exit: Button

    @BindView(R.id.tv_add_type)
    lateinit var tv_add_type: TextView

    @BindView(R.id.tv_font_size)
    lateinit var tv_font_size: TextView

    @BindView(R.id.ll_check_version)
    lateinit var ll_check_version: LinearLayout

    @BindView(R.id.ll_clear_all)
    lateinit var ll_clear_all: LinearLayout

    @BindView(R.id.tv_version)
    lateinit var tv_version: TextView

    @BindView(R.id.ll_change_mobile)
    lateinit var ll_change_mobile: LinearLayout

    @BindView(R.id.ll_birth)
    lateinit var ll_birth: LinearLayout

    @BindView(R.id.ll_addr)
    lateinit var ll_addr: LinearLayout

    @BindView(R.id.ll_sex)
    lateinit var ll_sex: LinearLayout

    @BindView(R.id.ll_signature)
    lateinit var ll_signature: LinearLayout

    @BindView(R.id.tv_sex)
    lateinit var tv_sex: TextView

    @BindView(R.id.tv_addr)
    lateinit var tv_addr: TextView

    @BindView(R.id.tv_birth)
    lateinit var tv_birth: TextView

    @BindView(R.id.tv_signature)
    lateinit var tv_signature: TextView

    @BindView(R.id.ll_agreement_register)
    lateinit var ll_agreement_register: LinearLayout

    @BindView(R.id.ll_agreement_private)
    lateinit var ll_agreement_private: LinearLayout

    /**
     * Set to this activity in onCreate and handed to the preference, HTTP and picker helpers;
     * several pickers cast it back to Activity.
     */
    private var context: Context? = null
    /**
     * Pickers and dialogs stay null until init gets past its cached-user check; onClick reaches
     * most of them with safe calls, so a null one makes its row do nothing.
     */
    private var addTypePicker: SinglePicker<String>? = null
    private var fontSizePicker: SinglePicker<String>? = null
    private var exitPicker: QMUIBottomSheet? = null
    /**
     * Kept so showClearDialog can refuse to open a second confirmation while one is still showing.
     */
    var clearDlg:QMUIDialog?=null
    /**
     * Starts as the cached copy from preferences, is patched locally after each edit, and is
     * replaced whole by every successful getUserInfo response.
     */
    private var userInfo: UserInfo? = null
    private var datePicker: DatePicker? = null
    private var addrPicker: AddressPicker? = null
    private var sexPicker: SinglePicker<String>? = null
    private var remarkDlg: CustomInputDlg? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        context = this
        // Binding must come before initTopBar and init, which both use the injected views.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    /**
     * The back arrow only finishes the screen; edits have already been sent as they were made.
     */
    private fun initTopBar() {
        mTopBar.setTitle("设置")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
    }

    private fun init() {
        // The cached user JSON gates the whole screen: empty text or a failed parse returns here
        // before any picker is built or listener is set.
        val userJson = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER)
        if (StringUtils.isEmpty(userJson)) return
        userInfo = FastjsonHelper.deserialize(userJson, UserInfo::class.java)
        if (userInfo == null) {
            return
        }
        initExitPicker()
        initAddTypePicker()
        initFontSizePicker()
        ll_add_user_type.setOnClickListener(this)
        ll_font_size.setOnClickListener(this)
        btn_exit.setOnClickListener(this)
        ll_check_version.setOnClickListener(this)
        ll_change_mobile.setOnClickListener(this)
        ll_clear_all.setOnClickListener(this)
        ll_sex.setOnClickListener(this)
        ll_birth.setOnClickListener(this)
        ll_addr.setOnClickListener(this)
        ll_signature.setOnClickListener(this)
        ll_agreement_register.setOnClickListener(this)
        ll_agreement_private.setOnClickListener(this)
        // Labels first show cached values; getUserInfo later refreshes the profile labels from the
        // server but not the add-type label, which only changeAddUserValidation updates.
        showCurAddType(userInfo!!.add_type)
        val fontSize = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.CHAT_FONT_SIZE)
        showFontSize(fontSize)
        var appVersionName = AppUtils.getAppVersionName()
        // A null version name shows as an empty label.
        tv_version.text = if (appVersionName == null) "" else appVersionName
        getUserInfo()
        initDatePicker()
        initAddrPicker()
        initSexPicker()
        initRemarkDlg()
    }

    /**
     * Maps one of the three add-type constants to its label; any other value leaves the current
     * text untouched.
     */
    private fun showCurAddType(type: Int) {
        when (type) {
            comm.ADD_USER_VALIDATION_ALLOW_ALL -> tv_add_type.text = StringUtils.getString(R.string.str_add_user_validation_allow_all)
            comm.ADD_USER_VALIDATION_MSG -> tv_add_type.text = StringUtils.getString(R.string.str_add_user_validation_msg)
            comm.ADD_USER_VALIDATION_BAN_ALL -> tv_add_type.text = StringUtils.getString(R.string.str_add_user_validation_ban_all)
        }
    }

    /**
     * Font size is stored as text; only "18", "15" and "12" have labels, in the picker's large,
     * medium, small order, and any other value keeps the old label.
     */
    private fun showFontSize(curFontSize: String) {
        if (curFontSize == "15") {
            tv_font_size.text = "中"
        } else if (curFontSize == "18") {
            tv_font_size.text = "大"
        } else if (curFontSize == "12") {
            tv_font_size.text = "小"
        }
    }

    /**
     * A null gender, or any value other than "1", shows the second choice of the sex picker; null
     * text fields show as empty labels.
     */
    private fun showInfo() {
        tv_signature.text = userInfo?.bio
        tv_addr.text = userInfo?.address
        tv_birth.text = userInfo?.birthday
        tv_sex.text = if (userInfo?.gender.equals("1")) "男" else "女"
    }

    /**
     * v may be null, and then no branch matches.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_add_user_type -> {
                // Preselects the row for the current mode; this mapping must mirror the list order
                // in initAddTypePicker, e.g. ALLOW_ALL sits at index 1.
                when (userInfo?.add_type) {
                    comm.ADD_USER_VALIDATION_ALLOW_ALL -> addTypePicker?.setSelectedIndex(1)
                    comm.ADD_USER_VALIDATION_MSG -> addTypePicker?.setSelectedIndex(0)
                    comm.ADD_USER_VALIDATION_BAN_ALL -> addTypePicker?.setSelectedIndex(2)
                }
                addTypePicker?.show()
            }
            R.id.ll_font_size -> {
                // Reads the stored value each time rather than a field, so a size picked earlier
                // on this screen is preselected; large maps to index 0 as in initFontSizePicker.
                var curFontSize = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.CHAT_FONT_SIZE)
                if (curFontSize == "15") {
                    fontSizePicker?.setSelectedIndex(1)
                } else if (curFontSize == "18") {
                    fontSizePicker?.setSelectedIndex(0)
                } else if (curFontSize == "12") {
                    fontSizePicker?.setSelectedIndex(2)
                }
                fontSizePicker?.show()
            }
            R.id.btn_exit -> {
                exitPicker?.show()
            }
            R.id.ll_check_version -> {
                App.app?.CheckVersion(true)
            }
            R.id.ll_change_mobile -> {
                startActivity(Intent(context, ChangeMobileActivity::class.java))
            }
            R.id.ll_clear_all -> {
                showClearDialog()
            }
            R.id.ll_birth -> {
                datePicker?.show()
            }
            R.id.ll_addr -> {
                addrPicker?.show()
            }
            R.id.ll_sex -> {
                sexPicker?.show()
            }
            R.id.ll_signature -> {
                // Prefills with the current bio, or empty text when there is none, so reopening
                // shows the last value the dialog patched in.
                remarkDlg!!.setInput(userInfo?.bio ?: "")
                remarkDlg?.show()
            }
            R.id.ll_agreement_register -> {
                // Both agreement rows open the same web view screen, passing the page address and
                // title as extras on an intent built from the top activity.
                var intent=Intent(ActivityUtils.getTopActivity(),WebViewActivity::class.java)
                intent.putExtra("url",comm.AGREEMENT_REGISTER)
                intent.putExtra("title","用户协议")
                ActivityUtils.startActivity(intent)
            }
            R.id.ll_agreement_private -> {
                var intent=Intent(ActivityUtils.getTopActivity(),WebViewActivity::class.java)
                intent.putExtra("url",comm.AGREEMENT_PRIVACY)
                intent.putExtra("title","隐私协议")
                ActivityUtils.startActivity(intent)
            }
        }
    }

    private fun initAddTypePicker() {
        // List order defines the index mapping used by the pick listener and by onClick: 0 is
        // message validation, 1 allow all, 2 ban all.
        val msgs = listOf(
            StringUtils.getString(R.string.str_add_user_validation_msg),
            StringUtils.getString(R.string.str_add_user_validation_allow_all),
            StringUtils.getString(R.string.str_add_user_validation_ban_all)
        )
        addTypePicker = SinglePicker(this, msgs)
        val w = addTypePicker!!.window!!
        val params = w.attributes
        params.width = ScreenUtils.getAppScreenWidth()
        w.attributes = params // 这样设置才能拉伸至全屏宽度
        addTypePicker!!.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        addTypePicker!!.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        addTypePicker!!.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        addTypePicker!!.setDividerConfig(null)
        addTypePicker!!.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        addTypePicker!!.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        // A pick sends two requests, changeAddUserValidation with key "type" and updateUserInfo
        // with key "addType", and then sets the mode locally without waiting for either. type
        // stays 0 only for an index outside 0 to 2.
        addTypePicker!!.setOnItemPickListener { position, item ->
            var type = 0
            when (position) {
                0 -> type = comm.ADD_USER_VALIDATION_MSG
                1 -> type = comm.ADD_USER_VALIDATION_ALLOW_ALL
                2 -> type = comm.ADD_USER_VALIDATION_BAN_ALL
            }
            changeAddUserValidation(type)
            val map = HashMap<String, String>()
            map["addType"] = type.toString()
            updateUserInfo(map)
            userInfo?.add_type = type
        }
    }

    /**
     * GETs the new mode; on success it writes the mode onto userInfo, rewrites the cached JSON so
     * the next init sees it, and relabels. A failure shows nothing, and the locally set mode
     * stays.
     */
    private fun changeAddUserValidation(type: Int) {
        val map = HashMap<String, String>()
        map["type"] = type.toString()
        ZWAsyncHttpClient.get(context, comm.API_CHANGE_ADD_USER_VALIDATION, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String?) {
                ToastUtils.showOkTip("修改成功")
                // userInfo may by now be a newer object from getUserInfo; the mode is written onto
                // whichever object is current before caching.
                userInfo!!.add_type = type
                SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.USER, FastjsonHelper.serialize(userInfo))
                showCurAddType(type)
            }

            override fun OnFailure(code: Int, res: String?) {}
        })
    }

    private fun initFontSizePicker() {
        // Index 0 is large, 1 normal and 2 small, matching the preselection in onClick and the
        // labels in showFontSize.
        val msgs = listOf("大", "中", "小")
        fontSizePicker = SinglePicker(this, msgs)
        val w = fontSizePicker!!.window!!
        val params = w.attributes
        params.width = ScreenUtils.getAppScreenWidth()
        w.attributes = params // 这样设置才能拉伸至全屏宽度
        fontSizePicker!!.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        fontSizePicker!!.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        fontSizePicker!!.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        fontSizePicker!!.setDividerConfig(null)
        fontSizePicker!!.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        fontSizePicker!!.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        // Only the preference is written and no request goes out; fontSize keeps the normal
        // constant for any unexpected index.
        fontSizePicker!!.setOnItemPickListener { position, item ->
            var fontSize = comm.CHAT_FONT_SIZE_NORMAL
            when (position) {
                0 -> fontSize = comm.CHAT_FONT_SIZE_BIG
                1 -> fontSize = comm.CHAT_FONT_SIZE_NORMAL
                2 -> fontSize = comm.CHAT_FONT_SIZE_SMALL
            }
            SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.CHAT_FONT_SIZE, fontSize.toString())
            showFontSize(fontSize.toString())
        }
    }

    private fun initExitPicker() {
        // A single-item bottom sheet: tapping its only item dismisses the sheet and logs out.
        exitPicker = QMUIBottomSheet.BottomListSheetBuilder(context).addItem("确认退出登录").setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
            override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                dialog?.dismiss()
                logout()
            }
        }).build()
    }

    /**
     * App-level logout runs first, then the login screen starts and this screen finishes, so
     * pressing back does not return here.
     */
    private fun logout() {
        App.app?.logout()
        startActivity(Intent(context, SmsLoginActivity::class.java))
        finish()
    }

    /**
     * Shows a non-cancelable confirmation and returns early while one is already showing. The
     * dialog is attached to the top activity and is skipped when there is none or it is finishing.
     */
    fun showClearDialog(){
        if(clearDlg!=null){
            if(clearDlg!!.isShowing){
                return
            }
        }

        val activity=ActivityUtils.getTopActivity()
        if(activity==null || activity.isFinishing){
            return
        }
        clearDlg = QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("提示")
            .setCancelable(false)
            .setMessage("确认清理全部聊天记录和缓存？")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction("确定", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    clearGroupMsgs()
                }
            })
            .create(DialogHelper.mCurrentDialogStyle)
        clearDlg!!.show()
    }
    /**
     * Wipes local chat data for the stored user id: four folders under comm.BASE_DIR + uid, then
     * every row of the message and session tables. For uid "42" the folders are BASE_DIR +
     * "42/file/", "42/image/", "42/voice/" and "42/video/".
     */
    private fun clearGroupMsgs(){
        val uid = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val fileDir = comm.BASE_DIR + uid + "/file/"
        val imageDir = comm.BASE_DIR + uid + "/image/"
        val voiceDir = comm.BASE_DIR + uid + "/voice/"
        val videoDir = comm.BASE_DIR + uid + "/video/"
        if (FileUtils.isFileExists(fileDir)) {
            FileUtils.delete(fileDir)
        }
        if (FileUtils.isFileExists(imageDir)) {
            FileUtils.delete(imageDir)
        }
        if (FileUtils.isFileExists(voiceDir)) {
            FileUtils.delete(voiceDir)
        }
        if (FileUtils.isFileExists(videoDir)) {
            FileUtils.delete(videoDir)
        }
        // The tables are cleared whether or not any folder existed; the main activity, if App
        // holds one, then reloads its groups so it redraws from the emptied tables.
        MsgManager.deleteAll();
        SessionManager.deleteAll();
        App.app?.mainActivity?.refreshGroups();
        com.blankj.utilcode.util.ToastUtils.showShort("已全部清空");
    }

    /**
     * Posts the stored user id and shows a loading tip that either callback hides. A failure keeps
     * the current userInfo and labels.
     */
    fun getUserInfo() {
        val uid: String = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val map = HashMap<String, String>()
        map["id"] = uid
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_GET_MY_USERINFO, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                // The parsed response replaces userInfo whole, discarding any local patches the
                // pickers made.
                userInfo = FastjsonHelper.deserialize(res, UserInfo::class.java)
                showInfo()
                // Caching comes after the redraw, so the next launch of this screen starts from
                // the fetched copy.
                SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.USER, FastjsonHelper.serialize(userInfo))
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    /**
     * Adds "id" to the caller's map, so each edit sends its one field plus the user id. Success
     * triggers getUserInfo, so the labels reflect the server's copy. A failure only hides the
     * loading tip and leaves the caller's local patch in userInfo.
     */
    private fun updateUserInfo(map: HashMap<String, String>) {
        val uid: String = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        map["id"] = uid
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_UPDATE_USERINFO, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("修改成功")
                getUserInfo()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    private fun initDatePicker() {
        // The cast holds because context is this activity.
        datePicker = DatePicker(context as Activity?)
        val w = datePicker!!.window!!
        val params = w.attributes
        params.width = ScreenUtils.getAppScreenWidth()
        w.attributes = params
        datePicker!!.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        datePicker!!.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        datePicker!!.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        datePicker!!.setDividerConfig(null)
        // Selectable birthdays are clamped to a fixed window.
        datePicker!!.setRangeEnd(2019, 1, 11)
        datePicker!!.setRangeStart(1990, 8, 29)
        datePicker!!.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        datePicker!!.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        datePicker!!.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            // The picker hands back year, month and day as strings, and they are joined with
            // hyphens as they arrive: year Y, month M and day D give "Y-M-D", both sent and stored
            // locally.
            override fun onDatePicked(year: String, month: String, day: String) {
                val map = HashMap<String, String>()
                map["birthday"] = "$year-$month-$day"
                updateUserInfo(map)
                userInfo?.birthday = "$year-$month-$day"
            }
        })
    }

    private fun initAddrPicker() {
        // Provinces come from the bundled city.json asset; with a null context the picker would
        // get an empty list.
        val data = ArrayList<Province>()
        if (context != null) {
            val json: String = ConvertUtils.toString(context!!.assets.open("city.json"))
            data.addAll(FastjsonHelper.deserializeList(json, Province::class.java))
        }
        addrPicker = AddressPicker(context as Activity?, data)
        val w = addrPicker!!.window!!
        val params = w.attributes
        params.width = ScreenUtils.getAppScreenWidth()
        w.attributes = params
        addrPicker!!.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        addrPicker!!.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker!!.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker!!.setDividerConfig(null)
        addrPicker!!.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker!!.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        addrPicker!!.setOnAddressPickListener(object : AddressPicker.OnAddressPickListener {
            // Only the county's area name is sent as "address" and stored locally; the province
            // and city are discarded.
            override fun onAddressPicked(province: Province?, city: City?, county: County?) {
                val map = HashMap<String, String>()
                map["address"] = county!!.areaName
                updateUserInfo(map)
                userInfo?.address = county.areaName
            }
        })
    }

    private fun initSexPicker() {
        // Index 0 is sent as gender "1" and index 1 as "0", which showInfo turns back into the
        // matching label.
        val msgs = listOf("男", "女")
        sexPicker = SinglePicker<String>(context as Activity, msgs)
        val w = sexPicker!!.window!!
        val params = w.attributes
        params.width = ScreenUtils.getAppScreenWidth()
        w.attributes = params
        sexPicker!!.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        sexPicker!!.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        sexPicker!!.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        sexPicker!!.setDividerConfig(null)
        sexPicker!!.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        sexPicker!!.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        sexPicker!!.setOnItemPickListener { index, item ->
            val map = HashMap<String, String>()
            map["gender"] = if (index == 0) "1" else "0"
            updateUserInfo(map)
            // The local copy takes the same string that was sent.
            userInfo?.gender = map["gender"]
        }
    }

    /**
     * On confirm, empty input or more than 30 characters shows a tip and keeps the dialog open for
     * correction. Otherwise the dialog closes, and the bio is sent and patched locally. A close
     * without confirm does nothing here.
     */
    private fun initRemarkDlg() {
        remarkDlg = CustomInputDlg(context, R.style.BottomDialogStyle, "个性签名")
        remarkDlg!!.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            override fun onClick(dialog: Dialog?, input: String?, confirm: Boolean) {
                if (confirm) {
                    if (StringUtils.isEmpty(input)) {
                        ToastUtils.showInfoTip("不能为空")
                        return
                    }
                    // length counts UTF-16 units, so a character outside the basic plane counts as
                    // two toward the limit of 30.
                    if (input!!.length > 30) {
                        ToastUtils.showInfoTip("签名不能超过30字")
                        return
                    }
                    remarkDlg?.dismiss()
                    val map = HashMap<String, String>()
                    map["bio"] = input
                    updateUserInfo(map)
                    userInfo?.bio = input
                }
            }
        })
    }
}
