/*
 * Circles tab screen. onCreateView saves the host activity, inflates the layout, binds the top bar
 * and four item rows through ButterKnife, adds a white left label, and registers this fragment as
 * the click listener for each row. Clicks are routed by view id to the moments screen, to one
 * shared goods-type screen for the local or country circle, or to the business circle screen.
 */
package com.nordabex.meituan.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.activity.CircleBusinessActivity
import com.nordabex.meituan.activity.GoodsTypeActivity
import com.nordabex.meituan.activity.MomentsActivity
import com.nordabex.meituan.base.BaseFragment
import com.nordabex.meituan.comm.comm

class CirclesFragments : BaseFragment(), View.OnClickListener {

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.item_moments)
    lateinit var item_moments: LinearLayout

    @BindView(R.id.item_local_circle)
    lateinit var item_local_circle: LinearLayout

    @BindView(R.id.item_country_circle)
    lateinit var item_country_circle: LinearLayout

    @BindView(R.id.item_business_circle)
    lateinit var item_business_circle: LinearLayout

    private lateinit var context: Activity
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // activity!! throws if the fragment has no host. The Activity saved here is what every
        // click handler launches from.
        context=activity!!
        val view = inflater.inflate(R.layout.fragment_circles, null)
        // Binding must come before initTopBar and init, because both use the lateinit views it
        // fills.
        ButterKnife.bind(this, view)
        initTopBar()
        init()
        return view
    }

    private fun initTopBar() {
        // The left text button reuses the topbar_left_view id, and its text is colored white after
        // it is added.
        mTopBar.addLeftTextButton("动态", R.id.topbar_left_view).setTextColor(Color.WHITE)
    }

    private fun init() {
        item_moments.setOnClickListener(this)
        item_local_circle.setOnClickListener(this)
        item_country_circle.setOnClickListener(this)
        item_business_circle.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.item_moments -> {
                MomentsActivity.start(context,"index")
            }
            // The same screen serves both circles, told apart by the local and country types.
            R.id.item_local_circle -> GoodsTypeActivity.start(context, "index", comm.CIRCLE_TYPE_LOCAL)
            R.id.item_country_circle -> GoodsTypeActivity.start(context, "index", comm.CIRCLE_TYPE_COUNTRY)
            // The business circle screen opens through a plain Intent with no extra arguments.
            R.id.item_business_circle -> startActivity(
                    Intent(
                            context,
                            CircleBusinessActivity::class.java
                    )
            )
        }
    }
}
