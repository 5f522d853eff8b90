/*
 * Keeps per-account notification settings, where each row is identified by userAccount plus a
 * notificationtype code. Reads either return every setting for an account or the first one for an
 * account and type. The single lookup never returns null: when the row is missing or the query
 * fails, it falls back to an entity constructed with true. Writes go through add or update, and
 * both require a non-blank mainKeyId. Deletes remove either all of an account's rows or only those
 * of one type. Every method catches exceptions, logs them and reports through a boolean, a null
 * list or the fallback entity. All methods except deleteNotifyBytype are synchronized on the
 * singleton.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.NotificationSetEntity;

import java.util.List;

/**
 * 云端负责人轨迹、提醒表.通知设置Dao 类
 * 
 */
public class NotificationSetEntityDaoImpl {
	
	/**
	 * volatile is needed for the double-checked locking in getInstance to publish a fully built
	 * instance.
	 */
	private static volatile NotificationSetEntityDaoImpl notificationSetEntityDaoImpl= null;
	
	private NotificationSetEntityDaoImpl() {
		
	}

	public static NotificationSetEntityDaoImpl getInstance() {
		if (notificationSetEntityDaoImpl == null) {
			synchronized (NotificationSetEntityDaoImpl.class) {
				if (notificationSetEntityDaoImpl == null) {
					notificationSetEntityDaoImpl = new NotificationSetEntityDaoImpl();
				}
			}
		}
		return notificationSetEntityDaoImpl;
	}
	
	
	
	/**
	 * 根据登录账号，删除通知设置历史
     * @param account 登录账号
     * @return 删除未抛出异常 true,否则 false
	 * */
	public synchronized boolean removeAllByAccount(String account) {

		boolean reuslt;
		try {
			Dao<NotificationSetEntity, String> dao = DatabaseHelper.getInstance().getNotificationSetEntityDao();
			// The where clause limits the delete to one account; a DeleteBuilder with no where
			// clause would delete every row in the table.
			DeleteBuilder<NotificationSetEntity, String> qb = dao.deleteBuilder();
			Where<NotificationSetEntity, String> where = qb.where();
			where.eq("userAccount", account);
			// The count of deleted rows is discarded, so an account with no settings still returns
			// true.
			qb.delete();
			reuslt = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			reuslt = false;
		}
		
		return reuslt;
	}
	
	/**
	 * 获取NotificationSetEntity列表
	 * @param userAccount 登录账号
	 * 
	 * @return NotificationSetEntity 列表，异常时返回null
	 * */
	public synchronized List<NotificationSetEntity> findListNotificationSetByAccount(String userAccount) {
		
		// Callers must tell a null result (the query failed) apart from an empty list (the account
		// simply has no rows).
		List<NotificationSetEntity> notificationSetEntity = null;
		try {
		
			QueryBuilder<NotificationSetEntity, String> qb = DatabaseHelper.getInstance().getNotificationSetEntityDao().queryBuilder();
            Where<NotificationSetEntity, String> where = qb.where();
            where.eq("userAccount", userAccount);  // 登录账号
            PreparedQuery<NotificationSetEntity> pq = qb.prepare();
			notificationSetEntity = DatabaseHelper.getInstance().getNotificationSetEntityDao().query(pq);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			notificationSetEntity = null;
		}
		
		return notificationSetEntity;
	}
	
	/**
	 * 获取NotificationSetEntity信息
	 * @param userAccount 登录账号
	 * 	@param notificationtype 推送通知类型 1:到家提醒通知  ; 2：到学校提醒通知  ；3：离家提醒通知， 4：离校提醒通知
	 * @return NotificationSetEntity 对象，未找到或异常时返回空实体
	 * */
	public synchronized NotificationSetEntity findNotificationSetByAccount(String userAccount,int notificationtype) {
		
		NotificationSetEntity notificationSetEntity;
		try {
		
			// Both conditions must hold. For example, account "A" with type 3 matches only a row
			// whose userAccount is "A" and whose notificationtype is 3.
			QueryBuilder<NotificationSetEntity, String> qb = DatabaseHelper.getInstance().getNotificationSetEntityDao().queryBuilder();
            Where<NotificationSetEntity, String> where = qb.where();
            where.eq("userAccount", userAccount).and().eq("notificationtype", notificationtype);  // 登录账号
            PreparedQuery<NotificationSetEntity> pq = qb.prepare();
			notificationSetEntity = DatabaseHelper.getInstance().getNotificationSetEntityDao().queryForFirst(pq);
			// A missing row gets the same fallback as an exception, so callers cannot tell "not
			// found" from "query failed" by the result alone.
			if (notificationSetEntity==null) {
				notificationSetEntity = new NotificationSetEntity(true);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			notificationSetEntity = new NotificationSetEntity(true);
		}
		
		return notificationSetEntity;
	}
	
	
	
	/**
	 * 添加NotificationSetEntity信息
	 * @return 添加未抛出异常 true,否则 false
	 * */
	public synchronized boolean addNotificationSetEntity(NotificationSetEntity notificationSetEntity) {

		boolean reuslt;
		try {
			// The RuntimeException is caught below, so a blank key yields false without reaching
			// the database.
			if (notificationSetEntity.getMainKeyId()==null || "".equals(notificationSetEntity.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<NotificationSetEntity, String> dao = DatabaseHelper.getInstance().getNotificationSetEntityDao();
			// create inserts a new row, and a duplicate key makes it fail and return false.
			dao.create(notificationSetEntity);
			reuslt = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			reuslt = false;
		}
		
		return reuslt;
	}
	
	/**
	 * 修改NotificationSetEntity信息
	 * @return 修改未抛出异常 true,否则 false
	 * */
	public synchronized boolean updateNotificationSetEntity(NotificationSetEntity notificationSetEntity) {

		boolean reuslt;
		try {
			if (notificationSetEntity.getMainKeyId()==null || "".equals(notificationSetEntity.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<NotificationSetEntity, String> dao = DatabaseHelper.getInstance().getNotificationSetEntityDao();
			// The row to change is found by its key. A key that matches nothing still returns
			// true, because the row count is not checked.
			dao.update(notificationSetEntity);
			reuslt = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			reuslt = false;
		}
		
		return reuslt;
	}
	
	
	/**
	 * 删除推送通知数据
	 */
	public boolean deleteNotifyBytype(String userAccount,int notificationtype) {
		// This method is not synchronized, so it can run at the same time as the locked methods of
		// this instance.
		boolean result = false;
		Dao<NotificationSetEntity, String> NotificationSetEntityDao = null;
		try {
			// The DAO is fetched inside the try, so a failure in DatabaseHelper also ends as
			// false.
			NotificationSetEntityDao = DatabaseHelper.getInstance().getNotificationSetEntityDao();
			DeleteBuilder<NotificationSetEntity, String> dquery = NotificationSetEntityDao.deleteBuilder();
			Where<NotificationSetEntity, String> where = dquery.where();
			where.eq("userAccount", userAccount).and().eq("notificationtype", notificationtype);  // 登录账号
			// prepare() turns the builder into a DELETE statement for one account and type, which
			// dao.delete then executes.
			NotificationSetEntityDao.delete(dquery.prepare());
            result = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			result = false;
		}
		return result;
	}
}
