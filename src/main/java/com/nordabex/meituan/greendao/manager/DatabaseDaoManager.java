/*
 * Opens a greenDAO database named by a suffix and publishes a session on it through the App
 * singleton. initSessions creates the helper and master only while they are null, getDaoSesson
 * reads the stored session back, and clearDb nulls all three so the next initSessions opens
 * afresh.
 */
package com.nordabex.meituan.greendao.manager;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.nordabex.meituan.App;
import com.nordabex.meituan.greendao.DaoSession;

/**
 * 借助DaoMaster创建出可用的数据库
 */
public class DatabaseDaoManager {
    /**
     * Once set, later calls reuse it whatever suffix they pass, so opening another database needs
     * clearDb first.
     */
    private static DatabaseDaoMaster.OpenHelper bHelper;
    private static DatabaseDaoMaster bMaster;

    /**
     * 获取DataBaseDaoSession
     */
    public static void initSessions(Context context, String dbSuffixId) {
        // Suffix "42" names the file DB_NAME + "42.db".
        String dbName = DatabasePath.DB_NAME + dbSuffixId + ".db";
        if (bHelper == null) {
            synchronized (DatabaseDaoMaster.class) {
                if (bHelper == null) {
                    bHelper = new DatabaseDaoMaster.OpenHelper(context, dbName);
                }
            }
        }
        if (bMaster == null) {
            synchronized (DatabaseDaoMaster.class) {
                if (bMaster == null) {
                    bMaster = new DatabaseDaoMaster(bHelper.getWritableDb());
                }
            }
        }
        // Each call makes a new session on the shared master, replacing the one App holds.
        DaoSession session = bMaster.newSession();
        if (null == session) {
            ToastUtils.showShort("未初始化本地数据库(" + dbName + ")，请重新打开！");//初始化mDaoSession失败异常
            LogUtils.file("未初始化本地数据库(" + dbName + ")，请重新打开！");
            return;
        }
        App.Companion.getApp().setDaoSession(session);
    }

    public static DaoSession getDaoSesson(String dbSuffixId) {
        return App.Companion.getApp().getDaoSession();
    }

    /*中断连接，清空user session*/
    public static void clearDb() {
        App.Companion.getApp().setDaoSession(null);
        bHelper = null;
        bMaster = null;
    }
}
