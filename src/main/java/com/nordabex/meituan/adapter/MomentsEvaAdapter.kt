/*
 * Renders the comments under one moments post, with avatar, name, relative time and text. A
 * comment with a replyNickName shows its text as 回复<name>:<content>, and showSpan colours the name
 * in the theme colour. Row taps report the row's current position to one OnItemClickListener,
 * which MomentsAdapter uses to start a reply.
 */
package com.nordabex.meituan.adapter

import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.nordabex.meituan.R
import com.nordabex.meituan.model.CircleComment
import com.nordabex.meituan.utils.GlideUtils

class MomentsEvaAdapter : BaseQuickAdapter<CircleComment, BaseViewHolder>(R.layout.item_moments_eva, null) {

    /**
     * Reloaded from the context on each showSpan call.
     */
    private var highlightTextNormalColor: Int = 0
    private var highlightBgNormalColor: Int = 0
    private var onItemClickListener: OnItemClickListener? = null

    override fun convert(helper: BaseViewHolder, item: CircleComment?) {
        val img_photo = helper.getView<ImageView>(R.id.img_photo)
        val time = TimeUtils.getFriendlyTimeSpanByNow(item?.createTime)
        GlideUtils.loadImg(mContext, item?.uheadimgurl ?: "", img_photo)
        helper.setText(R.id.tv_time, time)
                .setText(R.id.tv_name, item?.nickname)
        // An empty or null replyNickName means a plain comment; otherwise the reply prefix is
        // built.
        if (StringUtils.isEmpty(item?.replyNickName)) {
            helper.setText(R.id.tv_content, item?.content)
        } else {
            helper.setText(R.id.tv_content, showSpan(item))
        }
        helper.itemView.setOnClickListener {
            if (onItemClickListener != null) {
                // layoutPosition is read when the tap happens, not at bind time, so it matches the
                // row's current position.
                onItemClickListener!!.OnItemClick(helper.layoutPosition)
            }
        }
    }

    // 展示回复人的名称:回复xx
    private fun showSpan(item: CircleComment?): SpannableString {
        highlightTextNormalColor = ContextCompat.getColor(mContext, R.color.theme)
        highlightBgNormalColor = ContextCompat.getColor(mContext, R.color.transparent)
        var spannableString: SpannableString
        val str = "回复${item?.replyNickName}" +
                ":${item?.content}"
        spannableString = SpannableString(str)
        // Example: replyNickName "Ann" and content "hi" give "回复Ann:hi". The case-insensitive
        // search from 0 finds Ann at 2, so the span covers 2 to 5.
        val start = spannableString.indexOf(item?.replyNickName.toString(), 0, true)
        if (start > -1) {
            val end = start + item?.replyNickName.toString().length
            // The text colour is the same when normal and pressed, and the background is
            // transparent in both states, so the name is highlighted with no press feedback.
            // onSpanClick is empty, so tapping the name does nothing extra.
            spannableString.setSpan(object : QMUITouchableSpan(
                    highlightTextNormalColor,
                    highlightTextNormalColor,
                    highlightBgNormalColor,
                    highlightBgNormalColor) {
                override fun onSpanClick(widget: View) {
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun OnItemClick(index: Int)
    }

}
