package com.torretix.main;
import android.app.Application;
import android.os.Handler;
import android.util.Log;
import com.torretix.main.bus.ConfigSyncDoneEvent;
import com.torretix.main.bus.ConfigSyncEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ExecUndoShareEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.mail.MailSenderInfo;
import com.torretix.main.mail.SimpleMailSender;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2RemoteVo;
import com.torretix.main.pojo.X2ResultVo;
import com.torretix.main.pojo.X2RoomVo;
import com.torretix.main.pojo.X2SceneVo;
import com.torretix.main.pojo.X2ShareRequestVo;
import com.torretix.main.pojo.X2ShareResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Application class. Runs the background job that fetches share requests
 * and the local and configuration synchronisation with the server.
 */
public class BaseApplication extends Application{

    private static BaseApplication instance = null;

	public int METHOD_POST = 2;
	public final Handler handler;
	
	/**
	 * Fetches pending share requests on a new KstThreadO thread and stores each one as a
	 * ShareConfigEntity with direction 0 and status 0 for the current user. tagO is not read.
	 * getObject always returns null.
	 */
	private void doPushShareThreadExec(final String tagO) {
		try {

			TaskItemO item;
			item = new TaskItemO(this);
			
			item.setListener(new TaskObjectListener() {

				@Override
				public <T> void update(T obj) {
					
					// Posts a bare ExecUndoShareEvent with no tag and no payload.
					EventBus.getDefault().post(new ExecUndoShareEvent() );
					
				}
				
				@Override
				public <T> T getObject() {
					//查询共享请求

					OKHttpXClientUtil hcu = new OKHttpXClientUtil(
							Config.X2_URL_QUERY_SHARE_REQUEST, METHOD_POST);
					OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
					X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
					// Status 1 is the only HTTP outcome that is parsed. Any other status is only
					// logged, and nothing is stored.
					if(x2HttpResultVo.getStatus()==1){
						X2ShareResultVo x2ShareResultVo = JsonUtils
								.getGson()
								.fromJson(
										x2HttpResultVo.getResponseString(),
										X2ShareResultVo.class);
						
						if(x2ShareResultVo!=null&&x2ShareResultVo.getResultCode()==0){
							//获取了共享请求列表
							if(x2ShareResultVo.getSharerequest()!=null&&x2ShareResultVo.getSharerequest().size()>0){
								//处理
								for(X2ShareRequestVo tmpX2ShareRequestVo:x2ShareResultVo.getSharerequest()){
									ShareConfigEntity newShareConfigEntity = new ShareConfigEntity();
									
									   newShareConfigEntity.setDirection(0);
									   // A fresh UUID is generated for every request on every
									   // fetch, so the same share id fetched twice gets two
									   // different main keys.
									   newShareConfigEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
									   newShareConfigEntity.setPhonenumber(tmpX2ShareRequestVo.getPhonenumber());
									   newShareConfigEntity.setShareid(tmpX2ShareRequestVo.getShareid());
									   newShareConfigEntity.setCountrycode(tmpX2ShareRequestVo.getCountrycode());
									   newShareConfigEntity.setType(tmpX2ShareRequestVo.getType());
									   newShareConfigEntity.setStatus(0);
									   newShareConfigEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
									   ShareConfigDaoImpl.getInstance().addOrUpdateShareConfigEntity(newShareConfigEntity);
									
								}
							}
						}
					}else{
						LogUtil.e("======获取失败，请检查网络");
					}
					
					return (T) null;
					
				}
			});
			Thread paThread = new KstThreadO(item,handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Prepares an upload of local configuration and hands it to a new thread. The lock is held
	 * only until paThread.start() returns, not for the request.
	 */
	private synchronized void localSyncExec(LocalSyncEvent eventx){
		
		try {
			
			LogUtil.e("==localSyncExec"+eventx);

			// A copy built from the event's three fields. The listener captures this final copy,
			// not eventx.
			final LocalSyncEvent localSyncEvent = new LocalSyncEvent(eventx.isLoadRemote(),eventx.isLoginSync(),eventx.getTag());
			LogUtil.e("==localSyncEvent"+localSyncEvent);
			
			LocalSyncEntity localSyncEntity =LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
			// With no usable record for the account, a new one is stored first: syncFlag 0,
			// lastupdatetime null. Later steps read and update it, so it must exist.
			if(localSyncEntity==null||localSyncEntity.isEmpty()){
				
				localSyncEntity = new LocalSyncEntity(false);
				localSyncEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
				localSyncEntity.setCreateTime(new Date());
				localSyncEntity.setLastupdatetime(null);
				localSyncEntity.setSyncFlag(0);
				localSyncEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
				localSyncEntity.setNickName(RemoteUtils.getInstance().readNameByPhone(SharedPreferencesUtils.getInstance().getUserName()));

				LocalSyncEntityDaoImpl.getInstance().addLocalSyncEntity(localSyncEntity);
			}
			
			//加载配置
			
			List<X2RemoteVo> x2RemoteVoList = new ArrayList<X2RemoteVo>();
			List<X2SceneVo> x2SceneVoList = new ArrayList<X2SceneVo>();
			List<X2RoomVo> x2RoomVoList = new ArrayList<X2RoomVo>();
			
			//需要上传本地配置时，加载配置
			if(localSyncEvent.isLoadRemote()){
				x2RemoteVoList = RepearterDaoImpl.getInstance().findAllRemoteInfoByAccountX2(SharedPreferencesUtils.getInstance().getUserName());
				x2SceneVoList = RepearterDaoImpl.getInstance().findAllSceneByAccountX2(SharedPreferencesUtils.getInstance().getUserName());
				x2RoomVoList = RepearterDaoImpl.getInstance().findAllRoomByAccountX2(SharedPreferencesUtils.getInstance().getUserName());
			}
			
			// syncFlag becomes 2 and is saved before the thread starts, whether or not the request
			// later succeeds.
			localSyncEntity.setSyncFlag(2);
			LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);

			// Final aliases so the anonymous listener can capture the lists and the record.
			final List<X2RemoteVo> x2RemoteVoListX = x2RemoteVoList;
			final List<X2SceneVo> x2SceneVoListX = x2SceneVoList;
			final List<X2RoomVo> x2RoomVoListX = x2RoomVoList;
			final LocalSyncEntity localSyncEntityX = localSyncEntity;
			
			TaskItemO item;
			item = new TaskItemO(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}
				
				@Override
				public <T> T getObject() {
						// With no network, no request is made. The tagged done event reports
						// failure with 10005, and "synchronized" is left unchanged.
						if(!NetUtil.isNetworkAvailable()){
							LogUtil.e("##################同步时,没有网络!");
							
							EventBus.getDefault().post(new LocalSyncDoneEvent(false,10005),localSyncEvent.getTag());
						}else{
							// "synchronized" is set to "1" before the request. Every failure
							// branch below sets it back to "0" and refreshes "synctime". This
							// method does not reset it on success.
							SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "1");
							SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
							
							
							OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SYNCHRONIZE2, METHOD_POST);
							hcu.addParam("myremote", JsonUtils.getGson().toJson(x2RemoteVoListX));
							hcu.addParam("myscene", JsonUtils.getGson().toJson(x2SceneVoListX));
							hcu.addParam("myrooms", JsonUtils.getGson().toJson(x2RoomVoListX));
	
							// Three cases. With loadRemote, both stored times are sent. A login
							// sync without loadRemote sends an empty lastsyntime. Otherwise the
							// stored lastsyntime is sent.
							if(localSyncEvent.isLoadRemote()){
								hcu.addParam("lastupdatetime", localSyncEntityX.getLastupdatetime());
								hcu.addParam("lastsyntime", localSyncEntityX.getLastsyntime());
							}else{
								if(localSyncEvent.isLoginSync()){
									hcu.addParam("lastsyntime", "");
								}else{
									hcu.addParam("lastsyntime", localSyncEntityX.getLastsyntime());
								}
							}
							
							hcu.addParam("xxxtag", localSyncEvent.getTag());
							// Sent as the string "1" or "0", not as a boolean.
							hcu.addParam("loadRemote", localSyncEvent.isLoadRemote()?"1":"0");
							OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
							
							// Only in debuggable builds: the full URL and parameters are mailed
							// before the request, and the raw response after it.
							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("===>>同步:::"+(hcu.toUrl()+hcu.toParamString()));
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}
							
							X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
							
							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("<<===同步返回:::"+x2HttpResultVo.getResponseString());
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}
							
							if(x2HttpResultVo.getStatus()==1){
								
								X2ResultVo x2ResultVoTMP = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultVo.class);

								// Both checks write the same preference key. When the reply has
								// both values, serverlastupdatetime wins because it is written
								// second.
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getLastsyntime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getLastsyntime());
								}
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getServerlastupdatetime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getServerlastupdatetime());
								}
								
								// resultCode 0 is the only success. A reply that parses to null,
								// or any other code, goes to the failure branch.
								if(x2ResultVoTMP!=null&&x2ResultVoTMP.getResultCode()==0){
									doneLocalSync2DBNew(localSyncEvent,x2ResultVoTMP);
								}else{
									//异常了
									SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
									SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
									// Reports the server's resultCode when the reply parsed, or
									// 10005 when it did not.
									EventBus.getDefault().post(new LocalSyncDoneEvent(false,x2ResultVoTMP!=null?x2ResultVoTMP.getResultCode():10005),localSyncEvent.getTag());
								}
								
							}else{
								LogUtil.e("======同步失败，请检查网络");
								
								SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
								SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
								EventBus.getDefault().post(new LocalSyncDoneEvent(false,10005),localSyncEvent.getTag());
							}
							

						}
					return (T) null;
				}
			});
			Thread paThread = new KstThreadO(item,handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			EventBus.getDefault().post(new LocalSyncDoneEvent(false,10005),eventx.getTag());
		}
	
	
	}

	/**
	 * Server round-trip for a repeater configuration. Unlike localSyncExec, it always uploads
	 * three empty lists and an empty lastsyntime. It sends the tag as "configxxxtag", not
	 * "xxxtag".
	 */
	private synchronized void  localSyncConfigExec(final ConfigSyncEvent eventO){
		
		try {
			// Copy of the event's five fields, used for the success call and for the tags of the
			// failure events.
			final ConfigSyncEvent configSyncEvent = new ConfigSyncEvent(eventO.getRepeateruuId(),eventO.getIp(),eventO.getSsid(),eventO.getMac(),eventO.getTag());
			
			//加载配置
			
			final List<X2RemoteVo> x2RemoteVoList = new ArrayList<X2RemoteVo>();
			final List<X2SceneVo> x2SceneVoList = new ArrayList<X2SceneVo>();
			final List<X2RoomVo> x2RoomVoList = new ArrayList<X2RoomVo>();
			
			TaskItemO item;
			item = new TaskItemO(this);
			item.setListener(new TaskObjectListener() {
				@Override
				public <T> void update(T obj) {
				}
				
				@Override
				public <T> T getObject() {
						if(!NetUtil.isNetworkAvailable()){
							LogUtil.e("##################2同步时,没有网络!");
							
							// Offline failure uses code 10024 and the original event's tag.
							EventBus.getDefault().post(new ConfigSyncDoneEvent(false,10024),eventO.getTag());
						}else{
							// Same "synchronized" and "synctime" handling as localSyncExec: "1"
							// before the request, and "0" with a new time on every failure below.
							SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "1");
							SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
							
							
							OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SYNCHRONIZE2, METHOD_POST);
							hcu.addParam("myremote", JsonUtils.getGson().toJson(x2RemoteVoList));
							hcu.addParam("myscene", JsonUtils.getGson().toJson(x2SceneVoList));
							hcu.addParam("myrooms", JsonUtils.getGson().toJson(x2RoomVoList));
							
							LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
							hcu.addParam("lastsyntime", "");
							
							hcu.addParam("configxxxtag", eventO.getTag());
							OkPersistentCookieStore cookieStore = new OkPersistentCookieStore(); 
							

							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("===>>同步NN:::"+(hcu.toUrl()+hcu.toParamString()));
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}

							X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);
							
							if (LogUtil.isApkDebugable(BaseApplication.getInstance())) {
								SimpleMailSender.getInstance();
		                        MailSenderInfo mailInfo = new MailSenderInfo();
		                        mailInfo.setMailServerHost("smtp.163.com");
		                        mailInfo.setMailServerPort("25");
		                        mailInfo.setValidate(true);
		                        mailInfo.setUserName("debug.sender@mail.example");// 实际发送者
		                        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 您的邮箱密码  
		                        mailInfo.setFromAddress("debug.sender@mail.example");  
		                        mailInfo.setToAddress("debug.sender@mail.example");  
		                        mailInfo.setSubject("iremote调式信息");
		                        mailInfo.setContent("<<===同步返回NN:::"+x2HttpResultVo.getResponseString());
		                        SimpleMailSender.sendHtmlMail(mailInfo);
							}
							
							if(x2HttpResultVo.getStatus()==1){
								
								X2ResultVo x2ResultVoTMP = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultVo.class);
								
								// The same key is written twice, so serverlastupdatetime overrides
								// lastsyntime when both are present.
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getLastsyntime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getLastsyntime());
								}
								if(x2ResultVoTMP!=null&&!RemoteUtils.isEmpty(x2ResultVoTMP.getServerlastupdatetime())){
									SharedPreferencesUtils.getInstance().setStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate",x2ResultVoTMP.getServerlastupdatetime());
								}
								
								if(x2ResultVoTMP!=null&&x2ResultVoTMP.getResultCode()==0){
									//成功了
									doneConfigSync2DB(configSyncEvent,x2ResultVoTMP);
								}else{
									//异常了
									
									SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
									SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
									
									// Reports the server's resultCode when the reply parsed, or
									// 10024 when it did not.
									EventBus.getDefault().post(new ConfigSyncDoneEvent(false,x2ResultVoTMP!=null?x2ResultVoTMP.getResultCode():10024),configSyncEvent.getTag());
								}
								
							}else{
								LogUtil.e("======同步失败，请检查网络");
								
								SharedPreferencesUtils.getInstance().setStringValByKey("synchronized", "0");
								SharedPreferencesUtils.getInstance().setLongValByKey("synctime", RemoteUtils.getInstance().getCurrDateNowTime());
								
								EventBus.getDefault().post(new ConfigSyncDoneEvent(false,10024),configSyncEvent.getTag());
							}
							
						}
					return (T) null;
				}
			});
			Thread paThread = new KstThreadO(item,handler);
			paThread.start();
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
			// A setup exception reports 10005 under the original event's tag.
			EventBus.getDefault().post(new ConfigSyncDoneEvent(false,10005),eventO.getTag());
		}
		
	}
	
}
