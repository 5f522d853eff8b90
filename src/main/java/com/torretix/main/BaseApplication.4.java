package com.torretix.main;
import android.app.Application;
import android.util.Log;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.ConfigSyncEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.RoomEntityDaoImpl;
import com.torretix.main.dao.SceneEntityDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.pojo.X2ApplianceVo;
import com.torretix.main.pojo.X2AppliancestatusVo;
import com.torretix.main.pojo.X2AssoSceneVo;
import com.torretix.main.pojo.X2CommandVo;
import com.torretix.main.pojo.X2RemoteIpVo;
import com.torretix.main.pojo.X2RemoteVo;
import com.torretix.main.pojo.X2ResultVo;
import com.torretix.main.pojo.X2RoomItemVo;
import com.torretix.main.pojo.X2RoomVo;
import com.torretix.main.pojo.X2SceneVo;
import com.torretix.main.pojo.X2SharesVo;
import com.torretix.main.pojo.X2TimingVo;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import java.util.List;

/**
 * Application subclass. This part turns a config sync result into local database rows and reports
 * the outcome on the EventBus under the tag of the event that asked for the sync.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance = null;

	


	/**
	 * Synchronized on the application instance, so two sync results never run their deletes and
	 * inserts interleaved. Any exception in writing or reporting ends in the catch block below,
	 * which posts a failure with code 10005. Writes done before the exception are not rolled back
	 * by this method.
	 */
	private synchronized void doneConfigSync2DB(final ConfigSyncEvent newConfigSyncEventO,
			final X2ResultVo x2ResultVoTMPO) {

		try {

			final ConfigSyncEvent newConfigSyncEvent = newConfigSyncEventO;
			final X2ResultVo x2ResultVoTMP = x2ResultVoTMPO;
			final TaskItemO item = new TaskItemO(BaseApplication.this);

			// The listener is called right after it is set, on the calling thread: getObject()
			// writes the data, and its Integer result goes straight into update().
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {

					// getObject() only ever returns an Integer, so this cast holds.
					Integer result = (Integer) obj;

					// Only code 0 counts as success; any server result code other than 0 is passed
					// on as the failure code.
					if (result != null && (result == 0)) {

						LocalSyncEntity localSyncEntityY = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						// The sync record is marked done (flag 1) and stamped with the server's
						// lastsyntime before the done event is posted, so handlers of that event
						// see the updated record.
						if (localSyncEntityY != null
								&& !localSyncEntityY.isEmpty()) {

							localSyncEntityY.setSyncFlag(1);
							localSyncEntityY
									.setLastsyntime(x2ResultVoTMP.getLastsyntime());
							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntityY);
						}

						EventBus.getDefault().post(
								new ConfigSyncDoneEvent(true, result),
								newConfigSyncEvent.getTag());
					} else {

						// On failure the event is posted first and the record gets flag 6
						// afterwards, so handlers may still read the old flag.
						EventBus.getDefault().post(
								new ConfigSyncDoneEvent(false, result),
								newConfigSyncEvent.getTag());

						LocalSyncEntity localSyncEntityY = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						if (localSyncEntityY != null
								&& !localSyncEntityY.isEmpty()) {

							localSyncEntityY.setSyncFlag(6);

							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntityY);
						}
					}

					// Runs on both outcomes: "synchronized" is reset to "0" and "synctime" is set
					// to now. The catch block below does neither.
					item.setRuned(true);

					SharedPreferencesUtils.getInstance().setStringValByKey(
							"synchronized", "0");
					SharedPreferencesUtils.getInstance().setLongValByKey(
							"synctime",
							RemoteUtils.getInstance().getCurrDateNowTime());

				}

				// Returns 0 after the full result is written, or the server's result code with
				// nothing written.
				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {

					if (x2ResultVoTMP != null
							&& (x2ResultVoTMP.getResultCode() == 0)) {

						// Update info is stored only when the result carries it; otherwise the
						// values from an earlier sync stay.
						if (x2ResultVoTMP.getAppversion() != null) {// appversion

							SharedPreferencesUtils
									.getInstance()
									.setStringValByKey(
											"latestversion",
											x2ResultVoTMP.getAppversion()
													.getLatestversion());

							SharedPreferencesUtils
									.getInstance()
									.setIntValByKey(
											"latestiversion",
											x2ResultVoTMP.getAppversion()
													.getLatestiversion());

							SharedPreferencesUtils
									.getInstance()
									.setStringValByKey(
											"description",
											x2ResultVoTMP.getAppversion()
													.getDescription());

							SharedPreferencesUtils
									.getInstance()
									.setStringValByKey(
											"downloadurl",
											x2ResultVoTMP.getAppversion()
													.getDownloadurl());
						}

						// Only repeaters and rooms of the account are cleared wholesale here.
						// Scene links and timers are cleared per appliance below, shares and
						// statuses per account, and the remaining rows go through add-or-update.
						RepearterDaoImpl.getInstance()
								.deleteRepeaterAllSysconfig(
										SharedPreferencesUtils.getInstance()
												.getUserName());// RepeaterEntity

						RepearterDaoImpl.getInstance().deleteAllRoomEntity(
								SharedPreferencesUtils.getInstance()
										.getUserName());// RoomEntity

						// Null room entries are skipped. A null list from getRooms(), or from any
						// other list looped over here, throws and ends in the catch block.
						for (X2RoomVo roomVo : x2ResultVoTMP.getRooms()) {

							if (roomVo != null) {

								// RoomEntity
								RoomEntity newRoomEntity = new RoomEntity();
								// Every sync gives rows new local keys. Links between rows use the
								// server ids (roomId, device and appliance ids), not these keys.
								newRoomEntity.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newRoomEntity.setName(roomVo.getName());
								newRoomEntity.setRoomId(roomVo.getRoomid());
								newRoomEntity.setPhonenumber(roomVo
										.getPhonenumber());
								newRoomEntity.setUserAccount(SharedPreferencesUtils
										.getInstance().getUserName());
								
								RoomEntityDaoImpl.getInstance()
								.addOrUpdateRoomEntity(newRoomEntity);

								for (X2RoomItemVo tmpX2RoomItemVo : roomVo
										.getAppliancelist()) {

									if (tmpX2RoomItemVo != null) {

										// RoomItemEntity
										RoomItemEntity newRoomItemEntity = new RoomItemEntity();
										newRoomItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
										// Room items take phone number and roomId from the parent
										// room just built, so they stay consistent with it.
										newRoomItemEntity.setPhonenumber(newRoomEntity.getPhonenumber());
										newRoomItemEntity.setName(tmpX2RoomItemVo.getName());
										newRoomItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
										newRoomItemEntity.setNuid(tmpX2RoomItemVo.getNuid());
										newRoomItemEntity.setRoomId(newRoomEntity.getRoomId());
										newRoomItemEntity.setMajortype(tmpX2RoomItemVo.getMajortype());
										newRoomItemEntity.setDevicetype(tmpX2RoomItemVo.getDevicetype());
										newRoomItemEntity.setApplianceid(tmpX2RoomItemVo.getApplianceid());
										newRoomItemEntity.setDeviceid(tmpX2RoomItemVo.getDeviceid());

										RoomEntityDaoImpl.getInstance().addOrUpdateRoomItemEntity(newRoomItemEntity);
									}
								}

							}
						}

						for (X2RemoteVo tmpX2RemoteVo : x2ResultVoTMP
								.getRemote()) {

							// Repeater
							Repeater newRepeater = new Repeater();
							newRepeater.setMainKeyId(RemoteUtils.getInstance()
									.getUUID());
							newRepeater
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							newRepeater.setOwnerAccount(tmpX2RemoteVo
									.getPhonenumber());

							// The IP record is used without a null check. A null return, or a
							// remote without a timezone, ends the sync in the catch block.
							X2RemoteIpVo x2RemoteIpVoF = findRemoteIpVoByList(
									newConfigSyncEvent, x2ResultVoTMP
											.getIremotesip(), tmpX2RemoteVo
											.getDeviceid(), tmpX2RemoteVo);

							newRepeater.setRepeaterIp(x2RemoteIpVoF.getIp());
							newRepeater.setWifiSsId(x2RemoteIpVoF.getSsid());
							newRepeater.setNetwork(x2RemoteIpVoF.getNetwork());
							newRepeater.setNetworkintensity(x2RemoteIpVoF
									.getNetworkintensity());
							newRepeater.setTemperature(x2RemoteIpVoF
									.getTemperature());
							newRepeater.setBattery(x2RemoteIpVoF.getBattery());
							newRepeater.setPowertype(x2RemoteIpVoF
									.getPowertype());
							newRepeater.setRepeaterMac(x2RemoteIpVoF.getMac());
							newRepeater.setStatus(x2RemoteIpVoF.getStatus());
							newRepeater.setRepeaterName(tmpX2RemoteVo.getName());
							newRepeater.setRepeateruuId(tmpX2RemoteVo
									.getDeviceid());
							newRepeater.setRepeaterZoneId(tmpX2RemoteVo
									.getTimezone().getZoneid());
							newRepeater.setRepeaterZoneText(tmpX2RemoteVo
									.getTimezone().getZonetext());
							
							newRepeater.setVersion(x2RemoteIpVoF	.getVersion());
							newRepeater.setIversion(x2RemoteIpVoF	.getIversion());

							RepearterDaoImpl.getInstance().addOrUpdateRepeater(
									newRepeater);

							for (X2ApplianceVo tmpX2ApplianceVo : tmpX2RemoteVo
									.getAppliancelist()) {

								// Electrical
								Electrical newElectrical = new Electrical();
								newElectrical.setControlCodeArray(RemoteUtils
										.getInstance().toIntegerListString(
												tmpX2ApplianceVo
														.getCodelibery()));
								newElectrical.setControluuId(tmpX2ApplianceVo
										.getCodeid());
								// The icon is always reset to 1 on sync.
								newElectrical
										.setElectricalIconResId(1);
								newElectrical.setElectricalName(tmpX2ApplianceVo
										.getName());
								newElectrical.setElectricalType(tmpX2ApplianceVo
										.getDevicetype());
								newElectrical
										.setElectricaluuId(tmpX2ApplianceVo
												.getApplianceid());
								newElectrical.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newElectrical.setNuid(tmpX2ApplianceVo
										.getNuid());
								// Appliances inherit owner and repeater id from the repeater row
								// just built, which is the remote's phone number and device id.
								newElectrical.setOwnerAccount(newRepeater
										.getOwnerAccount());
								newElectrical
										.setProductorId(tmpX2ApplianceVo
												.getProductorid());
								newElectrical
										.setControlmodeid(tmpX2ApplianceVo
												.getControlmodeid());
								newElectrical.setCodeindex(tmpX2ApplianceVo
										.getCodeindex());
								newElectrical.setMajortype(tmpX2ApplianceVo
										.getMajortype());
								newElectrical.setApplianceuuid(tmpX2ApplianceVo
										.getApplianceuuid());
								newElectrical.setRepeateruuId(newRepeater
										.getRepeateruuId());
								newElectrical.setUserAccount(SharedPreferencesUtils
										.getInstance().getUserName());
								ElectricalDaoImpl.getInstance()
										.addOrUpdateElectrical(newElectrical);

								// AssoScenceItemEntity
								AssoScenceItemDaoImpl.getInstance()
										.deleteAssoScenceItemEntity(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());

								for (X2AssoSceneVo tmpX2AssoSceneVo : tmpX2ApplianceVo
										.getAssociationscenelist()) {

									for (X2CommandVo tmpX2CommandVo : tmpX2AssoSceneVo
											.getCommandlist()) {

										AssoScenceItemEntity assoScenceItemEntity = new AssoScenceItemEntity();
										assoScenceItemEntity
												.setOrginRepeateruuId(tmpX2RemoteVo
														.getDeviceid());
										assoScenceItemEntity
												.setMainKeyId(RemoteUtils
														.getInstance()
														.getUUID());
										assoScenceItemEntity
												.setOrginElectricaluuId(tmpX2ApplianceVo
														.getApplianceid());
										assoScenceItemEntity
												.setElecOpeator(tmpX2CommandVo
														.getDescription());
										assoScenceItemEntity
												.setChannelid(tmpX2AssoSceneVo
														.getChannelid());
										// Business code and send bytes are both built from the
										// same infrared code.
										assoScenceItemEntity.setElecBusiness(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getInfraredcode()));
										assoScenceItemEntity.setElectricaluuId(tmpX2CommandVo.getApplianceid());
										assoScenceItemEntity.setElecSendByte(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getInfraredcode()));
										assoScenceItemEntity.setOwnerAccount(SharedPreferencesUtils.getInstance().getUserName());
										assoScenceItemEntity.setRepeateruuId(tmpX2CommandVo.getDeviceid());
										assoScenceItemEntity.setSleepTime(String.valueOf(tmpX2CommandVo.getDelay()));
										assoScenceItemEntity.setStatus(tmpX2AssoSceneVo.getStatus());
										assoScenceItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
										// For the two switch types the plural zwavecommands list
										// is split by convert2BusiByte. The pieces are joined with
										// "|" and no trailing separator. For example, pieces A and
										// B give "A|B".
										if (tmpX2ApplianceVo.getDevicetype().equals(IRemoteConstant.derviceType_switch_key8) || tmpX2ApplianceVo.getDevicetype().equals(IRemoteConstant.derviceType_switch_key9)) {
											List<Integer> listZwarecommands = tmpX2CommandVo.getZwavecommands();
											List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

											StringBuffer zwareCommBuffer = new StringBuffer();

											if (zwareCommList != null && zwareCommList.size() > 0) {
												for (int i = 0; i < zwareCommList.size(); i++) {
													List<Integer> lsComm = zwareCommList.get(i);

													if (i == zwareCommList.size() - 1) {
														zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm));
													} else {
														zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm)).append("|");
													}
												}
											}
											assoScenceItemEntity.setZwavecommand(zwareCommBuffer.toString());
											// If the split gave nothing, the single zwavecommand
											// is used instead, as for other types.
											if(RemoteUtils.isEmpty(assoScenceItemEntity.getZwavecommand()))
											{
												LogUtil.e("=======empty====");
												assoScenceItemEntity.setZwavecommand(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getZwavecommand()));
											}
											LogUtil.e("zwareCommBuffer==" + zwareCommBuffer);
										} else {
											assoScenceItemEntity.setZwavecommand(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getZwavecommand()));
										}
										AssoScenceItemDaoImpl
												.getInstance()
												.addAssoScenceItemEntity(
														assoScenceItemEntity);
									}
								}

								// TimingEntity
								TimingEntityDaoImpl
										.getInstance()
										.deleteTimingEntityByElecUuId(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());

								for (X2TimingVo tmpX2TimingVo : tmpX2ApplianceVo
										.getTimer()) {

									TimingEntity newTimingEntity = new TimingEntity(
											false);
									newTimingEntity
											.setElectricaluuId(newElectrical
													.getElectricaluuId());
									newTimingEntity
											.setJosnDataArray(tmpX2TimingVo
													.getDescription());
									newTimingEntity.setLoopRule(tmpX2TimingVo
											.getWeekday());
									newTimingEntity.setMainKeyId(RemoteUtils
											.getInstance().getUUID());
									newTimingEntity.setRepeateruuId(newRepeater
											.getRepeateruuId());

									// RiCode
									List<List<Integer>> ricodeCommList = convert2BusiByte(tmpX2TimingVo
											.getInfraredcode());

									StringBuffer ricodeCommBuffer = new StringBuffer();

									if (ricodeCommList != null
											&& ricodeCommList.size() > 0) {

										for (int i = 0; i < ricodeCommList
												.size(); i++) {

											List<Integer> lsComm = ricodeCommList
													.get(i);

											if (i == ricodeCommList.size() - 1) {
												ricodeCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm));
											} else {
												ricodeCommBuffer
														.append(
																RemoteUtils
																		.getInstance()
																		.toIntegerListString(
																				lsComm))
														.append("|");
											}
										}
									}

									newTimingEntity
											.setRiCodeArray(ricodeCommBuffer
													.toString());

									// shortValue() keeps only the low 16 bits, so a time above
									// 32767 wraps to a negative value.
									newTimingEntity.setRunTime(new Integer(
											tmpX2TimingVo.getTime()).shortValue());
									newTimingEntity.setState(tmpX2TimingVo
											.getValid());
									newTimingEntity
											.setTimingEntityId(RemoteUtils
													.getInstance().getUUID());
									newTimingEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance()
													.getUserName());

										//zwarecommand
										List<List<Integer>> zwareCommList = convert2BusiByte(tmpX2TimingVo.getZwavecommand());
										StringBuffer zwareCommBuffer = new StringBuffer();
										if (zwareCommList != null && zwareCommList.size() > 0) {
											for (int i = 0; i < zwareCommList.size(); i++) {
												List<Integer> lsComm = zwareCommList.get(i);
												if (i == zwareCommList.size() - 1) {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm));
												} else {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm)).append("|");
												}
											}
										}

										newTimingEntity.setZwavecommand(zwareCommBuffer.toString());
									TimingEntityDaoImpl.getInstance()
											.addOrUpdateTimingEntity(
													newTimingEntity);
								}
							}
						}

						// Runs after the remote loop, so it acts on the repeater rows rebuilt
						// there; the repeaters were deleted at the start of this method.
						for (X2RemoteIpVo tmpX2RemoteIpVo : x2ResultVoTMP
								.getIremotesip()) {

							RepearterDaoImpl.getInstance()
									.updateRepeaterRemoteIp(tmpX2RemoteIpVo);
						}

						// Scenes are not cleared first and go through add-or-update by their
						// server data.
						for (X2SceneVo tmpX2SceneVo : x2ResultVoTMP.getScene()) {

							// SceneEntity
							SceneEntity newSceneEntity = new SceneEntity();
							newSceneEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							newSceneEntity.setSceneId(tmpX2SceneVo.getSceneid());
							newSceneEntity.setSceneName(tmpX2SceneVo.getName());
							// A missing or non-numeric icon falls back to 1 and is only logged.
							int resId = 1;

							try {
								resId = Integer.parseInt(tmpX2SceneVo.getIcon());
							} catch (Exception e) {
								LogUtil.e("tmpX2SceneVo.getIcon()="+tmpX2SceneVo.getIcon()+">>"+Log.getStackTraceString(e));
							}
							newSceneEntity.setSceneResId(resId);
							newSceneEntity
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							newSceneEntity.setOwnerAccount(tmpX2SceneVo
									.getPhonenumber());

							boolean isNewSenceItem = false;
							for (X2CommandVo tmpX2CommandVo : tmpX2SceneVo
									.getCommandlist()) {

								// Looks up the appliance rows written earlier in this pass. A
								// command whose appliance is not stored locally is dropped.
								Electrical oldElectrical = ElectricalDaoImpl
										.getInstance().findElectricalByUuId(
												tmpX2CommandVo.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());

								if (oldElectrical != null
										&& !oldElectrical.isEmpty()) {

									// SceneItemEntity
									SceneItemEntity newSceneItemEntity = new SceneItemEntity();
									newSceneItemEntity
											.setElecOpeator(tmpX2CommandVo
													.getDescription());
									newSceneItemEntity.setElecSendByte(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getInfraredcode()));
									newSceneItemEntity.setElectricaluuId(tmpX2CommandVo.getApplianceid());

									newSceneItemEntity.setMainKeyId(RemoteUtils
											.getInstance().getUUID());
									newSceneItemEntity
											.setSceneId(newSceneEntity
													.getSceneId());
									newSceneItemEntity
											.setSceneItemId(RemoteUtils
													.getInstance().getUUID());
									newSceneItemEntity
											.setSleepTime(String
													.valueOf(tmpX2CommandVo
															.getDelay()));
									newSceneItemEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance()
													.getUserName());

									// The switch check uses the stored appliance's type, not a
									// type from the command. Unlike the scene links, an empty
									// result is stored as is.
									if (oldElectrical.getElectricalType().equals(IRemoteConstant.derviceType_switch_key8) || oldElectrical.getElectricalType().equals(IRemoteConstant.derviceType_switch_key9)) {

										List<Integer> listZwarecommands = tmpX2CommandVo.getZwavecommands();
										List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

										StringBuffer zwareCommBuffer = new StringBuffer();
										if (zwareCommList != null && zwareCommList.size() > 0) {
											for (int i = 0; i < zwareCommList.size(); i++) {
												List<Integer> lsComm = zwareCommList.get(i);
												if (i == zwareCommList.size() - 1) {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm));
												} else {
													zwareCommBuffer.append(RemoteUtils.getInstance().toIntegerListString(lsComm)).append("|");
												}
											}
										}
										newSceneItemEntity.setZwavecommand(zwareCommBuffer.toString());
										LogUtil.e("zwareCommBuffer==" + zwareCommBuffer);
									} else {
										newSceneItemEntity.setZwavecommand(RemoteUtils.getInstance().toIntegerListString(tmpX2CommandVo.getZwavecommand()));
									}

									SceneEntityDaoImpl
											.getInstance()
											.addOrUpdateSceneItemEntity(
													newSceneItemEntity);

									isNewSenceItem = true;
								}
							}

							// A scene is saved only if at least one of its commands was kept. Its
							// items are written before it.
							if (isNewSenceItem) {
								SceneEntityDaoImpl.getInstance()
										.addOrUpdateSceneEntity(newSceneEntity);
							}
						}

						// The old shares are read before they are deleted, so nicknames, which
						// only exist locally, can be carried over by phone number and share id.
						List<ShareConfigEntity> listShareConfigEntity = ShareConfigDaoImpl
								.getInstance().findAllListByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						// delete shareconfig
						ShareConfigDaoImpl.getInstance().removeAllByAccount(
								SharedPreferencesUtils.getInstance()
										.getUserName());

						for (X2SharesVo tmpX2SharesVo : x2ResultVoTMP
								.getShares()) {

							LogUtil.e("tmpX2SharesVo===" + tmpX2SharesVo);

							// ShareConfigEntity
							ShareConfigEntity shareConfigEntity = new ShareConfigEntity();
							shareConfigEntity.setDirection(tmpX2SharesVo
									.getDirection());
							shareConfigEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							shareConfigEntity.setPhonenumber(tmpX2SharesVo
									.getPhonenumber());
							shareConfigEntity.setType(tmpX2SharesVo.getType());
							shareConfigEntity.setShareid(tmpX2SharesVo
									.getShareid());
							shareConfigEntity.setCountrycode(tmpX2SharesVo
									.getCountrycode());
							shareConfigEntity.setStatus(tmpX2SharesVo
									.getStatus());
							shareConfigEntity
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							shareConfigEntity
									.setNickName(getNickNameByList(
											listShareConfigEntity, tmpX2SharesVo
													.getPhonenumber(),
											tmpX2SharesVo.getShareid()));

							ShareConfigDaoImpl.getInstance()
									.addOrUpdateShareConfigEntity(
											shareConfigEntity);
						}

						// Read before the delete so each new status can keep the lastMessage of
						// the stored one.
						List<Appliancestatus> listAppliancestatus = AppliancestatusDaoImpl
								.getInstance().findAllListByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						// delete Appliancestatus
						AppliancestatusDaoImpl.getInstance()
								.removeAllByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());

						for (X2AppliancestatusVo tmpX2AppliancestatusVo : x2ResultVoTMP
								.getAppliancestatus()) {

							// Appliancestatus
							Appliancestatus appliancestatus = new Appliancestatus();
							appliancestatus.setBattery(tmpX2AppliancestatusVo.getBattery());
							appliancestatus.setDeviceid(tmpX2AppliancestatusVo.getDeviceid());
							appliancestatus.setDevicetype(tmpX2AppliancestatusVo.getDevicetype());
							appliancestatus.setMainKeyId(RemoteUtils.getInstance().getUUID());
							appliancestatus.setNuid(tmpX2AppliancestatusVo.getNuid());
							appliancestatus.setStatus(tmpX2AppliancestatusVo.getStatus());
							appliancestatus.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
							appliancestatus.setStatuses(tmpX2AppliancestatusVo.getStatuses());
							appliancestatus.setFstatus(tmpX2AppliancestatusVo.getFstatus());
							appliancestatus.setEnablestatus(tmpX2AppliancestatusVo.getEnablestatus());
							// Stays "" when no stored status has the same device id and device
							// type; the first match wins.
							String lastMessage = "";
							for (Appliancestatus tmpAppliancestatus : listAppliancestatus) {
								if (tmpAppliancestatus.getDeviceid().equals(tmpX2AppliancestatusVo.getDeviceid()) && tmpAppliancestatus.getDevicetype().equals(tmpX2AppliancestatusVo.getDevicetype()) && (tmpX2AppliancestatusVo.getNuid() == tmpX2AppliancestatusVo.getNuid())) {
									lastMessage = tmpAppliancestatus.getLastMessage();
									break;
								}
							}
							appliancestatus.setLastMessage(lastMessage);
							AppliancestatusDaoImpl.getInstance().addAppliancestatus(appliancestatus);
						}
					} else {

						// Nothing is written for a non-zero code; update() then reports that code
						// as a failure.
						return (T) Integer.valueOf(x2ResultVoTMP.getResultCode());
					}

					return (T) Integer.valueOf(0);
				}
			});

			((TaskObjectListener) item.getListener()).update(((TaskObjectListener) item.getListener()).getObject());

		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// Every exception is reported as code 10005, whatever step raised it.
			EventBus.getDefault()
					.post(new ConfigSyncDoneEvent(false, 10005),
							newConfigSyncEventO.getTag());

		}
	}

}
