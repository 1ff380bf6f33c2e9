/*
 * Screen for composing a business-circle post from promotional text, an ad link, a goods category
 * picked from a server-loaded list, and picked images. onCreate binds the views, then init loads
 * the categories and sets up a three-column image grid whose add action opens the image picker.
 * Picked paths come back through onActivityResult and are inserted into imgs ahead of its last
 * entry. The top-bar button validates the form and uploads the image paths; only a successful
 * upload calls submit, which validates again, posts the moment with type "4" and finishes with
 * RESULT_OK.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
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
import com.nordabex.meituan.model.GoodsType
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideLoader
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.GridSpacingItemDecoration

import java.io.File

class CircleBusinessAddActivity:BaseActivity(),View.OnClickListener{
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.rec_img)
    lateinit var rec_img: RecyclerView
    var imgAdapter: MomentsImgAdapter? = null
    private lateinit var context: Activity

    @BindView(R.id.tv_cate)
    lateinit var tv_cate: TextView

    @BindView(R.id.tv_link)
    lateinit var tv_link: EditText

    @BindView(R.id.tv_content)
    lateinit var tv_content: EditText

    /**
     * Used both to start the picker and to match its result in onActivityResult, so the two must
     * stay equal.
     */
    var REQUEST_SELECT_IMAGES_CODE = 0
    var uploadImgManager: UploadImgManager? = null

    //multi images
    var imgs = arrayListOf<CircleImg>()

    private var mListPopup: QMUIListPopup? = null

    /**
     * Stays empty until getTypes succeeds; curType stays null until a popup row is tapped, and the
     * category check in uploadImgs and submit fails while it is null.
     */
    private var types: List<GoodsType> = ArrayList()
    private var curType: GoodsType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_circle_business_add)
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar(){
        mTopBar.setTitle("发布商务圈")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val rightTextBtn: Button = mTopBar.addRightTextButton("发表", R.id.topbar_right_view)
        rightTextBtn.setTextColor(Color.WHITE)
        rightTextBtn.setOnClickListener(this)
    }

    private fun init(){
        uploadImgManager = UploadImgManager(context)
        getTypes()
        tv_cate.setOnClickListener(this)

        val gridLayoutManager = GridLayoutManager(context, 3)
        rec_img.setLayoutManager(gridLayoutManager)
        // Entry with an empty url, which uploadImgs filters out; dealImgAfterSelect inserts picked
        // images before the last entry, so this one stays at the end.
        imgs.add(CircleImg("", true))
        imgAdapter = MomentsImgAdapter(context, imgs as ArrayList<Any>)
        rec_img.addItemDecoration(GridSpacingItemDecoration(3, 20, false))
        imgAdapter?.setCanDelete(true)
        rec_img.setAdapter(imgAdapter)
        // Picker limit is 9 minus the value the adapter passes, e.g. 3 gives a maximum of 6.
        imgAdapter?.setOnAddClickListener{
                selectPics(9 - it)
        }
        imgAdapter?.setOnDeleteClickListener {
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.topbar_right_view->{
                uploadImgs()
            }
            R.id.tv_cate->{
                // mListPopup is only created once categories arrive, so before that a tap on
                // tv_cate does nothing.
                mListPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                mListPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                mListPopup?.show(tv_cate)
            }
        }
    }

    private fun getTypes(){
        val params = HashMap<String, String>()
        ZWAsyncHttpClient.post(context, comm.API_GET_TYPES, params, object:HttpCallback {
            override fun OnSuccess(i: Int, res: String?) {
                types = FastjsonHelper.deserializeList(res, GoodsType::class.java)
                // With an empty list or a failed request no popup exists, so no category can be
                // chosen and the form cannot pass validation.
                if(types.isNotEmpty()){
                    initTopListPopup()
                }
            }

            override fun OnFailure(i: Int, res: String?) {
            }

        })
    }

    private fun uploadImgs(){
        var content = tv_content.text.toString().trim()
        var link = tv_link.text.toString().trim()

        // Checks run in the order content, link, category, and the first that returns false stops
        // the method before anything is uploaded.
        if(!comm.ValidationForm(content, "请输入宣传语")){
            return
        }
        if(!comm.ValidationForm(link, "请输入广告链接")){
            return
        }
        if(!comm.ValidationForm(curType?.name, "请选择商品分类")){
            return
        }

        // The end entry added in init keeps imgs non-empty, so this branch runs even when no
        // picture was picked and uploadImgs is empty.
        if(imgs.size>0 ){
            var uploadImgs = arrayListOf<String>()
            this.imgs.forEach {
                if(!StringUtils.isEmpty(it.url)){
                    uploadImgs.add(it.url)
                }
            }

            // submit is reached only through this success callback; OnError does nothing, so on
            // failure the screen stays open with its input.
            uploadImgManager?.uploadImgs(uploadImgs, object: UploadImgManager.UploadCallback{
                override fun OnSuccess(imgs: MutableList<String>) {
                    submit(imgs)
                }

                override fun OnError() {

                }
            })
        }
    }

    private fun submit(imgs: MutableList<String>?){
        var imgUrl = ""
        // Non-empty URLs are joined, each followed by a comma, e.g. ["a", "b"] becomes "a,b,".
        if(imgs != null && imgs.size>0){
            imgs.forEach {
                if(!StringUtils.isEmpty(it)){
                    imgUrl += it + ","
                }
            }
        }
        var content = tv_content.text.toString().trim()
        var link = tv_link.text.toString().trim()
        var typeId = curType?.id
        // Runs again because the fields can be edited while the upload is in progress.
        if(!comm.ValidationForm(content, "请输入宣传语")){
            return
        }
        if(!comm.ValidationForm(link, "请输入广告链接")){
            return
        }
        if(!comm.ValidationForm(curType?.name, "请选择商品分类")){
            return
        }
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params["imgurl"] = imgUrl
        params["content"] = content
        params["remarks"] = link
        params["userId"] = userId
        // Passing the category check means curType is non-null here, so typeId holds a real id.
        params["classifyId"] = typeId.toString()
        params["type"] = "4"
        ZWAsyncHttpClient.post(context, comm.API_ADD_MOMENT, params, object:HttpCallback {
            override fun OnSuccess(i: Int, res: String?) {
                ToastUtils.hideTip()
                // Tells the calling screen that a post was added.
                setResult(Activity.RESULT_OK)
                finish()

            }

            // Failure only hides the loading tip, leaving the screen open.
            override fun OnFailure(i: Int, res: String?) {
                ToastUtils.hideTip()
            }
        })

    }


    private fun initTopListPopup() {
        // Built only once, so later category loads do not change the list shown.
        if (mListPopup == null) {
            val listItems: MutableList<String> = ArrayList()
            for (i in 0 until types.size) {
                listItems.add(types[i].name)
            }
            mListPopup = QMUIListPopup(
                context,
                QMUIPopup.DIRECTION_NONE,
                ArrayAdapter<String>(context, R.layout.simple_list_item, listItems)
            )
            mListPopup!!.create(
                QMUIDisplayHelper.dp2px(context, 150), QMUIDisplayHelper.dp2px(
                    context, 200
                )
            ) { adapterView, view, i, l ->
                tv_cate.setText(listItems[i])
                // listItems was filled from types in the same order, so the tapped index picks the
                // matching GoodsType.
                curType = types[i]
                mListPopup!!.dismiss()
            }
        }
    }

    private fun selectPics(selectNum: Int) {
        val imagePicker = ImagePicker.getInstance()
            .setTitle("选择图片") //设置标题
            .showCamera(true) //设置是否显示拍照按钮
            .showImage(true) //设置是否展示图片
            .showVideo(false) //设置是否展示视频
            .setSingleType(true) //设置图片视频不能同时选择
            .setMaxCount(selectNum) //设置最大选择图片数目
            .setImageLoader(GlideLoader()) //设置自定义图片加载器
        // The request code routes the picked paths back to onActivityResult.
        imagePicker.start(
            context,
            REQUEST_SELECT_IMAGES_CODE
        ) //REQUEST_SELECT_IMAGES_CODE为Intent调用的requestCode
    }

    /**
     * Re-encodes the picked image as JPEG under BASE_DIR + user id + "/image/", named with the
     * current millisecond time plus the original extension, e.g. "photo.png" becomes
     * "<millis>.png".
     */
    private fun dealImgAfterSelect(path: String) {
        val bitmap = ImageUtils.getBitmap(path)
        val file = File(path)
        val user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val name = System.currentTimeMillis().toString() + "." + FileUtils.getFileExtension(
            file.name
        )
        val base_dir = comm.BASE_DIR + user_id + "/image/"
        FileUtils.createOrExistsDir(base_dir)
        ImageUtils.save(bitmap, base_dir + name, Bitmap.CompressFormat.JPEG)

        if(imgs.size>0){
            // Inserting at size - 1 keeps the last entry last, e.g. [end] becomes [new, end].
            imgs.add(imgs.size-1, CircleImg(path))
        }else{
            imgs.add(CircleImg(base_dir+name))
        }

        imgAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val stringArrayListExtra = data?.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES)!!
                //图片的绝对路径
                for (s in stringArrayListExtra) {
                    // Paths are handled in the picker's order, so the grid shows them in the order
                    // they were picked.
                    dealImgAfterSelect(s)
                }
            }
        }
    }
}
