/*
 * Binds each CircleGoods post into an item_circle row: merchant name, relative time, avatar,
 * content with a clickable detail link, like and comment counters, a three-column image grid and a
 * nested comment list. Three adapter-wide flags control whether the buy, follow and status-toggle
 * buttons show, and every row reads them on its next bind. Each tap goes to an optional listener
 * with the row's layout position, and the adapter leaves like, follow and status changes to those
 * listeners. Only addEva changes the data itself: it appends a comment, bumps the count and
 * rebinds that row.
 */
package com.nordabex.meituan.adapter

import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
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

class CircleAdapter : BaseQuickAdapter<CircleGoods,BaseViewHolder>(R.layout.item_circle,null) {

    private var onLikeClickListener:OnLikeClickListener? = null
    private var onEvaClickListener:OnEvaClickListener? = null
    private var onItemClickListener:OnItemClickListener? = null
    private var onFollowClickListener:OnFollowClickListener? = null
    private var onShareClickListener:OnShareClickListener? = null
    private var onUndercarriageClickListener:OnUndercarriageClickListener? = null
    private var onReplyClickListener:OnReplyClickListener? = null
    /**
     * Defaults: the status-toggle button is hidden and the buy and follow buttons are shown until
     * the setters below change them.
     */
    private var showUndercarriageBtn:Boolean = false
    private var showBuyBtn:Boolean = true
    private var showFollowBtn:Boolean = true

    /**
     * Only stores the flag, so rows already on screen keep their old visibility until they are
     * rebound.
     */
    fun showBuyBtn(show:Boolean){
        showBuyBtn = show
    }

    fun showFollowBtn(show:Boolean){
        showFollowBtn = show
    }

    fun showUndercarriageBtn(show:Boolean){
        showUndercarriageBtn = show
    }

