package com.torretix.main.dao;

import android.util.Log;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.pojo.ElectricalGroupVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RepearterDaoImpl {

	 /**
	  * Room items are deleted before rooms. The two deletes run separately, so if the room delete
	  * throws, the items are already gone and false is returned.
	  */
	 public boolean deleteAllRoomEntity( String userAccount){
		 boolean isSuc=true;
			try {
				DeleteBuilder<RoomItemEntity, String> deleteBuilder=DatabaseHelper.getInstance().getRoomItemEntityDao().deleteBuilder();
				Where<RoomItemEntity, String> where=deleteBuilder.where();
				where.eq("userAccount", userAccount);
				DatabaseHelper.getInstance().getRoomItemEntityDao().delete(deleteBuilder.prepare());
		
				DeleteBuilder<RoomEntity, String> roomdeleteBuilder=DatabaseHelper.getInstance().getRoomEntityDao().deleteBuilder();
				Where<RoomEntity, String> roomwhere=roomdeleteBuilder.where();
				roomwhere.eq("userAccount", userAccount);
				DatabaseHelper.getInstance().getRoomEntityDao().delete(roomdeleteBuilder.prepare());
				} catch (Exception e) {
					LogUtil.e(Log.getStackTraceString(e));
					isSuc=false;
				}
			return isSuc;
		}
	 	 
	/**
	 * Maps one room's items to list entries with optFlag 0 and an empty control id. Returns an
	 * empty list, never null, when there are no items or an error occurs.
	 */
	public List<ElectricalGroupVo> findRoomEntiyItemListByAccoutAll(String userAccount,String roomid){
		List<ElectricalGroupVo>  listAllElectricalGroupVo = new ArrayList<ElectricalGroupVo>();
		try {					
			List<RoomItemEntity> listRoomItemEntity = RoomEntityDaoImpl.getInstance().findRoomEntiyItemListByAccoutAll(userAccount,roomid);
			if(listRoomItemEntity!=null&&listRoomItemEntity.size()>0){
				for(RoomItemEntity tmpRoomItemEntity:listRoomItemEntity){
					ElectricalGroupVo tmpElectricalGroupVo = new ElectricalGroupVo();
					tmpElectricalGroupVo.setId(tmpRoomItemEntity.getApplianceid());
					tmpElectricalGroupVo.setUserAccount(tmpRoomItemEntity.getUserAccount());
					tmpElectricalGroupVo.setOwnerAccount(tmpRoomItemEntity.getPhonenumber());
					tmpElectricalGroupVo.setOptFlag(0);
					tmpElectricalGroupVo.setControluuId("");
					tmpElectricalGroupVo.setElectricalType(tmpRoomItemEntity.getDevicetype());
					tmpElectricalGroupVo.setMajortype(tmpRoomItemEntity.getMajortype());
					tmpElectricalGroupVo.setName(tmpRoomItemEntity.getName());
					tmpElectricalGroupVo.setNuid(tmpRoomItemEntity.getNuid());
					
					Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid((tmpRoomItemEntity.getDeviceid()), userAccount);
					// Repeater state is set only when a non-empty repeater is found. Otherwise the
					// entry keeps its default state.
					if(tmpRepeater!=null&&!tmpRepeater.isEmptyRepeater()){
						tmpElectricalGroupVo.setRepeaterState(tmpRepeater.getStatus());
					}
					
					tmpElectricalGroupVo.setRepeateruuId(tmpRoomItemEntity.getDeviceid());
					listAllElectricalGroupVo.add(tmpElectricalGroupVo);					
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return listAllElectricalGroupVo;
	}
	 	 
	/**
	 * Builds the main list: one entry per room (optFlag 2) first, then one entry per appliance not
	 * placed in any room (optFlag 0). Rooms and appliances are read for the stored user name.
	 * userAccount is used only for repeater lookups. Returns null if anything throws.
	 */
	public List<ElectricalGroupVo> findElectricalVoListByAccout(String userAccount){
		List<ElectricalGroupVo>  listAllElectricalGroupVo = new ArrayList<ElectricalGroupVo>();
		List<ElectricalGroupVo> list=null;
		try {
			listAllElectricalGroupVo = new ArrayList<ElectricalGroupVo>();
			List<RoomItemEntity> listRoomItemEntity = null;
			List<Electrical> listElectrical = ElectricalDaoImpl.getInstance().findListByAccout(SharedPreferencesUtils.getInstance().getUserName());
			List<RoomEntity> listRoomEntity = RoomEntityDaoImpl.getInstance().findRoomListByAccount(SharedPreferencesUtils.getInstance().getUserName());
			// Room items are loaded only when rooms exist. With no rooms the list stays null, so
			// every appliance is shown on its own.
			if(listRoomEntity!=null&&listRoomEntity.size()>0){
				listRoomItemEntity = RoomEntityDaoImpl.getInstance().findRoomItemListByAccount(SharedPreferencesUtils.getInstance().getUserName());			
				for(RoomEntity roomEntity:listRoomEntity){
					ElectricalGroupVo tmpElectricalGroupVo = new ElectricalGroupVo();
					tmpElectricalGroupVo.setName(roomEntity.getName());
					tmpElectricalGroupVo.setOptFlag(2);
                    tmpElectricalGroupVo.setOwnerAccount(roomEntity.getPhonenumber());
					tmpElectricalGroupVo.setUserAccount(roomEntity.getUserAccount());
                    tmpElectricalGroupVo.setId(roomEntity.getRoomId());
                  
                    int roomState=getRoomStateFrom(listRoomItemEntity, roomEntity.getRoomId());
                    LogUtil.e("roomState = "+roomState+" "+roomEntity.getName());
					tmpElectricalGroupVo.setRepeaterState(roomState);
					

                       LinkedList<String> iconList=getIconListFrom(listRoomItemEntity, roomEntity.getRoomId());
					
					tmpElectricalGroupVo.setIconUriList(iconList);
					listAllElectricalGroupVo.add(tmpElectricalGroupVo);					
				}
			}
			
			if(listElectrical!=null&&listElectrical.size()>0){
				for(Electrical tmpElectrical:listElectrical){
					if(isNotInRoom(tmpElectrical,listRoomItemEntity)){
						ElectricalGroupVo tmpElectricalGroupVo = new ElectricalGroupVo();
						tmpElectricalGroupVo.setId(tmpElectrical.getElectricaluuId());
						tmpElectricalGroupVo.setUserAccount(tmpElectrical.getUserAccount());
						tmpElectricalGroupVo.setOwnerAccount(tmpElectrical.getOwnerAccount());
						tmpElectricalGroupVo.setOptFlag(0);
						tmpElectricalGroupVo.setControluuId(tmpElectrical.getControluuId());
						tmpElectricalGroupVo.setElectricalType(tmpElectrical.getElectricalType());
						tmpElectricalGroupVo.setMajortype(tmpElectrical.getMajortype());
						tmpElectricalGroupVo.setName(tmpElectrical.getElectricalName());
						tmpElectricalGroupVo.setNuid(tmpElectrical.getNuid());
						
						Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid((tmpElectrical.getRepeateruuId()), userAccount);
						if(tmpRepeater!=null&&!tmpRepeater.isEmptyRepeater()){
							// The live repeater status overwrites the appliance's in-memory state.
							// Without a usable repeater, the appliance keeps its stored state.
							tmpElectrical.setRepeaterState(tmpRepeater.getStatus());
						}
						tmpElectricalGroupVo.setRepeaterState(tmpElectrical.getRepeaterState());
						tmpElectricalGroupVo.setRepeateruuId(tmpElectrical.getRepeateruuId());
						listAllElectricalGroupVo.add(tmpElectricalGroupVo);		
					}				
				}
			}
			// The result is assigned only after every step succeeds, so a failure returns null
			// rather than a partial list.
			list=listAllElectricalGroupVo;
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return list;
	}
	
	/**
	 * Rolls a room up to one state: 1 when nothing is wrong, -1 as soon as any item in the room
	 * fails a check. A room with no items, or items with no status record, stays 1. Exceptions are
	 * logged and the state reached so far is returned.
	 */
	private int getRoomStateFrom(List<RoomItemEntity> listRoomItemEntity, String roomId){
		int state=1;
		try {
			if(listRoomItemEntity!=null&&roomId!=null)
			{
				for(RoomItemEntity roomItem:listRoomItemEntity){
					if(roomItem.getRoomId().equals(roomId))
					{
						
						Repeater tmpRepeater =RepearterDaoImpl.getInstance().findRepeaterByUUid((roomItem.getDeviceid()), SharedPreferencesUtils.getInstance().getUserName());
						LogUtil.e("tmpRepeater>>>"+tmpRepeater);
						// A missing, empty or offline repeater returns at once. Appliance faults
						// below use break, which also leaves the item loop, so both paths end with
						// -1.
						if(tmpRepeater==null||tmpRepeater.isEmptyRepeater())
						{
							state=-1;
							return state;
						}
						
						if(tmpRepeater.getStatus()==0)
						{
							//网关掉线
							state=-1;
							return state;
						} 
						com.torretix.main.domain.Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), roomItem.getDeviceid(),roomItem.getDevicetype(), roomItem.getNuid());
						LogUtil.e("XXXtmpAppliancestatus" + "=" +tmpAppliancestatus);
						// Items without a stored status record are skipped and never mark the room
						// as faulty.
						if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
							  
							if( tmpAppliancestatus.getStatus()==-1){
								state=-1;
								break;
										
							}
							if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4) ){
								 if(tmpAppliancestatus.getStatus()==251 ){
									//低电
									state=-1;
									break;
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5) ){
								 // Door locks also treat 300 and 301 as faults, besides 251.
								 if(tmpAppliancestatus.getStatus()==251 ||tmpAppliancestatus.getStatus()==300 || tmpAppliancestatus.getStatus()==301){
									//低电
									state=-1;
									break;
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6) ){ 
								if(tmpAppliancestatus.getStatus()==251 ){
									//低电
									state=-1;
									break;
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_smoke_key1) ){
								if(tmpAppliancestatus.getStatus()==251 ){
									//低电
									state=-1;
									break;
								}
								if(tmpAppliancestatus.getStatus()!=0 ){
									 //有异常
									state=-1;
									break;
								}								 
							}
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_leakage_key2) ){
								 	if(tmpAppliancestatus.getStatus()==251 ){
									
										//低电
										state=-1;
										break;
									}
									if(tmpAppliancestatus.getStatus()!=0 ){
									
									 //有异常
										state=-1;
										break;
									}
								 
							 }
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_gas_key3) ){
								 if(tmpAppliancestatus.getStatus()==251 ){
									//低电
									state=-1;
									break;
								}
								if(tmpAppliancestatus.getStatus()!=0 ){
								
								 //有异常
									state=-1;
									break;
								}
								 
							 }
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_alarmer_key10) ){
								 if(tmpAppliancestatus.getStatus()==251 ){
									//低电
									state=-1;
									break;
								}
								 
								if(tmpAppliancestatus.getStatus()!=0 ){
									
									 //有异常
										state=-1;
										break;
									}
								 
								
								
							 }
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.deviceType_zwave_sos_key16) ){
								 
								if(tmpAppliancestatus.getStatus()==251 ){
									//低电
									state=-1;
									break;
								}
								
								// SOS buttons accept 0, 1 and 2 as normal. Any other value marks
								// the room.
								if(tmpAppliancestatus.getStatus()!=0 && tmpAppliancestatus.getStatus()!=1&&tmpAppliancestatus.getStatus()!=2){
									 //有异常
									state=-1;
									break;
								}
								
							 }							
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.deviceType_zwave_watermeter_key15) ){
								 
									if(tmpAppliancestatus.getStatus()==251 ){
										//低电
										state=-1;
										break;
									}									
									// Water meters accept 0 and 255 as normal.
									if(tmpAppliancestatus.getStatus()!=0 && tmpAppliancestatus.getStatus()!=255){
										 //有异常
										state=-1;
										break;
									}
									
								 }
							else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_camera_key1) ){
								
								
							}
							// Only door locks skip the enable-status check. Every other type,
							// including types not listed here, marks the room when enablestatus is
							// 1.
							boolean isZwareOpt=false;
							 if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5) ){
								 isZwareOpt=true;					
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_smoke_key1) ){
								isZwareOpt=false;									 
							}
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_leakage_key2) ){
								 isZwareOpt=false;								 
							 }
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_gas_key3) ){								
								 isZwareOpt=false;							 
							 }
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4) ){
								 isZwareOpt=false;
							 }
							 else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_mobile_key6) ){																
								 isZwareOpt=false;
								 
							 }
							if(!isZwareOpt){
								if(tmpAppliancestatus.getEnablestatus()==1){
									state=-1;
									break;
								}
							}
							 
						}
						 
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		
		return state;
	}
	
	/**
	 * Returns null when either argument is null. Otherwise it returns one icon per matching item,
	 * in item order, which may be an empty list.
	 */
	private LinkedList<String> getIconListFrom(List<RoomItemEntity> listRoomItemEntity,String roomId)
	{
		LinkedList<String> iconList=null;
		try {
			if(listRoomItemEntity!=null&&roomId!=null){
				iconList=new LinkedList<String>();
				for(RoomItemEntity roomItem:listRoomItemEntity){
					if(roomItem.getRoomId().equals(roomId))
					{
						iconList.add(getIconFromType(roomItem.getMajortype(), roomItem.getDevicetype()));
					}
				}				
			}
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		
		
		return iconList;
	}
	
	/**
	 * Major type is compared case-sensitively ("infrared", "zWave", "camera"). Null arguments or
	 * any unmatched pair fall back to the default icon.
	 */
	private String getIconFromType(String major,String type)
	{
		String iconUri= "drawable://2130837854";
		if(major!=null&&type!=null)
		{
			if("infrared".equals(major)&&IRemoteConstant.derviceType_ac_key.equals(type))
			{
				iconUri= "drawable://2130837853";
			}else if("infrared".equals(major)&&IRemoteConstant.derviceType_tv_key.equals(type))
			{
				iconUri= "drawable://2130837872";
			}else if("infrared".equals(major)&&IRemoteConstant.derviceType_stb_key.equals(type))
			{
				iconUri= "drawable://2130837854";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_smoke_key1.equals(type))
			{
				iconUri= "drawable://2130837865";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_leakage_key2.equals(type))
			{
				iconUri= "drawable://2130837861";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_gas_key3.equals(type))
			{
				iconUri= "drawable://2130837859";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_magnetometer_key4.equals(type))
			{
				iconUri= "drawable://2130837863";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_doorlock_key5.equals(type))
			{
				iconUri= "drawable://2130837862";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_mobile_key6.equals(type))
			{
				iconUri= "drawable://2130837864";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_switch_key7.equals(type))
			{
				iconUri= "drawable://2130837868";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_switch_key8.equals(type))
			{
				iconUri= "drawable://2130837869";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_switch_key9.equals(type))
			{
				iconUri= "drawable://2130837870";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_alarmer_key10.equals(type))
			{
				iconUri= "drawable://2130837855";
			}else if("zWave".equals(major)&&IRemoteConstant.derviceType_socket_key11.equals(type))
			{
				iconUri= "drawable://2130837866";
			}else if("zWave".equals(major)&&IRemoteConstant.deviceType_socket_key12.equals(type))
			{
				iconUri= "drawable://2130837860";
			}else if("zWave".equals(major)&&IRemoteConstant.deviceType_wincurtain_key13.equals(type))
			{
				iconUri= "drawable://2130837857";
			}else if("zWave".equals(major)&&IRemoteConstant.deviceType_zwave_air_key14.equals(type))
			{
				iconUri= "drawable://2130837853";
			}else if("zWave".equals(major)&&IRemoteConstant.deviceType_zwave_watermeter_key15.equals(type))
			{
				iconUri= "drawable://2130837873";
			}else if("zWave".equals(major)&&IRemoteConstant.deviceType_zwave_sos_key16.equals(type))
			{
				iconUri= "drawable://2130837867";
			}else if("camera".equals(major)&&IRemoteConstant.derviceType_camera_key1.equals(type))
			{
				iconUri= "drawable://2130837856";
			}
		}
		return iconUri;
	}
	
	/**
	 * An appliance counts as placed in a room only when nuid, appliance id, repeater id, device
	 * type and major type all match one room item. Null or empty room items mean every appliance
	 * is treated as not in a room.
	 */
	private boolean isNotInRoom(Electrical tmpElectrical,List<RoomItemEntity> listRoomItemEntity )
	{
		boolean isNotInRoom=true;
		 
		if(tmpElectrical!=null&&listRoomItemEntity!=null&&listRoomItemEntity.size()>0)
	    for(RoomItemEntity roomItemEntity:listRoomItemEntity){
			if(roomItemEntity.getNuid()==tmpElectrical.getNuid()&&roomItemEntity.getApplianceid().equals(tmpElectrical.getElectricaluuId())&&roomItemEntity.getDeviceid().equals(tmpElectrical.getRepeateruuId())&&roomItemEntity.getDevicetype().equals( tmpElectrical.getElectricalType())&&roomItemEntity.getMajortype().equals(tmpElectrical.getMajortype())
			)
			{					
				isNotInRoom=false;
				break;
			}
		 }
		return isNotInRoom;
	}
}
