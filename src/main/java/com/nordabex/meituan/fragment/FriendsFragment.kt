/*
 * Runs the contacts screen: a top bar with an add menu, a three-tab switcher and a search bar over
 * friend requests, contact groups and group chats. Each tab has a setter that decides which of the
 * three views is visible. When that tab's list is empty, the setter calls a getter that loads the
 * list over HTTP and rebuilds its adapter; the refresh methods empty the list first, so the next
 * setter call forces a reload. Contact groups feed an ExpandableLayout whose sections follow
 * lsSort order, and the long-press rename and delete actions pass a group's index back into
 * lsSort. init must run after ButterKnife.bind, since it reads the bound views.
 */
package com.nordabex.meituan.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blikoon.qrcodescanner.QrCodeActivity
import com.ckfree.common.SimpleSearchBar
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.activity.AddGroupMemberActivity
import com.nordabex.meituan.activity.ChatActivity
import com.nordabex.meituan.activity.MainActivity
import com.nordabex.meituan.activity.SearchUserActivity
import com.nordabex.meituan.activity.UserInfoActivity
import com.nordabex.meituan.adapter.ChatGroupAdapter
import com.nordabex.meituan.adapter.ContactAdapter
import com.nordabex.meituan.adapter.MainTopPopupAdapter
import com.nordabex.meituan.adapter.NewContactAdapter
import com.nordabex.meituan.base.BaseFragment
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.ChatGroupManager
import com.nordabex.meituan.greendao.ContactManager
import com.nordabex.meituan.http.HttpCallback
import com.nordabex.meituan.http.ZWAsyncHttpClient
import com.nordabex.meituan.model.ChatGroup
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.model.MainMenu
import com.nordabex.meituan.model.SortChild
import com.nordabex.meituan.model.SortParent
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils
import com.nordabex.meituan.view.CustomInputDlg
import com.nordabex.meituan.view.CustomTabTitle
import com.nordabex.meituan.view.LinearSpacesItemDecoration

import iammert.com.expandablelib.ExpandCollapseListener
import iammert.com.expandablelib.ExpandableLayout
import iammert.com.expandablelib.Section

import java.util.Collections

class FriendsFragment : BaseFragment(), View.OnClickListener {
    companion object {
        /**
         * Request code used when the agree action opens UserInfoActivity with
         * startActivityForResult.
         */
        var CODE_AGREE = 22
    }

    /**
     * Which tab is showing; the order matches the tab indices given to tabTop: 0 for NEW_FRIENDS,
     * 1 for SORT and 2 for GROUP.
     */
    enum class ShowTab {
        NEW_FRIENDS, SORT, GROUP
    }

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout

    @BindView(R.id.mysearchbar)
    lateinit var mysearchbar: SimpleSearchBar

    @BindView(R.id.tabTop)
    lateinit var tabTop: CustomTabTitle

    @BindView(R.id.rec_new_friend)
    lateinit var recNewFriend: RecyclerView

    @BindView(R.id.sortLayout)
    lateinit var sortLayout: ExpandableLayout

    @BindView(R.id.rec_group)
    lateinit var recGroup: RecyclerView

    @BindView(R.id.rec_search)
    lateinit var rec_search: RecyclerView

    /**
     * The host activity, captured in onCreateView and used as the Context for every request,
     * adapter, dialog and intent built here.
     */
    private lateinit var context: Activity
    private var mInflater: LayoutInflater? = null
    /**
     * Custom right-side view of the top bar; tapping it shows mListPopup, anchored on its inner
     * R.id.target view (topTarget).
     */
    private var rightView: View? = null;
    private var mListPopup: QMUIListPopup? = null
    private var mSortPopup: QMUIListPopup? = null

    /**
     * Starts as SORT, matching the tab that init selects and loads first.
     */
    var CurTab: ShowTab = ShowTab.SORT

    /**
     * One rename dialog shared by all groups; the group's index is stored with setParam1 when the
     * dialog opens and read back with getParam1 on confirm.
     */
    private var sortNameDlg: CustomInputDlg? = null

