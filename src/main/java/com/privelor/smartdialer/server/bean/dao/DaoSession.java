/*
 * Builds and holds one greenDAO session over a single SQLiteDatabase, exposing one DAO each for
 * contacts, call-log and favorites entities. The constructor takes shared per-DAO configurations,
 * gives each a private copy with an identity scope of the requested type, builds the DAO from that
 * copy and registers it under its entity class. The getters return those same instances for the
 * session's lifetime, and clear() empties all three identity caches at once.
 */
package com.privelor.smartdialer.server.bean.dao;

import android.database.sqlite.SQLiteDatabase;

import com.privelor.smartdialer.server.bean.CallLogEntity;
import com.privelor.smartdialer.server.bean.ContactsEntity;
import com.privelor.smartdialer.server.bean.FavoritesEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Copies taken from the shared map, so initialising their identity scopes here never touches
     * other sessions built from the same map.
     */
    private final DaoConfig contactsEntityDaoConfig;
    private final DaoConfig callLogEntityDaoConfig;
    private final DaoConfig favoritesEntityDaoConfig;

    /**
     * Built once in the constructor and reused by every getter call.
     */
    private final ContactsEntityDao contactsEntityDao;
    private final CallLogEntityDao callLogEntityDao;
    private final FavoritesEntityDao favoritesEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A missing map entry for this DAO class makes get return null and the constructor fail,
        // so the map must hold all three DAO classes.
        contactsEntityDaoConfig = daoConfigMap.get(ContactsEntityDao.class).clone();
        contactsEntityDaoConfig.initIdentityScope(type);

        callLogEntityDaoConfig = daoConfigMap.get(CallLogEntityDao.class).clone();
        callLogEntityDaoConfig.initIdentityScope(type);

        favoritesEntityDaoConfig = daoConfigMap.get(FavoritesEntityDao.class).clone();
        favoritesEntityDaoConfig.initIdentityScope(type);

        // Each DAO is created only after its config copy has its identity scope, because the DAO
        // reads that config when it is built.
        contactsEntityDao = new ContactsEntityDao(contactsEntityDaoConfig, this);
        callLogEntityDao = new CallLogEntityDao(callLogEntityDaoConfig, this);
        favoritesEntityDao = new FavoritesEntityDao(favoritesEntityDaoConfig, this);

        // Registering by entity class lets the base session's generic methods find the right DAO
        // from an entity object.
        registerDao(ContactsEntity.class, contactsEntityDao);
        registerDao(CallLogEntity.class, callLogEntityDao);
        registerDao(FavoritesEntity.class, favoritesEntityDao);
    }
    
    /**
     * Drops the cached entity instances of all three DAOs, so later loads read fresh rows instead
     * of returning objects already in memory.
     */
    public void clear() {
        contactsEntityDaoConfig.getIdentityScope().clear();
        callLogEntityDaoConfig.getIdentityScope().clear();
        favoritesEntityDaoConfig.getIdentityScope().clear();
    }

    public ContactsEntityDao getContactsEntityDao() {
        return contactsEntityDao;
    }

    public CallLogEntityDao getCallLogEntityDao() {
        return callLogEntityDao;
    }

    public FavoritesEntityDao getFavoritesEntityDao() {
        return favoritesEntityDao;
    }

}
