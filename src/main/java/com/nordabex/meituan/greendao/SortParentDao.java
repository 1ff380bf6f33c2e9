/*
 * A greenDAO data access object that maps SortParent to four columns, where SORT_ID is an INTEGER
 * PRIMARY KEY and so stands in for the SQLite rowid. On inserts, id and user_id are always bound,
 * while name and sort_id are bound only when non-null. An unbound sort_id lets SQLite assign the
 * key, and updateKeyAfterInsert then copies it back into the entity. getKey, hasKey and readKey
 * all use sort_id.
 */
package com.nordabex.meituan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nordabex.meituan.model.SortParent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SortParent to the SORT_PARENT table, keyed by sort_id. The child list is not stored.
 */
public class SortParentDao extends AbstractDao<SortParent, Long> {

    public static final String TABLENAME = "SORT_PARENT";

    /**
     * Each Property ordinal is its column index, as in SessionDao.
     */
    public static class Properties {
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * This is the only property flagged as primary key. It is a boxed Long so that it can be
         * null before the row is inserted.
         */
        public final static Property Sort_id = new Property(2, Long.class, "sort_id", true, "SORT_ID");
        public final static Property User_id = new Property(3, int.class, "user_id", false, "USER_ID");
    }


    public SortParentDao(DaoConfig config) {
        super(config);
    }
    
    public SortParentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must follow the Property ordinals: the key sits third, at index 2, not
        // first.
        db.execSQL("CREATE TABLE " + constraint + "\"SORT_PARENT\" (" + //
                "\"ID\" INTEGER NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SORT_ID\" INTEGER PRIMARY KEY ," + // 2: sort_id
                "\"USER_ID\" INTEGER NOT NULL );"); // 3: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SORT_PARENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SortParent entity) {
        stmt.clearBindings();
        // id and user_id are bound without a null check, matching their NOT NULL columns.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long sort_id = entity.getSort_id();
        // A null sort_id leaves parameter 3 as NULL, and SQLite then picks a new rowid for the
        // key. For example, if the largest existing key is 7, the new row normally gets 8.
        if (sort_id != null) {
            stmt.bindLong(3, sort_id);
        }
        stmt.bindLong(4, entity.getUser_id());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SortParent entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long sort_id = entity.getSort_id();
        if (sort_id != null) {
            stmt.bindLong(3, sort_id);
        }
        stmt.bindLong(4, entity.getUser_id());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset + 2 because SORT_ID is the third column.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    @Override
    public SortParent readEntity(Cursor cursor, int offset) {
        SortParent entity = new SortParent( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sort_id
            cursor.getInt(offset + 3) // user_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SortParent entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSort_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUser_id(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SortParent entity, long rowId) {
        // rowId equals the new SORT_ID value because an INTEGER PRIMARY KEY column is the rowid
        // itself.
        entity.setSort_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SortParent entity) {
        // A null entity yields a null key here instead of an exception.
        if(entity != null) {
            return entity.getSort_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SortParent entity) {
        // Becomes true once sort_id is set, either by the caller or by updateKeyAfterInsert after
        // an insert.
        return entity.getSort_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
