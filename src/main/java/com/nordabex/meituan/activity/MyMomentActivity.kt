/*
 * Shows a profile header under a collapsing top bar, with a list below it. init sets the title and
 * a scrim listener that fades the round photo as the bar collapses. It then loads the photo with
 * Glide and, once the photo arrives, blurs it into the header background. Last, it attaches a
 * linear layout manager and calls setData, which builds the adapter from six empty strings.
 */
package com.nordabex.meituan.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBar
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.MyMomentsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.utils.GlideUtils
import java.util.ArrayList

class MyMomentActivity : BaseActivity() {
    @BindView(R.id.img_photo)
    lateinit var img_photo: QMUIRadiusImageView

    @BindView(R.id.img_photo_bg)
    lateinit var img_photo_bg: ImageView

    @BindView(R.id.collapsing_topbar_layout)
    lateinit var mCollapsingTopBarLayout: QMUICollapsingTopBarLayout

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.recyclerView)
    lateinit var mRecyclerView: RecyclerView
    private lateinit var mPagerLayoutManager: LinearLayoutManager
    private lateinit var context: Context
    private lateinit var mAdapter: MyMomentsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_my_moments)
        ButterKnife.bind(this)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    private fun init() {
        mCollapsingTopBarLayout.setTitle("名字")
        // Runs while the top bar collapses or expands. The photo fades as the scrim (0 to 255)
        // shows.
        mCollapsingTopBarLayout.setScrimUpdateListener { animator ->
            LogUtils.d("scrim: " + animator.animatedValue)
            mCollapsingTopBarLayout.getContentScrim()
            // The scrim value drives the photo's opacity inversely: 0 gives alpha 1.0, 128 gives
            // about 0.5, and 255 hides the photo.
            val value = animator.animatedValue as Int
            img_photo.alpha = (255f - value) / 255f
        }
        GlideUtils.loadImg(context,
            "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1575692309682&di=769433349eb187cf7e63ca2b8d6d9d25&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201612%2F30%2F20161230124209_EU4Ye.jpeg",
            img_photo,
            R.mipmap.icon_default_photo,
            object : GlideUtils.loadSuccess {
                override fun success(drawable: Drawable) {
                    // Blurs what img_photo now displays rather than the callback's drawable
                    // argument; toBitmap renders that drawable at its intrinsic size.
                    val photoDrawable = img_photo.drawable
                    val bitmap = photoDrawable.toBitmap()
                    val blur: Bitmap? =
                        ImageUtils.fastBlur(bitmap, 0.8f, 2f)
                    GlideUtils.loadImg(context,
                        blur as Any,
                        img_photo_bg)

                }

            })
        // A plain vertical list; unlike MyFollowsActivity, no paging or refresh is wired up here.
        mPagerLayoutManager = LinearLayoutManager(context)
        mRecyclerView.setLayoutManager(mPagerLayoutManager)
        setData()
    }

    private fun setData() {
        val dataList = ArrayList<Any>()
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        dataList.add("")
        // mAdapter is lateinit and assigned only here, so it must not be read before init has
        // called setData.
        mAdapter = MyMomentsAdapter(context, dataList)
        mRecyclerView.setAdapter(mAdapter)
    }
}
