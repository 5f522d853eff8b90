/*
 * Wraps the ORMLite DAO for ShareConfigEntity rows in a lazily created singleton whose queries
 * always filter on userAccount, plus phonenumber, direction, type, shareid or status depending on
 * the finder. Each call fetches the DAO from the DatabaseHelper singleton, builds a where clause
 * and runs it, so nothing is cached between calls. On a null result or SQLException, the list
 * finders fall back to one shared empty list and most single-row finders to one shared sentinel
 * entity. The writers report success as a boolean and log any exception.
 * addOrUpdateShareConfigEntity combines a finder with create or update, so it reuses a row
 * matching account, phone number, direction and type instead of inserting another.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 电器分享设备操作
 */
public class ShareConfigDaoImpl {
    /**
     * Singleton holder, volatile so that a thread passing the unlocked null check in getInstance
     * sees a fully constructed instance rather than a partly built one.
     */
    private static volatile ShareConfigDaoImpl shareConfigDaoImpl = null;
    /**
     * Shared empty list returned by every list finder on a null result or SQLException. The same
     * object goes to all callers, so anything added to it would show up in later empty results.
     */
    private List<ShareConfigEntity> emptyShareConfigList;
    /**
     * Sentinel built once with the constructor argument true and returned on a miss or
     * SQLException by the finders that never return null. addOrUpdateShareConfigEntity tests a
     * lookup result with isEmpty() to tell this case apart from a real row.
     */
    private ShareConfigEntity emptyShareConfigEntity;
    
    private ShareConfigDaoImpl() {
    	emptyShareConfigList = new ArrayList<ShareConfigEntity>();
    	emptyShareConfigEntity = new ShareConfigEntity(true);
    }
    
    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second check, made under the class lock, keeps two racing threads from each creating an
     * instance.
     */
    public static ShareConfigDaoImpl getInstance() {
		if (shareConfigDaoImpl == null) {
			synchronized (ShareConfigDaoImpl.class) {
				if (shareConfigDaoImpl == null) {
					shareConfigDaoImpl = new ShareConfigDaoImpl();
				} 
			}
          }
		return shareConfigDaoImpl;
	}
    
    /**
     * Deletes every row whose userAccount equals the argument. It returns true even when no row
     * matched, because the deleted count is not checked, and false only after an exception has
     * been logged.
     */
    public synchronized boolean removeAllByAccount(String userAccount) {
    	boolean flag = false;
        try {
        	Dao<ShareConfigEntity, String> dao = DatabaseHelper.getInstance().getShareConfigEntityDao();
        	DeleteBuilder<ShareConfigEntity, String> deleteBuilder = dao.deleteBuilder();
        	deleteBuilder.where().eq("userAccount", userAccount);
        	deleteBuilder.delete();
        	flag = true;
		} catch (Exception e) {
			 flag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return flag;
    }
    
    /**
     * Returns all rows for the account. On a null result or SQLException it returns the shared
     * empty list, so callers can iterate without a null check. Exceptions other than SQLException
     * are not caught here and reach the caller.
     */
    public synchronized List<ShareConfigEntity> findAllListByAccount(String userAccount) {
    	List<ShareConfigEntity> shareConfigList = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigList = DatabaseHelper.getInstance().getShareConfigEntityDao().query(preparedQuery);
        	if (shareConfigList == null) {
        		shareConfigList = emptyShareConfigList;
        	}
        } catch (SQLException e) {
        	shareConfigList = emptyShareConfigList;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigList;
    }
    
    /**
     * Unlike the other single-row finders, this one returns null both when no row matches the
     * account and phone number and after a SQLException, so callers must check for null. With
     * several matches, queryForFirst gives only the first row.
     */
    public synchronized ShareConfigEntity findShareConfigEntityByAccount(String userAccount, String phonenumber) {
    	ShareConfigEntity shareConfigEntity = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", phonenumber);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigEntity = DatabaseHelper.getInstance().getShareConfigEntityDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
        	shareConfigEntity = null;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigEntity;
    }
    
    /**
     * Filters on account and the given direction value, with the same empty-list fallback as
     * findAllListByAccount.
     */
    public synchronized List<ShareConfigEntity> findListByAccount(String userAccount, int direction) {
    	List<ShareConfigEntity> shareConfigList = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount).and().eq("direction", direction);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigList = DatabaseHelper.getInstance().getShareConfigEntityDao().query(preparedQuery);
        	if (shareConfigList == null) {
        		shareConfigList = emptyShareConfigList;
        	}
        } catch (SQLException e) {
        	shareConfigList = emptyShareConfigList;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigList;
    }
    
