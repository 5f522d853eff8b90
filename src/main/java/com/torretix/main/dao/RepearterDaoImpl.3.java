package com.torretix.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.domain.DatabaseHelper;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.SceneEntity;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.pojo.X2CommandVo;
import com.torretix.main.pojo.X2SceneVo;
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
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * DAO for repeater (controller) rows. Every public method is synchronized on this instance.
 * Failures are logged and reported as false, null or an empty list rather than thrown, except in
 * getSystemConfigTLVForWrite.
 */
public class RepearterDaoImpl {
    private static List<Repeater> emptyRepeaterList = new ArrayList<Repeater>();

    /**
     * Builds one X2SceneVo per scene of the account that still has at least one item whose
     * appliance hangs off one of the account's repeaters. Any exception ends the whole build: only
     * scenes completed before it are returned, and the failing scene is dropped.
     */
    public synchronized List<X2SceneVo> findAllSceneByAccountX2(String account) {
        List<X2SceneVo> x2SceneVoList = new ArrayList<X2SceneVo>();

        try {
            List<Electrical> allListElectrical = new ArrayList<Electrical>();
            // Collect every appliance under the account's repeaters first, so each scene item
            // below can be matched against it by appliance UUID.
            List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findRepeaterByAccount(account, account);
            for (Repeater tmpRepeater : listRepeater) {
                QueryBuilder<Electrical, String> elecQB = DatabaseHelper.getInstance().getElectricalDao().queryBuilder();
                elecQB.where().eq("userAccount", account).and().eq("repeateruuId", tmpRepeater.getRepeateruuId());

                List<Electrical> listElectrical = elecQB.query();

                if (listElectrical != null && listElectrical.size() > 0) {
                    allListElectrical.addAll(listElectrical);
                }

            }
            // 获取数据库中的场景组
            QueryBuilder<SceneEntity, String> sceneQB = DatabaseHelper.getInstance().getSceneEntityDao().queryBuilder();
            sceneQB.where().eq("userAccount", account);
            List<SceneEntity> sceneEntityList = sceneQB.query();

            if (sceneEntityList != null && sceneEntityList.size() > 0) {
                for (SceneEntity tmpSceneEntity : sceneEntityList) {
                    // 获取场景的子项目
                    QueryBuilder<SceneItemEntity, String> scenItemQB = DatabaseHelper.getInstance().getSceneItemEntityDao().queryBuilder();
                    scenItemQB.where().eq("userAccount", account).and()
                            .eq("sceneId", tmpSceneEntity.getSceneId());
                    List<SceneItemEntity> listSceneItemEntityXX = scenItemQB.query();
                    // 过滤场景里面的场景项目是否属于本人
                    List<SceneItemEntity> mySceneItemEntity = new ArrayList<SceneItemEntity>();
                    if (listSceneItemEntityXX != null && listSceneItemEntityXX.size() > 0) {

                        for (SceneItemEntity xmpSceneItemEntity : listSceneItemEntityXX) {
                            // Items pointing at appliances not in that collected set are left out
                            // of the scene.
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

                    // A scene with no matching items is skipped entirely rather than sent with an
                    // empty command list.
                    if (mySceneItemEntity.size() > 0) {

                        X2SceneVo x2SceneVo = new X2SceneVo();
                        x2SceneVo.setIcon(String.valueOf(tmpSceneEntity.getSceneResId()));
                        x2SceneVo.setName(tmpSceneEntity.getSceneName());
                        x2SceneVo.setPhonenumber(account);
                        x2SceneVo.setSceneid(tmpSceneEntity.getSceneId());
                        List<X2CommandVo> listX2CommandVo = new ArrayList<X2CommandVo>();
                        // The index is the 0-based position within the filtered items, not within
                        // all items of the scene.
                        int i = 0;
                        for (SceneItemEntity scenItem : mySceneItemEntity) {
                            X2CommandVo x2CommandVo = new X2CommandVo();
                            x2CommandVo.setApplianceid(scenItem.getElectricaluuId());
                            // The sleep time must be a decimal integer string. A null or
                            // non-numeric value throws here and aborts the whole method.
                            x2CommandVo.setDelay(Integer.parseInt(scenItem.getSleepTime()));
                            x2CommandVo.setDescription(scenItem.getElecOpeator());

                            Electrical electricalXmp = ElectricalDaoImpl.getInstance()
                                    .findElectricalByUuId(scenItem.getElectricaluuId(), account);

                            x2CommandVo.setDeviceid(electricalXmp.getRepeateruuId());

                            x2CommandVo.setIndex(i);

                            JSONArray jsonArrayCode = new JSONArray();
                            // The stored infrared code is a JSON array of integers, e.g. "[12,34]"
                            // becomes [12, 34]. An empty value gives an empty list. Any element
                            // that is not an integer throws and aborts the method.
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

                            x2CommandVo.setInfraredcode(codeLiberyList);

                            // This lookup uses the logged-in user name, not the account parameter.
                            // If the appliance is not found or is empty, neither Z-Wave field is
                            // set.
                            if (!RemoteUtils.isEmpty(scenItem.getZwavecommand())) {
                                // 根据UUID得到家用电器对象
                                Electrical tmpElectrical = ElectricalDaoImpl.getInstance()
                                        .findElectricalByUuId(scenItem.getElectricaluuId(),
                                                SharedPreferencesUtils.getInstance().getUserName());
                                if (tmpElectrical != null && !tmpElectrical.isEmpty()) {
                                    // 判断电器类型是否为 key8 / key9 开关
                                    if (!tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key8)
                                            && !tmpElectrical.getElectricalType()
                                                    .equals(IRemoteConstant.derviceType_switch_key9)) {
                                        // Z-Wave keys are separated by '|'. A lone "|" splits into
                                        // zero parts, so neither branch below runs and no Z-Wave
                                        // command is set.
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

                                            x2CommandVo.setZwavecommand(codeLiberyList2);
                                        } else if (splitZwareComm != null && splitZwareComm.length >= 2) {
                                            // 双键的

                                            List<Integer> zwavecommandsList = new ArrayList<Integer>();

                                            // All keys are flattened into one list, e.g.
                                            // "[1,2]|[3,4]" gives [1, 2, 3, 4].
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
                                            x2CommandVo.setZwavecommands(zwavecommandsList);
                                            x2CommandVo.setZwavecommand(null);
                                        }
                                    }
                                }
                            }
                            listX2CommandVo.add(x2CommandVo);
                            i++;
                        }
                        x2SceneVo.setCommandlist(listX2CommandVo);
                        x2SceneVoList.add(x2SceneVo);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }

        return x2SceneVoList;
    }

    /**
     * 获取跟同步时间及定时操作相关的系统配置
     */
    public synchronized SystemConfigTLV getSystemConfigTLVForWrite(String repeaterUuid, String userAccount) {
        // Returns null when the repeater is unknown or empty.
        SystemConfigTLV systemConfigTLV = null;
        Repeater tmpRepeater = findRepeaterByUUid(repeaterUuid, userAccount);
        if (tmpRepeater != null && !tmpRepeater.isEmptyRepeater()) {
            systemConfigTLV = new SystemConfigTLV(1);
            TimeZone timeZone = TimeZone.getDefault();
            TimeZoneTLV timeZoneTLV = new TimeZoneTLV(1);
            // The stored zone id is a signed whole-hour offset. The '+' is stripped before
            // parsing, so "+8" becomes 8, and "-5" keeps its sign and becomes -5. A non-integer
            // value such as "5.5" throws NumberFormatException out of this method, which has no
            // catch.
            if (tmpRepeater.getRepeaterZoneId() != null && !"".equals(tmpRepeater.getRepeaterZoneId())) {
                if (tmpRepeater.getRepeaterZoneId() != null && !"".equals(tmpRepeater.getRepeaterZoneId())) {
                    // This changes only the in-memory object; nothing here saves it back.
                    tmpRepeater.setRepeaterZoneId(tmpRepeater.getRepeaterZoneId().replaceAll("\\+", ""));
                }
                timeZoneTLV.setTimeValue(Integer.parseInt(tmpRepeater.getRepeaterZoneId()));
            } else {
                // Used when the repeater has no zone stored.
                timeZoneTLV.setTimeValue(+8);
            }

            if (tmpRepeater.getRepeaterZoneText() != null && !"".equals(tmpRepeater.getRepeaterZoneText())) {
                timeZoneTLV.setTimeID(tmpRepeater.getRepeaterZoneText());
            } else {
                // Without a stored zone text, the phone's default time zone name is sent.
                timeZoneTLV.setTimeID(timeZone.getDisplayName());
            }

            systemConfigTLV.setTimeZoneTLV(timeZoneTLV);
            // 写入操作时也需要同步定时操作
            List<TimingEntity> timingEntityList = TimingEntityDaoImpl.getInstance()
                    .findListByRepeateruuId(tmpRepeater.getRepeateruuId(), userAccount);
            // With no timers, the timing list on the config is left unset.
            if (timingEntityList != null && timingEntityList.size() > 0) {
                List<TimingOfOperationTLV> timingOfOperationTLVList = new ArrayList<TimingOfOperationTLV>();
                for (TimingEntity timingEntityX : timingEntityList) {
                    TimingOfOperationTLV timingOfOperationTLVX = new TimingOfOperationTLV();
                    timingOfOperationTLVX.setDeviceUUID(timingEntityX.getElectricaluuId());
                    // josnDataArray must be non-null. Its '|'-separated parts become the list
                    // as-is.
                    String[] josnDataSplit = timingEntityX.getJosnDataArray().split("\\|");
                    timingOfOperationTLVX.setJosnDataList(Arrays.asList(josnDataSplit));
                    timingOfOperationTLVX.setLoopRule(timingEntityX.getLoopRule());

                    String[] xriCodeSplit;
                    if (!RemoteUtils.isEmpty(timingEntityX.getZwavecommand())
                            && timingEntityX.getZwavecommand().length() > 2) {
                        xriCodeSplit = timingEntityX.getZwavecommand().split("\\|");
                        timingOfOperationTLVX.setZware(true);
                    } else {
                        // 没有 Z-Wave 命令时使用红外命令
                        xriCodeSplit = timingEntityX.getRiCodeArray().split("\\|");
                        timingOfOperationTLVX.setZware(false);
                    }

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
        List<Repeater> listRepeaterA = null;
        try {
            QueryBuilder<Repeater, String> qb = DatabaseHelper.getInstance().getRepeaterDao().queryBuilder();
            qb.where().eq("userAccount", userAccount);
            PreparedQuery<Repeater> pq = qb.prepare();
            List<Repeater> listRepeater = DatabaseHelper.getInstance().getRepeaterDao().query(pq);
            listRepeaterA = new ArrayList<Repeater>();
            // 过滤 UUID 以 v 开头的虚拟控制器
            if (listRepeater != null && listRepeater.size() > 0) {
                // The first character is lower-cased, so both "V" and "v" prefixes are excluded. A
                // null or empty UUID throws here, and since that is not an SQLException it reaches
                // the caller.
                for (Repeater r : listRepeater) {
                    if (!(String.valueOf(r.getRepeateruuId().charAt(0))).toLowerCase().equals("v"))
                        listRepeaterA.add(r);
                }
            }
            if (listRepeaterA == null)
                listRepeaterA = emptyRepeaterList;
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            // On a query failure the shared static list is returned, so callers must not add to
            // the result.
            listRepeaterA = emptyRepeaterList;
        }
        return listRepeaterA;
    }

    /*
     * 无条件添加
     */
    public synchronized boolean addRepeater(Repeater repeater) {
        try {
            // The key check throws only to reach the catch, which logs it and returns false.
            if (repeater.getMainKeyId() == null || "".equals(repeater.getMainKeyId())) {
                throw new RuntimeException("设备ID不能为空!");
            }
            Dao<Repeater, String> dao = DatabaseHelper.getInstance().getRepeaterDao();
            dao.create(repeater);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    public synchronized boolean addOrUpdateRepeater(Repeater repeater) {
        try {
            if (repeater.getMainKeyId() == null || "".equals(repeater.getMainKeyId())) {
                throw new RuntimeException("设备ID不能为空!");
            }

            // Existence is checked by repeater UUID under the logged-in user name, not under the
            // repeater's own account field.
            Repeater xmpRepeater = findRepeaterByUUid(repeater.getRepeateruuId(),
                    SharedPreferencesUtils.getInstance().getUserName());
            if (xmpRepeater != null && !xmpRepeater.isEmptyRepeater()) {
                // 更新
                LogUtil.e(xmpRepeater.getRepeateruuId() + "控制器已经存在!");
                // Keep the stored key, remote password and MAC. The update then targets the
                // existing row, and these fields are not replaced by the caller's values.
                repeater.setMainKeyId(xmpRepeater.getMainKeyId());
                repeater.setRemotePwd(xmpRepeater.getRemotePwd());
                repeater.setRepeaterMac(xmpRepeater.getRepeaterMac());
                Dao<Repeater, String> dao = DatabaseHelper.getInstance().getRepeaterDao();
                // ORMLite update matches the row by the id field set just above.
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

    public synchronized boolean updateRepeater(Repeater repeater) {
        try {
            // Without a key, update could not identify the row, so false is returned instead.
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

    public synchronized boolean deleteRepeaterAllSysconfig(String userAccount) {
        try {
            // The per-repeater delete catches its own errors and returns false. That result is
            // ignored, so the loop goes on and this still returns true. Calling the synchronized
            // overload re-enters the lock this thread already holds, which Java allows.
            List<Repeater> listRepeater = RepearterDaoImpl.getInstance().findRepeaterByAccount(userAccount);
            for (Repeater tmpRepeater : listRepeater) {
                deleteRepeaterAllSysconfig(tmpRepeater, userAccount);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    public synchronized boolean deleteRepeaterAllSysconfigByUUId(String userAccount, String repeaterUUID) {
        try {

            // An unknown UUID is not an error: nothing is deleted and true is returned.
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
     * Deletes dependents before the repeater itself. If a step throws, the later steps, including
     * the repeater delete, are skipped and false is returned. Earlier deletions are not undone
     * here.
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
            deleteRepeater(repeater);

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
            return false;
        }
        return true;
    }
}
