/*
 * Stores scene records and their item (step) records through ORMLite DAOs taken from the
 * DatabaseHelper singleton, and filters most queries by a userAccount column. Callers reach the
 * single instance through getInstance. Every data method is synchronized on that instance, so
 * calls run one at a time, and a method that calls a finder here re-enters the same lock. Each
 * method catches any exception, logs it, and reports failure as false, null or the fallback list
 * instead of throwing. Deletions clear item rows by sceneId or electricaluuId together with the
 * scene rows those items belong to.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SceneEntityDaoImpl {

	/**
	 * Volatile is needed for the double-checked locking in getInstance. Without it, another thread
	 * could see a non-null reference before the constructor has finished.
	 */
	private static volatile SceneEntityDaoImpl sceneEntityDaoImpl = null;
    
	/**
	 * This is the fallback result when a scene query throws. Nothing in this class adds to it, so
	 * a failed lookup looks the same as one that found no rows. Every failing caller gets this
	 * same list object.
	 */
	private List<SceneEntity> sceneEntityList = new ArrayList<SceneEntity>();
	/**
	 * This is the item-query counterpart of sceneEntityList, returned by the item finders when
	 * they throw.
	 */
	private List<SceneItemEntity> scenItemList = new ArrayList<SceneItemEntity>();
	
	/**
	 * The constructor is private so the only way to get an instance is getInstance.
	 */
	private SceneEntityDaoImpl(){
	}
	
	public static SceneEntityDaoImpl getInstance(){
		// The outer check skips the lock once the instance exists. The inner check stops two
		// threads that both saw null from each creating an instance.
		if(sceneEntityDaoImpl==null){
			synchronized(SceneEntityDaoImpl.class){
				if(sceneEntityDaoImpl==null){
					sceneEntityDaoImpl = new SceneEntityDaoImpl();
				}
			}
		}
		return sceneEntityDaoImpl;
	}

	/**
	 * 根据用户名获取所有的情景
	 */
	public synchronized List<SceneEntity> findAllByAccount(String userAccount) {
		try {
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
			// This builds WHERE userAccount = ? and returns every matching scene, or an empty list
			// when none match.
			return rDao.queryBuilder().where().eq("userAccount", userAccount).query();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return sceneEntityList;
	}
	/**
	 * 根据情景ID和用户名查找情景
	 */
	public synchronized SceneEntity findBySceneId(String sceneId,String userAccount) {
		try {
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
			// Several rows can share a sceneId and account. Only the first is returned, and null
			// is returned when there is no match or an exception occurs.
			List<SceneEntity> listSceneEntity = rDao.queryBuilder().where().eq("sceneId", sceneId).and().eq("userAccount", userAccount).query();
			  if(listSceneEntity!=null && listSceneEntity.size()>0){
				   return listSceneEntity.get(0);
			   }
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * 根据情景ID列表和用户名查找情景
	 */
	public synchronized List<SceneEntity> findBySceneIds(List<String> scenesIdList,String userAccount) {
		try {
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
			// The two conditions are joined with AND, so a scene is returned only if it belongs to
			// the account and its sceneId is one of the given ids.
			return rDao.queryBuilder().where().eq("userAccount", userAccount).and().in("sceneId", scenesIdList).query();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return sceneEntityList;
	}
	/**
	 * 根据情景ID和用户名查找情景明细
	 */
	public synchronized List<SceneItemEntity> findItemBySceneId(String sceneId,String userAccount) {
		try {
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			// Items are matched on both sceneId and userAccount.
			return rDao.queryBuilder().where().eq("sceneId", sceneId).and().eq("userAccount", userAccount).query();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return scenItemList;
	}
	/**
	 * 根据情景ID查找情景明细
	 */
	public synchronized List<SceneItemEntity> findItemBySceneId(String sceneId) {
		try {
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			// This overload has no account filter, so it returns items of every account that share
			// the sceneId.
			return rDao.queryBuilder().where().eq("sceneId", sceneId).query();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return scenItemList;
	}
	/**
	 * 根据用户名和电器UUID查询明细
	 */
	public synchronized List<SceneItemEntity> findItemByElecId(List<String> electricalIds,String useraccount) {
		try {
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			// Items are matched on the account plus any of the given device ids in the
			// electricaluuId column.
			return rDao.queryBuilder().where().eq("userAccount", useraccount).and().in("electricaluuId", electricalIds).query();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return scenItemList;
	}
	
	/**
	 * 添加
	 */
	public synchronized boolean addSceneEntity(SceneEntity sceneEntity) {
		boolean flag = true;
		try {
			// The exception is thrown inside the try, so the catch below logs it and the method
			// returns false instead of propagating. A null argument ends the same way through a
			// NullPointerException.
			if(sceneEntity.getMainKeyId()==null || "".equals(sceneEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
            rDao.create(sceneEntity);
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	/**
	 * 添加或更新
	 */
	public synchronized boolean addOrUpdateSceneEntity(SceneEntity sceneEntity) {
		boolean flag = true;
		try {
			if(sceneEntity.getMainKeyId()==null || "".equals(sceneEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
			  // The existing row is found by sceneId and the user name held in
			  // SharedPreferencesUtils, not by the entity's own account field. Example: the
			  // incoming entity has key k2 and scene s1, and s1 is already stored under k1. The
			  // key becomes k1, so update rewrites that row and no second s1 row is created.
			  SceneEntity sceneEntityTmp = findBySceneId(sceneEntity.getSceneId(), SharedPreferencesUtils.getInstance().getUserName());
			   if(sceneEntityTmp!=null){ 
				   sceneEntity.setMainKeyId(sceneEntityTmp.getMainKeyId());
				   rDao.update(sceneEntity);
			   }else{
				   // When no stored scene matches, a new row is inserted under the key the caller
				   // supplied.
				   rDao.create(sceneEntity);   
			   }
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	
	/**
	 * 添加或更新明细
	 */
	public synchronized boolean addOrUpdateSceneItemEntity(SceneItemEntity sceneitemEntity) {
		boolean flag = true;
		try {
			if(sceneitemEntity.getMainKeyId()==null || "".equals(sceneitemEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			// A step counts as the same when all five columns match: sceneId, electricaluuId,
			// zwavecommand, elecSendByte and userAccount. A match lends its key so update
			// overwrites it; otherwise a new row is created.
			SceneItemEntity tmpSceneItemEntity = findItemBy(sceneitemEntity.getSceneId(),sceneitemEntity.getElectricaluuId(),
					sceneitemEntity.getZwavecommand(),sceneitemEntity.getElecSendByte(),sceneitemEntity.getUserAccount());
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			if(tmpSceneItemEntity!=null){
				sceneitemEntity.setMainKeyId(tmpSceneItemEntity.getMainKeyId());
				rDao.update(sceneitemEntity);//更新 
			}else{
				rDao.create(sceneitemEntity);
			}
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	/**
	 * 找到情景步骤
	 */
	public synchronized SceneItemEntity findItemBy(String sceneId,String electricaluuId,
			String zwavecommand,String elecSendByte,String userAccount) {
		try {
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
		    // The conditions are chained with AND, so a row must match every argument. The first
		    // match is returned, or null when nothing matches or the query throws.
		    List<SceneItemEntity> sceneEntityList = rDao.queryBuilder().where().
		    	      eq("sceneId", sceneId).and().
		    	      eq("electricaluuId", electricaluuId).and().
		    	      eq("zwavecommand", zwavecommand).and().
		    	      eq("elecSendByte", elecSendByte).and().
		    	      eq("userAccount", userAccount).query();
		      if(sceneEntityList!=null && sceneEntityList.size()>0){
		    	  return sceneEntityList.get(0);
		      }
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * Unlike addOrUpdateSceneItemEntity, this inserts without first looking for a matching step.
	 * It returns false when the key is missing or create throws.
	 */
	public synchronized boolean addSceneItemEntity(SceneItemEntity sceneitemEntity) {
		boolean flag = true;
		try {
			if(sceneitemEntity.getMainKeyId()==null || "".equals(sceneitemEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			rDao.create(sceneitemEntity);
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	
	/**
	 * 更新
	 */
	public synchronized boolean updateSceneEntity(SceneEntity sceneEntity) {
		boolean flag = true;
		try {
			if(sceneEntity.getMainKeyId()==null || "".equals(sceneEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
	        // ORMLite's update locates the row by the entity's id field and rewrites its columns.
	        rDao.update(sceneEntity);
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	public synchronized boolean updateSceneItemEntity(SceneItemEntity sceneItemEntity) {
		boolean flag = true;
		try {
			if(sceneItemEntity.getMainKeyId()==null || "".equals(sceneItemEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			// The row is located by the item's id field, the same way updateSceneEntity works for
			// scenes.
			rDao.update(sceneItemEntity);
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	
	
	/**
	 * 删除一个情景
	 */
	public synchronized boolean deleteSceneEntityBySceneId(String sceneId,String userAccount,String ownerAccount) {
		boolean flag = true;
		try {
			if(sceneId==null || "".equals(sceneId)){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
		    //先删除明细
			Dao<SceneItemEntity, String> itemdao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			// Items go first, filtered by sceneId and userAccount only. They are deleted even when
			// the scene row does not match ownerAccount and is left in place.
			DeleteBuilder<SceneItemEntity, String> dq = itemdao.deleteBuilder();
			dq.where().eq("sceneId", sceneId).and().eq("userAccount", userAccount);
			itemdao.delete(dq.prepare());
			
			//删除情景
			DeleteBuilder<SceneEntity, String> dq2 = rDao.deleteBuilder();
			// The scene row must match all three values: sceneId, userAccount and ownerAccount.
			dq2.where().eq("sceneId", sceneId).and().eq("userAccount", userAccount).
			       and().eq("ownerAccount", ownerAccount);
			rDao.delete(dq2.prepare());
			
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	
	/**
	 * 删除一个情景的明细
	 */
	public synchronized boolean deleteSceneItemBySceneId(String sceneId,String userAccount,String ownerAccount) {
		boolean flag = true;
		try {
			if(sceneId==null || "".equals(sceneId)){
				throw new RuntimeException("ID不能为空!");
			}
		    //删除明细
			Dao<SceneItemEntity, String> itemdao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			// Only item rows are removed. The scene row itself stays, so the scene can be refilled
			// with new steps.
			DeleteBuilder<SceneItemEntity, String> dq = itemdao.deleteBuilder();
			dq.where().eq("sceneId", sceneId).and().eq("userAccount", userAccount);
			itemdao.delete(dq.prepare());
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	
	/**
	 * 删除
	 */
	public synchronized boolean deleteSceneEntity(SceneEntity sceneEntity) {
		boolean flag = true;
		try {
			if(sceneEntity.getMainKeyId()==null || "".equals(sceneEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneEntity, String> rDao = DatabaseHelper.getInstance().getSceneEntityDao();
	        // ORMLite's delete removes the row whose id equals the entity's id field.
	        rDao.delete(sceneEntity);
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	/**
	 * 删除
	 */
	public synchronized boolean deleteSceneItemEntity(SceneItemEntity sceneItemEntity) {
		boolean flag = true;
		try {
			if(sceneItemEntity.getMainKeyId()==null || "".equals(sceneItemEntity.getMainKeyId())){
				throw new RuntimeException("ID不能为空!");
			}
			Dao<SceneItemEntity, String> rDao = DatabaseHelper.getInstance().getSceneItemEntityDao();
	        // The row is removed by the item's id field, the same way as for scenes in
	        // deleteSceneEntity.
	        rDao.delete(sceneItemEntity);
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	
	/**
	 * 删除所有的情景
	 */
	public synchronized boolean deleteAllSceneEntityByOwnerAccount(String userAccount,String ownerAccount) {
		boolean flag = true;
		try {
			// Scenes are selected by both userAccount and ownerAccount. For each one, its items
			// under userAccount are deleted first, then the scene row itself.
			QueryBuilder<SceneEntity, String> scenceQB = DatabaseHelper.getInstance().getSceneEntityDao().queryBuilder();
			scenceQB.where().eq("userAccount", userAccount).and().eq("ownerAccount", ownerAccount);
			List<SceneEntity> listSceneEntity = scenceQB.query();
			if(listSceneEntity!=null && listSceneEntity.size()>0){
				for(SceneEntity tmpSceneEntity:listSceneEntity){
					//先删除明细对象
					DeleteBuilder<SceneItemEntity, String> qb = DatabaseHelper.getInstance().getSceneItemEntityDao().deleteBuilder();
					qb.where().eq("userAccount", userAccount).and().eq("sceneId", tmpSceneEntity.getSceneId());
					PreparedDelete<SceneItemEntity> pq = qb.prepare();
					DatabaseHelper.getInstance().getSceneItemEntityDao().delete(pq);
					//删除本身
					DatabaseHelper.getInstance().getSceneEntityDao().delete(tmpSceneEntity);
				}
			}
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	/**
	 * 删除中继器下电器相关的情景及明细
	 */
	public synchronized boolean deleteAllSceneEntityByAccount(String repeaterUuid,String userAccount) {
		boolean flag = true;
		try {
			// This finds every device of the account that sits under the given repeater.
			QueryBuilder<Electrical, String> elecQB = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
			elecQB.where().eq("userAccount", userAccount).and().eq("repeateruuId", repeaterUuid);
			List<Electrical> listElectrical = elecQB.query();
			List<SceneItemEntity> listSceneItemEntity = new ArrayList<SceneItemEntity>();
			if(listElectrical!=null && listElectrical.size()>0){
				for(int i=0;i<listElectrical.size();i++){
					Electrical electrical = listElectrical.get(i);
					if(electrical!=null){
					     // Each device's items are collected before they are deleted. Their
					     // sceneIds are needed in the second phase, and a query run after the
					     // delete would find nothing.
					     QueryBuilder<SceneItemEntity, String> scenItemQB = DatabaseHelper.getInstance().getSceneItemEntityDao().queryBuilder();
					     scenItemQB.where().eq("userAccount", userAccount).and().eq("electricaluuId", electrical.getElectricaluuId());
					     List<SceneItemEntity> listSceneItemEntityOfElec = scenItemQB.query();
					     if(listSceneItemEntityOfElec!=null && listSceneItemEntityOfElec.size()>0){
					    	 listSceneItemEntity.addAll(listSceneItemEntityOfElec);
					    }
						//删除明细对象
						Dao<SceneItemEntity, String> dao = DatabaseHelper.getInstance().getSceneItemEntityDao();
				    	DeleteBuilder<SceneItemEntity, String> qb = dao.deleteBuilder();
						qb.where().eq("userAccount", userAccount).and().eq("electricaluuId", electrical.getElectricaluuId());
						PreparedDelete<SceneItemEntity> pq = qb.prepare();
						dao.delete(pq);
					}
				}
			}
			if(listSceneItemEntity!=null && listSceneItemEntity.size()>0){
				//删除情景
				Dao<SceneEntity, String> dao = DatabaseHelper.getInstance().getSceneEntityDao();
				// Every scene that had at least one item of these devices is deleted, even one
				// that also held other devices' steps. A scene referenced by several items gets
				// one delete per item, and the later deletes match no rows.
				for(SceneItemEntity sceneItem:listSceneItemEntity){
			    	DeleteBuilder<SceneEntity, String> qb = dao.deleteBuilder();
					qb.where().eq("userAccount", userAccount).and().eq("sceneId", sceneItem.getSceneId());
					PreparedDelete<SceneEntity> pq = qb.prepare();
					dao.delete(pq);
				}
			}
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	/**
	 * 删除电器相关的情景明细，必要时删除情景
	 */
	public synchronized boolean deleteAllSceneEntityByElecUuId(String elecUUid,String userAccount) {
		boolean flag = true;
		try {
			Dao<SceneItemEntity, String> itemdao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			Dao<SceneEntity, String> dao = DatabaseHelper.getInstance().getSceneEntityDao();

			//查询是否还有其他电器的情景明细
			QueryBuilder<SceneItemEntity, String> scenItemQB = itemdao.queryBuilder();
			// A separate builder is prepared for the per-scene query on steps that belong to other
			// devices.
			QueryBuilder<SceneItemEntity, String> scenItemQBNot= itemdao.queryBuilder();
			scenItemQB.where().eq("userAccount", userAccount).and().eq("electricaluuId", elecUUid);
		    List<SceneItemEntity> listSceneItemEntityOfElec = scenItemQB.query();
			for(SceneItemEntity sceneItem:listSceneItemEntityOfElec){
				// The query looks for steps in the same scene whose electricaluuId differs from
				// the removed device.
				scenItemQBNot.where().eq("userAccount", userAccount).and().eq("sceneId", sceneItem.getSceneId()).and().ne("electricaluuId", elecUUid);
			    List<SceneItemEntity> listSceneItemEntityNot = scenItemQBNot.query();
				// Example: when A is removed, a scene with items of A and B keeps B's items, and a
				// scene with only A items is deleted.
				if(listSceneItemEntityNot!=null && listSceneItemEntityNot.size()>0){
				       //只删除情景明细
						LogUtil.e("不删除情景，只删除情景明细");
				}else{
					  //干掉情景
						LogUtil.e("删除情景及明细");
				    	// No other device has steps in this scene, so the scene row is removed.
				    	// Its remaining items are removed by the delete after the loop.
				    	DeleteBuilder<SceneEntity, String> qb = dao.deleteBuilder();
						qb.where().eq("userAccount", userAccount).and().eq("sceneId", sceneItem.getSceneId());
						PreparedDelete<SceneEntity> pq = qb.prepare();
						dao.delete(pq);
				}
			}
			//删除情景明细
			DeleteBuilder<SceneItemEntity, String> qb = itemdao.deleteBuilder();
	    	qb.where().eq("userAccount", userAccount).and().eq("electricaluuId", elecUUid);
			PreparedDelete<SceneItemEntity> pq = qb.prepare();
			itemdao.delete(pq);
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	/**
	 * 删除用户所有的情景及明细
	 */
	public synchronized boolean deleteAllSceneEntityByAccount(String userAccount) {
		boolean flag = true;
		try {
			Dao<SceneItemEntity, String> itemdao = DatabaseHelper.getInstance().getSceneItemEntityDao();
			Dao<SceneEntity, String> dao = DatabaseHelper.getInstance().getSceneEntityDao();

			//干掉情景
			QueryBuilder<SceneItemEntity, String> scenItemQB = itemdao.queryBuilder();
			scenItemQB.where().eq("userAccount", userAccount);
		    List<SceneItemEntity> listSceneItemEntityOfUser = scenItemQB.query();
		    if(listSceneItemEntityOfUser!=null && listSceneItemEntityOfUser.size()>0){
			   for(SceneItemEntity sceneItem:listSceneItemEntityOfUser){
			    	DeleteBuilder<SceneEntity, String> qb = dao.deleteBuilder();
					qb.where().eq("userAccount", userAccount).and().eq("sceneId", sceneItem.getSceneId());
					PreparedDelete<SceneEntity> pq = qb.prepare();
					dao.delete(pq);
			    }
		     }
			
			//删除情景明细
			DeleteBuilder<SceneItemEntity, String> qb = itemdao.deleteBuilder();
	    	qb.where().eq("userAccount", userAccount);
			PreparedDelete<SceneItemEntity> pq = qb.prepare();
			itemdao.delete(pq);
			// Finally, any scene rows of the user still left are deleted, including scenes that
			// never had items.
			DeleteBuilder<SceneEntity, String> sceneDq = dao.deleteBuilder();
			sceneDq.where().eq("userAccount", userAccount);
			dao.delete(sceneDq.prepare());
		} catch (Exception e) {
			flag = false;
			Log.e(this.getClass().getSimpleName(),
					Log.getStackTraceString(e));
		}
		return flag;
	}
	
}
