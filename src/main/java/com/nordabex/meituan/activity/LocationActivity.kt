/*
 * Lets the user pick a place on an AMap map and hands it back to the calling activity as a
 * `Location` result. A one-shot location fix, or the end of a camera move the user made, sets
 * `searchLatlonPoint`. That point is reverse-geocoded, and a successful reply starts a POI search
 * within 10000 m of it. The results fill the list, and the Send button returns the selected row.
 * Typing runs a keyword POI search plus an input-tips request, and choosing a tip recentres the
 * map and searches again. `isItemClickAction` and `isInputKeySearch` are set just before camera
 * moves the code makes itself, so that the next finished move skips the geocode and the marker
 * jump.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.map.SearchResultAdapter
import com.nordabex.meituan.model.Location
import com.nordabex.meituan.model.LocationLatLng

import java.util.ArrayList

/**
 * Implements the map's location source, the locating client's listener and both search listeners
 * itself, so every AMap callback lands in one of the methods below.
 */
class LocationActivity : BaseActivity(), View.OnClickListener, LocationSource,
    GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener, PoiSearch.OnPoiSearchListener {

    @BindView(R.id.map)
    lateinit var mapView: MapView
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.listview)
    lateinit var listView: ListView
    @BindView(R.id.keyWord)
    lateinit var searchText: AutoCompleteTextView  //输入搜索关键字

    var aMap: AMap? = null
    private lateinit var context: Activity
    private var mSearchType = ""// 搜索的类型

    private var searchKey = ""
    private var currentPage: Int = 0// 当前页面，从0开始计数
    /**
     * Holds the latest POI query; onPoiSearched compares replies against it with ==, so only the
     * newest search can fill the list.
     */
    private var query: PoiSearch.Query? = null
    private var poiSearch: PoiSearch? = null
    private var poiItems: List<PoiItem>? = null// poi数据
    private var geocoderSearch: GeocodeSearch? = null
    private var progDialog: ProgressDialog? = null// 搜索时进度条
    private var firstItem: PoiItem?=null

    /**
     * Centre of every reverse geocode and bounded POI search; written by the location fix, by each
     * finished camera move and by a chosen tip.
     */
    private var searchLatlonPoint: LatLonPoint? = null// 搜索中心点经纬度pointItem
    /**
     * One list object that updateListview clears and refills, and that is handed to the adapter
     * each time.
     */
    private var resultData: MutableList<PoiItem>? = null
    var groupId: String = ""

    companion object {
        /**
         * Launched for a result: the caller gets back the `"location"` extra set in onClick, under
         * the given request code.
         */
        fun start(activity: Activity,groupId: String,reqCode: Int) {
            val intent = Intent(activity, LocationActivity::class.java)
            intent.putExtra("groupId", groupId)
            activity.startActivityForResult(intent,reqCode)
        }
    }

    private var inputSearchKey: String? = null
    /**
     * Set just before the map is moved to a chosen tip, so that move's camera-finish callback
     * skips the geocode and jump; that callback resets it.
     */
    private var isInputKeySearch = false
    /**
     * Same role as isInputKeySearch, for moves caused by tapping a list row.
     */
    private var isItemClickAction = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        // Binding must come before any use of the @BindView fields, and mapView.onCreate must run
        // before init reads mapView.map.
        ButterKnife.bind(this)
        context = this
        initTopBar()
        groupId = intent.getStringExtra("groupId")
        mapView.onCreate(savedInstanceState)
        init()
        initView()
        resultData = ArrayList<PoiItem>()
    }

    private fun initTopBar() {
        mTopBar.setTitle("发送位置")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val btnSave = mTopBar.addRightTextButton("发送", R.id.topbar_right_view)
        btnSave.setTextColor(Color.WHITE)
        btnSave.setOnClickListener(this)
    }

    /**
     * Builds the result from the selected row. If no adapter exists, position is null; the null
     * checks then compare 0 <= 0 and return without a result.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.topbar_right_view -> {
                val position = searchResultAdapter?.selectedPosition
                if (position == -1) {
                    ToastUtils.showShort("请先选择地址")
                    return
                }
                // Guards a stale selection. Example: with 3 rows and selectedPosition 3, 3 <= 3
                // holds and nothing is sent.
                if (searchResultAdapter?.count?:0 <= position?:0) {
                    return
                }
                val item = searchResultAdapter?.getItem(position?:0) as PoiItem
                val location = Location()
                val latLng = LocationLatLng()
                latLng.latitude = item.latLonPoint.latitude
                latLng.longitude = item.latLonPoint.longitude
                location.address = item.snippet
                location.name = item.title
                location.uid = item.poiId
                location.location = latLng;
                // The Location is put on the activity's own launching intent, which is then
                // returned as the result data.
                intent.putExtra("location",location)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }

    private fun initView() {
        searchResultAdapter = SearchResultAdapter(context)
        listView.adapter = searchResultAdapter
        listView.onItemClickListener = onItemClickListener
        // At this point progDialog and geocoderSearch are still null, searchLatlonPoint is unset
        // and the TextWatcher is not yet attached, so this call can only clear the text.
        geoAddress()
        searchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke starts a fresh POI query; onPoiSearched drops replies to older
                // queries. A keyword also asks for the dropdown's tips.
                searchKey = s.toString().trim { it <= ' ' }
                doSearchQuery()
                if (!StringUtils.isEmpty(searchKey)) {
                    val inputTips = Inputtips(this@LocationActivity, InputtipsQuery(searchKey, ""))
                    inputTips.setInputtipsListener(inputtipsListener)
                    inputTips.requestInputtipsAsyn()
                }
            }
        })

        searchText.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.i("MY", "setOnItemClickListener")
                // Dropdown positions index into autoTips, the list from the latest tips reply; the
                // size check skips a position the current list lacks.
                autoTips?.also {
                    if(it.size > position){
                        val tip = it[position]
                        searchPoi(tip)
                    }
                }
            }
        })
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch?.setOnGeocodeSearchListener(this)
        progDialog = ProgressDialog(this)
        hideSoftKey(searchText)
    }

    /**
     * Hook地图的中心点位置和缩放级别的变化
     */
    private fun init() {
        // setUpMap runs only the first time the map object is fetched.
        if (aMap == null) {
            aMap = mapView.map
            setUpMap()
        }
        aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {

            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {

                // Every finished move, flagged or not, makes the new centre the point for the
                // geocode and search below and later ones.
                searchLatlonPoint = LatLonPoint(cameraPosition!!.target.latitude, cameraPosition!!.target.longitude)
                // A move the user made refreshes the address and bounces the marker; a move the
                // code made after a list tap or a tip does neither.
                if (!isItemClickAction && !isInputKeySearch) {
                    geoAddress()
                    startJumpAnimation()
                }
                // Both flags are cleared on every finished move, so each one suppresses at most
                // one callback.
                isInputKeySearch = false
                isItemClickAction = false
            }
        })
        aMap?.setOnMapLoadedListener(object : AMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                // Adds the centre marker once the map has loaded, because placing it needs the
                // camera target and projection.
                addMarkerInScreenCenter(null)//第一次进来，添加一个公用的 icon
            }
        })
    }

    private fun setUpMap() {
        aMap?.uiSettings?.isZoomControlsEnabled = false
        // 设置定位监听
        aMap?.setLocationSource(this)
        // 设置默认定位按钮是否显示
        aMap?.uiSettings?.isMyLocationButtonEnabled = true
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap?.isMyLocationEnabled = true
        // 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
        aMap?.myLocationType = AMap.LOCATION_TYPE_LOCATE
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // deactivate destroys and nulls the locating client, so the next activate builds a new one
        // and locates once more.
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Usually null by now, since onPause has already run deactivate.
        if (null != mlocationClient) {
            mlocationClient?.onDestroy()
        }
    }


    private var mlocationClient: AMapLocationClient? = null
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var mLocationOption: AMapLocationClientOption? = null
    var myLocationStyle: MyLocationStyle? = null
    /**
     * With isOnceLocation set, each client delivers one fix. A fix with error code 0 feeds the
     * map's location layer, becomes the search centre and moves the camera to zoom 16.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation!!.getErrorCode() == 0) {
                mListener!!.onLocationChanged(amapLocation)// 显示系统小蓝点
                val latLng = LatLng(amapLocation!!.latitude, amapLocation!!.longitude)
                searchLatlonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
                // Clearing the flag lets the camera move just made trigger a geocode and the
                // marker jump.
                isInputKeySearch = false
                // Clearing the field, if it held text, also makes the TextWatcher search around
                // the new point.
                searchText.setText("")
            } else {
                val errText = "定位失败," + amapLocation!!.getErrorCode() + ": " + amapLocation!!.getErrorInfo()
                Log.e("AmapErr", errText)
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
        // Builds the client only when none exists; a second activate call reuses the running one
        // and just swaps the listener.
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            //设置定位监听
            mlocationClient?.setLocationListener(this)
            //设置为高精度定位模式
            mLocationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //设置为只定位一次
            mLocationOption?.isOnceLocation = true
            //设置定位参数
            mlocationClient?.setLocationOption(mLocationOption)
            //启动定位
            mlocationClient?.startLocation()
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        mListener = null
        if (mlocationClient != null) {
            mlocationClient?.stopLocation()
            mlocationClient?.onDestroy()
        }
        mlocationClient = null
    }


    /**
     * Only reverse geocoding is requested, through geoAddress, so forward results are not handled.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult, i: Int) {

    }

    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Closes the spinner that geoAddress opened, whatever the outcome.
        dismissDialog()
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null
            ) {
                // The name joins province, city, district and township with no separator.
                // firstItem records the centre point under this name, and a POI search around it
                // follows.
                val addressName =
                    result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity() + result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getTownship()
                firstItem = PoiItem("regeo", searchLatlonPoint, addressName, addressName)
                doSearchQuery()
            }
        } else {
            Toast.makeText(context, "error code is $rCode", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Shows the spinner and clears the search field, then asks for the address within 200 m of
     * searchLatlonPoint; with no point yet, only the first two steps happen.
     */
    fun geoAddress() {
        showDialog()
        searchText?.setText("")
        if (searchLatlonPoint != null) {
            val query = RegeocodeQuery(searchLatlonPoint, 200f, GeocodeSearch.AMAP)// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch?.getFromLocationAsyn(query)
        }
    }

    private var searchResultAdapter: SearchResultAdapter? = null

    /**
     * 开始进行poi搜索
     */
    protected fun doSearchQuery() {
        // mSearchType is not reassigned in this class, so searchType stays empty and the bounded
        // branch below is taken. That branch needs a centre point, or no request is sent.
        var searchType = mSearchType
        if (!StringUtils.isEmpty(searchKey)) {
            searchType = ""
        }
        // Every call restarts at page 0 with a new query object, which replaces the one
        // onPoiSearched accepts. Example: key "cafe" with a point set sends page 0, up to 20
        // results, within 10000 m of the point.
        currentPage = 0
        query = PoiSearch.Query(searchKey, searchType, "")// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query?.cityLimit = true
        query?.pageSize = 20// 设置每页最多返回多少条poiitem
        query?.pageNum = currentPage// 设置查第一页


        if (StringUtils.isEmpty(searchType)) {
            if (searchLatlonPoint != null) {
                poiSearch = PoiSearch(this, query)
                poiSearch?.setOnPoiSearchListener(this)
                poiSearch?.setBound(PoiSearch.SearchBound(searchLatlonPoint, 10000, true))// 设置搜索区域为以lp点为圆心，其周围10000米范围
                poiSearch?.searchPOIAsyn()// 异步搜索
            }
        } else {
            poiSearch = PoiSearch(this, query)
            poiSearch?.setOnPoiSearchListener(this)
            poiSearch?.searchPOIAsyn()// 异步搜索
        }
    }


    override fun onPoiItemSearched(poiItem: PoiItem, i: Int) {
    }

    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
        // Results with a non-success code are ignored without a message.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.query != null) {// 搜索poi的结果
                // Drops replies to queries that a newer doSearchQuery call has already replaced.
                if (poiResult.query == query) {// 是否是同一条
                    poiItems = poiResult.pois// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && !poiItems!!.isEmpty()) {
                        updateListview(poiItems!!)
                    } else {
                        Toast.makeText(context, "无搜索结果", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(context, "无搜索结果", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun updateListview(items: List<PoiItem>){
        resultData?.clear()
        // The selection is cleared because the old index would now point into the new rows.
        searchResultAdapter?.selectedPosition = -1
        resultData?.addAll(items)
        searchResultAdapter?.setData(resultData)
        searchResultAdapter?.notifyDataSetChanged()
    }

    fun showDialog() {
        progDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progDialog?.setIndeterminate(false)
        progDialog?.setCancelable(true)
        progDialog?.setMessage("正在加载...")
        progDialog?.show()
    }

    fun dismissDialog() {
        if (progDialog != null) {
            progDialog?.dismiss()
        }
    }

    private var locationMarker: Marker? = null

    /**
     * 在屏幕中心添加marker
     */
    private fun addMarkerInScreenCenter(locationLatLng: LatLng?) {
        // The marker is pinned by screen pixels to the current map centre, so it stays in the
        // middle of the view while the map pans.
        val latLng = aMap?.cameraPosition?.target
        val screenPosition = aMap?.projection?.toScreenLocation(latLng)

        locationMarker = aMap?.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_116))
        )

        locationMarker?.setPositionByPixels(screenPosition!!.x, screenPosition!!.y)
        // z-index 1 draws it above markers left at the default.
        locationMarker?.setZIndex(1f)
    }

    /**
     * Rounds to the nearest pixel. Example: density 3.0 and 125 dp give 375 + 0.5, which truncates
     * to 375.
     */
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun startJumpAnimation() {

        if (locationMarker != null) {
            val latLng = locationMarker?.position
            val point = aMap?.projection?.toScreenLocation(latLng)
            // The animation target is the map point 125 dp above the marker on screen.
            point!!.y -= dip2px(this, 125f)
            val target = aMap?.projection?.fromScreenLocation(point)

            val animation = TranslateAnimation(target)
            animation?.setInterpolator(object : Interpolator {
                // Rises, then falls back. Input 0 gives 0, input 0.25 gives 0.375, input 0.5 gives
                // the peak of 0.5, input 0.75 gives about 0.067 and input 1 gives 0. The marker
                // climbs about halfway to the target and returns to its start within the 600 ms.
                override fun getInterpolation(input: Float): Float {
                    if (input <= 0.5) {
                        return (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
                    } else {
                        return (0.5f - Math.sqrt(((input - 0.5f) * (1.5f - input)).toDouble())).toFloat()
                    }
                }
            })
            //整个移动所需要的时间
            animation?.setDuration(600)
            //设置动画
            locationMarker?.setAnimation(animation)
            //开始动画
            locationMarker?.startAnimation()

        } else {
            Log.e("ama", "screenMarker is null")
        }
    }

    private var autoTips: List<Tip>? = null


    /**
     * 列表项点击，移动地图到选中的poi
     */
    internal var onItemClickListener: AdapterView.OnItemClickListener = object: AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Tapping the row already selected does nothing, so the map is not moved again.
            if(searchResultAdapter!=null && position == searchResultAdapter!!.selectedPosition){
                return
            }
            val item = searchResultAdapter?.getItem(position) as PoiItem
            val latlng = LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)
            // The flag must be set before moveCamera, because the camera-finish callback clears
            // it.
            isItemClickAction = true
            aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16f))
            searchResultAdapter?.selectedPosition = position
            searchResultAdapter?.notifyDataSetChanged()

        }
    }

    private fun searchPoi(result: Tip) {
        isInputKeySearch = true
        inputSearchKey = result.name
        // The tip's point becomes the new search centre. firstItem takes the tip's name, address
        // and district.
        searchLatlonPoint = result!!.point
        firstItem = PoiItem("tip", searchLatlonPoint, inputSearchKey, result.address)
        firstItem?.cityName = result.district
        firstItem?.adName = ""
        // Old rows are cleared and the selection reset before the map moves and a new POI search
        // runs around the tip's point.
        resultData?.clear()
        searchResultAdapter?.selectedPosition = -1
        if (aMap != null) {
            aMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(LatLng(searchLatlonPoint?.latitude!!, searchLatlonPoint?.longitude!!), 16f)
            )
        }
        hideSoftKey(searchText)
        doSearchQuery()
    }


    /**
     * 隐藏软键盘
     */
    private fun hideSoftKey(autoComplete: View) {
        val ims = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        ims.showSoftInput(autoComplete, InputMethodManager.HIDE_NOT_ALWAYS)
        ims.hideSoftInputFromWindow(autoComplete.windowToken, 0)   //强制隐藏键盘
    }

    /**
     * Stays false after the first successful tips reply and is not reset in this class.
     */
    private var isfirstinput = true
    /**
     * 输入提示结果的回调
     */
    internal var inputtipsListener: Inputtips.InputtipsListener = object : Inputtips.InputtipsListener {
        override fun onGetInputtips(tipList: List<Tip>?, rCode: Int) {
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
                // Kept so the dropdown's item click can map a position back to its Tip.
                autoTips = tipList
                val listString = ArrayList<String?>()
                for (item in tipList!!) {
                    listString.add(item.name)
                }

                // A new adapter of tip names is built for each reply; the row order matches
                // autoTips.
                val tipsAdapter = ArrayAdapter(
                    applicationContext,
                    R.layout.route_inputs, listString)
                searchText.setAdapter(tipsAdapter)
                tipsAdapter.notifyDataSetChanged()
                // The dropdown is opened only after the first successful reply.
                if (isfirstinput) {
                    isfirstinput = false
                    searchText.showDropDown()
                }
            } else {
                Toast.makeText(context, "erroCode $rCode", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
