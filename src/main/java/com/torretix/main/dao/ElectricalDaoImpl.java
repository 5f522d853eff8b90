/*
 * Stores and reads the user's devices (Electrical rows) through an ORMLite DAO, always filtering
 * by user account. Each query or write runs on one shared instance, and every public method is
 * synchronized, so calls through this object run one at a time. Reads join in repeater data from
 * RepearterDaoImpl, either copying the repeater's status onto each device or keeping only devices
 * under repeaters whose status is 1. Deletes also clear linked timing, scene and room records in
 * other DAOs. Failures are logged, and the caller gets false, a placeholder object or the shared
 * empty list instead of an exception.
 */
package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state apart from the shared empty list, so every caller can use the one
 * instance.
 */
public class ElectricalDaoImpl {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile ElectricalDaoImpl electricalDaoImpl = null;
	/**
	 * The same list instance is returned by several methods for "no result" and on errors, so
	 * every caller that gets it shares this one object.
	 */
	private List<Electrical> emptyElecList = new ArrayList<Electrical>();

	private ElectricalDaoImpl() {

	}

	/**
	 * The first null check avoids locking once the instance exists. The second check, inside the
	 * class lock, stops two threads that both saw null from each creating an instance.
	 */
	public static ElectricalDaoImpl getInstance() {

		if (electricalDaoImpl == null) {
			synchronized (ElectricalDaoImpl.class) {
				if (electricalDaoImpl == null) {
					electricalDaoImpl = new ElectricalDaoImpl();
				}
			}
		}

		return electricalDaoImpl;
	}

	// 查找电器
	public synchronized Electrical findElectricalByUuId(String uuid, String userAccount) {
		Electrical electrical = null;
		try {
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
			QueryBuilder<Electrical, String> qb = dao.queryBuilder();
			qb.where().eq("electricaluuId", uuid).and().eq("userAccount", userAccount);
			PreparedQuery<Electrical> pq = qb.prepare();
			electrical = dao.queryForFirst(pq);
			LogUtil.e("innnnnner");
			return electrical == null ? new Electrical(true) : electrical;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			return new Electrical(true);
		}
	}
	/**
	 * Unlike the other list queries, this returns null when the query throws, so callers must
	 * check for null as well as for an empty list.
	 */
	public synchronized List<Electrical> findZwareElectricalByUuId(String repeateruuid, String userAccount) {
		List<Electrical> list = null;
		try {
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
			QueryBuilder<Electrical, String> qb = dao.queryBuilder();
			// ge("nuid",0) keeps only rows whose nuid is 0 or more, so a row with a negative nuid
			// under this repeater is left out.
			qb.where().eq("repeateruuId", repeateruuid).and().eq("userAccount", userAccount).and().ge("nuid",0);
			PreparedQuery<Electrical> pq = qb.prepare();
			list = dao.query(pq);
			
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			
		}
		return list;
	}
	
