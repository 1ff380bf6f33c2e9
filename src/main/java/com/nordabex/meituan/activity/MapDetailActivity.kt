/*
 * Shows one place on an AMap map, built from a JSON-encoded Location passed through the launching
 * Intent, with the place's name and address under the map and a button that offers navigation in
 * an external map app. start packs the string into the "location" extra. onCreate binds the views,
 * passes the saved state to the MapView, then calls init, which reads the extra and sets up the
 * map, labels and navigation sheet only when it holds coordinates. The marker is added and the
 * camera centred only after the map reports it has loaded. The lifecycle callbacks are passed on
 * to the MapView so the map stays in step with the activity.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.map.MapManager
import com.nordabex.meituan.model.Location
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.ToastUtils

class MapDetailActivity : BaseActivity() {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.map)
    lateinit var mMapView: MapView

    @BindView(R.id.tv_location_name)
    lateinit var tv_location_name: TextView
    @BindView(R.id.tv_location_addr)
    lateinit var tv_location_addr: TextView
    @BindView(R.id.img_nav)
    lateinit var btn_nav: ImageView

    var aMap: AMap? = null

    var myLocationStyle: MyLocationStyle? = null

    var location: Location? = null

    private var locationMarker: Marker? = null

    private lateinit var context: Activity

    companion object {
        /**
         * The string should be JSON that FastjsonHelper can turn into a Location; init reads it
         * back under the same "location" key.
         */
        fun start(activity: Activity, location: String) {
            val intent = Intent(activity, MapDetailActivity::class.java)
            intent.putExtra("location", location)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_detail)
        ButterKnife.bind(this)
        context = this
        initTopBar()
        // The MapView gets onCreate with the saved bundle before init asks it for its map, and the
        // onResume, onPause, onSaveInstanceState and onDestroy overrides below keep it in step
        // after that.
        mMapView.onCreate(savedInstanceState)

        init()
    }

    /** 初始化顶部标题栏 */
    private fun initTopBar() {
        mTopBar.setTitle("位置信息")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
         // If parsing gives null, or the Location has no coordinates in its location field, the
         // map, labels and nav button are left unset and only the tip at the end is shown.
         location = FastjsonHelper.deserialize(intent.getStringExtra("location"), Location::class.java)
        location?.let {
            if (it.location != null) {
                if (aMap == null) {
                    aMap = mMapView.map
                }
                initMap()
                tv_location_name.text = this.location?.name
                tv_location_addr.text = this.location?.address
                btn_nav.setOnClickListener {
                    showSimpleBottomSheetList()
                }
                // Returning here skips that tip, so the tip appears only when no usable
                // coordinates were found.
                return
            }
        }
        ToastUtils.showInfoTip("未获取到地址信息")
    }

    private fun initMap() {
        myLocationStyle = MyLocationStyle()
        aMap?.let {
            it.setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style
            it.uiSettings?.isMyLocationButtonEnabled = true // 设置默认定位按钮是否显示
            // Showing the device's own location is turned off, so the style set above draws
            // nothing. The zoom level of 16 set next is kept when the load listener later moves
            // the centre.
            it.isMyLocationEnabled = false
            it.moveCamera(CameraUpdateFactory.zoomTo(16F))
        }
        // The !! calls depend on init having already checked that location and its coordinates are
        // non-null. If initMap were called from anywhere else, this listener could throw.
        aMap!!.setOnMapLoadedListener {
            val latLng = LatLng(location!!.location.latitude, location!!.location.longitude)
            addMarkerInScreenCenter(latLng)
            aMap!!.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
        }
    }

    /**
     * 在给定坐标添加一个Marker
     */
    private fun addMarkerInScreenCenter(locationLatLng: LatLng) {
        // An anchor of 0.5, 0.5 puts the icon's centre, not its bottom edge, on the coordinate. A
        // z-index of 1 draws it above markers with a lower z-index.
        locationMarker = aMap?.addMarker(
            MarkerOptions().position(locationLatLng).title(location?.name)
                .snippet(location?.address).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_116))
        )
        locationMarker?.setZIndex(1f)
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    private fun showSimpleBottomSheetList() {
        QMUIBottomSheet.BottomListSheetBuilder(context).run {

            addItem("高德地图")
            addItem("百度地图")

            // Positions follow the addItem order: 0 is AMap and 1 is Baidu Maps. Each branch first
            // asks MapManager about the app's package name and, if that check fails, shows a tip
            // and returns before passing on the coordinates.
            setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                when (position) {
                    0 -> {
                        if (!MapManager.isAvilible(context, "com.autonavi.minimap")) {
                            ToastUtils.showInfoTip("未安装高德地图")
                            return@setOnSheetItemClickListener
                        }
                        // location?.location may be null here only if the fields changed after
                        // init, because the button is wired only when the coordinates were
                        // present.
                        MapManager.toGaodeNavi(context, location?.location)
                    }
                    1 -> {
                        if (!MapManager.isAvilible(context, "com.baidu.BaiduMap")) {
                            ToastUtils.showInfoTip("未安装百度地图")
                            return@setOnSheetItemClickListener
                        }
                        MapManager.toBaidu(context, location?.location)
                    }
                }
            }
            build().show()
        }
    }
}
