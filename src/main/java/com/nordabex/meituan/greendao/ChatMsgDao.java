/*
 * Moves ChatMsg objects to and from CHAT_MSG rows for greenDAO's AbstractDao and creates or drops
 * the table. The column order in Properties is the one layout used by the CREATE statement, by the
 * bind parameters of both bindValues overloads (ordinal plus one) and by the cursor offsets in
 * readKey and both readEntity methods, so all of them must change together. Because MESSAGE_ID is
 * an INTEGER PRIMARY KEY, SQLite supplies an id when a message has none, and updateKeyAfterInsert
 * copies that id back into the message.
 */
package com.nordabex.meituan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nordabex.meituan.model.ChatMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ChatMsg to the CHAT_MSG table, keyed by message_id (the server's id, or a negative local
 * one). Columns follow the 18-argument ChatMsg constructor.
 */
public class ChatMsgDao extends AbstractDao<ChatMsg, Long> {

    public static final String TABLENAME = "CHAT_MSG";

    /**
     * Each Property ordinal is its column index, as in SessionDao.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 17 match the 18 columns; String and Long properties may hold NULL, while
         * int properties map to NOT NULL columns.
         */
        public final static Property Group_id = new Property(0, String.class, "group_id", false, "GROUP_ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property S_image = new Property(3, String.class, "s_image", false, "S_IMAGE");
        public final static Property Second = new Property(4, int.class, "second", false, "SECOND");
        /**
         * Message_id, at ordinal 5, is the only primary-key property, and readKey reads that
         * position; it is a boxed Long, so a message that has not been saved can still lack an id.
         */
        public final static Property Message_id = new Property(5, Long.class, "message_id", true, "MESSAGE_ID");
        public final static Property Send_user_id = new Property(6, String.class, "send_user_id", false, "SEND_USER_ID");
        public final static Property File_name = new Property(7, String.class, "file_name", false, "FILE_NAME");
        public final static Property File_size = new Property(8, String.class, "file_size", false, "FILE_SIZE");
        public final static Property Is_read = new Property(9, int.class, "is_read", false, "IS_READ");
        public final static Property Receiver = new Property(10, String.class, "receiver", false, "RECEIVER");
        public final static Property ReceiverId = new Property(11, int.class, "receiverId", false, "RECEIVER_ID");
        public final static Property Sender = new Property(12, String.class, "sender", false, "SENDER");
        /**
         * Time is kept as TEXT, so sorting or comparing on this column compares strings, not
         * numbers.
         */
        public final static Property Time = new Property(13, String.class, "time", false, "TIME");
        public final static Property SendStatus = new Property(14, int.class, "sendStatus", false, "SEND_STATUS");
        public final static Property PathLocal = new Property(15, String.class, "pathLocal", false, "PATH_LOCAL");
        /**
         * Remote_msg_id is also a boxed Long and its column has no NOT NULL, so it may stay empty.
         */
        public final static Property Remote_msg_id = new Property(16, Long.class, "remote_msg_id", false, "REMOTE_MSG_ID");
        /**
         * RedPackageStatus, like Type, Second, Is_read, ReceiverId and SendStatus, is an int that
         * is bound on every write.
         */
        public final static Property RedPackageStatus = new Property(17, int.class, "redPackageStatus", false, "RED_PACKAGE_STATUS");
    }


