/*
 * Keeps a local ORMLite table of Appliancestatus rows behind one lazily created instance, with
 * queries scoped by user account and by device id, device type and nuid. Each method gets the Dao
 * from DatabaseHelper on every call. No method lets an exception escape: failures are logged and
 * reported as false, the shared empty list, or a fresh Appliancestatus(true). All public data
 * methods but deleteAppliancestatus are synchronized on the single instance, so those calls run
 * one at a time.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppliancestatusDaoImpl {
	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile AppliancestatusDaoImpl appliancestatusDaoImpl = null;
	/**
	 * The same list object is returned to every caller that gets no rows or hits an error, so
	 * anything one caller adds to it shows up in later empty results.
	 */
	private List<Appliancestatus> emptyAppliancestatus = new ArrayList<Appliancestatus>();
	private AppliancestatusDaoImpl() {
	}

	public static AppliancestatusDaoImpl getInstance() {
		if (appliancestatusDaoImpl == null) {
			synchronized (AppliancestatusDaoImpl.class) {
				if (appliancestatusDaoImpl == null) {
					appliancestatusDaoImpl = new AppliancestatusDaoImpl();
				}
			}
		}
		return appliancestatusDaoImpl;
	}

	
	//根据用户账号删除本地符合条件的数据
	public synchronized boolean removeAllByAccount(String account){
		boolean ret = false;
		try {
			Dao<Appliancestatus, String> dao = DatabaseHelper.getInstance().getAppliancestatusDao();
			DeleteBuilder<Appliancestatus, String> qb = dao.deleteBuilder();
			qb.where().eq("userAccount", account);
			qb.delete();
			ret = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return ret;
	}
	
	//根据用户账号查询本地符合条件的数据
	public synchronized List<Appliancestatus> findAllListByAccount(String account){
		// Starts as the shared empty list so a thrown SQLException still yields a non-null result.
		List<Appliancestatus> aList = emptyAppliancestatus;
		try {
			QueryBuilder<Appliancestatus, String> qb = DatabaseHelper.getInstance().getAppliancestatusDao().queryBuilder();
			qb.where().eq("userAccount", account);
			PreparedQuery<Appliancestatus> pq = qb.prepare();
			aList = DatabaseHelper.getInstance().getAppliancestatusDao().query(pq);
			if(aList == null){
				aList = emptyAppliancestatus;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return aList;
	}
	
		
	public synchronized Appliancestatus findAppStatusById(String userAccount,String deviceid,String devicetype,int nuid){
		Appliancestatus appliancestatus = null;
		try {
			LogUtil.e("userAccount="+userAccount+" deviceid="+deviceid+" devicetype="+devicetype+" nuid="+nuid);
			QueryBuilder<Appliancestatus, String> qb = DatabaseHelper.getInstance().getAppliancestatusDao().queryBuilder();
			// nuid is matched as text, so nuid 3 is compared against "3"; all four conditions must
			// hold.
			qb.where().eq("deviceid", deviceid).and().eq("devicetype", devicetype).and().eq("nuid", String.valueOf(nuid)).and().eq("userAccount", userAccount);
			PreparedQuery<Appliancestatus> pq = qb.prepare();
			List<Appliancestatus> listAppliancestatus = DatabaseHelper.getInstance().getAppliancestatusDao().query(pq);
			if (listAppliancestatus != null && listAppliancestatus.size() > 0) {
				appliancestatus = listAppliancestatus.get(0);
			}else{
				// With no matching row, or after an error, a new Appliancestatus(true) is returned
				// instead of null, so callers never get null here.
				appliancestatus = new Appliancestatus(true);
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			appliancestatus = new Appliancestatus(true);
		}
		return appliancestatus;
	}

	
	
	public synchronized boolean addAppliancestatus(Appliancestatus appliancestatus) {
		boolean ret = false;
		try {
			// This exception is caught just below, so a null or empty key only logs and returns
			// false; a null argument ends the same way through a NullPointerException.
			if (appliancestatus.getMainKeyId() == null || "".equals(appliancestatus.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<Appliancestatus, String> dao = DatabaseHelper.getInstance().getAppliancestatusDao();
			dao.create(appliancestatus);
			ret = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return ret;
	}


	/**
	 * Unlike the other data methods this one is not synchronized, so it can run alongside them;
	 * ORMLite deletes the row by its id.
	 */
	public boolean deleteAppliancestatus(Appliancestatus appliancestatus) {
		boolean ret = false;
		try {
			if (appliancestatus.getMainKeyId() == null || "".equals(appliancestatus.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<Appliancestatus, String> dao = DatabaseHelper.getInstance().getAppliancestatusDao();
			dao.delete(appliancestatus);
			ret = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return ret;
	}


	public synchronized boolean updateAppliancestatus(Appliancestatus appliancestatus) {
		boolean ret = false;
		try {
			if (appliancestatus.getMainKeyId() == null || "".equals(appliancestatus.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<Appliancestatus, String> dao = DatabaseHelper.getInstance().getAppliancestatusDao();
			// ORMLite updates the row whose id equals the object's id; a missing row is not
			// reported as failure here.
			dao.update(appliancestatus);
			ret = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return ret;
	}
	

	
	
}
