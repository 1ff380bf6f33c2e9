/*
 * Shows a list of industry categories and opens CircleActivity for the tapped one, then closes
 * itself. The list starts with a local "全部" entry (id 0), and server-fetched types are appended
 * after it. onCreate binds views and sets up the top bar. init then reads the two extras, installs
 * the adapter, fires the request and sets the click handler. The HTTP callback appends the types,
 * assigns icons and hands the list to the adapter.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.GoodsTypeAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.GoodsType
import com.nordabex.meituan.utils.FastjsonHelper

class GoodsTypeActivity : BaseActivity() {

    /**
     * Set to this activity in onCreate before ButterKnife.bind, so the bound views are usable only
     * after that call.
     */
    private lateinit var context:Activity

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    lateinit var  layoutManager: LinearLayoutManager
    private var mAdapter: GoodsTypeAdapter?=null
    /**
     * Row positions in the adapter match indexes here, because the click handler reads
     * types[position].
     */
    private var types= mutableListOf<GoodsType>()
    private var showType =""
    /**
     * Not used here except to pass unchanged to CircleActivity.
     */
    private var CircleType=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_type)
        context=this
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.setTitle("选择行业")
        //返回按钮
        mTopBar.addLeftBackImageButton().setOnClickListener{ this@GoodsTypeActivity.finish()}

    }

    /**
     * Twenty icons, assigned by position modulo the list size.
     */
    private val icons = arrayListOf(R.mipmap.cate_01,R.mipmap.cate_02,R.mipmap.cate_03,R.mipmap.cate_04,
        R.mipmap.cate_05,R.mipmap.cate_06,R.mipmap.cate_07,R.mipmap.cate_08,R.mipmap.cate_09,
        R.mipmap.cate_10,R.mipmap.cate_11, R.mipmap.cate_12, R.mipmap.cate_13,R.mipmap.cate_14,
        R.mipmap.cate_15,R.mipmap.cate_16,R.mipmap.cate_17,R.mipmap.cate_18,R.mipmap.cate_19,
        R.mipmap.cate_20)


    private fun init() {
        showType=intent.getStringExtra("showType")
        CircleType=intent.getIntExtra("CircleType",0)
        // Rows default to full width and wrapped height.
        layoutManager = object : LinearLayoutManager(context){
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        types = mutableListOf()
        //第一项为“全部”
        val type = GoodsType()
        type.name = "全部"
        type.id = 0
        types.add(type)

        mAdapter = GoodsTypeAdapter()
        // The empty layout shows until setNewData runs, since the "全部" entry only reaches the
        // adapter together with the server types.
        mAdapter!!.setEmptyView(R.layout.layout_empty, recycleView.parent as ViewGroup)
        recycleView.adapter = mAdapter
        getTypes()
        // Position 0 picks "全部" with id 0, and a null name becomes an empty string.
        mAdapter!!.onItemClickListener= BaseQuickAdapter.OnItemClickListener{ adapter, view, position ->
            CircleActivity.start(context,showType,CircleType,types[position].id,types[position].name?:"")
            this.finish()
        }
    }

    private fun getTypes(){
        val params = HashMap<String,Any?>()
        ZWAsyncHttpClient.post(context, comm.API_GET_TYPES, params,object : HttpCallback {
            override fun OnSuccess(code: Int, res: String?) {
                val serverTypes=FastjsonHelper.deserializeList(res,GoodsType::class.java)
                // A null or empty response leaves the adapter empty, "全部" included.
                if(serverTypes!=null && serverTypes.isNotEmpty()){
                    types.addAll(serverTypes)
                    // Icons are assigned from index 0, so "全部" gets cate_01, and index 21 wraps
                    // around to icons[1].
                    for((index,value) in types.withIndex()){
                        value.icon=icons[index%icons.size]
                    }

                    mAdapter?.setNewData(types)
                }

            }

            // Failures are ignored, and the empty view stays shown.
            override fun OnFailure(code: Int, res: String?) {
            }


        })
    }



    companion object {
        /**
         * Puts the two extras that init reads back.
         */
        fun start(context: Context,showType:String,CircleType:Int){
            val intent = Intent(context,GoodsTypeActivity::class.java)
            intent.putExtra("showType",showType)
            intent.putExtra("CircleType",CircleType)
            context.startActivity(intent)
        }
    }
}
