/*
 * Holds the database base name and a directory on external storage. For suffix "7",
 * initDatabasePath passes DB_PATH + "7.db" together with DB_NAME to DatabasePathController.
 */
package com.nordabex.meituan.greendao.manager;

import android.os.Environment;

import java.io.File;

public class DatabasePath {

    public static final String DB_NAME = "ybcl";
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath();
    public static final String DB_PATH = BASE_PATH + "/GreenDaoMult/DBB/";

    /**
     * 初始化数据库路径
     *
     */
    public static void initDatabasePath(String dbSuffixId) {
        DatabasePathController.setDatabasePath(DB_PATH + dbSuffixId + ".db", DB_NAME);
    }


    public static File getDatabasePath(String name) {
        return DatabasePathController.getDatabasePath(name);
    }
}
