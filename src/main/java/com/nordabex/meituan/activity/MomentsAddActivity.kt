/*
 * Lets a user write a text, pick up to nine pictures and post them as a moment. The activity binds
 * its views, puts a post button on the top bar and fills a three-column grid whose list starts
 * with an add-button placeholder item. Picked paths come back in onActivityResult, and
 * dealImgAfterSelect saves a JPEG copy under a per-user directory and inserts the picture before
 * the placeholder. Posting checks the text, uploads the non-empty image URLs, and only after
 * upload success sends the URLs and text to the add-moment API and closes with RESULT_OK.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.StringUtils
import com.lcw.library.imagepicker.ImagePicker
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.MomentsImgAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.UploadImgManager
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CircleImg
import com.nordabex.meituan.utils.GlideLoader
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.GridSpacingItemDecoration

import java.io.File

class MomentsAddActivity : BaseActivity(), View.OnClickListener {

    var imgAdapter: MomentsImgAdapter? = null
    /**
     * The adapter is given this same list, so adds made here appear after notifyDataSetChanged.
     * The placeholder item with an empty url is kept as the last element.
     */
    var imgs: ArrayList<CircleImg> = ArrayList()
    var uploadImgManager: UploadImgManager? = null
    private lateinit var context: Activity
    /**
     * The same code starts the picker and is matched in onActivityResult, so the two must stay
     * equal.
     */
    var REQUEST_SELECT_IMAGES_CODE: Int = 0

    @BindView(R.id.rec_img)
    lateinit var rec_img: RecyclerView

    @BindView(R.id.tv_content)
    lateinit var tv_content: EditText

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_moments_add)
        // Binding has to come after setContentView so the @BindView fields find their views, and
        // before init, which uses them.
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("发布动态")
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val mRightBtn =
            mTopBar.addRightTextButton("发表", R.id.topbar_right_view)
        mRightBtn.setTextColor(Color.WHITE)
        // The activity is the listener, and onClick routes this button by its id
        // topbar_right_view.
        mRightBtn.setOnClickListener(this)
    }

    private fun init() {
        uploadImgManager = UploadImgManager(context)
        val layoutManager = GridLayoutManager(context, 3)
        rec_img?.setLayoutManager(layoutManager)
        // 添加按钮占位项
        imgs.add(CircleImg("", true))
        imgAdapter = MomentsImgAdapter(context, imgs as ArrayList<Any>)
        rec_img?.addItemDecoration(GridSpacingItemDecoration(3, 20, false))
        imgAdapter?.setCanDelete(true)
        rec_img?.setAdapter(imgAdapter)
        imgAdapter?.setOnAddClickListener(object : MomentsImgAdapter.OnAddClickListener {
            override fun OnAddClick(num: Int) {
                // The picker's limit is nine minus the num the adapter reports, so a num of 4
                // allows 5 more pictures.
                selectPics(9 - num)
            }
        })
        imgAdapter?.setOnDeleteClickListener(object : MomentsImgAdapter.OnDeleteClickListener {
            override fun OnDeleteClick(position: Int) {

            }

        })

    }


    override fun onClick(v: View?) {
        val id = v?.id

        if (id != null) {
            when (id) {
                R.id.topbar_right_view -> {
                    uploadImgs()
                }
            }
        }
    }

    private fun uploadImgs() {
        val str = tv_content.text.toString()
        // A false result from ValidationForm, which receives a prompt message, stops the post
        // before any upload starts.
        if (!comm.ValidationForm(str.trim(), "请输入推广语")) {
            return
        }
        if (imgs.size > 0) {
            val imgSrcs = ArrayList<String>()
            for (img in imgs) {
                // The placeholder has an empty url, so this filter leaves only picked pictures.
                if (!StringUtils.isEmpty(img.url)) {
                    imgSrcs.add(img.url)
                }
            }
            // submit runs only from the upload success callback and receives the returned list,
            // not imgSrcs.
            uploadImgManager?.uploadImgs(imgSrcs, object : UploadImgManager.UploadCallback {
                override fun OnSuccess(imgs: MutableList<String>) {
                    submit(imgs)
                }

                override fun OnError() {

                }

            })
        }
    }

    private fun submit(imgs: List<String>) {
        var imgSrcsStr = "";
        if (imgs != null && imgs.size > 0) {
            for (src in imgs) {
                if (StringUtils.isEmpty(src)) continue
                // Each non-empty URL is followed by a comma, so ["a", "b"] becomes "a,b," and an
                // empty list leaves "".
                imgSrcsStr += "${src},"
            }
        }
        val content = tv_content.text.toString().trim()
        if(!comm.ValidationForm(content, "请输入推广语")) return

        // The loading tip shown here is hidden in both request callbacks.
        ToastUtils.showLoading("请稍后...")
        val user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)

        val params = HashMap<String, String>()
        params.put("imgurl", imgSrcsStr)
        params.put("content", content)
        params.put("userId", user_id)
        // The type is always sent as "1" from this screen.
        params.put("type", "1")

        ZWAsyncHttpClient.post(
            context,
            comm.API_ADD_MOMENT,
            params,
            object : HttpCallback {
                override fun OnSuccess(code: Int, res: String?) {
                    ToastUtils.hideTip()
                    // RESULT_OK tells the calling screen that a moment was added.
                    setResult(RESULT_OK)
                    finish()
                }

                override fun OnFailure(code: Int, res: String?) {
                    ToastUtils.hideTip()
                }

            })
    }

    private fun selectPics(selectNum: Int) {
        val imagePicker = ImagePicker.getInstance()
            .setTitle("选择图片") // 设置标题
            .showCamera(true) // 设置是否显示拍照按钮
            .showImage(true) // 设置是否展示图片
            .showVideo(false) // 设置是否展示视频
            .setSingleType(true) // 设置图片视频不能同时选择
            .setMaxCount(selectNum) // 设置最大选择图片数目
            .setImageLoader(GlideLoader()) // 设置自定义图片加载器
        // The chosen paths arrive later through onActivityResult.
        imagePicker.start(context, REQUEST_SELECT_IMAGES_CODE) // REQUEST_SELECT_IMAGES_CODE为Intent调用的requestCode
    }

    private fun dealImgAfterSelect(path: String) {
        val bitmap = ImageUtils.getBitmap(path)
        val f = File(path)

        val user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val extension = FileUtils.getFileExtension(f.name)
        // The name is the current milliseconds plus the source extension, so photo.png at 123456
        // gives "123456.png", while the data is written as JPEG.
        val fileName: String = System.currentTimeMillis().toString() + "." + extension
        val dir = comm.BASE_DIR + user_id + "/image/"
        FileUtils.createOrExistsDir(dir)
        ImageUtils.save(bitmap, dir + fileName, Bitmap.CompressFormat.JPEG)
        if (imgs.size > 0) {
            // Inserting at size - 1 keeps the placeholder last, so [p1, add] becomes [p1, new,
            // add].
            imgs.add(imgs.size - 1, CircleImg(path))
        } else {

            imgs?.add(CircleImg(dir + fileName))
        }
        imgAdapter?.notifyDataSetChanged()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SELECT_IMAGES_CODE) {
            if (resultCode == RESULT_OK) {
                // The picker returns its paths under the "selectItems" key, and each one is
                // handled in order, so the grid follows the selection order.
                val imgPaths = data?.getStringArrayListExtra("selectItems")
                for (imgPath in imgPaths!!) {
                    dealImgAfterSelect(imgPath)
                }
            }
        }
    }


}
