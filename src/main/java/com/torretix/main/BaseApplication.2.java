package com.torretix.main;
import android.app.Application;
import android.util.Log;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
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

public class BaseApplication extends Application {
	private static BaseApplication instance = null;

	/**
	 * 同步成功保存服务端数据-localsync's done use (New)
	 * 
	 */
	private synchronized void doneLocalSync2DBNew(
			LocalSyncEvent nowLocalSyncEventO, X2ResultVo x2ResultVoTMPO) {
		// Synchronized so that two sync completions cannot interleave their deletes and inserts on
		// the same account's tables.
		LogUtil.e("nowLocalSyncEventO=" + nowLocalSyncEventO
				+ " =x2ResultVoTMPO=" + x2ResultVoTMPO);
		// These are final copies so the anonymous listener can use them.
		final X2ResultVo resultVo = x2ResultVoTMPO;
		final LocalSyncEvent localSyncEvent = nowLocalSyncEventO;
		final TaskItemO item;
		try {
			// The listener is invoked inline at the end of the try, with update fed by getObject.
			// All database writes and the done event therefore run on the calling thread, in that
			// order.
			item = new TaskItemO<Integer>(this);
			item.setListener(new TaskObjectListener() {

				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					// Only 0 counts as success. Any other code, or null, takes the failure branch.
					if (result != null && result == 0) {
						LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						// The sync record is updated only if one exists for the current user. The
						// done event is posted either way.
						if (localSyncEntity != null
								&& !localSyncEntity.isEmpty()) {
							localSyncEntity
									.setSyncFlag(1);
							// The last sync time is overwritten only when the server sent one, so
							// an empty value keeps the previous time.
							if (!RemoteUtils.isEmpty(resultVo.getLastsyntime())) {
								localSyncEntity.setLastsyntime(resultVo
										.getLastsyntime());
							}
							localSyncEntity.setLastupdatetime(RemoteUtils
									.getInstance().getCurrDateNow());
							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntity);
						}

						EventBus.getDefault().post(
								new LocalSyncDoneEvent(true, result),
								localSyncEvent.getTag());
					} else {
						LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl
								.getInstance().findObjByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						if (localSyncEntity != null
								&& !localSyncEntity.isEmpty()) {
							if (!RemoteUtils.isEmpty(resultVo.getLastsyntime())) {
								localSyncEntity.setLastsyntime(resultVo
										.getLastsyntime());
							}
							// Sync flag 5 marks a failed remote load, and flag 6 marks a failure
							// of any other command. Success sets flag 1.
							if (localSyncEvent.isLoadRemote()) {// load by remote
																// failure
								localSyncEntity
										.setSyncFlag(5);
							} else {
								// other cmd failure
								localSyncEntity
										.setSyncFlag(6);
							}
							LocalSyncEntityDaoImpl.getInstance()
									.updateLocalSyncEntity(localSyncEntity);
						}
						EventBus.getDefault().post(
								new LocalSyncDoneEvent(false, result),
								localSyncEvent.getTag());
					}
					// These resets run after both success and failure. The exception path below
					// skips them, so "synchronized" keeps its previous value there.
					item.setRuned(true);
					SharedPreferencesUtils.getInstance().setStringValByKey(
							"synchronized",
							"0");
					SharedPreferencesUtils.getInstance().setLongValByKey(
							"synctime",
							RemoteUtils.getInstance().getCurrDateNowTime());
		
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					// 0 means every write succeeded. A non-zero server result code is passed
					// through unchanged, and no local data is touched in that case.
					Integer integer = 0;
					if (resultVo != null
							&& resultVo.getResultCode() == 0) {

						// Version details are stored in preferences only when the server sends
						// them. Otherwise the earlier values stay.
						if (resultVo.getAppversion() != null) {
							SharedPreferencesUtils.getInstance()
									.setStringValByKey(
											"latestversion",
											resultVo.getAppversion()
													.getLatestversion());
							SharedPreferencesUtils.getInstance()
									.setIntValByKey(
											"latestiversion",
											resultVo.getAppversion()
													.getLatestiversion());
							SharedPreferencesUtils.getInstance()
									.setStringValByKey(
											"description",
											resultVo.getAppversion()
													.getDescription());
							SharedPreferencesUtils.getInstance()
									.setStringValByKey(
											"downloadurl",
											resultVo.getAppversion()
													.getDownloadurl());

						}

						// When the server reports no devices, every repeater and room of the
						// current account is removed.
						if (resultVo.getIremotesip().size() <= 0) {
							LogUtil.e("没有数据,删除所有本地");
							// delete all Repeater (all swichItems)
							RepearterDaoImpl.getInstance()
									.deleteRepeaterAllSysconfig(
											SharedPreferencesUtils
													.getInstance()
													.getUserName());
							// delete all rooms
							RepearterDaoImpl.getInstance().deleteAllRoomEntity(
									SharedPreferencesUtils.getInstance()
											.getUserName());
						}

						// 删除本地不存在的Repeater与设备
						List<Repeater> listAllRepeater = RepearterDaoImpl
								.getInstance()
								.findListByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						// Any stored repeater whose uuid is not among the server's iremotesip
						// device ids is removed. With 3 stored and 2 reported, at least 1 is
						// deleted.
						if (listAllRepeater != null && listAllRepeater.size() > 0) {
							for (Repeater tmpRepeater : listAllRepeater) {
								boolean isExist = false;
								for (X2RemoteIpVo tmpX2RemoteIpVo : resultVo
										.getIremotesip()) {
									if (tmpX2RemoteIpVo.getDeviceid().equals(
											tmpRepeater.getRepeateruuId())) {
										isExist = true;
										break;
									}
								}
								if (!isExist) {
									RepearterDaoImpl
											.getInstance()
											.deleteRepeaterAllSysconfigByUUId(
													SharedPreferencesUtils
															.getInstance()
															.getUserName(),
													tmpRepeater.getRepeateruuId());

								}
							}

						}

						// Every device the server sends that is already stored is deleted first.
						// The add below therefore starts with no stored row for that account,
						// phone and device id.
						for (X2RemoteVo tmpX2RemoteVo : resultVo.getRemote()) {
							Repeater tmpRepeater = RepearterDaoImpl
									.getInstance()
									.findRepeaterByAccountUUid(
											SharedPreferencesUtils
													.getInstance()
													.getUserName(),
											tmpX2RemoteVo.getPhonenumber(),
											tmpX2RemoteVo.getDeviceid());
							if (tmpRepeater != null
									&& !tmpRepeater.isEmptyRepeater()) {
								RepearterDaoImpl
										.getInstance()
										.deleteRepeaterAllSysconfigByUUId(
												SharedPreferencesUtils
														.getInstance()
														.getUserName(),
												tmpRepeater
														.getRepeateruuId());

							}

						}

						// set room
						RoomEntityDaoImpl.getInstance().deleteEmptyRoomEntity(
								SharedPreferencesUtils.getInstance()
										.getUserName());
						// Room items are cleared per owner phone, not per room. When several rooms
						// share an owner, only the first pass deletes anything, because later
						// counts are 0.
						for (X2RoomVo tmpX2RoomVo : resultVo.getRooms()) {
							if (RoomEntityDaoImpl.getInstance()
									.countRoomEntity(
											SharedPreferencesUtils
													.getInstance()
													.getUserName(),
											tmpX2RoomVo.getPhonenumber()) > 0) {
								RoomEntityDaoImpl
										.getInstance()
										.deleteRoomItemEntityByOwner(
												SharedPreferencesUtils
														.getInstance()
														.getUserName(),
												tmpX2RoomVo.getPhonenumber());
							}
						}

						for (X2RoomVo roomVo : resultVo.getRooms()) {
							if (roomVo == null) {
								continue;
							}
							RoomEntity newRoomEntity = new RoomEntity();
							// Main key ids are new UUIDs on every sync, so rows are recreated
							// rather than matched by key.
							newRoomEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							newRoomEntity.setName(roomVo.getName());
							newRoomEntity.setRoomId(roomVo.getRoomid());
							newRoomEntity
									.setPhonenumber(roomVo.getPhonenumber());
							newRoomEntity.setUserAccount(SharedPreferencesUtils
									.getInstance().getUserName());
							RoomEntityDaoImpl.getInstance()
									.addOrUpdateRoomEntity(newRoomEntity);

							// Room items take their phone number and room id from the parent room
							// just built, not from the item data. Null rooms and null items are
							// skipped.
							for (X2RoomItemVo tmpX2RoomItemVo : roomVo
									.getAppliancelist()) {
								if (tmpX2RoomItemVo == null) {
									continue;
								}
								RoomItemEntity newRoomItemEntity = new RoomItemEntity();
								newRoomItemEntity
										.setUserAccount(SharedPreferencesUtils
												.getInstance().getUserName());
								newRoomItemEntity.setPhonenumber(newRoomEntity
										.getPhonenumber());
								newRoomItemEntity.setName(tmpX2RoomItemVo
										.getName());
								newRoomItemEntity.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newRoomItemEntity.setNuid(tmpX2RoomItemVo
										.getNuid());
								newRoomItemEntity.setRoomId(newRoomEntity
										.getRoomId());
								newRoomItemEntity.setMajortype(tmpX2RoomItemVo
										.getMajortype());
								newRoomItemEntity.setDevicetype(tmpX2RoomItemVo
										.getDevicetype());
								newRoomItemEntity
										.setApplianceid(tmpX2RoomItemVo
												.getApplianceid());
								newRoomItemEntity.setDeviceid(tmpX2RoomItemVo
										.getDeviceid());

								RoomEntityDaoImpl.getInstance()
										.addOrUpdateRoomItemEntity(
												newRoomItemEntity);

							}

						}

						for (X2RemoteVo tmpX2RemoteVo : resultVo.getRemote()) {
							Repeater newRepeater = new Repeater();
							newRepeater.setMainKeyId(RemoteUtils.getInstance()
									.getUUID());
							newRepeater.setUserAccount(SharedPreferencesUtils
									.getInstance().getUserName());
							newRepeater.setOwnerAccount(tmpX2RemoteVo
									.getPhonenumber()); // 从手机号码获取
							// IP, network, battery, MAC and version come from the iremotesip entry
							// matching this device id. Name and time zone come from the remote
							// entry itself.
							X2RemoteIpVo foundRemoteIpVo = findRemoteIpVoBy(
									resultVo.getIremotesip(),
									tmpX2RemoteVo.getDeviceid(), tmpX2RemoteVo); // 通过UUID找出其IP等数据
							newRepeater.setRepeaterIp(foundRemoteIpVo.getIp());
							newRepeater.setWifiSsId(foundRemoteIpVo.getSsid());
							newRepeater.setNetwork(foundRemoteIpVo.getNetwork());
							newRepeater.setNetworkintensity(foundRemoteIpVo
									.getNetworkintensity());
							newRepeater.setTemperature(foundRemoteIpVo
									.getTemperature());
							newRepeater.setBattery(foundRemoteIpVo.getBattery());
							newRepeater.setPowertype(foundRemoteIpVo
									.getPowertype());
							newRepeater.setRepeaterMac(foundRemoteIpVo.getMac());
							newRepeater.setStatus(foundRemoteIpVo.getStatus());

							newRepeater.setRepeaterName(tmpX2RemoteVo.getName());
							newRepeater.setRepeateruuId(tmpX2RemoteVo
									.getDeviceid());
							newRepeater.setRepeaterZoneId(tmpX2RemoteVo
									.getTimezone().getZoneid());
							newRepeater.setRepeaterZoneText(tmpX2RemoteVo
									.getTimezone().getZonetext());
							newRepeater.setVersion(foundRemoteIpVo.getVersion());
							newRepeater.setIversion(foundRemoteIpVo
									.getIversion());
							RepearterDaoImpl.getInstance().addOrUpdateRepeater(
									newRepeater);

							for (X2ApplianceVo tmpX2ApplianceVo : tmpX2RemoteVo
									.getAppliancelist()) {
								Electrical newElectrical = new Electrical();
								newElectrical.setControlCodeArray(RemoteUtils
										.getInstance().toIntegerListString(
												tmpX2ApplianceVo
														.getCodelibery()));
								newElectrical.setControluuId(tmpX2ApplianceVo
										.getCodeid());
								// Every synced electrical gets icon 1. No icon from the server is
								// used.
								newElectrical.setElectricalIconResId(1); // 默认图标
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
								// Electricals are owned by the repeater owner's phone number, not
								// by the logged-in account. The logged-in account is stored
								// separately as the user account.
								newElectrical.setOwnerAccount(newRepeater
										.getOwnerAccount());
								newElectrical.setProductorId(tmpX2ApplianceVo
										.getProductorid());
								newElectrical.setControlmodeid(tmpX2ApplianceVo
										.getControlmodeid());
								newElectrical.setCodeindex(tmpX2ApplianceVo
										.getCodeindex());
								newElectrical.setMajortype(tmpX2ApplianceVo
										.getMajortype());
								newElectrical.setApplianceuuid(tmpX2ApplianceVo
										.getApplianceuuid());
								newElectrical.setRepeateruuId(newRepeater
										.getRepeateruuId());
								newElectrical
										.setUserAccount(SharedPreferencesUtils
												.getInstance().getUserName());

								ElectricalDaoImpl.getInstance()
										.addOrUpdateElectrical(newElectrical);

							
								// 关联场景
								AssoScenceItemDaoImpl
										.getInstance()
										.deleteAssoScenceItemEntity(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());
								// The associations of this appliance were deleted just above, and
								// one row is added per scene and command pair. For example, 2
								// associated scenes with 3 commands each give 6 rows.
								for (X2AssoSceneVo tmpX2AssoSceneVo : tmpX2ApplianceVo
										.getAssociationscenelist()) {
									for (X2CommandVo tmpX2CommandVo : tmpX2AssoSceneVo
											.getCommandlist()) {
										// 更新本地
										AssoScenceItemEntity assoScenceItemEntity = new AssoScenceItemEntity();
										// The originating repeater is the device being synced. The
										// target repeater set below comes from the command, so a
										// scene command can point at a different switch.
										assoScenceItemEntity.setOrginRepeateruuId(tmpX2RemoteVo.getDeviceid()); 
										assoScenceItemEntity
												.setMainKeyId(RemoteUtils
														.getInstance().getUUID());
										assoScenceItemEntity
												.setOrginElectricaluuId(tmpX2ApplianceVo
														.getApplianceid());
										assoScenceItemEntity
												.setElecOpeator(tmpX2CommandVo
														.getDescription());
										assoScenceItemEntity
												.setChannelid(tmpX2AssoSceneVo
														.getChannelid());
										// The same infrared code string is stored both as the
										// business value and as the bytes to send.
										assoScenceItemEntity
												.setElecBusiness(RemoteUtils
														.getInstance()
														.toIntegerListString(
																tmpX2CommandVo
																		.getInfraredcode())); // 命令    
										assoScenceItemEntity
												.setElectricaluuId(tmpX2CommandVo
														.getApplianceid());
										assoScenceItemEntity
												.setElecSendByte(RemoteUtils
														.getInstance()
														.toIntegerListString(
																tmpX2CommandVo
																		.getInfraredcode()));
										assoScenceItemEntity
												.setOwnerAccount(SharedPreferencesUtils
														.getInstance()
														.getUserName());
										assoScenceItemEntity
												.setRepeateruuId(tmpX2CommandVo
														.getDeviceid()); // 关联switch
										assoScenceItemEntity
												.setSleepTime(String
														.valueOf(tmpX2CommandVo
																.getDelay()));
										assoScenceItemEntity
												.setStatus(tmpX2AssoSceneVo
														.getStatus()); // 是否有效
										assoScenceItemEntity
												.setUserAccount(SharedPreferencesUtils
														.getInstance()
														.getUserName());
									
										// key8/key9开关有特殊处理, zwarecommand用zwarecommands代替
										if (tmpX2ApplianceVo
												.getDevicetype()
												.equals(IRemoteConstant.derviceType_switch_key8)
												|| tmpX2ApplianceVo
														.getDevicetype()
														.equals(IRemoteConstant.derviceType_switch_key9)) {
											// 读取zwarecommands
											List<Integer> listZwarecommands = tmpX2CommandVo
													.getZwavecommands();
											// For key8 and key9 switches, the command groups are
											// joined with "|". Three groups A, B and C give
											// "A|B|C", where each part is toIntegerListString of
											// its group. One group gives no separator, and no
											// groups give "".
											List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

											StringBuffer zwareCommBuffer = new StringBuffer();
											if (zwareCommList != null
													&& zwareCommList.size() > 0) {
												for (int i = 0; i < zwareCommList
														.size(); i++) {
													List<Integer> lsComm = zwareCommList
															.get(i);
													if (i == zwareCommList
															.size() - 1) {
														zwareCommBuffer
																.append(RemoteUtils
																		.getInstance()
																		.toIntegerListString(
																				lsComm));

													} else {
														zwareCommBuffer
																.append(RemoteUtils
																		.getInstance()
																		.toIntegerListString(
																				lsComm))
																.append("|");
													}
												}
											}
											// If the grouped commands produce an empty string, the
											// single zwavecommand is stored instead.
											assoScenceItemEntity
													.setZwavecommand(zwareCommBuffer
															.toString());
											// 如果zwarecommands为空,则取zwarecommand
											if (RemoteUtils
													.isEmpty(assoScenceItemEntity
															.getZwavecommand())) {
												LogUtil.e("=======empty====");
												assoScenceItemEntity
														.setZwavecommand(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		tmpX2CommandVo
																				.getZwavecommand()));
											}
											LogUtil.e("zwareCommBuffer=="
													+ zwareCommBuffer);
										} else {
											assoScenceItemEntity
													.setZwavecommand(RemoteUtils
															.getInstance()
															.toIntegerListString(
																	tmpX2CommandVo
																			.getZwavecommand()));
										}

										AssoScenceItemDaoImpl
												.getInstance()
												.addAssoScenceItemEntity(
														assoScenceItemEntity);

									}

								}

								// 设置定时
								TimingEntityDaoImpl
										.getInstance()
										.deleteTimingEntityByElecUuId(
												tmpX2ApplianceVo
														.getApplianceid(),
												SharedPreferencesUtils
														.getInstance()
														.getUserName());
								// Timers of this appliance are deleted by appliance id first and
								// then rebuilt. Each rebuilt timer gets fresh main key and timing
								// ids.
								for (X2TimingVo tmpX2TimingVo : tmpX2ApplianceVo
										.getTimer()) {
									TimingEntity newTimingEntity = new TimingEntity(
											false);
									// state 默认false
									newTimingEntity
											.setElectricaluuId(newElectrical
													.getElectricaluuId());
									newTimingEntity.setJosnDataArray(tmpX2TimingVo
											.getDescription());
									newTimingEntity
											.setLoopRule(tmpX2TimingVo
													.getWeekday());
									newTimingEntity
											.setMainKeyId(RemoteUtils
													.getInstance().getUUID());
									newTimingEntity.setRepeateruuId(newRepeater
											.getRepeateruuId());
									// Infrared and zwave codes for timers are joined the same way,
									// with groups separated by "|". There is no fallback for an
									// empty result.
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
														.append(RemoteUtils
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
									// Run time is narrowed to a short, so only values from -32768
									// to 32767 keep their value. 40000 would become -25536. A
									// value that does not parse throws, and the exception is
									// handled by the outer catch.
									newTimingEntity
											.setRunTime(new Integer(
													tmpX2TimingVo.getTime())
													.shortValue());
									newTimingEntity.setState(tmpX2TimingVo
											.getValid());
									newTimingEntity.setTimingEntityId(RemoteUtils
											.getInstance().getUUID());

									newTimingEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance().getUserName());
									List<List<Integer>> zwareCommList = convert2BusiByte(tmpX2TimingVo
											.getZwavecommand());
									StringBuffer zwareCommBuffer = new StringBuffer();
									if (zwareCommList != null
											&& zwareCommList.size() > 0) {
										for (int i = 0; i < zwareCommList
												.size(); i++) {
											List<Integer> lsComm = zwareCommList
													.get(i);
											if (i == zwareCommList.size() - 1) {
												zwareCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm));

											} else {
												zwareCommBuffer
														.append(RemoteUtils
																.getInstance()
																.toIntegerListString(
																		lsComm))
														.append("|");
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

						// 重设情景记录

						if (resultVo.getScene() != null
								&& resultVo.getScene().size() > 0) {
							// All scenes of each owner phone in the result are deleted before any
							// are inserted. This way a later scene from the same owner cannot be
							// removed by a delete that runs after it was added.
							for (X2SceneVo tmpX2SceneVo : resultVo.getScene()) {
								SceneEntityDaoImpl.getInstance()
										.deleteAllSceneEntityByOwnerAccount(
												SharedPreferencesUtils
														.getInstance()
														.getUserName(),
												tmpX2SceneVo.getPhonenumber());

							}
						}

						// Scenes are replaced only when the server sends at least one. An empty or
						// missing scene list leaves the existing local scenes in place.
						if (resultVo.getScene() != null
								&& resultVo.getScene().size() > 0) {
							for (X2SceneVo tmpX2SceneVo : resultVo.getScene()) {
								SceneEntity newSceneEntity = new SceneEntity();
								newSceneEntity.setMainKeyId(RemoteUtils
										.getInstance().getUUID());
								newSceneEntity.setSceneId(tmpX2SceneVo
										.getSceneid());
								newSceneEntity.setSceneName(tmpX2SceneVo
										.getName());
								// Scene icons must be numeric. A non-numeric or absent icon is
								// logged and falls back to 1.
								int resId = 1;
								try {
									resId = Integer.parseInt(tmpX2SceneVo
											.getIcon());
								} catch (Exception e) {
									LogUtil.e("tmpX2SceneVo.getIcon()="
											+ tmpX2SceneVo.getIcon() + ">>"
											+ Log.getStackTraceString(e));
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
									// 找不到相应设备,执行下一项
									Electrical oldElectrical = ElectricalDaoImpl
											.getInstance()
											.findElectricalByUuId(
													tmpX2CommandVo
															.getApplianceid(),
													SharedPreferencesUtils
															.getInstance()
															.getUserName());
									// Scene commands are matched against electricals written
									// earlier in this same pass, so the repeater and appliance
									// loop must run before this one. A command whose appliance is
									// not stored locally is skipped.
									if (oldElectrical == null
											|| oldElectrical.isEmpty()) {
										continue;
									}

									SceneItemEntity newSceneItemEntity = new SceneItemEntity();
									newSceneItemEntity
											.setElecOpeator(tmpX2CommandVo
													.getDescription());
									newSceneItemEntity
											.setElecSendByte(RemoteUtils
													.getInstance()
													.toIntegerListString(
															tmpX2CommandVo
																	.getInfraredcode()));
									newSceneItemEntity
											.setElectricaluuId(tmpX2CommandVo
													.getApplianceid());
									newSceneItemEntity.setMainKeyId(RemoteUtils
											.getInstance().getUUID());
									newSceneItemEntity.setSceneId(newSceneEntity
											.getSceneId());
									newSceneItemEntity
											.setSceneItemId(RemoteUtils
													.getInstance().getUUID());
									newSceneItemEntity.setSleepTime(String
											.valueOf(tmpX2CommandVo.getDelay()));
									newSceneItemEntity
											.setUserAccount(SharedPreferencesUtils
													.getInstance()
													.getUserName());

									// key8/key9开关有特殊处理, zwarecommand用zwarecommands代替
									if (oldElectrical
											.getElectricalType()
											.equals(IRemoteConstant.derviceType_switch_key8)
											|| oldElectrical
													.getElectricalType()
													.equals(IRemoteConstant.derviceType_switch_key9)) {
										// 读取zwarecommands
										List<Integer> listZwarecommands = tmpX2CommandVo
												.getZwavecommands();
										LogUtil.e("listCommands:"
												+ RemoteUtils.getInstance()
														.toIntegerListString(
																listZwarecommands));
										List<List<Integer>> zwareCommList = convert2BusiByte(listZwarecommands);

										StringBuffer zwareCommBuffer = new StringBuffer();
										if (zwareCommList != null
												&& zwareCommList.size() > 0) {
											for (int i = 0; i < zwareCommList
													.size(); i++) {
												List<Integer> lsComm = zwareCommList
														.get(i);
												if (i == zwareCommList.size() - 1) {
													zwareCommBuffer
															.append(RemoteUtils
																	.getInstance()
																	.toIntegerListString(
																			lsComm));

												} else {
													zwareCommBuffer
															.append(RemoteUtils
																	.getInstance()
																	.toIntegerListString(
																			lsComm))
															.append("|");
												}
											}
										}
										// Unlike the association path, there is no fallback to the
										// single zwavecommand here. No groups leave the scene item
										// with an empty string.
										newSceneItemEntity
												.setZwavecommand(zwareCommBuffer
														.toString());
										LogUtil.e("b>zwareCommBuffer=="
												+ zwareCommBuffer);
									} else {
										newSceneItemEntity
												.setZwavecommand(RemoteUtils
														.getInstance()
														.toIntegerListString(
																tmpX2CommandVo
																		.getZwavecommand()));
									}

									SceneEntityDaoImpl
											.getInstance()
											.addOrUpdateSceneItemEntity(
													newSceneItemEntity);
									isNewSenceItem = true;

								}
						
								// The scene row is saved only if at least one of its commands
								// matched a stored appliance. Otherwise the scene is dropped, and
								// no items reference it.
								if (isNewSenceItem) {
									SceneEntityDaoImpl.getInstance()
											.addOrUpdateSceneEntity(
													newSceneEntity);
								}
							}
						}

						// 从服务器更新IP等信息
						// find change repeater ip or network by id
						for (X2RemoteIpVo tmpX2RemoteIpVo : resultVo.getIremotesip()) {
							// This runs after the repeaters were re-added, so the IP update can
							// find rows for devices added in this pass.
							RepearterDaoImpl.getInstance()
									.updateRepeaterRemoteIp(tmpX2RemoteIpVo);
						}

						// 共享设置
						List<ShareConfigEntity>listShareConfigEntity=ShareConfigDaoImpl.getInstance().findAllListByAccount(SharedPreferencesUtils.getInstance()
								.getUserName());
						// Shares and appliance statuses are full replacements. Everything stored
						// for the account is removed, then only what the server sent is added.
						ShareConfigDaoImpl
								.getInstance()
								.removeAllByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						for (X2SharesVo tmpX2SharesVo : resultVo.getShares()) {
							ShareConfigEntity shareConfigEntity = new ShareConfigEntity();
							shareConfigEntity.setDirection(tmpX2SharesVo
									.getDirection());
							shareConfigEntity.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							shareConfigEntity.setPhonenumber(tmpX2SharesVo
									.getPhonenumber());
							shareConfigEntity.setType(tmpX2SharesVo.getType());
							shareConfigEntity
									.setShareid(tmpX2SharesVo.getShareid());
							shareConfigEntity
									.setStatus(tmpX2SharesVo.getStatus());
							shareConfigEntity.setCountrycode(tmpX2SharesVo
									.getCountrycode());
							shareConfigEntity
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());
							shareConfigEntity.setNickName(getNickNameByList(listShareConfigEntity,tmpX2SharesVo.getPhonenumber(), tmpX2SharesVo.getShareid()));
							ShareConfigDaoImpl.getInstance()
									.addOrUpdateShareConfigEntity(
											shareConfigEntity);
						}

						// 更新设备状态
						AppliancestatusDaoImpl
								.getInstance()
								.removeAllByAccount(
										SharedPreferencesUtils.getInstance()
												.getUserName());
						// Appliance statuses are written only as the server sent them. Nothing is
						// merged with the old rows, which were removed just above.
						for (X2AppliancestatusVo tmpX2AppliancestatusVo : resultVo
								.getAppliancestatus()) {
							Appliancestatus appliancestatus = new Appliancestatus();
							appliancestatus.setBattery(tmpX2AppliancestatusVo
									.getBattery());
							appliancestatus.setDeviceid(tmpX2AppliancestatusVo
									.getDeviceid());
							appliancestatus.setDevicetype(tmpX2AppliancestatusVo
									.getDevicetype());
							appliancestatus.setMainKeyId(RemoteUtils
									.getInstance().getUUID());
							appliancestatus.setNuid(tmpX2AppliancestatusVo
									.getNuid());
							appliancestatus.setStatus(tmpX2AppliancestatusVo
									.getStatus());
							appliancestatus
									.setUserAccount(SharedPreferencesUtils
											.getInstance().getUserName());

							appliancestatus.setStatuses(tmpX2AppliancestatusVo
									.getStatuses());
							appliancestatus.setFstatus(tmpX2AppliancestatusVo
									.getFstatus());
							appliancestatus
									.setEnablestatus(tmpX2AppliancestatusVo
											.getEnablestatus());

							AppliancestatusDaoImpl.getInstance()
									.addAppliancestatus(appliancestatus);
						}

						// Reaching this point means every step above completed without throwing.
						integer = 0;
					} else {
						integer = resultVo.getResultCode();
					}
					return (T) integer;
				}
			});
			((TaskObjectListener) item.getListener()).update(
					((TaskObjectListener) item.getListener()).getObject());

		} catch (Exception e) {
			// Any exception thrown while writing or notifying ends here. The sync record is not
			// updated, and failure is reported with code 10005 under the triggering event's tag.
			LogUtil.e(Log.getStackTraceString(e));
			EventBus.getDefault().post(
					new LocalSyncDoneEvent(false,
							10005),
					localSyncEvent.getTag());
		}

	}

}
