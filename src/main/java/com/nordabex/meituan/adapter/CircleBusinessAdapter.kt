/*
 * Binds a feed of CircleGoods rows using two layouts, chosen by each item's type. App-type rows
 * show an avatar, a name, the time, the content with a tappable detail suffix, like and comment
 * counters, an image grid and a nested comment list. Server-type rows show only the time, the
 * content and at most three images. Image URL strings go through splitImg into CircleImg lists,
 * and setImgs turns them into a grid. Taps are not handled here: they are passed by row position
 * to listeners that callers set, and addEva adds a comment to the data and rebinds that row.
 */
package com.nordabex.meituan.adapter

import android.text.style.ClickableSpan
import android.view.View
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
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.CircleComment
import com.nordabex.meituan.model.CircleGoods
import com.nordabex.meituan.model.CircleImg
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.view.GridSpacingItemDecoration

class CircleBusinessAdapter : BaseMultiItemQuickAdapter<CircleGoods, BaseViewHolder>(null) {

    /**
     * The same two type constants are what convert branches on, so each layout is paired with the
     * binding code for its views.
     */
    init {
        addItemType(CircleGoods.TYPE_FROM_APP, R.layout.item_circle_business)
        addItemType(CircleGoods.TYPE_FROM_SERVER, R.layout.item_circle_business_from_server)
    }

    /**
     * Each listener stays null until its setter is called, and the safe calls below make a tap a
     * no-op in the meantime.
     */
    private var onLikeClickListener: OnLikeClickListener? = null
    private var onEvaClickListener: OnEvaClickListener? = null
    private var onReplyClickListener: OnReplyClickListener? = null
    private var onDetailClickListener: OnDetailClickListener? = null


