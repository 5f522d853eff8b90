/*
 * Reads, inserts, updates and deletes AssoScenceItemEntity rows in the local ORMLite database
 * through a lazily created singleton. Rows are always filtered by user account plus one of the
 * origin electrical id, the item's own electrical id, the origin repeater id or the main key. List
 * queries never return null, delete methods report true unless an exception was logged, and the
 * add methods return false on any error. addOrUpdateAssoScenceItemEntity calls
 * findAssoScenceItemEntityById while holding the instance lock, which Java allows because monitors
 * are reentrant.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class AssoScenceItemDaoImpl {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile AssoScenceItemDaoImpl assoScenceItemDaoImpl = null;

	private AssoScenceItemDaoImpl() {
	}

	public static AssoScenceItemDaoImpl getInstance() {
		if (assoScenceItemDaoImpl == null) {
			synchronized (AssoScenceItemDaoImpl.class) {
				if (assoScenceItemDaoImpl == null) {
					assoScenceItemDaoImpl = new AssoScenceItemDaoImpl();
				}
			}
		}
		return assoScenceItemDaoImpl;
	}


	/**
	 * Matches on the origin electrical id, not the item's own electricaluuId; an error or null
	 * result becomes a new empty list.
	 */
	public synchronized List<AssoScenceItemEntity> findAssoScenceItemEntity(String electricaluuId,
			String userAccount) {
		List<AssoScenceItemEntity> listAssoScenceItemEntity = null;
		try {
			QueryBuilder<AssoScenceItemEntity, String> qb = DatabaseHelper.getInstance().getAssoScenceItemDao().queryBuilder();
			qb.where().eq("orginElectricaluuId", electricaluuId).and().eq("userAccount", userAccount);
			listAssoScenceItemEntity = qb.query();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		if(listAssoScenceItemEntity == null){
			listAssoScenceItemEntity = new ArrayList<AssoScenceItemEntity>();
		}
		return listAssoScenceItemEntity;
	}


	/**
	 * Runs two queries and appends the second result to the first: rows whose origin id is in ids,
	 * then rows whose own id is in ids. No duplicates are removed, so with ids [A, B] a row with
	 * origin A and own id B is returned twice. If the second query throws, the first query's rows
	 * are still returned.
	 */
	public synchronized List<AssoScenceItemEntity> findAssoScenceItemEntityBy(List<String> ids,
			String userAccount) {
		List<AssoScenceItemEntity> listAssoScenceItemEntity = null;
		try {
			QueryBuilder<AssoScenceItemEntity, String> qb = DatabaseHelper.getInstance().getAssoScenceItemDao().queryBuilder();
			qb.where().eq("userAccount", userAccount).and().in("orginElectricaluuId", ids);
			listAssoScenceItemEntity = qb.query();

			if(listAssoScenceItemEntity == null){
				listAssoScenceItemEntity = new ArrayList<AssoScenceItemEntity>();
			}

			QueryBuilder<AssoScenceItemEntity, String> qb2 = DatabaseHelper.getInstance().getAssoScenceItemDao().queryBuilder();
			qb2.where().eq("userAccount", userAccount).and().in("electricaluuId", ids);
			List<AssoScenceItemEntity> listAssoScenceItemEntity2=qb2.query();
			if(listAssoScenceItemEntity2!=null){
				listAssoScenceItemEntity.addAll(listAssoScenceItemEntity2);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		if(listAssoScenceItemEntity == null){
			listAssoScenceItemEntity = new ArrayList<AssoScenceItemEntity>();
		}
		return listAssoScenceItemEntity;
	}
	
	
	
	/**
	 * Same filter as findAssoScenceItemEntity; an exception leaves the list null, so the finally
	 * block yields false.
	 */
	public synchronized boolean isExsitsAssoScenceItemEntity(String electricaluuId,String userAccount) {
		boolean ret=false;
		List<AssoScenceItemEntity> listAssoScenceItemEntity=null;
		try {
			QueryBuilder<AssoScenceItemEntity, String> qb = DatabaseHelper.getInstance().getAssoScenceItemDao().queryBuilder();
			qb.where().eq("orginElectricaluuId", electricaluuId).and().eq("userAccount", userAccount);
			listAssoScenceItemEntity = qb.query();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}finally{
			if(listAssoScenceItemEntity != null && listAssoScenceItemEntity.size()>0){
				ret = true;
			}
		}
		return ret;
	}
	
	
	public synchronized boolean deleteAssoScenceItemEntity(String electricaluuId,String userAccount) {
		// Starts true and turns false only in the catch, so deleting zero rows still returns true.
		boolean ret = true;
		try {
			DeleteBuilder<AssoScenceItemEntity, String> dq = DatabaseHelper.getInstance().getAssoScenceItemDao().deleteBuilder();
			dq.where().eq("orginElectricaluuId", electricaluuId).and().eq("userAccount", userAccount);
			DatabaseHelper.getInstance().getAssoScenceItemDao().delete(dq.prepare());
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			ret = false;
		}
		return ret;
	}


	/**
	 * Clears every row for the account whose origin repeater id matches, regardless of electrical
	 * ids.
	 */
	public synchronized  boolean deleteAllAssoScenceItemEntity(String repeateruuid,String userAccount) {
		boolean ret = true;
		try {
			DeleteBuilder<AssoScenceItemEntity, String> dq = DatabaseHelper.getInstance().getAssoScenceItemDao().deleteBuilder();
			dq.where().eq("orginRepeateruuId", repeateruuid).and().eq("userAccount", userAccount);
			DatabaseHelper.getInstance().getAssoScenceItemDao().delete(dq.prepare());
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			ret = false;
		}
		return ret;
	}


	/**
	 * Deletes by the item's own electricaluuId, whereas deleteAssoScenceItemEntity deletes by the
	 * origin id.
	 */
	public synchronized boolean deleteAssoScenceItemEntitySelf(String electricaluuId,
			String userAccount) {
		boolean ret = true;
		try {
			DeleteBuilder<AssoScenceItemEntity, String> dq = DatabaseHelper.getInstance().getAssoScenceItemDao().deleteBuilder();
			dq.where().eq("electricaluuId", electricaluuId).and().eq("userAccount", userAccount);
			DatabaseHelper.getInstance().getAssoScenceItemDao().delete(dq.prepare());
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			ret = false;
		}
		return ret;
	}
	
	
	
	public synchronized boolean addAssoScenceItemEntity(AssoScenceItemEntity tmpAssoScenceItemEntity) {
		boolean ret = false;
		try {
			// Writes a new key from RemoteUtils into the caller's object before the insert, so the
			// caller sees the key afterwards.
			if(RemoteUtils.isEmpty(tmpAssoScenceItemEntity.getMainKeyId())){
				tmpAssoScenceItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
			}
			DatabaseHelper.getInstance().getAssoScenceItemDao().create(tmpAssoScenceItemEntity);
			ret = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the first row with this key and account, or null when none exists or the query
	 * fails.
	 */
	public synchronized AssoScenceItemEntity findAssoScenceItemEntityById(String mainKeyid,
			String userAccount) {
		try {
			Dao<AssoScenceItemEntity, String> dao = DatabaseHelper.getInstance().getAssoScenceItemDao();
			List<AssoScenceItemEntity> listAssoScenceItemEntity = dao.queryBuilder().where().eq("mainKeyId", mainKeyid).and().eq("userAccount", userAccount).query();
			if (listAssoScenceItemEntity != null && listAssoScenceItemEntity.size() > 0) {
				return listAssoScenceItemEntity.get(0);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return null;
	}
	

	public synchronized boolean addOrUpdateAssoScenceItemEntity(AssoScenceItemEntity tmpAssoScenceItemEntity) {
		boolean ret = false;
		try {
			// Caught below, so a null or empty key logs and returns false without touching the
			// database.
			if (tmpAssoScenceItemEntity.getMainKeyId() == null || "".equals(tmpAssoScenceItemEntity.getMainKeyId())) {
				throw new RuntimeException("ID不能为空!");
			}
			Dao<AssoScenceItemEntity, String> dao = DatabaseHelper.getInstance().getAssoScenceItemDao();
			// The lookup uses the account from SharedPreferencesUtils, not any account on the
			// entity, so a row stored under another account is not found and a create is
			// attempted. A failed lookup also returns null and leads to create.
			AssoScenceItemEntity AssoScenceItemEntitytmp = findAssoScenceItemEntityById(
					tmpAssoScenceItemEntity.getMainKeyId(), SharedPreferencesUtils.getInstance().getUserName());
			if (AssoScenceItemEntitytmp != null) {
				tmpAssoScenceItemEntity.setMainKeyId(AssoScenceItemEntitytmp.getMainKeyId());
				dao.update(tmpAssoScenceItemEntity);
			} else {
				dao.create(tmpAssoScenceItemEntity);
			}
			ret = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return ret;
	}

}
