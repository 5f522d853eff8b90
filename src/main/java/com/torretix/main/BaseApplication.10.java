package com.torretix.main;
import android.app.Application;
import android.os.Handler;
import android.util.Log;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.JPushExtrasEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.Repeater;
import com.torretix.main.pojo.X2JpushExtrasVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

public class BaseApplication extends Application {
	private static BaseApplication instance = null;
	public final Handler handler;

	/**
	 * This method handles one push message for a device or repeater. It updates the stored
	 * repeater or appliance status and then posts a bus event describing the change. Nothing is
	 * done while aporaiconfigstatus is 1 or 2. When the key is unset it reads as -1, so processing
	 * goes ahead.
	 */
	private void doExecZwareWarning(final X2JpushExtrasVo x2JpushExtrasVo){
		try{
			int aporaiconfigFlag = SharedPreferencesUtils.getInstance().getIntValByKey("aporaiconfigstatus", -1);
			LogUtil.e("aporaiconfigFlag=="+aporaiconfigFlag);
			if (aporaiconfigFlag == 1
					|| aporaiconfigFlag == 2) {
				return;
			}

			TaskItemO<Integer> item = new TaskItemO<Integer>(this);
			item.setListener(new TaskObjectListener() {
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					// The -9999 sentinel is returned only by the remoteoffline and remoteonline
					// branches, and it posts a RepeaterOnOffEvent. Any other result, including the
					// null returned by the disabledevice, enabledevice and schedulearm paths,
					// posts a ZwareWarningChangeEvent.
					if(result != null && result == -9999){
				        EventBus.getDefault().post(
				        		new RepeaterOnOffEvent(x2JpushExtrasVo.getDeviceid()));
					}else{
						EventBus.getDefault().post(
								new ZwareWarningChangeEvent());
					}
				}
				public <T> T getObject() {
			    	Integer status = null;
			    	if(x2JpushExtrasVo.getMessage().equals("remoteoffline")){
			    		//远程 : 0远程断开1远程打开
			    		Repeater r = RepearterDaoImpl.getInstance().findRepeaterByUUid(x2JpushExtrasVo.getDeviceid(),SharedPreferencesUtils.getInstance().getUserName());
			    		// A missing or empty repeater is left unchanged, but the -9999 result is
			    		// still returned, so the on/off event is posted anyway.
			    		if(r != null){
			    			if(!r.isEmptyRepeater()){
					    		r.setStatus(0);
					    		RepearterDaoImpl.getInstance().updateRepeater(r);
			    			}
			    		}
			    		status = new Integer(-9999);
			    	}else if(x2JpushExtrasVo.getMessage().equals("remoteonline")){
			    		//远程 : 0远程断开1远程打开
			    		Repeater r = RepearterDaoImpl.getInstance().findRepeaterByUUid(x2JpushExtrasVo.getDeviceid(),SharedPreferencesUtils.getInstance().getUserName());
			    		if(r != null){
			    			if(!r.isEmptyRepeater()){
					    		r.setStatus(1);
					    		// Going online also refreshes the network fields carried in the
					    		// message. Going offline only sets the status to 0.
					    		r.setNetwork(x2JpushExtrasVo.getNetwork());
					    		r.setNetworkintensity(x2JpushExtrasVo.getNetworkintensity());
					    		RepearterDaoImpl.getInstance().updateRepeater(r);
			    			}
			    		}
			    		status = new Integer(-9999);
			    	}else{
		    			// The appliance status is looked up by the current user name, device id,
		    			// device type and nuid together.
		    			Appliancestatus as = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), x2JpushExtrasVo.getDeviceid(), x2JpushExtrasVo.getDevicetype(), x2JpushExtrasVo.getNuid());
						if(as != null && !as.isEmpty()){
							//更新当前状态
							if(x2JpushExtrasVo.getMessage().equals("disabledevice")){
								//设备失效
								as.setEnablestatus(1);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().updateAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("enabledevice")){
								//设备有效
								as.setEnablestatus(0);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().updateAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("schedulearm")){
								LogUtil.e("按时间设置");
								//按时间设置
								SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", 2);
								return null;
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4)){

								if(x2JpushExtrasVo.getMessage().equals("dooropen")){
									as.setStatus(255);
									String key = "opendoortimes_"+x2JpushExtrasVo.getType()+"_"+x2JpushExtrasVo.getDevicetype()+"_"+x2JpushExtrasVo.getNuid()+"_"+SharedPreferencesUtils.getInstance().getUserName();
									long opendoorTime = SharedPreferencesUtils.getInstance().getLongValByKey(key, 0L);
									LogUtil.e("上次开门时间:"+opendoorTime+" 时间差:"+(System.currentTimeMillis()-opendoorTime));
									// record the open time at most once every two minutes
									if(System.currentTimeMillis()-opendoorTime>120000L) {
										SharedPreferencesUtils.getInstance().setLongValByKey(key, System.currentTimeMillis());
									}
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									as.setStatus(0);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5)){
								// For a door lock, an open is status 1 rather than 255. Only this
								// branch of the existing-record path posts a JPushExtrasEvent, and
								// it does so before the record is saved below.
								if(x2JpushExtrasVo.getMessage().equals("doorlockopen")){
									as.setStatus(1);

									LogUtil.e("锁开了");
									EventBus.getDefault().post(
											new JPushExtrasEvent(1,x2JpushExtrasVo.getType(),x2JpushExtrasVo.getDeviceid(),x2JpushExtrasVo.getDevicetype(),x2JpushExtrasVo.getNuid(),x2JpushExtrasVo.getMajortype()));
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(255);
								}else if(x2JpushExtrasVo.getMessage().equals("passworderror5times")){
									// Status 300 and 301 are set only for door locks. 251 is
									// tamper, 252 is low battery and -1 is malfunction, matching
									// the other device types.
									as.setStatus(300);
								}else if(x2JpushExtrasVo.getMessage().equals("lockkeyerror")){
									as.setStatus(301);
								}
								else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6)){
								if(x2JpushExtrasVo.getMessage().equals("moveout")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.deviceType_zwave_sos_key16)){
								// The comparison ignores case, so "sos" and "Sos" also count as an
								// alarm. Every other message for this type clears the status to 0.
								if(x2JpushExtrasVo.getMessage().toUpperCase().equals("SOS")){
									as.setStatus(255);
								}else{
									as.setStatus(0);
								}
							}else if(x2JpushExtrasVo.getMessage().equals("smoke")
									|| x2JpushExtrasVo.getMessage().equals("gasleak")
									|| x2JpushExtrasVo.getMessage().equals("waterleak")
									|| x2JpushExtrasVo.getMessage().equals("doorlockopen")
									|| x2JpushExtrasVo.getMessage().equals("moveout")
									|| x2JpushExtrasVo.getMessage().equals("dooropen")
									){
								//烟感、燃气、水浸、门锁开门、人体红外、门磁开门
								as.setStatus(255);
							}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
								as.setStatus(251);
							}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
								as.setStatus(-1);
							}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
								as.setStatus(0);
							}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
								as.setStatus(252);
							}else if(x2JpushExtrasVo.getMessage().equals("unalarmsmoke")
									|| x2JpushExtrasVo.getMessage().equals("unalarmgasleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmwaterleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
								as.setStatus(0);
							}else{
								as.setStatus(0);
							}

							as.setLastMessage(x2JpushExtrasVo.getMessage());
							AppliancestatusDaoImpl.getInstance().updateAppliancestatus(as);
							if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
							}
						}else{
							as = new Appliancestatus();
							as.setBattery(100);
							as.setDeviceid(x2JpushExtrasVo.getDeviceid());
							as.setDevicetype(x2JpushExtrasVo.getDevicetype());
							as.setLastMessage(x2JpushExtrasVo.getMessage());
							as.setMainKeyId(RemoteUtils.getInstance().getUUID());
							if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4)){
								if(x2JpushExtrasVo.getMessage().equals("dooropen")){
									as.setStatus(255);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									as.setStatus(0);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5)){
								if(x2JpushExtrasVo.getMessage().equals("doorlockopen")){
									as.setStatus(1);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(255);
								}else if(x2JpushExtrasVo.getMessage().equals("passworderror5times")){
									as.setStatus(300);
								}else if(x2JpushExtrasVo.getMessage().equals("lockkeyerror")){
									as.setStatus(301);
								}
								else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6)){
								if(x2JpushExtrasVo.getMessage().equals("moveout")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
									as.setStatus(251);
								}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
									as.setStatus(-1);
								}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
									as.setStatus(0);
								}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
									as.setStatus(252);
								}else if(x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
									as.setStatus(0);
								}else{
									as.setStatus(255);
								}
							}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")
									|| x2JpushExtrasVo.getMessage().equals("smoke")
									|| x2JpushExtrasVo.getMessage().equals("gasleak")
									|| x2JpushExtrasVo.getMessage().equals("waterleak")
									|| x2JpushExtrasVo.getMessage().equals("doorlockopen")
									|| x2JpushExtrasVo.getMessage().equals("moveout")
									|| x2JpushExtrasVo.getMessage().equals("dooropen")
									){
								as.setStatus(255);
							}else if(x2JpushExtrasVo.getMessage().equals("tampleralarm")){
								as.setStatus(251);
							}else if(x2JpushExtrasVo.getMessage().equals("malfunction")){
								as.setStatus(-1);
							}else if(x2JpushExtrasVo.getMessage().equals("recovery")){
								as.setStatus(0);
							}else if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
								as.setStatus(252);
							}else if(x2JpushExtrasVo.getMessage().equals("unalarmsmoke")
									|| x2JpushExtrasVo.getMessage().equals("unalarmgasleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmwaterleak")
									|| x2JpushExtrasVo.getMessage().equals("unalarmtampleralarm")){
								as.setStatus(0);
							}else{
								as.setStatus(0);
							}
							as.setNuid(x2JpushExtrasVo.getNuid());
							as.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
							// The new record is stored before the enable, disable and schedulearm
							// checks, so it exists even when one of those returns null.
							AppliancestatusDaoImpl.getInstance().addAppliancestatus(as);
							if(x2JpushExtrasVo.getMessage().equals("disabledevice")){
								//设备失效
								as.setEnablestatus(1);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().addAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("enabledevice")){
								//设备有效
								as.setEnablestatus(0);
								as.setLastMessage(x2JpushExtrasVo.getMessage());
								AppliancestatusDaoImpl.getInstance().addAppliancestatus(as);
								return null;
							}else if(x2JpushExtrasVo.getMessage().equals("schedulearm")){
								LogUtil.e("按时间设置");
								//按时间设置
								SharedPreferencesUtils.getInstance().setIntValByKey("armstatus", 2);
								return null;
							}
							if(x2JpushExtrasVo.getMessage().equals("lowbattery")){
							}
						}
						// Here as is never null, because it was either found non-empty or created
						// above. Its status becomes the result passed to the listener.
						status = new Integer(as.getStatus());
			    	}
					return (T) status;
				}
			});
			// Work handed to the started thread runs after this method returns. Exceptions raised
			// there are outside this try block.
			Thread paThread = new KstThreadO(item, handler);
			paThread.start();
		}catch(Exception ex){
			LogUtil.e(Log.getStackTraceString(ex));
		}
	}

}
