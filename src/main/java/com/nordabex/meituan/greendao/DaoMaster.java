/*
 * Builds the greenDAO schema for six entity tables at schema version 1 and opens database sessions
 * over it. The constructor registers each DAO class, which puts its config into daoConfigMap, and
 * every DaoSession then copies those configs per DAO. OpenHelper creates the tables when the
 * database is new, and DevOpenHelper handles any version change by dropping and recreating every
 * table.
 */
package com.nordabex.meituan.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * When ifNotExists is false this emits a plain CREATE TABLE, which throws if the table already
     * exists; onCreate passes false because it runs only when the database file is new.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ChatGroupDao.createTable(db, ifNotExists);
        ChatMsgDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        SortChildDao.createTable(db, ifNotExists);
        SortParentDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ChatGroupDao.dropTable(db, ifExists);
        ChatMsgDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        SortChildDao.dropTable(db, ifExists);
        SortParentDao.dropTable(db, ifExists);
    }

    /**
     * Opens the named database with DevOpenHelper, creating it if needed, so a schema version
     * mismatch wipes all tables; it then returns a session with Session-scoped identity caching.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * These registrations must stay in step with DaoSession, whose constructor looks each class up
     * in daoConfigMap and would get a null config for any class left out here.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChatGroupDao.class);
        registerDaoClass(ChatMsgDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(SortChildDao.class);
        registerDaoClass(SortParentDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            DaoMaster.createAllTables(db, false);
        }
    }

    public  static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every row in all six tables is lost here, because nothing is migrated before
            // dropAllTables; onCreate then rebuilds the tables empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

}
