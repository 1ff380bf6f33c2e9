package com.nordabex.meituan.greendao;

import com.nordabex.meituan.App;
import com.nordabex.meituan.model.ChatGroup;

import java.util.List;

/**
 * Helpers over the chat-group table. Callers hold numeric group ids; the table keys them as text.
 */
public  class ChatGroupManager {

    public static ChatGroup queryChatGroup(Long group_id) {
        List<ChatGroup> group = App.Companion.getApp().getChatGroupDao()
                .queryBuilder().where(ChatGroupDao.Properties.Group_id.eq(String.valueOf(group_id)))
                .list();
        if (group != null && group.size() > 0) {
            return group.get(0);
        }
        return null;
    }

    /**
     * Replaces the stored row with the same group_id, so a refreshed group overwrites the old one.
     */
    public static void insert(ChatGroup chatGroup) {
        App.Companion.getApp().getChatGroupDao().insertOrReplace(chatGroup);
    }
}
