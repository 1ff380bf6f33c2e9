/*
 * Shows one circle post passed in the intent as "data": its remarks in a WebView, its comments in
 * a list, and a comment count. Tapping the bottom bar opens a comment dialog. Tapping another
 * user's comment goes through the reply listener and opens the same dialog in reply mode. Sending
 * posts the text to the add-comment API; on success the returned comment is appended to mData's
 * list, the count goes up and the adapter refreshes. init must run after ButterKnife.bind, because
 * it uses the bound views.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.MomentsEvaAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.CircleComment
import com.nordabex.meituan.model.CircleGoods
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.utils.WebviewUtils
import java.util.HashMap

class CircleBusinessDetailAct : BaseActivity(), View.OnClickListener {
  @BindView(R.id.webView)
  lateinit var webView: WebView

  @BindView(R.id.topbar)
  lateinit var mTopBar: QMUITopBarLayout

  @BindView(R.id.recycleView)
  lateinit var recycleView: RecyclerView

  @BindView(R.id.tv_comment)
  lateinit var tv_comment: TextView

  @BindView(R.id.bottom_eva)
  lateinit var bottom_eva: LinearLayout

  /**
   * Set to this activity in onCreate; used for inflating, dialogs, preferences and HTTP calls.
   */
  private lateinit var context: Activity

  /**
   * The post on screen. Later methods use !! on it, relying on their listeners being wired only
   * after init finds it non-null.
   */
  private var mData: CircleGoods? = null

  private var mAdapter: MomentsEvaAdapter? = null
  lateinit var layoutManager : LinearLayoutManager

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_business_circle_detail)
    context = this
    // Binding must come before initTopBar and init, which both touch lateinit views.
    ButterKnife.bind(this)
    initTopBar()

    init()
  }

  private fun initTopBar() {
    mTopBar.setTitle("详情")
    val back = mTopBar.addLeftBackImageButton()
    back.setOnClickListener(object: View.OnClickListener {
      override fun onClick(view: View) {
        finish()
      }
    })
  }

  private fun init() {

    // Without the extra the page keeps its bare layout: no content, no comments, no click
    // listeners.
    mData = intent.getSerializableExtra("data") as CircleGoods?
    if(mData == null){
      return
    }

    WebviewUtils.loadWebview(webView, mData!!.remarks?:"")
    // The post's comments show under the page; the bar below opens the comment dialog, a tapped
    // comment the reply dialog.
    if (mData!!.circleCommentResultList == null) mData!!.circleCommentResultList = ArrayList()
    // addComment appends to this same list in mData, which is why a null list is replaced first.
    setEvas(mData!!.circleCommentResultList)
    // The count comes from the post itself, not the list size; addComment raises it by one per
    // successful send.
    tv_comment.text = mData!!.comment.toString()
    bottom_eva.setOnClickListener(this)
    setOnReplyClickListener(object : OnReplyClickListener {
      override fun OnReplyClick(index: Int) = showEvaDialog(index, true)
    })
  }

  override fun onClick(v: View?) {
    if (v != null) {
      when(v.id){
        R.id.bottom_eva -> showEvaDialog(0, false)
      }
    }
  }

  private fun setEvas(evas: List<CircleComment>){
    // Rows fill the width and wrap their height.
    layoutManager = object : LinearLayoutManager(context) {
      override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT,
          RecyclerView.LayoutParams.WRAP_CONTENT
        )
      }
    }
    recycleView.setLayoutManager(layoutManager)
    mAdapter = MomentsEvaAdapter()
    recycleView.adapter = mAdapter

    mAdapter?.setNewData(evas)
    mAdapter?.setOnItemClickListener(object : MomentsEvaAdapter.OnItemClickListener{
      override fun OnItemClick(index: Int) {
        // The stored user id is compared with the tapped comment's author.
        val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        // Replying to one's own comment is not offered
        if(userId != evas.get(index).userId){
          onReplyClickListener?.OnReplyClick(index)
        }
      }
    })
  }

  /**
   * index is read only when isReply is true; the bottom bar passes 0 with false, so there it is
   * unused.
   */
  fun showEvaDialog(index: Int, isReply: Boolean){
    val hint = if(isReply){
      "回复：${mData!!.circleCommentResultList[index].nickname}"
    }else{
      "请评论内容"
    }

    val viewEva: View = LayoutInflater.from(context).inflate(R.layout.dialog_comments_eva, null)
    val holderEva = ViewHolder(viewEva)
    val dialogEva = DialogPlus.newDialog(context)
            .setContentHolder(holderEva)
            .setOnClickListener(object : com.orhanobut.dialogplus.OnClickListener {
              override fun onClick(dialog: DialogPlus, v: View) {
                when (v.id) {
                  R.id.btn_send -> {
                    val etInput = viewEva.findViewById<View>(R.id.et_input) as EditText
                    val content = etInput.text.toString().trim()
                    addComment(content, index, isReply, dialog)
                  }

                }
              }
            })
            .create()

    // The hint is set after the dialog is built; in reply mode it is "回复：" plus the nickname of
    // the comment at index.
    viewEva.findViewById<EditText>(R.id.et_input).setHint(hint)
    dialogEva.show()
  }

  /**
   * In reply mode the request also carries the tapped comment's id, yet the returned comment is
   * still appended at the end of the list.
   */
  fun addComment(content: String, index: Int, isReply: Boolean, dialog: DialogPlus){
    // Returns before any request when comm.ValidationForm rejects the content.
    if (!comm.ValidationForm(content, "请输入评论内容"))
      return
    ToastUtils.showLoading("请稍后...")
    val userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
    val params = HashMap<String, String>()
    params.put("circleId", mData!!.id)
    params.put("userId", userId)
    params.put("content", content)
    if(isReply){
      params.put("circleCommentId", mData!!.circleCommentResultList[index].id)
    }

    ZWAsyncHttpClient.post(context, comm.API_CIRCLE_ADD_COMMENT, params, object : HttpCallback {
      override fun OnSuccess(code: Int, response: String) {
        val comment = FastjsonHelper.deserialize(response, CircleComment::class.java)
        mData!!.circleCommentResultList?.add(comment)
        // One successful send raises the count by one, for example 3 to 4, matching the appended
        // comment.
        mData!!.comment += 1
        mAdapter?.notifyDataSetChanged()
        tv_comment.setText(mData!!.comment.toString())
        dialog.dismiss()

        ToastUtils.hideTip()
      }

      // On failure only the loading tip is hidden; the dialog and the typed text stay open.
      override fun OnFailure(code: Int, response: String) {
        ToastUtils.hideTip()
      }
    })
  }

  interface OnReplyClickListener{
    fun OnReplyClick(index: Int)
  }

  /**
   * Set in init only when mData is non-null; until then taps on comments open no dialog.
   */
  private var onReplyClickListener : CircleBusinessDetailAct.OnReplyClickListener? = null

  fun setOnReplyClickListener(onReplyClickListener: OnReplyClickListener){
    this.onReplyClickListener = onReplyClickListener
  }
}
