/*
 * Lazily created singleton that opens the app's greenDAO database once. It offers insert, update,
 * delete and query calls for three entity types through one DaoSession. The constructor opens a
 * writable database through DbOpenHelper, wraps it in a DaoMaster and starts the single session,
 * which every method below reaches through the private DAO getters. Inserts replace any row with
 * the same key, updates change an existing row, and deletes clear a whole table. Queries return
 * all rows, or the rows matching one column.
 */
package com.qc.app.bt.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qc.app.bt.dao.CampaignInfo;
import com.qc.app.bt.dao.CampaignInfoDao;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.bt.dao.CommonBeanDao;
import com.qc.app.bt.dao.DaoMaster;
import com.qc.app.bt.dao.DaoSession;
import com.qc.app.bt.dao.DbOpenHelper;
import com.qc.app.bt.dao.DeviceProfile;
import com.qc.app.bt.dao.DeviceProfileDao;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class CommonDataUtils {
    private static CommonDataUtils instance;
    private DaoSession daoSession;

    /**
     * Only the first call opens the database; later calls return the same instance, whatever
     * context they pass.
     */
    public static CommonDataUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CommonDataUtils(context);
        }
        return instance;
    }

    private CommonDataUtils(Context context) {
        // getWritableDatabase opens the named database here during construction, so the first
        // getInstance call does the disk work.
        DaoMaster.DevOpenHelper helper = new DbOpenHelper(context, "roav-db", null);
        SQLiteDatabase database = helper.getWritableDatabase();
        DaoMaster master = new DaoMaster(database);
        daoSession = master.newSession();
    }

    private CommonBeanDao getCommonBeanDao() {
        return daoSession.getCommonBeanDao();
    }

    private DeviceProfileDao getDeviceProfile() {
        return daoSession.getDeviceProfileDao();
    }

    private CampaignInfoDao getCampaignInfoDao() {
        return daoSession.getCampaignInfoDao();
    }


    /*****************************************************CampaignInfo*********************************************************/
    public void insertCampaignData(CampaignInfo info) {
        // insertOrReplace writes the row and overwrites any existing row with the same primary key
        // instead of failing.
        getCampaignInfoDao().insertOrReplace(info);
    }

    public void deleteAllCampaignDate() {
        getCampaignInfoDao().deleteAll();
    }

    /**
     * Builds an unfiltered query, so the list holds every stored campaign row; an empty table
     * gives an empty list.
     */
    public List<CampaignInfo> queryAllCampaignDate() {
        QueryBuilder<CampaignInfo> builder = getCampaignInfoDao().queryBuilder();

        Query<CampaignInfo> query = builder.build();

        List<CampaignInfo> data = query.list();
        return data;
    }

    /*****************************************************CommonBean*********************************************************/
    public void insertData(CommonBean bean) {
        getCommonBeanDao().insertOrReplace(bean);
    }

    public void insertDeviceData(DeviceProfile device) {
        getDeviceProfile().insertOrReplace(device);
    }

    public void deleteAllData() {
        getCommonBeanDao().deleteAll();
    }

    public void deleteAllDeviceData() {
        getDeviceProfile().deleteAll();
    }

    public void updateData(CommonBean bean) {
        // update finds the row by the entity's key, so the bean must already carry the key of a
        // stored row.
        getCommonBeanDao().update(bean);
    }

    public void updateDeviceData(DeviceProfile device) {
        getDeviceProfile().update(device);
    }

    /**
     * Like the campaign query, this is unfiltered and returns every stored CommonBean row.
     */
    public List<CommonBean> queryAllData() {
        QueryBuilder<CommonBean> builder = getCommonBeanDao().queryBuilder();

        Query<CommonBean> query = builder.build();

        List<CommonBean> beans = query.list();

        return beans;
    }

    public List<DeviceProfile> queryAllDeviceData() {
        QueryBuilder<DeviceProfile> builder = getDeviceProfile().queryBuilder();

        Query<DeviceProfile> query = builder.build();

        List<DeviceProfile> beans = query.list();

        return beans;

    }

    /**
     * A null key returns null instead of an empty list, so callers must handle both; a key with no
     * match gives an empty list.
     */
    public List<CommonBean> queryData(String key) {
        if (key == null)
            return null;

        // Filters on the Name column with an equality match and can return more than one row.
        List<CommonBean> beans = getCommonBeanDao().queryBuilder()
                .where(CommonBeanDao.Properties.Name.eq(key)).list();

        return beans;
    }

    /**
     * Same pattern, keyed on the Address column; a null address returns null.
     */
    public List<DeviceProfile> queryDeviceData(String address) {
        if (address == null)
            return null;

        List<DeviceProfile> beans = getDeviceProfile().queryBuilder()
                .where(DeviceProfileDao.Properties.Address.eq(address)).list();

        return beans;
    }
}
