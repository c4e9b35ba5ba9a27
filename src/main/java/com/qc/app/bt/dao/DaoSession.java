/*
 * Builds a greenDAO session that owns one DAO for each of three entity types over one database.
 * The constructor clones each DAO's config from the supplied map and gives each clone an identity
 * scope of the requested type. It then builds the DAO on that clone and registers it with the base
 * session by entity class. clear empties those three identity scopes, and the getters hand out the
 * DAOs built once here.
 */
package com.qc.app.bt.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final CampaignInfoDao campaignInfoDao;

    private final CommonBeanDao commonBeanDao;

    private final DeviceProfileDao deviceProfileDao;

    private final DaoConfig campaignInfoDaoConfig;

    private final DaoConfig commonBeanDaoConfig;

    private final DaoConfig deviceProfileDaoConfig;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                              daoConfigMap) {

        super(db);

        // Cloning keeps the identity scope set up here inside this session, so the config held in
        // the map is not changed. The map needs an entry for each of the three DAO classes, or get
        // returns null and the clone call throws.
        campaignInfoDaoConfig = daoConfigMap.get(CampaignInfoDao.class).clone();
        campaignInfoDaoConfig.initIdentityScope(type);

        commonBeanDaoConfig = daoConfigMap.get(CommonBeanDao.class).clone();
        commonBeanDaoConfig.initIdentityScope(type);

        deviceProfileDaoConfig = daoConfigMap.get(DeviceProfileDao.class).clone();
        deviceProfileDaoConfig.initIdentityScope(type);

        campaignInfoDao = new CampaignInfoDao(campaignInfoDaoConfig, this);
        commonBeanDao = new CommonBeanDao(commonBeanDaoConfig, this);
        deviceProfileDao = new DeviceProfileDao(deviceProfileDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic entity
        // calls can find it.
        registerDao(CampaignInfo.class, campaignInfoDao);
        registerDao(CommonBean.class, commonBeanDao);
        registerDao(DeviceProfile.class, deviceProfileDao);
    }
    
    /**
     * Drops the cached entity instances from all three identity scopes, so later loads build fresh
     * objects instead of returning cached ones.
     */
    public void clear() {
        campaignInfoDaoConfig.clearIdentityScope();
        commonBeanDaoConfig.clearIdentityScope();
        deviceProfileDaoConfig.clearIdentityScope();
    }

    public CampaignInfoDao getCampaignInfoDao() {
        return campaignInfoDao;
    }

    public CommonBeanDao getCommonBeanDao() {
        return commonBeanDao;
    }

    public DeviceProfileDao getDeviceProfileDao() {
        return deviceProfileDao;
    }

}
