/*
 * Shows the cart as one row per shop, and each row holds its own swipeable SwipeRecyclerView of
 * CartGoods driven by a nested CartGoodsAdapter. onBindVH hands each shop's goods to setGoods.
 * setGoods sets up the inner list's swipe menu and layout manager once per view, then installs a
 * fresh inner adapter on every bind. Events from the inner list are raised again with the shop's
 * index added. Count changes, check toggles and swipe deletes go to three optional listeners
 * registered through the setters, each identified by a pair of shop index and goods index.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.CartGoods
import com.nordabex.meituan.model.CartItem

class CartAdapter(mActivity: Context,  data: ArrayList<Any>?) : BaseAdapter<CartAdapter.MyHolder>(mActivity, data) {
    private  var context: Context? = mActivity
    /**
     * Holds the same list reference that is passed to BaseAdapter; onBindVH reads rows from this
     * field.
     */
    private  var data: ArrayList<Any>? = data



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): MyHolder {
        var inflater = LayoutInflater.from(context)
        var view = inflater.inflate(R.layout.item_cart, null)
        return MyHolder(view)
    }

    /**
     * Each row must be a CartItem, and its position becomes the parent index reported by every
     * inner-list event.
     */
    override fun onBindVH(holder: MyHolder, position: Int) {
        val item = data?.get(position) as CartItem
        holder.tv_shop_name.text = item.merchantName
        val rec_goods = holder.rec_goods
        val shopCartSonResultList = item.shopCartSonResultList
        setGoods(position,rec_goods, shopCartSonResultList)

    }

    /**
     * 设置每个店铺的商品列表
     */
    private fun setGoods(parentIndex:Int,rec_goods: SwipeRecyclerView,list:List<CartGoods>) {
        rec_goods.tag = parentIndex //菜单监听只在第一次设置，删除时读取当前绑定的店铺位置
        if (rec_goods.layoutManager == null) { //说明是第一次创建列表，重新初始化列表
            //菜单创建监听器
            val creator = SwipeMenuCreator { leftMenu, rightMenu, position ->

                val delete = SwipeMenuItem(context)
                    .setText("删除")
                    .setBackgroundColor(context!!.getResources().getColor(R.color.theme))
                    .setTextColor(Color.WHITE)
                    .setTextSize(15)
                    .setWidth(180)
                    .setHeight(-1)
                // The creator adds a single right-side item, so the delete entry is always at menu
                // index 0, which is the index the click handler below checks.
                rightMenu.addMenuItem(delete)
            }

            rec_goods!!.setOnItemMenuClickListener(object : OnItemMenuClickListener {
                override fun onItemClick(menuBridge: SwipeMenuBridge?, adapterPosition: Int) {
                    menuBridge!!.closeMenu()
                    if (menuBridge.position == 0) {  //点击了第一个菜单
                        //删除了一个item项
                        if (onDeleteGoodsListener != null) {
                            // The shop index is read from the tag at click time because this
                            // listener stays on a recycled view. For example, a view first bound
                            // to shop 0 and later rebound to shop 3 reports 3; adapterPosition is
                            // the goods row.
                            onDeleteGoodsListener!!.OnDeleteGoods(rec_goods.tag as Int,adapterPosition)
                        }
                    }
                }
            })
            rec_goods!!.setSwipeMenuCreator(creator)

            //设置布局管理器
            rec_goods!!.layoutManager =
                object : LinearLayoutManager(context) {
                    // Child rows created without explicit layout params default to full width and
                    // content height, so the inflated goods rows stretch across the list.
                    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                        return RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                }
        }
        // The cast needs the goods list to be an ArrayList at runtime. A new inner adapter
        // replaces the old one on each bind, so the inner list shows this shop's current goods.
        var adapter = CartGoodsAdapter(context!!,list as ArrayList<Any>)
        // goods and tvCount are asserted non-null when forwarded, and parentIndex is the value
        // captured at this bind.
        adapter.setOnCountChangeListener(object : CartGoodsAdapter.OnCountChangeListener{
            override fun OnCountChange(goods: CartGoods?, changeCount: Int, tvCount: TextView?, position: Int) {
                if (onCountChangeListener != null) {
                    onCountChangeListener!!.OnCountChange(goods!!,changeCount,tvCount!!,parentIndex,position)
                }
            }
        })
        // isCheck is passed through unchanged and may be null.
        adapter.setOnItemSelectListener(object : CartGoodsAdapter.OnItemSelectListener{
            override fun OnItemSelect(index: Int, isCheck: Boolean?) {
                if (onItemSelectListener != null) {
                    onItemSelectListener!!.OnItemSelect(parentIndex,index,isCheck)
                }
            }
         }
        )
        rec_goods!!.setAdapter(adapter)
    }






    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_shop_name: TextView = itemView.findViewById(R.id.tv_shop_name)
        var rec_goods: SwipeRecyclerView = itemView.findViewById(R.id.rec_goods)
    }

    private var onCountChangeListener: OnCountChangeListener? = null

    interface OnCountChangeListener {
        fun OnCountChange(
            goods: CartGoods,
            changeCount: Int,
            tvCount: TextView,
            parentIndex:Int,
            position: Int
        )
    }

    fun setOnCountChangeListener(onCountChangeListener: OnCountChangeListener) {
        this.onCountChangeListener = onCountChangeListener
    }


    private var onItemSelectListener: OnItemSelectListener? = null

    interface OnItemSelectListener {
        fun OnItemSelect( parentIndex: Int,index: Int,isCheck:Boolean?)
    }

    fun setOnItemSelectListener(onItemSelectListener: OnItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener
    }

    private var onDeleteGoodsListener: OnDeleteGoodsListener? = null

    interface OnDeleteGoodsListener {
        fun OnDeleteGoods( parentIndex: Int,index: Int)
    }

    fun setOnDeleteGoodsListener(onDeleteGoodsListener: OnDeleteGoodsListener) {
        this.onDeleteGoodsListener = onDeleteGoodsListener
    }







}