	// 根据userAccout 查询电器
	public synchronized List<Electrical> findListByAccout(String userAccount) {
		List<Electrical> list = null;
		try {
			QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
			qb.where().eq("userAccount", userAccount);
			PreparedQuery<Electrical> pq = qb.prepare();
			list = DatabaseHelper.getInstance().getElectricalDao().query(pq);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Electrical tmpElectrical = list.get(i);
					// Looks up one repeater per device. A null or empty-placeholder repeater
					// leaves that device's repeaterState as it came from the database.
					Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(tmpElectrical.getRepeateruuId(), userAccount);
					if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
						tmpElectrical.setRepeaterState(tmpRepeater.getStatus());
						// Writes the same object back into its slot; the status change has already
						// been made on that object.
						list.set(i, tmpElectrical);
					}
				}
			}
			// Never returns null, so callers can iterate the result directly.
			return list == null ? emptyElecList : list;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			return emptyElecList;
		}
	}

	// 始终返回空列表
	public synchronized List<Electrical> findListRawByAccount(String userAccount) {
		return emptyElecList;
	}
	
	/**
	 * @Description:关联对象，然场景的时候，
	 * 状态已经启用，并且可以被选择的设备。
	 * 红外设备: 空调、机顶盒、电视
	 * zWave设备: 除烟感、漏水、燃气、门磁、移动感应以外的设备
	 */
	public synchronized List<Electrical> findAssoSceneListByAccout(String userAccount) {
		List<Electrical> allElectrical= null;
		try {
			allElectrical= new ArrayList<Electrical>();
			// The account is passed as both arguments of findRepeaterByAccount. Only repeaters
			// with status 1 have their devices queried.
			List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findRepeaterByAccount(userAccount, userAccount);
			for (Repeater tmpRepeater : listRepeater) {
				if (tmpRepeater.getStatus() == 1) {
					QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
					qb.where().eq("userAccount", userAccount).and().eq("repeateruuId", tmpRepeater.getRepeateruuId());
					PreparedQuery<Electrical> pq = qb.prepare();
					List<Electrical> listElectrical = DatabaseHelper.getInstance().getElectricalDao().query(pq);
					if (listElectrical != null && listElectrical.size() > 0) {
						for (Electrical xmpElectrical : listElectrical) {
							// A device is kept if it is infrared and of type AC, set-top box or
							// TV, or if it is zWave and not one of the five excluded sensor types.
							// A null majortype, or a null type on an infrared device, throws
							// inside the try, and the whole call then returns the shared empty
							// list, dropping matches already gathered.
							if ((xmpElectrical.getMajortype().equals("infrared")&&(
									xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_ac_key)
													|| xmpElectrical.getElectricalType().equals(
															IRemoteConstant.derviceType_stb_key)
													|| xmpElectrical.getElectricalType().equals(
															IRemoteConstant.derviceType_tv_key)))
											||( xmpElectrical.getMajortype().equals("zWave")&&!IRemoteConstant.derviceType_smoke_key1
													.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_leakage_key2
															.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_gas_key3
															.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_magnetometer_key4
															.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_mobile_key6
															.equals(xmpElectrical.getElectricalType())  )
											) {
									allElectrical.add(xmpElectrical);
							} 
						}
					}
				}

			}
			return allElectrical == null ? emptyElecList : allElectrical;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			return emptyElecList;
		}
	}
	/**
	 * Same selection as findAssoSceneListByAccout, except that the query leaves out the device
	 * with electricaluuId. The zWave filter also excludes the watermeter and SOS types, seven
	 * excluded types in all.
	 */
	public synchronized List<Electrical> findAssoSceneListByExcludeuuid(String userAccount,String electricaluuId) {
		List<Electrical> allElectrical = null;
		try {
			allElectrical = new ArrayList<Electrical>();
			List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findRepeaterByAccount(userAccount, userAccount);
			for (Repeater tmpRepeater : listRepeater) {
				if (tmpRepeater.getStatus() == 1) {
					QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
					// ne on electricaluuId leaves out the device being edited, so it cannot be
					// picked as its own associated device.
					qb.where().eq("userAccount", userAccount).and().eq("repeateruuId", tmpRepeater.getRepeateruuId()).and().ne("electricaluuId", electricaluuId);
					PreparedQuery<Electrical> pq = qb.prepare();
					List<Electrical> listElectrical = DatabaseHelper.getInstance().getElectricalDao().query(pq);
					if (listElectrical != null && listElectrical.size() > 0) {
						for (Electrical xmpElectrical : listElectrical) {
							if ((xmpElectrical.getMajortype().equals("infrared")&&(
									xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_ac_key)
													|| xmpElectrical.getElectricalType().equals(
															IRemoteConstant.derviceType_stb_key)
													|| xmpElectrical.getElectricalType().equals(
															IRemoteConstant.derviceType_tv_key)))
											||( xmpElectrical.getMajortype().equals("zWave")&&!IRemoteConstant.derviceType_smoke_key1
													.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_leakage_key2
															.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_gas_key3
															.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_magnetometer_key4
															.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.derviceType_mobile_key6
															.equals(xmpElectrical.getElectricalType())
													&& !IRemoteConstant.deviceType_zwave_watermeter_key15
															.equals(xmpElectrical.getElectricalType())
											  		&& !IRemoteConstant.deviceType_zwave_sos_key16
															.equals(xmpElectrical.getElectricalType())
													)
											) {
									allElectrical.add(xmpElectrical);
							} 
						}
					}
				}

			}
			return allElectrical == null ? emptyElecList : allElectrical;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			return emptyElecList;
		}
	}

	
	/**
	 * @Description:电器状态是已经启用的，
	 * 并且是作为场景的设备列表
	 */
	public synchronized List<Electrical> findSceneListByAccout(String userAccount) {
		List<Electrical> allElectrical = null;
		try {
			allElectrical = new ArrayList<Electrical>();
			List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findRepeaterByAccount(userAccount, userAccount);
			for (Repeater tmpRepeater : listRepeater) {
				if (tmpRepeater.getStatus() == 1) {
					QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
					qb.where().eq("userAccount", userAccount).and().eq("repeateruuId", tmpRepeater.getRepeateruuId());
					PreparedQuery<Electrical> pq = qb.prepare();
					List<Electrical> listElectrical = DatabaseHelper.getInstance().getElectricalDao().query(pq);
					if (listElectrical != null && listElectrical.size() > 0) {
						for (Electrical xmpElectrical : listElectrical) {
							// The zWave branch accepts exactly eight types: the doorlock, three
							// switch keys, two socket keys, the window curtain and the zWave air
							// key. Anything else under an active repeater is skipped.
							if ((xmpElectrical.getMajortype().equals("infrared")&&(
									xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_ac_key)
													|| xmpElectrical.getElectricalType().equals(
															IRemoteConstant.derviceType_stb_key)
													|| xmpElectrical.getElectricalType().equals(
															IRemoteConstant.derviceType_tv_key)))
											||( xmpElectrical.getMajortype().equals("zWave")&&(
											xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_doorlock_key5)
											|| xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_switch_key7)
											|| xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_switch_key8)
											|| xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_switch_key9)
											|| xmpElectrical.getElectricalType().equals(IRemoteConstant.derviceType_socket_key11)
											|| xmpElectrical.getElectricalType().equals(IRemoteConstant.deviceType_socket_key12)
											|| xmpElectrical.getElectricalType().equals(IRemoteConstant.deviceType_wincurtain_key13)
											|| xmpElectrical.getElectricalType().equals(IRemoteConstant.deviceType_zwave_air_key14)))
											) {
									allElectrical.add(xmpElectrical);
							} 
						}
					}
				}

			}
			return allElectrical == null ? emptyElecList : allElectrical;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			return emptyElecList;
		}
	}

	// 添加电器
	public synchronized boolean addElectrical(Electrical electrical) {
		try {
			if (electrical.getMainKeyId() == null || "".equals(electrical.getMainKeyId())) {
				throw new RuntimeException("设备ID不能为空!");
			}
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
			dao.create(electrical);
			return true;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	// 添加或者更新电器
	public synchronized boolean addOrUpdateElectrical(Electrical electrical) {
		try {
			// This check runs before mainKeyId is replaced below, so even a device that already
			// exists must arrive with a non-empty mainKeyId.
			if (electrical.getMainKeyId() == null || "".equals(electrical.getMainKeyId())) {
				throw new RuntimeException("设备ID不能为空!");
			}
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();

			// findElectricalByUuId is also synchronized on this instance; Java monitors are
			// reentrant, so calling it while this method holds the lock is allowed.
			Electrical xmpElectrical = findElectricalByUuId(electrical.getElectricaluuId(), SharedPreferencesUtils
					.getInstance().getUserName());

			if (xmpElectrical != null && !xmpElectrical.isEmpty()) {
				LogUtil.e("本地已经有转电器");
				// Copying the stored mainKeyId makes dao.update, which matches rows by the
				// entity's id column, hit the existing row instead of none.
				electrical.setMainKeyId(xmpElectrical.getMainKeyId());
				dao.update(electrical);
			} else {
				dao.create(electrical);
			}

			return true;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	// 更新电器
	public synchronized boolean updateElectrical(Electrical electrical) {
		try {

			if (electrical.getMainKeyId() == null || "".equals(electrical.getMainKeyId())) {
				throw new RuntimeException("设备ID不能为空!");
			}
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
			dao.update(electrical);
			
			return true;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	// 删除电器
	public synchronized boolean deleteElectrical(Electrical electrical) {
		try {

			if (electrical.getElectricaluuId() == null || "".equals(electrical.getElectricaluuId())) {
				throw new RuntimeException("设备ID不能为空!");
			}
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
			dao.delete(electrical);
			return true;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	// 根据转器查询电器
	public synchronized List<Electrical> findElectricalByRepeaterUuId(String repeaterUuid, String userAccount) {
		List<Electrical> list = null;
		try {
			QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
			qb.where().eq("repeateruuId", repeaterUuid).and().eq("userAccount", userAccount);
			PreparedQuery<Electrical> pq = qb.prepare();
			list = DatabaseHelper.getInstance().getElectricalDao().query(pq);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Electrical tmpElectrical = list.get(i);
					Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(tmpElectrical.getRepeateruuId(), userAccount);
					if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
						tmpElectrical.setRepeaterState(tmpRepeater.getStatus());
						list.set(i, tmpElectrical);
					}
				}
			}
			return list == null ? emptyElecList : list;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
			return emptyElecList;
		}
	}

	// 是否已经存在该转器的电器
	public synchronized boolean isExistElectricalRepeaterUuid(String repeaterUuid, String account) {

		try {
			QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
			qb.where().eq("repeateruuId", repeaterUuid).and().eq("userAccount", account);
			PreparedQuery<Electrical> pq = qb.prepare();
			List<Electrical> listElectrical = DatabaseHelper.getInstance().getElectricalDao().query(pq);

			return listElectrical != null && listElectrical.size() > 0;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}

		return false;
	}

	// 删除一个转器关联所有的电器
	public synchronized boolean deleteElectricalByRepeaterUuId(String repeaterUuid, String userAccount) {
		try {
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
			DeleteBuilder<Electrical, String> qb = dao.deleteBuilder();
			qb.where().eq("repeateruuId", repeaterUuid).and().eq("userAccount", userAccount);
			PreparedDelete<Electrical> pq = qb.prepare();
			// The bulk delete and the later timing cleanup are separate steps. If the cleanup
			// throws, the devices stay deleted and the method still returns false.
			dao.delete(pq);
			LogUtil.e("删除所有的设备" + repeaterUuid);
			// 删除定时任务
			TimingEntityDaoImpl.getInstance().deleteTimingEntityByRepeateruuId(repeaterUuid, userAccount);
			
			return true;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	// 删除一个设备
	public synchronized boolean deleteElectricalByElecUuId(String elecUUid, String userAccount) {
		try {
			Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
			DeleteBuilder<Electrical, String> qb = dao.deleteBuilder();
			qb.where().eq("electricaluuId", elecUUid).and().eq("userAccount", userAccount);
			PreparedDelete<Electrical> pq = qb.prepare();
			dao.delete(pq);
			// 删除场景
			SceneEntityDaoImpl.getInstance().deleteAllSceneEntityByElecUuId(elecUUid, userAccount);
			// 删除关联场景
			AssoScenceItemDaoImpl.getInstance().deleteAssoScenceItemEntity(elecUUid, userAccount);
			// 删除关联场景下的设备
			AssoScenceItemDaoImpl.getInstance().deleteAssoScenceItemEntitySelf(elecUUid, userAccount);
			// 删除定时任务
			TimingEntityDaoImpl.getInstance().deleteTimingEntityByElecUuId(elecUUid, userAccount);
			// 删除房间对应的设备
			RoomEntityDaoImpl.getInstance().deleteRoomItemEntityByElecUuId(userAccount, elecUUid);
			return true;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	// 删除 zware的电器
	public synchronized boolean deleteElectricalByNuid(String userAccount,String repeateruuId,int nuid) {
		boolean  isDelect=false;
		try {
			QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
			qb.where().eq("userAccount", userAccount).and().eq("repeateruuId", repeateruuId).and().eq("nuid", nuid);
			PreparedQuery<Electrical> pq = qb.prepare();
			Electrical tmpElectrical = DatabaseHelper.getInstance().getElectricalDao().queryForFirst(pq);
			if (tmpElectrical != null) {
				//删除定时任务
				TimingEntityDaoImpl.getInstance().deleteTimingEntityByElecUuId(tmpElectrical.getElectricaluuId(), userAccount);
				Dao<Electrical, String> dao = DatabaseHelper.getInstance().getElectricalDao();
				dao.delete(tmpElectrical);
				 isDelect=true;
			}
			return isDelect;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		
		return isDelect;
	}
	
	/**
	 * @Description:是否存在该设备名称 @param electricaluuId 设备的id @param
	 *                            elecName 设备的名称 @return boolean
	 */
	public synchronized boolean isExsitElecName(String electricaluuId, String elecName, String userAccount) {
		try {
			QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
			if (!RemoteUtils.isEmpty(electricaluuId)) {
				qb.where().eq("electricalName", elecName).and().ne("electricaluuId", electricaluuId).and()
						.eq("userAccount", userAccount);
			} else {
				qb.where().eq("electricalName", elecName).and().eq("userAccount", userAccount);
			}
			PreparedQuery<Electrical> pq = qb.prepare();
			List<Electrical> electricals = DatabaseHelper.getInstance().getElectricalDao().query(pq);
			if (electricals!=null&&electricals.size()>0) {
				return true;
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}

		return false;
	}
	/**
	 * @Description:是否存在该摄像头UUID @param electricaluuId 设备的id @param
	 *                            camerUUid 摄像头的UUID @return boolean
	 */
	public synchronized boolean isExsitElecCamerUUid(String electricaluuId, String camerUUid, String userAccount) {
		try {
			QueryBuilder<Electrical, String> qb = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
			if (!RemoteUtils.isEmpty(electricaluuId)) {
				qb.where().eq("applianceuuid", camerUUid).and().ne("electricaluuId", electricaluuId).and()
						.eq("userAccount", userAccount);
			} else {
				qb.where().eq("applianceuuid", camerUUid).and().eq("userAccount", userAccount);
			}
			PreparedQuery<Electrical> pq = qb.prepare();
			List<Electrical> electricals = DatabaseHelper.getInstance().getElectricalDao().query(pq);
			if (electricals!=null&&electricals.size()>0) {
				return true;
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		

		return false;
	}
}
