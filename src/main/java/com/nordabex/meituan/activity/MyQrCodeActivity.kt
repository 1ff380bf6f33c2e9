/*
 * Shows the user passed in as JSON under "userinfo": their name, their ID, an avatar when one is
 * present, and a QR code for that user. The code's content is comm.QR_CODE_MARK followed by a
 * serialized QrCodeModel carrying the avatar, id, nickname and the user QR type. It is drawn at
 * 400×400 with the logo_min bitmap handed to CodeUtils.createImage.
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
import com.nordabex.meituan.model.QrCodeModel
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.utils.CodeUtils
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils

//二维码界面
class MyQrCodeActivity : BaseActivity() {
    private lateinit var context: Activity

    @BindView(R.id.topbar) lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.img_photo) lateinit var img_photo: ImageView
    @BindView(R.id.tv_name) lateinit var tv_name: TextView
    @BindView(R.id.img_qr) lateinit var img_qr: ImageView
    @BindView(R.id.tv_phone) lateinit var tv_phone: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_my_qr_code)
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle("二维码")
    }

    private fun init() {
        // The caller must put a serialized UserInfo under this key.
        val json = intent.getStringExtra("userinfo")
        val userInfo = FastjsonHelper.deserialize(json, UserInfo::class.java)
        tv_name.text = userInfo.getUsername()
        tv_phone.text = "ID：" + userInfo.getId().toString()
        // The avatar is loaded as a circle only when non-empty; otherwise img_photo keeps whatever
        // the layout gives it.
        if (!StringUtils.isEmpty(userInfo.getAvatar())) {
            GlideUtils.loadCircleImg(context, userInfo.getAvatar() as Any, img_photo, R.mipmap.icon_default_photo)
        }
        val model = QrCodeModel()
        model.setHeadimgurl(userInfo.getAvatar())
        model.setFriend_id(userInfo.getId().toString())
        model.setNickname(userInfo.getUsername())
        model.setQr_type(QrCodeModel.QR_TYPE_USER)
        val jsonString = FastjsonHelper.serialize(model)
        // The mark goes before the JSON, so the scanned text is the mark followed directly by the
        // serialized model.
        val param = comm.QR_CODE_MARK + jsonString
        val mBitmap = BitmapFactory.decodeResource(resources, R.mipmap.logo_min)
        // The code is created at a fixed 400 by 400 size, whatever the size of img_qr.
        img_qr.setImageBitmap(CodeUtils.createImage(param, 400, 400, mBitmap))
    }
}
