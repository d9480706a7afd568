/*
 * Builds one AvgBeanDao and one ConfigBeanDao over a database, each with its own copy of the
 * master's configuration, so the identity scope that caches loaded entities belongs to this
 * session alone.
 */
package com.biz.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig avgBeanDaoConfig;
    private final DaoConfig configBeanDaoConfig;

    private final AvgBeanDao avgBeanDao;
    private final ConfigBeanDao configBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the scope set here out of the config shared in the master's map.
        avgBeanDaoConfig = daoConfigMap.get(AvgBeanDao.class).clone();
        avgBeanDaoConfig.initIdentityScope(type);

        configBeanDaoConfig = daoConfigMap.get(ConfigBeanDao.class).clone();
        configBeanDaoConfig.initIdentityScope(type);

        avgBeanDao = new AvgBeanDao(avgBeanDaoConfig, this);
        configBeanDao = new ConfigBeanDao(configBeanDaoConfig, this);

        // Registration lets the session's generic entity methods find the DAO from the entity's
        // class.
        registerDao(AvgBean.class, avgBeanDao);
        registerDao(ConfigBean.class, configBeanDao);
    }

    public ConfigBeanDao getConfigBeanDao() {
        return configBeanDao;
    }

}
