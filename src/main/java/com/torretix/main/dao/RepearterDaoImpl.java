package com.torretix.main.dao;

import android.util.Log;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.pojo.X2ApplianceVo;
import com.torretix.main.pojo.X2AssoSceneVo;
import com.torretix.main.pojo.X2RemoteVo;
import com.torretix.main.pojo.X2TimeZoneVo;
import com.torretix.main.pojo.X2TimingVo;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RepearterDaoImpl {
	private static RepearterDaoImpl repearterDaoImpl =null;
	
	private RepearterDaoImpl(){
	}
	private static List<Repeater> emptyRepeaterList = new ArrayList<Repeater>();
	private static Repeater emptyRepeater = new Repeater(true);
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static RepearterDaoImpl getInstance(){
		if (repearterDaoImpl==null) {
			repearterDaoImpl=new RepearterDaoImpl();
		}
		return repearterDaoImpl;
	}
	
	/**
	 * Builds one X2RemoteVo per repeater of the account, nesting its appliances, their association
	 * scenes and their timers. Never returns null. On any exception, only the remotes finished
	 * before it are returned.
	 */
	public  synchronized List<X2RemoteVo> findAllRemoteInfoByAccountX2(String account){
		List<X2RemoteVo> x2RemoteVoList = new ArrayList<X2RemoteVo>();
		try {
			// The account is passed as both arguments.
			List<Repeater> listRepeater=getInstance().findRepeaterByAccount(account,account);
			LogUtil.e("=====listRepeater.size:"+listRepeater.size());
			for (Repeater tmpRepeater : listRepeater) {
				X2RemoteVo x2RemoteVo =new X2RemoteVo();
				x2RemoteVo.setName(tmpRepeater.getRepeaterName());
				x2RemoteVo.setDeviceid(tmpRepeater.getRepeateruuId());
				x2RemoteVo.setPhonenumber(account);
				
				X2TimeZoneVo x2TimeZoneVo=new X2TimeZoneVo();
				x2TimeZoneVo.setZoneid(tmpRepeater.getRepeaterZoneId());
				x2TimeZoneVo.setZonetext(tmpRepeater.getRepeaterZoneText());
				x2RemoteVo.setTimezone(x2TimeZoneVo);
				
				List<Electrical> listElectrical=ElectricalDaoImpl.getInstance().findElectricalByRepeaterUuId(tmpRepeater.getRepeateruuId(),account);
				List<X2ApplianceVo> appliancelist =new ArrayList<X2ApplianceVo>(); 
				for (Electrical tmpElectrical : listElectrical) {
					X2ApplianceVo x2ApplianceVo = new X2ApplianceVo();
					x2ApplianceVo.setApplianceid(tmpElectrical.getElectricaluuId());
					//set codeid control code
					x2ApplianceVo.setCodeid(tmpElectrical.getControluuId());
					JSONArray jsonArrayCode =new JSONArray();
					// With no stored code array, codelibery stays an empty list rather than null.
					if (!RemoteUtils.isEmpty(tmpElectrical.getControlCodeArray())) {
						jsonArrayCode = JsonUtils.getArray(tmpElectrical.getControlCodeArray());
					}
					List<Integer> codeLiberyList = new ArrayList<Integer>();
					if (jsonArrayCode!=null && jsonArrayCode.length()>0) {
						for (int i = 0; i < jsonArrayCode.length(); i++) {
							// Each element goes through toString, so both 12 and "12" parse. A
							// non-integer element like 1.5 throws and aborts the export.
							codeLiberyList.add(Integer.parseInt(jsonArrayCode.get(i).toString()));
						}
					}
					x2ApplianceVo.setCodelibery(codeLiberyList);
					x2ApplianceVo.setDevicetype(tmpElectrical.getElectricalType());
					x2ApplianceVo.setMajortype(tmpElectrical.getMajortype());
					x2ApplianceVo.setName(tmpElectrical.getElectricalName());
					x2ApplianceVo.setNuid(tmpElectrical.getNuid());
					x2ApplianceVo.setControlmodeid(tmpElectrical.getControlmodeid());
					x2ApplianceVo.setProductorid(tmpElectrical.getProductorId());
					x2ApplianceVo.setCodeindex(tmpElectrical.getCodeindex());
					x2ApplianceVo.setApplianceuuid(tmpElectrical.getApplianceuuid());

					//set electricaluuId association scene
					List<AssoScenceItemEntity> listAssoScenceItemEntity=AssoScenceItemDaoImpl.getInstance().findAssoScenceItemEntity(tmpElectrical.getElectricaluuId(), account);
					// The scene list is converted for every appliance, even when it is empty.
					List<X2AssoSceneVo> listX2AssoSceneVo=convertAssoScenItem2Vo(listAssoScenceItemEntity);
					x2ApplianceVo.setAssociationscenelist(listX2AssoSceneVo);
					
					List<X2TimingVo> listX2TimingVo =new ArrayList<X2TimingVo>();
					List<TimingEntity> listTimingEntity= TimingEntityDaoImpl.getInstance().findListByelectricaluuId(tmpElectrical.getElectricaluuId(), account);
					for (TimingEntity tmpTimingEntity : listTimingEntity) {
						X2TimingVo x2TimingVo = new X2TimingVo();
						//set description Timing describe
						x2TimingVo.setDescription(tmpTimingEntity.getJosnDataArray());
						//set infraredCode 
						String[] splitRicodeComm = tmpTimingEntity.getRiCodeArray().split("\\|");
						// The code string holds JSON arrays joined by "|". They are flattened in
						// order into one list, so "[1,2]|[3]" gives [1,2,3]. An empty segment
						// counts as "[]". A null string throws here and ends the export at the
						// catch below.
						List<Integer> ricodecommandsList =new ArrayList<Integer>();
						if (splitRicodeComm!=null && splitRicodeComm.length>=1) {
							for (int loop = 0; loop < splitRicodeComm.length; loop++) {
								JSONArray ricodecommandArrayCode =new JSONArray();
								ricodecommandArrayCode = JsonUtils.getArray(RemoteUtils.isEmpty(splitRicodeComm[loop])?"[]":splitRicodeComm[loop]);
								if (ricodecommandArrayCode!=null && ricodecommandArrayCode.length()>0) {
									for (int x = 0; x < ricodecommandArrayCode.length(); x++) {
										ricodecommandsList.add(Integer.parseInt(ricodecommandArrayCode.get(x).toString()));
									}
								}
							}
						}
						x2TimingVo.setInfraredcode(ricodecommandsList);
						//set time 
						x2TimingVo.setTime(tmpTimingEntity.getRunTime());
						//set valid state 
						x2TimingVo.setValid(tmpTimingEntity.getState());
						//set weekday 
						x2TimingVo.setWeekday(tmpTimingEntity.getLoopRule());
						
						//set zwave commend
						String[] splitZwarecodeComm = tmpTimingEntity.getZwavecommand().split("\\|");
						// Same "|"-joined JSON array format as the infrared code, flattened into
						// one list.
						List<Integer> zwarecommandsList =new ArrayList<Integer>();
						if (splitZwarecodeComm!=null && splitZwarecodeComm.length>=1) {
							for (int loop = 0; loop < splitZwarecodeComm.length; loop++) {
								JSONArray zwarecommandArrayCode =new JSONArray();
								zwarecommandArrayCode = JsonUtils.getArray(RemoteUtils.isEmpty(splitZwarecodeComm[loop])?"[]":splitZwarecodeComm[loop]);;
								if (zwarecommandArrayCode!=null && zwarecommandArrayCode.length()>0) {
									for (int x = 0; x < zwarecommandArrayCode.length(); x++) {
										zwarecommandsList.add(Integer.parseInt(zwarecommandArrayCode.get(x).toString()));
									}
								}
							}
						}
						x2TimingVo.setZwavecommand(zwarecommandsList);
						listX2TimingVo.add(x2TimingVo);
					}
					x2ApplianceVo.setTimer(listX2TimingVo);
					appliancelist.add(x2ApplianceVo);
				}
				x2RemoteVo.setAppliancelist(appliancelist);
				x2RemoteVoList.add(x2RemoteVo);
			}
		} catch (Exception e) {
			// A remote is added only once all its appliances are built, so a failure drops the
			// remote in progress and every later one.
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return x2RemoteVoList;
	}
}
