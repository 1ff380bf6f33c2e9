/*
 * Renders a moments feed of CircleGoods posts, each with author, text, relative time, avatar, a
 * three-column image grid, like and comment counts, and a nested comment list. convert turns the
 * comma-separated image string into a grid through splitImg and setImgs, and attaches a
 * MomentsEvaAdapter to each post's comment list through setEvas. Like, comment and reply taps
 * leave the adapter as positions sent to three separately set listeners, which do the actual work.
 * After a comment is posted, addEva appends it to the post and rebinds that row so the counts and
 * the nested list refresh.
 */
package com.nordabex.meituan.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.CircleComment
import com.nordabex.meituan.model.CircleGoods
import com.nordabex.meituan.model.CircleImg
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.view.GridSpacingItemDecoration

/**
 * 朋友圈
 */
class MomentsAdapter : BaseQuickAdapter<CircleGoods, BaseViewHolder>(R.layout.item_moments, null) {

    private var onLikeClickListener: OnLikeClickListener? = null
    private var onEvaClickListener: OnEvaClickListener? = null
    private var onReplyClickListener: OnReplyClickListener? = null

    override fun convert(helper: BaseViewHolder, item: CircleGoods?) {
        val img_photo = helper.getView<ImageView>(R.id.img_photo)
        val rec_img = helper.getView<RecyclerView>(R.id.rec_img)
        val rec_eva = helper.getView<RecyclerView>(R.id.rec_eva)
        val ll_like = helper.getView<LinearLayout>(R.id.ll_like)
        val ll_eva = helper.getView<LinearLayout>(R.id.ll_eva)
        val tv_like = helper.getView<TextView>(R.id.tv_like)
        val tv_comment = helper.getView<TextView>(R.id.tv_comment)
        val img_like = helper.getView<ImageView>(R.id.img_like)
        // TimeUtils turns createTime into text relative to the current time.
        val time = TimeUtils.getFriendlyTimeSpanByNow(item?.createTime)
        helper.setText(R.id.tv_name, item?.nickname)
                .setText(R.id.tv_content, item?.content)
                .setText(R.id.tv_time, time)
        GlideUtils.loadImg(mContext ?: throw NullPointerException(), item?.headimgurl ?: "", img_photo!!)
        // A zero count shows the label 赞 instead of a number; a count of 5 shows "5".
        tv_like.text = if (item?.fabulous == 0) "赞" else item?.fabulous.toString()
        // Same rule as likes: zero shows the label 评论, any other count shows the number.
        tv_comment.text = if (item?.comment == 0) "评论" else item?.comment.toString()
        // isFabulous equal to 1 picks icon_63, and the same value makes the like tap below do
        // nothing.
        if (item?.isFabulous == 1) {
            img_like.setImageResource(R.mipmap.icon_63)
        } else {
            img_like.setImageResource(R.mipmap.icon_62)
        }
        // 图片
        val index: Int = helper.layoutPosition
        setImgs(rec_img, splitImg(item?.imgurl ?: ""))
        // 评论
        if (item?.circleCommentResultList == null) {
            // Gives the post a real list, so setEvas always gets a non-null list and later addEva
            // calls append to this same list.
            item?.circleCommentResultList = ArrayList()
        }
        setEvas(rec_eva, item?.circleCommentResultList ?: throw NullPointerException(), index)
        // 点赞
        ll_like.setOnClickListener {
            // Posts whose isFabulous is 1 ignore the tap, so the listener only sees posts not yet
            // marked as liked.
            if (item?.isFabulous == 1) {
                return@setOnClickListener
            }
            if (onLikeClickListener != null) {
                onLikeClickListener!!.OnLikeClick(index)
            }
        }
        // 评论
        ll_eva.setOnClickListener {
            if (onEvaClickListener != null) {
                onEvaClickListener!!.OnEvaClick(index)
            }
        }
    }

    // 拆分图片
    private fun splitImg(imgStr: String): MutableList<CircleImg> {
        // Example: "a.jpg,,b.jpg" splits into three pieces and the empty middle one is dropped,
        // giving two CircleImg. An empty string yields an empty list, so no images are shown.
        val arrImgStr = imgStr.split(",")
        val list = ArrayList<CircleImg>()
        for (s: String in arrImgStr) {
            if (!StringUtils.isEmpty(s)) {
                list.add(CircleImg(s))
            }
        }
        return list
    }

    private fun setImgs(rec_img: RecyclerView, imgs: MutableList<CircleImg>?) {
        // A new three-column grid manager is set on every bind, because this RecyclerView may be
        // recycled from another post.
        rec_img.layoutManager = GridLayoutManager(mContext, 3)
        // splitImg always builds an ArrayList, so the cast to the ArrayList<Any> that
        // MomentsImgAdapter takes holds.
        val imgAdapter = MomentsImgAdapter(mContext ?: throw NullPointerException(), imgs as ArrayList<Any>)
        // Recycled views keep their decorations, so the spacing is added only the first time;
        // adding it on every bind would stack it.
        if (rec_img.itemDecorationCount == 0) {
            rec_img.addItemDecoration(GridSpacingItemDecoration(3, 20, false))
        }
        rec_img.adapter = imgAdapter
    }

    private fun setEvas(rec_eva: RecyclerView, evas: MutableList<CircleComment>, parentindex: Int) {
        // Comment rows created without layout params get full width and wrap-content height.
        rec_eva.layoutManager = object : LinearLayoutManager(mContext) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        // A fresh comment adapter is built on each bind and fed with this post's list.
        val evaAdatper = MomentsEvaAdapter()
        evaAdatper.setNewData(evas)
        rec_eva.adapter = evaAdatper
        evaAdatper.setOnItemClickListener(object : MomentsEvaAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                // 判断是不是自己的评论
                val userId = SharedPreferenceUtils.getParam(mContext, SharedPreferenceUtils.USER_ID)
                // Taps on the current user's own comments are ignored. Other comments report the
                // comment index together with the owning post's position.
                if (userId != evas[index].userId) {
                    if (onReplyClickListener != null) {
                        onReplyClickListener!!.OnReplyClick(index, parentindex)
                    }
                }
            }
        })
    }

    /**
     * Example: a post with comment 0 shows 评论. After addEva the list holds one more entry, comment
     * becomes 1, and notifyItemChanged reruns convert, which shows "1" and rebuilds the nested
     * list. index must be a valid position in data.
     */
    fun addEva(index: Int, comment: CircleComment) {
        data[index].circleCommentResultList?.add(comment)
        data[index].comment++
        notifyItemChanged(index)
    }

    fun setOnLikeClickListener(onLikeClickListener: OnLikeClickListener) {
        this.onLikeClickListener = onLikeClickListener
    }

    fun setOnEvaClickListener(onEvaClickListener: OnEvaClickListener) {
        this.onEvaClickListener = onEvaClickListener
    }

    fun setOnReplyClickListener(onReplyClickListener: OnReplyClickListener) {
        this.onReplyClickListener = onReplyClickListener
    }

    /**
     * Declared as fun interfaces so callers can pass lambdas.
     */
    fun interface OnLikeClickListener {
        fun OnLikeClick(index: Int)
    }

    fun interface OnEvaClickListener {
        fun OnEvaClick(index: Int)
    }

    fun interface OnReplyClickListener {
        fun OnReplyClick(index: Int, parentIndex: Int)
    }
}
