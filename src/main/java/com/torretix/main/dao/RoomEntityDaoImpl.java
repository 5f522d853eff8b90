/*
 * Keeps a single shared data-access object for rooms and the items inside them. It works over two
 * ORMLite DAOs that it fetches from DatabaseHelper.getInstance() on every call: one for RoomEntity
 * rows and one for RoomItemEntity rows. Each method builds a where clause that is almost always
 * scoped by the userAccount column, then runs it as a query, count, delete or update. Exceptions
 * never reach the caller; they are logged, and the method returns a fallback instead. The fallback
 * varies by method: a shared empty list, null, zero, or false. deleteEmptyRoomEntity is the only
 * method that reads both tables, removing rooms that no longer hold any item.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomEntityDaoImpl {

    // 单例模式
    private static volatile RoomEntityDaoImpl roomEntityDaoImpl = null;
    // 空数据集合，防止程序发生空指针
    private List<RoomEntity> emptyRoomEntityList;
    /**
     * These two lists are the shared fallbacks the list finders return when nothing matches or a
     * query fails, so callers never get null from those methods. The same object goes to every
     * caller, so callers must treat it as read-only.
     */
    private List<RoomItemEntity> emptyRoomItemEntityList;

    /**
     * Private, so the only way to get an instance is getInstance, which creates the fallback lists
     * once.
     */
    private RoomEntityDaoImpl() {
        emptyRoomEntityList = new ArrayList<RoomEntity>();
        emptyRoomItemEntityList = new ArrayList<RoomItemEntity>();
    }

    /**
     * @Description 推荐在使用此类过程中，作用于Application范围内。该方法属于单例模式
     */
    public static RoomEntityDaoImpl getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // class lock, stops two threads that both passed the outer check from building two
        // instances.
        if (roomEntityDaoImpl == null) {
            synchronized (RoomEntityDaoImpl.class) {
                if (roomEntityDaoImpl == null) {
                    roomEntityDaoImpl = new RoomEntityDaoImpl();

                }
            }
        }
        return roomEntityDaoImpl;
    }

    /**
     * 功能描述：根据用户名称，房屋信息所有者查找所有房间。
     * @param userAccount
     *            主账号
     * @param ownerAccount
     *            所有者账号
     * @return
     */
    public List<RoomEntity> findRoomEntiyListByAccout(String userAccount, String ownerAccount) {
        List<RoomEntity> tmpRoomEntities = null;
        try {
            QueryBuilder<RoomEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomEntityDao()
                    .queryBuilder();
            // Matches rows whose userAccount equals userAccount and whose phonenumber equals
            // ownerAccount. An empty result and any exception both turn into emptyRoomEntityList,
            // so the return is never null.
            queryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", ownerAccount);
            PreparedQuery<RoomEntity> preparedQuery = queryBuilder.prepare();
            tmpRoomEntities = DatabaseHelper.getInstance().getRoomEntityDao().query(preparedQuery);
            if (tmpRoomEntities == null || tmpRoomEntities.size() <= 0) {
                tmpRoomEntities = emptyRoomEntityList;
            }
        } catch (Exception e) {
            tmpRoomEntities = emptyRoomEntityList;
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return tmpRoomEntities;
    }

    /**
     * 功能描述：查找该账号的所有接口。
     * @param roomId
     * @return
     */
    public List<RoomItemEntity> findRoomEntiyItemListByAccoutAll(String userAccount, String roomId) {
        List<RoomItemEntity> tmpRoomEntities = null;
        try {
            QueryBuilder<RoomItemEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomItemEntityDao()
                    .queryBuilder();
            // Filters only by account and roomId, with no phonenumber condition. It therefore
            // returns every item in the room whatever its phonenumber, unlike
            // findRoomEntiyItemListByAccoutOwner.
            queryBuilder.where().eq("userAccount", userAccount).and().eq("roomId", roomId);
            PreparedQuery<RoomItemEntity> preparedQuery = queryBuilder.prepare();
            tmpRoomEntities = DatabaseHelper.getInstance().getRoomItemEntityDao().query(preparedQuery);
            if (tmpRoomEntities == null || tmpRoomEntities.size() <= 0) {
                tmpRoomEntities = emptyRoomItemEntityList;
            }
        } catch (Exception e) {
            tmpRoomEntities = emptyRoomItemEntityList;
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return tmpRoomEntities;
    }

    /**
     * 功能描述：查找账号自己拥有的接口。
     * @param roomId
     * @return
     */
    public List<RoomItemEntity> findRoomEntiyItemListByAccoutOwner(String userAccount, String roomId) {
        List<RoomItemEntity> tmpRoomEntities = null;
        try {
            QueryBuilder<RoomItemEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomItemEntityDao()
                    .queryBuilder();
            // Requires phonenumber to equal userAccount itself, which keeps only rows the account
            // owns. For example, for account "a", a row with phonenumber "b" in the same room is
            // left out.
            queryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", userAccount).and()
                    .eq("roomId", roomId);
            PreparedQuery<RoomItemEntity> preparedQuery = queryBuilder.prepare();
            tmpRoomEntities = DatabaseHelper.getInstance().getRoomItemEntityDao().query(preparedQuery);
            if (tmpRoomEntities == null || tmpRoomEntities.size() <= 0) {
                tmpRoomEntities = emptyRoomItemEntityList;
            }
        } catch (Exception e) {
            tmpRoomEntities = emptyRoomItemEntityList;
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return tmpRoomEntities;
    }

    /**
     * 功能描述：根据电器ID查询实体
     * @param applianceid
     * @return
     */
    public List<RoomItemEntity> findRoomEntiyItemListByElecId(String userAccount, String applianceid) {
        List<RoomItemEntity> tmpRoomEntities = null;
        try {
            QueryBuilder<RoomItemEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomItemEntityDao()
                    .queryBuilder();
            // Uses the same self-ownership condition as the method above, but selects by
            // applianceid instead of roomId. Every matching row is returned, not just the first.
            queryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", userAccount).and()
                    .eq("applianceid", applianceid);
            PreparedQuery<RoomItemEntity> preparedQuery = queryBuilder.prepare();
            tmpRoomEntities = DatabaseHelper.getInstance().getRoomItemEntityDao().query(preparedQuery);
            if (tmpRoomEntities == null || tmpRoomEntities.size() <= 0) {
                tmpRoomEntities = emptyRoomItemEntityList;
            }
        } catch (Exception e) {
            tmpRoomEntities = emptyRoomItemEntityList;
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return tmpRoomEntities;
    }

    /**
     * 功能描述：根据ID去添加房间信息或者就更新房间信息。
     * @param newRoomEntity
     *            新的实体。
     */
    public void addOrUpdateRoomEntity(RoomEntity newRoomEntity) {
        try {
            // A null or empty key makes the code throw, and the catch just below swallows it.
            // Nothing is written and the caller is not told. With a key present, createOrUpdate
            // inserts the row when its id is not yet stored and updates it otherwise.
            if (newRoomEntity.getMainKeyId() != null && !"".equals(newRoomEntity.getMainKeyId())) {
                DatabaseHelper.getInstance().getRoomEntityDao().createOrUpdate(newRoomEntity);
            } else {
                throw new RuntimeException("ID不能为空!");
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 功能描述：添加或者更新接口信息
     * @param newRoomItemEntity
     */
    public void addOrUpdateRoomItemEntity(RoomItemEntity newRoomItemEntity) {
        try {
            // Behaves like addOrUpdateRoomEntity, but for items. A missing or empty key only
            // produces a log entry.
            if (newRoomItemEntity.getMainKeyId() != null && !"".equals(newRoomItemEntity.getMainKeyId())) {
                DatabaseHelper.getInstance().getRoomItemEntityDao().createOrUpdate(newRoomItemEntity);
            } else {
                throw new RuntimeException("ID不能为空!");
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 功能描述：根据唯一标识UUid删除所有该电器接口
     * @param repeateruuId
     * @return
     */
    public boolean deleteAllRoomItemEntity(String repeateruuId, String userAccount) {
        try {
            DeleteBuilder<RoomItemEntity, String> deleteBuilder = DatabaseHelper.getInstance()
                    .getRoomItemEntityDao().deleteBuilder();
            // Removes every item of this account whose deviceid equals repeateruuId. The method
            // returns false only when an exception occurs, and returns true even when nothing
            // matched.
            deleteBuilder.where().eq("deviceid", repeateruuId).and().eq("userAccount", userAccount);
            DatabaseHelper.getInstance().getRoomItemEntityDao().delete(deleteBuilder.prepare());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * 功能描述：根据中央控制器找室内接口
     * @param repeateruuId
     * @return
     */
    public List<RoomItemEntity> findRoomItemEntityByRepeateruuId(String repeateruuId, String userAccount) {
        List<RoomItemEntity> tmpRoomItemEntities = null;
        try {
            QueryBuilder<RoomItemEntity, String> queryBuilder = DatabaseHelper.getInstance()
                    .getRoomItemEntityDao().queryBuilder();
            // Unlike the first finders, this one has no empty-list substitution. It returns null
            // on failure and passes the DAO's result through unchanged otherwise, so callers must
            // handle both cases.
            queryBuilder.where().eq("deviceid", repeateruuId).and().eq("userAccount", userAccount);
            tmpRoomItemEntities = DatabaseHelper.getInstance().getRoomItemEntityDao()
                    .query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return null;
        }
        return tmpRoomItemEntities;
    }

    /**
     * 功能描述：删除无用的房间
     * @param userAccount
     * @return
     */
    public boolean deleteEmptyRoomEntity(String userAccount) {
        try {
            // 1.找用户账户下所有房间
            QueryBuilder<RoomEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomEntityDao()
                    .queryBuilder();
            // Loads every room of the account whatever its phonenumber. The loop below then runs
            // one count query per room, so N rooms cost N+1 queries.
            queryBuilder.where().eq("userAccount", userAccount);
            List<RoomEntity> listRoomEntity = DatabaseHelper.getInstance().getRoomEntityDao()
                    .query(queryBuilder.prepare());
            if (listRoomEntity != null && listRoomEntity.size() > 0) {
                // 2.房间迭代，循环判断房间是否有电器存在。
                for (RoomEntity tmpRoomEntity : listRoomEntity) {
                    // 查询房间是否存在电器。
                    QueryBuilder<RoomItemEntity, String> itemQueryBuilder = DatabaseHelper.getInstance()
                            .getRoomItemEntityDao().queryBuilder();
                    // Counts the items that point at this room through roomId, within the same
                    // account.
                    itemQueryBuilder.where().eq("roomId", tmpRoomEntity.getRoomId()).and()
                            .eq("userAccount", userAccount);
                    // Turns the prepared statement into a COUNT query, which
                    // countOf(PreparedQuery) needs.
                    itemQueryBuilder.setCountOf(true);
                    if (DatabaseHelper.getInstance().getRoomItemEntityDao()
                            .countOf(itemQueryBuilder.prepare()) <= 0) {
                        // Deletes by the entity object, which ORMLite resolves through its id
                        // field.
                        DatabaseHelper.getInstance().getRoomEntityDao().delete(tmpRoomEntity);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            // If an exception happens partway through the loop, the method returns false. Rooms
            // deleted before the failure are not restored here, since no transaction wraps the
            // loop.
            return false;
        }
        return true;
    }

    /**
     * 功能描述：统计房间集合的长度
     * @param userAccount
     *            //房屋所有者（相当于管理员&拥有者）
     * @return
     */
    public long countRoomEntity(String userAccount, String phonenumber) {
        // Starts at zero, which is also what comes back after an exception, so callers cannot tell
        // a failure from an account with no matching rooms.
        long count = 0;
        try {
            QueryBuilder<RoomEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomEntityDao()
                    .queryBuilder();
            queryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", phonenumber);
            queryBuilder.setCountOf(true);
            count = DatabaseHelper.getInstance().getRoomEntityDao().countOf(queryBuilder.prepare());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return count;
    }

    /**
     * 功能描述：根据所有者账号和用户名称删除所有的房间和接口
     * @param userAccount
     *            //房屋所有者（相当于管理员&拥有者）
     * @param phonenumber
     *            普通账号
     */
    public void deleteRoomItemEntityByOwner(String userAccount, String phonenumber) {
        try {
            // 删除接口
            DeleteBuilder<RoomItemEntity, String> itemqueryBuilder = DatabaseHelper.getInstance()
                    .getRoomItemEntityDao().deleteBuilder();
            // Items are deleted before rooms, and both deletes use the same userAccount and
            // phonenumber filter. If the room delete throws, the item delete has already happened,
            // and this void method reports nothing.
            itemqueryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", phonenumber);
            DatabaseHelper.getInstance().getRoomItemEntityDao().delete(itemqueryBuilder.prepare());
            // 删除房间
            DeleteBuilder<RoomEntity, String> deleRoomBuilder = DatabaseHelper.getInstance().getRoomEntityDao()
                    .deleteBuilder();
            deleRoomBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", phonenumber);
            DatabaseHelper.getInstance().getRoomEntityDao().delete(deleRoomBuilder.prepare());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 功能描述：根据电器唯一标识符删除相关室内接口
     * @param userAccount
     * @param applianceid
     */
    public void deleteRoomItemEntityByElecUuId(String userAccount, String applianceid) {
        try {
            // 删除接口
            DeleteBuilder<RoomItemEntity, String> itemqueryBuilder = DatabaseHelper.getInstance()
                    .getRoomItemEntityDao().deleteBuilder();
            // Deletes only the items the account owns itself (phonenumber equals userAccount) that
            // carry this applianceid.
            itemqueryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", userAccount).and()
                    .eq("applianceid", applianceid);
            DatabaseHelper.getInstance().getRoomItemEntityDao().delete(itemqueryBuilder.prepare());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 功能描述：根据用户信息查找出所有的房间
     * @param userAccount
     * @return
     */
    public List<RoomEntity> findRoomListByAccount(String userAccount) {
        List<RoomEntity> listRoomEntity = null;
        try {
            QueryBuilder<RoomEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomEntityDao()
                    .queryBuilder();
            queryBuilder.where().eq("userAccount", userAccount);
            // Returns null after an exception, otherwise the DAO's result, which may be empty; no
            // shared empty list is used here.
            listRoomEntity = DatabaseHelper.getInstance().getRoomEntityDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return listRoomEntity;
    }

    /**
     * 功能描述：根据用户信息查找出所有的接口
     * @param userAccount
     * @return
     */
    public List<RoomItemEntity> findRoomItemListByAccount(String userAccount) {
        List<RoomItemEntity> listRoomItemEntity = null;
        try {
            QueryBuilder<RoomItemEntity, String> queryBuilder = DatabaseHelper.getInstance()
                    .getRoomItemEntityDao().queryBuilder();
            queryBuilder.where().eq("userAccount", userAccount);
            // Returns null on failure, like findRoomListByAccount. This covers every item of the
            // account across all rooms and all phonenumber values.
            listRoomItemEntity = DatabaseHelper.getInstance().getRoomItemEntityDao()
                    .query(queryBuilder.prepare());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return listRoomItemEntity;
    }

    /**
     * 功能描述：删除房屋接口
     * @param tmpRoomItemEntity
     * @return
     */
    public boolean deleteRoomItemEntity(RoomItemEntity tmpRoomItemEntity) {
        try {
            // Delete by entity uses the id of the passed item. The method returns true even if no
            // stored row had that id, because the delete count is ignored.
            DatabaseHelper.getInstance().getRoomItemEntityDao().delete(tmpRoomItemEntity);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * 功能描述：删除房间信息
     * @param roomEntity
     * @return
     */
    public boolean deleteRoomEntity(RoomEntity roomEntity) {
        try {
            DatabaseHelper.getInstance().getRoomEntityDao().delete(roomEntity);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * 功能描述：根据用户和房间唯一标识去查找到本地数据内容。
     * @param userAccount
     * @param roomId
     * @return
     */
    public RoomEntity findRoomEntityById(String userAccount, String roomId) {
        try {
            QueryBuilder<RoomEntity, String> queryBuilder = DatabaseHelper.getInstance().getRoomEntityDao()
                    .queryBuilder();
            // If several rows share this account and roomId, only the first row the query returns
            // comes back. Null means either no match or a failure.
            queryBuilder.where().eq("userAccount", userAccount).and().eq("roomId", roomId);
            List<RoomEntity> listRoomEntity = DatabaseHelper.getInstance().getRoomEntityDao()
                    .query(queryBuilder.prepare());
            if (listRoomEntity != null && listRoomEntity.size() > 0) {
                return listRoomEntity.get(0);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 功能描述：根据账号、房间、设备类型和电器ID查找室内接口
     * @param userAccount
     *            --普通账号&主账号 俩种
     * @param roomId
     *            --该房屋id
     * @param majortype
     *            -- 设备大类型
     * @param devicetype
     *            -- 设备小类型
     * @param elecId
     *            -- 电器ID
     * @return
     */
    public RoomItemEntity findRoomEntityByNameType(String userAccount, String roomId, String majortype,
            String devicetype, String elecId) {
        try {
            QueryBuilder<RoomItemEntity, String> queryBuilder = DatabaseHelper.getInstance()
                    .getRoomItemEntityDao().queryBuilder();
            // All five columns must match together. Only the first matching row is returned, or
            // null when none matches or the query fails.
            queryBuilder.where().eq("userAccount", userAccount).and().eq("majortype", majortype).and()
                    .eq("devicetype", devicetype).and().eq("roomId", roomId).and().eq("applianceid", elecId);
            List<RoomItemEntity> listRoomItemEntity = DatabaseHelper.getInstance().getRoomItemEntityDao()
                    .query(queryBuilder.prepare());
            if (listRoomItemEntity != null && listRoomItemEntity.size() > 0) {
                return listRoomItemEntity.get(0);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 功能描述：更新电器名称
     * @param userAccount
     * @param majortype
     * @param devicetype
     * @param applicabeid
     * @param newElecName
     * @return
     */
    public boolean updateRoomItemEntityName(String userAccount, String majortype, String devicetype,
            String applicabeid, String newElecName) {
        try {
            UpdateBuilder<RoomItemEntity, String> updateBuild = DatabaseHelper.getInstance()
                    .getRoomItemEntityDao().updateBuilder();
            // Sets the name column on every matching row. roomId is not part of the filter, so the
            // appliance is renamed in all rooms it appears in for this account. The update count
            // is ignored, so the method returns true even when zero rows change.
            updateBuild.updateColumnValue("name", newElecName).where().eq("userAccount", userAccount).and()
                    .eq("majortype", majortype).and().eq("devicetype", devicetype).and()
                    .eq("applianceid", applicabeid);
            DatabaseHelper.getInstance().getRoomItemEntityDao().update(updateBuild.prepare());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

}
