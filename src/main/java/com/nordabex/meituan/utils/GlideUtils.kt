package com.nordabex.meituan.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Glide loads used across the app. img may be a URL or file path, a resource id, a Bitmap or a
 * byte array, whatever Glide's load() accepts.
 */
object GlideUtils {

    fun loadImg(context: Context, img: Any?, imageView: ImageView) {
        Glide.with(context).load(img).into(imageView)
    }

    fun loadImg(context: Context, img: Any?, imageView: ImageView, placeholder: Int) {
        Glide.with(context).load(img).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(imageView)
    }

    /**
     * listener hears only a successful load; Glide still sets the drawable on imageView.
     */
    fun loadImg(context: Context, img: String?, imageView: ImageView, placeholder: Int, listener: loadSuccess) {
        Glide.with(context).load(img).apply(RequestOptions().placeholder(placeholder).error(placeholder))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    listener.success(resource)
                    return false
                }
            })
            .into(imageView)
    }

    fun loadCircleImg(context: Context, img: Any?, imageView: ImageView, placeholder: Int) {
        Glide.with(context).load(img).apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder)).into(imageView)
    }

    /**
     * Rounds only the corners whose flag is true, in the order left-top, right-top, left-bottom,
     * right-bottom (a chat bubble keeps the corner next to the avatar square).
     */
    fun loadRoundImg(context: Context, img: Any?, imageView: ImageView, leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        val radius = context.resources.displayMetrics.density * 8
        val corners = GranularRoundedCorners(
            if (leftTop) radius else 0f,
            if (rightTop) radius else 0f,
            if (rightBottom) radius else 0f,
            if (leftBottom) radius else 0f
        )
        Glide.with(context).load(img).transform(CenterCrop(), corners).into(imageView)
    }

    interface loadSuccess {
        fun success(drawable: Drawable)
    }
}
