package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.pojo.X2RemoteIpVo;
import com.torretix.main.pojo.X2RoomItemVo;
import com.torretix.main.pojo.X2RoomVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RepearterDaoImpl {
	// 查询结果为null时返回的空对象，防止空指针问题
	private static List<Repeater> emptyRepeaterList = new ArrayList<Repeater>();
	/**
	 * This single instance is returned by every lookup that finds nothing or hits an SQLException,
	 * so callers must not modify it; a change would show up in every later empty result.
	 */
	private static Repeater emptyRepeater = new Repeater(true);

	public synchronized boolean deleteRepeaterAllSysconfigEx(Repeater repeater, String userAccount) {
		boolean result = false;
		try {
			// 删除定时
			TimingEntityDaoImpl.getInstance().deleteTimingEntityByRepeateruuId(repeater.getRepeateruuId(),
					userAccount);
			// 删除情景
			SceneEntityDaoImpl.getInstance().deleteAllSceneEntityByAccount(repeater.getRepeateruuId(), userAccount);
			// 删除情景关联设备
			AssoScenceItemDaoImpl.getInstance().deleteAllAssoScenceItemEntity(repeater.getRepeateruuId(), userAccount);

			// 删除电器
			ElectricalDaoImpl.getInstance().deleteElectricalByRepeaterUuId(repeater.getRepeateruuId(), userAccount);
			// The repeater row is deleted last, after its timers, scenes, scene items and
			// electricals. Any exception stops the remaining steps and returns false, and the
			// deletions already done stay in place.
			deleteRepeater(repeater);
			result = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized boolean isExistRepeate(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// This matches only repeaters the account owns itself, where user and owner are the
			// same account.
			qb.where().eq("userAccount", account).and().eq("ownerAccount", account);
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			if (listRepeater != null && listRepeater.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	public synchronized boolean isExistRepeateOnline(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// Status 1 is the value these checks treat as online.
			qb.where().eq("userAccount", account).and().eq("ownerAccount", account).and().eq("status", 1);
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			if (listRepeater != null && listRepeater.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	public synchronized boolean isExistRepeateInShareOnline(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// No owner condition is applied, so repeaters shared to the account also count.
			qb.where().eq("userAccount", account).and().eq("status", 1);
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			if (listRepeater != null && listRepeater.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	public synchronized boolean isExistWifiRepeateOnline(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// This counts only when the stored wifiSsId equals the phone's current SSID.
			qb.where().eq("userAccount", account).and().eq("ownerAccount", account).and().eq("status", 1).and()
					.eq("wifiSsId", RemoteUtils.getInstance().getSSid());
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			if (listRepeater != null && listRepeater.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return false;
	}

	public synchronized Repeater findRepeaterByUUid(String uuid, String userAccount) {
		Repeater result = emptyRepeater;
		try {
			LogUtil.e("uuid=" + uuid + " userAccount=" + userAccount);
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// A null uuid is replaced by "" so the query compares against a value instead of null.
			// When nothing matches or an SQLException occurs, the shared empty sentinel is
			// returned.
			qb.where().eq("repeateruuId", uuid == null ? "" : uuid).and().eq("userAccount", userAccount);
			PreparedQuery<Repeater> pq = qb.prepare();
			result = (Repeater) DatabaseHelper.getInstance().getRepeaterDao().queryForFirst(pq);
			if (result == null) {
				result = emptyRepeater;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized List<Repeater> findRepeaterByAccount(String account, String ownerAccount) {
		List<Repeater> result = emptyRepeaterList;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			qb.where().eq("userAccount", account).and().eq("ownerAccount", ownerAccount);
			PreparedQuery<Repeater> pq = qb.prepare();
			result = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			if (result == null) {
				result = emptyRepeaterList;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized Repeater findRepeaterByAccountUUid(String account, String ownerAccount, String repeaterUuid) {
		Repeater result = emptyRepeater;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			qb.where().eq("userAccount", account).and().eq("ownerAccount", ownerAccount).and()
					.eq("repeateruuId", repeaterUuid);
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			// Only the first matching row is returned; any further duplicates are ignored.
			if (listRepeater != null && listRepeater.size() > 0) {
				result = listRepeater.get(0);
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized List<Repeater> findRepeaterByAccount(String account, String ownerAccount, int status) {
		List<Repeater> result = emptyRepeaterList;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			qb.where().eq("userAccount", account).and().eq("ownerAccount", ownerAccount).and().eq("status", status);
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			result = new ArrayList<Repeater>();
			if (listRepeater != null && listRepeater.size() > 0) {

				for (Repeater r : listRepeater) {
					// repeateruuId must be non-empty here, because charAt(0) is read without a
					// guard. Uuids starting with 'v' or 'V' are skipped, so "V01" is dropped and
					// "A01" is kept.
					if (!String.valueOf(r.getRepeateruuId().charAt(0)).toLowerCase().equals("v")) {
						result.add(r);
					}

				}

			}
			// If no rows are left after filtering, this returns the shared empty list rather than
			// a new one.
			if (result == null || result.size() <= 0) {
				result = emptyRepeaterList;
			}

		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized List<Repeater> findAllNotVirualRepeaterByAccount(String account, String ownerAccount) {
		List<Repeater> result = emptyRepeaterList;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			qb.where().eq("userAccount", account).and().eq("ownerAccount", ownerAccount);
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			result = new ArrayList<Repeater>();
			if (listRepeater != null && listRepeater.size() > 0) {
				for (Repeater r : listRepeater) {
					if (!String.valueOf(r.getRepeateruuId().charAt(0)).toLowerCase().equals("v")) {
						result.add(r);
					}

				}

			}
			// result is never null at this point, so this method always returns a new list, even
			// when it is empty.
			if (result == null) {
				result = emptyRepeaterList;
			}

		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized List<Repeater> findRepeaterByAccount(String account) {
		List<Repeater> result = emptyRepeaterList;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// This returns every row visible to the account, both owned and shared.
			qb.where().eq("userAccount", account);
			PreparedQuery<Repeater> pq = qb.prepare();
			result = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			if (result == null) {
				result = emptyRepeaterList;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized Repeater findRepeaterByMacX(String mac, String userAccount) {
		Repeater result = emptyRepeater;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// A null mac is replaced by "" in the same way. Only the first match is returned, and
			// the shared sentinel is returned when there is none.
			qb.where().eq("repeaterMac", mac == null ? "" : mac).and().eq("userAccount", userAccount);
			PreparedQuery<Repeater> pq = qb.prepare();
			result = (Repeater) DatabaseHelper.getInstance().getRepeaterDao().queryForFirst(pq);
			if (result == null) {
				result = emptyRepeater;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public synchronized boolean deleteShareRepeaterAllSysconfig(String userAccount, List<String> shareAccountList) {
		boolean result = false;
		try {

			// This list is read before any scenes are deleted. Only SQLException is caught inside
			// the lookups, so other errors reach the catch below and the method returns false.
			List<Repeater> listRepeater = getInstance().findShareRepeaterByAccount(userAccount, shareAccountList);
			// 删除情景
			QueryBuilder<SceneEntity, String> scenEnQB = DatabaseHelper.getInstance().getSceneEntityDao()
					.queryBuilder();
			if (shareAccountList != null && shareAccountList.size() > 0) {
				scenEnQB.where().eq("userAccount", userAccount).and().ne("ownerAccount", userAccount).and()
						.eq("ownerAccount", shareAccountList);
			} else {
				scenEnQB.where().eq("userAccount", userAccount).and().ne("ownerAccount", userAccount);
			}

			List<SceneEntity> listItem = scenEnQB.query();
			if (listItem != null && listItem.size() > 0) {
				LogUtil.e("删除情景::::" + listItem.size());
				Dao<SceneItemEntity, String> dao = DatabaseHelper.getInstance().getSceneItemEntityDao();
				Dao<SceneEntity, String> sceneDao = DatabaseHelper.getInstance().getSceneEntityDao();
				// 删除情景执行项
				for (SceneEntity tmpSceneEntity : listItem) {
					LogUtil.e("删除tmpSceneEntity.getSceneId():" + tmpSceneEntity.getSceneId());
					// A scene's items are deleted before the scene itself, and only the items
					// belonging to userAccount.
					DeleteBuilder<SceneItemEntity, String> delteQb = dao.deleteBuilder();
					delteQb.where().eq("userAccount", userAccount).and().eq("sceneId",
							tmpSceneEntity.getSceneId());
					delteQb.delete();

					// 删除情景
					sceneDao.delete(tmpSceneEntity);
				}
			}

			if (shareAccountList != null && shareAccountList.size() > 0) {
				for (Repeater tmpRepeater : listRepeater) {
					boolean isShareFlag = false;
					for (String account : shareAccountList) {
						if (account.equals(tmpRepeater.getOwnerAccount())) {
							isShareFlag = true;
							break;
						}
					}
					// With a share list, repeaters owned by a listed account are kept and all
					// others are deleted. Without a list, every shared repeater is deleted.
					if (!isShareFlag) {
						deleteRepeaterAllSysconfig(tmpRepeater, userAccount);
					}
				}
			} else {
				for (Repeater tmpRepeater : listRepeater) {
					deleteRepeaterAllSysconfig(tmpRepeater, userAccount);
				}
			}
			result = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	private synchronized List<Repeater> findShareRepeaterByAccount(String userAccount, List<String> shareAccountList) {
		List<Repeater> result = emptyRepeaterList;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// Both branches build the same query; the share list only changes what is logged.
			if (shareAccountList != null && shareAccountList.size() > 0) {
				LogUtil.e("shareAccountList===" + shareAccountList.size());
				qb.where().eq("userAccount", userAccount).and().ne("ownerAccount", userAccount);

			} else {
				qb.where().eq("userAccount", userAccount).and().ne("ownerAccount", userAccount);
				LogUtil.e("shareAccountList===0");
			}
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);

			// 同时取出userAccount为空的中继器
			QueryBuilder<Repeater, String> qb2 = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			// These rows are not limited by account or owner, so the bulk delete also removes
			// repeaters whose userAccount is empty.
			qb2.where().eq("userAccount", "");
			PreparedQuery<Repeater> pq2 = qb2.prepare();
			List<Repeater> listRepeater2 = DatabaseHelper.getInstance().getRepeaterDao().query(pq2);
			result = new ArrayList<Repeater>();
			if (listRepeater != null) {
				result.addAll(listRepeater);
			}
			if (listRepeater2 != null) {
				result.addAll(listRepeater2);
			}
			if (result == null) {
				result = emptyRepeaterList;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	public void deleteShareRepeaterAllSysconfig(String userAccount, String ownerAccount) {
		try {

			List<Repeater> listRepeater = getInstance().findListByAccount(userAccount);
			// 删除情景
			QueryBuilder<SceneEntity, String> scenEnQB = DatabaseHelper.getInstance().getSceneEntityDao()
					.queryBuilder();
			// Scenes are selected by owner only, but every repeater returned by findListByAccount
			// below is deleted, with no owner filter.
			scenEnQB.where().eq("userAccount", userAccount).and().ne("ownerAccount", ownerAccount);

			List<SceneEntity> listItem = scenEnQB.query();
			if (listItem != null && listItem.size() > 0) {
				LogUtil.e("删除情景::::" + listItem.size());
				Dao<SceneItemEntity, String> dao = DatabaseHelper.getInstance().getSceneItemEntityDao();
				Dao<SceneEntity, String> sceneDao = DatabaseHelper.getInstance().getSceneEntityDao();
				for (SceneEntity tmpSceneEntity : listItem) {
					// 首先删除情景执行项
					LogUtil.e("删除tmpSceneEntity.getSceneId():" + tmpSceneEntity.getSceneId());
					DeleteBuilder<SceneItemEntity, String> delteQb = dao.deleteBuilder();
					delteQb.where().eq("userAccount", userAccount).and().eq("sceneId",
							tmpSceneEntity.getSceneId());
					delteQb.delete();
					// 删除情景本身
					sceneDao.delete(tmpSceneEntity);
				}
			}
			for (Repeater tmpRepeater : listRepeater) {
				deleteRepeaterAllSysconfig(tmpRepeater, userAccount);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
	}

	public void updateRepeaterRemoteIp(X2RemoteIpVo tmpX2RemoteIpVo) {
		try {
			UpdateBuilder<Repeater, String> uq = DatabaseHelper.getInstance().getRepeaterDao().updateBuilder();
			// The row is matched by repeateruuId alone, so every account's copy of the same device
			// gets these values. A null tmpX2RemoteIpVo throws, and the error is only logged.
			uq.where().eq("repeateruuId", tmpX2RemoteIpVo.getDeviceid());
			uq.updateColumnValue("version", tmpX2RemoteIpVo.getVersion());
			uq.updateColumnValue("iversion", tmpX2RemoteIpVo.getIversion());
			uq.updateColumnValue("repeaterIp", tmpX2RemoteIpVo.getIp());
			uq.updateColumnValue("network", tmpX2RemoteIpVo.getNetwork());
			uq.updateColumnValue("networkintensity", tmpX2RemoteIpVo.getNetworkintensity());
			uq.updateColumnValue("battery", tmpX2RemoteIpVo.getBattery());
			uq.updateColumnValue("powertype", tmpX2RemoteIpVo.getPowertype());
			uq.updateColumnValue("temperature", tmpX2RemoteIpVo.getTemperature());
			uq.update();
			LogUtil.e("===更新version====");
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}

	}

	public List<X2RoomVo> findAllRoomByAccountX2(String userAccount) {
		List<X2RoomVo> listX2RoomVo = new ArrayList<X2RoomVo>();
		// Passing userAccount as both user and owner limits the result to the account's own rooms.
		List<RoomEntity> listRoomEntity = RoomEntityDaoImpl.getInstance().findRoomEntiyListByAccout(userAccount,
				userAccount);
		if (listRoomEntity != null && listRoomEntity.size() > 0) {
			for (RoomEntity roomEntity : listRoomEntity) {
				X2RoomVo tmpX2RoomVo = new X2RoomVo();
				tmpX2RoomVo.setRoomid(roomEntity.getRoomId());
				tmpX2RoomVo.setName(roomEntity.getName());
				tmpX2RoomVo.setPhonenumber(roomEntity.getPhonenumber());
				List<RoomItemEntity> listRoomEntityItem = RoomEntityDaoImpl.getInstance()
						.findRoomEntiyItemListByAccoutOwner(userAccount, roomEntity.getRoomId());
				if (listRoomEntityItem != null && listRoomEntityItem.size() > 0) {
					List<X2RoomItemVo> appliancelist = new ArrayList<X2RoomItemVo>();
					for (RoomItemEntity tmpRoomItemEntity : listRoomEntityItem) {
						X2RoomItemVo xmX2RoomItemVo = new X2RoomItemVo();
						xmX2RoomItemVo.setName(tmpRoomItemEntity.getName());
						xmX2RoomItemVo.setApplianceid(tmpRoomItemEntity.getApplianceid());
						xmX2RoomItemVo.setDeviceid(tmpRoomItemEntity.getDeviceid());
						xmX2RoomItemVo.setDevicetype(tmpRoomItemEntity.getDevicetype());
						xmX2RoomItemVo.setMajortype(tmpRoomItemEntity.getMajortype());
						xmX2RoomItemVo.setNuid(tmpRoomItemEntity.getNuid());
						appliancelist.add(xmX2RoomItemVo);
					}
					// Rooms with no items are never added, so a room without appliances is missing
					// from the result, not present with an empty list.
					tmpX2RoomVo.setAppliancelist(appliancelist);
					listX2RoomVo.add(tmpX2RoomVo);
				}
			}

		}

		return listX2RoomVo;
	}

}
