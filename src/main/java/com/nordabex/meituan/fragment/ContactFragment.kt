/*
 * Shows the signed-in user's contact list with two pinned entry rows, a letter index bar, sticky
 * section headers, a top-right action menu and a search over locally stored contacts. Creating the
 * view binds the widgets, builds the popup menu and list plumbing, then getDatas posts to the
 * contacts API. Each server reply rebuilds mData as the pinned rows plus any returned friends,
 * installs a new ContactAdapter and click listener, and on a parsed list points the index bar and
 * decoration at it and overwrites the local contact table. refreshData and updateDatas lead into
 * the same reload, while typed search text queries the local table into a second list.
 */
package com.nordabex.meituan.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ViewUtils
import com.blikoon.qrcodescanner.QrCodeActivity
import com.ckfree.common.SimpleSearchBar
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.activity.AddGroupMemberActivity
import com.nordabex.meituan.activity.BlackContactActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.NewContacts
import com.nordabex.meituan.activity.SearchUserActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.adapter.ContactAdapter
import com.nordabex.meituan.adapter.MainTopPopupAdapter
import com.nordabex.meituan.base.BaseFragment
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.ContactManager
import com.nordabex.meituan.greendao.SessionManager
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.model.MainMenu
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import java.util.ArrayList
import java.util.HashMap

/**
 * Fields bound by ButterKnife are usable only after onCreateView has called bind, and every method
 * below that touches a view relies on that order.
 */
class ContactFragment : BaseFragment(), View.OnClickListener {

    var TAG = javaClass.simpleName

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    @BindView(R.id.recycleView)
    lateinit var recycleView: RecyclerView
    @BindView(R.id.indexBar)
    lateinit var mIndexBar: IndexBar
    @BindView(R.id.tvSideBarHint) //HoverView
    lateinit var mTvSideBarHint: TextView
    lateinit var layoutManager: LinearLayoutManager

    private var mDecoration: SuspensionDecoration? = null
    private var mAdapter: ContactAdapter? = null
    private var mListPopup: QMUIListPopup? = null
    private var rightView: View? = null
    private var topTarget: View? = null

    @BindView(R.id.ll_info)
    lateinit var ll_info: LinearLayout

    /**
     * Index tag given to both pinned rows, so the index bar and section headers group them under
     * this arrow rather than under a letter.
     */
    private val INDEX_STRING_TOP = "↑"
    /**
     * Shared by the adapter, index bar and decoration. Several methods replace it with a new list
     * instead of clearing it, so each consumer must be handed the new reference again, as getDatas
     * does on success.
     */
    var mData: MutableList<ContactPY> = ArrayList()
    private var mInflater: LayoutInflater? = null
    private lateinit var context: Activity

    @BindView(R.id.mysearchbar) lateinit var mysearchbar: SimpleSearchBar

