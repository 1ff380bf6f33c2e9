/*
 * Reads and writes chat messages through the application's shared message DAO. Queries select by
 * group, local message id or remote message id. Group listings are sorted oldest first by time,
 * and the latest-message lookup is sorted newest first and capped at one row. Insertion replaces
 * any stored message that has the same message id.
 */
package com.nordabex.meituan.greendao;

import com.nordabex.meituan.App;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.model.ChatMsg;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public  class MsgManager {

    public static List<ChatMsg>  getMsgsByGroupId(String group_id) {
        return App.Companion.getApp().getMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.Group_id.eq(group_id))
                .orderAsc(ChatMsgDao.Properties.Time)
                .list();
    }

    /**
     * Because rows are sorted by time, the earliest one is returned when several share a message
     * id; the method returns null when none match.
     */
    public static ChatMsg getMsgByMsgId(String msg_id) {
        List<ChatMsg> msg = App.Companion.getApp().getMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.Message_id.eq(msg_id))
                .orderAsc(ChatMsgDao.Properties.Time)
                .list();
        if (msg == null ||msg.size()==0){
            return  null;
        }
        return msg.get(0);
    }

    public static ChatMsg getMsgByRemoteMsgId(String remote_msg_id) {
        List<ChatMsg> msg = App.Companion.getApp().getMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.Remote_msg_id.eq(remote_msg_id))
                .orderAsc(ChatMsgDao.Properties.Time)
                .list();
        if (msg == null ||msg.size()==0){
            return  null;
        }
        return msg.get(0);
    }

    /**
     * getMessage_id must be non-null, because toString is called on it before the lookup.
     */
    public static void insertByMsgId(ChatMsg msg) {
         ChatMsgDao chatMsgDao = App.Companion.getApp().getMsgDao();
        // On a match, the old row is deleted by this id before the insert, so the stored row takes
        // the new message's values.
        if(MsgManager.getMsgByMsgId(msg.getMessage_id().toString())!=null){
            //说明已经存在，先删除
            chatMsgDao.deleteByKey(msg.getMessage_id());
            chatMsgDao.insert(msg);
        }else {
            chatMsgDao.insert(msg);
        }
    }
    public static void deleteByGroupId(String group_id) {
        // Deleted rows stay in the session's identity cache, so entities already loaded for this
        // group can still be returned by key lookups afterwards.
        App.Companion.getApp().getMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.Group_id.eq(group_id)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static void deleteAll() {
        App.Companion.getApp().getMsgDao().deleteAll();
    }

    /**
     * Substring match on content within one group, limited to text messages. No ordering is set.
     */
    public static List<ChatMsg> getMsgsByKey(String key, String group_id) {
        QueryBuilder qb = App.Companion.getApp().getMsgDao().queryBuilder();
        return  qb.where(qb.and(ChatMsgDao.Properties.Content.like("%"+key+"%"), ChatMsgDao.Properties.Group_id.eq(group_id),ChatMsgDao.Properties.Type.eq(comm.CHAT_MSG_TYPE_TXT))).list();
    }

    public static ChatMsg getLastMsgByGroupId(String group_id) {
        List<ChatMsg> msg = App.Companion.getApp().getMsgDao().queryBuilder()
                .where(ChatMsgDao.Properties.Group_id.eq(group_id))
                .orderDesc(ChatMsgDao.Properties.Time)
                .limit(1)
                .list();
        if (msg == null||msg.size()==0) {
            return null;
        }
        return msg.get(0);
    }
}
