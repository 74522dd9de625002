/*
 * Gives one instance of each of the three DAOs for a single session. The constructor clones each
 * DaoConfig from the master's map before setting its identity scope, so every session gets its own
 * entity cache and the master's configs stay unchanged for the next session. It then builds each
 * DAO with this session and registers it under its entity class. Callers reach the DAOs through
 * the getters, or through the inherited generic methods that look up the registered DAO. The map
 * must hold entries for all three DAO classes.
 */
package com.teldeza.carcollect.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.teldeza.carcollect.bean.CollectionInfo;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.UploadGisBean;

/**
 * Session of the three DAOs, made by {@link DaoMaster#newSession()}.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectionInfoDaoConfig;
    private final DaoConfig sqlUserInfoDaoConfig;
    private final DaoConfig uploadGisBeanDaoConfig;

    private final CollectionInfoDao collectionInfoDao;
    private final SqlUserInfoDao sqlUserInfoDao;
    private final UploadGisBeanDao uploadGisBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning first means initIdentityScope sets up a cache for this session only; if the map
        // lacks the class, get returns null and clone throws a NullPointerException.
        collectionInfoDaoConfig = daoConfigMap.get(CollectionInfoDao.class).clone();
        collectionInfoDaoConfig.initIdentityScope(type);

        sqlUserInfoDaoConfig = daoConfigMap.get(SqlUserInfoDao.class).clone();
        sqlUserInfoDaoConfig.initIdentityScope(type);

        uploadGisBeanDaoConfig = daoConfigMap.get(UploadGisBeanDao.class).clone();
        uploadGisBeanDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has its identity scope, and it keeps a reference
        // to this session.
        collectionInfoDao = new CollectionInfoDao(collectionInfoDaoConfig, this);
        sqlUserInfoDao = new SqlUserInfoDao(sqlUserInfoDaoConfig, this);
        uploadGisBeanDao = new UploadGisBeanDao(uploadGisBeanDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic insert, update,
        // delete and load calls find the right DAO from the entity's class.
        registerDao(CollectionInfo.class, collectionInfoDao);
        registerDao(SqlUserInfo.class, sqlUserInfoDao);
        registerDao(UploadGisBean.class, uploadGisBeanDao);
    }

    public CollectionInfoDao getCollectionInfoDao() {
        return collectionInfoDao;
    }

    public SqlUserInfoDao getSqlUserInfoDao() {
        return sqlUserInfoDao;
    }

    public UploadGisBeanDao getUploadGisBeanDao() {
        return uploadGisBeanDao;
    }
}