    override fun convert(helper: BaseViewHolder, item: CircleGoods?) {

        // Read once per bind and captured by every click handler below, so callbacks report the
        // position as of the last bind; addEva calls notifyItemChanged, which runs convert again.
        val position = helper.layoutPosition

        if (helper.itemViewType == CircleGoods.TYPE_FROM_APP) {
            //头像
            val imgPhoto = helper.getView<ImageView>(R.id.img_photo)
            //九宫格
            val recImg = helper.getView<RecyclerView>(R.id.rec_img)
            //评论
            val recEva = helper.getView<RecyclerView>(R.id.rec_eva)
            //点赞
            val llLike = helper.getView<LinearLayout>(R.id.ll_like)
            //评论
            val llEva = helper.getView<LinearLayout>(R.id.ll_eva)
            //文字点赞
            val tvLike = helper.getView<TextView>(R.id.tv_like)
            //文字评论
            val tvComment = helper.getView<TextView>(R.id.tv_comment)
            //图片点赞
            val imgLike = helper.getView<ImageView>(R.id.img_like)
            //内容
            val tvContent = helper.getView<TextView>(R.id.tv_content)
            // 发表时间
            val ctime = TimeUtils.getFriendlyTimeSpanByNow(item?.createTime)
            //商家名称
            val merchantName = item?.merchantName

            helper.setText(R.id.tv_name, merchantName)

            // SpanUtils applies the colour and click span to the last appended segment, so only
            // the detail suffix is coloured and tappable; a null content leaves just the suffix.
            SpanUtils.with(tvContent)
                .append(item?.content ?: "")
                .append(mContext.resources.getString(R.string.detail))
                .setForegroundColor(ColorUtils.getColor(R.color.theme))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onDetailClickListener?.OnDetailClick(position)
                    }
                }).create()

            helper.setText(R.id.tv_time, ctime)

            // A null headimgurl is turned into an empty string before loading.
            GlideUtils.loadImg(mContext!!, (if (item?.headimgurl == null) "" else item.headimgurl)!!, imgPhoto!!)

            // A zero count shows the label instead of a number: fabulous 0 gives "赞", fabulous 5
            // gives "5".
            tvLike.text = if (item?.fabulous == 0) "赞" else "${item?.fabulous}"
            tvComment.text = if (item?.comment == 0) "评论" else "${item?.comment}"
            // Only isFabulous == 1 shows the liked icon; any other value, or a null item, shows
            // icon_62.
            if (item == null || item.isFabulous != 1) {
                imgLike.setImageResource(R.mipmap.icon_62)
            } else {
                imgLike.setImageResource(R.mipmap.icon_63)
            }
            val list = splitImg(item?.imgurl ?: "")
            setImgs(recImg, list, helper.itemViewType)

            // A null list is replaced by an empty list stored on the item, so the nested adapter
            // and addEva work on the same list.
            if (item?.circleCommentResultList == null && item != null) {
                item.circleCommentResultList = ArrayList()
            }
            setEvas(recEva, item?.circleCommentResultList!!, position)

            // Once the item is liked, taps are ignored; otherwise the listener gets the row
            // position and must update isFabulous and fabulous itself.
            llLike.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (item?.isFabulous == 1) return
                    onLikeClickListener?.OnLikeClick(position)
                }
            })
            llEva.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onEvaClickListener?.OnEvaClick(position)
                }
            })
        } else if (helper.itemViewType == CircleGoods.TYPE_FROM_SERVER) {

            //内容
            val tvContent = helper.getView<TextView>(R.id.tv_content)
            //九宫格
            val recImg = helper.getView<RecyclerView>(R.id.rec_img)
            // 发表时间
            val ctime = TimeUtils.getFriendlyTimeSpanByNow(item?.createTime)

            helper.setText(R.id.tv_time, ctime)

            SpanUtils.with(tvContent)
                .append(item?.content ?: "")
                .append(mContext.resources.getString(R.string.detail))
                .setForegroundColor(ColorUtils.getColor(R.color.theme))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onDetailClickListener?.OnDetailClick(position)
                    }
                }).create()

            // setImgs trims server rows to the first three images.
            val list = splitImg(item?.imgurl ?: "")
            setImgs(recImg, list, helper.itemViewType)
        }
    }

    /**
     * Blank pieces are skipped: "a.jpg,,b.jpg," splits into four pieces and yields two images, and
     * "" yields an empty list.
     */
    private fun splitImg(imgStr: String): List<CircleImg> {
        val strings = imgStr.split(",")
        val circleImgs: MutableList<CircleImg> = ArrayList()
        for (string in strings) {
            if (StringUtils.isEmpty(string)) continue
            circleImgs.add(CircleImg(string))
        }
        return circleImgs
    }

    /**
     * A new three-column GridLayoutManager and a new adapter are set on every bind, so recycled
     * rows never keep the previous item's images.
     */
    private fun setImgs(recImg: RecyclerView, imgs: List<CircleImg>, type: Int) {

        recImg.layoutManager = GridLayoutManager(mContext, 3)
        if (type == CircleGoods.TYPE_FROM_APP) {
            // splitImg returns an ArrayList, so this cast holds for lists built there.
            val adapter = MomentsImgAdapter(mContext!!, imgs as ArrayList<Any>)
            // a recycled row already carries its spacing decoration
            if (recImg.itemDecorationCount == 0) {
                recImg.addItemDecoration(GridSpacingItemDecoration(3, 20, false))
            }
            recImg.adapter = adapter
        } else if (type == CircleGoods.TYPE_FROM_SERVER) {
            val list = ArrayList<CircleImg>()
            // Copies at most three images: five give three, two give two.
            for (j in 0 until minOf(imgs.size, 3)) {
                list.add(imgs[j])
            }
            val adapter = CircleAdImgAdapter(mContext!!, list as ArrayList<Any>)
            if (recImg.itemDecorationCount == 0) {
                recImg.addItemDecoration(GridSpacingItemDecoration(3, 5, false))
            }
            recImg.adapter = adapter
        }
    }

    /**
     * Builds a fresh comment adapter over the item's own list on each bind; the layout manager's
     * default params make each comment row fill the width.
     */
    private fun setEvas(recEva: RecyclerView, evas: List<CircleComment>, parentIndex: Int) {

        recEva.layoutManager = object : LinearLayoutManager(mContext) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }

        val adapter = MomentsEvaAdapter()

        adapter.setNewData(evas)

        recEva.adapter = adapter

        adapter.setOnItemClickListener(object : MomentsEvaAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                // Taps on a comment whose userId equals the stored USER_ID preference are ignored,
                // so users get no reply action on their own comments.
                if (SharedPreferenceUtils.getParam(mContext, SharedPreferenceUtils.USER_ID) == evas[index].userId) return
                onReplyClickListener?.OnReplyClick(index, parentIndex)
            }
        })
    }

    /**
     * Here index is the position in data; after the comment is added, notifyItemChanged rebinds
     * the row, which rebuilds the comment list and the counter text.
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

    fun setOnDetailClickListener(onDetailClickListener: OnDetailClickListener) {
        this.onDetailClickListener = onDetailClickListener
    }

    interface OnLikeClickListener {
        fun OnLikeClick(index: Int)
    }

    interface OnEvaClickListener {
        fun OnEvaClick(index: Int)
    }

    /**
     * index is the comment's place in the row's comment list and parentIndex is the row position
     * passed in by setEvas.
     */
    interface OnReplyClickListener {
        fun OnReplyClick(index: Int, parentIndex: Int)
    }

    interface OnDetailClickListener {
        fun OnDetailClick(index: Int)
    }
}
