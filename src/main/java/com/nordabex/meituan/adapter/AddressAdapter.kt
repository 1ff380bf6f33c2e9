/*
 * Binds a list of Address entries into item_address rows through BaseAdapter, which supplies the
 * inflater to onCreateViewHolder and calls onBindVH for each row. Each row shows the name, the
 * phone and a joined address. It also shows either a default badge or a set-default button,
 * depending on isDefault. Clicks on that button and on the whole row are sent as row positions to
 * two optional listeners that the host registers through the setters. If a listener is not set,
 * its clicks do nothing.
 */
package com.nordabex.meituan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseAdapter
import com.nordabex.meituan.model.Address

class AddressAdapter

    (mActivity: Context, private val data: ArrayList<Any>?) : BaseAdapter<AddressAdapter.MyHolder>(mActivity, data) {

    private var onSetDefaultListener: OnSetDefaultListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): AddressAdapter.MyHolder {
        var view = inflater.inflate(R.layout.item_address, null)
        return MyHolder(view)
    }

    // Reads the row from the shared data list, which must hold an Address at every bound position;
    // the four address parts are joined with no separator between them.
    override fun onBindVH(holder: AddressAdapter.MyHolder, position: Int) {
        val address = data?.get(position) as Address
        holder.tv_name.text = address.name
        holder.tv_phone.text = address.phone
        holder.tv_addr.text = address.province + address.city + address.county + address.detailed
        // Only isDefault == 1 counts as the default address; any other value, for example 0, hides
        // the badge and shows the set-default button instead.
        if (address.isDefault==1) {
            holder.defaultIcon.setVisibility(View.VISIBLE)
            holder.btn_set_default.setVisibility(View.GONE)
        } else {
            holder.defaultIcon.setVisibility(View.GONE)
            holder.btn_set_default.setVisibility(View.VISIBLE)
        }

        // Both click handlers report the position captured when this row was bound, not a position
        // looked up at click time.
        holder.btn_set_default.setOnClickListener( object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (onSetDefaultListener != null) {
                    onSetDefaultListener!!.OnSetDefault(position)
                }
            }
        })
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (onItemClickListener != null) {
                    onItemClickListener!!.OnItemClick(position)
                }
            }
        })


    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var defaultIcon: QMUIRoundButton = itemView.findViewById(R.id.icon_default)
        var btn_set_default: Button = itemView.findViewById(R.id.btn_set_default)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_phone: TextView = itemView.findViewById(R.id.tv_phone)
        var tv_addr: TextView = itemView.findViewById(R.id.tv_addr)
        var iconSelect: ImageView = itemView.findViewById(R.id.icon)
    }

    fun setOnSetDefaultListener(onSetDefaultListener: OnSetDefaultListener) {
        this.onSetDefaultListener = onSetDefaultListener
    }

    interface OnSetDefaultListener {
        fun OnSetDefault(position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun OnItemClick(position: Int)
    }



}
