/*
 * Shows a group's name, id, avatar and a QR code that describes the group. init reads a
 * ChatGroupDetail from the "group" serializable extra and fills the text views and avatar. It then
 * builds a QrCodeModel of group type from the same fields, serializes it to JSON and prefixes
 * comm.QR_CODE_MARK. The result is rendered into a 400 by 400 bitmap with the logo_min image and
 * set on img_qr.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.model.ChatGroupDetail
import com.nordabex.meituan.model.QrCodeModel
import com.nordabex.meituan.utils.CodeUtils
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils

class GroupQrCodeActivity : BaseActivity() {
    @BindView(R.id.img_photo)   lateinit var img_photo: ImageView
    @BindView(R.id.img_qr)     lateinit var img_qr: ImageView
    @BindView(R.id.topbar)    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.tv_name)   lateinit var tv_name: TextView
    @BindView(R.id.tv_phone)  lateinit var tv_phone: TextView

    private lateinit var context: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_group_qr_code)
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        mTopBar.setTitle("群二维码")
    }

    private fun init() {
        // The starting intent must carry a ChatGroupDetail under the "group" key for this cast to
        // succeed.
        val group :ChatGroupDetail = intent.getSerializableExtra("group") as ChatGroupDetail

        tv_name.setText( group.name )
        tv_phone.setText( "ID："+group.group_id )

        // The avatar is loaded as a circle only when its URL is non-empty, and otherwise img_photo
        // keeps its layout image.
        if( !StringUtils.isEmpty( group.avatar ) ) {
            GlideUtils.loadCircleImg(context, group.avatar as Any, img_photo, R.mipmap.icon_default_photo)
        }

        val  model  =  QrCodeModel()
        model.headimgurl = group?.avatar
        model.group_id   = group.group_id.toString()
        model.name       = group.name
        model.qr_type    = QrCodeModel.QR_TYPE_GROUP

        model.let {
            val serialize = FastjsonHelper.serialize(model)
            // The encoded text is the mark followed directly by the model's JSON.
            val content =comm.QR_CODE_MARK+serialize
            // The logo is decoded from resources on each call and handed to CodeUtils together
            // with the content and size.
            val bitmap = CodeUtils.createImage(content, 400, 400,
                BitmapFactory.decodeResource(resources,R.mipmap.logo_min))
            img_qr.setImageBitmap(bitmap)
        }
    }
}
