/*
 * Publishes a new goods entry with photos, or shares an existing goods entry to a circle,
 * depending on the "showType" extra. onCreate binds the views, then init routes to the add or
 * share setup, and the right top-bar button later routes to uploadImgs or shareToCircle using the
 * same value. In add mode, picked images are copied into a per-user folder and listed in imgs.
 * They are then uploaded through UploadImgManager, and the returned URLs are posted with the form
 * fields. Share mode fills read-only fields from the passed Goods and posts only the promotion
 * text; both paths set RESULT_OK and finish when the server reports success.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.StringUtils
import com.lcw.library.imagepicker.ImagePicker
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.MomentsImgAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.UploadImgManager
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CircleImg
import com.nordabex.meituan.model.Goods
import com.nordabex.meituan.model.GoodsType
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideLoader
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.GridSpacingItemDecoration
import java.io.File

/**
 * Implements View.OnClickListener so the two top-bar buttons and the category field share one
 * onClick dispatcher, keyed by view id.
 */
class CircleAddActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to this in onCreate before init runs; every setup step, network call and popup uses it,
     * so it must be assigned first.
     */
    private lateinit var context: Activity

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.rec_img)
    lateinit var rec_img: RecyclerView

    @BindView(R.id.tv_name)
    lateinit var tv_name: EditText

    @BindView(R.id.tv_cate)
    lateinit var tv_cate: TextView

    @BindView(R.id.tv_price)
    lateinit var tv_price: EditText

    @BindView(R.id.tv_describe)
    lateinit var tv_describe: EditText

    @BindView(R.id.tv_content)
    lateinit var tv_content: EditText

    @BindView(R.id.tv_oneLevel)
    lateinit var tv_oneLevel: EditText

    @BindView(R.id.tv_twoLevel)
    lateinit var tv_twoLevel: EditText

    @BindView(R.id.tv_threeLevel)
    lateinit var tv_threeLevel: EditText

    /**
     * Created in add mode by initAddView, or in share mode by showDetailInfo when the goods has
     * images; it stays null otherwise, and every use goes through a safe call.
     */
    var imgAdapter: MomentsImgAdapter? = null
    var uploadImgManager: UploadImgManager? = null
    /**
     * Filled from the server by getTypes; its order matches the popup's list, so a popup position
     * indexes straight into it.
     */
    private var types: List<GoodsType> = ArrayList()
    /**
     * Built once by initTopListPopup, only after a non-empty type list arrives; until then,
     * tapping the category field does nothing.
     */
    private var mListPopup: QMUIListPopup? = null
    /**
     * The category picked in the popup; its name is validated before publishing and its id is sent
     * as classifyId.
     */
    private var curType: GoodsType? = null
    /**
     * Request code passed to ImagePicker and matched again in onActivityResult.
     */
    var REQUEST_SELECT_IMAGES_CODE  = 0
    /**
     * Backing list shared with imgAdapter; in add mode it starts with one entry whose url is
     * empty, kept last, and new photos are inserted before it.
     */
    var imgs = java.util.ArrayList<CircleImg>()
    /**
     * Either "add" or "share" from the launching intent; any other value skips both setups and
     * makes the publish button do nothing.
     */
    private var showType = ""
    var circleId = ""
    var mGoods: Goods? = null
    /**
     * Read from the intent (0 when absent) and sent as the type parameter in both the save request
     * and the share request.
     */
    var circleType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before ButterKnife.bind can find the annotated views, and
        // binding must come before init, which touches those views.
        setContentView(R.layout.activity_circle_add)
        context = this
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        // The left button finishes without setting a result; the right button submits according to
        // showType; both reach onClick through these ids.
        val leftButton = mTopBar.addLeftTextButton("取消", R.id.topbar_left_view)
        leftButton.setTextColor(Color.WHITE)
        leftButton.setOnClickListener(this)
        val rightButton = mTopBar.addRightTextButton("发布", R.id.topbar_right_view)
        rightButton.setTextColor(Color.WHITE)
        rightButton.setOnClickListener(this)
    }

    private fun init() {
        showType = intent.getStringExtra("showType")
        circleType = intent.getIntExtra("circleType", 0)
        // Exactly one setup runs here; the publish branch in onClick checks the same value.
        if (showType == "add") {
            initAddView()
        } else if (showType == "share") {
            initShareView()
        }
    }

    private fun initAddView() {
        uploadImgManager = UploadImgManager(context!!)
        getTypes()
        tv_cate.setOnClickListener(this)
        val layoutManager = GridLayoutManager(context, 3)
        rec_img.setLayoutManager(layoutManager)
        // An entry with an empty url and the flag true; uploadImgs skips it because its url is
        // empty, and dealImgAfterSelect keeps it last.
        imgs.add(CircleImg("", true))
        imgAdapter = MomentsImgAdapter(context!!, imgs as ArrayList<Any>)
        // Three columns with spacing 20, matching the three-column GridLayoutManager above.
        rec_img.addItemDecoration(GridSpacingItemDecoration(3, 20, false))
        imgAdapter?.setCanDelete(true)
        rec_img.setAdapter(imgAdapter)
        imgAdapter?.setOnAddClickListener(object : MomentsImgAdapter.OnAddClickListener {
            override fun OnAddClick(num: Int) {
                // Caps the picker so the total stays at nine: if the adapter reports num 3, the
                // picker allows 6 more.
                selectPics(9 - num)
            }
        })
        imgAdapter?.setOnDeleteClickListener(object : MomentsImgAdapter.OnDeleteClickListener {
            override fun OnDeleteClick(position: Int) {
            }
        })
    }

    private fun initShareView() {
        // All goods fields are locked, and only tv_content stays editable because shareToCircle
        // sends just that text; tv_cate gets no click listener here, so the category popup never
        // opens.
        tv_name.setEnabled(false)
        tv_price.setEnabled(false)
        tv_describe.setEnabled(false)
        tv_oneLevel.setEnabled(false)
        tv_twoLevel.setEnabled(false)
        tv_threeLevel.setEnabled(false)
        uploadImgManager = UploadImgManager(context!!)
        val layoutManager = GridLayoutManager(context, 3)
        rec_img.setLayoutManager(layoutManager)
        rec_img.addItemDecoration(GridSpacingItemDecoration(3, 20, false))
        // These extras come from the second start overload; circleId becomes the id parameter of
        // the share request.
        mGoods = intent.getSerializableExtra("goods") as Goods
        circleId = intent.getStringExtra("circleId")
        if (mGoods != null) {
            showDetailInfo()
        }
    }

    override fun onClick(view: View?) {
        // A null view falls through every branch, because view?.id is then null.
        when (view?.id) {
            R.id.topbar_left_view -> finish()
            R.id.tv_cate -> {
                // Safe calls: before the types arrive, mListPopup is null and the tap is ignored.
                mListPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                mListPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                mListPopup?.show(tv_cate)
            }
            R.id.topbar_right_view -> {
                if (showType == "add") {
                    uploadImgs()
                } else if (showType == "share") {
                    shareToCircle()
                }
            }
        }
    }

    private fun getTypes() {
        // Empty body, because the types request takes no parameters.
        val params: MutableMap<String, String> = HashMap<String, String>()
        ZWAsyncHttpClient.post(
            context,
            comm.API_GET_TYPES,
            params,
            object : HttpCallback {
                override fun OnSuccess(responseCode: Int, res: String) {
                    types = FastjsonHelper.deserializeList(res, GoodsType::class.java)
                    // An empty list leaves the popup unbuilt, so no category can be chosen and
                    // publishing stops at the category check.
                    if (types.size > 0) {
                        initTopListPopup()
                    }
                }

                override fun OnFailure(code: Int, res: String) {}
            })
    }

    /**
     * Checks the fields in order and stops at the first failing check, then uploads the local
     * images and hands the returned URLs to submit.
     */
    private fun uploadImgs() {
        val name = tv_name.text.toString().trim()
        val price = tv_price.text.toString().trim()
        val describe = tv_describe.text.toString().trim()
        val content = tv_content.text.toString().trim()
        val oneLevel = tv_oneLevel.text.toString().trim()
        val twoLevel = tv_twoLevel.text.toString().trim()
        val threeLevel = tv_threeLevel.text.toString().trim()
        if (!comm.ValidationForm(name, "名称不能为空")) {
            return
        }
        if (!comm.ValidationForm(curType?.name, "请选择商品分类")) {
            return
        }
        if (!comm.ValidationForm(price, "请输入价格")) {
            return
        }
        if (!comm.ValidationForm(describe, "请输入商品描述")) {
            return
        }
        if (!comm.ValidationForm(content, "请输入推广语")) {
            return
        }
        if (!comm.ValidationForm(oneLevel, "请输入一级分销金额")) {
            return
        }
        if (!comm.ValidationForm(twoLevel, "请输入二级分销金额")) {
            return
        }
        if (!comm.ValidationForm(threeLevel, "请输入三级分销金额")) {
            return
        }
        // Only entries with a non-empty url are uploaded, which drops the trailing empty-url
        // entry; for example, [a.jpg, b.jpg, ""] uploads two paths.
        if (imgs.size > 0) {
            val upPaths: MutableList<String> = java.util.ArrayList<String>()
            for (img in imgs) {
                if (!StringUtils.isEmpty(img.url)) {
                    upPaths.add(img.url)
                }
            }
            uploadImgManager?.uploadImgs(upPaths, object : UploadImgManager.UploadCallback {
                override fun OnSuccess(urls: MutableList<String>) {
                    // submit runs only after the upload succeeds; OnError does nothing, so the
                    // form stays open.
                    submit(urls)
                }

                override fun OnError() {}
            })
        }
    }

    /**
     * Joins the uploaded URLs, reads and checks the fields again, then posts the goods while a
     * loading tip is shown; both callbacks hide that tip.
     */
    private fun submit(urls: MutableList<String>?) {
        var imgurl = ""
        if (urls != null && urls.size > 0) {
            for (path in urls) {
                if (!StringUtils.isEmpty(path)) {
                    // Each URL gets a trailing comma, so ["u1","u2"] gives "u1,u2,"; splitImg
                    // drops the empty last piece when reading it back.
                    imgurl = imgurl + path + ","
                }
            }
        }
        val name = tv_name.text.toString().trim()
        val classifyId = curType?.id
        val price = tv_price.text.toString().trim()
        val describe = tv_describe.text.toString().trim()
        val content = tv_content.text.toString().trim()
        val oneLevel = tv_oneLevel.text.toString().trim()
        val twoLevel = tv_twoLevel.text.toString().trim()
        val threeLevel = tv_threeLevel.text.toString().trim()
        if (!comm.ValidationForm(name, "名称不能为空")) {
            return
        }
        if (!comm.ValidationForm(curType?.name, "请选择商品分类")) {
            return
        }
        if (!comm.ValidationForm(price, "请输入价格")) {
            return
        }
        if (!comm.ValidationForm(describe, "请输入商品描述")) {
            return
        }
        if (!comm.ValidationForm(content, "请输入推广语")) {
            return
        }
        if (!comm.ValidationForm(oneLevel, "请输入一级分销金额")) {
            return
        }
        if (!comm.ValidationForm(twoLevel, "请输入二级分销金额")) {
            return
        }
        if (!comm.ValidationForm(threeLevel, "请输入三级分销金额")) {
            return
        }
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["imgurl"] = imgurl
        params["name"] = name
        params["classifyId"] = classifyId.toString()
        params["money"] = price
        params["describe"] = describe
        params["content"] = content
        params["oneLevel"] = oneLevel
        params["twoLevel"] = twoLevel
        params["threeLevel"] = threeLevel
        params["userId"] = userId
        params["type"] = circleType.toString()
        ZWAsyncHttpClient.post(
            context,
            comm.API_SAVE_GOODS,
            params,
            object : HttpCallback {
                override fun OnSuccess(responseCode: Int, res: String) {
                    ToastUtils.hideTip()
                    // RESULT_OK lets the caller of startActivityForResult tell a saved entry apart
                    // from the cancel button, which only finishes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun OnFailure(code: Int, res: String) {
                    ToastUtils.hideTip()
                }
            })
    }

    private fun initTopListPopup() {
        // The guard keeps the popup built only once, even if getTypes succeeds again.
        if (mListPopup == null) {
            // 创建数据
            val listItems: MutableList<String> = ArrayList()
            // Names are added in the same order as types, so a clicked position maps back to the
            // matching GoodsType.
            for (i in types.indices) {
                listItems.add(types.get(i).name)
            }
            val adapter: ArrayAdapter<*> = ArrayAdapter(
                context,
                R.layout.simple_list_item,
                listItems
            )
            mListPopup = QMUIListPopup(context, QMUIPopup.DIRECTION_NONE, adapter)
            // A popup of 150 by 200 dp; clicking an item shows its name in tv_cate, stores the
            // matching GoodsType and closes the popup.
            mListPopup!!.create(QMUIDisplayHelper.dp2px(context, 150), QMUIDisplayHelper.dp2px(context, 200),
                AdapterView.OnItemClickListener { adapterView, view, position, id ->
                    tv_cate.setText(listItems[position])
                    curType = types[position]
                    mListPopup!!.dismiss()
                })
        }
    }

    /**
     * Fills the read-only form from mGoods: its comma-joined imgurl is split into display-only
     * images, and its values are written into the fields.
     */
    private fun showDetailInfo() {
        var splits = ArrayList<String>()
        val goods = mGoods
        if (goods != null) {
            if (!StringUtils.isEmpty(goods!!.imgurl)) {
                splits = splitImg(goods!!.imgurl)
            }
            if (splits.size > 0) {
                // Clears imgs so only the goods' images show; unlike add mode, no empty-url entry
                // is added here.
                imgs.clear()
                for (s in splits) {
                    imgs.add(CircleImg(s))
                    imgAdapter = MomentsImgAdapter(context!!, imgs as ArrayList<Any>)
                    // Deleting is turned off for the shared goods' images.
                    imgAdapter?.setCanDelete(false)
                    rec_img.setAdapter(imgAdapter)
                }
            }
            tv_name.setText(goods!!.name)
            tv_cate.setText(goods!!.getClassifyName())
            // The numeric values are turned into text for the EditText fields.
            tv_price.setText(goods!!.money.toString() + "")
            tv_describe.setText(goods!!.getDescribe())
            tv_oneLevel.setText(goods!!.getOneLevel().toString() + "")
            tv_twoLevel.setText(goods!!.getTwoLevel().toString() + "")
            tv_threeLevel.setText(goods!!.getThreeLevel().toString() + "")
        }
    }

    /**
     * Share mode needs only the promotion text, which is posted with the user id, the circleId
     * extra and circleType.
     */
    private fun shareToCircle() {
        val content = tv_content.text.toString().trim()
        if (!comm.ValidationForm(content, "请输入推广语")) {
            return
        }
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["content"] = content
        params["userId"] = userId
        params["id"] = circleId
        params["type"] = circleType.toString()
        ZWAsyncHttpClient.post(
            context,
            comm.API_SHARE_TO_CIRCLE,
            params,
            object : HttpCallback {
                override fun OnSuccess(responseCode: Int, res: String) {
                    ToastUtils.hideTip()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun OnFailure(code: Int, res: String) {
                    ToastUtils.hideTip()
                }
            })
    }

    /**
     * Splits on commas and drops empty pieces, so both "a,b," and ",a,,b" give [a, b].
     */
    private fun splitImg(imgStr: String): ArrayList<String> {
        val imgSet = imgStr.split(",").toTypedArray()
        val res = java.util.ArrayList<String>()
        for (s in imgSet) {
            if (!StringUtils.isEmpty(s)) {
                res.add(s)
            }
        }
        return res
    }

    /**
     * selectNum is the remaining room up to nine; the picker shows photos only, allows the camera
     * and loads previews through GlideLoader.
     */
    private fun selectPics(selectNum: Int) {
        val imagePicker = ImagePicker.getInstance()
            .setTitle("选择图片") //设置标题
            .showCamera(true) //设置是否显示拍照按钮
            .showImage(true) //设置是否展示图片
            .showVideo(false) //设置是否展示视频
            .setSingleType(true) //设置图片视频不能同时选择
            .setMaxCount(selectNum) //设置最大选择图片数目
            .setImageLoader(GlideLoader()) //设置自定义图片加载器
        // The picked paths come back in onActivityResult under REQUEST_SELECT_IMAGES_CODE.
        imagePicker.start(context, REQUEST_SELECT_IMAGES_CODE)
    }

    /**
     * Copies a picked image, re-encoded as JPEG, into BASE_DIR + userId + "/image/" under a
     * millisecond-timestamp name that keeps the original extension, then adds that copy to the
     * grid.
     */
    private fun dealImgAfterSelect(path: String) {
        val bitmap = ImageUtils.getBitmap(path)
        val file = File(path)
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val newFileName =
            System.currentTimeMillis().toString() + "." + FileUtils.getFileExtension(file.name)
        val dirPath = comm.BASE_DIR + userId + "/image/"
        // Creates the per-user folder if it does not exist, so that save has a place to write.
        FileUtils.createOrExistsDir(dirPath)
        ImageUtils.save(bitmap, dirPath + newFileName, Bitmap.CompressFormat.JPEG)
        // With imgs [p1, empty-url entry] (size 2), the copy goes to index 1, giving [p1, new,
        // entry].
        if (imgs.size > 0) {
            // 插入到末尾的添加按钮之前
            imgs.add(imgs.size - 1, CircleImg(dirPath + newFileName))
        } else {
            imgs.add(CircleImg(dirPath + newFileName))
        }
        // A full refresh, because the insert position varies.
        imgAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            // A cancelled picker leaves imgs unchanged.
            if (resultCode != Activity.RESULT_OK) return
            val pathList =
                data?.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES)
            // Paths are copied in pick order, and each one lands just before the trailing entry.
            for (path in pathList!!) {
                dealImgAfterSelect(path)
            }
        }
    }

    companion object {
        /**
         * Launch for the add form; it carries only showType and circleType.
         */
        fun start(
            context: Activity,
            showType: String,
            circleType: Int,
            requestCode: Int
        ) {
            val intent = Intent(context, CircleAddActivity::class.java)
            intent.putExtra("showType", showType)
            intent.putExtra("circleType", circleType)
            // The caller receives RESULT_OK under requestCode when saving or sharing succeeds.
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Launch for the share form; it also carries the Goods as a Serializable extra and the
         * circleId that initShareView reads.
         */
        fun start(
            context: Activity,
            showType: String,
            circleId: String,
            goods: Goods,
            circleType: Int,
            requestCode: Int
        ) {
            val intent = Intent(context, CircleAddActivity::class.java)
            intent.putExtra("showType", showType)
            intent.putExtra("goods", goods)
            intent.putExtra("circleId", circleId)
            intent.putExtra("circleType", circleType)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
