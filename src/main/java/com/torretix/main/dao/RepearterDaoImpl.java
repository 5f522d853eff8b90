/*
 * Reads, writes and deletes repeater rows through ORMLite, and assembles the X2 value objects:
 * remotes with their appliances and timers, scenes, linked-scene groups, rooms and appliance
 * groups. It draws on DatabaseHelper's DAOs and on the other DAO singletons. Lookups hand back the
 * shared emptyRepeater or emptyRepeaterList instead of null, and callers here test for them with
 * isEmptyRepeater() or by size. Code lists are stored as '|'-joined JSON integer arrays and are
 * split, parsed and concatenated into Integer lists. Deleting a repeater clears its timings,
 * scenes, linked-scene items, rooms and appliances first and the repeater row last. Several
 * lookups use the user name held in SharedPreferencesUtils rather than an account argument, so
 * their results depend on who is logged in.
 */
package com.torretix.main.dao;

import android.util.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.RoomEntity;
import com.torretix.main.domain.RoomItemEntity;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.pojo.ElectricalGroupVo;
import com.torretix.main.pojo.X2ApplianceVo;
import com.torretix.main.pojo.X2AssoSceneVo;
import com.torretix.main.pojo.X2CommandVo;
import com.torretix.main.pojo.X2RemoteIpVo;
import com.torretix.main.pojo.X2RemoteVo;
import com.torretix.main.pojo.X2RoomItemVo;
import com.torretix.main.pojo.X2RoomVo;
import com.torretix.main.pojo.X2SceneVo;
import com.torretix.main.pojo.X2TimeZoneVo;
import com.torretix.main.pojo.X2TimingVo;
import com.torretix.main.tlv.SystemConfigTLV;
import com.torretix.main.tlv.TimeZoneTLV;
import com.torretix.main.tlv.TimingOfOperationTLV;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * DAO for repeater (controller) rows. Most public methods are synchronized on this instance.
 * Failures are logged and reported as false, null or an empty list rather than thrown, except in
 * getSystemConfigTLVForWrite.
 * <p>
 * Builds the grouped scene command objects from stored linked-scene items. Each appliance is read
 * back through ElectricalDaoImpl under the user name held in SharedPreferencesUtils.
 */
public class RepearterDaoImpl {
	/**
	 * Created on the first getInstance() call and shared by every caller afterwards. Because all
	 * synchronized methods of the class lock this one object, they run one at a time even when
	 * called from different threads.
	 */
	private static RepearterDaoImpl repearterDaoImpl =null;
	
	/**
	 * Private so that the only instance comes from getInstance().
	 */
	private RepearterDaoImpl(){
	}
	// 查询结果为null时返回的空对象，防止空指针问题
	private static List<Repeater> emptyRepeaterList = new ArrayList<Repeater>();
	/**
	 * Together with emptyRepeaterList, this is the sentinel the finders return instead of null
	 * when nothing matches or the query fails. Callers in this class tell it apart with
	 * isEmptyRepeater() or by list size. Every caller receives the same two objects, so callers
	 * must not add to the list or change the sentinel's fields, or later empty answers would carry
	 * those changes.
	 */
	private static Repeater emptyRepeater = new Repeater(true);
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RepearterDaoImpl getInstance(){
		if (repearterDaoImpl==null) {
			repearterDaoImpl=new RepearterDaoImpl();
		}
		return repearterDaoImpl;
	}
	