    /**
     * Current search hits; the search adapter's click handler reads this list by row index, so it
     * is replaced together with the adapter.
     */
    var searchData: ArrayList<Contact> = ArrayList<Contact>()
    private var searchAdapter: ContactAdapter? = null
    var newFriAdapter: NewContactAdapter? = null
    var chatGroupAdapter: ChatGroupAdapter? = null
    var refuseApply: QMUIDialog? = null
    /**
     * Groups as parsed from the server, reordered in place by setSortSection; null or empty means
     * the next setSortData call fetches again.
     */
    var lsSort: List<SortParent>? = ArrayList()
    /**
     * Empty means the new-friends tab fetches again the next time it is selected.
     */
    var lsNewFriends: List<ContactPY> = ArrayList()
    var lsChatGroups: List<ChatGroup> = ArrayList()

    /**
     * Layout manager for rec_search, set once in initSearch and kept for every later search
     * adapter.
     */
    lateinit var searchManager: LinearLayoutManager

    /**
     * Order matters here: context and mInflater are set first because initTopBar and init use
     * them, and ButterKnife.bind must run before either touches a bound view. The layout is
     * inflated without a parent.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context = activity!!
        mInflater = inflater
        val root: View = inflater.inflate(R.layout.fragment_friends, null)
        ButterKnife.bind(this, root)
        initTopBar()
        init()
        return root
    }

    private var topTarget: View? = null
    /**
     * Adds the left title and a custom right view, centred vertically with a 7dp right margin; the
     * id passed to addRightView is the id onClick matches before showing the add menu.
     */
    private fun initTopBar() {
        mTopBar.addLeftTextButton("好友", R.id.topbar_left_view).setTextColor(Color.WHITE)

        rightView = mInflater?.inflate(R.layout.layout_main_right, null);
        topTarget = rightView!!.findViewById(R.id.target);
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = SizeUtils.dp2px(7F);
        rightView?.layoutParams = params;
        mTopBar.addRightView(rightView, R.id.topbar_right_view)

        rightView?.setOnClickListener(this)
    }

