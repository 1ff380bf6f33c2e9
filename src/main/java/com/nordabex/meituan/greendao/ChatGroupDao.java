/*
 * Binds ChatGroup fields into insert and update statements and rebuilds ChatGroup objects from
 * cursor rows for greenDAO's AbstractDao, and creates or drops the CHAT_GROUP table. One column
 * order, fixed by the Properties ordinals, is used by the CREATE statement, by the bind parameters
 * (ordinal plus one) and by the cursor offsets. A column that is added or moved must therefore
 * change in all of these and in both bindValues overloads. The key is a text group_id that the
 * caller supplies, so an insert writes nothing back into the entity.
 */
package com.nordabex.meituan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nordabex.meituan.model.ChatGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ChatGroup to the CHAT_GROUP table. The key is group_id as text, so MainActivity can
 * deleteByKey(groupId.toString()); ChatGroupManager turns its Long ids into that text.
 */
public class ChatGroupDao extends AbstractDao<ChatGroup, String> {

    public static final String TABLENAME = "CHAT_GROUP";

    /**
     * Each Property ordinal is its column index, as in SessionDao.
     */
    public static class Properties {
        public final static Property Avatar = new Property(0, String.class, "avatar", false, "AVATAR");
        /**
         * Createtime, Shutup, Status and No_disturb are primitives: their columns are NOT NULL and
         * their values are bound on every write, while the String columns may hold NULL.
         */
        public final static Property Createtime = new Property(1, long.class, "createtime", false, "CREATETIME");
        /**
         * Group_id is the only property marked as primary key (the fourth argument is true), and
         * readKey reads its ordinal, 2.
         */
        public final static Property Group_id = new Property(2, String.class, "group_id", true, "GROUP_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Shutup = new Property(4, int.class, "shutup", false, "SHUTUP");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property User_id = new Property(6, String.class, "user_id", false, "USER_ID");
        public final static Property Username = new Property(7, String.class, "username", false, "USERNAME");
        public final static Property No_disturb = new Property(8, int.class, "no_disturb", false, "NO_DISTURB");
    }


    public ChatGroupDao(DaoConfig config) {
        super(config);
    }
    
    public ChatGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it against
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP_ID is TEXT PRIMARY KEY NOT NULL, so an entity with a null group_id cannot be
        // inserted: bindValues leaves that parameter unbound, which means NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_GROUP\" (" + //
                "\"AVATAR\" TEXT," + // 0: avatar
                "\"CREATETIME\" INTEGER NOT NULL ," + // 1: createtime
                "\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL ," + // 2: group_id
                "\"NAME\" TEXT," + // 3: name
                "\"SHUTUP\" INTEGER NOT NULL ," + // 4: shutup
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"USER_ID\" TEXT," + // 6: user_id
                "\"USERNAME\" TEXT," + // 7: username
                "\"NO_DISTURB\" INTEGER NOT NULL );"); // 8: no_disturb
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatGroup entity) {
        // Cleared first because the statement is reused from one entity to the next: a null String
        // field is skipped rather than bound, and only the clearing makes that parameter NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            // Parameters are one-based, so each index is the Property ordinal plus one: avatar,
            // ordinal 0, is parameter 1, and no_disturb, ordinal 8, is parameter 9.
            stmt.bindString(1, avatar);
        }
        stmt.bindLong(2, entity.getCreatetime());
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(3, group_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getShutup());
        stmt.bindLong(6, entity.getStatus());
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(7, user_id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(8, username);
        }
        stmt.bindLong(9, entity.getNo_disturb());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatGroup entity) {
        // Uses the same order and null handling as the DatabaseStatement overload, on a plain
        // SQLiteStatement, so the two must be edited together.
        stmt.clearBindings();
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(1, avatar);
        }
        stmt.bindLong(2, entity.getCreatetime());
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(3, group_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getShutup());
        stmt.bindLong(6, entity.getStatus());
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(7, user_id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(8, username);
        }
        stmt.bindLong(9, entity.getNo_disturb());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so group_id sits at
        // offset + 2; a NULL cell gives a null key.
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }    

    @Override
    public ChatGroup readEntity(Cursor cursor, int offset) {
        // The arguments follow the ChatGroup constructor's parameter order; NULL text cells become
        // null, and integer cells are read as they are.
        ChatGroup entity = new ChatGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // avatar
            cursor.getLong(offset + 1), // createtime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // shutup
            cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // username
            cursor.getInt(offset + 8) // no_disturb
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatGroup entity, int offset) {
        // Overwrites every field of an existing entity from the same column positions, so
        // afterwards the entity matches the row.
        entity.setAvatar(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreatetime(cursor.getLong(offset + 1));
        entity.setGroup_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShutup(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setUser_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUsername(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNo_disturb(cursor.getInt(offset + 8));
     }
    
    /**
     * rowId goes unused and the entity is left as it was.
     */
    @Override
    protected final String updateKeyAfterInsert(ChatGroup entity, long rowId) {
        // The key is the entity's own group_id, not the row id.
        return entity.getGroup_id();
    }
    
    @Override
    public String getKey(ChatGroup entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getGroup_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatGroup entity) {
        // An entity whose group_id is null counts as having no key; the entity itself must not be
        // null here.
        return entity.getGroup_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and refresh calls work on this entity type.
        return true;
    }
    
}
