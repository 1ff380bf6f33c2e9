/*
 * Maps Session entities to the SESSION table for greenDAO. It defines the nine columns, creates
 * and drops the table, binds entity fields into insert and update statements, and turns cursor
 * rows back into entities. The Properties, the CREATE TABLE column order, the bind indexes and the
 * cursor offsets all follow the same ordinal sequence 0 to 8, so adding or moving a column means
 * changing all of them together. session_id is the SQLite row id, and it is filled in after an
 * insert when the entity had none.
 */
package com.nordabex.meituan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nordabex.meituan.model.Session;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "SESSION";

    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to the _id column rather than SESSION_ID; every
         * other ordinal equals the column's position in the table and in each cursor row this DAO
         * reads.
         */
        public final static Property Session_id = new Property(0, Long.class, "session_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Contact_ids = new Property(2, String.class, "contact_ids", false, "CONTACT_IDS");
        public final static Property Num_unread = new Property(3, int.class, "num_unread", false, "NUM_UNREAD");
        public final static Property Msg_last = new Property(4, String.class, "msg_last", false, "MSG_LAST");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property No_disturb = new Property(8, int.class, "no_disturb", false, "NO_DISTURB");
    }


    public SessionDao(DaoConfig config) {
        super(config);
    }
    
    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of the row id, so an entity inserted with a null
        // session_id gets a new id from SQLite. The three int fields are NOT NULL because their
        // Java types are primitive and are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: session_id
                "\"NAME\" TEXT," + // 1: name
                "\"CONTACT_IDS\" TEXT," + // 2: contact_ids
                "\"NUM_UNREAD\" INTEGER NOT NULL ," + // 3: num_unread
                "\"MSG_LAST\" TEXT," + // 4: msg_last
                "\"TIME\" TEXT," + // 5: time
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"NO_DISTURB\" INTEGER NOT NULL );"); // 8: no_disturb
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Session entity) {
        // Clearing first matters because greenDAO reuses the statement. A null field is skipped
        // below, and without this clear it would keep the previous entity's value instead of
        // binding NULL.
        stmt.clearBindings();
 
        // Bind positions are one-based, so each column binds at its ordinal plus one: session_id
        // at position 1 and no_disturb at 9.
        Long session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindLong(1, session_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String contact_ids = entity.getContact_ids();
        if (contact_ids != null) {
            stmt.bindString(3, contact_ids);
        }
        // Primitive fields are bound unconditionally and hold 0 when never set, which satisfies
        // the NOT NULL columns.
        stmt.bindLong(4, entity.getNum_unread());
 
        String msg_last = entity.getMsg_last();
        if (msg_last != null) {
            stmt.bindString(5, msg_last);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getNo_disturb());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Session entity) {
        // Performs the same bindings as the DatabaseStatement overload, but on a raw
        // SQLiteStatement; the two must change together, or the two statement paths would write
        // different rows.
        stmt.clearBindings();
 
        Long session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindLong(1, session_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String contact_ids = entity.getContact_ids();
        if (contact_ids != null) {
            stmt.bindString(3, contact_ids);
        }
        stmt.bindLong(4, entity.getNum_unread());
 
        String msg_last = entity.getMsg_last();
        if (msg_last != null) {
            stmt.bindString(5, msg_last);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getNo_disturb());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and it is non-zero when
        // other columns come first; a NULL _id reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so a NULL becomes null instead of a
        // default value; the int columns are NOT NULL and are read directly.
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // session_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contact_ids
            cursor.getInt(offset + 3), // num_unread
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg_last
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8) // no_disturb
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        entity.setSession_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContact_ids(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNum_unread(cursor.getInt(offset + 3));
        entity.setMsg_last(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setNo_disturb(cursor.getInt(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Session entity, long rowId) {
        // Writes SQLite's row id back into the entity. For example, inserting a session with a
        // null id into an empty table sets session_id to 1, and later updates then target that
        // row.
        entity.setSession_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Session entity) {
        if(entity != null) {
            return entity.getSession_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Session entity) {
        // A session without an id reports false, which is its state before the first insert.
        return entity.getSession_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
