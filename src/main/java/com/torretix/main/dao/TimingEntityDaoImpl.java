/*
 * Keeps a lazily created singleton over the ORMLite DAO for TimingEntity rows. Queries filter on
 * userAccount together with an electricaluuId or a repeateruuId, and deletes remove rows by those
 * pairs, by account alone or by timingEntityId. Each method fetches the DAO from DatabaseHelper's
 * singleton and runs under the instance lock, so calls made through getInstance are serialized.
 * Failures are logged and turned into false, a shared empty list or a fresh placeholder entity.
 * The finders that catch only SQLException let other exceptions reach the caller.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**  
 * @Title: TimingEntityDaoImpl.java 
 * @Package com.torretix.main.dao **/
public class TimingEntityDaoImpl {
	/**
	 * Volatile singleton holder for the double-checked locking in getInstance, so an unlocked
	 * reader never sees a partly built instance.
	 */
	private static volatile TimingEntityDaoImpl timingEntityDaoImpl = null;
	/**
	 * Empty list shared by the list finders as their fallback. It is one object handed to every
	 * caller that gets an empty result.
	 */
	private List<TimingEntity> timingEntityList;
	private TimingEntityDaoImpl() {
		timingEntityList = new ArrayList<TimingEntity>();
	}
	
	/**
	 * The first null check avoids the lock once the instance exists; the second, made under the
	 * class lock, stops two threads that raced past the first check from each building one.
	 */
	public static TimingEntityDaoImpl getInstance() {  
        if (timingEntityDaoImpl == null) {  
        	synchronized (TimingEntityDaoImpl.class) {  
        		if (timingEntityDaoImpl == null) {
        			timingEntityDaoImpl = new TimingEntityDaoImpl();
        		}
        	}  
        }  
        return timingEntityDaoImpl;  
    } 
	
	/**
	 * Runs the where clause directly through Where.query(). Any exception yields the shared empty
	 * list, but a null result is passed through unchanged, unlike in findListByRepeateruuId.
	 */
	public synchronized List<TimingEntity> findListByelectricaluuId(String electricaluuId, String userAccount) {
		List<TimingEntity> tmpTimingEntity  = null;
		try {
			  QueryBuilder<TimingEntity, String> queryBuilder = 
						     DatabaseHelper.getInstance().getTimingEntityDao().queryBuilder();
			        tmpTimingEntity = queryBuilder.where().eq("electricaluuId", electricaluuId)
			        		.and().eq("userAccount", userAccount).query();
		} catch (Exception e) {
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			 tmpTimingEntity = timingEntityList;
		}
		return tmpTimingEntity;
	}
	
	/**
	 * Same as findListByelectricaluuId but keyed on repeateruuId. Here a null result is also
	 * replaced by the shared empty list.
	 */
	public synchronized List<TimingEntity> findListByRepeateruuId(String repeateruuId, String userAccount) {
		List<TimingEntity> tmpTimingEntity  = null;
		try {
			  QueryBuilder<TimingEntity, String> queryBuilder = 
						     DatabaseHelper.getInstance().getTimingEntityDao().queryBuilder();
			  tmpTimingEntity = queryBuilder.where().eq("repeateruuId", repeateruuId)
			        		.and().eq("userAccount", userAccount).query();
			  if (tmpTimingEntity == null) {
				  tmpTimingEntity = timingEntityList;
			  }
		} catch (Exception e) {
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			 tmpTimingEntity = timingEntityList;
		}
		return tmpTimingEntity;
	}

