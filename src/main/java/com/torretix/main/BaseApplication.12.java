package com.torretix.main;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import com.torretix.main.bus.BindJpushEvent;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.ConfigSyncEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.LocalSyncTimingDoneEvent;
import com.torretix.main.bus.LocalSyncTimingEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.pojo.ConfigBytesVo;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2LoginResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.ByteOperatorVo;
import com.torretix.main.tlv.SystemConfigTLV;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BaseApplication extends Application {

	private List<ConfigBytesVo> configBytesVoList;
	public int METHOD_POST = 2;
	public final Handler handler;

	//同步
	private void localSyncTiming(final LocalSyncTimingEvent showSyncEvent){
		try {
			final LocalSyncTimingEvent localSyncTimingEvent=new LocalSyncTimingEvent(showSyncEvent.getRepeateruuId(), showSyncEvent.getTag());
			writeClientIp = new XEncryptByteUtil().getClientRequestUUID()[0];
			// The list is shared by every write. Clearing it here restarts the sequence that
			// writeConfigBySplit and onAsyncTaskResult walk by index.
			configBytesVoList.clear();
			final SystemConfigTLV ssTLVConfig= RepearterDaoImpl.getInstance().getSystemConfigTLVForWrite(localSyncTimingEvent.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
			if (ssTLVConfig != null && ssTLVConfig.isSuccess()){
				ByteOperatorVo builderByteOperatorVo=TLVParseUtils.getInstance().toBuilderSystemConfigBytesX(ssTLVConfig,4096);
				//发送数据
				short[] sendbytesX = builderByteOperatorVo.getByteData();
				LogUtil.e("X写入数据>:" + TLVParseUtils.getInstance().toHexString(sendbytesX));
				List<Short> writeByteList=new ArrayList<Short>();
				// Skips the first four shorts and the last one of the built frame. Only the body
				// is split into packets, and the final short goes into the end page.
				for(int i=4;i<sendbytesX.length-1;i++){
					writeByteList.add(sendbytesX[i]);
				}
				List<Short[]> splitPackBList=new ArrayList<Short[]>();
				List<Short[]> orginPackBList=new ArrayList<Short[]>();

				int i=0;
				int maxLen=writeByteList.size();
				List<Short> tmpByteList=new ArrayList<>();
				List<Short> tmpOrginByteList=new ArrayList<>();
				while(i<maxLen) {
					Short byteTmp = writeByteList.get(i);
					//转义数据
					Short[] replaceBytes = new XEncryptByteUtil().replaceCharacterByte(new Short[]{byteTmp});
					//分包数据
					List<Short> replaceList= Arrays.asList(replaceBytes);
					tmpByteList.addAll(replaceList);
					tmpOrginByteList.add(byteTmp);
					// A packet is closed once its escaped form reaches 950 shorts. The packet that
					// hits the limit can therefore go a little over 950, depending on the escape
					// length of its last short.
					if(tmpByteList.size()>=950){
						splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
						orginPackBList.add(tmpOrginByteList.toArray(new Short[tmpOrginByteList.size()]));
						tmpByteList.clear();;
						tmpOrginByteList.clear();
					}
					// The last short flushes whatever is left as a final, shorter packet. For
					// example, 2000 shorts that each escape to one short split into 950, 950 and
					// 100.
					if(i==maxLen-1) {
						splitPackBList.add(tmpByteList.toArray(new Short[tmpByteList.size()]));
						orginPackBList.add(tmpOrginByteList.toArray(new Short[tmpOrginByteList.size()]));
						tmpByteList.clear();;
						tmpOrginByteList.clear();
						break;
					}
					i++;
				}
				// Only three page builders exist (page 1 to 3). More packets are rejected with
				// code 10018 before anything is sent.
				if((splitPackBList.size())>3){
					ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_storelimite));
					EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10018),localSyncTimingEvent.getTag());
					return;
				}
				//组装第一包(告知对方传递几个包)
				Short[] sendbytesStart =TLVParseUtils.getInstance().builderWriteConfigStartPage(writeByteList.size(), (short)splitPackBList.size(), writeClientIp);
				ConfigBytesVo configBytesVo=new ConfigBytesVo(sendbytesStart);
				configBytesVoList.add(configBytesVo);
				// configBytesVoList ends up ordered as start page, data pages, end page. With 3
				// packets that is 5 entries, and the end page has index 4, which is
				// splitPackBList.size()+1.
				for(int loop=0;loop<orginPackBList.size();loop++) {
					if (loop == 0) {
						Short[] sendbytes1 = TLVParseUtils.getInstance().builderWriteConfigPage1(XEncryptByteUtil.getInstance().toPrimitives(orginPackBList.get(loop)), writeClientIp);
						ConfigBytesVo configBytesVo1 = new ConfigBytesVo(sendbytes1);
						configBytesVoList.add(configBytesVo1);
					} else if (loop == 1) {
						Short[] sendbytes2 = TLVParseUtils.getInstance().builderWriteConfigPage2(XEncryptByteUtil.getInstance().toPrimitives(orginPackBList.get(loop)), writeClientIp);
						ConfigBytesVo configBytesVo2 = new ConfigBytesVo(sendbytes2);
						configBytesVoList.add(configBytesVo2);
					} else if (loop == 2) {
						Short[] sendbytes3 = TLVParseUtils.getInstance().builderWriteConfigPage3(XEncryptByteUtil.getInstance().toPrimitives(orginPackBList.get(loop)), writeClientIp);
						ConfigBytesVo configBytesVo3 = new ConfigBytesVo(sendbytes3);
						configBytesVoList.add(configBytesVo3);
					}
				}
				Short[] sendbytesEnd =TLVParseUtils.getInstance().builderWriteConfigEndPage(sendbytesX[sendbytesX.length-1], writeClientIp,(short)(splitPackBList.size()+1));//随着分包数改变
				ConfigBytesVo configBytesVoEnd=new ConfigBytesVo(sendbytesEnd);
				configBytesVoList.add(configBytesVoEnd);

				LogUtil.e("configBytesVoList.size==="+configBytesVoList.size());
				for(ConfigBytesVo tmpConfigBytesVo:configBytesVoList) {
					LogUtil.e("包==" + TLVParseUtils.getInstance().toHexString(XEncryptByteUtil.getInstance().toPrimitives(tmpConfigBytesVo.getSendByte())));
				}
				// Sending starts at index 0, the start page. Each later index is sent only after
				// onAsyncTaskResult sees the previous one acknowledged.
				writeConfigBySplit(showSyncEvent.getTag(),localSyncTimingEvent.getRepeateruuId(),0);
			} else {
				// When there is no system config to write, this counts as success and nothing is
				// sent.
				EventBus.getDefault().post(new LocalSyncTimingDoneEvent(true,0),showSyncEvent.getTag());
			}
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
			EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10006),showSyncEvent.getTag());
		}
	}

	private short writeClientIp;

	/**
	 * Sends the packet at index on a worker thread. The reply arrives as a RepeaterResponseEvent
	 * with business id 400003.
	 */
	private synchronized void writeConfigBySplit(final String flag,final String repeateruuId,final int index){
		try {
			TaskItemO pTaskItem = new TaskItemO(this);
			final Integer indexTmp=index;
			pTaskItem.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
					Integer result = (Integer) obj;
					LogUtil.e("result===" + result);
				}

				@Override
				public <T> T getObject() {
					if(indexTmp>=0&&indexTmp<configBytesVoList.size()){//超过包数后无效
						LogUtil.e("发送"+String.valueOf(indexTmp)+"  总大小:"+configBytesVoList.size());
						if(indexTmp==0){//准备
						}
						ConfigBytesVo configBytesVo=configBytesVoList.get(indexTmp);
						int retry = configBytesVo.getRepeatCount();
						if (retry >= 3) {//尝试次数3次
							ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_retrysave_fail));
							EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10006),flag);
							return (T) Integer.valueOf(999);
						} else {
							RepeaterRequestEvent repeaterRequestEvent = new RepeaterRequestEvent();
							// The client id and the packet index are packed into the request id.
							// The response echoes them back, which is how the next index is found.
							repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(new short[]{writeClientIp,indexTmp.shortValue()}));
							repeaterRequestEvent.setRepeaterUuid(repeateruuId);
							repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(configBytesVo.getSendByte()));
							repeaterRequestEvent.setRequestUuid(String.valueOf(indexTmp));
							repeaterRequestEvent.setTag(flag);
							repeaterRequestEvent.setUseTag(false);
							repeaterRequestEvent.setRequestBusinessId(400003);
							// The counter is raised before posting, so each packet is sent at most
							// three times. A resend of the same index checks it again and gives up
							// with code 10006, returning 999.
							configBytesVo.setRepeatCount(configBytesVo.getRepeatCount() + 1);
							configBytesVoList.set(indexTmp, configBytesVo);
							EventBus.getDefault().post(repeaterRequestEvent, "write_timing_tag");
							return (T) indexTmp;
						}
					} else {
						// An index outside the list ends the write with code 10018 and returns
						// 888.
						String tp=String.format(getString(R.string.t_beyondsplitsize),String.valueOf(indexTmp));
						ToastUtil.getInstance().showToast(getApplicationContext(),tp);
						EventBus.getDefault().post(new LocalSyncTimingDoneEvent(false,10018),flag);
						return (T) Integer.valueOf(888);
					}
				}
			});
			Thread pAccountThread = new KstThreadO(pTaskItem, handler);
			pAccountThread.start();
		} catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
			ToastUtil.getInstance().showToast(getApplicationContext(),e.getMessage());
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(RepeaterResponseEvent event) {
		LogUtil.e("event>>>>>>>>"+event);
		if(event != null&& event.getRequestBusinessId() == 400003) {
			switch (event.getRequestBusinessId()) {
				case 400003:
					LogUtil.e("进入hander:");
					ResultCheckVo resultCheckVoX = TLVParseUtils.getInstance().getSocketResult((short[]) event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage() + ":" + event.getConnectStatus().getConnectStatusStr());
					short liushuiH = resultCheckVoX.getTag31();
					// The packet index is read from the second element, the same position it took
					// when clientRequestId was built.
					short[] indexX = TLVParseUtils.getInstance().shortToByteArray(liushuiH);
					LogUtil.e("resultCheckVoX======" + resultCheckVoX + configBytesVoList.size() + " indexX[1]=" + indexX[1]);
					// A packet counts as done only when the transport code is 1 and tag 1 is 0.
					// Any other result resends the same index, and the repeat count limits how
					// often that can happen.
					if(resultCheckVoX.getResponseCode() == 1&&resultCheckVoX.getTag1()==0){//成功及业务成功
						// Success on the last index, the end page, completes the write. Otherwise
						// the next index is sent.
						if(indexX[1]<(configBytesVoList.size()-1)) {
							writeConfigBySplit(event.getTag(),event.getRepeaterUuid(),indexX[1] + 1);
						} else {//完成
							EventBus.getDefault().post(new LocalSyncTimingDoneEvent(true,0),event.getTag());
						}
					} else {
						LogUtil.e("保存失败，重发");
						writeConfigBySplit(event.getTag(),event.getRepeaterUuid(),indexX[1]);
					}
				break;
			}
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public synchronized void onAsyncYunTask(LocalSyncEvent localSyncEvent){
			try {
                LogUtil.e("同步中..." + localSyncEvent);
                // The parameter still holds a strong reference, so get() returns this same event.
                WeakReference<LocalSyncEvent> showSyncEventRP = new WeakReference<LocalSyncEvent>(localSyncEvent);
                LocalSyncEvent showSyncEvent = showSyncEventRP.get();
                localSyncExec(showSyncEvent);
            } catch (Exception e){
                LogUtil.e(Log.getStackTraceString(e));
            }
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public synchronized void onAsyncConfigTask(ConfigSyncEvent configSyncEvent){
            WeakReference<ConfigSyncEvent> showSyncEventRP = new WeakReference<ConfigSyncEvent>(configSyncEvent);
            ConfigSyncEvent showSyncEvent = showSyncEventRP.get();
			localSyncConfigExec(showSyncEvent);
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(LocalSyncTimingEvent localSyncTimingEvent){
		try {
            LogUtil.e("同步定时器");
            WeakReference<LocalSyncTimingEvent> localSyncTimingEventRP = new WeakReference<LocalSyncTimingEvent>(localSyncTimingEvent);
            LocalSyncTimingEvent showSyncEvent = localSyncTimingEventRP.get();

			localSyncTiming(showSyncEvent);
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
        }
	}

	//同步失败，直接未同步
	@Subscriber(mode = ThreadMode.ASYNC)
	public synchronized void onAsyncTaskResult(LocalSyncNotEvent localSyncEvent){
		try {
            LogUtil.e("未同步标示");
			LocalSyncEntity LocalSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
			//保存数据
			if(LocalSyncEntity == null || LocalSyncEntity.isEmpty()) {
				LocalSyncEntity localSyncEntity = new LocalSyncEntity(false);
				localSyncEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
				localSyncEntity.setCreateTime(new Date());
				localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
				// Sync flag 4 marks the account as not synchronized. A new entity is created if
				// none is stored, otherwise the stored one is updated.
				localSyncEntity.setSyncFlag(4);
				localSyncEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
				localSyncEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(SharedPreferencesUtils.getInstance().getUserName()));
				LocalSyncEntityDaoImpl.getInstance().addLocalSyncEntity(localSyncEntity);
			} else {
				LocalSyncEntity.setSyncFlag(4);
				LocalSyncEntity.setCreateTime(new Date());
				LocalSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
				LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(LocalSyncEntity);
			}
			// A fresh LocalSyncEvent is posted with the second argument set to false, keeping the
			// caller's load-remote choice and tag.
			EventBus.getDefault().post(new LocalSyncEvent(localSyncEvent.isLoadRemote(), false,localSyncEvent.getTag()));
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	//登录超时，自动登录
	public void relogin(final Context context){
		final String userName=SharedPreferencesUtils.getInstance().getUserName();
		final String userPwd=SharedPreferencesUtils.getInstance().getUserPwd();
		final String oldalais=SharedPreferencesUtils.getInstance().getStringValByKey("alias","");
		SharedPreferencesUtils.getInstance().getIntValByKey("bindaliastatus",0);
		final String countrycode = SharedPreferencesUtils.getInstance().getStringValByKey("countrycode", Config.Default_countrycode);
		if(RemoteUtils.isEmpty(userName)||RemoteUtils.isEmpty(userPwd)){
			//非后台模式
			if(!isBackgroundRunning()) {
				ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_login_timeout));
				LogUtil.e("登录超时");
				LogUtil.e(">>>>>>>>>>>>>>>killBackgroundProcesses");
				ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				activityMgr.killBackgroundProcesses(context.getPackageName());
				AlarmManager am;
				am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intentXX = new Intent("com.torretix.main.WAKEUP");
				intentXX.setPackage(getPackageName());
				// The WAKEUP broadcast is scheduled for one second later and the process exits at
				// once. The alarm is what brings the app back.
				PendingIntent pi = PendingIntent.getBroadcast(context, 1, intentXX, 0);
				Calendar cl = Calendar.getInstance();
				cl.add(Calendar.SECOND, 1);
				am.set(AlarmManager.RTC_WAKEUP, cl.getTimeInMillis(), pi);
				System.exit(0);
			} else {
				LogUtil.e("登录超时，后台模式");
			}
		} else {
			final TaskItemO<X2LoginResultVo> pTaskItem = new TaskItemO<X2LoginResultVo>(this);
			pTaskItem.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}

				@Override
				public <T> T getObject() {
					OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_PHONE_LOGIN_IN,METHOD_POST);
					hcu.addParam("phonenumber", userName);
					hcu.addParam("countrycode",RemoteUtils.getCountryCodeTrimV(countrycode));
					hcu.addParam("password", userPwd);
					hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) ? "zh_CN" : "en_US");
					OkPersistentCookieStore okPersistentCookieStore=null;
					// userName was read when relogin started. The persistent cookie store is used
					// only if the stored account has not changed since then; otherwise old cookies
					// are cleared.
					if(userName.equals(SharedPreferencesUtils.getInstance().getUserName())){
						okPersistentCookieStore=new OkPersistentCookieStore();
					}
					if(okPersistentCookieStore==null) {
						getPersistentCookieStore().clear();
					}
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(okPersistentCookieStore);
					if (x2HttpResultVo.getStatus() == 1){
						X2LoginResultVo x2LoginResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2LoginResultVo.class);
						if(x2LoginResultVo != null && x2LoginResultVo.getResultCode() == 0 ) {
							LogUtil.e("登录超时重新登录成功 "+userName+"  "+x2LoginResultVo.getAlias()+" oldalais="+oldalais);
							// A new alias resets bindaliastatus to 0 so the binding is redone. The
							// bind event below is posted after every successful login either way.
							if (!oldalais.equals(x2LoginResultVo.getAlias())) {
								SharedPreferencesUtils.getInstance().setIntValByKey("bindaliastatus", 0);//登录成功后将标志为未绑定别名
								SharedPreferencesUtils.getInstance().setStringValByKey("alias", x2LoginResultVo.getAlias());
							}
							SharedPreferencesUtils.getInstance().setIntValByKey("armstatus",x2LoginResultVo.getArmstatus());
							//绑定别名
							EventBus.getDefault().post(new BindJpushEvent(x2LoginResultVo.getAlias()));
						}
					} else {
						LogUtil.e("======获取失败，请检查网络");
					}
					return null;
				}
			});
			Thread paThread = new KstThreadO(pTaskItem, handler);
			paThread.start();
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(LocalSyncDoneEvent localSyncDoneEvent){
		try {
			// Code 10012 triggers an automatic relogin only in the foreground. The repeater
			// service is reset in every case.
			if(localSyncDoneEvent.getResultCode()==10012&&!isBackgroundRunning()){
				ToastUtil.getInstance().showToast(getApplicationContext(), IRemoteConstant.getErrorCodeMsg(String.valueOf(10012)));
				relogin(getApplicationContext());
			}
			//轮训服务
			resetRepeatorService();
		}catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(ConfigSyncDoneEvent configSyncDoneEvent){
		try {
			if (configSyncDoneEvent.getResultCode() == 10012 && !isBackgroundRunning()) {
				ToastUtil.getInstance().showToast(getApplicationContext(), IRemoteConstant.getErrorCodeMsg(String.valueOf(10012)));
				relogin(getApplicationContext());
			}
			//轮训服务
			resetRepeatorService();
		} catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}

	@Subscriber(mode = ThreadMode.ASYNC)
	public void onAsyncTaskResult(LocalSyncTimingDoneEvent localSyncTimingDoneEvent){
		try {
			LogUtil.e("event="+localSyncTimingDoneEvent);
		} catch (Exception e){
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
}
