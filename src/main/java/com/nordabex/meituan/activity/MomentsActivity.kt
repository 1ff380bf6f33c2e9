/*
 * Shows a paged, pull-to-refresh feed of posts and lets the user like them, comment on them or
 * reply to their comments. The showType extra picks which of three endpoints supplies the posts.
 * refreshData resets the page and calls getDatas, and each accepted response goes through setData.
 * setData either replaces or appends to both the adapter and mData, so the two lists keep the same
 * indices. Like and comment callbacks from MomentsAdapter find posts in mData by index and update
 * the adapter in place once the server answers. The publish button opens MomentsAddActivity, and a
 * RESULT_OK return reloads the feed from page one.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.alibaba.fastjson.JSONObject
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.MomentsAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CircleComment
import com.nordabex.meituan.model.CircleGoods
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class MomentsActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Used for showType "index" or "my", where getDatas reads no extra besides showType.
         */
        fun start(context: Context,showType:String) {

            val intent = Intent(context, MomentsActivity::class.java)
            intent.putExtra("showType",showType)
            context.startActivity(intent)
        }
        /**
         * Needed for showType "otherUser", because getDatas reads othersUserId with !! in that
         * case and throws if it is absent.
         */
        fun start(context: Context,showType:String,othersUserId:String) {

            val intent = Intent(context, MomentsActivity::class.java)
            intent.putExtra("showType",showType)
            intent.putExtra("othersUserId",othersUserId)
            context.startActivity(intent)
        }
    }
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView

    lateinit var  layoutManager:LinearLayoutManager
    private lateinit var mAdapter: MomentsAdapter

    @BindView(R.id.swipeLayout)
    lateinit var mSwipeRefreshLayout:SwipeRefreshLayout
    /**
     * Mirror of the adapter's rows, filled in the same order by setData. The like and comment
     * handlers index into it with the positions the adapter reports.
     */
    var mData:ArrayList<CircleGoods> = arrayListOf()

    private val CODE_ADD = 1



    private var CircleType=0


    private lateinit var context: Activity
    /**
     * Page number sent to the server; it starts at 1, and setData raises it by one after every
     * accepted response.
     */
    private var currentPage = 1
    // Counts list requests; only the answer to the latest one is shown.
    private var lastRequest = 0

    private  val PAGE_SIZE = 10
    private var  showType=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moments)
        context = this
        ButterKnife.bind(context)
        // Both start overloads put showType, so it is present when the screen is launched through
        // them; !! throws otherwise.
        intent.getStringExtra("showType")!!.also { showType=it }
        initTopBar()
        init()
    }

    private fun initTopBar() {
        if(showType == "my"){
            mTopBar.setTitle("我的朋友圈")
        }else{
            mTopBar.setTitle("朋友圈")
        }

        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        mTopBar.addRightTextButton("发布", R.id.topbar_right_view).also {
            it.setTextColor(Color.WHITE)
            it.setOnClickListener(this)
        }


    }
    private fun init(){
        CircleType=comm.CIRCLE_TYPE_MOMENTS
        // Items created without explicit params get full width and content height.
        layoutManager  = object:LinearLayoutManager(context){
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        mData = arrayListOf()
        mAdapter = MomentsAdapter()




        mAdapter.setEmptyView(R.layout.layout_empty,recycleView.parent as ViewGroup)
        // Load-more requests currentPage, which setData has already moved one past the last page
        // shown.
        mAdapter.setOnLoadMoreListener({
            getDatas()
        }, recycleView)
        recycleView.adapter = mAdapter

        mAdapter.setOnLikeClickListener { index->
            clickLike(mData[index].id,index)
        }
        // Top-level comment: 0 is passed as the comment index, which showEvaDialog and addComment
        // do not read when isReply is false.
        mAdapter.setOnEvaClickListener { index->
            showEvaDialog(index,0,false)
        }
        // The adapter passes the comment index first and the post index second; they are swapped
        // here into showEvaDialog's parameter order.
        mAdapter.setOnReplyClickListener { index, parentIndex ->
            showEvaDialog(parentIndex,index,true)
        }



        refreshData()

        mSwipeRefreshLayout.setOnRefreshListener { refreshData() }
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.topbar_right_view -> {
                startActivityForResult(Intent(context, MomentsAddActivity::class.java), CODE_ADD)
            }
        }
    }

    private fun refreshData(){
        currentPage = 1
        // Load-more is off while the refresh runs, so a page request cannot start and become the
        // latest request in its place. setData or OnFailure turns it back on.
        mAdapter.setEnableLoadMore(false)
        getDatas()
    }
    fun getDatas(){
        val  userId =  SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)

        var url=""
        val param = hashMapOf<String,String>()
        if(showType=="index"){
            url= comm.API_GET_MOMENTS_LIST
        }else if(showType=="my"){
            url= comm.API_GET_MY_MOMENTS_LIST
        }else if(showType=="otherUser") {
            url= comm.API_GET_OTHER_MOMENTS_LIST
            var othersUserId = intent.getStringExtra("othersUserId")!!
            param.put("othersUserId", othersUserId)
        }
        // The offset value is a page number, not an item count. After a refresh it is 1, the
        // response raises currentPage to 2, and the next load-more sends 2.
        param.put("offset",currentPage.toString())
        param.put("limmit",PAGE_SIZE.toString())
        param.put("userId",userId)




        val request = ++lastRequest
        ZWAsyncHttpClient.post(context, url, param, object : HttpCallback{
            override fun OnSuccess(i:Int, res:String) {
                // A later refresh, tab or page request replaces this one.
                if (request != lastRequest) return
                val jsonObject = JSONObject.parseObject(res)
                val ls = FastjsonHelper.deserializeList(jsonObject.getString("list"),CircleGoods::class.java)
                // A response counts as a refresh when currentPage is 1, as it was when it was
                // asked for. It then replaces the list instead of appending to it.
                setData(currentPage == 1,ls)

            }
            // Turns load-more back on after a failed refresh and marks the load as failed, so
            // scrolling can try it again.
            override fun OnFailure(i:Int, res:String) {
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreFail()
                mSwipeRefreshLayout.setRefreshing(false)
            }
        })
    }
    private fun setData(isRefresh :Boolean,ls:List<CircleGoods>?){
        // Advanced before the list is applied. With 10 items on page 1, currentPage becomes 2 and
        // the next request asks for page 2.
        currentPage++
        val num = ls?.size?:0

        // A refresh rebuilds mData from scratch so its indices match the adapter's new data.
        if (isRefresh) {
            mAdapter.setNewData(ls)
           mData = arrayListOf()
            mData.addAll(ls!!)
        } else {
            // An empty later page changes neither list, but it still ends paging below.
            if (num > 0) {
                ls?.let {

                    mAdapter.addData(it)
                    mData.addAll(it)

                }
            }
        }
        mAdapter.setEnableLoadMore(true)
        mSwipeRefreshLayout.setRefreshing(false)
        // A short page ends paging. For example, 7 items lead to loadMoreEnd, while a full 10 lead
        // to loadMoreComplete, so scrolling can ask for the next page.
        if (num < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh)
        } else {
            mAdapter.loadMoreComplete()
        }
    }

    fun clickLike(circleId:String,index:Int){
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val param = hashMapOf<String,String>()
        param.put("circleId",circleId)
        param.put("userId",userId)
        ZWAsyncHttpClient.post(context, comm.API_CIRCLE_LIKE, param, object : HttpCallback {
            override fun OnSuccess(i: Int, res: String) {
                // The like count is raised locally by one instead of being read from res. The row
                // is then redrawn at the same index.
                mData[index].fabulous=mData[index].fabulous+1
                mData[index].isFabulous=1
                mAdapter.notifyItemChanged(index)
                ToastUtils.hideTip()
            }

            override fun OnFailure(i: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }
    fun showEvaDialog(parentIndex:Int,index:Int,isReply:Boolean) {
        var placeText=""
        if(isReply){
            // A reply's hint names the author of the comment being answered; a top-level comment
            // gets a generic prompt.
            placeText="回复："+mData[parentIndex].circleCommentResultList[index].nickname
        }else{
            placeText="请评论内容"
        }
        val dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_comments_eva, null)
        val etInput = dialogView.findViewById<EditText>(R.id.et_input)

        // The send button hands the trimmed text to addComment along with the dialog, so the
        // dialog closes only after the server accepts the comment.
        val dialog = DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(dialogView))
                .setOnClickListener { plus, view ->
                    if (view.id == R.id.btn_send) {

                        val content = etInput.text.toString().trim()

                         addComment(content,parentIndex,index,isReply,plus)


                    }
                }
                .create()

                etInput.setHint(placeText)

        dialog.show()
    }
    fun addComment(content:String,parentIndex:Int,index:Int,isReply:Boolean, dialog:DialogPlus){
        // When comm.ValidationForm rejects the text, nothing is posted and the dialog stays open.
        if (!comm.ValidationForm(content, "请输入评论内容")) return
        ToastUtils.showLoading("请稍后...")
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val param = hashMapOf<String,String>()
        param.put("circleId",mData[parentIndex].id)
        param.put("userId",userId)
        param.put("content",content)
        if(isReply)
            // Only a reply carries circleCommentId, taken from the answered comment; a top-level
            // comment sends just the post id.
            param.put("circleCommentId",mData[parentIndex].circleCommentResultList[index].id)
        ZWAsyncHttpClient.post(context,comm.API_CIRCLE_ADD_COMMENT ,param,object : HttpCallback{
            override fun OnSuccess(i: Int, res: String) {
                // The whole response is read as the new comment and handed to the adapter under
                // the post at parentIndex.
                var circleComment = FastjsonHelper.deserialize(res,CircleComment::class.java)
                mAdapter.addEva(parentIndex,circleComment)
                dialog.dismiss()
                ToastUtils.hideTip()
            }

            override fun OnFailure(i: Int, res: String) {
                // On failure the dialog is not dismissed, so the typed text stays for another try.
                ToastUtils.hideTip()
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled publish leaves the feed as it is; only an OK result for CODE_ADD reloads it
        // from page one.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            CODE_ADD -> {
                refreshData()
            }
        }
    }
}
