/*
 * Compresses each image in a batch into a folder for the current user, uploads the compressed
 * copies, and reports the collected upload results together. uploadImgs resets the counter and
 * result list, stores the batch and callback, and then starts compressImg for each path. Each
 * finished compression hands the new file to uploadImg on the UI thread. Each successful upload
 * adds its response string and increments uploadNum, and OnSuccess fires once that count equals
 * the batch size. A loading toast covers the run, and each upload result or error hides it.
 */
package com.nordabex.meituan.http

import android.content.Context
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ViewUtils
import com.wgd.gdcp.gdcplibrary.GDCompress
import com.wgd.gdcp.gdcplibrary.GDCompressImageListener
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import java.io.File
import java.util.IdentityHashMap

/**
 * A class to upload picture
 * Please note the compress function used in it
 */
class UploadImgManager(context: Context) {

    var context: Context? = context

    /**
     * The current batch. Its size is the number of uploads OnSuccess waits for, and each path's
     * index goes into its compressed file name.
     */
    var mImgs: List<String> = ArrayList()
    var uploadCallback: UploadCallback? = null

    /**
     * Counts successful uploads only, so after any failure it never reaches the batch size and
     * OnSuccess is not called for that batch.
     */
    var uploadNum = 0
    var newImgs: MutableList<String> = mutableListOf()

    interface UploadCallback {
        fun OnSuccess(imgs: MutableList<String>)
        fun OnError()
    }


    fun uploadImgs(imgs: List<String>, uploadCallback: UploadCallback) {
        // An empty batch succeeds at once with an empty list, with no toast shown and no state
        // changed.
        if (imgs.isEmpty()) {
            uploadCallback.OnSuccess(mutableListOf())
            return
        }
        uploadNum = 0
        newImgs = mutableListOf<String>()
        ToastUtils.showLoading("请稍后...")
        // The batch must be stored before the loop starts, because compressImg looks up each
        // path's index in mImgs.
        mImgs = imgs
        this.uploadCallback = uploadCallback
        for (img in imgs) {
            compressImg(img)
        }
    }

    // Compresses the image before uploading it
    private fun compressImg(path: String) {
        val userid = SharedPreferenceUtils.getParam(
            context,
            SharedPreferenceUtils.USER_ID
        )
        // Each user id from preferences gets its own image folder under comm.BASE_DIR.
        val dir = comm.BASE_DIR + userid + "/image/"
        FileUtils.createOrExistsDir(dir)
        // The image's place in the batch keeps files of one millisecond apart.
        val saveFilePath = dir + System.currentTimeMillis() + "_" + mImgs.indexOf(path) + ".jpg"
        GDCompress(context, path, saveFilePath, object : GDCompressImageListener {
            override fun OnSuccess(path: String) {
                // The upload is posted to the main thread, whichever thread the compressor reports
                // on.
                ViewUtils.runOnUiThread { uploadImg(path) }
            }

            // A compression failure reports an error for this image only, and the other images in
            // the batch continue.
            override fun OnError(code: Int, errorMsg: String) {
                ToastUtils.hideTip()
                uploadCallback?.OnError()
                ToastUtils.showInfoTip("图片压缩失败")
            }
        })
    }

    private fun uploadImg(path: String?) {
        val form = req_multi_form()
        var params: IdentityHashMap<String, Any> = IdentityHashMap<String, Any>()
        val normalField = IdentityHashMap<String, String>()
        val access_token =
            SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.ACCESS_TOKEN)
        if (!StringUtils.isEmpty(access_token)) {
            // The token is added as a field only when it is non-empty.
            normalField.put("jwt-token", access_token)
        }
        val file = File(path)
        params.put("file", file)
        form.fileField = params
        form.normalField = normalField
        form.action = comm.API_UPLOAD_FILE
        FileHelper.uploadFile(path, null, object : FileHelper.CallBack {
            override fun success(res: String, msg: ChatMsg) {
                ToastUtils.hideTip()
                try {
                    newImgs.add(res)
                    // For a batch of 3, the third success makes uploadNum 3, which equals
                    // mImgs.size, so OnSuccess receives all 3 results.
                    uploadNum++
                    if (uploadNum == mImgs.size) {
                        uploadCallback?.OnSuccess(newImgs)
                    }
                } catch (e: Exception) {
                    uploadCallback?.OnError()
                    ToastUtils.hideTip()
                    ToastUtils.showInfoTip("图片上传异常")
                }

            }

            // Like a compression failure, an upload failure calls OnError once for each failing
            // image.
            override fun error(msg: ChatMsg) {
                uploadCallback?.OnError()
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("图片上传失败")
            }
        })
    }

}
