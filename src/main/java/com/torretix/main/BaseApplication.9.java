package com.torretix.main;
import android.app.Application;
import android.os.Handler;
import android.util.Log;
import com.torretix.main.bus.AlarmerChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.JPushExtrasEvent;
import com.torretix.main.bus.RemainingNumberChangeEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.SocketStateChangeEvent;
import com.torretix.main.bus.SosAlarmChangeEvent;
import com.torretix.main.bus.SwtichStateChangeEvent;
import com.torretix.main.bus.TempearatureChangeEvent;
import com.torretix.main.bus.WatermeterAlarmChangeEvent;
import com.torretix.main.bus.WinCurtainChangeEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.pojo.X2JpushExtrasVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

/**
 * Application subclass whose private handlers turn push extras (X2JpushExtrasVo) into stored
 * device state or preferences and then post EventBus events. Each handler builds a TaskItemO whose
 * listener supplies getObject and update, and starts a KstThreadO with it and the handler.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance = null;

	public final Handler handler;

	/******************************
	 * 
	 * 电量电池预警逻辑
	 * 
	 ******************************/
	private void doExecBatteryWarning(final X2JpushExtrasVo x2JpushExtrasVo) {
		// This catch covers only building and starting the thread. An exception thrown later
		// inside the started thread is not caught here.
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					// The null check must come first, because comparing the Integer to -9999
					// unboxes it. Only -9999 posts the repeater event; any other value, including
					// null, posts ZwareWarningChangeEvent(1).
					if (result != null && result == -9999) {
						EventBus.getDefault().post(new RepeaterOnOffEvent(x2JpushExtrasVo.getDeviceid()));
					} else {
						EventBus.getDefault().post(new ZwareWarningChangeEvent(1));
					}

				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					// A negative battery value leaves the stored battery unchanged; 0 and above
					// are written. The record must also exist and be non-empty.
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty() && x2JpushExtrasVo.getBattery() > -1) {
						tmpAppliancestatus.setBattery(x2JpushExtrasVo.getBattery());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}

					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			// Every push starts its own thread, and nothing here orders two pushes for the same
			// device.
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 执行通断开关操作
	 * 
	 ******************************/
	private void doExecSwitchStatus(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					Appliancestatus tmpAppliancestatus = (Appliancestatus) obj;
					if (tmpAppliancestatus != null) {
						// When the operator is the logged-in user, the push is only logged and no
						// event is posted. A null or empty operator falls through to the else
						// branch and posts the event.
						if (!RemoteUtils.isEmpty(x2JpushExtrasVo.getOperator()) && x2JpushExtrasVo.getOperator().equals(SharedPreferencesUtils.getInstance().getUserName())) {
							LogUtil.e("操作返回" + x2JpushExtrasVo.getOperator() + " statuses= " + x2JpushExtrasVo.getStatuses());
						} else {
							// The event carries the statuses of the record as read back. For an
							// existing, non-empty record this is the pushed value set just before.
							EventBus.getDefault().post(new SwtichStateChangeEvent(x2JpushExtrasVo.getDevicetype(), tmpAppliancestatus.getStatuses()));
						}
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatuses(x2JpushExtrasVo.getStatuses());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}

					// update casts this to Appliancestatus, so getObject must return that type or
					// null.
					return (T) tmpAppliancestatus;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 执行插座操作
	 * 
	 ******************************/
	private void doExecSocketStatus(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void update(T obj) {
					Appliancestatus tmpAppliancestatus = (Appliancestatus) obj;
					if (tmpAppliancestatus != null) {
						if (!RemoteUtils.isEmpty(x2JpushExtrasVo.getOperator()) && x2JpushExtrasVo.getOperator().equals(SharedPreferencesUtils.getInstance().getUserName())) {
							LogUtil.e("操作返回" + x2JpushExtrasVo.getOperator() + " statuses= " + x2JpushExtrasVo.getStatuses());
						} else {
							LogUtil.e("发送>>>>状态推送");
							// Unlike the switch handler, this posts the single status, not the
							// statuses.
							EventBus.getDefault().post(new SocketStateChangeEvent(x2JpushExtrasVo.getDevicetype(), tmpAppliancestatus.getStatus()));
						}
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) tmpAppliancestatus;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 执行门铃振铃操作
	 * 
	 ******************************/
	private void doExecDoorbellring(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					// null is checked first, since comparing to 1 unboxes the Integer. Only a
					// value of 1 posts the doorbell event; null posts nothing.
					if (result != null && result == 1) {
						EventBus.getDefault().post(
								new JPushExtrasEvent(0, x2JpushExtrasVo.getType(), x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid(),
										x2JpushExtrasVo.getMajortype()));
					}

				}

				@Override
				public <T> T getObject() {
					Object o = null;
					// 2 * 60 * 1000 = 120000 ms. A ring reported 150000 ms ago returns null, so
					// update posts no event; one reported 90000 ms ago returns 1.
					if (System.currentTimeMillis() - x2JpushExtrasVo.getReportTimeL() > 2 * 60 * 1000) {
						LogUtil.e("门铃已经超过两分钟");
						o = null;
					} else {
						o = new Integer(1);
					}
					return (T) o;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 恒温器
	 * 
	 ******************************/
	private void doExecTempearture(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// The event is posted whatever getObject returned, so it also fires when only
					// the preference was written.
					EventBus.getDefault().post(new TempearatureChangeEvent());
				}

				@Override
				public <T> T getObject() {
					// The key joins device id, device type and nuid with underscores. For example,
					// 5, 3 and 12 give "template_5_3_12". The int parameter is stored as its
					// string form.
					SharedPreferencesUtils.getInstance().setStringValByKey("template_" + x2JpushExtrasVo.getDeviceid() + "_" + x2JpushExtrasVo.getDevicetype() + "_" + x2JpushExtrasVo.getNuid(),
							String.valueOf(x2JpushExtrasVo.getIntparam()));
					return null;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * SOS报警
	 * 
	 ******************************/
	private void doExecSosAlarmOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// The SOS event is posted whatever status was stored or returned.
					EventBus.getDefault().post(new SosAlarmChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					// update ignores this value. It posts SosAlarmChangeEvent for any result.
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 恒温器
	 * 
	 ******************************/
	private void doExecThermostatOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					// The warning event is posted for any result of getObject.
					EventBus.getDefault().post(new ZwareWarningChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						// The thermostat push overwrites both status and statuses in one update
						// call.
						tmpAppliancestatus.setStatuses(x2JpushExtrasVo.getStatuses());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}

					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 水表报警状态
	 * 
	 ******************************/
	private void doExecWatermeterAlarmOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new WatermeterAlarmChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						// The water meter push stores fstatus together with status before the
						// update call.
						tmpAppliancestatus.setFstatus(x2JpushExtrasVo.getFstatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 窗帘操作
	 * 
	 ******************************/
	private void doExecWinCurtainOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new WinCurtainChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 报警器操作
	 * 
	 ******************************/
	private void doExecAlarmerOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new AlarmerChangeEvent());
				}

				@Override
				public <T> T getObject() {
					Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),
							x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
					if (tmpAppliancestatus != null && !tmpAppliancestatus.isEmpty()) {
						tmpAppliancestatus.setStatus(x2JpushExtrasVo.getStatus());
						AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
					}
					return (T) new Integer(tmpAppliancestatus.getStatus());
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	/******************************
	 * 
	 * 剩余电话和短信
	 * 
	 ******************************/
	private void doExecRemainingNumberOpt(final X2JpushExtrasVo x2JpushExtrasVo) {
		try {
			TaskItemO<BaseApplication> item = new TaskItemO<BaseApplication>(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					EventBus.getDefault().post(new RemainingNumberChangeEvent());
				}

				@Override
				public <T> T getObject() {
					// Both counts are stored under keys suffixed with the current user name, so
					// each account on the device keeps its own values. getObject returns null
					// because update does not read its argument.
					SharedPreferencesUtils.getInstance().setIntValByKey("smsnumber_" + SharedPreferencesUtils.getInstance().getUserName(), x2JpushExtrasVo.getSmsnumber());
					SharedPreferencesUtils.getInstance().setIntValByKey("callnumber_" + SharedPreferencesUtils.getInstance().getUserName(), x2JpushExtrasVo.getCallnumber());
					return null;
				}
			});
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

}
