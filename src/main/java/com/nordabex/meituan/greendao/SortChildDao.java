/*
 * A greenDAO data access object that stores SortChild rows in a table of five nullable TEXT
 * columns with no key. On writes, bindValues puts each non-null field at the 1-based statement
 * index equal to its Property ordinal plus one. On reads, readEntity fills a SortChild through its
 * setters from the cursor columns starting at offset. Every key hook returns null or false, so no
 * row id is ever attached to an entity.
 */
package com.nordabex.meituan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nordabex.meituan.model.SortChild;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SortChild to the SORT_CHILD table. SortChild has no id, so the table has no key column.
 */
public class SortChildDao extends AbstractDao<SortChild, Void> {

    /**
     * Has to match the table name written literally in createTable and dropTable; if one changes,
     * the others must change with it.
     */
    public static final String TABLENAME = "SORT_CHILD";

    /**
     * Each Property ordinal is its column index, as in SessionDao.
     */
    public static class Properties {
        /**
         * The Property arguments are the ordinal, the Java type, the field name, the primary-key
         * flag (false for all five here) and the column name.
         */
        public final static Property Friend_id = new Property(0, String.class, "friend_id", false, "FRIEND_ID");
        public final static Property Group_id = new Property(1, String.class, "group_id", false, "GROUP_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
    }


    public SortChildDao(DaoConfig config) {
        super(config);
    }
    
    public SortChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement can run on every database open without failing once
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SORT_CHILD\" (" + //
                "\"FRIEND_ID\" TEXT," + // 0: friend_id
                "\"GROUP_ID\" TEXT," + // 1: group_id
                "\"USERNAME\" TEXT," + // 2: username
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"AVATAR\" TEXT);"); // 4: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SORT_CHILD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SortChild entity) {
        // The statement is reused across entities, so clearing first matters: otherwise a null
        // field would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        String friend_id = entity.getFriend_id();
        if (friend_id != null) {
            // Ordinal 0 (FRIEND_ID) binds at index 1 because statement parameters count from 1;
            // the same shift applies to the four fields below.
            stmt.bindString(1, friend_id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(2, group_id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SortChild entity) {
        // The same binding for the Android SQLiteStatement type; keep it in step with the
        // DatabaseStatement overload above.
        stmt.clearBindings();
 
        String friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindString(1, friend_id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(2, group_id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column.
        return null;
    }    

    @Override
    public SortChild readEntity(Cursor cursor, int offset) {
        SortChild entity = new SortChild();
        // Delegating keeps one column mapping for both readEntity overloads.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SortChild entity, int offset) {
        // Columns are read at offset plus ordinal, so the entity can sit after other columns in a
        // joined row. For example, at offset 3, FRIEND_ID is read from column 3 and AVATAR from
        // column 7.
        entity.setFriend_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(SortChild entity, long rowId) {
        // There is no field to receive the SQLite rowId, so it is dropped.
        return null;
    }
    
    @Override
    public Void getKey(SortChild entity) {
        return null;
    }

    @Override
    public boolean hasKey(SortChild entity) {
        // Returns false for every entity, whatever its field values.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
