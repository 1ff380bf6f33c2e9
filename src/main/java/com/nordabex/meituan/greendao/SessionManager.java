/*
 * Reads and clears Session rows through the application's shared session DAO.
 */
package com.nordabex.meituan.greendao;

import com.nordabex.meituan.App;
import com.nordabex.meituan.model.Session;

import java.util.List;

public  class SessionManager {

    public static Session getGroupByGroupId(String group_id) {
        List<Session> sessions = App.Companion.getApp().getSessionDao()
                .queryBuilder().where(SessionDao.Properties.Session_id.eq(group_id))
                .list();
        if (sessions != null && sessions.size() > 0) {
            return sessions.get(0);
        }
        return null;
    }

    public static List<Session> getMsgs() {
        // time is a TEXT column, so this sorts the values as strings: in descending order "9"
        // comes before "10" unless all values have the same width.
        return App.Companion.getApp().getSessionDao()
                .queryBuilder()
                .orderDesc(SessionDao.Properties.Time)
                .list();
    }

    public static void deleteAll() {
        App.Companion.getApp().getSessionDao().deleteAll();
    }
}