    /**
     * Same filter as findListByAccount, plus status equal to 1.
     */
    public synchronized List<ShareConfigEntity> findEnDoListByAccount(String userAccount, int direction) {
    	List<ShareConfigEntity> shareConfigList = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount).and().eq("direction", direction)
        	             .and().eq("status", 1);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigList = DatabaseHelper.getInstance().getShareConfigEntityDao().query(preparedQuery);
        	if (shareConfigList == null) {
        		shareConfigList = emptyShareConfigList;
        	}
        } catch (SQLException e) {
        	shareConfigList = emptyShareConfigList;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigList;
    }
    
    /**
     * Same filter as findListByAccount, plus status equal to 0. A row with any other status, for
     * example 2, appears neither here nor in findEnDoListByAccount.
     */
    public synchronized List<ShareConfigEntity> findUnDoShareListByAccount(String userAccount, int direction) {
    	List<ShareConfigEntity> shareConfigList = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount).and().eq("direction", direction)
        	             .and().eq("status", 0);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigList = DatabaseHelper.getInstance().getShareConfigEntityDao().query(preparedQuery);
        	if (shareConfigList == null) {
        		shareConfigList = emptyShareConfigList;
        	}
        } catch (SQLException e) {
        	shareConfigList = emptyShareConfigList;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigList;
    }
    
    /**
     * Inserts a new row. A null or empty mainKeyId is rejected before the database is touched; the
     * RuntimeException thrown for it is caught below, so the caller only sees false.
     */
    public synchronized boolean addShareConfigEntity(ShareConfigEntity shareEntity) { 
    	boolean flag = false;
        try {
        	if (shareEntity.getMainKeyId() == null || "".equals(shareEntity.getMainKeyId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
        	Dao<ShareConfigEntity, String> dao = DatabaseHelper.getInstance().getShareConfigEntityDao();
        	dao.create(shareEntity);
        	flag = true;
		} catch (Exception e) {
			 flag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return flag;
    }  
    
    /**
     * Deletes the row whose id matches the entity's. This is the only method here that is not
     * synchronized, so it does not wait on the instance lock held by the other calls. It returns
     * true even if no row had that id.
     */
    public boolean deleteShareConfigEntity(ShareConfigEntity shareEntity) { 
    	boolean flag = false;
        try {
        	if (shareEntity.getMainKeyId() == null || "".equals(shareEntity.getMainKeyId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
        	Dao<ShareConfigEntity, String> dao = DatabaseHelper.getInstance().getShareConfigEntityDao();
        	dao.delete(shareEntity);
        	flag = true;
		} catch (Exception e) {
			 flag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return flag;
    }  
    
    
    /**
     * Updates the row that has the entity's id. A null or empty id or any exception yields false,
     * while an id that matches no row still yields true, because the updated count is not checked.
     */
    public synchronized boolean updateShareConfigEntity(ShareConfigEntity shareEntity) { 
    	boolean flag = false;
        try {
        	if (shareEntity.getMainKeyId() == null || "".equals(shareEntity.getMainKeyId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
        	Dao<ShareConfigEntity, String> dao = DatabaseHelper.getInstance().getShareConfigEntityDao();
        	dao.update(shareEntity);
        	flag = true;
		} catch (Exception e) {
			 flag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return flag;
    }  
    
    
    /**
     * Looks up one row by account, phone number, direction and type. A miss or SQLException
     * returns the shared sentinel, never null. addOrUpdateShareConfigEntity relies on this lookup
     * to find the row it overwrites.
     */
    public synchronized ShareConfigEntity findShareConfigEntityById(String userAccount, String phonenumber, int direction, int type) {
    	ShareConfigEntity shareConfigEntity = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount).and().eq("phonenumber", phonenumber)
        	.and().eq("direction", direction).and().eq("type", type);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigEntity = DatabaseHelper.getInstance().getShareConfigEntityDao().queryForFirst(preparedQuery);
        	if (shareConfigEntity == null) {
        		shareConfigEntity = emptyShareConfigEntity;
        	}
        } catch (SQLException e) {
        	shareConfigEntity = emptyShareConfigEntity;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigEntity;
    }
    
    /**
     * Overload keyed on account and shareid, with the same sentinel fallback. Callers therefore
     * test the result the way addOrUpdateShareConfigEntity does instead of checking only for null.
     */
    public synchronized ShareConfigEntity findShareConfigEntityById(String userAccount, int shareid) {
    	ShareConfigEntity shareConfigEntity = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount).and().eq("shareid", shareid);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigEntity = DatabaseHelper.getInstance().getShareConfigEntityDao().queryForFirst(preparedQuery);
        	if (shareConfigEntity == null) {
        		shareConfigEntity = emptyShareConfigEntity;
        	}
        } catch (SQLException e) {
        	shareConfigEntity = emptyShareConfigEntity;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigEntity;
    }
    
    /**
     * Adds a type filter to the shareid lookup. If several rows match, only the first one the
     * database returns is used.
     */
    public synchronized ShareConfigEntity findShareConfigEntityByType(String userAccount, int shareid, int type) {
    	ShareConfigEntity shareConfigEntity = null;
        try {
        	QueryBuilder<ShareConfigEntity, String> queryBuilder = DatabaseHelper.getInstance().getShareConfigEntityDao().queryBuilder();
        	queryBuilder.where().eq("userAccount", userAccount).and().eq("shareid", shareid)
        	             .and().eq("type", type);
        	PreparedQuery<ShareConfigEntity> preparedQuery = queryBuilder.prepare();
        	shareConfigEntity = DatabaseHelper.getInstance().getShareConfigEntityDao().queryForFirst(preparedQuery);
        	if (shareConfigEntity == null) {
        		shareConfigEntity = emptyShareConfigEntity;
        	}
        } catch (SQLException e) {
        	shareConfigEntity = emptyShareConfigEntity;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigEntity;
    }
    
    public synchronized boolean addOrUpdateShareConfigEntity(ShareConfigEntity shareEntity) { 
        boolean flag = false;
        try {
        	// A non-empty id is required here even though it may be replaced below, so an incoming
        	// entity must already carry an id before the method will insert or update it.
        	if (shareEntity.getMainKeyId() == null || "".equals(shareEntity.getMainKeyId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
        	LogUtil.e("shareEntity=="+shareEntity);
        	// This nested call is synchronized on the same instance. The thread already holds that
        	// monitor, so the call re-enters it instead of blocking.
        	ShareConfigEntity oldShareConfigEntity = findShareConfigEntityById(shareEntity.getUserAccount(), 
        			shareEntity.getPhonenumber(), shareEntity.getDirection(), shareEntity.getType());
        	Dao<ShareConfigEntity, String> dao = DatabaseHelper.getInstance().getShareConfigEntityDao();
        	// With no matching row, the entity is inserted under the caller's id. With a match,
        	// the stored row's id is copied onto the incoming entity so the update overwrites that
        	// row. For example, an incoming id B matching a stored row A is changed to A, row A is
        	// updated and no row B is created; the caller's object keeps id A afterwards.
        	if (oldShareConfigEntity == null || oldShareConfigEntity.isEmpty()) {
	        	dao.create(shareEntity);
        	} else {
        		shareEntity.setMainKeyId(oldShareConfigEntity.getMainKeyId());
        		dao.update(shareEntity);
        	}
        	flag = true;
		} catch (Exception e) {
			flag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return flag;
    } 
    
    /**
     * Primary-key lookup through queryForId, which shows that mainKeyId is the String id of the
     * DAO. A missing id or a SQLException gives the shared sentinel.
     */
    public synchronized ShareConfigEntity findShareConfigEntityByMainKeyId(String mainKeyId) {
    	ShareConfigEntity shareConfigEntity = null;
        try {
        	shareConfigEntity = DatabaseHelper.getInstance().getShareConfigEntityDao().queryForId(mainKeyId);
        	if (shareConfigEntity == null) {
        		shareConfigEntity = emptyShareConfigEntity;
        	}
        } catch (SQLException e) {
        	shareConfigEntity = emptyShareConfigEntity;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return shareConfigEntity;
    }
}
