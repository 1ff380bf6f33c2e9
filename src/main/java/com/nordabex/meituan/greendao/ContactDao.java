/*
 * Moves Contact objects to and from CONTACT rows for greenDAO's AbstractDao and creates or drops
 * the table. One column layout, fixed by the Properties ordinals, is shared by the CREATE
 * statement, by the bind parameters of both bindValues overloads (ordinal plus one) and by the
 * cursor offsets of readKey and both readEntity methods, so any column change must touch all of
 * them. ID is an INTEGER PRIMARY KEY, so SQLite assigns an id to a contact saved without one, and
 * updateKeyAfterInsert copies it back. The boolean isFriend is stored as the number 0 or 1.
 */
package com.nordabex.meituan.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.nordabex.meituan.model.Contact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Contact to the CONTACT table, keyed by id. Columns follow the 21-argument Contact
 * constructor; is_agree is not stored.
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Each Property ordinal is its column index, as in SessionDao.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 20 match the 21 columns; String and Long columns may be NULL, while int
         * and boolean columns are NOT NULL.
         */
        public final static Property Headimgurl = new Property(0, String.class, "headimgurl", false, "HEADIMGURL");
        public final static Property Createtime = new Property(1, long.class, "createtime", false, "CREATETIME");
        public final static Property Friend_id = new Property(2, String.class, "friend_id", false, "FRIEND_ID");
        /**
         * Id, at ordinal 3, is the only primary-key property and is a boxed Long, so a contact
         * that has not been saved can lack one.
         */
        public final static Property Id = new Property(3, Long.class, "id", true, "ID");
        public final static Property FriendNickname = new Property(4, String.class, "friendNickname", false, "FRIEND_NICKNAME");
        public final static Property Nickname = new Property(5, String.class, "nickname", false, "NICKNAME");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property User_id = new Property(7, String.class, "user_id", false, "USER_ID");
        public final static Property Group_id = new Property(8, String.class, "group_id", false, "GROUP_ID");
        public final static Property Mobile = new Property(9, String.class, "mobile", false, "MOBILE");
        public final static Property MemberId = new Property(10, String.class, "memberId", false, "MEMBER_ID");
        /**
         * IsFriend is the only boolean; SQLite has no boolean type, so it is kept in an INTEGER
         * column as 0 or 1.
         */
        public final static Property IsFriend = new Property(11, boolean.class, "isFriend", false, "IS_FRIEND");
        public final static Property Initiative = new Property(12, String.class, "initiative", false, "INITIATIVE");
        public final static Property Birthday = new Property(13, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Region = new Property(14, String.class, "region", false, "REGION");
        public final static Property Gender = new Property(15, int.class, "gender", false, "GENDER");
        public final static Property Bio = new Property(16, String.class, "bio", false, "BIO");
        /**
         * IsBlack, like Gender, Type and AddType, is a plain int, stored as whatever number the
         * entity holds.
         */
        public final static Property IsBlack = new Property(17, int.class, "isBlack", false, "IS_BLACK");
        public final static Property Username = new Property(18, String.class, "username", false, "USERNAME");
        public final static Property Verification = new Property(19, String.class, "verification", false, "VERIFICATION");
        public final static Property AddType = new Property(20, int.class, "addType", false, "ADD_TYPE");
    }


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY is SQLite's rowid alias: a given id is kept, and a NULL one gets
        // a new rowid. The columns are listed in ordinal order, which the bind and read code
        // relies on.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"HEADIMGURL\" TEXT," + // 0: headimgurl
                "\"CREATETIME\" INTEGER NOT NULL ," + // 1: createtime
                "\"FRIEND_ID\" TEXT," + // 2: friend_id
                "\"ID\" INTEGER PRIMARY KEY ," + // 3: id
                "\"FRIEND_NICKNAME\" TEXT," + // 4: friendNickname
                "\"NICKNAME\" TEXT," + // 5: nickname
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"USER_ID\" TEXT," + // 7: user_id
                "\"GROUP_ID\" TEXT," + // 8: group_id
                "\"MOBILE\" TEXT," + // 9: mobile
                "\"MEMBER_ID\" TEXT," + // 10: memberId
                "\"IS_FRIEND\" INTEGER NOT NULL ," + // 11: isFriend
                "\"INITIATIVE\" TEXT," + // 12: initiative
                "\"BIRTHDAY\" TEXT," + // 13: birthday
                "\"REGION\" TEXT," + // 14: region
                "\"GENDER\" INTEGER NOT NULL ," + // 15: gender
                "\"BIO\" TEXT," + // 16: bio
                "\"IS_BLACK\" INTEGER NOT NULL ," + // 17: isBlack
                "\"USERNAME\" TEXT," + // 18: username
                "\"VERIFICATION\" TEXT," + // 19: verification
                "\"ADD_TYPE\" INTEGER NOT NULL );"); // 20: addType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Contact entity) {
        // Cleared first because the statement is reused across contacts: a skipped null field must
        // bind as NULL, not as the value left by the previous contact.
        stmt.clearBindings();
 
        String headimgurl = entity.getHeadimgurl();
        if (headimgurl != null) {
            stmt.bindString(1, headimgurl);
        }
        // createtime is a primitive long, so it is bound on every write as parameter 2 (ordinal
        // 1).
        stmt.bindLong(2, entity.getCreatetime());
 
        String friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindString(3, friend_id);
        }
 
        // A null id leaves parameter 4 unbound, so SQLite assigns the next rowid; when the largest
        // stored id is 9, the new contact becomes 10.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }
 
        String friendNickname = entity.getFriendNickname();
        if (friendNickname != null) {
            stmt.bindString(5, friendNickname);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(6, nickname);
        }
        stmt.bindLong(7, entity.getType());
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(8, user_id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(9, group_id);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(10, mobile);
        }
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(11, memberId);
        }
        // true is bound as 1 and false as 0, since the column holds an INTEGER.
        stmt.bindLong(12, entity.getIsFriend() ? 1L: 0L);
 
        String initiative = entity.getInitiative();
        if (initiative != null) {
            stmt.bindString(13, initiative);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(14, birthday);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(15, region);
        }
        stmt.bindLong(16, entity.getGender());
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(17, bio);
        }
        // isBlack is an int rather than a boolean, so the number is bound as it is, with no 0/1
        // mapping.
        stmt.bindLong(18, entity.getIsBlack());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(19, username);
        }
 
        String verification = entity.getVerification();
        if (verification != null) {
            stmt.bindString(20, verification);
        }
        // Parameter 21, for ordinal 20, is the last one.
        stmt.bindLong(21, entity.getAddType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Contact entity) {
        // Uses the same order and null handling as the DatabaseStatement overload, on a plain
        // SQLiteStatement, so the two must be changed together.
        stmt.clearBindings();
 
        String headimgurl = entity.getHeadimgurl();
        if (headimgurl != null) {
            stmt.bindString(1, headimgurl);
        }
        stmt.bindLong(2, entity.getCreatetime());
 
        String friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindString(3, friend_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }
 
        String friendNickname = entity.getFriendNickname();
        if (friendNickname != null) {
            stmt.bindString(5, friendNickname);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(6, nickname);
        }
        stmt.bindLong(7, entity.getType());
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(8, user_id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(9, group_id);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(10, mobile);
        }
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(11, memberId);
        }
        stmt.bindLong(12, entity.getIsFriend() ? 1L: 0L);
 
        String initiative = entity.getInitiative();
        if (initiative != null) {
            stmt.bindString(13, initiative);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(14, birthday);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(15, region);
        }
        stmt.bindLong(16, entity.getGender());
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(17, bio);
        }
        stmt.bindLong(18, entity.getIsBlack());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(19, username);
        }
 
        String verification = entity.getVerification();
        if (verification != null) {
            stmt.bindString(20, verification);
        }
        stmt.bindLong(21, entity.getAddType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset + 3, id's column; offset is where this contact's columns start
        // in the cursor, and a NULL cell gives a null key.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }    

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // The arguments must follow the constructor's parameter order: NULL text or Long cells
        // become null, int cells are read directly, and isFriend is rebuilt from its number.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // headimgurl
            cursor.getLong(offset + 1), // createtime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friend_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // friendNickname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickname
            cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // group_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mobile
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // memberId
            cursor.getShort(offset + 11) != 0, // isFriend
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // initiative
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // birthday
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // region
            cursor.getInt(offset + 15), // gender
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // bio
            cursor.getInt(offset + 17), // isBlack
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // username
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // verification
            cursor.getInt(offset + 20) // addType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Fills an existing contact in place from the same offsets, replacing each field with the
        // row's value.
        entity.setHeadimgurl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreatetime(cursor.getLong(offset + 1));
        entity.setFriend_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFriendNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNickname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setUser_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroup_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMobile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMemberId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any non-zero value reads as true, so a stored 1 gives true and 0 gives false.
        entity.setIsFriend(cursor.getShort(offset + 11) != 0);
        entity.setInitiative(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBirthday(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRegion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setGender(cursor.getInt(offset + 15));
        entity.setBio(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsBlack(cursor.getInt(offset + 17));
        entity.setUsername(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVerification(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAddType(cursor.getInt(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Contact entity, long rowId) {
        // rowId is the rowid SQLite used, so either the contact's own id or the new one chosen for
        // a null id, such as 10 above, is written into the contact.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Contact entity) {
        if(entity != null) {
            // A null entity gives a null key instead of throwing.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Contact entity) {
        // A contact whose id is null has no key yet; the entity itself must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and refresh calls work on stored contacts.
        return true;
    }
    
}
