/*
 * Collects a star rating and a text review for each goods item on the review page. The constructor
 * builds one GoodsCommDto per goods, defaulting to 5 stars. convert binds each row's rating bar
 * and edit box to the entry at the row's layout position and writes user changes back into it.
 * Rows must keep the constructor list's order and count, since entries are looked up by position.
 */
package com.nordabex.meituan.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nordabex.meituan.R
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.model.GoodsCommDto
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.RatingbarUtils
import me.zhanghai.android.materialratingbar.MaterialRatingBar

//评价页商品列表
class OrderCommentAdapter(data: List<CartGoods>) : BaseQuickAdapter<CartGoods, BaseViewHolder>(R.layout.item_order_comment, null) {
    /**
     * Index-aligned with the constructor list; convert reads these values on each bind and the
     * listeners write to them.
     */
    private var goodsCommLs: MutableList<GoodsCommDto>
    private val InitScore = 5.0f //默认评分.满5分

    init {
        goodsCommLs = ArrayList()
        data.forEach{
            goodsCommLs.add(GoodsCommDto().apply {
                goodsId = it.goodsId
                star = InitScore
            })
        }
    }

    override fun convert(helper: BaseViewHolder, item: CartGoods?) {
        val mRatingbar = helper.getView<MaterialRatingBar>(R.id.rb_score)
        val mEditText = helper.getView<EditText>(R.id.et_eva_content)

        //设置商品图
        val imgUrl = item!!.imgurl
        val imgUrlArray = splitImg(imgUrl)
        if (imgUrlArray.isNotEmpty())
            GlideUtils.loadImg(mContext, imgUrlArray[0],helper.getView(R.id.img_goods))

        //设置商品名称
        helper.setText(R.id.tv_goods_name, item.name)

        //设置评分(默认满分),先去掉上次绑定的监听,免得它改写上一件商品的评分
        mRatingbar.setOnRatingChangeListener(null)
        // Restoring from goodsCommLs stops a recycled row from showing the score of the goods it
        // displayed before.
        mRatingbar.rating = goodsCommLs[helper.layoutPosition].star

        //禁止滑动
        RatingbarUtils.RatingbarBanScroll(mRatingbar)

        val position = helper.layoutPosition

        //订单评价编辑框设置监听事件,先移除上次绑定时加的监听(存在tag里)
        mEditText.removeTextChangedListener(mEditText.tag as TextWatcher?)
        mEditText.setText(goodsCommLs[position].content)
        mEditText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                // Stored trimmed, so "  nice " is kept as "nice".
                var content = editable.toString().trim()//去除首尾空格
                goodsCommLs[position].content = content
            }

            override fun beforeTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

        }.also { mEditText.tag = it })


        //设置评分监听事件
        mRatingbar.setOnRatingChangeListener { ratingBar, rating ->
            if (rating < 1){
                ratingBar.rating = 1.0f
                goodsCommLs[position].star = 1.0f
            }else{
                goodsCommLs[position].star = rating
            }
        }

    }

    //将逗号分隔的多个图片URL再切割为数组
    private fun splitImg(imgStr: String): List<String> {
        // Empty pieces are dropped: "a.jpg,,b.jpg" gives two URLs, and an empty string gives none,
        // so no image is loaded.
        val array = imgStr.split(",")
        val ls = ArrayList<String>()
        array.forEach {
            if (!StringUtils.isEmpty(it))
                ls.add(it)
        }
        return ls
    }

    /**
     * Returns the adapter's own list, so values entered after this call also show up in it.
     */
    fun getEvaluations(): List<GoodsCommDto> {
        return goodsCommLs
    }
}
