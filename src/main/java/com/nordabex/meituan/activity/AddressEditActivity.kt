/*
 * Screen for creating or editing a delivery address. An Address passed in the intent pre-fills the
 * form, and a province/city/county picker built from the bundled city.json sets the region. Saving
 * copies the form into the shared mAddress and posts it to the add-address API. onCreate makes
 * mAddress non-null before initTopbar and init run, and the later non-null assertions rely on that
 * order. The caller always gets RESULT_OK, with extra "status" set to "0" on back and "1" after a
 * successful save.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.util.ConvertUtils

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Address
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

import java.util.ArrayList
import java.util.HashMap

class AddressEditActivity : BaseActivity(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopbar: QMUITopBarLayout
    @BindView(R.id.et_name)
    lateinit var et_name: EditText
    @BindView(R.id.et_mobile)
    lateinit var et_mobile: EditText
    @BindView(R.id.et_addr)
    lateinit var et_addr: EditText
    @BindView(R.id.tv_region)
    lateinit var tv_region: TextView
    @BindView(R.id.btn_save)
    lateinit var btn_save: Button
    /**
     * Built once in initAddrPicker and reused each time the region field is tapped.
     */
    private var addrPicker: AddressPicker? = null
    /**
     * The address being edited; the picker listener and saveAddrInfo both write into this same
     * object.
     */
    private var mAddress: Address? = null
    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_edit)
        ButterKnife.bind(this)
        context = this
        if ( intent.getSerializableExtra("address") != null) {
            mAddress = intent.getSerializableExtra("address")  as Address
        }
        // A blank Address is used for a new entry; only an address passed in through the intent
        // fills the form fields.
        if (mAddress == null) {
            mAddress = Address()
        } else {
            setData()
        }
        initTopbar()
        init()
    }

    private fun initTopbar() {
        // An empty id means the address has not been saved before, so the title reads as "new"
        // rather than "edit".
        mTopbar.setTitle(if (StringUtils.isEmpty(mAddress?.id)) "新建收货地址" else "修改收货地址")
        mTopbar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Going back still reports RESULT_OK, so the caller has to read "status" ("0") to
                // tell it apart from a save.
                intent.putExtra("status", "0")
                this@AddressEditActivity.setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    private fun init() {
        initAddrPicker()
        tv_region.setOnClickListener(this)
        btn_save.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_region -> addrPicker?.show()
            R.id.btn_save -> saveAddrInfo()
        }
    }

    private fun setData() {
        et_name.setText(mAddress?.name)
        et_mobile.setText(mAddress?.phone)
        et_addr.setText(mAddress?.detailed)
        // The stored parts are joined with no separators, for example "A", "B" and "C" become
        // "ABC". A fresh pick instead shows them space-separated and uses the county's area name.
        tv_region.text = "${mAddress?.province}${mAddress?.city}${mAddress?.county}"
    }

    private fun saveAddrInfo() {
        // User id comes from shared preferences and is attached to the address before posting.
        val user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val name = et_name.text.toString().trim { it <= ' ' }
        val phone = et_mobile.text.toString().trim { it <= ' ' }
        val detailed = et_addr.text.toString().trim { it <= ' ' }

        // Fields are checked in order, and the first empty one shows its message and stops the
        // save.
        if (!comm.ValidationForm(name, "收货人不能为空")) return
        if (!comm.ValidationForm(phone, "手机号不能为空")) return
        if (!comm.ValidationForm(detailed, "详细地址不能为空")) return
        // province is set only by the picker or by the intent's address, so a new address fails
        // here until a region is picked.
        if (!comm.ValidationForm(mAddress!!.province, "请选择所在地区")) return

        mAddress!!.name = name
        mAddress!!.phone = phone
        mAddress!!.detailed = detailed
        mAddress!!.userId = user_id

        val params = HashMap<String, String>()
        // Serializing and then deserializing turns the Address fields into a generic map, which is
        // posted as the request parameters.
        val maps: Map<*, *> = FastjsonHelper.deserialize(FastjsonHelper.serialize(mAddress), Map::class.java)
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.post(context as Activity, comm.API_ADDRESS_ADD, maps as MutableMap<String, Any>, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip("成功")
                // A "status" of "1" tells the caller an address was saved.
                intent.putExtra("status", "1")
                this@AddressEditActivity.setResult(Activity.RESULT_OK, intent)
                finish()
            }

            // On failure the screen stays open and shows the server's message, so the user can
            // retry.
            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
                ToastUtils.showInfoTip(res)
            }
        })
    }

    private fun initAddrPicker() {
        var json = ""
        val list: ArrayList<Province> = ArrayList()

        // context is assigned in onCreate before init runs, so the province list is loaded here.
        // If the block were skipped, the picker would get an empty list.
        context?.apply {
            val inputS = assets.open("city.json")
            json = ConvertUtils.toString(inputS)
            list.addAll(FastjsonHelper.deserializeList(json, Province::class.java))
        }
        addrPicker = AddressPicker(context as Activity?, list)
        val windowParams = addrPicker?.getWindow()!!.getAttributes()
        // Stretches the picker dialog to the full app screen width.
        windowParams.width = ScreenUtils.getAppScreenWidth()
        addrPicker?.getWindow()!!.setAttributes(windowParams)
        addrPicker?.setTextColor(ColorUtils.getColor(R.color.theme), ColorUtils.getColor(R.color.gray_3))
        addrPicker?.setPressedTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker?.setLabelTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker?.setDividerConfig(null)
        addrPicker?.setSubmitTextColor(ColorUtils.getColor(R.color.theme))
        addrPicker?.setCancelTextColor(ColorUtils.getColor(R.color.gray_3))
        addrPicker?.setOnAddressPickListener(object : AddressPicker.OnAddressPickListener {
            override fun onAddressPicked(province: Province, city: City, county: County) {
                val provinceName = province.getName()
                val cityName = city.getName()
                tv_region.text = "$provinceName $cityName ${county.getAreaName()}"
                // The picker writes straight into mAddress, so the region is stored at once
                // without waiting for the save.
                mAddress?.province = province.getName()
                mAddress?.city = city.getName()
                mAddress?.county = county.getName()
            }
        })
    }

    companion object {
        /**
         * A null address opens an empty form for a new entry. The result arrives in the caller's
         * onActivityResult under requestCode.
         */
        fun start(context: Activity, address: Address?, requestCode: Int) {
            val intent = Intent(context, AddressEditActivity::class.java)
            if (address != null) {
                intent.putExtra("address", address)
            }
            context.startActivityForResult(intent, requestCode)

        }

    }
}