    /**
     * Called for every bind, including recycled views, so each view's state and click listener is
     * reset here rather than kept from the previous item.
     */
    override fun convert(helper: BaseViewHolder, item: CircleGoods?) {

        helper.apply {

            // Captured once per bind, so every click handler below reports the position the row
            // had when it was last bound.
            val pos = layoutPosition

            val photo = getView<ImageView>(R.id.img_photo)
            val recImg = getView<RecyclerView>(R.id.rec_img)
            val ll_like = getView<LinearLayout>(R.id.ll_like)
            val ll_eva = getView<LinearLayout>(R.id.ll_eva)
            val ll_buy = getView<LinearLayout>(R.id.ll_buy)
            val isFollow = getView<Button>(R.id.btn_isFollow)
            val tvLike = getView<TextView>(R.id.tv_like)
            val tvComment = getView<TextView>(R.id.tv_comment)
            val imgLike = getView<ImageView>(R.id.img_like)
            val ll_share = getView<LinearLayout>(R.id.ll_share)
            val btn_undercarriage = getView<Button>(R.id.btn_undercarriage)
            val tv_content = getView<TextView>(R.id.tv_content)

            ll_buy.visibility = if (showBuyBtn) View.VISIBLE else View.GONE
            isFollow.visibility = if (showFollowBtn) View.VISIBLE else View.GONE
            btn_undercarriage.visibility = if (showUndercarriageBtn) View.VISIBLE else View.GONE

            // Turns createTime into a text relative to the current time, which is fixed at bind
            // time and not refreshed while the row stays on screen.
            val data_time = TimeUtils.getFriendlyTimeSpanByNow(item?.createTime)
            setText(R.id.tv_name,item?.merchantName)

            //详情点击
            val spanUtils = SpanUtils.with(tv_content)
            // Content is followed by the detail string in the theme colour, and only that appended
            // part carries the click span that reports an item click, the same event the buy area
            // sends.
            spanUtils.append(item?.content ?: "")
                .append(mContext.resources.getString(R.string.detail))
                .setForegroundColor(ColorUtils.getColor(R.color.theme))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (onItemClickListener != null){
                            onItemClickListener?.OnItemClick(pos)
                        }
                    }
                })
                .create()

            setText(R.id.tv_time,data_time)
            GlideUtils.loadImg(mContext!!,item?.headimgurl ?: "",photo!!)

            // A followed post shows the followed label with a disabled button, and the click guard
            // further down checks the same condition.
            if (item != null && item.isFollow == 1) {
                isFollow.text = "已关注"
                isFollow.isEnabled = false
            } else {
                isFollow.text = "关注"
                isFollow.isEnabled = true
            }

            // A zero count shows the action label instead of a number, so 0 likes shows the like
            // label and 5 likes shows "5"; the comment counter below works the same way.
            tvLike.text = if (item != null && item.fabulous == 0) "赞" else item?.fabulous.toString()
            tvComment.text = if (item != null && item.comment == 0) "评论" else item?.comment.toString()

            // icon_63 marks a post the user has already liked, and icon_62 marks one not yet
            // liked.
            imgLike.setImageResource(if (item != null && item.isFabulous == 1) R.mipmap.icon_63 else R.mipmap.icon_62)

            val imgGroup =  splitImg(item?.imgurl ?: "")
            setImgs(recImg, imgGroup)

            // Stores an empty list on the model itself, so later addEva calls for this post have a
            // list to append to.
            if (item?.circleCommentResultList ==  null){
                item?.circleCommentResultList = ArrayList()
            }

            val recEva = getView<RecyclerView>(R.id.rec_eva)
            setEvas(recEva, item?.circleCommentResultList!!,pos)

            ll_like.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A post that is already liked ignores further taps, so the like listener only
                    // hears about posts that are not liked.
                    if(item?.isFabulous == 1){
                        return
                    }
                    if (onLikeClickListener != null) {
                        onLikeClickListener?.OnLikeClick(pos)
                    }
                }
            })

            ll_eva.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onEvaClickListener != null) {
                        onEvaClickListener?.OnEvaClick(pos)
                    }
                }
            })

            ll_buy.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onItemClickListener != null) {
                        onItemClickListener?.OnItemClick(pos)
                    }
                }
            })

            isFollow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Follow taps are forwarded only while the post is not followed, matching the
                    // disabled state set above.
                    if (item == null || item.isFollow != 1) {
                        onFollowClickListener?.OnFollowClick(pos)
                    }
                }
            })

            ll_share.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    onShareClickListener?.OnShareClick(pos)

                }
            })

            // Status 1 labels the button with the take-down text, and any other status labels it
            // with the put-up text. Either way a tap goes to the same listener, which must decide
            // what to do from the item's status.
            if (item!!.status == 1) {
                btn_undercarriage.text = "下架"
            } else {
                btn_undercarriage.text = "上架"
            }

            btn_undercarriage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    onUndercarriageClickListener?.OnUndercarriageClick(pos)

                }

            })

        }

    }

    /**
     * Splits a comma-separated URL string and drops empty pieces, so "a,,b," gives [a, b] and an
     * empty string gives an empty list.
     */
    private fun splitImg(imgStr : String) : List<CircleImg>{
        val imgs = imgStr.split(",")
        val imgGroup = ArrayList<CircleImg>()
        for (item in imgs){
            if (!StringUtils.isEmpty(item)){
                imgGroup.add(CircleImg(item))
            }
        }
        return imgGroup
    }

    private fun setImgs(recImg : RecyclerView, imgs : List<CircleImg>){
        // The grid layout manager and image adapter are replaced on every bind. The decoration is
        // added only when none exists, because recycled views keep it and adding it again would
        // stack the spacing.
        recImg.layoutManager = GridLayoutManager(mContext,3)
        // The cast holds because splitImg builds an ArrayList.
        val momentsImgAdapter = MomentsImgAdapter(mContext!!, imgs as ArrayList<Any>)
        if (recImg.itemDecorationCount == 0) {
            recImg.addItemDecoration(GridSpacingItemDecoration(3,20,false))
        }
        recImg.adapter = momentsImgAdapter
    }

    private fun setEvas(recEva : RecyclerView, evas : List<CircleComment>, parentIndex : Int){
        // The layout manager is created once per recycled view. Its default layout params make
        // each comment row full width and wrap its height.
        if (recEva.layoutManager == null) {
            recEva.layoutManager = object : LinearLayoutManager(mContext) {
                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                    return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
        val adapter = MomentsEvaAdapter()
        adapter.setNewData(evas)
        recEva.adapter = adapter

        adapter.setOnItemClickListener(object : MomentsEvaAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                // Reply is offered only on comments whose userId differs from the stored USER_ID.
                // index is the comment's place in this post's list, and parentIndex is the post's
                // position.
                if (SharedPreferenceUtils.getParam(mContext,SharedPreferenceUtils.USER_ID) != evas[index].userId) {
                    onReplyClickListener?.OnReplyClick(index,parentIndex)
                }
            }

        })
    }

    /**
     * index is a position in the adapter's data. If the post's comment list is still null, the
     * comment is not stored, but the count is still incremented. notifyItemChanged then rebinds
     * the row, which rebuilds the nested list and the counter.
     */
    fun addEva(index:Int, comment:CircleComment){
        val evas = (data as ArrayList<CircleGoods>)[index].circleCommentResultList
        evas?.add(comment)
        (data as ArrayList<CircleGoods>)[index].comment++
        notifyItemChanged(index)
    }

    /**
     * Like the other callbacks below, it receives the layout position captured when the row was
     * bound.
     */
    interface OnLikeClickListener{
        fun OnLikeClick(index:Int)
    }

    interface OnEvaClickListener{
        fun OnEvaClick(index:Int)
    }

    interface OnItemClickListener{
        fun OnItemClick(index:Int)
    }

    interface OnFollowClickListener{
        fun OnFollowClick(index:Int)
    }

    interface OnShareClickListener{
        fun OnShareClick(index:Int)
    }

    interface OnUndercarriageClickListener{
        fun OnUndercarriageClick(index:Int)
    }

    /**
     * index points into the post's comment list, and parentIndex is the post's row position.
     */
    interface OnReplyClickListener{
        fun OnReplyClick(index:Int, parentIndex:Int)
    }

    /**
     * Each listener kind holds a single instance, so a later call replaces the earlier listener.
     */
    fun setOnLikeClickListener(onLikeClickListener: OnLikeClickListener){
        this.onLikeClickListener = onLikeClickListener
    }

    fun setOnEvaClickListener(onEvaClickListener: OnEvaClickListener){
        this.onEvaClickListener = onEvaClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    fun setOnFollowClickListener(onFollowClickListener: OnFollowClickListener){
        this.onFollowClickListener = onFollowClickListener
    }

    fun setOnShareClickListener(onShareClickListener: OnShareClickListener){
        this.onShareClickListener = onShareClickListener
    }

    fun setOnUndercarriageClickListener(onUndercarriageClickListener: OnUndercarriageClickListener){
        this.onUndercarriageClickListener = onUndercarriageClickListener
    }

    fun setOnReplyClickListener(onReplyClickListener: OnReplyClickListener){
        this.onReplyClickListener = onReplyClickListener
    }
}