    /**
     * Builds the popups and dialogs before any click can need them. It then selects tab 1 and
     * calls refreshSortData, so the groups tab is shown and loaded at start.
     */
    fun init() {
        initTopListPopup();
        initRecycleView(recNewFriend)
        initRecycleView(recGroup)
        tabTop.setData(arrayOf("新朋友", "分组", "群组"))
        tabTop.setItemSelected(1)
        refreshSortData();
        // Tab clicks route index 0, 1 and 2 to the three tab setters; any other index is ignored.
        tabTop.setOnItemClickListener(object : CustomTabTitle.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                when (index) {
                    0 -> setNewFriends()
                    1 -> setSortData()
                    2 -> setChatGroups()
                }
            }
        })

        initEditNameDlg();
        initSearch()
        // The watcher ignores empty text, so clearing the box leaves the last results in
        // rec_search.
        mysearchbar.init(rec_search, object : SimpleSearchBar.SearchBarWathcer() {
            override fun _onTextChanged(text: String?) {
                if (StringUtils.isEmpty(text)) {
                    return
                }
                searchContact(text!!);
            }
        })
    }

    /**
     * Only the top-bar right view is handled; the add menu grows from its centre and prefers to
     * open above topTarget.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.topbar_right_view -> {
                mListPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                mListPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                mListPopup?.show(topTarget!!)
            }
        }
    }

    /**
     * The overridden layout manager gives each item full width and wrapped height by default, and
     * every list set up here gets an 8-unit spacing decoration.
     */
    private fun initRecycleView(recycleView: RecyclerView) {
        val manager: LinearLayoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.layoutManager = manager
        recycleView.addItemDecoration(LinearSpacesItemDecoration(8))
    }

    /**
     * Clears the cached requests so setNewFriends fetches them again, then shows or hides the
     * new-contact mark on the main activity through App.
     */
    fun refreshNewFriends(isShowRedMark: Boolean) {
        lsNewFriends = ArrayList<ContactPY>();
        setNewFriends();
        App.app?.mainActivity?.showNewContactMark(isShowRedMark);
    }

    /**
     * Switches to the first tab; it fetches only when nothing is cached, so switching back and
     * forth doesn't repeat the request.
     */
    private fun setNewFriends() {
        CurTab = ShowTab.NEW_FRIENDS
        tabTop.setItemSelected(0)
        sortLayout.visibility = View.GONE
        recNewFriend.visibility = View.VISIBLE
        recGroup.visibility = View.GONE
        if (lsNewFriends.size == 0) {
            getNewFriends();
        }
    }

    /**
     * On success the response is parsed as a ContactPY list and a fresh adapter is set. The row
     * handlers index into lsNewFriends, so the list and adapter must stay in step.
     */
    private fun getNewFriends() {
        val map: MutableMap<String, String> = java.util.HashMap()
        ZWAsyncHttpClient.get(context, comm.API_GET_NEW_CONTACTS, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                ToastUtils.hideTip()
                lsNewFriends = FastjsonHelper.deserializeList(res, ContactPY::class.java)
                newFriAdapter = NewContactAdapter(context, lsNewFriends as ArrayList<Any>?)
                recNewFriend.adapter = newFriAdapter
                // Agree opens UserInfoActivity for a result, passing the request's type, friendId
                // as a string and its validation content for that row.
                newFriAdapter?.setOnAgreeClickListener(object : NewContactAdapter.OnAgreeClickListener {
                    override fun OnAgreeClick(index: Int) {
                        val intent = Intent(context, UserInfoActivity::class.java);
                        intent.putExtra("addtype", lsNewFriends[index].type)
                        intent.putExtra("friend_id", lsNewFriends[index].friendId.toString())
                        intent.putExtra("add_validation_msg", lsNewFriends[index].content)
                        startActivityForResult(intent, CODE_AGREE);
                    }
                })

                newFriAdapter?.setOnRefuseClickListener(object : NewContactAdapter.OnRefuseClickListener {
                    override fun OnRefuseClick(index: Int) {
                        val id = lsNewFriends[index].friendId
                        showRefuseApplyDialog(id)
                    }
                })
            }

            // The adapter is rebuilt from the current list, which was empty when the request
            // started, so the tab still gets an adapter after a failed load.
            override fun OnFailure(code: Int, res: String) {
                com.blankj.utilcode.util.ToastUtils.cancel()
                newFriAdapter = NewContactAdapter(context, lsNewFriends as ArrayList<Any>)
                recNewFriend.adapter = newFriAdapter
            }
        })
    }

    /**
     * Returns early while an earlier refusal dialog is still showing, so repeated taps don't stack
     * dialogs.
     */
    fun showRefuseApplyDialog(id: String) {
        if (refuseApply != null) {
            if (refuseApply?.isShowing!!) {
                return
            }
        }

        // The dialog is built on whatever activity is on top, and is skipped when there is none or
        // it is finishing.
        val activity: Activity? = ActivityUtils.getTopActivity()
        if (null == activity || activity.isFinishing) {
            return;
        }
        refuseApply = QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("提示")
            .setCancelable(false)
            .setMessage("拒绝好友的申请？")
            .addAction(
                "取消",
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                    }
                })
            .addAction(
                "确定",
                object : QMUIDialogAction.ActionListener {
                    // Only the confirm action sends the refusal, using the id captured when the
                    // dialog was built; the dialog cannot be cancelled from outside.
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        refuseUserApply(id)
                    }
                }).create(DialogHelper.mCurrentDialogStyle)
        refuseApply?.show()
    }

    /**
     * Sends the refusal request; neither callback changes the list or shows a result, and a
     * failure only cancels any showing toast.
     */
    fun refuseUserApply(id: String) {
        val map: MutableMap<String, String> = java.util.HashMap()
        // The applicant's friendId is sent under the key "id", with type 11 (refuse).
        map["id"] = id
        map["type"] = comm.CHAT_MSG_TYPE_REFUSE_USER_APPLY.toString()
        ZWAsyncHttpClient.get(context, comm.API_USER_ADD_APPLY, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
            }

            override fun OnFailure(code: Int, res: String) {
                com.blankj.utilcode.util.ToastUtils.cancel()
            }
        })
    }

    /**
     * Empties lsSort and the layout so setSortData has to fetch again; any exception thrown here
     * is caught and dropped.
     */
    fun refreshSortData() {
        lsSort = ArrayList<SortParent>()
        try {
            sortLayout.removeAllViews()
            setSortData();
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Shows the groups tab and fetches only when lsSort is null or empty.
     */
    fun setSortData() {
        CurTab = ShowTab.SORT
        tabTop.setItemSelected(1)
        sortLayout.visibility = View.VISIBLE
        recNewFriend.visibility = View.GONE
        recGroup.visibility = View.GONE
        if (lsSort == null || lsSort?.size == 0) {
            getSortData();
        }
    }

    /**
     * lsSort is emptied before the request, and on success it is replaced by the parsed list; a
     * null result stops before rendering, and a failure changes nothing.
     */
    fun getSortData() {
        lsSort = ArrayList()
        val map: MutableMap<String, String> = java.util.HashMap()
        ZWAsyncHttpClient.get(context, comm.API_GET_MY_SORT, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                lsSort = FastjsonHelper.deserializeList(res, SortParent::class.java)
                if (lsSort == null) {
                    return
                }
                renderSort();
                saveSort2DB();
            }

            override fun OnFailure(code: Int, res: String) {
            }
        })
    }

    /**
     * Installs the renderer and the expand and collapse listeners, then fills the layout through
     * setSortSection.
     */
    private fun renderSort() {
        sortLayout.removeAllViews()
        //set renderer
        sortLayout.setRenderer(object : ExpandableLayout.Renderer<SortParent, SortChild> {
            override fun renderParent(
                view: View, model: SortParent, isExpanded: Boolean, parentPosition: Int
            ) {
                val tvSortName: TextView = view.findViewById<TextView>(R.id.tvParent)
                tvSortName.text = model.name
                // Child count comes from the group's sort list; a null list shows 0.
                view.findViewById<TextView>(R.id.tvNum).text = ((model.sort?.size ?: 0).toString())
                view.findViewById<View>(R.id.arrow)
                    .setBackgroundResource(if (isExpanded) R.mipmap.arrow_up else R.mipmap.arrow_down)

                // Each long press rebuilds mSortPopup for this group's name and position, then
                // shows it above the row.
                view.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(p0: View?): Boolean {
                        val sortName = tvSortName.text?.toString() ?: "";
                        initSortPopup(sortName, parentPosition)
                        mSortPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
                        mSortPopup?.setPreferredDirection(QMUIPopup.DIRECTION_TOP)
                        mSortPopup?.show(view)
                        return true;
                    }
                })
            }

            override fun renderChild(
                view: View,
                model: SortChild,
                parentPosition: Int,
                childPosition: Int
            ) {
                // The nickname wins when it is not empty; otherwise the username is shown.
                var nickName = model.username;
                if (!StringUtils.isEmpty(model.nickname)) {
                    nickName = model.nickname
                }

                val tvName = view.findViewById<TextView>(R.id.tv_name);
                tvName.text = (nickName)
                // The avatar is loaded only when it is non-null, with the default photo as the
                // placeholder.
                if (model.avatar != null) {
                    GlideUtils.loadCircleImg(
                        context,
                        model.avatar as Any,
                        view.findViewById<QMUIRadiusImageView>(R.id.img_photo),
                        R.mipmap.icon_default_photo
                    )
                }
                // Tapping a member opens UserInfoActivity in send-message mode with the member's
                // friend_id and group_id as strings.
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val intent = Intent(context, UserInfoActivity::class.java);
                        intent.putExtra("from", comm.USER_INFO_UI_TYPE_SEND_MSG)
                        intent.putExtra("friend_id", model.friend_id.toString())
                        intent.putExtra("group_id", model.group_id.toString())
                        startActivity(intent)
                    }
                })

            }
        })
        setSortSection();
        // The arrow is also updated here, because renderParent sets it only when the row is drawn.
        sortLayout.setExpandListener(object : ExpandCollapseListener.ExpandListener<SortParent> {
            override fun onExpanded(pos: Int, parent: SortParent, view: View) {
                view.findViewById<View>(R.id.arrow)
                    .setBackgroundResource(R.mipmap.arrow_up)
            }
        })
        sortLayout.setCollapseListener(object : ExpandCollapseListener.CollapseListener<SortParent> {
            override fun onCollapsed(pos: Int, parent: SortParent, view: View) {
                view.findViewById<View>(R.id.arrow)
                    .setBackgroundResource(R.mipmap.arrow_down)
            }
        })
    }

    /**
     * Clears the old sections and returns with none when there are no groups; any exception is
     * caught and dropped.
     */
    fun setSortSection() {
        try {
            if (sortLayout.sections != null) {
                sortLayout.sections.clear();
            }
            if (lsSort == null || lsSort!!.size == 0) {
                return;
            }

            //黑名单放最后面
            var blackIndex = 0;
            // Moves a group named 黑名单 to the end by swapping it with the last item of lsSort
            // itself; for [A, 黑名单, B] the swap of indices 1 and 2 gives [A, B, 黑名单].
            for (i in 0..lsSort!!.size - 1) {
                if (lsSort!![i].name == "黑名单") {
                    blackIndex = i;
                    Collections.swap(lsSort, blackIndex, lsSort!!.size - 1)
                }
            }

            // Sections are added in lsSort order, all expanded, so a parent's position lines up
            // with its index in lsSort, which editSort and deleteSort use to find sort_id.
            lsSort!!.forEach { parent: SortParent ->
                val section: Section<SortParent, SortChild> = Section<SortParent, SortChild>()
                section.parent = parent;
                parent.sort?.forEach { child: SortChild ->
                    section.children.add(child);
                }
                section.expanded = true;
                sortLayout.addSection(section);
            }
        } catch (e: Exception) {
            e.stackTrace.toString()
        }
    }

    /**
     * A new 150×120dp popup is built on each long press, so its listener captures this group's
     * name and position.
     */
    fun initSortPopup(sortName: String, position: Int) {
        // 创建数据
        val items = arrayOf("重命名", "删除")
        // 创建ListPopupWindow
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(context, R.layout.simple_list_item, items)
        mSortPopup = QMUIListPopup(getContext()!!, QMUIPopup.DIRECTION_NONE, adapter)

        mSortPopup!!.create(
            QMUIDisplayHelper.dp2px(getContext()!!, 150),  // 宽度
            QMUIDisplayHelper.dp2px(getContext()!!, 120),  // 高度

            AdapterView.OnItemClickListener { parent, view, index, id ->
                when (index) {
                    // Rename preloads the shared dialog with the current name and stores the
                    // position for initEditNameDlg's confirm handler.
                    0 -> {
                        sortNameDlg?.setInput(sortName)
                        sortNameDlg?.setParam1(position);
                        sortNameDlg?.show()
                    }

                    1 -> {
                        showDeleteSortDlg(sortName, position);
                    }
                }

                // The popup closes after either choice.
                mSortPopup!!.dismiss()
            }
        )

        mSortPopup!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {}
        })
    }

    /**
     * Non-cancellable confirmation. The confirm listener names its own parameter i, so the outer
     * group index is the one passed to deleteSort.
     */
    private fun showDeleteSortDlg(sortName: String, index: Int) {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("提示")
            .setCancelable(false)
            .setMessage("确认删除 $sortName 组？")
            .addAction("取消",
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                    }
                }).addAction("确定",
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, i: Int) {
                        dialog.dismiss()
                        deleteSort(sortName, index)
                    }
                }).create(DialogHelper.mCurrentDialogStyle)
            .show()
    }

    /**
     * Sends the new name, plus the sort_id of lsSort at index when index is zero or more; a
     * negative index sends only the name. A loading tip shows during the request, both outcomes
     * hide it, and success reloads all groups through refreshSortData.
     */
    private fun editSort(sortName: String, index: Int) {
        val map: MutableMap<String, String> = java.util.HashMap()
        map["name"] = sortName
        if (index >= 0) {
            map["sort_id"] = lsSort?.get(index)?.sort_id.toString();
        }
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.get(context, comm.API_EDIT_SORT, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {

                ToastUtils.hideTip()
                refreshSortData();
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    /**
     * Looks up sort_id by index in lsSort, so the index must still match the rendered list.
     * sortName is not sent; success reloads the groups and both outcomes hide the loading tip.
     */
    private fun deleteSort(sortName: String, index: Int) {
        val map: MutableMap<String, String> = java.util.HashMap()
        map["sort_id"] = lsSort?.get(index)?.sort_id.toString();
        ToastUtils.showLoading("请稍后...")
        ZWAsyncHttpClient.get(context, comm.API_DELETE_SORT, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {

                ToastUtils.hideTip()
                refreshSortData();
            }

            override fun OnFailure(code: Int, res: String) {
                ToastUtils.hideTip()
            }
        })
    }

    /**
     * The close listener acts only on confirm. Empty input and names longer than 10 characters
     * show a tip and leave the dialog open, so a 10-character name passes and an 11-character one
     * is rejected. A valid name closes the dialog and goes to editSort with the stored index.
     */
    private fun initEditNameDlg() {
        sortNameDlg =
            CustomInputDlg(
                context,
                R.style.BottomDialogStyle,
                "编辑组名"
            )
        sortNameDlg?.setOnCloseListener(object : CustomInputDlg.OnCloseListener {
            override fun onClick(dialog: Dialog?, input: String?, confirm: Boolean) {
                if (confirm) {
                    if (StringUtils.isEmpty(input)) {
                        ToastUtils.showInfoTip("不能为空");
                        return
                    } else if (input?.length!! > 10) {
                        ToastUtils.showInfoTip("组名不能超过10字");
                        return
                    }
                    sortNameDlg?.dismiss()
                    val index: Int = sortNameDlg?.getParam1()!!
                    editSort(input!!, index)
                }
            }
        })
    }

    /**
     * Empties the cached group chats so setChatGroups fetches them again.
     */
    fun refreshChatGroups() {
        lsChatGroups = ArrayList<ChatGroup>()
        setChatGroups()
    }

    /**
     * Shows the group-chat tab and fetches only when nothing is cached.
     */
    private fun setChatGroups() {
        CurTab = ShowTab.GROUP
        tabTop.setItemSelected(2)
        sortLayout.visibility = View.GONE
        recNewFriend.visibility = View.GONE
        recGroup.visibility = View.VISIBLE
        if (lsChatGroups.size == 0) {
            getChatGroups()
        }
    }

    /**
     * On success the parsed list goes through chatGroups2DB before the adapter is built. On
     * failure the adapter is rebuilt from the current list, which was empty when the request
     * started.
     */
    private fun getChatGroups() {
        val map: MutableMap<String, String> = java.util.HashMap()
        ZWAsyncHttpClient.get(context, comm.API_GET_MY_CHAT_GROUP, map, object : HttpCallback {
            override fun OnSuccess(code: Int, res: String) {
                lsChatGroups = FastjsonHelper.deserializeList(res, ChatGroup::class.java)

                chatGroups2DB();

                chatGroupAdapter = ChatGroupAdapter(context, lsChatGroups as ArrayList<Any>?)
                recGroup.adapter = chatGroupAdapter
                // A click opens ChatActivity with the group's id, name, avatar (an empty string
                // when null) and its status as the chat type.
                chatGroupAdapter?.setOnItemClickListener(object : ChatGroupAdapter.OnItemClickListener {
                    override fun OnItemClick(index: Int) {
                        val intent = Intent(context, ChatActivity::class.java);
                        intent.putExtra("group_id", lsChatGroups[index].group_id.toString())
                        intent.putExtra("friend_name", lsChatGroups[index].name)
                        intent.putExtra(
                            "friend_photo",
                            if (lsChatGroups[index].avatar == null) "" else lsChatGroups[index].avatar
                        );
                        intent.putExtra("chat_type", lsChatGroups[index].status)
                        ActivityUtils.startActivity(intent)
                    }
                })
            }

            override fun OnFailure(code: Int, res: String) {
                com.blankj.utilcode.util.ToastUtils.cancel()
                chatGroupAdapter = ChatGroupAdapter(context, lsChatGroups as ArrayList<Any>?)
                recGroup.adapter = chatGroupAdapter
            }
        })
    }

    /**
     * Calls ChatGroupManager.insert once per fetched group, in list order.
     */
    fun chatGroups2DB() {
        lsChatGroups.forEach {
            ChatGroupManager.insert(it);
        }
    }


    private fun saveSort2DB() {
    }

    /**
     * Builds the add menu only once; later calls do nothing because mListPopup is already set.
     */
    private fun initTopListPopup() {
        if (mListPopup == null) {
            val menus: Array<MainMenu> = arrayOf(
                MainMenu(R.drawable.add_contact_img_selector, "添加朋友"),
                MainMenu(R.drawable.add_group_img_selector, "发起群聊"),
                MainMenu(R.drawable.scan_qr_img_selector, "扫一扫")
            )

            // 创建ListPopupWindow
            val adapter: MainTopPopupAdapter = MainTopPopupAdapter(context, menus)
            mListPopup = QMUIListPopup(getContext()!!, QMUIPopup.DIRECTION_NONE, adapter)

            mListPopup!!.create(
                QMUIDisplayHelper.dp2px(getContext()!!, 150),  // 宽度
                QMUIDisplayHelper.dp2px(getContext()!!, 200),  // 高度

                AdapterView.OnItemClickListener { parent, view, index, id ->
                    when (index) {
                        0 -> {
                            val intent: Intent = Intent(context, SearchUserActivity::class.java)
                            startActivity(intent)
                        }

                        // Opens group creation in CREATE mode, with users_id set to a serialized
                        // one-item array holding the stored USER_ID.
                        1 -> {
                            val intent: Intent = Intent(context, AddGroupMemberActivity::class.java)
                            intent.putExtra("type", AddGroupMemberActivity.SelectType.CREATE)
                            intent.putExtra(
                                "users_id",
                                FastjsonHelper.serialize(arrayOf(
                                        SharedPreferenceUtils.getParam(
                                            context,
                                            SharedPreferenceUtils.USER_ID
                                        )
                                    )))
                            context.startActivity(intent)
                        }

                        // The scanner is started from the host activity with
                        // MainActivity.REQUEST_QR_CODE, so its result goes to the activity, not to
                        // this fragment.
                        2 -> {
                            //实例化扫码
                            val scannerIntent = Intent(context, QrCodeActivity::class.java)
                            //开始扫码
                            context.startActivityForResult(scannerIntent, MainActivity.REQUEST_QR_CODE)
                        }
                    }

                    mListPopup!!.dismiss()
                }
            )

            mListPopup!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {}
            })
        }
    }

    /**
     * Gives the search list a layout manager with full-width, wrapped-height items; init calls
     * this before the search bar is bound to rec_search.
     */
    fun initSearch() {
        searchManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        rec_search.layoutManager = searchManager
    }

    /**
     * On each text change, copies ContactManager's matches into a fresh searchData and sets a new
     * adapter over it. A click opens UserInfoActivity in send-message mode with that contact's
     * friend and group ids.
     */
    fun searchContact(searchStr: String) {
        searchData = ArrayList<Contact>();

        val searchResult = ContactManager.getContactsByKey(searchStr) as MutableList<Contact>;
        searchResult.forEach {
            searchData.add(it);
        }

        searchAdapter = ContactAdapter(context, searchData as ArrayList<Any>)
        rec_search.adapter = searchAdapter
        searchAdapter?.setOnItemClickListener(object : ContactAdapter.OnItemClickListener {
            override fun OnItemClick(index: Int) {
                val intent = Intent(context, UserInfoActivity::class.java);
                intent.putExtra("from", comm.USER_INFO_UI_TYPE_SEND_MSG)
                intent.putExtra("friend_id", searchData[index].friend_id.toString())
                intent.putExtra("group_id", searchData[index].group_id.toString())
                startActivity(intent)
            }
        })
    }
}
