/*
 * The fragment runs the user's profile page. On view creation it fetches the profile from the
 * server, shows the name, account, QQ, avatar and merchant status, and sends taps on the profile
 * rows to other screens. The nickname dialog and the avatar path (image picker, then compressImg,
 * then uploadPhoto) both end in updateUserInfo. That method posts the changed fields and then
 * calls getUserInfo again, so showInfo redraws from the server's copy. userInfo is shared state
 * and stays null until the first fetch succeeds; the store and goods handlers do nothing while it
 * is null.
 */
package com.nordabex.meituan.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.lcw.library.imagepicker.ImagePicker
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.wgd.gdcp.gdcplibrary.GDCompress
import com.wgd.gdcp.gdcplibrary.GDCompressImageListener
import com.nordabex.meituan.R
import com.nordabex.meituan.activity.AddressSelectActivity
import com.nordabex.meituan.activity.ApplyStoreActivity
import com.nordabex.meituan.activity.CartActivity
import com.nordabex.meituan.activity.CircleActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.MomentsActivity
import com.nordabex.meituan.activity.MyFollowsActivity
import com.nordabex.meituan.activity.MyOrdersActivity
import com.nordabex.meituan.activity.MyQrCodeActivity
import com.nordabex.meituan.activity.MyTeamActivity
import com.nordabex.meituan.activity.MyWalletActivity
import com.nordabex.meituan.activity.OrdersActivity
import com.nordabex.meituan.activity.SettingActivity
import com.nordabex.meituan.base.BaseFragment
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.FileHelper
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.http.req_multi_form
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideLoader
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomInputDlg

import java.io.File
import java.util.HashMap
import java.util.IdentityHashMap

