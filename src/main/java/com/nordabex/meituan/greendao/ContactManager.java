/*
 * Looks up Contact rows through the application's shared contact DAO, and each call builds a fresh
 * greenDAO query. The single-row lookups match one id column exactly and return the first row or
 * null. The list methods return every row or the result of a keyword search.
 */
package com.nordabex.meituan.greendao;

import com.nordabex.meituan.App;
import com.nordabex.meituan.model.Contact;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public  class ContactManager {

    public static Contact getContactByFriendId(String friendId) {
        List<Contact> contact = App.Companion.getApp().getContactDao()
                .queryBuilder().where(ContactDao.Properties.Friend_id.eq(friendId))
                .list();
        // No ordering is set, so when several rows share the id, the database decides which one
        // comes first.
        if(contact!=null && contact.size()>0){
            return  contact.get(0);
        }
        return  null;
    }

    public static Contact getContactByUserId(String userId) {
        List<Contact> contact = App.Companion.getApp().getContactDao()
                .queryBuilder().where(ContactDao.Properties.User_id.eq(userId))
                .list();
        if(contact!=null && contact.size()>0){
            return  contact.get(0);
        }
        return  null;
    }

    public static Contact getContactByGroupId(String groupId) {
        List<Contact> contact = App.Companion.getApp().getContactDao()
                .queryBuilder().where(ContactDao.Properties.Group_id.eq(groupId))
                .list();
        if(contact!=null && contact.size()>0){
            return  contact.get(0);
        }
        return  null;
    }

    public static List<Contact> getAllContact() {
        return App.Companion.getApp().getContactDao()
                .queryBuilder().list();
    }

    /**
     * The key is wrapped in % for a substring match on either nickname, or must equal the friend id
     * exactly. Results come newest createtime first.
     */
    public static List<Contact> getContactsByKey(String key) {
        QueryBuilder qb = App.Companion.getApp().getContactDao().queryBuilder();      //搜索朋友 ，包括微信号和名字
        // The key is concatenated without escaping, so a % or _ inside it acts as a LIKE wildcard,
        // and a null key becomes the pattern %null%.
        return qb.where(qb.or(ContactDao.Properties.Nickname.like("%" + key + "%"),
                ContactDao.Properties.FriendNickname.like("%" + key + "%"),
                ContactDao.Properties.Friend_id.eq(key)))
                .orderDesc(ContactDao.Properties.Createtime).list();
    }
}
