/*
 * Subclasses the generated DaoMaster so that the app's own OpenHelper decides how the schema is
 * handled. A new file gets every table created, and a file stored with an older SCHEMA_VERSION is
 * migrated with MigrationHelper. The static createAllTables and dropAllTables forward to
 * DaoMaster. They are what both onCreate and the migration listener call, so both paths build the
 * same tables.
 */
package com.nordabex.meituan.greendao.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.nordabex.meituan.greendao.ChatGroupDao;
import com.nordabex.meituan.greendao.ChatMsgDao;
import com.nordabex.meituan.greendao.ContactDao;
import com.nordabex.meituan.greendao.DaoMaster;
import com.nordabex.meituan.greendao.SessionDao;
import com.nordabex.meituan.greendao.SortChildDao;
import com.nordabex.meituan.greendao.SortParentDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class DatabaseDaoMaster extends DaoMaster {
    public DatabaseDaoMaster(SQLiteDatabase db) {
        super(db);
    }

    public DatabaseDaoMaster(Database db) {
        super(db);
    }

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DaoMaster.createAllTables(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DaoMaster.dropAllTables(db, ifExists);
    }

    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            // onUpgrade only runs once SCHEMA_VERSION is raised above the version stored in an
            // existing database file.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Runs only when the file has no schema yet, so the tables are created without IF NOT
         * EXISTS.
         */
        @Override
        public void onCreate(Database db) {
            //创建数据库表
            DatabaseDaoMaster.createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // MigrationHelper carries rows over only for the DAO classes listed last; a table
            // whose DAO is missing from that list comes back empty after an upgrade.
            MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                // MigrationHelper calls these hooks while migrating to drop the old schema and
                // rebuild it.
                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    //重新创建所有数据库表
                    DatabaseDaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    //删除全部数据库表
                    DatabaseDaoMaster.dropAllTables(db, ifExists);
                }
            }, ChatMsgDao.class, ContactDao.class, SessionDao.class, SortChildDao.class, SortParentDao.class, ChatGroupDao.class);
        }
    }
}
