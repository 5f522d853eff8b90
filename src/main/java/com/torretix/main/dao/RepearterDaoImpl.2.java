package com.torretix.main.dao;

import android.util.Log;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.domain.AssoScenceItemEntity;
import com.torretix.main.domain.Electrical;
import com.torretix.main.pojo.X2AssoSceneVo;
import com.torretix.main.pojo.X2CommandVo;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Builds the grouped scene command objects from stored linked-scene items. Each appliance is read
 * back through ElectricalDaoImpl under the user name held in SharedPreferencesUtils.
 */
public class RepearterDaoImpl{

    /**
     * 关联情景项转化vo对象
     */
    private List<X2AssoSceneVo> convertAssoScenItem2Vo(
            List<AssoScenceItemEntity> listAssoScenceItemEntity){
        // Result list; it is never null. It stays empty when the input is null or empty, or when
        // no item matches a handled pair. The handled channel/status pairs, in output order, are
        // (0,0) (0,255) (0,2) (0,1) (0,99) (1,0) (1,255) (1,1) (1,2) (1,99) (2,0) (2,255) (3,0)
        // (3,255). Groups follow this fixed order, not the input order. Items with any other pair
        // appear in no group.
        List<X2AssoSceneVo> listX2AssoSceneVo = new ArrayList<X2AssoSceneVo>();
        // Reused by every block below and reassigned at the start of each one. A group added to
        // the result keeps its own command list, so each block must build a fresh group and list.
        // Clearing the previous ones would empty a group that is already returned.
        X2AssoSceneVo x2AssoSceneVo = null;
        List<X2CommandVo> listX2CommandVo = null;
        // Position of a command within its own group. Each block resets it to 0 and raises it only
        // for items that pass that block's filter. Three matching items in a group get indexes 0,
        // 1 and 2 in input order, however many other items lie between them.
        int index = 0;
        //通道0 状态0
        try{
            // Every block repeats this check and walks the whole input again, so the list is
            // scanned once per pair, fourteen times in all. Each block has its own try. An
            // exception anywhere inside loses only this group, because the group joins the result
            // after its loop ends; the later pairs are still built.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // A new group object, so the one from the previous block, if it was added, is left
                // as it is.
                x2AssoSceneVo = new X2AssoSceneVo();
                // The group key must match the filter below exactly. If the two drift apart, the
                // group is labelled with one pair but holds another pair's commands.
                x2AssoSceneVo.setChannelid(0);
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Restart numbering for this group.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Both fields are compared with ==. An item belongs to at most one block, so
                    // no command is sent twice.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Delay is stored as text. parseInt throws NumberFormatException on null,
                        // blank, decimal or out-of-range text such as "1.5" or "3000000000". That
                        // exception ends the whole block through the catch below, so every command
                        // of this group is lost, not just this item.
                        x2CommandVo.setDelay(Integer
                                .parseInt(tmpvo.getSleepTime()));
                        x2CommandVo.setDescription(tmpvo.getElecOpeator());
                        x2CommandVo.setDeviceid(tmpvo.getRepeateruuId());
                        // The index is taken before the increment at the end of this item, so the
                        // first command in the group gets 0.
                        x2CommandVo.setIndex(index);
                        // Starts as an empty array, so an item with no send bytes gets an empty
                        // infrared list rather than null.
                        JSONArray jsonArrayCode = new JSONArray();
                        if (!RemoteUtils.isEmpty(tmpvo.getElecSendByte())){
                            jsonArrayCode = JsonUtils
                                    .getArray(tmpvo.getElecSendByte());
                        }
                        List<Integer> codeLiberyList = new ArrayList<Integer>();
                        // A null result from getArray is treated the same as an empty array: the
                        // infrared list stays empty, not null.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                // Each element is turned to text and parsed, so the stored array
                                // must hold whole numbers: [12,34] gives [12,34], and quoted "12"
                                // also passes. 1.5 or "0x1F" throws and drops the whole group.
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // One lookup per matching item, keyed by the item's appliance uuid and the
                        // current user name. The result drives both the switch-type split and the
                        // final infrared-versus-zwave choice.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        // Declared per item, so one item's parsed lists never carry over into the
                        // next.
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // The infrared list is set first as the default. Each zwave branch below
                        // replaces it with null once a zwave command is parsed, and the majortype
                        // step at the end has the last word.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Zwave parsing runs only when the item has zwave text and the electrical
                        // was found and is not empty. Otherwise the command keeps the infrared
                        // default, subject to the majortype step.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // 8-way and 9-way switches take the else branch, which also sets
                            // zwavecommands to null. Parsing is otherwise the same on both sides.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // The text is split on a literal '|'. The escape is needed because
                                // split takes a regex, and a bare | would split between every
                                // character. Trailing empty parts are dropped: "[1]|" gives one
                                // part, and "|" alone gives none, so neither branch runs and the
                                // infrared default stays.
                                if (zwavecommandArray != null
                                        && zwavecommandArray.length == 1){
                                    // The empty array is replaced at once. An empty part is
                                    // swapped for "[]" so getArray is always handed array text.
                                    JSONArray zwavecommandArrayCode = new JSONArray();
                                    zwavecommandArrayCode = JsonUtils
                                            .getArray(RemoteUtils.isEmpty(
                                                    zwavecommandArray[0])
                                                            ? "[]"
                                                            : zwavecommandArray[0]);
                                    // Created before the guard, so an empty or unparsable part
                                    // still yields an empty, non-null list.
                                    zwavecommandLiberyList = new ArrayList<Integer>();
                                    if (zwavecommandArrayCode != null
                                            && zwavecommandArrayCode
                                                    .length() > 0){
                                        for (int i = 0; i < zwavecommandArrayCode
                                                .length(); i++){
                                            // The same whole-number rule as the infrared codes
                                            // applies; one bad element drops the group.
                                            zwavecommandLiberyList
                                                    .add(Integer.parseInt(
                                                            zwavecommandArrayCode
                                                                    .get(i)
                                                                    .toString()));
                                        }
                                    }
                                    // A single part goes to zwavecommand unchanged, for example
                                    // "[1,2,3]" gives [1,2,3].
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandLiberyList);
                                    // A parsed zwave command takes the place of the infrared code
                                    // for this command.
                                    x2CommandVo.setInfraredcode(null);
                                }else if (zwavecommandArray != null
                                        && zwavecommandArray.length >= 2){
                                    //多段命令合并为一个列表
                                    zwavecommandsLiberyList = new ArrayList<Integer>();
                                    // Parts are joined in order into one flat list with no marker
                                    // between them. "[1,2]|[3]" gives [1,2,3]. "[1]||[2]" gives
                                    // [1,2], because the empty middle part becomes "[]".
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
                                    // The merged result goes to the singular zwavecommand. This
                                    // branch never gives zwavecommands a value.
                                    x2CommandVo.setZwavecommand(
                                            zwavecommandsLiberyList);
                                    x2CommandVo.setInfraredcode(null);
                                }
                            }else{
                                //8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // Same split and same part rules as the branch above.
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
                                    // This branch sets zwavecommands to null explicitly, so for
                                    // 8-way and 9-way switches only zwavecommand carries the
                                    // command.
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
                                    // The merged list again goes to zwavecommand, and
                                    // zwavecommands is set to null.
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
                            // Majortype "zWave" (exact, case-sensitive match) always ends with a
                            // null infrared list, whatever was parsed above.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Any other majortype ends with both zwave fields null. If such an
                            // item also had zwave text, its infrared list was already set to null
                            // above, so all three lists end null.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        // Only items that get this far are added. An exception earlier in this
                        // item ends the block before the group is added.
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                // The list is attached before the size check. An empty group is built but then
                // discarded.
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Groups with no commands are left out, so a pair with no items leaves no trace in
                // the result.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // The error is logged and the next pair is processed. The caller gets no sign that
            // this group was lost.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态255
        try{
            // Same per-pair scan as the first block, for channel 0 with status 255. Its own try
            // means a failure here costs only this group.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // Fresh objects again, because the status 0 group may already sit in the result.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // Must stay equal to the status tested in the filter below.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Numbering restarts at 0 for the status 255 group.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Non-numeric or null delay text throws here and drops the whole channel
                        // 0, status 255 group.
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
                        // A null or empty parse result leaves an empty infrared list; non-integer
                        // elements throw.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // Looked up per item under the current user name. The earlier blocks'
                        // lookups are not reused.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default, which a parsed zwave command or the majortype step may
                        // replace.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // 8-way and 9-way switches go to the else branch, which also sets
                            // zwavecommands to null.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One '|'-separated part: parsed as is into zwavecommand, with an
                                // empty part read as "[]".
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
                                    // Several parts are concatenated in order into one list, for
                                    // example "[4]|[5,6]" gives [4,5,6].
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
                                    // Explicitly cleared for switch types 8 and 9, leaving only
                                    // the singular zwavecommand set.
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
                            // A "zWave" majortype keeps only the zwave fields.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Any other majortype keeps only the infrared list, which may already
                            // be null.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // An empty status 255 group is not added.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // The error is logged and the channel 0, status 2 group is still attempted.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态2
        try{
            // Channel 0 with status 2. This block comes before status 1 for channel 0, which sets
            // the order of these groups in the result.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group and list, because the earlier channel 0 groups may already be in the
                // result.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // Must match the status tested in the filter below.
                x2AssoSceneVo.setStatus(2);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Indexes for status 2 start at 0, independent of the earlier groups.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 0 and status 2 only. Matching uses ==.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 2){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Bad or missing delay text throws and loses every command of this group.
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
                        // Empty or null send bytes give an empty infrared list; an element like
                        // 1.5 throws.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // A per-item lookup keyed by appliance uuid and current user name.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default, replaced by null once a zwave command is parsed.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Zwave text is ignored unless the electrical is found and not empty.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 go to the branch that also nulls zwavecommands.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part, for example "[7,8]", gives zwavecommand [7,8].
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
                                    // Two or more parts become one flat list in part order; empty
                                    // parts add nothing.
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
                                    // Cleared so switch types 8 and 9 carry their command only in
                                    // zwavecommand.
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
                            // A "zWave" majortype ends with no infrared list.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Other majortypes end with no zwave fields.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // The group is added only when at least one status 2 item was converted.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged only; the channel 0, status 1 group is still built.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态1
        try{
            // Channel 0 with status 1, placed after status 2 for this channel. Channel 1 below
            // uses the opposite order.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // A separate group, so the status 2 group already returned is not changed.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // Kept in step with the filter below.
                x2AssoSceneVo.setStatus(1);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Numbering restarts for the status 1 group.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 0 and status 1 only.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 1){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A failed delay parse ends this block, and the whole status 1 group is
                        // lost.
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
                        // Each element must parse as an int, or the group is lost.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The electrical found here decides both the switch-type split and the
                        // final field choice.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default before any zwave parsing.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // 8-way and 9-way switches take the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // The single part goes straight into zwavecommand.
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
                                    // Parts are concatenated in order, so "[1]|[2]|[3]" gives
                                    // [1,2,3].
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
                                    // Switch types 8 and 9 never keep a zwavecommands value.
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
                                    // The same clear after merging several parts for these switch
                                    // types.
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
                            // "zWave" majortype: infrared list dropped.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Non-zWave majortype: zwave lists dropped.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Skipped when no channel 0, status 1 items were converted.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged only; the channel 0, status 99 group is still attempted.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道0 状态99
        try{
            // Channel 0 with status 99, the last group for channel 0.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group and list for status 99.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(0);
                // Must equal the status in the filter below.
                x2AssoSceneVo.setStatus(99);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Indexes for status 99 start again at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 0 and status 99 only.
                    if (tmpvo.getChannelid() == 0
                            && tmpvo.getStatus() == 99){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Delay text must be a plain int, or the status 99 group is lost.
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
                        // Parsed into whole numbers. A null or empty array leaves the list empty.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // Looked up again for each matching item.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default that the zwave branches below may replace.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        // Without zwave text or a found, non-empty electrical, the infrared
                        // default stands until the majortype step.
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 are handled in the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One part: parsed directly, and an empty part yields an empty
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
                                    // Several parts merge into a single ordered list; the
                                    // boundaries between them are not kept.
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
                                    // Switch types 8 and 9 clear zwavecommands here.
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
                                    // Cleared here too after a multi-part merge.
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
                            // A "zWave" majortype leaves only zwave data.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Other majortypes leave only infrared data.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Empty status 99 groups are dropped.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; building moves on to channel 1.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态0
        try{
            // Channel 1 starts here. Its groups follow all channel 0 groups in the result.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group, so no channel 0 group already in the result is changed.
                x2AssoSceneVo = new X2AssoSceneVo();
                // The channel in the group key must match the channel in the filter below.
                x2AssoSceneVo.setChannelid(1);
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Numbering for channel 1, status 0 starts at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 1 and status 0 only.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Unparsable delay text drops the whole channel 1, status 0 group.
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
                        // Infrared elements must be whole numbers, for example [10,20].
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // A per-item lookup; a missing electrical skips zwave parsing.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default before the zwave branches.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 take the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part is parsed as is; an empty part is read as "[]".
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
                                    // Multiple parts are joined into one list, in order.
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
                                    // Switch types 8 and 9 get zwavecommands set to null.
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
                                    // The same clear after a multi-part merge.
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
                            // "zWave": infrared removed.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Otherwise: both zwave fields removed.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Added only if at least one item converted.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the channel 1, status 255 group is still built.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态255
        try{
            // Channel 1 with status 255.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New objects for this group.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Must equal the status tested below.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Indexes restart at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 1 and status 255 only.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Any delay parse failure loses this group.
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
                        // Null or empty parses leave an empty infrared list.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // One lookup per matching item.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // The default infrared list, possibly replaced below.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // The else branch handles switch types 8 and 9.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // One part gives a zwavecommand identical to its array.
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
                                    // Several parts give one merged zwavecommand list, for example
                                    // "[2]|[3]" gives [2,3].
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
                                    // Switch types 8 and 9 keep no zwavecommands value.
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
                                    // The same clear after merging.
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
                            // A "zWave" majortype ends without infrared.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Any other majortype ends without zwave lists.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Empty groups are skipped.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; status 1 for channel 1 is still attempted.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态1
        try{
            // Channel 1 with status 1. Here status 1 comes before status 2, the reverse of channel
            // 0.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group and list for channel 1, status 1.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Kept equal to the status in the filter below.
                x2AssoSceneVo.setStatus(1);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Numbering restarts for this group.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 1 and status 1 only.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 1){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Bad delay text loses every command in this group.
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
                        // Elements must parse as ints.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The lookup uses the current user name from SharedPreferencesUtils.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default before zwave handling.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // 8-way and 9-way switches take the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part is parsed directly into zwavecommand.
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
                                    // Parts are concatenated in order.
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
                                    // Switch types 8 and 9 clear zwavecommands.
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
                                    // Cleared again after a multi-part merge.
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
                            // "zWave": the infrared list is set to null.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Non-zWave: the zwave fields are set to null.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Not added when no items matched.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; channel 1, status 2 follows.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态2
        try{
            // Channel 1 with status 2.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // Fresh objects, so earlier channel 1 groups stay as they are.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Must match the filter's status.
                x2AssoSceneVo.setStatus(2);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Indexes restart at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 1 and status 2 only.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 2){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // Delay parse failures drop this group.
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
                        // Non-integer elements throw.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // A per-item electrical lookup.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 are handled in the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part goes straight to zwavecommand.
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
                                    // Multiple parts merge in order into one list.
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
                                    // Switch types 8 and 9 clear zwavecommands.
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
                                    // Cleared after merging as well.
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
                            // A "zWave" majortype drops infrared.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Other majortypes drop zwave.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Empty groups are not added.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; channel 1, status 99 is still attempted.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道1 状态99
        try{
            // Channel 1 with status 99, the last group for channel 1.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group and list.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(1);
                // Must match the filter's status.
                x2AssoSceneVo.setStatus(99);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Indexes restart for status 99.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 1 and status 99 only.
                    if (tmpvo.getChannelid() == 1
                            && tmpvo.getStatus() == 99){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // An unparsable delay drops this group.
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
                        // Elements parsed as ints.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // The lookup runs once per matching item.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default before zwave parsing.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 take the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part is parsed unchanged.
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
                                    // Parts are joined into one list in order.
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
                                    // Switch types 8 and 9 clear zwavecommands.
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
                                    // The same clear after merging.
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
                            // "zWave": the infrared list is removed.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Otherwise: both zwave lists are removed.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Skipped if empty.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; building moves on to channel 2.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道2 状态0
        try{
            // Channel 2 has only status 0 and status 255 groups. Channel 2 items with status 1, 2
            // or 99 appear in no group.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group for channel 2, status 0.
                x2AssoSceneVo = new X2AssoSceneVo();
                // The channel must match the filter below.
                x2AssoSceneVo.setChannelid(2);
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Numbering restarts at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 2 and status 0 only.
                    if (tmpvo.getChannelid() == 2
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A bad delay loses this group.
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
                        // Infrared elements must be ints.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // A per-item lookup under the current user name.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 go to the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part parsed as is.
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
                                    // Parts concatenated in order.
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
                                    // Switch types 8 and 9 clear zwavecommands.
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
                                    // Cleared after merging too.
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
                            // "zWave" drops infrared.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Other majortypes drop zwave.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Added only if not empty.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; channel 2, status 255 is still built.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道2 状态255
        try{
            // Channel 2 with status 255, the last group for channel 2.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group and list.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(2);
                // Must match the filter's status.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Indexes restart at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 2 and status 255 only.
                    if (tmpvo.getChannelid() == 2
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A delay parse failure drops this group.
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
                        // Infrared elements parsed as ints.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // A per-item lookup.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 take the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part goes to zwavecommand.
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
                                    // Several parts merge in order.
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
                                    // Switch types 8 and 9 clear zwavecommands.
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
                                    // Cleared after merging.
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
                            // "zWave" drops infrared.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Others drop zwave.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Empty groups are skipped.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; channel 3 follows.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道3 状态0
        try{
            // Channel 3 also has only status 0 and status 255 groups. Other statuses on this
            // channel appear in no group.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group for channel 3, status 0.
                x2AssoSceneVo = new X2AssoSceneVo();
                // The channel must match the filter below.
                x2AssoSceneVo.setChannelid(3);
                x2AssoSceneVo.setStatus(0);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Numbering restarts at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 3 and status 0 only.
                    if (tmpvo.getChannelid() == 3
                            && tmpvo.getStatus() == 0){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A bad delay drops this group.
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
                        // Infrared elements must be ints.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // A per-item lookup.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 take the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part parsed directly.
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
                                    // Parts joined in order.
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
                                    // Switch types 8 and 9 clear zwavecommands.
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
                                    // Cleared after merging.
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
                            // "zWave" drops infrared.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Others drop zwave.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Added only if not empty.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the last group is still attempted.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        //通道3 状态255
        try{
            // Channel 3 with status 255, the last group in the result order.
            if (listAssoScenceItemEntity != null
                    && listAssoScenceItemEntity.size() > 0){
                // New group and list.
                x2AssoSceneVo = new X2AssoSceneVo();
                x2AssoSceneVo.setChannelid(3);
                // Must match the filter's status.
                x2AssoSceneVo.setStatus(255);
                listX2CommandVo = new ArrayList<X2CommandVo>();
                // Indexes restart at 0.
                index = 0;
                for (AssoScenceItemEntity tmpvo : listAssoScenceItemEntity){
                    // Items with channel 3 and status 255 only.
                    if (tmpvo.getChannelid() == 3
                            && tmpvo.getStatus() == 255){
                        X2CommandVo x2CommandVo = new X2CommandVo();
                        x2CommandVo.setApplianceid(tmpvo.getElectricaluuId());
                        // A delay parse failure drops this group.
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
                        // Infrared elements parsed as ints.
                        if (jsonArrayCode != null && jsonArrayCode.length() > 0){
                            for (int i = 0; i < jsonArrayCode.length(); i++){
                                codeLiberyList.add(Integer.parseInt(
                                        jsonArrayCode.get(i).toString()));
                            }
                        }
                        // A per-item lookup.
                        Electrical tmpElectrical = ElectricalDaoImpl
                                .getInstance().findElectricalByUuId(
                                        tmpvo.getElectricaluuId(),
                                        SharedPreferencesUtils.getInstance()
                                                .getUserName());
                        String[] zwavecommandArray = null;
                        List<Integer> zwavecommandsLiberyList = null;
                        List<Integer> zwavecommandLiberyList = null;
                        // Infrared default.
                        x2CommandVo.setInfraredcode(codeLiberyList);
                        if (!RemoteUtils.isEmpty(tmpvo.getZwavecommand())
                                && tmpElectrical != null
                                && !tmpElectrical.isEmpty()){
                            // Switch types 8 and 9 take the else branch.
                            if (!(tmpElectrical.getElectricalType()
                                    .equals(IRemoteConstant
                                            .derviceType_switch_key8)
                                    || tmpElectrical.getElectricalType()
                                            .equals(IRemoteConstant.derviceType_switch_key9))){
                                //非8路、9路开关
                                zwavecommandArray = tmpvo.getZwavecommand()
                                        .split("\\|");
                                // A single part goes to zwavecommand.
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
                                    // Several parts merge into one ordered list.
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
                                    // Switch types 8 and 9 clear zwavecommands.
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
                                    // Cleared after merging.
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
                            // "zWave" drops infrared.
                            x2CommandVo.setInfraredcode(null);
                        }else{
                            // Others drop zwave.
                            x2CommandVo.setZwavecommand(null);
                            x2CommandVo.setZwavecommands(null);
                        }
                        listX2CommandVo.add(x2CommandVo);
                        index++;
                    }
                }
                x2AssoSceneVo.setCommandlist(listX2CommandVo);
                // Empty groups are skipped.
                if (listX2CommandVo.size() > 0){
                    listX2AssoSceneVo.add(x2AssoSceneVo);
                }
            }
        }catch (Exception e1){
            // Logged; the groups built so far are still returned.
            LogUtil.e(Log.getStackTraceString(e1));
        }
        // Holds every non-empty group that built without an exception, in the fixed pair order. It
        // may be empty but is never null.
        return listX2AssoSceneVo;
    }
}
