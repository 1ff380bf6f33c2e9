/*
 * Static helpers for a chat screen's message list, its local message store and the media preview.
 * They delete a message, along with a time divider left with no messages after it, and update the
 * group's session preview. They also decide whether a new time divider is due and check whether a
 * media message has a remote URL. Other helpers open the image/video gallery at the tapped message
 * and show a long-press popup that downloads a picture or video and copies it into the public DCIM
 * folder. The popup is held in a static field so its own item listener can dismiss it.
 */
package com.nordabex.meituan.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.previewlibrary.GPreviewBuilder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.nordabex.meituan.App;
import com.nordabex.meituan.R;
import com.nordabex.meituan.adapter.ChatAdapter;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.greendao.ChatMsgDao;
import com.nordabex.meituan.greendao.MsgManager;
import com.nordabex.meituan.greendao.SessionManager;
import com.nordabex.meituan.http.FileHelper;
import com.nordabex.meituan.model.ChatMsg;
import com.nordabex.meituan.model.Session;
import com.nordabex.meituan.utils.SharedPreferenceUtils;
import com.nordabex.meituan.utils.TimeUtils;
import com.nordabex.meituan.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatManager {
    /**
     * Replaced on each save2GalleryPop call, so only the latest popup is reachable.
     */
    static QMUIListPopup save2GalleryPop;

    /**
     * Removes the item at position from both msgs and the database. If the item before it is a
     * time divider and no ordinary message follows (the next item is missing or is another
     * divider), the divider is removed too. Example: in [T, A, T, B], removing A at 1 finds T
     * before and T after, giving [T, B]; removing B at 3 gives [T, A]. Any exception is swallowed.
     */
    public static void removeOneMsg(int position, List<ChatMsg> msgs, ChatAdapter mChatAdapter, String groupId) {
        try {
            // This is the size before removal, used below to tell whether the deleted item was the
            // last one.
            int size = msgs.size();
            ChatMsg chatMsg = msgs.get(position);
            ChatMsg lastMsg = position > 0 ? msgs.get(position - 1) : null;
            ChatMsg nextMsg = msgs.size() > position + 1 ? msgs.get(position + 1) : null;
            if (lastMsg != null && lastMsg.getType() == comm.CHAT_MSG_TYPE_TIME) {//前一条是时间,后面没有普通消息时一并删除时间
                if (nextMsg != null && nextMsg.getType() != comm.CHAT_MSG_TYPE_TIME) {//后面还有普通消息,保留时间
                    msgs.remove(chatMsg);
                    App.Companion.getApp().getMsgDao().deleteByKey(chatMsg.getMessage_id());
                } else {
                    msgs.remove(chatMsg);
                    msgs.remove(lastMsg);
                    App.Companion.getApp().getMsgDao().deleteByKey(chatMsg.getMessage_id());
                    App.Companion.getApp().getMsgDao().deleteByKey(lastMsg.getMessage_id());
                }
            } else {//删除其他类型
                msgs.remove(chatMsg);
                App.Companion.getApp().getMsgDao().deleteByKey(chatMsg.getMessage_id());
            }
            if (mChatAdapter != null) {
                mChatAdapter.notifyDataSetChanged();
            }

            //判断是否本群最后一条信息，修改最新信息
            Session session = SessionManager.getGroupByGroupId(groupId);
            // Only deleting the list's last item changes the session's preview text and time. With
            // nothing left, both become empty strings.
            if (session != null && position == size - 1) {
                if (msgs.size() > 0) {
                    ChatMsg newLastMsg = msgs.get(msgs.size() - 1);
                    session.setMsg_last(App.Companion.getApp().msgType2GroupShow(newLastMsg.getType(), newLastMsg.getContent()));
                    session.setTime(newLastMsg.getTime());
                } else {
                    session.setMsg_last("");
                    session.setTime("");
                }
                App.Companion.getApp().getMainActivity().refreshOneGroup(session, false, false);

            }

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Returns false only for image, voice, video or file messages whose content is empty or has no
     * "http" in it, meaning the media has no remote address yet. Every other type returns true.
     */
    public static Boolean checkMsgIsUpload(ChatMsg msg) {
        Boolean isUpload = true;
        if (msg.getType() == comm.CHAT_MSG_TYPE_IMG || msg.getType() == comm.CHAT_MSG_TYPE_VOICE || msg.getType() == comm.CHAT_MSG_TYPE_VIDEO ||
                msg.getType() == comm.CHAT_MSG_TYPE_FILE) {
            if (!StringUtils.isEmpty(msg.getContent()) && msg.getContent().contains("http")) {
                isUpload = true;
            } else {
                isUpload = false;
            }
        }

        return isUpload;
    }

    /**
     * Builds a time-divider message stamped one second before now. It is inserted into the
     * database when the group has no messages yet or TimeUtils.isMoreMins reports more than 5
     * minutes since the last one. Returns the divider so the caller can add it to its list, or
     * null when none was inserted. The last message's time must be a numeric millisecond string,
     * or Long.valueOf throws.
     */
    public static ChatMsg addTimeMsg(String groupId, String myId) {
        Boolean isNeedAddTime = false;
        long timeNow = System.currentTimeMillis() - 1000;
        //创建时间
        Long message_id_time = App.Companion.getApp().buildMyMsgId();
        ChatMsg msgTime = new ChatMsg(groupId, String.valueOf(timeNow), comm.CHAT_MSG_TYPE_TIME, "", 0,
                message_id_time, myId, String.valueOf(timeNow), comm.SEND_MSG_STATUS_SUCCESS, "");

        ChatMsgDao msgDao = App.Companion.getApp().getMsgDao();

        //如果不存在，后面插入
        ChatMsg lastMsgByGroupId = MsgManager.getLastMsgByGroupId(groupId);
        if (lastMsgByGroupId == null) {
            isNeedAddTime = true;
            msgDao.insert(msgTime);
        } else if (TimeUtils.isMoreMins(Long.valueOf(lastMsgByGroupId.getTime()), System.currentTimeMillis(), 5)) {
            isNeedAddTime = true;
            msgDao.insert(msgTime);
        }
        return isNeedAddTime ? msgTime : null;
    }

    /**
     * Opens the gallery over every image and video in msgs, starting at the tapped one, with
     * VideoImgFragment drawing each page.
     */
    public static void previewVideoImg(Activity activity, List<ChatMsg> msgs, int position) {

        List<VideoViewInfo> list = new ArrayList<>();

        int index = filterImgVideo(msgs, position, list);
        GPreviewBuilder.from(activity)
                .setData(list)
                .setUserFragment(VideoImgFragment.class)
                .setCurrentIndex(index)
                .setSingleFling(true)
                .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                .start();

    }

    /**
     * Fills list with one VideoViewInfo per image or video, preferring the local path and falling
     * back to content; videos also pass s_image as the image url. Returns the list index of the
     * message at position. Example: [text, img, video, text] with position 2 yields two entries
     * and returns 1. Every entry stores position, not its own place, as its index.
     */
    private static int filterImgVideo(List<ChatMsg> msgs, int position, List<VideoViewInfo> list) {
        int index = 0;
        for (ChatMsg msg : msgs) {
            if (msg.getType() == comm.CHAT_MSG_TYPE_VIDEO) {
                String content = msg.getPathLocal();
                if (StringUtils.isEmpty(content)) {
                    content = msg.getContent();
                }
                VideoViewInfo info = new VideoViewInfo(content, msg.getS_image());
                info.setMsg(msg);
                info.setIndex(position);
                list.add(info);
            } else if (msg.getType() == comm.CHAT_MSG_TYPE_IMG) {
                String content = msg.getPathLocal();
                if (StringUtils.isEmpty(content)) {
                    content = msg.getContent();
                }
                VideoViewInfo info = new VideoViewInfo(content);
                info.setMsg(msg);
                info.setIndex(position);
                list.add(info);
            }
            // This check runs for every message, so a non-media message at position resolves to
            // the last entry added before it, or to -1 if there is none.
            if (msgs.get(position).getMessage_id() == msg.getMessage_id()) {
                index = list.size() - 1;
            }
        }
        return index;
    }

    public static void save2GalleryPop(Context context, VideoViewInfo info, View snapshotIv) {
        String[] listItems = new String[1];
        listItems[0] = "保存到相册";
        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.simple_list_item, listItems);
        save2GalleryPop = new QMUIListPopup(context, QMUIPopup.DIRECTION_NONE, adapter);
        save2GalleryPop.create(QMUIDisplayHelper.dp2px(context, 250), QMUIDisplayHelper.dp2px(context, 200),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        save2GalleryPop.dismiss();

                        if (position == 0) {
                            try {
                                // info carries the message and the tapped position set in
                                // filterImgVideo.
                                downLoadFile(context, info.getMsg(), info.getIndex());
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                });
        save2GalleryPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        save2GalleryPop.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
        save2GalleryPop.setPreferredDirection(QMUIPopup.DIRECTION_TOP);
        save2GalleryPop.show(snapshotIv);
    }

    /**
     * Downloads the message content into a per-user image or video folder, then copies it into
     * DCIM. Only image and video types set a directory, URL and suffix; other types leave all
     * three empty.
     */
    private static void downLoadFile(Context context, ChatMsg msg, int position) {
        ToastUtils.showLoading("下载中...");
        String userId = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.USER_ID);
        String dir = "";
        String url = "";
        String suffix = "";
        switch (msg.getType()) {
            case comm.CHAT_MSG_TYPE_IMG:
                dir = comm.BASE_DIR + userId + "/image/";
                url = msg.getContent();
                suffix = ".jpg";
                break;
            case comm.CHAT_MSG_TYPE_VIDEO:
                dir = comm.BASE_DIR + userId + "/video/";
                url = msg.getContent();
                suffix = ".mp4";
                break;
        }

        FileUtils.createOrExistsDir(dir);
        // The stored name is the URL's file name plus the suffix; for example, an image URL ending
        // in abc is saved as abc.jpg.
        String idLocal = FileUtils.getFileName(url) + suffix;
        String finalSuffix = suffix;
        FileHelper.downLoad(url, dir + idLocal, msg, position, new FileHelper.DLCallBack() {
            @Override
            public void success(ChatMsg msg, String path, int position) {
                // The copy goes into the shared DCIM folder, named from the message content plus
                // the same suffix.
                String dstPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                String fileName = FileUtils.getFileName(msg.getContent()) + finalSuffix;
                FileUtils.createOrExistsDir(dstPath);
                dstPath += File.separator + fileName;
                String finalDstPath = dstPath;
                if (FileUtils.copy(path, finalDstPath)) {
                    // The toast and scan broadcast run on the UI thread; the broadcast asks the
                    // media scanner to index the new file so gallery apps list it.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.hideTip();
                            com.blankj.utilcode.util.ToastUtils.showShort("已保存到相册");
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(finalDstPath));
                            intent.setData(uri);
                            context.sendBroadcast(intent);
                        }
                    });

                } else {
                    // When the copy fails, the loading tip is still dismissed.
                    ToastUtils.hideTip();
                    ToastUtils.showInfoTip("下载成功");
                }
            }

            @Override
            public void error() {
                ToastUtils.hideTip();
                ToastUtils.showInfoTip("下载失败");
            }

            @Override
            public void progress(int progress) {

            }
        });
    }


    public static void main(String[] args) {

    }
}