    public ChatMsgDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MESSAGE_ID INTEGER PRIMARY KEY makes the column SQLite's alias for the rowid: an
        // explicit id, negative ones included, is stored as given, and a NULL id is replaced by a
        // new rowid. Unlike the int columns, it has no NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MSG\" (" + //
                "\"GROUP_ID\" TEXT," + // 0: group_id
                "\"CONTENT\" TEXT," + // 1: content
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"S_IMAGE\" TEXT," + // 3: s_image
                "\"SECOND\" INTEGER NOT NULL ," + // 4: second
                "\"MESSAGE_ID\" INTEGER PRIMARY KEY ," + // 5: message_id
                "\"SEND_USER_ID\" TEXT," + // 6: send_user_id
                "\"FILE_NAME\" TEXT," + // 7: file_name
                "\"FILE_SIZE\" TEXT," + // 8: file_size
                "\"IS_READ\" INTEGER NOT NULL ," + // 9: is_read
                "\"RECEIVER\" TEXT," + // 10: receiver
                "\"RECEIVER_ID\" INTEGER NOT NULL ," + // 11: receiverId
                "\"SENDER\" TEXT," + // 12: sender
                "\"TIME\" TEXT," + // 13: time
                "\"SEND_STATUS\" INTEGER NOT NULL ," + // 14: sendStatus
                "\"PATH_LOCAL\" TEXT," + // 15: pathLocal
                "\"REMOTE_MSG_ID\" INTEGER," + // 16: remote_msg_id
                "\"RED_PACKAGE_STATUS\" INTEGER NOT NULL );"); // 17: redPackageStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMsg entity) {
        // Cleared first because the statement is reused: skipped null fields must bind as NULL,
        // not as whatever the previous message left in that parameter.
        stmt.clearBindings();
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(1, group_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        // Parameter numbers run one ahead of the ordinals: type, ordinal 2, is parameter 3.
        stmt.bindLong(3, entity.getType());
 
        String s_image = entity.getS_image();
        if (s_image != null) {
            stmt.bindString(4, s_image);
        }
        stmt.bindLong(5, entity.getSecond());
 
        // A null message_id leaves parameter 6 unbound, so the row is inserted with NULL and
        // SQLite assigns the next rowid; for example, when the largest stored id is 41, the new
        // row gets 42.
        Long message_id = entity.getMessage_id();
        if (message_id != null) {
            stmt.bindLong(6, message_id);
        }
 
        String send_user_id = entity.getSend_user_id();
        if (send_user_id != null) {
            stmt.bindString(7, send_user_id);
        }
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(8, file_name);
        }
 
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(9, file_size);
        }
        stmt.bindLong(10, entity.getIs_read());
 
        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(11, receiver);
        }
        stmt.bindLong(12, entity.getReceiverId());
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(13, sender);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(14, time);
        }
        stmt.bindLong(15, entity.getSendStatus());
 
        String pathLocal = entity.getPathLocal();
        if (pathLocal != null) {
            stmt.bindString(16, pathLocal);
        }
 
        // A null remote_msg_id is stored as NULL, and the readEntity methods turn a NULL cell back
        // into null.
        Long remote_msg_id = entity.getRemote_msg_id();
        if (remote_msg_id != null) {
            stmt.bindLong(17, remote_msg_id);
        }
        // Parameter 18, for ordinal 17, is the last one.
        stmt.bindLong(18, entity.getRedPackageStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMsg entity) {
        // Uses the same order and null handling as the DatabaseStatement overload, on a plain
        // SQLiteStatement, so a column change must be made in both.
        stmt.clearBindings();
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(1, group_id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        stmt.bindLong(3, entity.getType());
 
        String s_image = entity.getS_image();
        if (s_image != null) {
            stmt.bindString(4, s_image);
        }
        stmt.bindLong(5, entity.getSecond());
 
        Long message_id = entity.getMessage_id();
        if (message_id != null) {
            stmt.bindLong(6, message_id);
        }
 
        String send_user_id = entity.getSend_user_id();
        if (send_user_id != null) {
            stmt.bindString(7, send_user_id);
        }
 
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(8, file_name);
        }
 
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(9, file_size);
        }
        stmt.bindLong(10, entity.getIs_read());
 
        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(11, receiver);
        }
        stmt.bindLong(12, entity.getReceiverId());
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(13, sender);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(14, time);
        }
        stmt.bindLong(15, entity.getSendStatus());
 
        String pathLocal = entity.getPathLocal();
        if (pathLocal != null) {
            stmt.bindString(16, pathLocal);
        }
 
        Long remote_msg_id = entity.getRemote_msg_id();
        if (remote_msg_id != null) {
            stmt.bindLong(17, remote_msg_id);
        }
        stmt.bindLong(18, entity.getRedPackageStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset + 5, message_id's column; offset lets this entity's columns
        // start anywhere in a wider cursor, and a NULL cell gives a null key.
        return cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
    }    

    @Override
    public ChatMsg readEntity(Cursor cursor, int offset) {
        // The arguments must follow the constructor's parameter order: NULL text or Long cells
        // become null, and int cells are read directly.
        ChatMsg entity = new ChatMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // group_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // s_image
            cursor.getInt(offset + 4), // second
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // message_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // send_user_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // file_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // file_size
            cursor.getInt(offset + 9), // is_read
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // receiver
            cursor.getInt(offset + 11), // receiverId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // sender
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // time
            cursor.getInt(offset + 14), // sendStatus
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pathLocal
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // remote_msg_id
            cursor.getInt(offset + 17) // redPackageStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatMsg entity, int offset) {
        // Fills an existing message in place from the same offsets, replacing each field with the
        // row's value.
        entity.setGroup_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setS_image(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSecond(cursor.getInt(offset + 4));
        entity.setMessage_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSend_user_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFile_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFile_size(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_read(cursor.getInt(offset + 9));
        entity.setReceiver(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReceiverId(cursor.getInt(offset + 11));
        entity.setSender(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSendStatus(cursor.getInt(offset + 14));
        entity.setPathLocal(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRemote_msg_id(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setRedPackageStatus(cursor.getInt(offset + 17));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatMsg entity, long rowId) {
        // rowId is the rowid SQLite used, and since MESSAGE_ID is its alias, that is either the id
        // the message already had or the new one chosen for a null id, such as 42 above. Writing
        // it back gives the in-memory message the key its row is stored under.
        entity.setMessage_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatMsg entity) {
        if(entity != null) {
            // A null entity gives a null key instead of throwing.
            return entity.getMessage_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatMsg entity) {
        // A message whose message_id is null has no key yet; the entity itself must not be null
        // here.
        return entity.getMessage_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and refresh calls work on stored messages.
        return true;
    }
    
}
