/*
 * Stores one sync-status record per login account in the local ORMLite database and hands it out,
 * creating it on first lookup. findObjByAccount queries by userAccount, and if nothing usable is
 * found it builds a new record and inserts it. That record gets a fresh UUID key, sync flag 0, an
 * empty last-sync time and a nickname read from contacts by the account. The add and update
 * methods reject a blank mainKeyId and report failure as false rather than throwing. All instance
 * methods are synchronized on the single shared instance, so calls made through getInstance run
 * one at a time.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.util.RemoteUtils;

import java.sql.SQLException;
import java.util.Date;

/**
 * 云端负责人轨迹、提醒表.同步信息表 Dao类
 * 
 */
public class LocalSyncEntityDaoImpl {
	
	
	/**
	 * volatile makes the double-checked locking in getInstance sound, so another thread never sees
	 * a half-constructed instance.
	 */
	private static volatile LocalSyncEntityDaoImpl localSyncEntityDaoImpl= null;
	
	private LocalSyncEntityDaoImpl() {
		
	}

	/**
	 * The outer check skips the lock once the instance exists. The inner check stops two threads
	 * that both saw null from each creating one.
	 */
	public static LocalSyncEntityDaoImpl getInstance() {
		if (localSyncEntityDaoImpl == null) {
			synchronized (LocalSyncEntityDaoImpl.class) {
				if (localSyncEntityDaoImpl == null) {
					localSyncEntityDaoImpl = new LocalSyncEntityDaoImpl();
				}
			}
		}
		return localSyncEntityDaoImpl;
	}

	/**
	 * 获取LocalSyncEntity信息，不存在时新建并保存
	 * @param account 登录账号
	 * @return LocalSyncEntity 对象，异常时返回空实体
	 * */
	public synchronized LocalSyncEntity findObjByAccount(String account) {
		
		LocalSyncEntity localSyncEntity;
		try {
			
			QueryBuilder<LocalSyncEntity, String> qb = DatabaseHelper.getInstance().getLocalSyncEntityDao().queryBuilder();
            Where<LocalSyncEntity, String> where = qb.where();
            where.eq("userAccount", account);  // 登录账号
            PreparedQuery<LocalSyncEntity> pq = qb.prepare();
			// queryForFirst returns only the first matching row, or null when the account has
			// none.
			localSyncEntity = DatabaseHelper.getInstance().getLocalSyncEntityDao().queryForFirst(pq);
			// A row that exists but reports isEmpty() is handled like a missing one, so a new
			// record with a new key is inserted for the account.
			if((localSyncEntity==null || localSyncEntity.isEmpty())){
				
				localSyncEntity = new LocalSyncEntity(false);
				localSyncEntity.setCreateTime(new Date());
				localSyncEntity.setLastsyntime("");
				localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
				// A new UUID becomes the primary key, which gives later updateLocalSyncEntity
				// calls the non-blank mainKeyId they require.
				localSyncEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
				localSyncEntity.setSyncFlag(0);
				localSyncEntity.setUserAccount(account);
				
				String nickName = RemoteUtils.getInstance().readNameByPhone(account);//读取联系人记录，获取您姓名
				
				localSyncEntity.setNickName(nickName);
				// If this insert throws SQLException, the catch below discards the built record
				// and returns an entity constructed with true instead.
				DatabaseHelper.getInstance().getLocalSyncEntityDao().create(localSyncEntity);
				
			}
			
			if (localSyncEntity==null) {
				localSyncEntity = new LocalSyncEntity(true);
			}
		} catch (SQLException e) {
			// Only SQLException is caught here, so a runtime exception from the RemoteUtils calls
			// reaches the caller.
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			localSyncEntity = new LocalSyncEntity(true);
		}
		
		return localSyncEntity;
	}
	
	/**
	 * 更新LocalSyncEntity表信息
	 * @return 更新未抛出异常 true,否则 false
	 * */
	public synchronized boolean updateLocalSyncEntity(LocalSyncEntity localSyncEntity) {

		boolean reuslt;
		try {
			// The thrown RuntimeException is caught by the catch below, so a blank key shows up to
			// the caller only as false plus a log entry.
			if (localSyncEntity.getMainKeyId()==null || "".equals(localSyncEntity.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<LocalSyncEntity, String> dao = DatabaseHelper.getInstance().getLocalSyncEntityDao();
			// The row is matched by its id. The result is true whenever no exception occurs, even
			// if no row has that key.
			dao.update(localSyncEntity);
			reuslt = true;
			
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			reuslt = false;
		}
		
		return reuslt;
	}
	
	/**
	 * 添加LocalSyncEntity信息
	 * @return 添加未抛出异常 true,否则 false
	 * */
	public synchronized boolean addLocalSyncEntity(LocalSyncEntity localSyncEntity) {

		boolean reuslt;
		try {
			if (localSyncEntity.getMainKeyId()==null || "".equals(localSyncEntity.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<LocalSyncEntity, String> dao = DatabaseHelper.getInstance().getLocalSyncEntityDao();
			// Inserting a key that already exists makes ORMLite throw, and this method then
			// returns false.
			dao.create(localSyncEntity);
			reuslt = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			reuslt = false;
		}
		
		return reuslt;
	}

	
}