    @BindView(R.id.rec_search)
    lateinit var rec_search: RecyclerView
    private var searchAdapter: ContactAdapter? = null
    lateinit var searchManager: LinearLayoutManager


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment is not attached; the host activity is cached because the async
        // callbacks and popup handlers below use it to build intents.
        context = activity!!
        mInflater = inflater
        val view = inflater.inflate(R.layout.fragment_contact, null)
        ButterKnife.bind(this, view)
        initTopBar()
        init()
        return view
    }

    private fun initTopBar() {
        mTopBar.addLeftTextButton("通讯录", R.id.topbar_left_view).setTextColor(Color.WHITE)
        rightView = mInflater?.inflate(R.layout.layout_main_right, null)
        // The inner target view, not the whole right view, is the anchor the popup menu is shown
        // against.
        topTarget = rightView!!.findViewById(R.id.target)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.rightMargin = SizeUtils.dp2px(7f)
        rightView?.setLayoutParams(params)
        mTopBar.addRightView(rightView, R.id.topbar_right_view)
        rightView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The right view is added to the top bar under the topbar_right_view id in initTopBar,
        // which is what this check matches; the popup itself is built in init.
        if (v?.id == R.id.topbar_right_view) {
            mListPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            mListPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
            mListPopup?.show(topTarget!!)
        }
    }

    /**
     * Order matters: the layout manager must exist before setData hands it to the index bar, and
     * the decoration is attached before data arrives so headers appear once the list fills.
     */
    fun init() {
        initTopListPopup()
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            }
        }
        recycleView.layoutManager = layoutManager
        // Built over the mData list that exists now; because later loads replace mData, getDatas
        // passes the new list to the decoration through setmDatas.
        mDecoration = SuspensionDecoration(context, mData)
                .setColorTitleFont(ColorUtils.getColor(R.color.gray_3))
                .setColorTitleBg(ColorUtils.getColor(R.color.bg))
        mDecoration?.setTitleFontSize(SizeUtils.dp2px(12f))
        recycleView.addItemDecoration(mDecoration!!)
        setData()

        initSearch()
        mysearchbar!!.init(rec_search, object : SimpleSearchBar.SearchBarWathcer() {
            override fun _onTextChanged(s: String?) {
                // Empty or null text is ignored, so it never triggers a database query.
                if (StringUtils.isEmpty(s))
                    return
                searchContact(s!!)
            }
        })
    }

    /**
     * Runs on the UI thread because it removes views; it empties mData, then updateDatas may
     * remove a deleted group's session before reloading from the server.
     */
    fun refreshData(userId: String, isDelete: Boolean, group_id: String?) {
        ViewUtils.runOnUiThread({
            ll_info.removeAllViews()
            mData = ArrayList()
            updateDatas(userId, isDelete, group_id)
        })
    }

    /**
     * Sets the red-mark flag on the first row, which after setTopAdd is the pinned "新朋友" entry; an
     * empty list is left untouched.
     */
    fun showNewContactMark(isShow: Boolean) {
        if (mData.size == 0) return
        mData.get(0).isShowRedMark = isShow
        ViewUtils.runOnUiThread({
            mIndexBar.setmSourceDatas(mData).invalidate()
            // An adapter with observers is already attached to a RecyclerView, so a refresh is
            // enough; otherwise a new adapter over mData is installed together with its click
            // listener.
            if (null != mAdapter && mAdapter!!.hasObservers()) {
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter = ContactAdapter(context, mData as ArrayList<Any>)
                recycleView.adapter = mAdapter
                initItemClickEvent()
            }
        })
    }

    /**
     * Makes the index bar show the pressed letter in mTvSideBarHint and scroll through
     * layoutManager, then starts the server load.
     */
    fun setData() {
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(true)
                .setmLayoutManager(layoutManager)
        getDatas()
    }

    /**
     * Appends every stored contact to mData as a non-pinned row, copying fields one by one from
     * the database model, and installs a fresh adapter; it adds no pinned rows and does not touch
     * the index bar.
     */
    private fun showLocalData() {
        val contacts: List<Contact> = ContactManager.getAllContact()
        for (contact in contacts) {
            val contactPY = ContactPY()
            contactPY.isTop = false
            contactPY.friendNickname = contact.friendNickname
            contactPY.headimgurl = contact.headimgurl
            contactPY.createtime = contact.createtime
            contactPY.friendId = contact.friend_id
            contactPY.group_id = contact.group_id
            contactPY.mobile = contact.mobile
            contactPY.id = contact.id
            contactPY.nickname = contact.nickname
            contactPY.type = contact.type
            mData.add(contactPY)

        }
        mAdapter = ContactAdapter(context, mData as ArrayList<Any>)
        recycleView.adapter = mAdapter
    }

    fun getDatas() {
        ll_info.removeAllViews()
        mData = ArrayList()
        val params = HashMap<String, Any>()
        // The request sends no parameters; both callbacks run setTopAdd first, so the pinned rows
        // lead the list whatever the reply.
        ZWAsyncHttpClient.post(context, comm.API_GET_MY_CONTACTS, params, object : HttpCallback {
            override fun OnSuccess(statusCode: Int, res: String) {
                ToastUtils.hideTip()
                setTopAdd()
                if (StringUtils.isEmpty(res)) {
                    mAdapter = ContactAdapter(context, mData as ArrayList<Any>)
                    recycleView.adapter = mAdapter
                    showEmptyView()
                    initItemClickEvent()
                    return
                }
                // When deserializeList returns null, only the empty text is shown; the adapter,
                // index bar, decoration and database keep what they held.
                val contactPYs = FastjsonHelper.deserializeList(res, ContactPY::class.java)
                // An empty list (no friends) also shows the two pinned rows, plus "暂无好友".
                if (contactPYs != null) {
                    mData.addAll(contactPYs)
                    mAdapter = ContactAdapter(context, mData as ArrayList<Any>)
                    recycleView.adapter = mAdapter
                    mIndexBar.setmSourceDatas(mData).invalidate()
                    mDecoration?.setmDatas(mData)
                    // Overwrites the whole local contact table with this reply, which is what
                    // searchContact later reads.
                    saveDB(contactPYs)
                    if (contactPYs.isEmpty()) showEmptyView()
                } else
                    showEmptyView()


                initItemClickEvent()
            }

            // On failure only the two pinned rows are shown; the index bar, decoration and local
            // table keep their earlier data.
            override fun OnFailure(statusCode: Int, res: String) {
                ToastUtils.hideTip()
                setTopAdd()
                mAdapter = ContactAdapter(context, mData as ArrayList<Any>)
                recycleView.adapter = mAdapter
                initItemClickEvent()
            }
        })
    }

    /**
     * Always starts a fresh list and discards whatever mData held. For example, after a reply with
     * three friends, positions 0 and 1 are these rows and positions 2 to 4 are the friends.
     */
    private fun setTopAdd() {
        // 置顶的“新朋友”“黑名单”入口
        mData = ArrayList()
        val topAd = ContactPY("新朋友", R.mipmap.icon_99)
        topAd.setTop(true).setBaseIndexTag(INDEX_STRING_TOP)
        mData.add(topAd)
        val topAd2 = ContactPY("黑名单", R.mipmap.icon_100)
        topAd2.setTop(true).setBaseIndexTag(INDEX_STRING_TOP)
        mData.add(topAd2)
    }

    /**
     * Must run after mAdapter is replaced, because the listener is set on whichever adapter
     * mAdapter holds at that moment.
     */
    private fun initItemClickEvent() {
        // The rows the adapter shows; getDatas replaces mData while a reload is pending.
        val rows = mData
        mAdapter?.setOnItemClickListener(object : ContactAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                // Positions 0 and 1 are always the pinned "新朋友" and "黑名单" rows from setTopAdd.
                // Every later position is a friend in rows, and a null friend_id or group_id is
                // sent as an empty string.
                if (index == 0) {
                    startActivity(Intent(context, NewContacts::class.java))
                } else if (index == 1) {
                    startActivity(Intent(context, BlackContactActivity::class.java))
                } else {
                    val intent = Intent(context, UserInfoActivity::class.java)
                    intent.putExtra("from", comm.USER_INFO_UI_TYPE_SEND_MSG)
                    // Example: with three friends loaded, a tap at index 3 opens the second
                    // friend, rows[3]; the pinned rows already occupy 0 and 1, so no offset is
                    // applied.
                    intent.putExtra("friend_id", if (rows[index].friendId == null) "" else rows[index].friendId)
                    intent.putExtra("group_id", if (rows[index].group_id == null) "" else rows[index].group_id)
                    startActivity(intent)
                }

            }
        })
    }

    /**
     * Adds a new centered text view to ll_info on each call; getDatas and refreshData clear
     * ll_info first, so repeated loads do not stack messages.
     */
    private fun showEmptyView() {
        val textView = TextView(context)
        textView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        textView.gravity = Gravity.CENTER
        textView.textSize = 13f
        textView.setTextColor(context.resources.getColor(R.color.gray_6))
        textView.text = "暂无好友"
        ll_info.addView(textView)
    }

    /**
     * Deletes every stored contact before inserting, so the table mirrors only the latest reply;
     * an empty list leaves it empty.
     */
    fun saveDB(contactPYs: List<ContactPY>) {
        val contactDao = App.app!!.contactDao
        contactDao.deleteAll()
        for (contactPY in contactPYs) {
            // A null head image URL is stored as an empty string, and friendId is turned into text
            // by string concatenation and passed in two argument positions.
            val contact = Contact(
                    if (contactPY.headimgurl == null) "" else contactPY.headimgurl as String,
                    contactPY.createtime,
                    "" + contactPY.friendId,
                    contactPY.id,
                    contactPY.friendNickname,
                    contactPY.type,
                    "" + contactPY.friendId,
                    contactPY.nickname,
                    contactPY.group_id,
                    contactPY.mobile)
            contactDao.insert(contact)
        }

    }

    fun updateDatas(userId: String, isDelete: Boolean, group_id: String?) {
        if (mData == null) return
        // Only a delete whose group_id is non-empty and matches a stored group session touches
        // session data: the main activity refreshes that group, then the session row keyed by the
        // id is deleted. group_id must parse as a Long, or toLong throws.
        if (isDelete) {
            if (!StringUtils.isEmpty(group_id)) {
                val session = SessionManager.getGroupByGroupId(group_id)
                if (null != session) {
                    App.app?.mainActivity?.refreshOneGroup(session, true, false)
                    App.app?.getSessionDao()?.deleteByKey(group_id?.toLong())
                }
            }
        }

        // Points the index bar at the current list, which refreshData has just emptied, before
        // getDatas reloads and refills it.
        mIndexBar.setmSourceDatas(mData).invalidate()
        getDatas()
    }

    /**
     * Built only once. Positions 0, 1 and 2 of the menu array match the cases in onItemClick
     * below, so reordering the array means reordering the cases.
     */
    private fun initTopListPopup() {
        if (mListPopup == null) {
            var menus = arrayOf<MainMenu>(
                    MainMenu(R.drawable.add_contact_img_selector, "添加朋友"),
                    MainMenu(R.drawable.add_group_img_selector, "发起群聊"),
                    MainMenu(R.drawable.scan_qr_img_selector, "扫一扫")
            )

            val adapter = MainTopPopupAdapter(context, menus)
            mListPopup = QMUIListPopup(getContext()!!, QMUIPopup.DIRECTION_NONE, adapter)
            // The popup is 150 dp wide and 200 dp high.
            mListPopup!!.create(QMUIDisplayHelper.dp2px(getContext()!!, 150), QMUIDisplayHelper.dp2px(getContext()!!, 200),
                    object : AdapterView.OnItemClickListener {
                        override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                            when (i) {
                                0 -> {
                                    val searchIntent = Intent(context, SearchUserActivity::class.java)
                                    startActivity(searchIntent)
                                }
                                1 -> {
                                    val intent = Intent(context, AddGroupMemberActivity::class.java)
                                    intent.putExtra("type", AddGroupMemberActivity.SelectType.CREATE)
                                    // A new group starts from a one-element JSON array holding the
                                    // current user's id from shared preferences.
                                    intent.putExtra("users_id", FastjsonHelper.serialize(arrayOf<String>(SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID))))
                                    context.startActivity(intent)
                                }
                                2 -> {
                                    val scannerIntent = Intent(context, QrCodeActivity::class.java)
                                    // Started from the host activity, so the scan result arrives
                                    // in that activity's onActivityResult under
                                    // MainActivity.REQUEST_QR_CODE, not in this fragment.
                                    context.startActivityForResult(scannerIntent, MainActivity.REQUEST_QR_CODE)
                                }
                            }
                            // Any menu choice, including one outside 0 to 2, closes the popup.
                            mListPopup!!.dismiss()
                        }
                    })
            mListPopup!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {}
            })

        }
    }

    /**
     * Gives the search results the same full-width, wrap-height rows as the main list.
     */
    fun initSearch() {
        searchManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            }
        }
        rec_search.layoutManager = searchManager
    }
    /**
     * Replaced on every search, so the click listener below reads the same list its adapter shows.
     */
    var searchData = ArrayList<ContactPY>()
    /**
     * Each call queries the local table, which holds the last server reply, so search finds only
     * contacts saved by saveDB.
     */
    fun searchContact(searchStr:String){
        searchData = ArrayList()
        val contacts: List<Contact> = ContactManager.getContactsByKey(searchStr)
        for (contact in contacts) {
            val contactPY = ContactPY()
            contactPY.isTop = false
            contactPY.friendNickname = contact.friendNickname
            contactPY.headimgurl = contact.headimgurl
            contactPY.createtime = contact.createtime
            contactPY.friendId = contact.friend_id
            contactPY.group_id = contact.group_id
            contactPY.mobile = contact.mobile
            contactPY.id = contact.id
            contactPY.nickname = contact.nickname
            contactPY.type = contact.type
            searchData.add(contactPY)

        }
        searchAdapter = ContactAdapter(context, searchData as ArrayList<Any>)
        rec_search.adapter = searchAdapter
        // Search results have no pinned rows, so index maps straight to searchData; missing ids
        // are sent as empty strings, as in the main list.
        searchAdapter!!.setOnItemClickListener(object : ContactAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                val intent = Intent(context, UserInfoActivity::class.java)
                intent.putExtra("from", comm.USER_INFO_UI_TYPE_SEND_MSG)
                intent.putExtra("friend_id", searchData[index].friendId ?: "")
                intent.putExtra("group_id", searchData[index].group_id ?: "")
                startActivity(intent)
            }
        })
    }
}
