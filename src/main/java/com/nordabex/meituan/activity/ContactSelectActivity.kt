/*
 * Lets the user pick a stored contact for one of three purposes, chosen by the "type" extra:
 * sending a contact card, forwarding a chat message, or sending a goods item. Contacts are read
 * from ContactManager and converted from Contact to ContactPY by a JSON round trip through
 * FastjsonHelper. They are then shown in a list whose item clicks open the confirmation dialog for
 * that type. Confirming a card or a forward returns the choice to the caller through setResult,
 * while confirming goods starts ChatActivity with a prepared ChatMsg. A second list is refilled on
 * each non-empty search text, and tapping one of its rows opens UserInfoActivity instead of a
 * dialog.
 */
package com.nordabex.meituan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.ckfree.common.SimpleSearchBar
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.ContactAdapter
import com.nordabex.meituan.base.BaseActivity
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.greendao.ContactManager
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.model.ContactPY
import com.nordabex.meituan.model.Goods
import com.nordabex.meituan.utils.DialogHelper
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.ToastUtils

class ContactSelectActivity : BaseActivity() {
    /**
     * Read from the "type" extra in init and compared with the comm constants in the list click
     * listener. Any other value, including the default 0 if no constant equals it, makes list
     * clicks do nothing.
     */
    private var SELECT_TYPE = 0
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBarLayout
    /**
     * The anonymous subclass overrides the default layout params so each row spans the full width
     * and wraps its height.
     */
    lateinit var layoutManager: LinearLayoutManager
    @BindView(R.id.recycleView)
    lateinit
    var recycleView: RecyclerView
    private lateinit var mAdapter: ContactAdapter
    @BindView(R.id.mysearchbar)
    lateinit
    var mysearchbar: SimpleSearchBar
    private lateinit var searchAdapter: ContactAdapter
    lateinit var searchManager: LinearLayoutManager
    @BindView(R.id.rec_search)
    lateinit
    var rec_search: RecyclerView
    /**
     * Replaced on every getDatas call. The adapter is built on this same list, so a click index
     * from the adapter points at the right ContactPY here.
     */
    var mData: ArrayList<ContactPY> = ArrayList()
    /**
     * Holds the current search results. It is rebuilt on each search and shares its object with
     * searchAdapter, so click indexes line up with it.
     */
    var searchData: ArrayList<ContactPY> = ArrayList()
    private lateinit var context: Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_contact_select)
        ButterKnife.bind(context)
        initTopBar()
        init()
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.setTitle("选择好友")
    }

    private fun init() {
        // Falls back to 0 when the caller passed no "type" extra.
        SELECT_TYPE = intent.getIntExtra("type", 0)
        layoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        recycleView.layoutManager = layoutManager
        // The main list is filled before the search list is set up. The search bar is handed
        // rec_search so it can show that list while searching.
        setData()
        initSearch()
        mysearchbar.init(
            rec_search,
            object : SimpleSearchBar.SearchBarWathcer() {
                // Null or empty text returns early. No new search runs, so the search list keeps
                // whatever results it showed last.
                override fun _onTextChanged(p0: String?) {
                    if (StringUtils.isEmpty(p0)) {
                        return
                    }
                    searchContact(p0!!)
                }
            })
    }

    fun setData() {
        getDatas()
    }

    /**
     * Serializing the List<Contact> to JSON and reading it back as ContactPY copies the fields
     * whose JSON names match into new ContactPY objects. The list is cast to ArrayList<Any> so
     * ContactAdapter can take it.
     */
    fun getDatas() {
        mData = ArrayList<ContactPY>()
        val contacts = ContactManager.getAllContact()
        val allContact = FastjsonHelper.deserializeList(
            FastjsonHelper.serialize<List<Contact>>(
                contacts
            ), ContactPY::class.java
        )
        mData.addAll(allContact)
        mAdapter = ContactAdapter(context, mData as ArrayList<Any>)
        recycleView.setAdapter(mAdapter)
        mAdapter.setOnItemClickListener { index ->
            if (SELECT_TYPE == comm.SELECT_USER_MSG_TYPE_CARD) {
                showSelectCardDialog(mData[index])
            } else if (SELECT_TYPE == comm.SELECT_USER_MSG_TYPE_FORWARD) {
                // For the forward type, the caller must pass a ChatMsg under "msg". The goods
                // branch below likewise needs a Goods under "goods".
                val msg = intent.getSerializableExtra("msg") as ChatMsg
                showForwardDialog(mData[index], msg)
            } else if (SELECT_TYPE == comm.SELECT_USER_MSG_TYPE_GOODS) {
                val goods = intent.getSerializableExtra("goods") as Goods
                showSelectGoodsDialog(mData[index], goods)
            }
        }
    }

    fun showSelectCardDialog(contact: ContactPY) {
        // The dialog is built on whatever activity is on top. If there is none, or it is
        // finishing, nothing is shown. Cancel only dismisses the dialog and leaves this screen
        // open, so the user can pick again.
        val top = ActivityUtils.getTopActivity()
        if (null != top && !top.isFinishing) {
            val mCustomDialog =
                QMUIDialog.CustomDialogBuilder(top).setLayout(R.layout.dlg_custom_user_card)
                    .setTitle("发送给：" + intent.getStringExtra("chatUser")).setCancelable(false)
                    .addAction(
                        "取消"
                    ) { mDialog, index -> mDialog.dismiss() }.addAction("确定", object :
                        QMUIDialogAction.ActionListener {
                        override fun onClick(mDialog: QMUIDialog?, index: Int) {
                            mDialog!!.dismiss()
                            val intent = Intent()
                            // The contact goes back to the caller as a JSON string under
                            // "contact", not as a Serializable.
                            intent.putExtra(
                                "contact",
                                FastjsonHelper.serialize(contact)
                            )
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    }).create(DialogHelper.mCurrentDialogStyle)
            // These views are looked up after create(). The card layout must contain all three
            // ids, because the !! throws if any is missing.
            val photo = mCustomDialog.findViewById<QMUIRadiusImageView>(R.id.img_photo)!!
            val name = mCustomDialog.findViewById<TextView>(R.id.tv_name)!!
            val name2 = mCustomDialog.findViewById<TextView>(R.id.tv_name_sub)!!
            name.text = contact.nickname
            name2.text = contact.nickname
            // With a null headimgurl no image load is started, so the view keeps whatever the
            // layout gives it.
            if (contact.headimgurl != null)
                GlideUtils.loadCircleImg(context, contact.headimgurl, photo, R.mipmap.icon_default_photo)
            mCustomDialog.show()
        }
    }

    /**
     * 转发给对方
     */
    fun showForwardDialog(contact: ContactPY, msg: ChatMsg) {
        // The message is given the chosen contact's group and the current user's id before the
        // dialog opens. On confirm, the ChatMsg returned under "msg" already carries both.
        msg.group_id = contact.group_id
        msg.send_user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        val top = ActivityUtils.getTopActivity()
        if (null != top && !top.isFinishing) {
            val mCustomDialog =
                QMUIDialog.CustomDialogBuilder(top).setLayout(R.layout.dlg_custom_forward)
                    .setTitle("转发给：").setCancelable(false)
                    .addAction(
                        "取消"
                    ) { mDialog, index -> mDialog.dismiss() }.addAction("确定", object :
                        QMUIDialogAction.ActionListener {
                        override fun onClick(mDialog: QMUIDialog?, index: Int) {
                            mDialog!!.dismiss()
                            val intent = Intent()
                            intent.putExtra("msg", msg)
                            // friendId is passed as a string, whatever its type on ContactPY.
                            intent.putExtra("friend_id", contact.friendId.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }).create(DialogHelper.mCurrentDialogStyle)
            val photo = mCustomDialog.findViewById<QMUIRadiusImageView>(R.id.img_photo)!!
            val name = mCustomDialog.findViewById<TextView>(R.id.tv_name)!!
            name.text = contact.nickname
            if (contact.headimgurl != null)
                GlideUtils.loadCircleImg(context, contact.headimgurl, photo, R.mipmap.icon_default_photo)
            mCustomDialog.show()

        }
    }

    /**
     * 转发商品
     */
    fun showSelectGoodsDialog(contact: ContactPY, goods: Goods) {
        // Defaults to 0 when absent. It is stored in the goods payload as "quanType".
        val type = intent.getIntExtra("circleType", 0)
        //发给当前选中用户
        val map = HashMap<String, String> ()
        val id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        map["id"] = goods.id
        map["imgurl"] = goods.imgurl
        map["name"] = goods.name
        map["money"] = goods.money.toString()
        map["userId"] = id
        map["quanType"] = type.toString()
        val mMsg = ChatMsg()
        mMsg.group_id = contact.group_id
        mMsg.send_user_id = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID)
        mMsg.content = FastjsonHelper.serialize(map)
        mMsg.type = comm.CHAT_MSG_TYPE_UPDATE_CHAT_GOODS
        // Falls back to nickname when friendNickname is empty. For example, friendNickname "" and
        // nickname "A" give receiver "A".
        mMsg.receiver = if (StringUtils.isEmpty(contact.friendNickname)) contact.nickname else contact.friendNickname
        mMsg.receiverId = contact.friendId.toInt()
        val top = ActivityUtils.getTopActivity()
        if (null != top && !top.isFinishing) {
            val mCustomDialog =
                QMUIDialog.CustomDialogBuilder(top).setLayout(R.layout.dlg_custom_forward)
                    .setTitle("发送商品给：").setCancelable(false)
                    .addAction(
                        "取消"
                    ) { mDialog, index -> mDialog.dismiss() }.addAction("确定", object :
                        QMUIDialogAction.ActionListener {
                        override fun onClick(mDialog: QMUIDialog?, index: Int) {
                            mDialog!!.dismiss()
                            val intent = Intent(context, ChatActivity::class.java)
                            // The check runs only after confirm, once the dialog is already
                            // dismissed. On failure it shows a tip, writes a log entry and returns
                            // without finishing, so the picker stays open.
                            if (StringUtils.isEmpty(mMsg.group_id?.toString())
                                || StringUtils.isEmpty(mMsg.receiver)
                            ) {
                                ToastUtils.showInfoTip("信息有误，请重新打开")
                                LogUtils.file(LogUtils.E, "信息有误，请重新打开")
                                return
                            }
                            // These extra keys, "frind_id" spelled as it is here, are what
                            // ChatActivity is handed. Renaming any of them changes what that
                            // screen receives.
                            intent.putExtra("group_id", mMsg.group_id?.toString())
                            intent.putExtra("frind_id", mMsg.receiverId.toString())
                            intent.putExtra("friend_name", mMsg.receiver)
                            // A null headimgurl gives an empty string. Otherwise the URL's string
                            // form is sent.
                            intent.putExtra("friend_photo", if (null == contact.headimgurl) "" else contact.headimgurl?.toString() + "")
                            intent.putExtra("chat_type", comm.GROUP_TYPE_CHAT_PRIVATE)
                            intent.putExtra("msg", mMsg)
                            ActivityUtils.startActivity(intent)
                            // Finishing after the start takes this picker off the back stack, so
                            // going back from the chat does not return here.
                            finish()
                        }
                    }).create(DialogHelper.mCurrentDialogStyle)
            val photo = mCustomDialog.findViewById<QMUIRadiusImageView>(R.id.img_photo)!!
            val name = mCustomDialog.findViewById<TextView>(R.id.tv_name)!!
            name.text = contact.nickname
            if (contact.headimgurl != null)
                GlideUtils.loadCircleImg(context, contact.headimgurl, photo, R.mipmap.icon_default_photo)
            mCustomDialog.show()
        }
    }

    /**
     * Same full-width, wrap-height row layout as the main list, applied to the search results
     * list.
     */
    fun initSearch() {
        searchManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        rec_search.layoutManager = searchManager
    }

    /**
     * Called for each non-empty text change. Each call queries ContactManager by key, converts the
     * rows through the same JSON round trip, and installs a fresh adapter. Search clicks ignore
     * SELECT_TYPE and always open UserInfoActivity with "from" set to 1, passing friend_id and
     * group_id as strings.
     */
    fun searchContact(searchStr: String) {
        searchData = ArrayList()
        val list = FastjsonHelper.deserializeList(FastjsonHelper.serialize<List<Contact>>(ContactManager.getContactsByKey(searchStr)), ContactPY::class.java)
        for (py in list) {
            searchData.add(py)
        }
        searchAdapter = ContactAdapter(context!!, searchData as ArrayList<Any>)
        rec_search.setAdapter(searchAdapter)
        searchAdapter.setOnItemClickListener { index ->
            val intent = Intent(context, UserInfoActivity::class.java)
            intent.putExtra("from", 1)
            intent.putExtra("friend_id", searchData[index].friendId.toString())
            intent.putExtra("group_id", searchData[index].group_id.toString())
            startActivity(intent)
        }
    }
}