	/**
	 * Returns true only when at least one row matches both the repeater id and the account. No
	 * match and a logged exception both give false, so callers cannot tell them apart. The full
	 * rows are loaded only to test the list size.
	 */
	public synchronized boolean isExistByRepeateruuId(String repeateruuId, String userAccount) {
		boolean flag = false;
		try {
			  List<TimingEntity> tmpTimingEntity  = null;
			  QueryBuilder<TimingEntity, String> queryBuilder = 
						     DatabaseHelper.getInstance().getTimingEntityDao().queryBuilder();
			  tmpTimingEntity = queryBuilder.where().eq("repeateruuId", repeateruuId)
			        		.and().eq("userAccount", userAccount).query();
			  if (tmpTimingEntity != null && tmpTimingEntity.size() > 0) {
				  flag = true;
			  }
		} catch (Exception e) {
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return flag;
	}
	
	/**
	 * Counterpart of isExistByRepeateruuId for the electricaluuId column, with the same rule of
	 * returning false on error.
	 */
	public synchronized boolean isExistByElecuuId(String elecuuId, String userAccount) {
		boolean flag = false;
		try {
			  List<TimingEntity> tmpTimingEntity  = null;
			  QueryBuilder<TimingEntity, String> queryBuilder = 
						     DatabaseHelper.getInstance().getTimingEntityDao().queryBuilder();
			  tmpTimingEntity = queryBuilder.where().eq("electricaluuId", elecuuId)
			        		.and().eq("userAccount", userAccount).query();
			  if (tmpTimingEntity != null && tmpTimingEntity.size() > 0) {
				  flag = true;
			  }
		} catch (Exception e) {
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return flag;
	}
	
	/**
	 * Inserts the entity, or updates the existing row with the same id.
	 */
	public synchronized boolean addOrUpdateTimingEntity(TimingEntity timingEntity) { 
        boolean flag = false;
        try {
        	// A null or empty timingEntityId throws here, and the catch below turns that into
        	// false before any database call.
        	if (timingEntity.getTimingEntityId() == null || "".equals(timingEntity.getTimingEntityId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
        	Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
        	// The status that createOrUpdate returns is discarded, so the caller cannot learn
        	// whether a row was inserted or updated, only that no exception occurred.
        	dao.createOrUpdate(timingEntity);
        	flag = true;
		} catch (Exception e) {
			flag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return flag;
    }  
	
	
	/**
	 * Plain insert with no lookup for an existing row first. It returns false for a null or empty
	 * id or for any exception the DAO throws.
	 */
	public synchronized boolean addTimingEntity(TimingEntity timingEntity) { 
        boolean flag = false;
        try {
        	if (timingEntity.getTimingEntityId() == null || "".equals(timingEntity.getTimingEntityId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
        	Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
        	dao.create(timingEntity);
        	flag = true;
		} catch (Exception e) {
			flag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
        return flag;
    }  
	
	/**
	 * Returns the first row for the electricaluuId and account. On a miss or SQLException it
	 * builds a new TimingEntity(true) each time instead of returning null, so unlike the shared
	 * list fallback each caller gets its own placeholder.
	 */
	public synchronized TimingEntity findTimingEntityByelecUUid(String elecuuid, String userAccount) {
		TimingEntity tempTimeingEntity  = null;
		try {
			  QueryBuilder<TimingEntity, String> queryBuilder = DatabaseHelper.getInstance().getTimingEntityDao().queryBuilder();
        	  queryBuilder.where().eq("electricaluuId", elecuuid)
         	             .and().eq("userAccount", userAccount);
        	  PreparedQuery<TimingEntity> preparedQuery = queryBuilder.prepare();
        	  tempTimeingEntity = DatabaseHelper.getInstance().getTimingEntityDao().queryForFirst(preparedQuery);
        	  if (tempTimeingEntity == null) {
        		  tempTimeingEntity = new TimingEntity(true);
        	  }
        } catch (SQLException e) {
        	tempTimeingEntity = new TimingEntity(true);
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return tempTimeingEntity;
	}
	
	/**
	 * Updates by the entity's id after the same blank-id check. It returns true even when no row
	 * matched, because the count that update returns is ignored.
	 */
	public synchronized boolean updateTimingEntity(TimingEntity timingEntity) {
		boolean tag = false;
		try {
			if (timingEntity.getTimingEntityId() == null || "".equals(timingEntity.getTimingEntityId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
			Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
			dao.update(timingEntity);
			tag = true;
		} catch (Exception e) {
			 tag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return tag;
	}
	
	/**
	 * Deletes the row matching the entity's id. A blank id or an exception gives false; an id that
	 * matches no row still gives true.
	 */
	public synchronized boolean deleteTimingEntity(TimingEntity timingEntity) {
		boolean tag = false;
		try {
			if (timingEntity.getTimingEntityId() == null || "".equals(timingEntity.getTimingEntityId())) {
        		throw new RuntimeException("ID不能为空!");
        	}
			Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
			dao.delete(timingEntity);
			tag = true;
		} catch (Exception e) {
			 tag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return tag;
	}
	
	
	/**
	 * Deletes through a DeleteBuilder on the timingEntityId column, so only the id string is
	 * needed, not a loaded entity. The blank check runs first, so an empty id never reaches the
	 * database and cannot turn into a delete of an empty-keyed row.
	 */
	public synchronized boolean deleteTimingEntityByuuId(String timingEntityId) {
		boolean tag = false;
		try {
			if (timingEntityId == null || "".equals(timingEntityId)) {
        		throw new RuntimeException("ID不能为空!");
        	}
			LogUtil.e("删除timingEntityId===" + timingEntityId);
			Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
			DeleteBuilder<TimingEntity, String> deleteBuilder = dao.deleteBuilder();
		    deleteBuilder.where().eq("timingEntityId", timingEntityId);
		    PreparedDelete<TimingEntity> preparedQuery = deleteBuilder.prepare();
			dao.delete(preparedQuery);
			tag = true;
		} catch (Exception e) {
			 tag = false;
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return tag;
	}
	
	
	/**
	 * Uses the same filter as findListByRepeateruuId, but through a PreparedQuery. Only
	 * SQLException is caught, and a null result is returned as is.
	 */
	public synchronized List<TimingEntity> findTimingEntityByRepeaterUuId(String repeaterUuid, String userAccount) {
		List<TimingEntity> timingList = null;
		try {
		      QueryBuilder<TimingEntity, String> queryBuilder = DatabaseHelper.getInstance().getTimingEntityDao().queryBuilder();
        	  queryBuilder.where().eq("repeateruuId", repeaterUuid)
         	             .and().eq("userAccount", userAccount);
        	  PreparedQuery<TimingEntity> preparedQuery = queryBuilder.prepare();
        	  timingList = DatabaseHelper.getInstance().getTimingEntityDao().query(preparedQuery);
        } catch (SQLException e) {
        	timingList = timingEntityList;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return timingList;
	}
	
	/**
	 * Prepared-query form of findListByelectricaluuId. It falls back to the shared empty list only
	 * on SQLException.
	 */
	public synchronized List<TimingEntity> findTimingEntityByElectricaluuId(String electricaluuId, String userAccount) {
		List<TimingEntity> timingList = null;
		try {
		      QueryBuilder<TimingEntity, String> queryBuilder = DatabaseHelper.getInstance().getTimingEntityDao().queryBuilder();
        	  queryBuilder.where().eq("electricaluuId", electricaluuId)
         	             .and().eq("userAccount", userAccount);
        	  PreparedQuery<TimingEntity> preparedQuery = queryBuilder.prepare();
        	  timingList = DatabaseHelper.getInstance().getTimingEntityDao().query(preparedQuery);
        } catch (SQLException e) {
        	timingList = timingEntityList;
		    Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return timingList;
	}
	
	
	/**
	 * Removes every timing row with this electricaluuId under the given account. True means the
	 * statement ran, not that any row was deleted.
	 */
	public synchronized boolean deleteTimingEntityByElecUuId(String elecUUid, String userAccount) {
		boolean flag = false;
		try {
			Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
			DeleteBuilder<TimingEntity, String> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("electricaluuId", elecUUid)
        	             .and().eq("userAccount", userAccount);
			PreparedDelete<TimingEntity> preparedQuery = deleteBuilder.prepare();
			dao.delete(preparedQuery);
			flag = true;
		} catch (Exception e) {
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			 flag = false;
		}
		return flag;
	}
	
	/**
	 * Counterpart of the delete above for repeateruuId. Rows of other accounts that share the same
	 * repeateruuId are kept.
	 */
	public synchronized boolean deleteTimingEntityByRepeateruuId(String repeaterUuid, String userAccount) {
		boolean flag = false;
		try {
			Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
			DeleteBuilder<TimingEntity, String> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("repeateruuId", repeaterUuid)
        	             .and().eq("userAccount", userAccount);
			PreparedDelete<TimingEntity> preparedQuery = deleteBuilder.prepare();
			dao.delete(preparedQuery);
			flag = true;
		} catch (Exception e) {
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			 flag = false;
		}
		return flag;
	}
	
	/**
	 * Removes every timing row of the account, whatever its electricaluuId or repeateruuId. A
	 * failure is logged and reported as false, and zero deleted rows still count as success.
	 */
	public synchronized boolean deleteAllTimingEntityByAccount(String userAccount) {
		boolean flag = false;
		try {
			Dao<TimingEntity, String> dao = DatabaseHelper.getInstance().getTimingEntityDao();
			DeleteBuilder<TimingEntity, String> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("userAccount", userAccount);
			PreparedDelete<TimingEntity> preparedQuery = deleteBuilder.prepare();
			dao.delete(preparedQuery);
			flag = true;
		} catch (Exception e) {
			 Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			 flag = false;
		}
		return flag;
	}
}
