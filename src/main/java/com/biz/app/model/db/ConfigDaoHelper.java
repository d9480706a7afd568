package com.biz.app.model.db;

import com.biz.app.dao.ConfigBean;
import com.biz.app.dao.ConfigBeanDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the config table through the session of DatabaseLoader. Rows are keyed
 * by id; saving a row whose id exists replaces it.
 */
public class ConfigDaoHelper {

    private static ConfigDaoHelper configDaoHelper;

    public static ConfigDaoHelper getInstance() {
        if (configDaoHelper == null) {
            synchronized (ConfigDaoHelper.class) {
                if (configDaoHelper == null) {
                    configDaoHelper = new ConfigDaoHelper();
                }
            }
        }
        return configDaoHelper;
    }

    private ConfigBeanDao getDao() {
        return DatabaseLoader.getDaoSession().getConfigBeanDao();
    }

    /**
     * The row with this id and type, or null.
     */
    public ConfigBean queryByType(String id, String type) {
        List<ConfigBean> list = getDao().queryBuilder()
                .where(ConfigBeanDao.Properties.Id.eq(id), ConfigBeanDao.Properties.Type.eq(type))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The first row of this type, or null.
     */
    public ConfigBean queryByType(String type) {
        List<ConfigBean> list = getDao().queryBuilder()
                .where(ConfigBeanDao.Properties.Type.eq(type))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All rows of this type, in a new list that callers may add to (greenDAO answers an empty
     * result with an unmodifiable list); never null.
     */
    public List<ConfigBean> queryListByType(String type) {
        return new ArrayList<>(getDao().queryBuilder()
                .where(ConfigBeanDao.Properties.Type.eq(type))
                .list());
    }

    /**
     * Inserts the row, or replaces the one with the same id.
     */
    public void addData(ConfigBean bean) {
        getDao().insertOrReplace(bean);
    }

    /**
     * Inserts or replaces every row in one transaction.
     */
    public void addList(List<ConfigBean> list) {
        getDao().insertOrReplaceInTx(list);
    }

    public void delete(ConfigBean bean) {
        getDao().delete(bean);
    }
}
