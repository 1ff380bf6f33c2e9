/*
 * Runs the form for applying as a merchant, in which the user picks a type (person or company) and
 * a region, enters a name, a responsible person, a phone and a city, and uploads identity or
 * license photos. The launching intent's merchantStatus decides the mode: 0 and 3 make the form
 * editable, while 1 and 2 lock it, load the user's saved data from the server and may offer an
 * upgrade button instead. Tapping a photo slot stores that slot in CurClickImageview and opens the
 * image picker. onActivityResult then re-saves the picked file as a JPEG and uploads it, and the
 * returned URL goes into the field that belongs to that slot. submit reads TYPE_CUR, REGION_CUR
 * and those URL fields, which the pickers, region rows and uploads keep up to date.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.SinglePicker
import cn.qqtheme.framework.util.ConvertUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.lcw.library.imagepicker.ImagePicker
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.UploadImgManager
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideImageEngine
import com.nordabex.meituan.utils.GlideLoader
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import java.io.File

/**
 * Every clickable view is given this activity as its listener, and onClick chooses the action by
 * view id.
 */
class ApplyStoreActivity : BaseActivity(), View.OnClickListener {
    @BindView(R.id.topbar) lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.tv_type) lateinit var tv_type: TextView
    @BindView(R.id.tv_user_name) lateinit var tv_user_name: TextView
    @BindView(R.id.tv_responsible) lateinit var tv_responsible: TextView
    @BindView(R.id.tv_phone) lateinit var tv_phone: TextView
    @BindView(R.id.img_identityz) lateinit var img_identityz: ImageView
    @BindView(R.id.img_identityf) lateinit var img_identityf: ImageView
    @BindView(R.id.img_license) lateinit var img_license: ImageView
    @BindView(R.id.tv_addr) lateinit var tv_addr: TextView
    @BindView(R.id.btn_submit) lateinit var btn_submit: Button
    @BindView(R.id.btn_update) lateinit var btn_update: Button

    @BindView(R.id.ll_region_local) lateinit var ll_region_local: LinearLayout
    @BindView(R.id.ll_region_country) lateinit var ll_region_country: LinearLayout
    @BindView(R.id.img_region_local) lateinit var img_region_local: ImageView
    @BindView(R.id.img_region_country) lateinit var img_region_country: ImageView

    /**
     * Set in onCreate before init runs, because the pickers, the upload manager and every request
     * built in init use it.
     */
    private lateinit var context: Activity
    private lateinit var typePicker: SinglePicker<String>
    private lateinit var addrPicker: AddressPicker
    /**
     * Replaced by a new instance on each upload, so the one made in init is only used until the
     * first upload.
     */
    var uploadImgManager: UploadImgManager? = null

    /**
     * The photo slot tapped most recently, or null until one is tapped; uploadImg takes a copy of
     * it when the upload begins.
     */
    var CurClickImageview : ImageView? = null

    /**
     * The same value is passed to the picker and matched in onActivityResult, so the two must stay
     * equal.
     */
    var REQUEST_SELECT_IMAGES_CODE = 0
    /**
     * The order of these entries is the rule: showByType and the type picker treat index 0 as
     * TYPE_PERSON and index 1 as TYPE_COMPANY.
     */
    private val dataType = object : ArrayList<String>() {
        init {
            add("个人")
            add("企业")
        }
    }

    /**
     * These values are sent as merchantType and compared with UserInfo.merchantType, so the person
     * type is 1 and the company type is 2.
     */
    private var TYPE_PERSON = 1
    private var TYPE_COMPANY = 2
    private var TYPE_CUR = TYPE_PERSON

    /**
     * These values are sent as merchantRegion and compared with the intent extra and
     * UserInfo.merchantRegion, where 1 is local.
     */
    private var REGION_LOCAL = 1
    private var REGION_COUNTRY = 2
    private var REGION_CUR = REGION_LOCAL

    @BindView(R.id.ll_person) lateinit var ll_person: LinearLayout
    @BindView(R.id.ll_company) lateinit var ll_company: LinearLayout
    private var userInfo: UserInfo? = null
    /**
     * Both default to 0 when the intent lacks them, and a status of 0 opens the editable form.
     */
    var merchantStatus = 0
    var merchantRegion = 0

    /**
     * Server URLs of the uploaded photos, empty until an upload succeeds or showInfo fills them;
     * submit rejects the form while a required one is empty.
     */
    var imgIdentityZ: String = ""
    var imgIdentityF: String = ""
    var imgLicense: String = ""

    @BindView(R.id.prev_img_license) lateinit var prev_img_license: TextView
    @BindView(R.id.prev_img_identityz) lateinit var prev_img_identityz: TextView
    @BindView(R.id.prev_img_identityf) lateinit var prev_img_identityf: TextView

    var transformType = ImageBrowserConfig.TransformType.Transform_Default
    var indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number
    /**
     * The URL list that the preview browser pages through; addPrevImg rebuilds it, and indexOf on
     * it picks the starting page.
     */
    var prevImgs = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_store)
        context = this@ApplyStoreActivity
        // Binding must come before initTopBar and init, because reading a lateinit view before it
        // is bound throws.
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar!!.setTitle("申请商户")
        //返回按钮
        val backButton = mTopBar!!.addLeftBackImageButton()
        // Closes the screen without setting a result, so the caller receives the default cancelled
        // result.
        backButton.setOnClickListener { v -> finish() }
    }

    private fun init() {
        merchantStatus = intent.getIntExtra("merchantStatus", 0)
        merchantRegion = intent.getIntExtra("merchantRegion", 0)
        uploadImgManager = UploadImgManager(context)
        initTypePicker()
        TYPE_CUR = TYPE_PERSON
        // Starts with the person section shown and the label set to entry 0; showInfo may switch
        // this later.
        showByType(0)
        REGION_CUR = REGION_LOCAL
        checkRegion(img_region_local)
        initAddrPicker()
        // Statuses 0 and 3 wire up editing and submit, and statuses 1 and 2 take the read-only
        // path. Any other value wires neither, so only the preview links below respond.
        when(merchantStatus){
            0 -> initClickEvent()
            1 -> initNoClickEvent()
            2 -> initNoClickEvent()
            3 -> initClickEvent()
        }
        // Preview links work in every mode, because both the editable and the read-only path can
        // fill prevImgs.
        prev_img_license!!.setOnClickListener(this)
        prev_img_identityz!!.setOnClickListener(this)
        prev_img_identityf!!.setOnClickListener(this)
    }

    private fun initClickEvent() {
        btn_update.visibility = View.GONE
        tv_type.setOnClickListener(this)
        ll_region_local.setOnClickListener(this)
        ll_region_country.setOnClickListener(this)
        tv_addr.setOnClickListener(this)
        img_identityz.setOnClickListener(this)
        img_identityf.setOnClickListener(this)
        img_license.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    private fun initNoClickEvent() {
        // The type row, region rows and photo slots get no listener on this path, so only these
        // text fields need disabling.
        tv_user_name.isEnabled = false
        tv_responsible.isEnabled = false
        tv_addr.isEnabled = false
        tv_phone.isEnabled = false
        btn_submit.visibility = View.GONE
        // A local merchant may only change the name and send it through update2Country; other
        // regions see no button at all.
        if (merchantRegion == REGION_LOCAL){
            btn_update.visibility = View.VISIBLE
            tv_user_name.isEnabled = true
        }
        // Fields are filled when the request returns, because getUserInfo is asynchronous.
        getUserInfo()
        btn_update.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_type -> {
                typePicker.show()
            }
            // checkRegion only swaps the icons, so each branch must also set REGION_CUR for submit
            // to send the right region.
            R.id.ll_region_local -> {
                checkRegion(img_region_local)
                REGION_CUR = REGION_LOCAL
            }
            R.id.ll_region_country -> {
                checkRegion(img_region_country)
                REGION_CUR = REGION_COUNTRY
            }
            R.id.tv_addr -> {
                addrPicker.show()
            }
            R.id.img_identityz -> {
                CurClickImageview = img_identityz
                selectPics()
            }
            R.id.img_identityf -> {
                CurClickImageview = img_identityf
                selectPics()
            }
            R.id.img_license -> {
                CurClickImageview = img_license
                selectPics()
            }
            R.id.btn_submit -> {
                submit()
            }
            R.id.btn_update -> {
                update2Country()
            }
            // Each image's position in the list built by addPrevImg, -1 when it is not uploaded.
            R.id.prev_img_license -> {
                // previewImg does nothing when indexOf returns -1.
                previewImg(prevImgs, img_license, prevImgs.indexOf(imgLicense))
            }
            R.id.prev_img_identityz -> {
                previewImg(prevImgs, img_identityz, prevImgs.indexOf(imgIdentityZ))
            }
            R.id.prev_img_identityf -> {
                previewImg(prevImgs, img_identityf, prevImgs.indexOf(imgIdentityF))
            }
        }
    }

    /**
     * Checks run in a fixed order and the first empty value stops with its own message. A person
     * must have both identity photos and a company only its license. On success it sets RESULT_OK,
     * refreshes the main screen's data and closes; on failure it only hides the loading tip,
     * leaving the form as it was.
     */
    private fun submit() {
        var type = TYPE_CUR
        var region = REGION_CUR
        val name = tv_user_name.text.toString().trim()
        val responsible = tv_responsible.text.toString().trim()
        val phone = tv_phone.text.toString().trim()
        val address = tv_addr.text.toString().trim()
        // The user id comes from shared preferences, not from the form.
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        if (!comm.ValidationForm(name, "请输入商家名称")) return
        if (!comm.ValidationForm(responsible, "请输入负责人姓名")) return
        if (!comm.ValidationForm(phone, "请输入手机号")) return
        if (!comm.ValidationForm(address, "请选择地址")) return
        val map: HashMap<String, String> = hashMapOf()
        if (TYPE_CUR == TYPE_PERSON) {
            if (!comm.ValidationForm(imgIdentityZ, "请先上传身份证")) return
            if (!comm.ValidationForm(imgIdentityF, "请先上传身份证")) return
            map.put("identityz", imgIdentityZ)
            map.put("identityf", imgIdentityF)
        }
        else {
            if (!comm.ValidationForm(imgLicense, "请先上传身份证")) return
            map.put("license", imgLicense)
        }
        ToastUtils.showLoading("请稍后...")
        map.put("id", id)
        map.put("merchantType", type.toString())
        map.put("merchantRegion", region.toString())
        map.put("merchantName", name)
        map.put("responsible", responsible)
        map.put("phone", phone)
        map.put("address", address)
        // A local person application, for example, sends id, identityz, identityf, merchantType
        // "1", merchantRegion "1", merchantName, responsible, phone and address.
        ZWAsyncHttpClient.post(context, comm.API_MEMBER_AUTH, map, object: HttpCallback {
            override fun OnSuccess(code: Int, res: String?) {
                ToastUtils.hideTip()
                setResult(Activity.RESULT_OK)
                App.app?.mainActivity?.refreshMineData()
                ToastUtils.showInfoTip("提交成功")
                finish()
            }
            override fun OnFailure(code: Int, res: String?) {
                ToastUtils.hideTip()
            }
        })
    }

    /**
     * Only 0 and 1 have branches; because dataType has two entries, any other index fails on the
     * label line after leaving the type unchanged.
     */
    private fun showByType(index: Int) {
        when(index){
            0 -> {
                TYPE_CUR = TYPE_PERSON
                ll_person.visibility = View.VISIBLE
                ll_company.visibility = View.GONE
            }
            1 -> {
                TYPE_CUR = TYPE_COMPANY
                ll_person.visibility = View.GONE
                ll_company.visibility = View.VISIBLE
            }
        }
        tv_type.text = dataType[index]
    }

    private fun initTypePicker() {
        typePicker = SinglePicker(this, dataType)
        // The window width is set to the app's screen width so the picker spans the screen.
        val window = typePicker!!.window
        val lp = window.attributes
        lp.width = ScreenUtils.getAppScreenWidth() // 设置窗口宽度
        typePicker.window.attributes = lp
        typePicker!!.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        typePicker!!.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        typePicker!!.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        typePicker!!.setDividerConfig(null)
        typePicker!!.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        typePicker!!.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        // The picked index goes straight to showByType, which also updates TYPE_CUR.
        typePicker!!.setOnItemPickListener { index, item -> showByType(index) }
    }

    /**
     * Both icons are reset to icon_57 first, and then the given one gets icon_56, so exactly one
     * row is marked.
     */
    private fun checkRegion(imgItem: ImageView) {
        img_region_local.setImageResource(R.mipmap.icon_57)
        img_region_country.setImageResource(R.mipmap.icon_57)
        imgItem.setImageResource(R.mipmap.icon_56)
    }

    private fun initAddrPicker() {
        val provinces: ArrayList<Province> = arrayListOf()
        // Reads the bundled city.json on the calling thread and parses it into Province entries
        // for the picker.
        provinces.addAll(FastjsonHelper.deserializeList(ConvertUtils.toString(context.assets.open("city.json")), Province::class.java))
        addrPicker = AddressPicker(this, provinces)
        // With the county column hidden, the picker offers only a province and a city.
        addrPicker.setHideCounty(true)
        val window = addrPicker.window
        val lp = window.attributes
        lp.width = ScreenUtils.getAppScreenWidth() // 设置窗口宽度
        addrPicker.window.attributes = lp
        addrPicker!!.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        addrPicker!!.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker!!.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker!!.setDividerConfig(null)
        addrPicker!!.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker!!.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        // Only the city name is written into the field; the province is dropped, and that text is
        // what submit sends as address.
        addrPicker.setOnAddressPickListener { province, city, county ->
            tv_addr.setText(city.name.toString())
        }
    }

    /**
     * Allows a single image with a camera option and no video; the result returns to
     * onActivityResult under REQUEST_SELECT_IMAGES_CODE.
     */
    private fun selectPics() {
        val imagePicker = ImagePicker.getInstance()
            .setTitle("选择图片") //设置标题
            .showCamera(true) //设置是否显示拍照按钮
            .showImage(true) //设置是否展示图片
            .showVideo(false) //设置是否展示视频
            .setSingleType(true) //设置图片视频不能同时选择
            .setMaxCount(1) //设置最大选择图片数目
            .setImageLoader(GlideLoader()) //设置图片加载器
        imagePicker.start(context, REQUEST_SELECT_IMAGES_CODE)
    }

    /**
     * Decodes the picked file and saves it as JPEG under the user's image folder with a
     * millisecond name that keeps the original extension. For example, a.png picked at millisecond
     * 1234 is saved as 1234.png with JPEG content, and that copy is uploaded.
     */
    private fun dealImgAfterSelect(path: String) {
        val bm = ImageUtils.getBitmap(path)
        val f = File(path)
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val name = System.currentTimeMillis().toString() + "." + FileUtils.getFileExtension(f.getName())
        val newPath = comm.BASE_DIR + id + "/image/"
        // Creates the folder if needed so the save below has somewhere to write.
        FileUtils.createOrExistsDir(newPath)
        ImageUtils.save(bm, newPath + name, Bitmap.CompressFormat.JPEG)
        uploadImg(newPath + name)
    }

    fun uploadImg(path: String){
        val slot = CurClickImageview
        val paths: MutableList<String> = arrayListOf()
        paths.add(path)
        // A manager of its own for each upload, so one still in flight keeps its callback and URL.
        uploadImgManager = UploadImgManager(context)
        uploadImgManager?.uploadImgs(paths, object:UploadImgManager.UploadCallback{
            override fun OnSuccess(imgs: MutableList<String>) {
                // The request holds one path, so the single returned URL is at index 0.
                val url = imgs.get(0)
                // The slot is the one tapped when the upload started, even if another image was
                // tapped since.
                if (slot == img_identityz)
                    imgIdentityZ = url
                else if (slot == img_identityf)
                    imgIdentityF = url
                else if (slot == img_license)
                    imgLicense = url
                // The slot shows the local file rather than the URL. It cannot be null here,
                // because every picker launch sets CurClickImageview first.
                GlideUtils.loadImg(context, path, slot!!)
                // Rebuilt after the field is set, so the preview list includes the new URL.
                addPrevImg()
            }
            // On failure no field changes, and the slot keeps whatever it showed before.
            override fun OnError() {
            }
        })
    }

    /**
     * Rebuilds the list from the current type only, in the order front then back, skipping empty
     * URLs. If only the back photo is uploaded, it sits at index 0 and the front's indexOf gives
     * -1.
     */
    private fun addPrevImg(){
        prevImgs.clear()
        if (TYPE_CUR == TYPE_PERSON) {
            if (!StringUtils.isEmpty(imgIdentityZ)) prevImgs.add(imgIdentityZ)
            if (!StringUtils.isEmpty(imgIdentityF)) prevImgs.add(imgIdentityF)
        } else {
            if (!StringUtils.isEmpty(imgLicense)) prevImgs.add(imgLicense)
        }
    }

    /**
     * 获取用户信息，自己的
     */
    private fun getUserInfo() {
        // Posts the stored user id; on success the reply is parsed, shown, and cached as
        // serialized JSON under the USER preference.
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val map: HashMap<String, String> = hashMapOf()
        map.put("id", id)
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_GET_MY_USERINFO, map, object: HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                userInfo = FastjsonHelper.deserialize(res, UserInfo::class.java)
                showInfo()
                SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.USER, FastjsonHelper.serialize(userInfo))
            }
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    private fun showInfo() {
        val info = userInfo ?: return
        // merchantType 1 selects index 0, and every other value falls to the company index 1.
        showByType(if (info.merchantType == TYPE_PERSON) 0 else 1)
        if (info.merchantType == TYPE_PERSON)
            // The name field shows merchantName for a person but username for other types.
            tv_user_name.setText(info.merchantName)
        else
            tv_user_name.setText(info.username)
        tv_responsible.setText(info.responsible)
        tv_phone.setText(info.phone)
        tv_addr.setText(info.address)
        // Any region other than 1 is treated as country-wide.
        if (info.merchantRegion == REGION_LOCAL) {
            checkRegion(img_region_local)
            REGION_CUR = REGION_LOCAL
        } else {
            checkRegion(img_region_country)
            REGION_CUR = REGION_COUNTRY
        }
        // The stored photos are this application's images, so each preview link finds its own.
        imgIdentityZ = info.identityz ?: ""
        imgIdentityF = info.identityf ?: ""
        imgLicense = info.license ?: ""
        // Loads each stored URL into its slot and appends it to prevImgs, whose order matches what
        // addPrevImg builds.
        if (info.merchantType == TYPE_PERSON) {
            showByType(0)
            GlideUtils.loadImg(context, info.identityz, img_identityz!!)
            GlideUtils.loadImg(context, info.identityf, img_identityf!!)
            prevImgs.add(info.identityz)
            prevImgs.add(info.identityf)
        } else {
            showByType(1)
            GlideUtils.loadImg(context, info.license, img_license!!)
            prevImgs.add(info.license)
        }
    }

    /**
     * 升级为全国商户
     */
    private fun update2Country() {
        // Only the name is checked and sent, together with the stored id. On success it refreshes
        // the main screen and closes without setting a result.
        val name = tv_user_name.text.toString().trim()
        if (!comm.ValidationForm(name, "请输入商家名称")) return
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val map: HashMap<String, String> = hashMapOf()
        map.put("id", id)
        map.put("merchantName", name)
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context, comm.API_UPDATE_TO_COUNTRY_CIRCLE, map, object: HttpCallback {
            override fun OnSuccess(code: Int, res: String?) {
                ToastUtils.hideTip()
                App.app?.mainActivity?.refreshMineData()
                ToastUtils.showInfoTip("提交成功")
                finish()
            }
            override fun OnFailure(code: Int, res: String?) {
                ToastUtils.hideTip()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            // A cancelled or failed pick returns without touching any slot.
            if (resultCode != Activity.RESULT_OK) return
            // The !! makes a successful result that carries no data throw.
            val images: ArrayList<String> = data?.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES)!!
            // The picker allows one image, so this loop handles at most one path, each through its
            // own save and upload.
            for (img in images) {
                dealImgAfterSelect(img)
            }
        }
    }

    /**
     * A negative position returns without showing anything. Otherwise the browser opens full
     * screen at that page of urls, using img as the view the transition starts from.
     */
    private fun previewImg(urls: ArrayList<String>, img: View, position: Int){
        if (position < 0) return
        MNImageBrowser.with(context)
            //当前位置
            .setCurrentPosition(position) //图片加载引擎
            .setImageEngine(GlideImageEngine())
            //图片的类型集合
            .setImageList(urls) //图片移动效果
            .setTransformType(transformType) //指示器类型
            .setIndicatorType(indicatorType) //隐藏指示器
            .setIndicatorHide(false) //是否全屏模式
            .setFullScreenMode(true) //是否开启上拉、下拉手势
            .setOpenPullDownGestureEffect(true) //视图
            .show(img)
    }
}
