/*
 * Binds a list of chat messages to RecyclerView rows: received and sent bubbles, timestamp rows
 * and system-notice rows. getItemViewType picks the row kind from the message type and by
 * comparing the sender id with the user id stored in SharedPreferenceUtils. onCreateViewHolder
 * inflates a matching layout, and onBindViewHolder hides every content block before showing the
 * one for the message type. It then sets the send-status indicators and wires clicks to optional
 * listeners, each of which is set from outside through its own setter. getImgs builds the picture
 * list for a viewer, and voice rows start a download whose local path is saved back through the
 * app's message DAO.
 */
package com.nordabex.meituan.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.nordabex.meituan.App
import com.nordabex.meituan.R
import com.nordabex.meituan.comm.comm
import com.nordabex.meituan.http.FileHelper
import com.nordabex.meituan.map.MapManager
import com.nordabex.meituan.model.ChatMsg
import com.nordabex.meituan.model.Contact
import com.nordabex.meituan.model.Goods
import com.nordabex.meituan.model.Location
import com.nordabex.meituan.model.UserInfo
import com.nordabex.meituan.redpackage.RedPackage
import com.nordabex.meituan.redpackage.RedPackageManager
import com.nordabex.meituan.transfer.TranferManager
import com.nordabex.meituan.transfer.Transfer
import com.nordabex.meituan.utils.FastjsonHelper
import com.nordabex.meituan.utils.GlideUtils
import com.nordabex.meituan.utils.GsonUtil
import com.nordabex.meituan.utils.ImgUtils
import com.nordabex.meituan.utils.SharedPreferenceUtils
import com.nordabex.meituan.utils.TimeUtils
import com.nordabex.meituan.view.httptext.HttpTextView

/**
 * Holds the activity used for inflating, image loading and preference reads, and uses the caller's
 * list directly rather than a copy. The list is typed as Any, but each bound row is read as a
 * ChatMsg. friendPhoto is kept so setFrindImg can replace it later.
 */
