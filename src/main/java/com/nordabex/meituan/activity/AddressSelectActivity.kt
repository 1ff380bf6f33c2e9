/*
 * Shows the signed-in user's saved addresses in a vertical list, and either hands a tapped address
 * back to the caller or opens it for editing, depending on the "type" extra. onCreate binds the
 * views and sets up the top bar, then init reads the extra and calls refreshData, which posts the
 * stored user id to the address-list endpoint. On success, setData builds a new AddressAdapter
 * around the parsed list and wires its row-tap and set-default callbacks. Setting a default posts
 * to a second endpoint, marks the result RESULT_OK and reloads; a RESULT_OK return from the edit
 * screen under CODE_EDIT_ADDR also reloads.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ColorUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.AddressAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Address
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class AddressSelectActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopbar: QMUITopBarLayout

    @BindView(R.id.rec_addr)
    lateinit var rec_addr: RecyclerView

    private var context: Context? = null

    private var mData: List<Address>? = null

    /**
     * 可滑动的线性布局
     */
    private var linearLayoutManager: LinearLayoutManager?=null
    /**
     * A new adapter is built on every successful load rather than an existing one being updated.
     */
    private var addressAdapter: AddressAdapter? = null
    /**
     * "select" makes row taps return the address; any other value opens the editor instead.
     */
    private var type: String = ""
    /**
     * Request code used for both adding and editing, so onActivityResult reloads after either; its
     * value is 0.
     */
    private var CODE_EDIT_ADDR: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_select)
        ButterKnife.bind(this)
        context = this

        initTopbar()
        init()
    }

    private fun initTopbar() {
        mTopbar.setTitle("选择地址")
        mTopbar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The button's id, R.id.qmui_topbar_right_view, is what onClick matches to open the add
        // screen.
        val addRightTextButton = mTopbar.addRightTextButton("添加地址", R.id.qmui_topbar_right_view)
        addRightTextButton.setTextColor(ColorUtils.getColor(R.color.white))
        addRightTextButton.setOnClickListener(this)
    }


    private fun init() {
        type = intent.getStringExtra("type")
        // Rows added without their own layout params get the list's full width and their content's
        // height.
        linearLayoutManager=object :LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        rec_addr.layoutManager=linearLayoutManager
        refreshData()

    }

    /**
     * mData is emptied before the request, so until the response arrives it holds nothing while
     * the adapter still shows the previous rows.
     */
    private fun refreshData() {
        // 请求接口，把结果放置在列表里
        mData = ArrayList<Address>()
        getAddress()
    }

    private fun getAddress() {
        // The user id saved in shared preferences is the only request parameter.
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params.put("userId", userId!!)
        ZWAsyncHttpClient.post(context, comm.API_GET_ADDRESS_LIST, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                val result: JSONObject = JSONObject.parseObject(res)
                // This replaces mData with the server's "list" array, which the adapter built next
                // shows.
                mData =
                    FastjsonHelper.deserializeList(result.getString("list"), Address::class.java)
                setData(mData as ArrayList<Address>)
            }

            override fun OnFailure(code: Int, res: String) {

                // On failure the server message is shown and the list keeps its previous contents.
                ToastUtils.showErrorTip(res)
            }
        })

    }


    private fun setData(addressList:ArrayList<Address>?) {
        // set上Adapter
        addressAdapter = AddressAdapter(context!!, addressList as ArrayList<Any>)
        rec_addr.adapter = addressAdapter
        // In select mode the tapped Address goes back under the "address" extra with RESULT_OK;
        // otherwise it opens in AddressEditActivity under CODE_EDIT_ADDR.
        addressAdapter?.setOnItemClickListener(object : AddressAdapter.OnItemClickListener {
            override fun OnItemClick(position: Int) {
                if (type == "select") {
                    val intent = Intent()
                    intent.putExtra("address", addressList!![position])
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    AddressEditActivity.start(context as Activity, addressList!![position], CODE_EDIT_ADDR)
                }
            }
        })

        // Only the tapped row's id is sent; the list refreshes once the server confirms.
        addressAdapter!!.setOnSetDefaultListener(object : AddressAdapter.OnSetDefaultListener {
            override fun OnSetDefault(position: Int) {
                setAddrDefault(addressList!![position].id)
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Passing null instead of an address opens the editor for a new entry.
            R.id.qmui_topbar_right_view -> AddressEditActivity.start(context as Activity, null, CODE_EDIT_ADDR)
        }

    }

    /**
     * Shows a loading tip and posts the user id and address id; both outcomes hide the tip.
     */
    private fun setAddrDefault(id: String) {
        ToastUtils.showLoading("请稍后...")
        var userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val params = HashMap<String, String>()
        params.put("userId", userId!!)
        // The id comes from the row the adapter shows, which mData no longer holds while a reload
        // is pending.
        params.put("id", id)
        ZWAsyncHttpClient.post(context, comm.API_CHANGE_ADDRESS_DEFAULT, params, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                // Marking RESULT_OK means a caller that awaits a result sees a change even if the
                // user then backs out without choosing.
                setResult(RESULT_OK);
                ToastUtils.hideTip()
                refreshData()
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showErrorTip(res)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed edits leave the list as it is.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == CODE_EDIT_ADDR) {
            refreshData()
        }
    }

    companion object {

        /**
         * No result is awaited here, so a "select" tap still finishes the screen but its address
         * reaches no caller.
         */
        fun start(context: Context, type:String) {
            val starter = Intent(context, AddressSelectActivity::class.java)
            starter.putExtra("type", type)
            context.startActivity(starter)
        }

        /**
         * The caller's onActivityResult receives the chosen address under "address" with this
         * request code.
         */
        fun start(context: Activity, type:String, requestCode: Int) {
            val starter = Intent(context, AddressSelectActivity::class.java)
            starter.putExtra("type", type)
            context.startActivityForResult(starter, requestCode)
        }
    }
}