	/**
	 * Builds one X2RemoteVo per repeater whose userAccount and ownerAccount both equal account, so
	 * repeaters shared from other owners are left out. Each remote carries its time zone and its
	 * appliances. Each appliance carries its code library, its linked-scene groups and its timers.
	 * A single try covers the whole build: any exception ends every loop, and the method returns
	 * only the remotes finished before it, never null.
	 */
	public  synchronized List<X2RemoteVo> findAllRemoteInfoByAccountX2(String account){
		// Created before the try so it is returned, possibly partly filled, even when the build
		// stops with an exception.
		List<X2RemoteVo> x2RemoteVoList = new ArrayList<X2RemoteVo>();
		try {
			// findRepeaterByAccount(account, account) returns the shared empty list on no rows or
			// on an SQL error, so the loop then runs zero times and the result is empty.
			List<Repeater> listRepeater=getInstance().findRepeaterByAccount(account,account);
			LogUtil.e("=====listRepeater.size:"+listRepeater.size());
			for (Repeater tmpRepeater : listRepeater) {
				X2RemoteVo x2RemoteVo =new X2RemoteVo();
				x2RemoteVo.setName(tmpRepeater.getRepeaterName());
				// deviceid is the repeater UUID, and the same value keys the appliance lookup
				// below.
				x2RemoteVo.setDeviceid(tmpRepeater.getRepeateruuId());
				x2RemoteVo.setPhonenumber(account);
				
				// The zone id and zone text are copied exactly as stored, with no default filled
				// in; getSystemConfigTLVForWrite instead falls back to 8 and the system zone name
				// when they are blank.
				X2TimeZoneVo x2TimeZoneVo=new X2TimeZoneVo();
				x2TimeZoneVo.setZoneid(tmpRepeater.getRepeaterZoneId());
				x2TimeZoneVo.setZonetext(tmpRepeater.getRepeaterZoneText());
				x2RemoteVo.setTimezone(x2TimeZoneVo);
				
				// Appliances are read by this repeater's UUID under account and are emitted in the
				// order that lookup returns.
				List<Electrical> listElectrical=ElectricalDaoImpl.getInstance().findElectricalByRepeaterUuId(tmpRepeater.getRepeateruuId(),account);
				List<X2ApplianceVo> appliancelist =new ArrayList<X2ApplianceVo>(); 
				for (Electrical tmpElectrical : listElectrical) {
					X2ApplianceVo x2ApplianceVo = new X2ApplianceVo();
					x2ApplianceVo.setApplianceid(tmpElectrical.getElectricaluuId());
					//set codeid control code
					x2ApplianceVo.setCodeid(tmpElectrical.getControluuId());
					// Starts as an empty array so that a blank controlCodeArray yields an empty
					// codelibery list rather than a missing one. The null check below covers
					// whatever JsonUtils.getArray hands back.
					JSONArray jsonArrayCode =new JSONArray();
					if (!RemoteUtils.isEmpty(tmpElectrical.getControlCodeArray())) {
						jsonArrayCode = JsonUtils.getArray(tmpElectrical.getControlCodeArray());
					}
					List<Integer> codeLiberyList = new ArrayList<Integer>();
					if (jsonArrayCode!=null && jsonArrayCode.length()>0) {
						for (int i = 0; i < jsonArrayCode.length(); i++) {
							// Each element is turned into text before parseInt, so a number 12 and
							// a string "12" both give 12. A fractional or non-numeric element
							// throws NumberFormatException, and the outer catch then ends the
							// whole build.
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
					// The appliance's linked-scene items are regrouped by channel and status into
					// at most fourteen groups; see convertAssoScenItem2Vo.
					List<X2AssoSceneVo> listX2AssoSceneVo=convertAssoScenItem2Vo(listAssoScenceItemEntity);
					x2ApplianceVo.setAssociationscenelist(listX2AssoSceneVo);
					
					// Timers are read per appliance UUID under account, and each one becomes one
					// X2TimingVo in the order returned.
					List<X2TimingVo> listX2TimingVo =new ArrayList<X2TimingVo>();
					List<TimingEntity> listTimingEntity= TimingEntityDaoImpl.getInstance().findListByelectricaluuId(tmpElectrical.getElectricaluuId(), account);
					for (TimingEntity tmpTimingEntity : listTimingEntity) {
						X2TimingVo x2TimingVo = new X2TimingVo();
						//set description Timing describe
						x2TimingVo.setDescription(tmpTimingEntity.getJosnDataArray());
						//set infraredCode 
						String[] splitRicodeComm = tmpTimingEntity.getRiCodeArray().split("\\|");
						// riCodeArray holds '|'-separated JSON arrays; every segment is parsed and
						// all its numbers are appended in order. Example: "[1,2]|[3]" splits into
						// "[1,2]" and "[3]" and gives [1,2,3]. A null riCodeArray throws at split
						// and ends the whole build.
						List<Integer> ricodecommandsList =new ArrayList<Integer>();
						// split never returns null. A non-empty string without '|' comes back as
						// one segment, and trailing empty segments are dropped, so "[1]|" is one
						// segment. A string made only of '|' gives zero segments and an empty
						// list.
						if (splitRicodeComm!=null && splitRicodeComm.length>=1) {
							for (int loop = 0; loop < splitRicodeComm.length; loop++) {
								JSONArray ricodecommandArrayCode =new JSONArray();
								// An empty segment is replaced by "[]", as in the middle of
								// "[1]||[2]", so it adds nothing instead of failing to parse; that
								// example gives [1,2].
								ricodecommandArrayCode = JsonUtils.getArray(RemoteUtils.isEmpty(splitRicodeComm[loop])?"[]":splitRicodeComm[loop]);
								if (ricodecommandArrayCode!=null && ricodecommandArrayCode.length()>0) {
									for (int x = 0; x < ricodecommandArrayCode.length(); x++) {
										ricodecommandsList.add(Integer.parseInt(ricodecommandArrayCode.get(x).toString()));
									}
								}
							}
						}
						// The timer's infrared code is the flattened list, so the boundaries
						// between the stored segments are not kept.
						x2TimingVo.setInfraredcode(ricodecommandsList);
						//set time 
						x2TimingVo.setTime(tmpTimingEntity.getRunTime());
						//set valid state 
						x2TimingVo.setValid(tmpTimingEntity.getState());
						//set weekday 
						x2TimingVo.setWeekday(tmpTimingEntity.getLoopRule());
						
						//set zwave commend
						String[] splitZwarecodeComm = tmpTimingEntity.getZwavecommand().split("\\|");
						// Z-Wave commands follow the same split-and-concatenate rule as the
						// infrared codes above. Example: "[5]|[6,7]" gives [5,6,7]. A null
						// zwavecommand throws at split and ends the build.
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
						// Timers keep the order returned by findListByelectricaluuId.
						listX2TimingVo.add(x2TimingVo);
					}
					x2ApplianceVo.setTimer(listX2TimingVo);
					// An appliance is added only after its scenes and timers are built, so a
					// failure on any timer drops that appliance and everything after it.
					appliancelist.add(x2ApplianceVo);
				}
				x2RemoteVo.setAppliancelist(appliancelist);
				// A remote is added only after all of its appliances are built, so a failure
				// part-way leaves that remote out of the result.
				x2RemoteVoList.add(x2RemoteVo);
			}
		} catch (Exception e) {
			// Logged and swallowed, so callers never see the exception; they only get a shorter
			// list.
			Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return x2RemoteVoList;
	}

    /**
     * 关联情景项转化vo对象
     */
    private List<X2AssoSceneVo> convertAssoScenItem2Vo(
            List<AssoScenceItemEntity> listAssoScenceItemEntity){
        // Splits the linked-scene items into fourteen fixed (channel, status) groups, in this
        // order: channel 0 with status 0, 255, 2, 1 and 99; channel 1 with 0, 255, 1, 2 and 99;
        // channel 2 with 0 and 255; channel 3 with 0 and 255. Items with any other pair are not
        // returned. Each group becomes one X2AssoSceneVo whose commands keep the input order and
        // are numbered from 0.
        List<X2AssoSceneVo> listX2AssoSceneVo = new ArrayList<X2AssoSceneVo>();
        // x2AssoSceneVo, listX2CommandVo and index are reused by every group. Each group block
        // reassigns all three before its loop, so nothing carries over from the group before it.
        X2AssoSceneVo x2AssoSceneVo = null;
        List<X2CommandVo> listX2CommandVo = null;
        int index = 0;
        //通道0 状态0
        try{
            // Each group has its own try, so an exception such as a non-numeric sleepTime drops
            // only that group. A null or empty input skips every group, and the method returns an
            // empty list rather than null.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // A fresh group object for channel 0, status 0. It is attached to the result at
                // the end only if at least one command matched.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // The channel and status written here are the same pair the loop filters on, so
                // each returned group describes exactly the items it holds.
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only items with channel 0 and status 0 join this group. Every later group
                    // scans the whole input again, so the list is read fourteen times, and each
                    // item lands in at most one group.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        // applianceid is the linked appliance's UUID, which also keys the
                        // Electrical lookup further down.
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // sleepTime is stored as text. parseInt throws on null, blank or
                        // non-numeric values, and the catch then discards this whole group,
                        // including commands already built.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        // The elecOpeator text is passed through unchanged as the command
                        // description.
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        // deviceid is copied from the item itself, whereas findAllSceneByAccountX2
                        // reads it from the appliance row.
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        // index counts commands within this group only and is increased after each
                        // add, so the first matching item gets 0 and the third gets 2.
                        x2CommandVo.setIndex(index);
                        // elecSendByte is parsed as a single JSON array with no '|' splitting. A
                        // blank value leaves the infrared list empty.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        // Example: elecSendByte "[38,0,120]" becomes [38,0,120]. Each element goes
                        // through toString and parseInt, so numbers and numeric strings are both
                        // accepted.
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The appliance is read under the user name held in
                        // SharedPreferencesUtils, not under an account argument. The row decides
                        // whether the Z-Wave text is parsed and, through its majortype, which code
                        // list the command keeps.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        // zwavecommandLiberyList carries a one-segment command and
                        // zwavecommandsLiberyList a multi-segment one. Both end up in the
                        // zwavecommand field, while zwavecommands is only ever set to null in this
                        // method.
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // The infrared list is set first. The branches below clear it when a
                        // Z-Wave command is parsed, and the majortype check after them makes the
                        // final choice.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Z-Wave parsing needs a non-blank zwavecommand on the item and an
                        // appliance row that is non-null and not empty. Without those, the item
                        // keeps its infrared list until the majortype check.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Appliances whose type is neither derviceType_switch_key8 nor
                            // derviceType_switch_key9 take this branch. The other branch gives the
                            // same lists and additionally sets zwavecommands to null.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment goes here. Example: "[5,6]" or "[5,6]|" (split drops
                                // trailing empty strings) both become [5,6].
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    // A segment that parses to an empty array still sets an empty
                                    // zwavecommand list and still clears the infrared list.
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    // Setting the Z-Wave list is paired with clearing the infrared
                                    // list, so a parsed command carries only Z-Wave codes from
                                    // here on.
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Two or more segments are concatenated in order into one
                                    // list: "[1,2]|[3]" gives [1,2,3]. Blank inner segments are
                                    // read as "[]" and add nothing.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    // The merged list goes into the same zwavecommand field as the
                                    // one-segment case, so callers cannot tell from the result how
                                    // many segments were stored.
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // For key8 and key9 switches the one-segment rule is the same;
                                // zwavecommands is set to null before zwavecommand is filled.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    // Clearing zwavecommands first keeps switch commands in the
                                    // single zwavecommand field, the same as the other branch.
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // The same concatenation as the other branch. Example:
                                    // "[2]|[3]|[4]" gives [2,3,4].
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    // As in the one-segment case, zwavecommands is cleared and the
                                    // merged list goes into zwavecommand.
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // For an appliance whose majortype is exactly "zWave" the infrared
                            // list is dropped. For any other majortype both Z-Wave fields are
                            // dropped. The comparison is case-sensitive.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        // Commands are added in input order, and index advances only for items
                        // that matched this group.
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // The group is attached only when it has at least one command, so no empty group
                // appears in associationscenelist. This also shifts the positions of the groups
                // that follow.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged and swallowed so that the remaining thirteen groups still run. This group's
            // partly filled command list is discarded.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态255
        try{
            // Second group: channel 0, status 255. Its try is separate from the first group's, so
            // a failure there does not stop this one.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // Status 255 is written to the group and used in the filter below. When it has
                // commands, this group sits right after the channel 0 status 0 group in the
                // result.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Example: items A(0,255), B(1,0) and C(0,255) give this group A with index 0
                    // and C with index 1. B goes to the channel 1 status 0 group.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A sleepTime of "500" gives a delay of 500. An empty string throws
                        // NumberFormatException, and the whole group is discarded, including items
                        // already converted.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // One appliance query runs per matching item, so a group of n items reads
                        // the database n times, even for repeated appliances.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // When the appliance is not found or is empty, the item keeps its infrared
                        // list and its Z-Wave text is ignored.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One-segment example: "[7]" gives zwavecommand [7] and clears the
                                // infrared list.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Multi-segment example: "[7]|[8,9]" gives [7,8,9], and the
                                    // split between segments is lost.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    // Clearing zwavecommands keeps switch commands to the single
                                    // zwavecommand field, as in the other branch.
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // The final choice by majortype, as in the first group: "zWave" keeps
                            // the Z-Wave fields, and any other value keeps only the infrared list.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Added only when it has one or more commands, so an empty status-255 group moves
                // every later group one place forward.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; processing continues with the channel 0 status 2 group.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态2
        try{
            // Third group: channel 0, status 2. Within channel 0, status 2 is emitted before
            // status 1.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // The status written here must stay equal to the one in the filter below, or the
                // group would describe items it does not hold.
                x2AssoSceneVo.setStatus(2);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only status 2 on channel 0 matches here. Each group tests a distinct pair,
                    // so an item can match at most one group.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 2){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Any text that parseInt accepts is passed through: "-1" gives -1.
                        // "3000000000" is outside the int range and throws, which drops the group.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // A blank elecSendByte leaves the infrared list empty rather than null,
                        // until the Z-Wave steps or the majortype check change it.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The non-null and isEmpty() checks below decide whether the Z-Wave text
                        // is parsed at all for this item.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // All types other than the key8 and key9 switches take this branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // Trailing separators are dropped by split, so "[4,5]|" counts as
                                // one segment and gives [4,5].
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Blank middle segments are read as "[]": "[4]||[5]" has three
                                    // segments and gives [4,5].
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // The key8/key9 branch gives the same lists, with zwavecommands
                                // cleared as well.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // For zWave appliances the infrared list is removed here, whatever the
                            // branches above set.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // An empty status-2 group is not added.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the next group is channel 0 status 1.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态1
        try{
            // Fourth group: channel 0, status 1.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // Status 1 is placed after status 2 for channel 0. Channel 1 uses the opposite
                // order.
                x2AssoSceneVo.setStatus(1);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Example: an item with channel 0 and status 1 lands here and nowhere else.
                    // One with channel 0 and status 3 lands in no group.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 1){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // parseInt does not trim, so a sleepTime with spaces such as " 10" throws
                        // and drops this group.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // elecSendByte is not split on '|' here; the whole value is handed to
                        // JsonUtils.getArray as one array.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The appliance is read again even if an earlier group already read the
                        // same one; this method keeps no cache.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // The infrared list stays on the command only if no Z-Wave text is parsed
                        // and the appliance's majortype is not "zWave".
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A zwavecommand made only of separators, such as "||", splits
                                // into zero segments and matches neither branch. The command then
                                // keeps its infrared list until the majortype check.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Each JSON element is converted with toString before
                                    // parseInt, so a string element "12" and a number 12 both give
                                    // 12.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // The key8/key9 branch, with the same one-segment and
                                // multi-segment rules as the other branch.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // The segment concatenation for switches, identical in result
                                    // to the non-switch branch.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // zWave appliances lose the infrared list here.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // The group is attached only when at least one status-1 item matched.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the next group is channel 0 status 99.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态99
        try{
            // Fifth and last channel 0 group: status 99.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // Status 99 ends the channel 0 sequence 0, 255, 2, 1, 99.
                x2AssoSceneVo.setStatus(99);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items on channel 0 with a status outside 0, 255, 2, 1 and 99 are not placed
                    // in any group and do not appear in the result.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 99){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A non-numeric sleepTime here loses only the status-99 group; the channel
                        // 0 groups already added stay in the result.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared code comes from the item's elecSendByte, not from the
                        // appliance row.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The lookup uses the logged-in user name, so the same items can convert
                        // differently under another login.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // The Z-Wave path needs all three conditions; a missing appliance row
                        // skips parsing even when the command text is present.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A one-segment command fills zwavecommand and clears the infrared
                                // list.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Segments are processed left to right, and their numbers are
                                    // appended in that order.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // Switches with the key8 or key9 type follow this branch.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // The multi-segment merge for switches; the result again goes
                                    // into zwavecommand.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // The infrared list is removed for zWave appliances.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // An empty status-99 group is not added.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged. The channel 1 groups follow.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态0
        try{
            // Sixth group: channel 1, status 0. Channel 1 uses the same five statuses as channel 0
            // but puts status 1 before status 2.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                // Channel 1 is written on the group, and the filter below matches it.
                x2AssoSceneVo.setChannelid(1);
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only channel 1 items with status 0 match. Example: an item (1,0) goes here,
                    // and an item (0,0) went to the first group.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // sleepTime parsing failures drop only this group; the five channel 0
                        // groups are unaffected.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // An empty elecSendByte gives an empty infrared list, which stays empty
                        // unless replaced.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // One database read per matching item, keyed by the item's appliance UUID
                        // and the logged-in user name.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // With a blank zwavecommand the item keeps the infrared list set just
                        // above.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment: "[3,1]" gives zwavecommand [3,1].
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Several segments: "[3,1]|[3,0]" gives [3,1,3,0].
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // The key8/key9 one-segment case, with zwavecommands cleared.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // The key8/key9 multi-segment case, also flattened into
                                    // zwavecommand.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // zWave appliances end with no infrared list.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // Attached only when at least one channel 1 status 0 item matched.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the next group is channel 1 status 255.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态255
        try{
            // Seventh group: channel 1, status 255.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Status 255 is written to the group, matching the filter below.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items (1,255) match here. Their index starts again from 0, independent of
                    // any other group.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // The delay is taken from the item text; a value like "2.5" is not an int
                        // and throws.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared list is built from elecSendByte before the appliance is
                        // looked up.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The result drives both the Z-Wave parsing and the majortype filter at
                        // the end of the item.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Parsing runs only when the item's zwavecommand is non-blank and the
                        // appliance row exists and is not empty.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One-segment case for non-switch types.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // The multi-segment merge for non-switch types.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // Switch types key8 and key9 take this branch.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // The multi-segment merge for switches.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // For zWave the infrared list is dropped.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // An empty group is skipped.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the next group is channel 1 status 1.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态1
        try{
            // Eighth group: channel 1, status 1. For channel 1, status 1 is emitted before status
            // 2.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Status 1 is written here, and the filter below matches it.
                x2AssoSceneVo.setStatus(1);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only (1,1) items match. An item (1,3) fits no group on channel 1 and is
                    // dropped.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 1){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A null sleepTime throws NumberFormatException and loses this group.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared code is parsed without splitting on '|'.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The appliance is fetched per item under the SharedPreferencesUtils user
                        // name.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // A missing appliance row leaves the Z-Wave text unused.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // Example: "[0]" becomes zwavecommand [0].
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Example: "[0]|[1]" becomes [0,1].
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // The key8/key9 single-segment case.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // The key8/key9 merge of several segments.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // Infrared is removed for zWave.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // The group is added only when it has commands.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the next group is channel 1 status 2.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态2
        try{
            // Ninth group: channel 1, status 2.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Status 2 is written to the group.
                x2AssoSceneVo.setStatus(2);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only (1,2) items match here.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 2){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // sleepTime is parsed as a base-10 int.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared list comes from elecSendByte.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The appliance row is read under the logged-in user name.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Z-Wave parsing requires text on the item and a real appliance row.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for non-switch types.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Several segments for non-switch types, concatenated in
                                    // order.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for key8/key9 switches.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Several segments for key8/key9 switches.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // zWave appliances keep only the Z-Wave fields.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // An empty channel 1 status 2 group is skipped.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the next group is channel 1 status 99.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态99
        try{
            // Tenth group: channel 1, status 99, the last channel 1 group.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Status 99 is written, matching the filter.
                x2AssoSceneVo.setStatus(99);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only (1,99) items match.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 99){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A bad sleepTime drops this group only.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // An empty elecSendByte gives an empty infrared list.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // One read per matching item.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // A blank zwavecommand keeps the infrared code.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for non-switch types.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for non-switch types.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for switches.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for switches.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // Infrared is dropped for zWave.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // Added only if non-empty.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged. Channels 2 and 3 follow with only statuses 0 and 255.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道2 状态0
        try{
            // Eleventh group: channel 2, status 0. Channels 2 and 3 have only statuses 0 and 255,
            // so channel 2 items with status 1, 2 or 99 are not returned.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                // Channel 2 is written on the group.
                x2AssoSceneVo.setChannelid(2);
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only (2,0) items match.
                    if (tmpvo.getChannelid() == 2
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // The delay is parsed from text, as in every group.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared list is parsed from elecSendByte.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The appliance is looked up under the logged-in user name.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Z-Wave parsing conditions, as in the other groups.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for non-switch types.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for non-switch types.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for switches.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for switches.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // zWave keeps only the Z-Wave fields.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // Added only if non-empty.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the next group is channel 2 status 255.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道2 状态255
        try{
            // Twelfth group: channel 2, status 255.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(2);
                // Status 255 is written.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only (2,255) items match.
                    if (tmpvo.getChannelid() == 2
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A non-numeric sleepTime drops the group.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared code is parsed from elecSendByte.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // Per-item appliance lookup.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // A blank zwavecommand or a missing appliance keeps the infrared code.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for non-switch types.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for non-switch types.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for switches.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for switches.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // Infrared is dropped for zWave.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // Added only if non-empty.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the channel 3 groups follow.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道3 状态0
        try{
            // Thirteenth group: channel 3, status 0.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                // Channel 3 is written on the group.
                x2AssoSceneVo.setChannelid(3);
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only (3,0) items match. Items on channel 4 or higher are never returned.
                    if (tmpvo.getChannelid() == 3
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // sleepTime is parsed with parseInt.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared list is parsed from elecSendByte.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The appliance is looked up under the logged-in user name.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Z-Wave conditions, as elsewhere.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for non-switch types.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for non-switch types.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for switches.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for switches.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // Infrared is dropped for zWave.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // Added only if non-empty.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the last group is channel 3 status 255.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道3 状态255
        try{
            // Fourteenth and last group: channel 3, status 255.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(3);
                // Status 255 is written.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Only (3,255) items match.
                    if (tmpvo.getChannelid() == 3
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A bad sleepTime drops this group.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        x2CommandVo.setIndex(index);
                        // The infrared code is parsed from elecSendByte.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // Per-item appliance lookup.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Z-Wave parsing requires text and a real appliance row.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for non-switch types.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for non-switch types.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One segment for switches.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // A merge for switches.
                                    for (int j = 0; j < zwavecommandArray.length; j++){
                                        JSONArray zwavecommandArrayCode = new JSONArray();
                                        zwavecommandArrayCode = JsonUtils
                                                .getArray(RemoteUtils.isEmpty(
                                                        zwavecommandArray[j])
                                                                ? "[]"
                                                                : zwavecommandArray[j]);
                                        if (zwavecommandArrayCode != null
                                                && zwavecommandArrayCode
                                                        .length() > 0){
                                            for (int k = 0; k < zwavecommandArrayCode
                                                    .length(); k++){
                                                zwavecommandsLiberyList.add(Integer
                                                        .parseInt(
                                                                zwavecommandArrayCode
                                                                        .get(
                                                                                k)
                                                                        .toString()));
                                            }
                                        }
                                    }
                                    x2CommandVo.setZwavecommands(null);
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }
                        }
                        //zWave电器去掉红外码，其它去掉zwave命令
                        if (tmpElectrical.getMajortype()
                                .equals("zWave")){
                            // Infrared is dropped for zWave.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // Added only if non-empty.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the method then returns whatever groups were built.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        // The groups appear in the fixed block order, each at most once, so the list holds between
        // zero and fourteen entries.
        return listX2AssoSceneVo;
    }

    /**
     * Builds one X2SceneVo per scene stored under account that still has at least one item whose
     * appliance sits on one of the user's own repeaters, meaning userAccount and ownerAccount both
     * equal account. Items for other appliances are dropped, and a scene left with none is not
     * returned. A single try covers everything, so an exception ends the build and returns only
     * the scenes finished before it.
     */
    public synchronized List<X2SceneVo> findAllSceneByAccountX2(String account) {
        List<X2SceneVo> x2SceneVoList = new ArrayList<X2SceneVo>();

        try {
            // Collects the appliance rows of every own repeater. It is used only to decide which
            // scene items belong to this user.
            List<Electrical> allListElectrical = new ArrayList<Electrical>();
            List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findRepeaterByAccount(account, account);
            for (Repeater tmpRepeater : listRepeater) {
                QueryBuilder<Electrical, String> elecQB = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
                // Appliances are matched by account and repeater UUID directly through the ORMLite
                // query builder rather than through ElectricalDaoImpl.
                elecQB.where().eq("userAccount", account).and().eq("repeateruuId", tmpRepeater.getRepeateruuId());

                List<Electrical> listElectrical = elecQB.query();

                if (listElectrical != null && listElectrical.size() > 0) {
                    allListElectrical.addAll(listElectrical);
                }

            }
            // 获取数据库中的场景组
            QueryBuilder<SceneEntity, String> sceneQB = DatabaseHelper.getInstance().getSceneEntityDao().queryBuilder();
            // All scenes of the account are read, whoever owns them; ownership is tested per item
            // below.
            sceneQB.where().eq("userAccount", account);
            List<SceneEntity> sceneEntityList = sceneQB.query();

            if (sceneEntityList != null && sceneEntityList.size() > 0) {
                for (SceneEntity tmpSceneEntity : sceneEntityList) {
                    // 获取场景的子项目
                    QueryBuilder<SceneItemEntity, String> scenItemQB = DatabaseHelper.getInstance().getSceneItemEntityDao().queryBuilder();
                    // Items are selected by account and scene id.
                    scenItemQB.where().eq("userAccount", account).and()
                            .eq("sceneId", tmpSceneEntity.getSceneId());
                    List<SceneItemEntity> listSceneItemEntityOfScene = scenItemQB.query();
                    // 过滤场景里面的场景项目是否属于本人
                    List<SceneItemEntity> mySceneItemEntity = new ArrayList<SceneItemEntity>();
                    if (listSceneItemEntityOfScene != null && listSceneItemEntityOfScene.size() > 0) {

                        // A linear check of each item against the collected appliances. With i
                        // items and a appliances, a scene costs up to i times a UUID comparisons.
                        for (SceneItemEntity xmpSceneItemEntity : listSceneItemEntityOfScene) {
                            boolean isSelf = false;// 默认非自己的情景项目
                            for (Electrical xmpElectrical : allListElectrical) {
                                if (xmpSceneItemEntity.getElectricaluuId()
                                        .equals(xmpElectrical.getElectricaluuId())) {
                                    isSelf = true;// 电器UUID相同，属于自己的情景项目
                                    break;
                                }
                            }
                            if (isSelf) {
                                mySceneItemEntity.add(xmpSceneItemEntity);
                            }
                        }

                    }

                    // A scene with no remaining items is omitted rather than sent with an empty
                    // command list.
                    if (mySceneItemEntity.size() > 0) {

                        X2SceneVo x2SceneVo = new X2SceneVo();
                        // The icon field is the stored scene resource id converted to text.
                        x2SceneVo.setIcon(String.valueOf(tmpSceneEntity.getSceneResId()));
                        x2SceneVo.setName(tmpSceneEntity.getSceneName());
                        x2SceneVo.setPhonenumber(account);
                        x2SceneVo.setSceneid(tmpSceneEntity.getSceneId());
                        List<X2CommandVo> listX2CommandVo = new ArrayList<X2CommandVo>();
                        // i numbers this scene's commands from 0, in item order.
                        int i = 0;
                        for (SceneItemEntity scenItem : mySceneItemEntity) {
                            X2CommandVo x2CommandVo = new X2CommandVo();
                            x2CommandVo.setApplianceid(scenItem.getElectricaluuId());
                            // sleepTime must be numeric text. A bad value throws and ends the
                            // whole build, not just this scene.
                            x2CommandVo.setDelay(Integer.parseInt(scenItem.getSleepTime()));
                            x2CommandVo.setDescription(scenItem.getElecOpeator());

                            // deviceid comes from the appliance row read under account, whereas
                            // convertAssoScenItem2Vo copies it from the item.
                            Electrical electricalXmp = ElectricalDaoImpl.getInstance()
                                    .findElectricalByUuId(scenItem.getElectricaluuId(), account);

                            x2CommandVo.setDeviceid(electricalXmp.getRepeateruuId());

                            x2CommandVo.setIndex(i);

                            // elecSendByte is parsed as one JSON array into the infrared list.
                            JSONArray jsonArrayCode = new JSONArray();
                            if (!RemoteUtils.isEmpty(scenItem.getElecSendByte())) {
                                jsonArrayCode = JsonUtils.getArray(scenItem.getElecSendByte());
                            }
                            List<Integer> codeLiberyList = new ArrayList<Integer>();
                            if (jsonArrayCode != null && jsonArrayCode.length() > 0) {
                                for (int loop = 0; loop < jsonArrayCode.length(); loop++) {
                                    codeLiberyList
                                            .add(Integer.parseInt(jsonArrayCode.get(loop).toString()));
                                }
                            }

                            // Unlike convertAssoScenItem2Vo, the infrared list is kept even when a
                            // Z-Wave command is set below, and majortype is never checked here.
                            x2CommandVo.setInfraredcode(codeLiberyList);

                            // Z-Wave parsing runs only when the item carries a command. The
                            // appliance is then read again, this time under the user name in
                            // SharedPreferencesUtils rather than account.
                            if (!RemoteUtils.isEmpty(scenItem.getZwavecommand())) {
                                // 根据UUID得到家用电器对象
                                Electrical tmpElectrical = ElectricalDaoImpl.getInstance()
                                        .findElectricalByUuId(scenItem.getElectricaluuId(),
                                                SharedPreferencesUtils.getInstance().getUserName());
                                // A missing or empty appliance row leaves the command with only
                                // its infrared list.
                                if (tmpElectrical != null && !tmpElectrical.isEmpty()) {
                                    // 判断电器类型是否为 key8 / key9 开关
                                    if (!tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key8)
                                            && !tmpElectrical.getElectricalType()
                                                    .equals(IRemoteConstant.derviceType_switch_key9)) {
                                        // Types other than the key8 and key9 switches put the
                                        // parsed command in zwavecommand and leave zwavecommands
                                        // unset.
                                        String[] splitZwareComm = scenItem.getZwavecommand()
                                                .split("\\|");
                                        // Single segment: "[9,1]" gives zwavecommand [9,1].
                                        if (splitZwareComm != null && splitZwareComm.length == 1) {
                                            // 单键的

                                            JSONArray zwavecommandArrayCode = new JSONArray();
                                            zwavecommandArrayCode = JsonUtils
                                                    .getArray(RemoteUtils.isEmpty(splitZwareComm[0])
                                                            ? "[]" : splitZwareComm[0]);
                                            List<Integer> codeLiberyList2 = new ArrayList<Integer>();
                                            if (zwavecommandArrayCode != null
                                                    && zwavecommandArrayCode.length() > 0) {
                                                for (int loop = 0; loop < zwavecommandArrayCode
                                                        .length(); loop++) {
                                                    codeLiberyList2.add(Integer.parseInt(
                                                            zwavecommandArrayCode.get(loop).toString()));
                                                }
                                            }

                                            x2CommandVo.setZwavecommand(codeLiberyList2);
                                        } else if (splitZwareComm != null && splitZwareComm.length >= 2) {
                                            // 双键的

                                            List<Integer> zwavecommandsList = new ArrayList<Integer>();

                                            // Two or more segments are merged: "[9,1]|[9,0]" gives
                                            // [9,1,9,0].
                                            for (int loop = 0; loop < splitZwareComm.length; loop++) {
                                                JSONArray zwavecommandArrayCode = new JSONArray();
                                                zwavecommandArrayCode = JsonUtils
                                                        .getArray(RemoteUtils.isEmpty(splitZwareComm[loop])
                                                                ? "[]" : splitZwareComm[loop]);
                                                if (zwavecommandArrayCode != null
                                                        && zwavecommandArrayCode.length() > 0) {
                                                    for (int x = 0; x < zwavecommandArrayCode
                                                            .length(); x++) {
                                                        zwavecommandsList.add(Integer.parseInt(
                                                                zwavecommandArrayCode.get(x).toString()));
                                                    }

                                                }

                                            }
                                            x2CommandVo.setZwavecommand(zwavecommandsList);
                                        }

                                    } else {
                                        // For key8 and key9 switches the parsing is the same, but
                                        // the list goes into zwavecommands and zwavecommand is set
                                        // to null.
                                        String[] splitZwareComm = scenItem.getZwavecommand()
                                                .split("\\|");
                                        if (splitZwareComm != null && splitZwareComm.length == 1) {
                                            // 单键的
                                            JSONArray zwavecommandArrayCode = new JSONArray();
                                            zwavecommandArrayCode = JsonUtils
                                                    .getArray(RemoteUtils.isEmpty(splitZwareComm[0])
                                                            ? "[]" : splitZwareComm[0]);
                                            List<Integer> codeLiberyList2 = new ArrayList<Integer>();
                                            if (zwavecommandArrayCode != null
                                                    && zwavecommandArrayCode.length() > 0) {
                                                for (int loop = 0; loop < zwavecommandArrayCode
                                                        .length(); loop++) {
                                                    codeLiberyList2.add(Integer.parseInt(
                                                            zwavecommandArrayCode.get(loop).toString()));
                                                }
                                            }

                                            // Even a single switch segment is put in
                                            // zwavecommands, so switch commands always use that
                                            // field.
                                            x2CommandVo.setZwavecommands(codeLiberyList2);
                                            x2CommandVo.setZwavecommand(null);
                                        } else if (splitZwareComm != null && splitZwareComm.length >= 2) {
                                            // 双键的
                                            List<Integer> zwavecommandsList = new ArrayList<Integer>();

                                            for (int loop = 0; loop < splitZwareComm.length; loop++) {
                                                JSONArray zwavecommandArrayCode = new JSONArray();
                                                zwavecommandArrayCode = JsonUtils
                                                        .getArray(RemoteUtils.isEmpty(splitZwareComm[loop])
                                                                ? "[]" : splitZwareComm[loop]);

                                                if (zwavecommandArrayCode != null
                                                        && zwavecommandArrayCode.length() > 0) {

                                                    for (int x = 0; x < zwavecommandArrayCode
                                                            .length(); x++) {
                                                        zwavecommandsList.add(Integer.parseInt(
                                                                zwavecommandArrayCode.get(x).toString()));
                                                    }

                                                }
                                            }
                                            // The merged switch command also goes into
                                            // zwavecommands, with zwavecommand cleared.
                                            x2CommandVo.setZwavecommands(zwavecommandsList);
                                            x2CommandVo.setZwavecommand(null);
                                        }
                                    }
                                }
                            }
                            // The command is added whether or not a Z-Wave command was parsed.
                            listX2CommandVo.add(x2CommandVo);
                            i++;
                        }
                        x2SceneVo.setCommandlist(listX2CommandVo);
                        x2SceneVoList.add(x2SceneVo);
                    }
                }
            }
        } catch (Exception e) {
            // Logged and swallowed; callers only see a shorter list.
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }

        return x2SceneVoList;
    }

    /**
     * 获取跟同步时间及定时操作相关的系统配置
     */
    public synchronized SystemConfigTLV getSystemConfigTLVForWrite(String repeaterUuid, String userAccount) {
        // Returns null when no repeater with this UUID exists under userAccount, so callers must
        // handle null. This method has no try: a zone id that parseInt rejects, or a null text
        // field on a timing row, throws to the caller.
        SystemConfigTLV systemConfigTLV = null;
        Repeater tmpRepeater = findRepeaterByUUid(repeaterUuid, userAccount);
        if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
            systemConfigTLV = new SystemConfigTLV(1);
            // The device's default zone is read only to supply a name when the repeater has no
            // zone text.
            TimeZone timeZone = TimeZone.getDefault();
            TimeZoneTLV timeZoneTLV = new TimeZoneTLV(1);
            if (tmpRepeater.getRepeaterZoneId() != null && !"".equals(tmpRepeater.getRepeaterZoneId())) {
                if (tmpRepeater.getRepeaterZoneId() != null && !"".equals(tmpRepeater.getRepeaterZoneId())) {
                    // Removes every '+' so that parseInt accepts the zone id: "+8" becomes "8" and
                    // then 8, while "-5" stays -5. The change is made on the fetched Repeater
                    // object, and nothing here saves it.
                    tmpRepeater.setRepeaterZoneId(tmpRepeater.getRepeaterZoneId().replaceAll("\\+", ""));
                }
                // A value such as "5:30" or "GMT+8" still fails parseInt after the '+' is removed,
                // and the exception propagates.
                timeZoneTLV.setTimeValue(Integer.parseInt(tmpRepeater.getRepeaterZoneId()));
            } else {
                // With no stored zone id the offset defaults to 8.
                timeZoneTLV.setTimeValue(+8);
            }

            if (tmpRepeater.getRepeaterZoneText() != null && !"".equals(tmpRepeater.getRepeaterZoneText())) {
                timeZoneTLV.setTimeID(tmpRepeater.getRepeaterZoneText());
            } else {
                // Falls back to the long display name of TimeZone.getDefault() in the default
                // locale.
                timeZoneTLV.setTimeID(timeZone.getDisplayName());
            }

            systemConfigTLV.setTimeZoneTLV(timeZoneTLV);
            // 写入操作时也需要同步定时操作
            List<TimingEntity> timingEntityList = TimingEntityDaoImpl.getInstance()
                    .findListByRepeateruuId(tmpRepeater.getRepeateruuId(), userAccount);
            // Timings are read for the repeater's UUID under userAccount. With none,
            // setTimingOfOperationTLVList is never called.
            if (timingEntityList != null && timingEntityList.size() > 0) {
                List<TimingOfOperationTLV> timingOfOperationTLVList = new ArrayList<TimingOfOperationTLV>();
                for (TimingEntity timingEntityX : timingEntityList) {
                    TimingOfOperationTLV timingOfOperationTLVX = new TimingOfOperationTLV();
                    timingOfOperationTLVX.setDeviceUUID(timingEntityX.getElectricaluuId());
                    // josnDataArray is split on '|' into one string per segment and kept as text,
                    // not parsed as JSON.
                    String[] josnDataSplit = timingEntityX.getJosnDataArray().split("\\|");
                    timingOfOperationTLVX.setJosnDataList(Arrays.asList(josnDataSplit));
                    timingOfOperationTLVX.setLoopRule(timingEntityX.getLoopRule());

                    String[] xriCodeSplit;
                    // Z-Wave is chosen when the command text is longer than two characters. So
                    // "[]" (length 2) falls back to the infrared codes, while "[1]" selects
                    // Z-Wave.
                    if (!RemoteUtils.isEmpty(timingEntityX.getZwavecommand())
                            && timingEntityX.getZwavecommand().length() > 2) {
                        xriCodeSplit = timingEntityX.getZwavecommand().split("\\|");
                        timingOfOperationTLVX.setZware(true);
                    } else {
                        // 没有 Z-Wave 命令时使用红外命令
                        xriCodeSplit = timingEntityX.getRiCodeArray().split("\\|");
                        timingOfOperationTLVX.setZware(false);
                    }

                    // Segments stay as unparsed strings: "[1,2]|[3]" gives the two strings "[1,2]"
                    // and "[3]". Arrays.asList returns a fixed-size list backed by the split
                    // array.
                    timingOfOperationTLVX.setRiCodeList(
                            xriCodeSplit == null ? new ArrayList<String>() : Arrays.asList(xriCodeSplit));

                    timingOfOperationTLVX.setRunTime(timingEntityX.getRunTime());
                    timingOfOperationTLVX.setState(timingEntityX.getState());
                    timingOfOperationTLVList.add(timingOfOperationTLVX);
                }

                systemConfigTLV.setTimingOfOperationTLVList(timingOfOperationTLVList);

            }

        }

        return systemConfigTLV;
    }

    /**
     * Returns the first repeater of userAccount and ownerAccount whose UUID matches the LIKE
     * pattern "V%". It returns null, not emptyRepeater, when none matches or the query fails, so
     * callers test for null.
     */
    public synchronized Repeater findVirtualRepeater(String userAccount, String ownerAccount) {
        try {
            QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
            qb.where().eq("userAccount", userAccount).and()
                    .eq("ownerAccount", ownerAccount).and()
                    .like("repeateruuId", "V%");
            PreparedQuery<Repeater> pq = qb.prepare();
            List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);

            if (listRepeater != null && listRepeater.size() > 0) {
                return listRepeater.get(0);
            }
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 根据账户得到设备列表，返回的都是控制器，自动过滤掉虚拟控制器
     */
    public synchronized List<Repeater> findListByAccount(String userAccount) {
        // Reads rows of userAccount regardless of owner, so shared repeaters are included, then
        // removes those whose UUID starts with 'v' or 'V'.
        List<Repeater> listRepeaterA = null;
        try {
            QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
            qb.where().eq("userAccount", userAccount);
            PreparedQuery<Repeater> pq = qb.prepare();
            List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
            listRepeaterA = new ArrayList<Repeater>();
            // 过滤 UUID 以 v 开头的虚拟控制器
            if (listRepeater != null && listRepeater.size() > 0) {
                for (Repeater r : listRepeater) {
                    // Lower-casing the first character catches both cases. Example: "V01" and
                    // "v01" are dropped, and "A01" is kept.
                    if (!(String.valueOf(r.getRepeateruuId().charAt(0))).toLowerCase().equals("v"))
                        listRepeaterA.add(r);
                }
            }
            if (listRepeaterA == null)
                listRepeaterA = emptyRepeaterList;
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            // On an SQL error the shared empty list is returned. Since every caller receives the
            // same instance, callers must not add to it.
            listRepeaterA = emptyRepeaterList;
        }
        return listRepeaterA;
    }

    /*
     * 无条件添加
     */
    public synchronized boolean addRepeater(Repeater repeater) {
        // Inserts without checking for an existing row. A blank mainKeyId is rejected by throwing
        // inside the try, which the catch turns into false.
        try {
            if (repeater.getMainKeyId() == null || "".equals(repeater.getMainKeyId())) {
                throw new RuntimeException("设备ID不能为空!");
            }
            Dao<Repeater, String> dao = DatabaseHelper.getInstance().getRepeaterDao();
            // Any failure from create is logged and reported as false.
            dao.create(repeater);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * Updates when a repeater with the same UUID exists for the logged-in user name from
     * SharedPreferencesUtils, and inserts otherwise. The existence check does not use the account
     * fields of the argument.
     */
    public synchronized boolean addOrUpdateRepeater(Repeater repeater) {
        try {
            // The non-blank check runs before the lookup, even though the update path then
            // replaces mainKeyId with the stored value.
            if (repeater.getMainKeyId() == null || "".equals(repeater.getMainKeyId())) {
                throw new RuntimeException("设备ID不能为空!");
            }

            Repeater xmpRepeater = findRepeaterByUUid(repeater.getRepeateruuId(),
                    SharedPreferencesUtils.getInstance().getUserName());
            if (xmpRepeater != null && !xmpRepeater.isEmptyRepeater()) {
                // 更新
                LogUtil.e(xmpRepeater.getRepeateruuId() + "控制器已经存在!");
                // The stored mainKeyId, remotePwd and repeaterMac replace the incoming values, so
                // the update keeps those three as they were. Every other field comes from the
                // argument.
                repeater.setMainKeyId(xmpRepeater.getMainKeyId());
                repeater.setRemotePwd(xmpRepeater.getRemotePwd());
                repeater.setRepeaterMac(xmpRepeater.getRepeaterMac());
                Dao<Repeater, String> dao = DatabaseHelper.getInstance().getRepeaterDao();
                dao.update(repeater);
            } else {
                // 添加
                Dao<Repeater, String> dao = DatabaseHelper.getInstance().getRepeaterDao();
                dao.create(repeater);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }

        return true;
    }

    /**
     * Writes all fields of the given object through Dao.update. Returns false on a blank mainKeyId
     * or on any exception.
     */
    public synchronized boolean updateRepeater(Repeater repeater) {
        try {
            if (repeater.getMainKeyId() == null || "".equals(repeater.getMainKeyId())) {
                throw new RuntimeException("控制器ID不能为空!");
            }

            Dao<Repeater, String> dao = DatabaseHelper.getInstance().getRepeaterDao();
            dao.update(repeater);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * Deletes only the repeater row. Related timings, scenes, rooms and appliances are removed by
     * deleteRepeaterAllSysconfig, which calls this as its last step.
     */
    public synchronized boolean deleteRepeater(Repeater repeater) {
        try {
            if (repeater.getMainKeyId() == null || "".equals(repeater.getMainKeyId())) {
                throw new RuntimeException("设备ID不能为空!");
            }

            Dao<Repeater, String> dao = DatabaseHelper.getInstance().getRepeaterDao();
            dao.delete(repeater);
            LogUtil.e("删除控制器" + repeater);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * Runs the full cascade for every repeater of userAccount, owned or shared, virtual ones
     * included. The boolean of each per-repeater cascade is not checked, so true means that no
     * exception escaped.
     */
    public synchronized boolean deleteRepeaterAllSysconfig(String userAccount) {
        try {
            List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findRepeaterByAccount(userAccount);
            for (Repeater tmpRepeater : listRepeater) {
                // Calls the synchronized overload on the same instance. Java monitors are
                // reentrant, so the thread that already holds the lock may enter again.
                deleteRepeaterAllSysconfig(tmpRepeater, userAccount);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * Cascades for one repeater if it is found under userAccount. An unknown UUID is not an error
     * and returns true.
     */
    public synchronized boolean deleteRepeaterAllSysconfigByUUId(String userAccount, String repeaterUUID) {
        try {

            Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(repeaterUUID, userAccount);
            if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
                deleteRepeaterAllSysconfig(tmpRepeater, userAccount);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * Deletes child-first: timings, scenes, linked-scene items, rooms and appliances of this
     * repeater, then the repeater row. An exception at any step stops the later ones, and the
     * deletions already done stay done.
     */
    public synchronized boolean deleteRepeaterAllSysconfig(Repeater repeater, String userAccount) {
        try {
            // 删除跟定时相关的内容
            TimingEntityDaoImpl.getInstance().deleteTimingEntityByRepeateruuId(repeater.getRepeateruuId(),
                    userAccount);
            // 删除场景组信息
            SceneEntityDaoImpl.getInstance().deleteAllSceneEntityByAccount(repeater.getRepeateruuId(), userAccount);
            // 删除本地场景项目
            AssoScenceItemDaoImpl.getInstance().deleteAllAssoScenceItemEntity(repeater.getRepeateruuId(),
                    userAccount);
            // 删除房间信息
            RoomEntityDaoImpl.getInstance().deleteAllRoomItemEntity(repeater.getRepeateruuId(), userAccount);
            // 删除由该repeater所有的电器
            ElectricalDaoImpl.getInstance().deleteElectricalByRepeaterUuId(repeater.getRepeateruuId(), userAccount);
            // 删除控制器
            if (!deleteRepeater(repeater)) {
                // false from deleteRepeater is passed on, leaving the child rows already deleted.
                return false;
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

	/**
	 * The same cascade as deleteRepeaterAllSysconfig(Repeater, String), except that rooms are not
	 * deleted. result stays false unless deleteRepeater runs and succeeds.
	 */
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
			result = deleteRepeater(repeater);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * True when the account owns at least one repeater, meaning userAccount and ownerAccount both
	 * equal account. False on none or on an SQL error, so an error reads the same as having no
	 * repeater.
	 */
	public synchronized boolean isExistRepeate(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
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

	/**
	 * Adds status 1 to the owned-repeater test. getRoomStateFrom treats status 0 as offline.
	 */
	public synchronized boolean isExistRepeateOnline(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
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

	/**
	 * Drops the owner condition, so repeaters shared with the account also count when their status
	 * is 1.
	 */
	public synchronized boolean isExistRepeateInShareOnline(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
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

	/**
	 * Also requires the row's wifiSsId to equal the SSID that RemoteUtils reports at call time, so
	 * the answer changes with the current network.
	 */
	public synchronized boolean isExistWifiRepeateOnline(String account) {
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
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

	/**
	 * Returns the first row with this UUID under userAccount, or emptyRepeater on no match or on
	 * an SQL error, never null. A null uuid is queried as "".
	 */
	public synchronized Repeater findRepeaterByUUid(String uuid, String userAccount) {
		Repeater result = emptyRepeater;
		try {
			LogUtil.e("uuid=" + uuid + " userAccount=" + userAccount);
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			qb.where().eq("repeateruuId", uuid == null ? "" : uuid).and().eq("userAccount", userAccount);
			PreparedQuery<Repeater> pq = qb.prepare();
			// ORMLite's queryForFirst returns null when nothing matches, which the next check
			// turns into the sentinel.
			result = DatabaseHelper.getInstance().getRepeaterDao().queryForFirst(pq);
			if (result == null) {
				result = emptyRepeater;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Rows where userAccount is account and ownerAccount is ownerAccount, virtual repeaters
	 * included. Returns emptyRepeaterList on an SQL error.
	 */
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

	/**
	 * Returns the first row matching all three fields, or emptyRepeater when none matches or the
	 * query fails.
	 */
	public synchronized Repeater findRepeaterByAccountUUid(String account, String ownerAccount, String repeaterUuid) {
		Repeater result = emptyRepeater;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			qb.where().eq("userAccount", account).and().eq("ownerAccount", ownerAccount).and()
					.eq("repeateruuId", repeaterUuid);
			PreparedQuery<Repeater> pq = qb.prepare();
			List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
			if (listRepeater != null && listRepeater.size() > 0) {
				result = listRepeater.get(0);
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * The same owner filter plus a status test, with UUIDs starting with 'v' or 'V' removed. An
	 * empty result is swapped for the shared emptyRepeaterList, so every empty answer is that same
	 * object.
	 */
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
					// Example: "v12" and "V12" are skipped, and "R12" is kept.
					if (!String.valueOf(r.getRepeateruuId().charAt(0)).toLowerCase().equals("v")) {
						result.add(r);
					}

				}

			}
			if (result == null || result.size() <= 0) {
				result = emptyRepeaterList;
			}

		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Like the status overload without the status test. Here an empty result is a new empty list,
	 * not the shared one.
	 */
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
			if (result == null) {
				result = emptyRepeaterList;
			}

		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Every repeater of the account, owned or shared, virtual included. Returns emptyRepeaterList
	 * on an SQL error.
	 */
	public synchronized List<Repeater> findRepeaterByAccount(String account) {
		List<Repeater> result = emptyRepeaterList;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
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

	/**
	 * Looks up by MAC instead of UUID, with the same sentinel rules as findRepeaterByUUid. A null
	 * mac is queried as "".
	 */
	public synchronized Repeater findRepeaterByMacX(String mac, String userAccount) {
		Repeater result = emptyRepeater;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
			qb.where().eq("repeaterMac", mac == null ? "" : mac).and().eq("userAccount", userAccount);
			PreparedQuery<Repeater> pq = qb.prepare();
			result = DatabaseHelper.getInstance().getRepeaterDao().queryForFirst(pq);
			if (result == null) {
				result = emptyRepeater;
			}
		} catch (SQLException e) {
			Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
		}
		return result;
	}

	/**
	 * Removes data shared to userAccount by owners no longer in shareAccountList. With a null or
	 * empty list, every shared scene and every repeater from findShareRepeaterByAccount is
	 * removed. Returns true only when no exception escaped.
	 */
	public synchronized boolean deleteShareRepeaterAllSysconfig(String userAccount, List<String> shareAccountList) {
		boolean result = false;
		try {

			// The list also contains repeaters whose userAccount is empty. These are removed too
			// unless their owner is in shareAccountList.
			List<Repeater> listRepeater = getInstance().findShareRepeaterByAccount(userAccount, shareAccountList);
			// 删除情景
			QueryBuilder<SceneEntity, String> scenEnQB = DatabaseHelper.getInstance().getSceneEntityDao()
					.queryBuilder();
			if (shareAccountList != null && shareAccountList.size() > 0) {
				// Selects scenes owned by another account that is not in the list. Example: for
				// user A and list [B], a scene owned by B is kept, one owned by C is deleted, and
				// A's own scenes are kept.
				scenEnQB.where().eq("userAccount", userAccount).and().ne("ownerAccount", userAccount).and()
						.notIn("ownerAccount", shareAccountList);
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
					// Each scene's items are deleted before the scene row, matched by userAccount
					// and sceneId.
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
					// A repeater is kept when its ownerAccount equals an entry of the list
					// exactly; the comparison is case-sensitive.
					boolean isShareFlag = false;
					for (String account : shareAccountList) {
						if (account.equals(tmpRepeater.getOwnerAccount())) {
							isShareFlag = true;
							break;
						}
					}
					if (!isShareFlag) {
						deleteRepeaterAllSysconfig(tmpRepeater, userAccount);
					}
				}
			} else {
				// With no share list, every repeater found is cascaded away.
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

	/**
	 * Returns repeaters of userAccount owned by someone else, plus every repeater whose
	 * userAccount is empty. Both branches build the same first query, so shareAccountList only
	 * changes the log line; the caller does the filtering by list.
	 */
	private synchronized List<Repeater> findShareRepeaterByAccount(String userAccount, List<String> shareAccountList) {
		List<Repeater> result = emptyRepeaterList;
		try {
			QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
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
			qb2.where().eq("userAccount", "");
			PreparedQuery<Repeater> pq2 = qb2.prepare();
			List<Repeater> listRepeater2 = DatabaseHelper.getInstance().getRepeaterDao().query(pq2);
			// A new list on each call. On an SQL error the shared emptyRepeaterList is returned
			// instead.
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

	/**
	 * Runs without the instance lock, unlike most methods here. It deletes every scene of
	 * userAccount whose owner differs from ownerAccount, then runs the full cascade for every
	 * non-virtual repeater of userAccount, owned and shared alike. Errors are logged, and there is
	 * no return value.
	 */
	public void deleteShareRepeaterAllSysconfig(String userAccount, String ownerAccount) {
		try {

			List<Repeater> listRepeater = getInstance().findListByAccount(userAccount);
			// 删除情景
			QueryBuilder<SceneEntity, String> scenEnQB = DatabaseHelper.getInstance().getSceneEntityDao()
					.queryBuilder();
			scenEnQB.where().eq("userAccount", userAccount).and().ne("ownerAccount", ownerAccount);

			List<SceneEntity> listItem = scenEnQB.query();
			if (listItem != null && listItem.size() > 0) {
				LogUtil.e("删除情景::::" + listItem.size());
				Dao<SceneItemEntity, String> dao = DatabaseHelper.getInstance().getSceneItemEntityDao();
				Dao<SceneEntity, String> sceneDao = DatabaseHelper.getInstance().getSceneEntityDao();
				for (SceneEntity tmpSceneEntity : listItem) {
					// 首先删除情景执行项
					LogUtil.e("删除tmpSceneEntity.getSceneId():" + tmpSceneEntity.getSceneId());
					// Items first, then the scene row, as in the list-based overload.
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

	/**
	 * Updates eight status columns on every row whose repeateruuId is the device id, across all
	 * accounts and without the instance lock. Errors are logged and dropped.
	 */
	public void updateRepeaterRemoteIp(X2RemoteIpVo tmpX2RemoteIpVo) {
		try {
			UpdateBuilder<Repeater, String> uq = DatabaseHelper.getInstance().getRepeaterDao().updateBuilder();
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

	/**
	 * Rooms are read with userAccount as both user and owner, and a room with no items is left
	 * out. This method catches nothing itself.
	 */
	public List<X2RoomVo> findAllRoomByAccountX2(String userAccount) {
		List<X2RoomVo> listX2RoomVo = new ArrayList<X2RoomVo>();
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
					tmpX2RoomVo.setAppliancelist(appliancelist);
					listX2RoomVo.add(tmpX2RoomVo);
				}
			}

		}

		return listX2RoomVo;
	}

	 /**
	  * Deletes room items first, then rooms, for userAccount. A failure in the first delete skips
	  * the second and returns false.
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
	 * Turns the room items of roomid into ElectricalGroupVo entries with optFlag 0 and a blank
	 * controluuId. repeaterState is filled in only when the item's repeater exists under
	 * userAccount.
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
					// The owner field comes from the item's phonenumber.
					tmpElectricalGroupVo.setOwnerAccount(tmpRoomItemEntity.getPhonenumber());
					tmpElectricalGroupVo.setOptFlag(0);
					tmpElectricalGroupVo.setControluuId("");
					tmpElectricalGroupVo.setElectricalType(tmpRoomItemEntity.getDevicetype());
					tmpElectricalGroupVo.setMajortype(tmpRoomItemEntity.getMajortype());
					tmpElectricalGroupVo.setName(tmpRoomItemEntity.getName());
					tmpElectricalGroupVo.setNuid(tmpRoomItemEntity.getNuid());
					
					Repeater tmpRepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid((tmpRoomItemEntity.getDeviceid()), userAccount);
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
	 * Builds one list: first one entry per room (optFlag 2) with a combined state and an icon
	 * list, then one entry per appliance that is in no room (optFlag 0). Data is read for the
	 * SharedPreferencesUtils user name; userAccount is used only for repeater lookups. Returns
	 * null if any exception occurs, because list is set only after both loops finish.
	 */
	public List<ElectricalGroupVo> findElectricalVoListByAccout(String userAccount){
		List<ElectricalGroupVo>  listAllElectricalGroupVo = new ArrayList<ElectricalGroupVo>();
		List<ElectricalGroupVo> list=null;
		try {
			listAllElectricalGroupVo = new ArrayList<ElectricalGroupVo>();
			List<RoomItemEntity> listRoomItemEntity = null;
			List<Electrical> listElectrical = ElectricalDaoImpl.getInstance().findListByAccout(SharedPreferencesUtils.getInstance().getUserName());
			List<RoomEntity> listRoomEntity = RoomEntityDaoImpl.getInstance().findRoomListByAccount(SharedPreferencesUtils.getInstance().getUserName());
			if(listRoomEntity!=null&&listRoomEntity.size()>0){
				// Room items are loaded only when at least one room exists. Otherwise
				// listRoomItemEntity stays null, and isNotInRoom then treats every appliance as
				// outside a room.
				listRoomItemEntity = RoomEntityDaoImpl.getInstance().findRoomItemListByAccount(SharedPreferencesUtils.getInstance().getUserName());			
				for(RoomEntity roomEntity:listRoomEntity){
					ElectricalGroupVo tmpElectricalGroupVo = new ElectricalGroupVo();
					tmpElectricalGroupVo.setName(roomEntity.getName());
					tmpElectricalGroupVo.setOptFlag(2);
                    tmpElectricalGroupVo.setOwnerAccount(roomEntity.getPhonenumber());
					tmpElectricalGroupVo.setUserAccount(roomEntity.getUserAccount());
                    tmpElectricalGroupVo.setId(roomEntity.getRoomId());
                  
                    // 1 when all of the room's items look normal, -1 otherwise; see
                    // getRoomStateFrom.
                    int roomState=getRoomStateFrom(listRoomItemEntity, roomEntity.getRoomId());
                    LogUtil.e("roomState = "+roomState+" "+roomEntity.getName());
					tmpElectricalGroupVo.setRepeaterState(roomState);
					

                       // One icon URI per item in the room, in item order.
                       LinkedList<String> iconList=getIconListFrom(listRoomItemEntity, roomEntity.getRoomId());
					
					tmpElectricalGroupVo.setIconUriList(iconList);
					listAllElectricalGroupVo.add(tmpElectricalGroupVo);					
				}
			}
			
			if(listElectrical!=null&&listElectrical.size()>0){
				for(Electrical tmpElectrical:listElectrical){
					// Appliances already shown inside a room are skipped so they are not listed
					// twice.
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
							// The repeater status is written onto the Electrical object in memory
							// before being copied. When no repeater is found, the appliance's
							// existing repeaterState is used.
							tmpElectrical.setRepeaterState(tmpRepeater.getStatus());
						}
						tmpElectricalGroupVo.setRepeaterState(tmpElectrical.getRepeaterState());
						tmpElectricalGroupVo.setRepeateruuId(tmpElectrical.getRepeateruuId());
						listAllElectricalGroupVo.add(tmpElectricalGroupVo);		
					}				
				}
			}
			list=listAllElectricalGroupVo;
		} catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		return list;
	}

	/**
	 * Returns 1 when every item of the room looks normal, and -1 otherwise. Items are checked in
	 * list order, and the first problem ends the scan. A missing or offline repeater returns at
	 * once, while an appliance-status problem leaves the loop by break with the same -1. An item
	 * with no stored appliance status is skipped. An exception is logged, and the state reached so
	 * far is returned.
	 */
	private int getRoomStateFrom(List<RoomItemEntity> listRoomItemEntity, String roomId){
		int state=1;
		try {
			if(listRoomItemEntity!=null&&roomId!=null)
			{
				for(RoomItemEntity roomItem:listRoomItemEntity){
					if(roomItem.getRoomId().equals(roomId))
					{
						
						// The repeater is read per item under the logged-in user name, so a room
						// of n items may query n times.
						Repeater tmpRepeater =RepearterDaoImpl.getInstance().findRepeaterByUUid((roomItem.getDeviceid()), SharedPreferencesUtils.getInstance().getUserName());
						LogUtil.e("tmpRepeater>>>"+tmpRepeater);
						if(tmpRepeater==null||tmpRepeater.isEmptyRepeater())
						{
							state=-1;
							return state;
						}
						
						// Repeater status 0 marks the whole room -1 at once.
						if(tmpRepeater.getStatus()==0)
						{
							//网关掉线
							state=-1;
							return state;
						} 
						// The appliance status is looked up by user name, repeater UUID, device
						// type and nuid.
						com.torretix.main.domain.Appliancestatus tmpAppliancestatus = AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), roomItem.getDeviceid(),roomItem.getDevicetype(), roomItem.getNuid());
						LogUtil.e("XXXtmpAppliancestatus" + "=" +tmpAppliancestatus);
						if(tmpAppliancestatus!=null&&!tmpAppliancestatus.isEmpty()){
							  
							// A stored status of -1 marks the room -1, whatever the device type.
							if( tmpAppliancestatus.getStatus()==-1){
								state=-1;
								break;
										
							}
							// Magnetometers fail only on 251.
							if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_magnetometer_key4) ){
								 if(tmpAppliancestatus.getStatus()==251 ){
									//低电
									state=-1;
									break;
								}
							}else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_doorlock_key5) ){
								 // Door locks fail on 251, 300 or 301; any other status passes
								 // here.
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
								// Smoke sensors must report exactly 0. Example: 0 keeps the state,
								// while 3 or 251 makes it -1.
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
								 	// Leakage sensors follow the same rule: only 0 passes.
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
								 // Gas sensors: only 0 passes.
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
								 // Alarmers: only 0 passes.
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
								
								// SOS devices pass on 0, 1 or 2; anything else, including 251,
								// gives -1.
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
									// Water meters pass on 0 or 255 only.
									if(tmpAppliancestatus.getStatus()!=0 && tmpAppliancestatus.getStatus()!=255){
										 //有异常
										state=-1;
										break;
									}
									
								 }
							else if(tmpAppliancestatus.getDevicetype().equals(IRemoteConstant.derviceType_camera_key1) ){
								
								
							}
							// Only door locks set isZwareOpt to true. Every other type, including
							// the camera and types with no case above, reaches the enablestatus
							// test below.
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
								// An enablestatus of 1 marks the room -1. Example: a smoke sensor
								// with status 0 and enablestatus 1 gives -1, while a door lock
								// with the same values keeps 1.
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
	 * Returns null when either argument is null. Otherwise it returns one icon URI per item of
	 * roomId in list order, so a room of three items gives three entries even when the icons
	 * repeat.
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
	 * Maps a major type and a device type to a fixed drawable URI, and unmatched or null pairs
	 * keep the default. The major types recognised are "infrared", "zWave" and "camera". The
	 * set-top-box case returns the same URI as the default, and the Z-Wave air type shares the
	 * infrared AC URI.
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
	 * True unless some room item matches the appliance on all five of nuid, appliance UUID,
	 * repeater UUID, device type and major type. A null appliance or a null or empty item list
	 * gives true.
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
