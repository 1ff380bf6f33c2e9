/*
 * Binds a list of CartGoods to cart rows, each with a checkbox, title, price, first image and a
 * quantity stepper. onBindVH fills MyHolder's views from the adapter's own copy of the data, then
 * setCountEvent wires the minus and plus buttons to the count view. The adapter never changes
 * quantities or selection itself. The buttons send a delta of -1 or +1, and the checkbox sends its
 * new state, to listeners registered through the two setters. Any change to the goods or the count
 * text is left to those listeners.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.utils.GlideUtils

/**
 * The constructor arguments go to BaseAdapter and are also kept in the fields below, which the
 * inflate and bind steps read.
 */
class CartGoodsAdapter(mActivity: Context, data: ArrayList<Any>?) :
    BaseAdapter<CartGoodsAdapter.MyHolder>(mActivity, data) {
    private var context: Context? = null
    private var data: ArrayList<Any>? = null

    init {
        context = mActivity
        this.data = data
    }

    /**
     * goods is the bound item and changeCount is -1 for minus or +1 for plus. tvCount is that
     * row's count view, so the listener can update it, and position is the position at bind time.
     */
    interface OnCountChangeListener {
        fun OnCountChange(goods: CartGoods?, changeCount: Int, tvCount: TextView?, position: Int)
    }

    /**
     * Called with the row's bound position and the checkbox's new checked state.
     */
    interface OnItemSelectListener {
        fun OnItemSelect(index: Int, isCheck: Boolean?)
    }

    private var onCountChangeListener: OnCountChangeListener? = null
    private var onItemSelectListener: OnItemSelectListener? = null
    protected override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        inflater: LayoutInflater
    ): MyHolder {
        // With a null parent, the row's root layout params from the XML are not applied.
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_cart_goods, null))
    }

    protected override fun onBindVH(holder: MyHolder, position: Int) {
        // Every element must be a CartGoods: any other type, or a null list, makes this cast
        // throw.
        val mGoods: CartGoods = data?.get(position) as CartGoods
        holder.tv_title.text = mGoods.name
        // Only the first non-empty URL is shown. For "a.jpg,,b.jpg" splitImg gives [a.jpg, b.jpg]
        // and a.jpg loads. With no URL, loadImg is not called.
        val mImgList: List<String> = splitImg(mGoods.imgurl)
        if (mImgList.isNotEmpty()) GlideUtils.loadImg(
            context!!,
            mImgList[0],
            holder.img
        )
        holder.tv_price.text = mGoods.money.toString()
        // This is written before setCountEvent, which reads the count back from this view.
        holder.tvCount.setText(mGoods.num.toString())
        // Detaching the old listener first keeps setChecked from firing a recycled row's listener
        // and reporting a selection the user did not make.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.setChecked(mGoods.select)
        setCountEvent(holder.btnMinus, holder.tvCount, holder.btnPlus, mGoods, position)
        holder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(
                buttonView: CompoundButton?,
                isChecked: Boolean
            ) {
                if (onItemSelectListener != null) onItemSelectListener!!.OnItemSelect(
                    position,
                    isChecked
                )
            }
        })
    }

    /**
     * An empty string, or a trailing or doubled comma, adds no entry.
     */
    private fun splitImg(imgStr: String): List<String> {
        val mList: List<String> = imgStr.split(",")
        val list: MutableList<String> = ArrayList()
        for (item in mList) {
            if (StringUtils.isEmpty(item)) continue
            list.add(item)
        }
        return list
    }

    private fun setCountEvent(
        btnMinus: ImageButton,
        tvCount: TextView,
        btnPlus: ImageButton,
        item: CartGoods?,
        position: Int
    ) {
        // Characters at or below a space are trimmed before parsing. An empty count returns before
        // any listener is set, and a non-numeric value throws NumberFormatException.
        var countStr: String = tvCount.text.toString().trim { it <= ' ' }
        if (StringUtils.isEmpty(countStr)) return
        // A one-element array, so the TextWatcher below can update the captured count.
        val count = intArrayOf(countStr.toInt())
        // Minus is enabled only above 1: a count of 1 disables it and 2 enables it.
        btnMinus.isEnabled = count[0] > 1
        // Keeps minus's enabled state in step whenever the count text changes, for example when
        // the listener sets "1".
        tvCount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                countStr = tvCount.text.toString().trim { it <= ' ' }
                if (StringUtils.isEmpty(countStr)) return
                count[0] = countStr.toInt()
                btnMinus.isEnabled = count[0] > 1
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // Sends -1 without checking the count itself; the disabled state set above is what stops
        // taps at 1.
        btnMinus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (onCountChangeListener != null) onCountChangeListener!!.OnCountChange(
                    item,
                    -1,
                    tvCount,
                    position
                )
            }
        })
        btnPlus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (onCountChangeListener != null) onCountChangeListener!!.OnCountChange(
                    item,
                    1,
                    tvCount,
                    position
                )
            }
        })
    }

    fun setOnCountChangeListener(onCountChangeListener: OnCountChangeListener) {
        this.onCountChangeListener = onCountChangeListener
    }

    fun setOnItemSelectListener(onItemSelectListener: OnItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener
    }

    inner class MyHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var btnMinus: ImageButton
        var tvCount: TextView
        var btnPlus: ImageButton
        var checkBox: CheckBox
        var tv_title: TextView
        var tv_price: TextView
        var img: ImageView

        init {
            btnMinus = mView.findViewById<ImageButton>(R.id.btn_quantity_minus)
            tvCount = mView.findViewById<TextView>(R.id.et_quantity_input)
            btnPlus = mView.findViewById<ImageButton>(R.id.btn_quantity_plus)
            checkBox = mView.findViewById<CheckBox>(R.id.checkbox)
            tv_title = mView.findViewById<TextView>(R.id.tv_title)
            tv_price = mView.findViewById<TextView>(R.id.tv_price)
            img = mView.findViewById<ImageView>(R.id.img)
        }
    }
}
