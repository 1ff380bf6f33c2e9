/*
 * Holds one DAO per entity for a single session, each built from its own copy of the DaoConfig
 * that DaoMaster registered. Cloning the config before initIdentityScope gives every session a
 * separate identity cache, so entities loaded through one session are not shared with another. The
 * DAOs are also registered by entity class, which lets the generic session methods route an entity
 * to its DAO.
 */
package com.nordabex.meituan.greendao;

import com.nordabex.meituan.model.ChatGroup;
import com.nordabex.meituan.model.ChatMsg;
import com.nordabex.meituan.model.Contact;
import com.nordabex.meituan.model.Session;
import com.nordabex.meituan.model.SortChild;
import com.nordabex.meituan.model.SortParent;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatGroupDaoConfig;
    private final DaoConfig chatMsgDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig sortChildDaoConfig;
    private final DaoConfig sortParentDaoConfig;

    private final ChatGroupDao chatGroupDao;
    private final ChatMsgDao chatMsgDao;
    private final ContactDao contactDao;
    private final SessionDao sessionDao;
    private final SortChildDao sortChildDao;
    private final SortParentDao sortParentDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // daoConfigMap.get returns null for a DAO class that DaoMaster never registered, and clone
        // would then throw. Cloning keeps the master's shared config free of this session's
        // identity scope.
        chatGroupDaoConfig = daoConfigMap.get(ChatGroupDao.class).clone();
        chatGroupDaoConfig.initIdentityScope(type);

        chatMsgDaoConfig = daoConfigMap.get(ChatMsgDao.class).clone();
        chatMsgDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        sortChildDaoConfig = daoConfigMap.get(SortChildDao.class).clone();
        sortChildDaoConfig.initIdentityScope(type);

        sortParentDaoConfig = daoConfigMap.get(SortParentDao.class).clone();
        sortParentDaoConfig.initIdentityScope(type);

        // The DAOs are created only after their configs have an identity scope, because each DAO
        // picks up the scope from its config at construction.
        chatGroupDao = new ChatGroupDao(chatGroupDaoConfig, this);
        chatMsgDao = new ChatMsgDao(chatMsgDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        sortChildDao = new SortChildDao(sortChildDaoConfig, this);
        sortParentDao = new SortParentDao(sortParentDaoConfig, this);

        registerDao(ChatGroup.class, chatGroupDao);
        registerDao(ChatMsg.class, chatMsgDao);
        registerDao(Contact.class, contactDao);
        registerDao(Session.class, sessionDao);
        registerDao(SortChild.class, sortChildDao);
        registerDao(SortParent.class, sortParentDao);
    }
    
    /**
     * Empties the cached entities of every DAO in this session, so later loads read fresh rows
     * from the database; entity objects already handed out are left as they are.
     */
    public void clear() {
        chatGroupDaoConfig.clearIdentityScope();
        chatMsgDaoConfig.clearIdentityScope();
        contactDaoConfig.clearIdentityScope();
        sessionDaoConfig.clearIdentityScope();
        sortChildDaoConfig.clearIdentityScope();
        sortParentDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the life of the session, since the fields are
     * final and set once in the constructor.
     */
    public ChatGroupDao getChatGroupDao() {
        return chatGroupDao;
    }

    public ChatMsgDao getChatMsgDao() {
        return chatMsgDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public SortChildDao getSortChildDao() {
        return sortChildDao;
    }

    public SortParentDao getSortParentDao() {
        return sortParentDao;
    }

}
