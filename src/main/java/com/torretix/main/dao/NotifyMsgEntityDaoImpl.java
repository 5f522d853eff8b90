/*
 * Reads and deletes the notification messages received for each login account in the local ORMLite
 * database. Messages can be listed for an account, optionally narrowed to one device type, deleted
 * one at a time by entity, or deleted all at once for an account. Each method catches exceptions
 * and logs them. Failures come back as false or a null list. All methods are synchronized on the
 * single instance returned by getInstance.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.NotifyMsgEntity;
import com.torretix.main.util.RemoteUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 云端负责人轨迹、提醒表.接收通知的消息列表 Dao类
 * 
 */
public class NotifyMsgEntityDaoImpl {
	
	/**
	 * volatile lets the double-checked locking in getInstance publish the instance safely across
	 * threads.
	 */
	private static volatile NotifyMsgEntityDaoImpl notifyMsgEntityDaoImpl= null;
	
	private NotifyMsgEntityDaoImpl() {
		
	}

	public static NotifyMsgEntityDaoImpl getInstance() {
		if (notifyMsgEntityDaoImpl == null) {
			synchronized (NotifyMsgEntityDaoImpl.class) {
				if (notifyMsgEntityDaoImpl == null) {
					notifyMsgEntityDaoImpl = new NotifyMsgEntityDaoImpl();
				}
			}
		}
		return notifyMsgEntityDaoImpl;
	}
	
	/**
	 * 根据登录账号，删除历史记录
     * @param account 登录账号
     * @return 删除未抛出异常 true,否则 false
	 * */
	public synchronized boolean removeAllByAccount(String account) {

		boolean reuslt;
		try {
			Dao<NotifyMsgEntity, String> dao = DatabaseHelper.getInstance().getNotifyMsgEntityDao();
			// Without the where clause below, the DeleteBuilder would clear every account's
			// messages.
			DeleteBuilder<NotifyMsgEntity, String> qb = dao.deleteBuilder();
			Where<NotifyMsgEntity, String> where = qb.where();
			where.eq("userAccount", account);
			// Each delete call executes the account-filtered DELETE, and its row count is not
			// checked.
			qb.delete();
			qb.delete();
			reuslt = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			reuslt = false;
		}
		
		return reuslt;
	}
	
	/**
	 * 获取NotifyMsgEntity列表
	 * 
	 * @param userAccount  userAccount 登录账号
           @param devicetype 推送通知设备类型 如1 IOS ； 2安卓 ； 3其它
	 * @return NotifyMsgEntity 列表，异常时返回null
	 * */
	public synchronized List<NotifyMsgEntity> findNotifyMsgEntityByAccount(String userAccount, String devicetype) {
		List<NotifyMsgEntity> notifyMsgEntity;
		try {
			QueryBuilder<NotifyMsgEntity, String> qb = DatabaseHelper.getInstance().getNotifyMsgEntityDao().queryBuilder();
			// When RemoteUtils.isEmpty judges devicetype empty, all of the account's messages are
			// returned whatever their device type. Otherwise, devicetype "2" for example returns
			// only that account's rows with devicetype "2".
			if(RemoteUtils.isEmpty(devicetype)) {
				Where<NotifyMsgEntity, String> where = qb.where();
				where.eq("userAccount", userAccount);  // 登录账号
			}else {
				Where<NotifyMsgEntity, String> where = qb.where();
				where.eq("userAccount", userAccount).and().eq("devicetype", devicetype);  // 登录账号
			}
			
			PreparedQuery<NotifyMsgEntity> pq = qb.prepare();
			notifyMsgEntity = DatabaseHelper.getInstance().getNotifyMsgEntityDao().query(pq);
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			notifyMsgEntity = null;
		}
		
		return notifyMsgEntity;
	}
	
	
	
	/**
	 * 删除NotifyMsgEntity信息
	 * 
	 * @param notifyMsgEntity  要删除的消息
	 * @return 删除未抛出异常 true,否则 false
	 * */
	public synchronized boolean deleteNotifyMsgEntity(NotifyMsgEntity notifyMsgEntity) {

			boolean reuslt;
			try {
				// A blank key is turned into a caught exception, so nothing is deleted and false
				// is returned.
				if (notifyMsgEntity.getMainKeyId()==null || "".equals(notifyMsgEntity.getMainKeyId())) {
					throw new RuntimeException("ID不能为空!");
				}
				Dao<NotifyMsgEntity, String> dao = DatabaseHelper.getInstance().getNotifyMsgEntityDao();
				// The row is removed by the entity's id. A message that is already gone still
				// returns true.
				dao.delete(notifyMsgEntity);
				reuslt = true;
			} catch (Exception e) {
				Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
				reuslt = false;
			}
			
			return reuslt;
	}
	
  

	
}