class MineFragment : BaseFragment(), View.OnClickListener {
    private var mInflater: LayoutInflater? = null
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.ll_my_info)
    lateinit var ll_my_info: LinearLayout
    @BindView(R.id.ll_addr)
    lateinit var ll_addr: LinearLayout
    @BindView(R.id.tv_name)
    lateinit var tv_name: TextView
    @BindView(R.id.tv_phone)
    lateinit var tv_phone: TextView
    @BindView(R.id.tv_addr)
    lateinit var tv_addr: TextView
    @BindView(R.id.tv_qq)
    lateinit var tv_qq: TextView
    @BindView(R.id.btn_setting)
    lateinit var btn_setting: ImageView
    @BindView(R.id.ll_qr_code)
    lateinit var ll_qr_code: LinearLayout
    @BindView(R.id.ll_my_moment)
    lateinit var ll_my_moment: LinearLayout
    @BindView(R.id.ll_my_follow)
    lateinit var ll_my_follow: LinearLayout
    @BindView(R.id.ll_apply_store)
    lateinit var ll_apply_store: LinearLayout
    @BindView(R.id.tv_apply_store)
    lateinit var tv_apply_store: TextView
    @BindView(R.id.img_photo)
    lateinit var img_photo: ImageView
    @BindView(R.id.ll_wallet)
    lateinit var ll_wallet: LinearLayout

    @BindView(R.id.ll_order)
    lateinit var ll_order: LinearLayout
    @BindView(R.id.ll_my_order)
    lateinit var ll_my_order: LinearLayout
    @BindView(R.id.ll_cart)
    lateinit var ll_cart: LinearLayout
    @BindView(R.id.ll_my_goods)
    lateinit var ll_my_goods: LinearLayout
    @BindView(R.id.ll_my_team)
    lateinit var ll_my_team: LinearLayout
    /**
     * Null until getUserInfo succeeds, replaced on each later success, and patched in place right
     * after a nickname or avatar edit.
     */
    private var userInfo: UserInfo? = null

    private var nickNameDlg: CustomInputDlg? = null
    /**
     * Set in onCreateView; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Activity


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Fails fast when the fragment has no host activity, so every later use of context can
        // assume one.
        context = activity ?: throw NullPointerException()
        val root = inflater.inflate(R.layout.fragment_mine, null)
        // Binding must come before initTopBar and init, since both touch lateinit views that stay
        // unset until bind runs.
        ButterKnife.bind(this, root)
        initTopBar()
        init()
        return root
    }

    private fun initTopBar() {
        mTopBar.addLeftTextButton("个人中心", R.id.topbar_left_view).setTextColor(Color.WHITE)
    }

    private fun init() {
        // The fetch is asynchronous, so the views show their layout defaults until the response
        // arrives.
        getUserInfo()
        // Built once here and reused on every tap of ll_my_info.
        initNickNameDlg()
        ll_my_info.setOnClickListener(this)
        ll_addr.setOnClickListener(this)
        ll_qr_code.setOnClickListener(this)
        btn_setting.setOnClickListener(this)
        img_photo.setOnClickListener(this)
        ll_wallet.setOnClickListener(this)
        ll_my_moment.setOnClickListener(this)
        ll_my_follow.setOnClickListener(this)
        ll_apply_store.setOnClickListener(this)
        ll_order.setOnClickListener(this)
        ll_my_order.setOnClickListener(this)
        ll_cart.setOnClickListener(this)
        ll_my_goods.setOnClickListener(this)
        ll_my_team.setOnClickListener(this)
    }

    /**
     * Every listener registered in init lands here; an id with no branch, or a null view, does
     * nothing.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.ll_addr -> AddressSelectActivity.start(context, "view")
            R.id.btn_setting -> ActivityUtils.startActivity(SettingActivity::class.java)
            R.id.ll_qr_code -> {
                val qr = Intent(context, MyQrCodeActivity::class.java)
                // The profile goes to the QR screen as a JSON string under the key "userinfo".
                qr.putExtra("userinfo", FastjsonHelper.serialize(userInfo))
                ActivityUtils.startActivity(qr)
            }
            R.id.ll_my_info -> {
                nickNameDlg?.show()
            }
            R.id.img_photo -> {
                selectPics()
            }
            R.id.ll_wallet -> {
                ActivityUtils.startActivity(MyWalletActivity::class.java)
            }
            R.id.ll_my_moment -> {
                MomentsActivity.start(context, "my")
            }
            R.id.ll_my_follow -> {
                //MyFollow
                startActivity(Intent(context, MyFollowsActivity::class.java))
            }
            R.id.ll_apply_store -> {
                // The tap is ignored until a fetch has succeeded; the result comes back to this
                // fragment with REQUEST_APPLY_STORE_CODE.
                if (userInfo != null) {
                    val applyStore = Intent(context, ApplyStoreActivity::class.java)
                    applyStore.putExtra("merchantStatus", userInfo!!.merchantStatus)
                    applyStore.putExtra("merchantRegion", userInfo!!.merchantRegion)
                    startActivityForResult(applyStore, MainActivity.REQUEST_APPLY_STORE_CODE)
                }
            }
            R.id.ll_order -> {
                startActivity(Intent(context, OrdersActivity::class.java))
            }
            R.id.ll_my_order -> {
                startActivity(Intent(context, MyOrdersActivity::class.java))
            }
            R.id.ll_cart -> {
                CartActivity.start(context)
            }
            R.id.ll_my_goods->{
                if(userInfo?.merchantRegion!=null){
                    // Example: merchantRegion 1 opens the local circle type, any other non-null
                    // value such as 2 opens the country type, and null opens nothing.
                    val regionType:Int = if(userInfo?.merchantRegion==1) comm.CIRCLE_TYPE_LOCAL else comm.CIRCLE_TYPE_COUNTRY;
                    CircleActivity.start(context, "my",regionType)
                }
            }
            R.id.ll_my_team->{
                startActivity(Intent(context, MyTeamActivity::class.java))
            }
        }
    }


    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        // The stored user id is the only field sent to the server.
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val map = HashMap<String, String>()
        map["id"] = id
        ToastUtils.showLoading("请稍后...")
        // Both callbacks hide the loading tip; on failure userInfo keeps its last value and the
        // views are left as they were.
        ZWAsyncHttpClient.post(context, comm.API_GET_MY_USERINFO, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                userInfo = FastjsonHelper.deserialize(res, UserInfo::class.java)
                showInfo()
                // The fetched profile is cached under USER after the views are redrawn.
                SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.USER, FastjsonHelper.serialize(userInfo))
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    /**
     * Only statuses 1, 2 and 3 change the label, and any other value leaves it as it was; only
     * status 2 shows ll_order, and nothing here hides it again.
     */
    private fun showInfo() {
//        1:审核中,2:已通过,3:未通过
        when (userInfo?.merchantStatus) {
            1 -> {
                tv_apply_store.text = "审核中"
            }
            2 -> {
                tv_apply_store.text = "审核成功"
                ll_order.visibility = View.VISIBLE
            }
            3 -> {
                tv_apply_store.text = "审核失败"
            }
        }

        tv_name.text = userInfo?.nickname
        // If userInfo is null, Kotlin string concatenation yields "账号:null", and the QQ line reads
        // "QQ:null".
        tv_phone.text = "账号:" + userInfo?.username
        tv_qq.text = "QQ:" + userInfo?.qq
        // A null or empty avatar skips loading, so the image already shown stays.
        if (!StringUtils.isEmpty(userInfo?.avatar)) {
            GlideUtils.loadCircleImg(context, userInfo?.avatar as Any, img_photo, R.mipmap.icon_default_photo)
        }
    }


    /*修改个人信息*/
    private fun updateUserInfo(map: HashMap<String, String>) {
        // The id field is always overwritten with the stored user id, whatever the caller put in
        // map.
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        map["id"] = id
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_UPDATE_USERINFO, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("修改成功")
                // Only a successful update triggers the refetch; on failure the caller's local
                // patch to userInfo remains in place.
                getUserInfo()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    private fun initNickNameDlg() {
        nickNameDlg = CustomInputDlg(context, R.style.BottomDialogStyle, "修改昵称")
        nickNameDlg?.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            // A cancel (confirm false) does nothing here. On invalid input the dialog stays open,
            // because each check returns before dismiss.
            override fun onClick(dialog: Dialog, input: String?, confirm: Boolean) {
                if (confirm) {
                    if (StringUtils.isEmpty(input)) {
                        ToastUtils.showInfoTip("不能为空")
                        return
                    }
                    // The input must have 2 to 4 characters and pass RegexUtils.isZh: "张三" passes,
                    // "张" fails the length check, and "ab" fails the Chinese-character check.
                    if(input!!.length<2 || input.length>4){
                        ToastUtils.showInfoTip("昵称只能数据2-4个汉字")
                        return
                    }
                    if(!RegexUtils.isZh(input)){
                        ToastUtils.showInfoTip("昵称只能数据2-4个汉字")
                        return
                    }
                    nickNameDlg?.dismiss()
                    val map = HashMap<String, String>()
                    map["nickname"] = input
                    updateUserInfo(map)
                    // The nickname is patched locally before the server replies; tv_name changes
                    // only when the refetch after a successful update calls showInfo.
                    userInfo?.nickname= input
                }
            }

        })
    }

    /**
     * The picker allows a single image from the gallery or camera, with no video.
     */
    private fun selectPics() {
        val imagePicker = ImagePicker.getInstance()
                .setTitle("选择图片")
                .showCamera(true)
                .showImage(true)
                .showVideo(false)
                .setSingleType(true)
                .setMaxCount(1)
                .setImageLoader(GlideLoader())
        // The activity is passed as the caller, so the picker result goes to the host activity
        // under REQUEST_SELECT_IMAGES_CODE, not to this fragment.
        imagePicker.start(context, MainActivity.REQUEST_SELECT_IMAGES_CODE)
    }


    fun compressImg(path: String) {
        val user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        // Each output is named from the current millisecond: user "42" at time 1234 gives BASE_DIR
        // + "42/image/1234.jpg".
        val dir = comm.BASE_DIR + user_id + "/image/"
        // The per-user image directory is created if it does not already exist, before the output
        // path is handed to the compressor.
        FileUtils.createOrExistsDir(dir)
        val output = dir + System.currentTimeMillis() + ".jpg"
        val listener = object : GDCompressImageListener {
            override fun OnError(code: Int, errorMsg: String?) {
                ToastUtils.showInfoTip("压缩图片失败，请重试")
                LogUtils.file(LogUtils.E, "压缩失败--$errorMsg")
            }

            override fun OnSuccess(path: String?) {
                // The upload runs on the UI thread because uploadPhoto changes views; a null
                // result path becomes an empty string.
                context.runOnUiThread { uploadPhoto(path ?: "") }
            }
        }
        // Compression starts from this constructor call; the result arrives only through listener.
        GDCompress(context, path, output, listener)
    }

    fun uploadPhoto(path: String) {
        ToastUtils.showLoading("请稍后...")
        val mult = req_multi_form()
        val filemap = IdentityHashMap<String, Any>()
        val normalField = IdentityHashMap<String, String>()
        // The token is added only when non-empty, so no empty token field is put into normalField.
        val token = SharedPreferenceUtils.getParam(activity, SharedPreferenceUtils.ACCESS_TOKEN)
        if (!StringUtils.isEmpty(token))
            normalField["token"] = token
        filemap["file"] = File(path)
        mult.fileField = filemap
        mult.normalField = normalField
        mult.action = comm.API_UPLOAD_FILE
        val msg = ChatMsg()
        FileHelper.uploadFile(path, msg, object : FileHelper.CallBack {
            override fun success(res: String, msg: ChatMsg) {
                ToastUtils.hideTip()
                // Any exception during the image load or the update request shows the network
                // error tip instead of crashing.
                try {
                    GlideUtils.loadCircleImg(context, res, img_photo, R.mipmap.icon_default_photo)
                    val map = HashMap<String, String>()
                    map["headimgurl"] = res
                    updateUserInfo(map)
                    // The avatar URL is patched locally right away; the refetch started by
                    // updateUserInfo replaces it with the server's value on success.
                    userInfo?.avatar= res
                } catch (e: Exception) {
                    ToastUtils.showInfoTip("网络错误，请稍后再试！")
                }
            }

            // On error the loading tip is hidden and the current avatar image stays as it was.
            override fun error(msg: ChatMsg) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("网络异常，请稍后再试！")
            }

        })
    }
}