class ChatAdapter(mActivity: Activity, data: ArrayList<Any>?, friendPhoto: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. RIGHT is 0, which is also the code getItemViewType returns for any item
     * that is not a ChatMsg.
     */
    private var RIGHT = 0
    private var LEFT = 1
    private var TIME = 2
    private var SYSTEM = 3
    /**
     * Holds the last font size parsed from preferences. It is shared by all text rows and
     * overwritten on every text bind.
     */
    private var fontSize = comm.CHAT_FONT_SIZE_NORMAL
    private var activity: Activity? = null
    private var data: ArrayList<Any>? = null
    private var friendPhoto: String
    /**
     * The current user's profile, deserialized once at construction and used only for the avatar
     * on sent rows. It stays as loaded until the adapter is rebuilt.
     */
    private var userInfo: UserInfo? = null
    /**
     * Bounds used to size voice bubbles: the maximum is 70% of the screen width in pixels and the
     * minimum is 28dp converted to pixels.
     */
    private val mMaxIItemWidth: Int
    private val mMinItemWidth: Int

    init {
        this.activity = mActivity
        this.data = data
        this.friendPhoto = friendPhoto
        // Reads the stored user JSON and turns it into a UserInfo with FastjsonHelper. userInfo is
        // nullable, and its reads below use safe calls.
        this.userInfo = FastjsonHelper.deserialize(
            SharedPreferenceUtils.getParam(activity, SharedPreferenceUtils.USER),
            UserInfo::class.java
        )
        // Screen metrics come from the default display. For example, a 1080-pixel-wide screen
        // gives a maximum width of 756 pixels.
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        //最长
        mMaxIItemWidth = (outMetrics.widthPixels * 0.7f).toInt()
        //最小
        mMinItemWidth = SizeUtils.dp2px(28f)
    }

    /**
     * Replaces the stored friend photo value; rows that are already bound are not refreshed by
     * this call.
     */
    fun setFrindImg(friendPhoto: String) {
        this.friendPhoto = friendPhoto
    }


    /**
     * Maps each view type to a layout. LEFT inflates the received layout, TIME and SYSTEM share
     * the time layout and TimeHolder, and any other code falls through to the sent layout. The
     * inflate calls pass a null parent, so the root's layout params are not resolved against the
     * RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var newHolder: RecyclerView.ViewHolder? = null
        if (viewType == LEFT) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_chat_left, null)
            newHolder = MsgHolder(view)
        } else if (viewType == TIME) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_chat_time, null)
            newHolder = TimeHolder(view)
        } else if (viewType == SYSTEM) {//系统消息
            // System notices reuse the timestamp layout. In onBindViewHolder they differ only in
            // showing the raw content instead of a formatted time.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_chat_time, null)
            newHolder = TimeHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_chat_right, null)
            newHolder = MsgHolder(view)
        }
        return newHolder
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * The view type is decided first and the row is prepared for it. Message rows then fall
     * through to one shared section that fills the content block for the message type, sets the
     * send-status views and re-attaches every click listener for the current position. Exceptions
     * inside the try are written to the log file, so a bad row is left partly bound rather than
     * crashing the list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data?.get(position) as ChatMsg
        try {
            val viewType = getItemViewType(position)
            if (viewType == LEFT) {
                // Every content block is hidden first because holders are recycled. Only the block
                // for this message's type is made visible again below.
                hideMsg(holder as MsgHolder)
                val app = App.app
                if (app != null) {
                    // The avatar is set from the callback (the default photo when the contact has
                    // no image URL), unless the row was bound to another sender meanwhile.
                    holder.img_photo.tag = item.send_user_id
                    // Sender info is fetched asynchronously and the callback may run after the
                    // holder has been recycled. The id stored in the photo's tag is compared in
                    // the callback, so a late result for another sender is dropped.
                    app.getChatUserInfo(item.send_user_id, object : App.GetUserCallBack {
                        override fun success(contact: Contact) {
                            if (holder.img_photo.tag == item.send_user_id) {
                                // A contact without an image URL passes an empty string, which
                                // leaves the loader to show the default photo resource.
                                GlideUtils.loadCircleImg(
                                    activity!!,
                                    if (contact.headimgurl != null) contact.headimgurl as Any else "",
                                    holder.img_photo,
                                    R.mipmap.icon_default_photo
                                )
                            }
                        }
                    })
                }
            } else {
                if (viewType == TIME) {
                    // For timestamp rows the content is parsed as a Long and formatted by
                    // TimeUtils. Content that does not parse throws NumberFormatException, which
                    // the outer catch logs.
                    val friendlyTime = TimeUtils.getFriendlyTime(item.content.toLong())
                    (holder as TimeHolder).tv_time.setText(friendlyTime)
                    // Time and system rows return here because they have none of the message views
                    // handled below.
                    return
                }

                if (viewType == SYSTEM) {
                    (holder as TimeHolder).tv_time.setText(item.content)
                    return
                }

                if (viewType == RIGHT) {
                    hideMsg(holder as MsgHolder)
                    // The user's own avatar is loaded only when one is stored. Otherwise the photo
                    // view keeps whatever it already showed.
                    if (!StringUtils.isEmpty(userInfo?.avatar)) {
                        GlideUtils.loadCircleImg(
                            activity!!,
                            userInfo?.avatar as Any,
                            holder.img_photo,
                            R.mipmap.icon_default_photo
                        )
                    }
                }

            }
            //此后只有消息条目
            holder as MsgHolder
            // Only MsgHolder rows get past the returns above. The stored user id is read again
            // here to decide, as a string comparison, whether the other party sent this message.
            val userId = SharedPreferenceUtils.getParam(
                activity,
                SharedPreferenceUtils.USER_ID
            )

            //是否为对方发送的消息
            val isOther = item.send_user_id.toString() != userId
            when (item.type) {
                comm.CHAT_MSG_TYPE_TXT -> {//文字
                    try {
                        // The font size is read from preferences on each bind, so a change applies
                        // as rows are rebound. If the value is missing or not a number, the error
                        // is logged and the text size is left unchanged.
                        fontSize = SharedPreferenceUtils.getParam(
                            activity,
                            SharedPreferenceUtils.CHAT_FONT_SIZE
                        ).toInt()
                        holder.tv_msg.textSize = fontSize.toFloat()
                    } catch (e: Exception) {
                        LogUtils.file(LogUtils.E, "聊天字体大小设置异常:$e")
                    }
                    holder.tv_msg.visibility = View.VISIBLE
                    // setUrlText on the custom HttpTextView is given the raw message content.
                    holder.tv_msg.setUrlText(item.content)
                }
                // The image source is chosen in order: the local path if present; otherwise
                // s_image decoded from base64 as a Bitmap; otherwise the s_image string itself
                // when decoding fails. When both fields are empty, the placeholder Any() is passed
                // to the loader.
                comm.CHAT_MSG_TYPE_IMG -> {
                    holder.img_msg.visibility = View.VISIBLE
                    //优先使用本地
                    var path: Any = Any()
                    if (!StringUtils.isEmpty(item.pathLocal)) {
                        path = item.pathLocal
                    } else {
                        if (!StringUtils.isEmpty(item.s_image)) {
                            var bm = ImgUtils.base64ToBitmap(item.s_image)
                            if (bm != null) {
                                path = bm
                            } else {
                                path = item.s_image
                            }
                        }
                    }
                    // Received and sent images call loadRoundImg with the first two flags swapped
                    // and the last two the same, so the two sides get mirrored rounding options.
                    if (isOther) {
                        GlideUtils.loadRoundImg(
                            activity!!,
                            path,
                            holder.img_msg,
                            false,
                            true,
                            true,
                            true
                        )
                    } else {
                        GlideUtils.loadRoundImg(
                            activity!!,
                            path,
                            holder.img_msg,
                            true,
                            false,
                            true,
                            true
                        )
                    }
                }
                // The video cover comes only from the base64 thumbnail in s_image. If it is empty
                // or fails to decode, img_video is not loaded on this bind.
                comm.CHAT_MSG_TYPE_VIDEO -> {
                    holder.rl_video.visibility = View.VISIBLE
                    //用缩略图作封面
                    var bitmap: Bitmap? = null
                    if (!StringUtils.isEmpty(item.s_image)) {
                        bitmap = ImgUtils.base64ToBitmap(item.s_image)
                    }
                    if (bitmap != null) {
                        if (isOther) {
                            GlideUtils.loadRoundImg(
                                activity!!,
                                bitmap,
                                holder.img_video,
                                false,
                                true,
                                true,
                                true
                            )
                        } else {
                            GlideUtils.loadRoundImg(
                                activity!!,
                                bitmap,
                                holder.img_video,
                                true,
                                false,
                                true,
                                true
                            )
                        }
                    }
                }
                comm.CHAT_MSG_TYPE_VOICE -> {
                    // The label shows the seconds with a trailing quote mark. The bubble width is
                    // the minimum plus (max / 60) × seconds, and the division is done in integers
                    // first. Example: with a max of 756 and 10 seconds, 756 / 60 = 12, so the
                    // width is minWidth + 120 pixels.
                    holder.ll_voice.visibility = View.VISIBLE
                    //设置时长
                    holder.tv_voice.text = Math.round(item.second.toDouble()).toString() + "\""
                    //设置长度
                    holder.tv_voice.layoutParams.width =
                        mMinItemWidth + mMaxIItemWidth / 60 * item.second

                    // Every bind of a voice row starts a download of item.content into the user's
                    // voice folder. On success the message's pathLocal is set and stored through
                    // the DAO.
                    downLoadFile(item.content, comm.CHAT_MSG_TYPE_VOICE, item, position)
                }
                comm.CHAT_MSG_TYPE_FILE -> {
                    holder.ll_file.visibility = View.VISIBLE
                    // Null file name and size fall back to fixed Chinese placeholder labels.
                    holder.tv_file_name.text = item.file_name ?: "文件"
                    holder.tv_file_size.text = item.file_size ?: "未知大小"
                }
                comm.CHAT_MSG_TYPE_UPDATE_CHAT_GOODS -> {
                    holder.ll_goods.visibility = View.VISIBLE
                    // When the goods JSON does not deserialize, a blank Goods with a fixed
                    // "invalid goods" name is shown instead of skipping the row.
                    var goods = FastjsonHelper.deserialize(item.content, Goods::class.java)
                    if (goods == null) {
                        goods = Goods()
                        goods.name = "无效商品"
                    }
                    // imgurl is a comma-separated list, and only the first non-empty entry is used
                    // as the thumbnail. With no entry, the placeholder Any() is passed to the
                    // loader.
                    val list = splitImg(goods.imgurl)
                    var img: Any = Any()
                    if (list.isNotEmpty())
                        img = list[0]
                    if (isOther) {
                        GlideUtils.loadRoundImg(
                            activity!!,
                            img,
                            holder.img_goods,
                            false,
                            true,
                            false,
                            false
                        )
                    } else {
                        GlideUtils.loadRoundImg(
                            activity!!,
                            img,
                            holder.img_goods,
                            true,
                            false,
                            false,
                            false
                        )
                    }
                    holder.tv_goods_name.text = goods.name
                    // The price is shown with a yuan sign prefix followed by goods.money.
                    holder.tv_goods_price.text = "￥" + goods.money
                }
                comm.CHAT_MSG_TYPE_USER_CARD -> {
                    holder.ll_card.visibility = View.VISIBLE
                    // The card payload is parsed with Gson into a Contact. The display name is the
                    // friend nickname when it is set, otherwise the plain nickname.
                    val friend = GsonUtil.gsonToBean(item.content, Contact::class.java)
                    holder.tv_card_name.text = if (StringUtils.isEmpty(friend.friendNickname)) {
                        friend.nickname
                    } else {
                        friend.friendNickname
                    }
                    holder.tv_card_phone.text = "ID:" + friend.friend_id
                    // A card without a head image URL passes null, which leaves the loader to show
                    // the default photo.
                    if (friend.headimgurl != null) {
                        GlideUtils.loadCircleImg(
                            activity!!,
                            if (friend.headimgurl != null) friend.headimgurl as Any else "",
                            holder.img_car_photo,
                            R.mipmap.icon_default_photo
                        )
                    } else {
                        GlideUtils.loadCircleImg(activity!!, null, holder.img_car_photo, R.mipmap.icon_default_photo)
                    }

                }
                comm.CHAT_MSG_TYPE_LOCATION -> {
                    holder.ll_location.visibility = View.VISIBLE
                    // If the location JSON fails to deserialize, this returns from the whole bind.
                    // The send-status views and the click listeners below are then not set for
                    // this row.
                    val location = FastjsonHelper.deserialize(item.content, Location::class.java)
                    if (location == null)
                        return
                    holder.tv_location_name.text = location.name
                    holder.tv_location_addr.text = location.address
                    // The static map value is treated as a String. An empty one becomes 0, which
                    // is passed to the loader in place of an image source.
                    var img: Any = MapManager.getStaticMap(activity, location)
                    if (StringUtils.isEmpty(img as String))
                        img = 0
                    GlideUtils.loadRoundImg(
                        activity!!,
                        img,
                        holder.img_map,
                        false,
                        false,
                        true,
                        true
                    )
                }
                comm.CHAT_MSG_TYPE_REDPACKAGE -> {
                    holder.ll_red_package.visibility = View.VISIBLE
                    // As with locations, an undecodable red package returns from the whole bind
                    // before the status and listener setup.
                    val rp = FastjsonHelper.deserialize(item.content, RedPackage::class.java)
                    if (rp == null)
                        return
                    holder.tv_red_package_title.text = rp.title
                    holder.tv_red_package_status.text =
                        RedPackageManager.getStatusName(item.redPackageStatus)
                    // Any status above zero dims the top part of the bubble to 70% opacity; zero
                    // or less shows it fully opaque.
                    if (item.redPackageStatus > 0) {
                        holder.ll_red_package_top.alpha = 0.7f
                    } else {
                        holder.ll_red_package_top.alpha = 1f
                    }
                }
                comm.CHAT_MSG_TYPE_TRANSFER -> {
                    holder.ll_transfer.visibility = View.VISIBLE
                    // Transfers reuse the message's redPackageStatus field for their status. The
                    // status name comes from TranferManager, and the title shows the amount
                    // followed by the yuan character.
                    val transfer = FastjsonHelper.deserialize(item.content, Transfer::class.java)
                    if (transfer == null)
                        return
                    holder.tv_transfer_title.text = "${transfer.money}元"
                    holder.tv_transfer_status.text =
                        TranferManager.getStatusName(item.redPackageStatus)
                    if (item.redPackageStatus > 0) {
                        holder.ll_transfer_top.alpha = 0.7f
                    } else {
                        holder.ll_transfer_top.alpha = 1f
                    }
                }
            }


            //图片转圈及重发
            when (item.sendStatus) {
                // Sending in progress shows the spinner and hides the warning icon, a failed send
                // shows the warning icon used for resending, and success hides both. Any other
                // status leaves both views as they were.
                comm.SEND_MSG_STATUS_ONGOING -> {
                    holder.pb_compress.visibility = View.VISIBLE
                    holder.img_warn.visibility = View.GONE
                }
                comm.SEND_MSG_STATUS_FAIL -> {
                    holder.pb_compress.visibility = View.GONE
                    holder.img_warn.visibility = View.VISIBLE
                }
                comm.SEND_MSG_STATUS_SUCCESS -> {
                    holder.pb_compress.visibility = View.GONE
                    holder.img_warn.visibility = View.GONE
                }
            }

            //语音按键事件
            holder.ll_voice.setOnClickListener(object : View.OnClickListener {
                // Each listener captures the position and item from this bind, so a click reports
                // the index the row had when it was last bound. Nothing happens when no listener
                // is set.
                override fun onClick(v: View?) {
                    if (onVoiceClickListener != null) {
                        onVoiceClickListener?.OnVoiceClick(
                            position,
                            isOther,
                            holder.img_voice,
                            item.time
                        )
                    }
                }
            })

            //视频事件
            holder.img_video_play.setOnClickListener(object : View.OnClickListener {
                // The play button and the cover image both report the same video click. Null URL
                // or local path are passed on as empty strings.
                override fun onClick(v: View?) {
                    if (onVideoClickListener != null) {
                        onVideoClickListener?.OnVideoClick(
                            position,
                            item.content ?: "",
                            item.pathLocal ?: "",
                            holder.img_video
                        )
                    }
                }
            })


            // Tapping the cover image behaves the same as tapping the play button.
            holder.img_video.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onVideoClickListener != null) {
                        onVideoClickListener?.OnVideoClick(
                            position,
                            item.content ?: "",
                            item.pathLocal ?: "",
                            holder.img_video
                        )
                    }
                }
            })

            //图片事件
            holder.img_msg.setOnClickListener(object : View.OnClickListener {
                // Image clicks pass both the remote content and the local path, so the listener
                // can choose one. getImgs can build the full gallery for it.
                override fun onClick(v: View?) {
                    if (onImgClickListener != null) {
                        onImgClickListener?.OnImgClick(
                            position,
                            item.content ?: "",
                            item.pathLocal ?: "",
                            holder.img_msg
                        )
                    }
                }
            })

            //文件事件
            holder.ll_file.setOnClickListener(object : View.OnClickListener {
                // The file click passes item.content as the URL.
                override fun onClick(v: View?) {
                    if (onFileClickListener != null) {
                        onFileClickListener?.OnFileClick(position, item.content)
                    }
                }
            })

            //名片事件
            holder.ll_card.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onUserCardClickListener != null) {
                        onUserCardClickListener?.OnUserCardClick(position)
                    }
                }
            })

            //复制/删除事件，长按
            setLongClickEvent(holder.tv_msg, position, holder)

            // The same long-click handler is attached to each content view, so copy or delete
            // menus can open from any message type that has one.
            setLongClickEvent(holder.img_msg, position, holder)

            setLongClickEvent(holder.rl_video, position, holder)

            setLongClickEvent(holder.ll_card, position, holder)

            setLongClickEvent(holder.ll_voice, position, holder)

            setLongClickEvent(holder.ll_file, position, holder)

            setLongClickEvent(holder.img_video_play, position, holder)

            //重发事件,小红叹号
            holder.img_warn.setOnClickListener(object : View.OnClickListener {
                // The warning icon is only visible after a failed send, so this resend callback is
                // reachable only in that state.
                override fun onClick(v: View?) {
                    if (onResendClickListener != null) {
                        onResendClickListener?.OnResendClick(position)
                    }
                }
            })

            //头像事件
            holder.img_photo.setOnClickListener(object : View.OnClickListener {
                // The head photo click reports the sender's id along with the row index.
                override fun onClick(v: View?) {
                    if (onHeadPhotoClickListener != null) {
                        onHeadPhotoClickListener?.OnHeadPhotoClick(position, item.send_user_id)
                    }
                }
            })

            //商品
            holder.ll_goods.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onGoodsClickListener != null) {
                        onGoodsClickListener?.OnGoodsClick(position)
                    }
                }
            })

            //红包
            holder.ll_red_package.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onRedPackageClickListener != null) {
                        onRedPackageClickListener?.OnRedPackageClick(position)
                    }
                }
            })

            //转账
            holder.ll_transfer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onTransferClickListener != null) {
                        onTransferClickListener?.OnTransferClick(position)
                    }
                }
            })

            //位置
            holder.ll_location.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onLocationClickListener != null) {
                        onLocationClickListener?.OnLocationClick(position)
                    }
                }
            })
        } catch (e: Exception) {
            LogUtils.file(LogUtils.E, e.stackTrace.contentToString())
        }
    }

    /**
     * The handler always returns true, consuming the long press even when no listener is set. The
     * listener receives the view that was pressed so it can position a menu.
     */
    private fun setLongClickEvent(view: View, position: Int, holder: MsgHolder) {
        view.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener?.OnItemLongClick(
                        position,
                        view
                    )
                }
                return true
            }
        })
    }

    /**
     * Covers every content block that onBindViewHolder can show. The spinner and warning icon are
     * not touched here because the send-status block sets them on each full bind.
     */
    private fun hideMsg(holder: MsgHolder) {
        holder.tv_msg.visibility = View.GONE
        holder.img_msg.visibility = View.GONE
        holder.rl_video.visibility = View.GONE
        holder.ll_voice.visibility = View.GONE
        holder.ll_file.visibility = View.GONE
        holder.ll_card.visibility = View.GONE
        holder.ll_goods.visibility = View.GONE
        holder.ll_red_package.visibility = View.GONE
        holder.ll_transfer.visibility = View.GONE
        holder.ll_location.visibility = View.GONE
    }

    /**
     * The time type maps to TIME, and the system, withdraw and transfer-confirm types all map to
     * SYSTEM. Anything else is LEFT when the sender id, as a string, differs from the stored user
     * id, and RIGHT when it matches. Non-ChatMsg entries return 0, which equals RIGHT.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data?.get(position)
        if (item !is ChatMsg) {
            return 0
        }
        val userId =
            SharedPreferenceUtils.getParam(activity, SharedPreferenceUtils.USER_ID)
        if (item.type == comm.CHAT_MSG_TYPE_TIME) {
            return TIME
        }
        if (item.type == comm.CHAT_MSG_TYPE_SYS) {
            return SYSTEM
        }
        if (item.type == comm.CHAT_MSG_TYPE_WITH_DRAW) {
            return SYSTEM
        }
        if (item.type == comm.CHAT_MSG_TYPE_TRANSFER_CONFIRM) {
            return SYSTEM
        }
        return if (item.send_user_id.toString() != userId) {
            LEFT
        } else {
            RIGHT
        }
    }

    /**
     * Holds every view used by both sent and received layouts, so each id looked up here must
     * exist in both item_chat_left and item_chat_right.
     */
    open class MsgHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var img_photo: QMUIRadiusImageView
        lateinit var tv_msg: HttpTextView
        lateinit var img_msg: ImageView

        lateinit var rl_video: RelativeLayout
        lateinit var img_video: ImageView
        lateinit var rl_mark: RelativeLayout
        lateinit var pb_compress: ProgressBar
        lateinit var img_warn: ImageView

        lateinit var ll_voice: LinearLayout
        lateinit var img_voice: View
        lateinit var img_video_play: ImageView
        lateinit var tv_voice: TextView

        lateinit var ll_file: LinearLayout
        lateinit var tv_file_name: TextView
        lateinit var tv_file_size: TextView

        lateinit var ll_card: LinearLayout
        lateinit var img_car_photo: QMUIRadiusImageView
        lateinit var tv_card_name: TextView
        lateinit var tv_card_phone: TextView

        lateinit var ll_goods: LinearLayout
        lateinit var img_goods: ImageView
        lateinit var tv_goods_name: TextView
        lateinit var tv_goods_price: TextView

        lateinit var ll_red_package: LinearLayout
        lateinit var ll_red_package_top: LinearLayout
        lateinit var tv_red_package_title: TextView
        lateinit var tv_red_package_status: TextView

        lateinit var ll_transfer: LinearLayout
        lateinit var ll_transfer_top: LinearLayout
        lateinit var tv_transfer_title: TextView
        lateinit var tv_transfer_status: TextView

        lateinit var ll_location: LinearLayout
        lateinit var tv_location_name: TextView
        lateinit var tv_location_addr: TextView
        lateinit var img_map: ImageView

        /**
         * Each lookup is cast to a non-null type, so a layout without one of these ids throws as
         * soon as the holder is created.
         */
        init {
            img_photo = itemView.findViewById(R.id.img_photo) as QMUIRadiusImageView
            tv_msg = itemView.findViewById(R.id.tv_msg) as HttpTextView
            img_msg = itemView.findViewById(R.id.img_msg) as ImageView

            rl_video = itemView.findViewById(R.id.rl_video) as RelativeLayout
            img_video = itemView.findViewById(R.id.img_video) as ImageView
            rl_mark = itemView.findViewById(R.id.rl_mark) as RelativeLayout
            pb_compress = itemView.findViewById(R.id.pb_compress) as ProgressBar
            img_warn = itemView.findViewById(R.id.img_warn) as ImageView

            ll_voice = itemView.findViewById(R.id.ll_voice) as LinearLayout
            img_voice = itemView.findViewById(R.id.img_voice) as View
            img_video_play = itemView.findViewById(R.id.img_video_play) as ImageView
            tv_voice = itemView.findViewById(R.id.tv_voice) as TextView

            ll_file = itemView.findViewById(R.id.ll_file) as LinearLayout
            tv_file_name = itemView.findViewById(R.id.tv_file_name) as TextView
            tv_file_size = itemView.findViewById(R.id.tv_file_size) as TextView

            ll_card = itemView.findViewById(R.id.ll_card) as LinearLayout
            img_car_photo = itemView.findViewById(R.id.img_car_photo) as QMUIRadiusImageView
            tv_card_name = itemView.findViewById(R.id.tv_card_name) as TextView
            tv_card_phone = itemView.findViewById(R.id.tv_card_phone) as TextView

            ll_goods = itemView.findViewById(R.id.ll_goods) as LinearLayout
            img_goods = itemView.findViewById(R.id.img_goods) as ImageView
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name) as TextView
            tv_goods_price = itemView.findViewById(R.id.tv_goods_price) as TextView

            ll_red_package = itemView.findViewById(R.id.ll_red_package) as LinearLayout
            ll_red_package_top = itemView.findViewById(R.id.ll_red_package_top) as LinearLayout
            tv_red_package_title = itemView.findViewById(R.id.tv_red_package_title) as TextView
            tv_red_package_status = itemView.findViewById(R.id.tv_red_package_status) as TextView

            ll_transfer = itemView.findViewById(R.id.ll_transfer) as LinearLayout
            ll_transfer_top = itemView.findViewById(R.id.ll_transfer_top) as LinearLayout
            tv_transfer_title = itemView.findViewById(R.id.tv_transfer_title) as TextView
            tv_transfer_status = itemView.findViewById(R.id.tv_transfer_status) as TextView

            ll_location = itemView.findViewById(R.id.ll_location) as LinearLayout
            tv_location_name = itemView.findViewById(R.id.tv_location_name) as TextView
            tv_location_addr = itemView.findViewById(R.id.tv_location_addr) as TextView
            img_map = itemView.findViewById(R.id.img_map) as ImageView
        }
    }


    /**
     * Subclass of MsgHolder that adds no members of its own.
     */
    class RightHolder(itemView: View) : MsgHolder(itemView) {

    }

    /**
     * Subclass of MsgHolder that adds no members of its own.
     */
    class LeftHolder(itemView: View) :
        MsgHolder(itemView) {

    }

    /**
     * Shared by timestamp and system rows; its only view is the text line they both fill.
     */
    class TimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tv_time: TextView

        init {
            tv_time = itemView.findViewById(R.id.tv_time) as TextView
        }
    }

    /**
     * index is the adapter position when the row was bound; isOther tells the listener whether the
     * voice came from the other party, and time is the message's time field.
     */
    interface OnVoiceClickListener {
        fun OnVoiceClick(index: Int, isOther: Boolean, img: View, time: String)
    }

    /**
     * url is the message content and path is the local file path, each given as an empty string
     * when null.
     */
    interface OnVideoClickListener {
        fun OnVideoClick(index: Int, url: String, path: String, img: ImageView)
    }

    interface OnImgClickListener {
        fun OnImgClick(index: Int, url: String, path: String, img: ImageView)
    }

    /**
     * url is the raw message content of the file row.
     */
    interface OnFileClickListener {
        fun OnFileClick(index: Int, url: String)
    }

    interface OnUserCardClickListener {
        fun OnUserCardClick(index: Int)
    }

    /**
     * v is the specific content view that received the long press.
     */
    interface OnItemLongClickListener {
        fun OnItemLongClick(index: Int, v: View)
    }

    interface OnResendClickListener {
        fun OnResendClick(index: Int)
    }

    /**
     * userId is the sender id of the tapped message.
     */
    interface OnHeadPhotoClickListener {
        fun OnHeadPhotoClick(index: Int, userId: String)
    }

    interface OnGoodsClickListener {
        fun OnGoodsClick(index: Int)
    }

    interface OnRedPackageClickListener {
        fun OnRedPackageClick(index: Int)
    }

    interface OnTransferClickListener {
        fun OnTransferClick(index: Int)
    }

    interface OnLocationClickListener {
        fun OnLocationClick(index: Int)
    }

    /**
     * Each listener is optional and replaced by its setter. Clicks check for null first, so a
     * listener set after binding still receives later clicks.
     */
    private var onVoiceClickListener: OnVoiceClickListener? = null
    fun setOnVoiceClickListener(listener: OnVoiceClickListener) {
        onVoiceClickListener = listener
    }

    private var onVideoClickListener: OnVideoClickListener? = null
    fun setOnVideoClickListener(listener: OnVideoClickListener) {
        onVideoClickListener = listener
    }

    private var onImgClickListener: OnImgClickListener? = null
    fun setOnImgClickListener(listener: OnImgClickListener) {
        onImgClickListener = listener
    }

    private var onFileClickListener: OnFileClickListener? = null
    fun setOnFileClickListener(listener: OnFileClickListener) {
        onFileClickListener = listener
    }

    private var onUserCardClickListener: OnUserCardClickListener? = null
    fun setOnUserCardClickListener(listener: OnUserCardClickListener) {
        onUserCardClickListener = listener
    }

    private var onItemLongClickListener: OnItemLongClickListener? = null
    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    private var onResendClickListener: OnResendClickListener? = null
    fun setOnResendClickListener(listener: OnResendClickListener) {
        onResendClickListener = listener
    }
    private var onHeadPhotoClickListener: OnHeadPhotoClickListener? = null
    fun setOnHeadPhotoClickListener(listener: OnHeadPhotoClickListener) {
        onHeadPhotoClickListener = listener
    }
    private var onGoodsClickListener: OnGoodsClickListener? = null
    fun setOnGoodsClickListener(listener: OnGoodsClickListener) {
        onGoodsClickListener = listener
    }
    private var onRedPackageClickListener: OnRedPackageClickListener? = null
    /**
     * Stores the red package listener used by ll_red_package clicks.
     */
    fun serOnRedPackageClickListener(listener: OnRedPackageClickListener) {
        onRedPackageClickListener = listener
    }

    private var onTransferClickListener: OnTransferClickListener? = null
    fun setOnTransferClickListener(listener: OnTransferClickListener) {
        onTransferClickListener = listener
    }

    private var onLocationClickListener: OnLocationClickListener? = null
    fun setOnLocationClickListener(listener: OnLocationClickListener) {
        onLocationClickListener = listener
    }

    //获取列表的所有图片集合，传递给图片查看器
    fun getImgs(clickPos: Int, data: ArrayList<ChatMsg>): Map<String, Any> {
        // Walks the whole list once, collecting one source per image message. The local path is
        // used when it is set and the file exists, otherwise the content URL. imgIndex is the
        // index of the last collected image at or before clickPos; for example, [text, image,
        // image] with clickPos 2 gives imgIndex 1. A clickPos before any image gives -1.
        var imgIndex = 0
        val lst = arrayListOf<Any>()
        for (i in 0..data.size - 1) {
            if (data[i].type == comm.CHAT_MSG_TYPE_IMG) {
                if(!StringUtils.isEmpty(data[i].pathLocal)) {
                    if (FileUtils.isFileExists(data[i].pathLocal)) {
                        lst.add(data[i].pathLocal)
                    }else{
                        lst.add(data[i].content)
                    }
                }else{
                    lst.add(data[i].content)
                }
            }
            //图片在当前第几张
            if (i == clickPos) {
                imgIndex = lst.size - 1
            }
        }

        // The result map holds the position under "imgIndex" and the source list under "imgs".
        return mutableMapOf("imgIndex" to imgIndex, "imgs" to lst)

    }


    /**
     * The target folder is chosen by file type under BASE_DIR and the user id. A type not listed
     * leaves dir empty, so the bare file name is used. The file is named from the current time in
     * milliseconds plus the URL's extension, for example "<millis>.amr".
     */
    private fun downLoadFile(url: String, fileType: Int, msg: ChatMsg, index: Int) {
        var dir = ""
        val userId =
            SharedPreferenceUtils.getParam(activity, SharedPreferenceUtils.USER_ID)
        when (fileType) {
            comm.CHAT_MSG_TYPE_IMG -> {
                dir = comm.BASE_DIR + "${userId}" + "/image/"
            }
            comm.CHAT_MSG_TYPE_VOICE -> {
                dir = comm.BASE_DIR + "${userId}" + "/voice/"
            }
            comm.CHAT_MSG_TYPE_VIDEO -> {
                dir = comm.BASE_DIR + "${userId}" + "/video/"
            }
            comm.CHAT_MSG_TYPE_FILE -> {
                dir = comm.BASE_DIR + "${userId}" + "/file/"
            }
        }

        //默认路径，时间戳+后缀
        FileUtils.createOrExistsDir(dir)
        val suffix = FileUtils.getFileExtension(url)
        val local = "${System.currentTimeMillis()}.$suffix"
        //下载文件
        FileHelper.downLoad(
            url,
            dir + local,
            msg,
            index,
            object : FileHelper.DLCallBack {


                // On success the local path is written into the ChatMsg passed back by FileHelper
                // and saved through msgDao when one exists. App.app must be non-null here or the
                // callback throws.
                override fun success(chat: ChatMsg, path: String, index: Int) {
                    //更新数据库文件
                    val app = App.app!!
                    var chatMsgDao = app.msgDao
                    chat.pathLocal = path
                    if (chatMsgDao != null) {
                        chatMsgDao!!.update(chat)
                    }

                }

                // Progress and error callbacks do nothing, so a failed download leaves pathLocal
                // unchanged.
                override fun progress(process: Int) {

                }

                override fun error() {

                }
            })
    }


    /**
     * Splits on commas and drops empty pieces, for example "a,,b," gives [a, b]; an empty string
     * gives an empty list.
     */
    private fun splitImg(imgStr: String): List<String> {
        val img = imgStr.split(",")
        val lst = arrayListOf<String>()
        for (t in img) {
            if (!StringUtils.isEmpty(t)) {
                lst.add(t)
            }
        }
        return lst
    }
}
