/*
 * Reads and writes repeater messages made of a four-element header (command, sub-command,
 * big-endian 16-bit data length) followed by tag-length-value records whose tag and length are
 * each two big-endian bytes, with each byte held in a short or byte array element. The parsing
 * methods walk records from a start offset, stop as soon as a tag, length or value would run past
 * len or the array, copy each value out and fill a result object by tag, skipping unknown tags by
 * their length. The writing methods append header, records and values to a ByteOperatorVo while
 * counting the running length, then overwrite the header's two length elements; the outer command
 * builders also append an XOR checksum, and the Short[]-returning variants then escape and frame
 * the result through XEncryptByteUtil. One lazily created instance is shared, and its
 * success_flag, failure_flag and UTF_8 fields plus the byte conversion helpers at the end serve
 * both the parsers and the builders.
 */
package com.torretix.main.tlv;

import android.util.Log;

import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.XEncryptByteUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONArray;

/**转发器TLV 解析与构建
 *
 */
public class TLVParseUtils {
    /**
     * Fourteen mask values that convert2BussinessByte XORs, in order, into elements 11 through 24
     * of a control code; the index into this table stays within its 14 entries because that loop
     * only masks while i is below 25.
     */
    private static final int[] yhBytes ={3,0x24,0x55,0x5a,0x0e,0x39,0x5c,0x10,0x17,0x55,0x3f,0x36,0x52,0x1a};
    /**
     * Charset name passed to newString when decoding values and to String.getBytes in
     * stringTobytes when encoding them.
     */
    public  final String UTF_8 ="UTF-8";
    /**
     * volatile is what makes the double-checked locking in getInstance correct: a thread that
     * reads a non-null reference here also sees the constructor's writes.
     */
    private static volatile TLVParseUtils tlvParseUtils = null;
    /**
     * Values written into every resultCode by this class; they are mutable instance fields on the
     * shared instance, so changing them changes the codes every later parse and build produces.
     */
    public int success_flag = 1;
    public int failure_flag = 0;

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each constructing one.
     */
    static public TLVParseUtils getInstance() {
        if (tlvParseUtils == null) {
            synchronized (TLVParseUtils.class) {
                if (tlvParseUtils == null) {
                    tlvParseUtils = new TLVParseUtils();
                }
            }
        }
        return tlvParseUtils;
    }

    /**
     * 解析系统信息TLV
     *
     * @param byteData
     */
    public SystemInfoTLV builderSystemInfoTLV(short[] byteData, int len) {
        // Parses a system-information reply: the four header elements are skipped and tags 2, 3, 4
        // and 16 are copied into the result, a repeated tag keeping its last value. resultCode is
        // set to success_flag only when at least one of these tags is found; otherwise it keeps
        // whatever SystemInfoTLV was constructed with.
        SystemInfoTLV systemInfoTLV = new SystemInfoTLV();
        short[] dataTemp;
        int position = 0;
        //第一位是命令，第二位是子命令，第三第四 位是数据部分的长度
        position = position + 4;
        short[] btmp = new short[2];
        short dataLen;
        while (position < len) {
            btmp[0] = byteData[position];
            // A single element left cannot hold a two-byte tag, so parsing stops instead of
            // reading half a tag.
            if (position == len - 1) break;
            try {
                // Reached only when len is larger than the array itself; the out-of-range read
                // ends parsing instead of throwing to the caller.
                btmp[1] = byteData[position + 1];
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
                break;
            }
            // byteArrayToShort masks each element to 8 bits and combines them big-endian, so
            // {0x00, 0x10} gives tag 16.
            short tagType = byteArrayToShort(btmp);
            position += 2;
            // Two more elements are needed for the length; the check is made against both the
            // caller's len and the real array length, since either can be the smaller.
            if (position + 1 >= len || position + 1 >= byteData.length) break;
            btmp[0] = byteData[position];
            btmp[1] = byteData[position + 1];
            dataLen = byteArrayToShort(btmp);
            position += 2;
            // byteArrayToShort returns a signed short, so a length whose high byte is 0x80 or more
            // comes back negative ({0x80, 0x00} gives -32768) and ends parsing, as does a value
            // that would run past len or the array.
            if (dataLen < 0 || position + dataLen > len || position + dataLen > byteData.length) break;
            dataTemp = new short[dataLen];
            System.arraycopy(byteData, position, dataTemp, 0, dataLen);

            if (tagType == 2) {//repeaterUUID
                String repeaterUUID = newString(dataTemp, UTF_8);
                systemInfoTLV.setRepeaterUUID(repeaterUUID);
                systemInfoTLV.setResultCode(success_flag);
            } else if (tagType == 3) {//viser int
                // byteArrayToInt reads one element as-is, two as a signed short, and otherwise the
                // first four elements big-endian; a three-element value throws.
                systemInfoTLV.setViserInt(byteArrayToInt(dataTemp));
                systemInfoTLV.setResultCode(success_flag);
            } else if (tagType == 4) {//viser
                String strVersion = newString(dataTemp, UTF_8);
                systemInfoTLV.setViserStr(strVersion);
                systemInfoTLV.setResultCode(success_flag);
            } else if (tagType == 16) {
                int tag16 = byteArrayToInt(dataTemp);
                systemInfoTLV.setTag16(tag16);
                systemInfoTLV.setResultCode(success_flag);
            }
            // Move past the value so the next pass starts on the following tag. In the header
            // example, tag 2 with length 2 leaves position at 10, equal to len, and the loop ends.
            position += dataLen;
        }
        return systemInfoTLV;
    }

    /**
     * 解析时区TLV
     *
     * @param byteData
     */
    public TimeZoneTLV builderRepeaterTimeZoneTLV(byte[] byteData, int len) {
        // Parses time-zone records from a raw byte array starting at index 0, with no header to
        // skip. Tag 210 yields the zone name and tag 211 its integer value; both are kept in
        // locals and stored after the loop, so a missing tag leaves "" or 0 in the result.
        TimeZoneTLV timeZoneTLV = new TimeZoneTLV();
        short dataLen = 0;
        int position = 0;
        String strZoneID = "";
        int valueZoneID = 0;
        short[] btmp = new short[2];
        short[] dataTemp;
        while (position < len) {
            // A byte is widened to short with sign extension, so 0xd2 arrives as -46;
            // byteArrayToShort masks to 8 bits, so the tag still reads as 210.
            btmp[0] = byteData[position];
            if (position == len - 1) break;
            try {
                btmp[1] = byteData[position + 1];
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
                break;
            }
            short tagType = byteArrayToShort(btmp);
            position += 2;
            if (position + 1 >= len || position + 1 >= byteData.length) break;
            dataLen += byteData[position + 1];
            btmp[0] = byteData[position];
            btmp[1] = byteData[position + 1];
            dataLen = byteArrayToShort(btmp);
            position += 2;
            if (dataLen < 0 || position + dataLen > len || position + dataLen > byteData.length) break;
            dataTemp = new short[dataLen];
            // System.arraycopy cannot copy between byte[] and short[], so the value is widened
            // element by element.
            for (int i = 0; i < dataLen; i++) {
                dataTemp[i] = byteData[position + i];
            }
            // 210 is 0xd2, the tag toBuilderTimeZoneBytes writes for the zone name.
            if (210 == tagType) { //时区标志
                strZoneID = newString(dataTemp, UTF_8);
                LogUtil.e("strZoneID="+strZoneID);
                timeZoneTLV.setResultCode(success_flag);
            } else if (211 == tagType) { //时区值
                valueZoneID = byteArrayToInt(dataTemp);
                LogUtil.e("valueZoneID="+valueZoneID);
                timeZoneTLV.setResultCode(success_flag);
            }
            position += dataLen;
        }

        // Stored here rather than inside the loop, so the name and value pair is set once even if
        // the tags repeat, the last occurrence winning.
        timeZoneTLV.setTimeID(strZoneID);
        timeZoneTLV.setTimeValue(valueZoneID);
        return timeZoneTLV;
    }

    /**
     * 解析定时操作TLV
     *
     * @param byteData
     */
    public TimingOfOperationTLV builderRepeaterTimeOperationTLV(short[] byteData, int len) {
        // Parses one timing-operation block from index 0. Tags 200, 230 and 231 go into locals
        // applied after the loop (deviceUUID stays null if 200 is absent); tags 40 and 232 append
        // to lists, so repeats accumulate in order; tag 234 sets the state directly. Any
        // recognized tag sets resultCode to success_flag.
        TimingOfOperationTLV timingOfOperationTLV = new TimingOfOperationTLV();
        short dataLen;
        int position = 0;
        int valueLoopRule = 0;
        short valueRunTime = 0;
        String strDerviceID = null;
        short[] btmp = new short[2];
        short[] dataTemp;
        while (position < len) {
            btmp[0] = byteData[position];
            if (position == len - 1) break;
            try {
                btmp[1] = byteData[position + 1];
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
                break;
            }
            short tagType = byteArrayToShort(btmp);
            position += 2;
            if (position + 1 >= len || position + 1 >= byteData.length) break;
            btmp[0] = byteData[position];
            btmp[1] = byteData[position + 1];
            dataLen = byteArrayToShort(btmp);
            position += 2;
            if (dataLen < 0 || position + dataLen > len || position + dataLen > byteData.length) break;
            dataTemp = new short[dataLen];
            System.arraycopy(byteData, position, dataTemp, 0, dataLen);
            // 200 is 0xc8, the same tag toBuilderTimingOfOperationBytes writes first.
            if (200 == tagType) { //devicesUUID
                strDerviceID = newString(dataTemp, UTF_8);
                timingOfOperationTLV.setResultCode(success_flag);
            } else if (230 == tagType) { //loopRule
                valueLoopRule = byteArrayToInt(dataTemp);
                timingOfOperationTLV.setResultCode(success_flag);
            } else if (231 == tagType) { //runTime
                // byteArrayToShort uses only the first two elements, or the single element as-is
                // for a one-byte value.
                valueRunTime = byteArrayToShort(dataTemp);
                timingOfOperationTLV.setResultCode(success_flag);
            } else if (40 == tagType) { //control code
                LogUtil.e("接收到RiCode:"+toHexString(dataTemp));
                // Renders the code as a JSON-style array text, e.g. {1, 2, 255} becomes
                // "[1,2,255]"; toBuilderTimingOfOperationBytes reads this same text back with
                // JsonUtils.getArray when rebuilding the 0x28 records.
                StringBuffer sb = new StringBuffer();
                sb.append("[");
                for(int i=0;i<dataTemp.length;i++){
                  if(i == dataTemp.length -1)
                    sb.append(dataTemp[i]);
                  else
                      sb.append(dataTemp[i]).append(",");
                }
                sb.append("]");
                timingOfOperationTLV.getRiCodeList().add(sb.toString());
                timingOfOperationTLV.setResultCode(success_flag);
            }else if (232 == tagType) { //json数据
                // Each tag 232 value is decoded as UTF-8 and appended, so several records keep
                // their arrival order.
                timingOfOperationTLV.getJosnDataList().add( newString(dataTemp, UTF_8));
                timingOfOperationTLV.setResultCode(success_flag);
            } else if(234 == tagType){ //状态
                timingOfOperationTLV.setState(byteArrayToInt(dataTemp));
                timingOfOperationTLV.setResultCode(success_flag);
            }

            position += dataLen;
        }

        timingOfOperationTLV.setDeviceUUID(strDerviceID);
        timingOfOperationTLV.setLoopRule(valueLoopRule);
        timingOfOperationTLV.setRunTime(valueRunTime);
        return timingOfOperationTLV;
    }

    /**
     * 解析逻辑设备TLV
     *
     * @param byteData
     */
    public LogicalDeviceTLV builderRepeaterLogicalDeviceTLV(short[] byteData, int len) {
        // Parses a logical-device block from index 0: tags 200 to 204 are each decoded as UTF-8
        // into one string field, matching the 0xc8 to 0xcc tags toBuilderLogicalDeviceBytes6
        // writes. A repeated tag overwrites the earlier value, and any recognized tag sets
        // resultCode to success_flag.
        LogicalDeviceTLV logicalDeviceTLV = new LogicalDeviceTLV();
        short[] dataTemp;
        short[] btmp = new short[2];
        int position = 0;
        short dataLen;
        while (position < len) {
            btmp[0] = byteData[position];
            if (position == len - 1) break;
            try {
                btmp[1] = byteData[position + 1];
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));

                break;
            }

            short tagType = byteArrayToShort(btmp);

            position += 2;
            if (position + 1 >= len || position + 1 >= byteData.length) break;
            btmp[0] = byteData[position];
            btmp[1] = byteData[position + 1];
            dataLen = byteArrayToShort(btmp);
            position += 2;
            if (dataLen < 0 || position + dataLen > len || position + dataLen > byteData.length) break;
            dataTemp = new short[dataLen];
            System.arraycopy(byteData, position, dataTemp, 0, dataLen);

            if (200 == tagType) {
                logicalDeviceTLV.setDeviceUUID(newString(dataTemp, UTF_8));
                logicalDeviceTLV.setResultCode(success_flag);
            } else if (201 == tagType) {
                logicalDeviceTLV.setDeviceName(newString(dataTemp, UTF_8));
                logicalDeviceTLV.setResultCode(success_flag);
            } else if (202 == tagType) {
                logicalDeviceTLV.setDeviceCode(newString(dataTemp, UTF_8));
                logicalDeviceTLV.setResultCode(success_flag);
            } else if (203 == tagType) {
                logicalDeviceTLV.setDevicePNG(newString(dataTemp, UTF_8));
                logicalDeviceTLV.setResultCode(success_flag);
            } else if (204 == tagType) {
                logicalDeviceTLV.setDeviceType(newString(dataTemp, UTF_8));
                logicalDeviceTLV.setResultCode(success_flag);
            }

            position += dataLen;

        }
        return logicalDeviceTLV;
    }



    /**
     * 系统配置　时区开始
     *
     * @param systemConfigTLV
     * @return
     */
    public ByteOperatorVo toBuilderSystemConfigBytesX(SystemConfigTLV systemConfigTLV,int limitMaxLen) {
        // Builds the full system-configuration command (3, 1): header, the time-zone block, one
        // timing block per list entry, a fixed trailer record, then the backfilled length and a
        // checksum. maxLen is reduced by each appended block, so each child builder checks against
        // the budget that remains; the header and trailer are not counted against it.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);

        //开始解析
        short[] headCmdByte = {3, 0x1, 0x0, 0x0};
        byteOperatorVo.addArrayBytes(headCmdByte);
        int len = 4;
        int maxLen = limitMaxLen;
        //配置时区开始
        ByteOperatorVo timeZoneVo = toBuilderTimeZoneBytes(systemConfigTLV.getTimeZoneTLV(), maxLen);
        if (timeZoneVo != null && timeZoneVo.isSuccess()) {
            byteOperatorVo.addArrayBytes(timeZoneVo.getByteData());
            len = len + timeZoneVo.getLen();
            maxLen = maxLen -timeZoneVo.getLen();
        } else {
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage(timeZoneVo.getResultMessage());
            return byteOperatorVo;
        }

        //各类定时配置
        if ((systemConfigTLV != null) && (systemConfigTLV.getTimingOfOperationTLVList().size() > 0)) {
            // Timing blocks are appended in list order; any block over the remaining budget stops
            // the whole build.
            for (TimingOfOperationTLV timingOfOperationTLVX : systemConfigTLV.getTimingOfOperationTLVList()) {
                ByteOperatorVo timingOfOperationVo = toBuilderTimingOfOperationBytes(timingOfOperationTLVX, maxLen);
                if(timingOfOperationVo.isSuccess()){
                    byteOperatorVo.addArrayBytes(timingOfOperationVo.getByteData());
                    len = len + timingOfOperationVo.getLen();
                    maxLen = maxLen -timingOfOperationVo.getLen();
                }else{
                    byteOperatorVo.setResultCode(failure_flag);
                    byteOperatorVo.setResultMessage(timingOfOperationVo.getResultMessage());
                   return byteOperatorVo;
                }
            }
        }

        // A fixed record: tag 9, length 4, four-byte big-endian value 2.
        short[] versionByte = {0, 9, 0, 0x4, 0, 0, 0, 2};
        byteOperatorVo.addArrayBytes(versionByte);
        len = len + versionByte.length;


        // Backfill the header. Example: a 19-element time-zone block, no timing entries and the
        // 8-element trailer give len 4 + 19 + 8 = 31, so the length elements become 0 and 27.
        byteOperatorVo.getByteData()[0] = 3;
        byteOperatorVo.getByteData()[1] = 1;
        byteOperatorVo.getByteData()[2] = (short) ((len - 4) >> 8);
        byteOperatorVo.getByteData()[3] = (short) ((len - 4) & 0xff);

        //校验位从第5位开始计算
        short[] xybyte = {getVerificationCodeFrom4(byteOperatorVo.getByteData())};
        // getVerificationCodeFrom4 XORs only from index 4 onward, so this checksum covers the
        // records but not the command, sub-command or length elements.
        byteOperatorVo.addArrayBytes(xybyte);

        return byteOperatorVo;
    }



    /**
     * 配置开始--时区
     *
     * @return
     */
    public ByteOperatorVo toBuilderTimeZoneBytes(TimeZoneTLV timeZoneTLV, int limitMaxLen) {
        // Builds the time-zone block (0, 6): a 0xd2 record holding timeID as UTF-8 and a 0xd3
        // record holding timeValue as four big-endian bytes. Before each append the running total
        // is compared with limitMaxLen; a failing check returns with failure_flag, a message and
        // the data appended so far.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo(0);

        short[] headCmdByte = {0, 06, 0, 0};
        short[] temp_short;//暂时存放时区值的四个字节
        short[] tlvHeader = new short[4];

        byteOperatorVo.addArrayBytes(headCmdByte);
        short dataLen = 4;

        if(dataLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }

        // stringTobytes returns an empty array when timeID is null or cannot be encoded, which
        // writes a zero-length 0xd2 record.
        byte[] temp = stringTobytes(timeZoneTLV.getTimeID());
        short tempLen = (short) temp.length;

        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xd2;
        tlvHeader[2] = (short) ((0xff00 & tempLen) >> 8);
        tlvHeader[3] = (short) (tempLen & 0xff);
        // With dataLen still 4, this is the check for the four-element tag header that follows.
        if(8 >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = 8;

        if(dataLen+tempLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }

        byteOperatorVo.addArrayBytes(temp);
        // Example: timeID "UTC" is 3 bytes, so dataLen goes from 8 to 11.
        dataLen = (short) (dataLen +tempLen);


        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xd3;
        tlvHeader[2] = (short) 0x00;
        tlvHeader[3] = (short) 4;

        if(dataLen +4 >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short) (dataLen+4);

        // Splits timeValue big-endian, e.g. 28800 gives {0, 0, 0x70, 0x80}.
        temp_short = new short[]{
                (short) ((timeZoneTLV.getTimeValue() & 0xff000000) >> 24),
                (short) ((timeZoneTLV.getTimeValue() & 0x00ff0000) >> 16),
                (short) ((timeZoneTLV.getTimeValue() & 0x0000ff00) >> 8),
                (short) (timeZoneTLV.getTimeValue() & 0x000000ff)
        };
        tlvHeader[0] =  temp_short[0];
        tlvHeader[1] =  temp_short[1];
        tlvHeader[2] =  temp_short[2];
        tlvHeader[3] =  temp_short[3];
        if(dataLen +4 >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short) (dataLen+4);


        // Continuing the "UTC" example, dataLen reaches 11 + 4 + 4 = 19, so the length elements
        // become 0 and 15.
        byteOperatorVo.getByteData()[0] = 0;
        byteOperatorVo.getByteData()[1] = (short) 0x06;
        byteOperatorVo.getByteData()[2] = (short) (( (dataLen - 4) & 0xff00) >> 8);
        byteOperatorVo.getByteData()[3] = (short) ((dataLen - 4) & 0xff);

        return byteOperatorVo;
    }


    /**
     * 定时操作配置
     *
     * @param timingOfOperationTLV
     * @return
     */
    public ByteOperatorVo toBuilderTimingOfOperationBytes(TimingOfOperationTLV timingOfOperationTLV, int limitMaxLen) {
        // Builds one timing-operation block in this order: a 0xc8 record, one 0xe8 record per JSON
        // entry, then 0xea state (1 byte), 0xe6 loop rule (1 byte) and 0xe7 run time (2 bytes),
        // then one 0x28 record per control-code entry. These tags equal the 200, 232, 234, 230,
        // 231 and 40 that builderRepeaterTimeOperationTLV reads. The sub-command is decided only
        // at the end.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {0, 0x0a, 0, 0};
        byte[] temp;
        short[] tlvHeader = new short[4];
        byteOperatorVo.addArrayBytes(headCmdByte);
        short dataLen = 4;

        if(dataLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }

        //设备标志
        temp = stringTobytes("0");
        // The value of this device record is the one-byte UTF-8 string "0", not a field of
        // timingOfOperationTLV.
        short tempLen = (short) temp.length;
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xc8;
        tlvHeader[2] = (short) ((0xff00 & tempLen) >> 8);
        tlvHeader[3] = (short) (tempLen & 0xff);
        if( 8  > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = 8;

        if(dataLen+tempLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(temp);
        dataLen = (short) (dataLen +tempLen);

        //json数据
        if( (timingOfOperationTLV.getJosnDataList() != null) && (timingOfOperationTLV.getJosnDataList().size()>0)){
            // One 0xe8 record per list entry, each checked against the limit twice: once for its
            // four-element header and once for its value.
            for(String s:timingOfOperationTLV.getJosnDataList()){
                temp = stringTobytes("0");
                tempLen = (short) temp.length;
                tlvHeader[0] = 0;
                tlvHeader[1] = (short) 0xe8;
                tlvHeader[2] = (short) ((0xff00 & tempLen) >> 8);
                tlvHeader[3] = (short) (tempLen & 0xff);
                if( dataLen+4  > limitMaxLen){
                    byteOperatorVo.setResultCode(failure_flag);
                    byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
                    return byteOperatorVo;
                }else{
                    byteOperatorVo.setResultCode(success_flag);
                }
                byteOperatorVo.addArrayBytes(tlvHeader);
                dataLen = (short) (dataLen +4);

                if(dataLen+tempLen >limitMaxLen){
                    byteOperatorVo.setResultCode(failure_flag);
                    byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
                    return byteOperatorVo;
                }else{
                    byteOperatorVo.setResultCode(success_flag);
                }
                byteOperatorVo.addArrayBytes(temp);
                dataLen = (short) (dataLen +tempLen);
            }
        }


        //state
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xea;
        tlvHeader[2] = (short) 0x00;
        tlvHeader[3] = (short) 1;
        if( dataLen + 4 >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short) (dataLen+4);
        // intToByteArray is big-endian, so index 3 is the low byte: state 5 gives {0, 0, 0, 5}, so
        // 5 is written. A low byte of 128 or more becomes a negative short when widened.
        byteOperatorVo.addArrayBytes(new short[]{(short) intToByteArray(timingOfOperationTLV.getState())[3]});
        dataLen = (short) (dataLen+1);



        //loopRule
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xe6;
        tlvHeader[2] = (short) 0x00;
        tlvHeader[3] = (short) 1;
        if(dataLen +4>limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short) (dataLen+4);
        // Only the low byte of loopRule is written; 0x0102 would be sent as 2.
        byte wdat=intToByteArray(timingOfOperationTLV.getLoopRule())[3];
        byteOperatorVo.addArrayBytes(new short[]{(short) wdat});
        dataLen = (short) (dataLen+1);

        //runTime
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xe7;
        tlvHeader[2] = (short) 0x00;
        tlvHeader[3] = (short) 2;
        if( dataLen+4  > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short) (dataLen+4);
        // shortToByteArray splits big-endian, e.g. runTime 300 gives {1, 44}.
        short[] busByte = shortToByteArray(timingOfOperationTLV.getRunTime());
        byteOperatorVo.addArrayBytes(new short[]{busByte[0], busByte[1]});
        dataLen = (short) (dataLen+2);

        //0x28  受控码开始
        if((timingOfOperationTLV.getRiCodeList() != null) && (timingOfOperationTLV.getRiCodeList().size()>0)){
            for(String ricode:timingOfOperationTLV.getRiCodeList()){
                // Each entry is array text such as "[1,2,255]". An entry that does not parse as an
                // array is left out; each element is narrowed to a byte, so 255 is stored as -1.
                JSONArray jsonArray = JsonUtils.getArray(ricode);
                if(jsonArray != null) {
                    short[] codebytes = new short[jsonArray.length()];
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Integer intx = Integer.parseInt(jsonArray.get(i).toString());
                            codebytes[i] = (short) intx.byteValue();
                        }
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                    short[] shorttemp=codebytes;
                    tempLen = (short) shorttemp.length;
                    tlvHeader[0] = 0;
                    tlvHeader[1] = (short) 0x28;
                    tlvHeader[2] = (short) ((0xff00 & tempLen) >> 8);
                    tlvHeader[3] = (short) (tempLen & 0xff);
                    if(dataLen +4 >limitMaxLen){
                        byteOperatorVo.setResultCode(failure_flag);
                        byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
                        return byteOperatorVo;
                    }else{
                        byteOperatorVo.setResultCode(success_flag);
                    }
                    byteOperatorVo.addArrayBytes(tlvHeader);
                    dataLen = (short)(dataLen +4);

                    if(dataLen+tempLen >limitMaxLen){
                        byteOperatorVo.setResultCode(failure_flag);
                        byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
                        return byteOperatorVo;
                    }else{
                        byteOperatorVo.setResultCode(success_flag);
                    }
                    byteOperatorVo.addArrayBytes(shorttemp);
                    dataLen = (short)(dataLen +tempLen);
                }
            }
        }

        byteOperatorVo.getByteData()[0] = 0;
        // The placeholder 0x0a sub-command is replaced by 0x15 when isZware is true; the length
        // elements are dataLen minus the four header elements.
        byteOperatorVo.getByteData()[1] = (short)(timingOfOperationTLV.isZware() ? 0x15 : 0x0a);
        byteOperatorVo.getByteData()[2] = (short)((  (dataLen - 4)  & 0xff00) >> 8);
        byteOperatorVo.getByteData()[3] = (short)((dataLen - 4) & 0xff);
        return byteOperatorVo;
    }



    /**
     * 逻辑设备配置，5个字段
     *
     * @param logicalDeviceTLV
     * @return
     */
    public ByteOperatorVo toBuilderLogicalDeviceBytes6(LogicalDeviceTLV logicalDeviceTLV, int limitMaxLen) {
        // Builds the logical-device block (0, 8) with five UTF-8 string records, tags 0xc8 to 0xcc
        // in a fixed order: UUID, name, code, PNG, type. Each record is checked against
        // limitMaxLen twice, for its header and then for its value; a null field becomes an empty
        // value through stringTobytes.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {0, 8, 0, 0};
        byte[] temp;
        short[] tlvHeader = new short[4];
        byteOperatorVo.addArrayBytes(headCmdByte);
        short dataLen = 4;
        if(dataLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }

        //uuid
        temp = stringTobytes(logicalDeviceTLV.getDeviceUUID());
        short tempLen = (short) temp.length;
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xc8;
        tlvHeader[2] = (short) ((tempLen & 0xff00) >> 8);
        tlvHeader[3] = (short) (tempLen & 0xff);
        // dataLen is 4 at this point, so comparing with 8 checks the header plus this record's tag
        // and length.
        if( 8  > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = 8;
        if(dataLen+tempLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(temp);
        dataLen = (short) (dataLen+tempLen);

        // name
        temp = stringTobytes(logicalDeviceTLV.getDeviceName());
        tempLen = (short) temp.length;

        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xc9;
        tlvHeader[2] = (short) ((tempLen & 0xff00) >> 8);
        tlvHeader[3] = (short) (tempLen & 0xff);
        if( dataLen+4  > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short)( dataLen+4);
        if(dataLen+tempLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(temp);
        dataLen = (short) (dataLen+tempLen);

        // deviceCode
        temp = stringTobytes(logicalDeviceTLV.getDeviceCode());
        tempLen = (short) temp.length;
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xca;
        tlvHeader[2] = (short) ((tempLen & 0xff00) >> 8);
        tlvHeader[3] = (short) (tempLen & 0xff);
        if( dataLen+4  > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short)( dataLen+4);
        if(dataLen+tempLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(temp);
        dataLen = (short) (dataLen+tempLen);

        // devicePNG
        temp = stringTobytes(logicalDeviceTLV.getDevicePNG());
        tempLen = (short) temp.length;
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xcb;
        tlvHeader[2] = (short) ((tempLen & 0xff00) >> 8);
        tlvHeader[3] = (short) (tempLen & 0xff);
        if( dataLen+4  > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short)( dataLen+4);
        if(dataLen+tempLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(temp);
        dataLen =  (short) (dataLen+tempLen);


        // deviceType
        temp = stringTobytes(logicalDeviceTLV.getDeviceType());
        tempLen = (short) temp.length;
        tlvHeader[0] = 0;
        tlvHeader[1] = (short) 0xcc;
        tlvHeader[2] = (short) ((tempLen & 0xff00) >> 8);
        tlvHeader[3] = (short) (tempLen & 0xff);
        if( dataLen+4  > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short)( dataLen+4);
        if(dataLen+tempLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(temp);
        dataLen = (short)(dataLen+tempLen);

        // Example: five 4-byte strings give dataLen 4 + 5 × 8 = 44, so the length elements become
        // 0 and 40.
        byteOperatorVo.getByteData()[0] = 0;
        byteOperatorVo.getByteData()[1] = 0x8;
        byteOperatorVo.getByteData()[2] = (short)( ((dataLen - 4) & 0xff00) >> 8);
        byteOperatorVo.getByteData()[3] = (short)((dataLen - 4) & 0xff);
        return byteOperatorVo;
    }


    /**
     * 设置转发器密码
     */
    public ByteOperatorVo builderSetRepeaterPWD(ByteOperatorVo codeByteVo,int limitMaxLen) {
        // Builds command (3, 5): a 0x0b record carrying codeByteVo's bytes and a fixed 0x1f record
        // with two values. The length and a checksum are filled in at the end; unlike the
        // system-config command, the checksum here covers the header too.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {3, 5, 0, 0};
        byteOperatorVo.addArrayBytes(headCmdByte);

        short dataLen = 4;
        short[] tlvHeader = new short[4];
        if(dataLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        //设定的密码
        tlvHeader[0] = 0;
        tlvHeader[1] = 0xb;
        tlvHeader[2] = (short) ((codeByteVo.getLen() & 0xff00) >> 8);
        tlvHeader[3] = (short) (codeByteVo.getLen() & 0xff);
        if( 8 > limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = 8;
        if(  codeByteVo.getLen() + dataLen >limitMaxLen){
            byteOperatorVo.setResultCode(failure_flag);
            byteOperatorVo.setResultMessage("传入的参数长度不正确:"+limitMaxLen);
            return byteOperatorVo;
        }else{
            byteOperatorVo.setResultCode(success_flag);
        }
        byteOperatorVo.addArrayBytes(codeByteVo.getByteData());
        dataLen = (short)(codeByteVo.getLen() + dataLen);

        short[] liusH = {00, 0x1f, 00, 02,
                XEncryptByteUtil.getInstance().getWifiIpForClientId(), 02}; //ip tag 31
        byteOperatorVo.addArrayBytes(liusH);
        dataLen = (short)(liusH.length + dataLen);


        byteOperatorVo.getByteData()[0] = 3;
        byteOperatorVo.getByteData()[1] = 5;
        // Computed directly rather than from dataLen: a 16-byte code gives 16 + 6 + 4 = 26, the
        // same as dataLen 30 minus the four header elements.
        byteOperatorVo.getByteData()[2] = (short)(((codeByteVo.getLen() + liusH.length + 4) & 0xff00) >> 8);
        byteOperatorVo.getByteData()[3] = (short)((codeByteVo.getLen() + liusH.length + 4) & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        // getVerificationCode XORs every element from index 0, so it has to run after the length
        // is backfilled or it would cover the zero placeholders.
        byteOperatorVo.addArrayBytes(xybyte);
        return byteOperatorVo;
    }


    /**
     * 发送控码
     */
    public ByteOperatorVo builderSendControllCodeX(ByteOperatorVo codeByteVo,short ipbyte,short radombyte,
                                                   boolean isFullMode,boolean isScence) {
        // Builds command (4, 1): a 0x28 record with the code bytes and, unless isScence is true, a
        // 0x1f record carrying ipbyte and radombyte. No limit is checked here. Example: a 10-byte
        // code outside a scene gives dataLen 8 + 10 + 6 = 24, length field 20.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
        short[] headCmdByte = {4, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);

        short[] tlvHeader = new short[4];

        //控码
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x28;
        tlvHeader[2] = (short) ((codeByteVo.getLen() & 0xff00) >> 8);
        tlvHeader[3] = (short) (codeByteVo.getLen() & 0xff);
        byteOperatorVo.addArrayBytes(tlvHeader);

        short dataLen = 8;

        byteOperatorVo.addArrayBytes(codeByteVo.getByteData());
        dataLen = (short)(codeByteVo.getLen() + dataLen);

        //不是场景时发送ip 随机值过去
        if(!isScence){
            tlvHeader[0] = 0;
            tlvHeader[1] = 0x1f;
            tlvHeader[2] = 0;
            tlvHeader[3] = 0x2;
            byteOperatorVo.addArrayBytes(tlvHeader);
            dataLen = (short)(dataLen+4);
            byteOperatorVo.addArrayBytes(new short[]{ipbyte,  radombyte});
            dataLen = (short)(dataLen+2);
        }


         byteOperatorVo.getByteData()[0] = 4;
         byteOperatorVo.getByteData()[1] = 1;
         byteOperatorVo.getByteData()[2] = (short)(( (dataLen - 4) & 0xff00) >> 8);
         byteOperatorVo.getByteData()[3] = (short)((dataLen - 4) & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);
        return byteOperatorVo;
    }


    /**
     * 写配置开始包，转义并加包头包尾
     */
    public Short[] builderWriteConfigStartPage(int totalSize,short splitSize,short writeClientIp) {
        // Builds the write-config start command (10, 1) with a 0x32 record for totalSize, a 0x33
        // record for splitSize and a 0x1f record {writeClientIp, 0}. It then checksums, escapes
        // and frames the result. dataLen ends at 8 + 2 + 6 + 6 = 22, length field 18.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {0xa, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //总长度
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x32;
        tlvHeader[2] = 00;
        tlvHeader[3] = 0x2;
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        // Only the low 16 bits of totalSize are sent: 70000 (0x11170) goes out as 0x11 and 0x70.
        short[] countByte =new short[]{
                (short) ((totalSize & 0xff00)>>8),
                (short) (totalSize & 0xff)};
        byteOperatorVo.addArrayBytes(countByte);
        dataLen = (short)(dataLen+2);

        //分块长度
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x33;
        tlvHeader[2] = 00;
        tlvHeader[3] = 0x2;
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen =(short) (dataLen+4);
        short[] SplitSizeByte = new short[]{
                (short) ((splitSize & 0xff00)>>8),
                (short) (splitSize & 0xff)};
        byteOperatorVo.addArrayBytes(SplitSizeByte);
        dataLen = (short) (dataLen+2);

        short[] liusH = {00, 0x1f, 00, 02, writeClientIp, 00};

        byteOperatorVo.addArrayBytes(liusH);
        dataLen = (short)(dataLen + liusH.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 10;
        byteOperatorVo.getByteData()[1] = 1;
        byteOperatorVo.getByteData()[2] = (short)(((dataLen - 4) & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)((dataLen - 4) & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);

        // The checksum is computed before escaping, and the head and foot are added after it, so
        // replaceCharacterByte sees the checksummed payload and never the framing.
        Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(byteOperatorVo.getByteData()));
        LogUtil.e("转义后:"+toHexString(toByte));
         Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
        LogUtil.e("加包头包尾后:"+toHexString(addHFByte));
        return addHFByte;
    }


    /**
     * 写配置开始包
     */
    public ByteOperatorVo builderWriteConfigStartPage(short[] busiByte,short splitSize) {
        // Same start command without the 0x1f record, escaping or framing; the total comes from
        // busiByte.length. dataLen ends at 16, length field 12, and the caller receives the
        // checksummed ByteOperatorVo.
        LogUtil.e("busiByte.length:"+busiByte.length+" splitSize="+splitSize);
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {0xa, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //总长度
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x32;
        tlvHeader[2] = 00;
        tlvHeader[3] = 0x2;
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        short[] countByte =new short[]{
                (short) ((busiByte.length & 0xff00)>>8),
                (short) (busiByte.length & 0xff)};
        byteOperatorVo.addArrayBytes(countByte);
        dataLen = (short)(dataLen+2);

        //分块长度
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x33;
        tlvHeader[2] = 00;
        tlvHeader[3] = 0x2;
        byteOperatorVo.addArrayBytes(tlvHeader);
        dataLen = (short) (dataLen+4);
        short[] SplitSizeByte = new short[]{
                (short) ((splitSize & 0xff00)>>8),
                (short) (splitSize & 0xff)};
        byteOperatorVo.addArrayBytes(SplitSizeByte);
        dataLen = (short) (dataLen+2);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 10;
        byteOperatorVo.getByteData()[1] = 1;
        byteOperatorVo.getByteData()[2] = (short)(((dataLen - 4) & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)((dataLen - 4) & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);
        return byteOperatorVo;
    }

    /**
     * 写配置结束包，转义并加包头包尾
     */
    public Short[] builderWriteConfigEndPage(short zymByte,short writeClientIp,short index) {
        // Builds the write-config end command (10, 3): a one-byte 0x35 record holding zymByte and
        // a 0x1f record {writeClientIp, index}, then checksum, escaping and framing as in the
        // start page. dataLen is 8 + 1 + 6 = 15, length field 11.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {10, 3, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //校验码
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x35;
        tlvHeader[2] = 00;
        tlvHeader[3] = (short) 1;
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        short[] totalbyte =new short[]{zymByte};
        byteOperatorVo.addArrayBytes(totalbyte);
        dataLen = (short)(dataLen+totalbyte.length);

        short[] liusH = {00, 0x1f, 00, 02, writeClientIp, index};

        byteOperatorVo.addArrayBytes(liusH);
        dataLen = (short)(dataLen + liusH.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 10;
        byteOperatorVo.getByteData()[1] = 3;
        byteOperatorVo.getByteData()[2] = (short)(((dataLen - 4) & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)((dataLen - 4) & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);

        Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(byteOperatorVo.getByteData()));
        LogUtil.e("转义后:"+toHexString(toByte));
        Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
        LogUtil.e("加包头包尾后:"+toHexString(addHFByte));
        return addHFByte;
    }

    /**
     *写配置结束包
     */
    public ByteOperatorVo builderWriteConfigEndPage(short[] busiByte) {
        // Same end command without the 0x1f record; its 0x35 value is the XOR of every element of
        // busiByte. An empty busiByte makes getVerificationCode throw. The length field is 9 - 4 =
        // 5.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {10, 3, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //业务数据的校验码
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x35;
        tlvHeader[2] = 00;
        tlvHeader[3] = (short) 1;
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        short[] totalbyte =new short[]{this.getVerificationCode(busiByte)};
        byteOperatorVo.addArrayBytes(totalbyte);
        dataLen = (short)(dataLen+totalbyte.length);

        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 10;
        byteOperatorVo.getByteData()[1] = 3;
        byteOperatorVo.getByteData()[2] = (short)((dataLen - 4 & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)((dataLen - 4) & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);
        return byteOperatorVo;
    }



    /**
     * 写配置第1页，转义并加包头包尾
     */
    public Short[] builderWriteConfigPage1(short[] busiByte,short writeClientIp) {
        // Builds data page 1 as command (11, 1): a 0x34 record with busiByte, a 0x1f record
        // {writeClientIp, 1}, checksum, escaping and framing. Pages 2 and 3 differ only in command
        // 12 or 13 and the page number. For n data bytes the length field is n + 10, e.g. 110 for
        // 100 bytes.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {11, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //数据
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x34;
        tlvHeader[2] = (short)((busiByte.length & 0xff00)>>8);
        tlvHeader[3] = (short)(busiByte.length & 0xff);
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;

        byteOperatorVo.addArrayBytes(busiByte);
        dataLen = (short)(dataLen + busiByte.length);

        short[] liusH = {00, 0x1f, 00, 02, writeClientIp, 01};

        byteOperatorVo.addArrayBytes(liusH);
        dataLen = (short)(dataLen + liusH.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 11;
        byteOperatorVo.getByteData()[1] = 1;

        byteOperatorVo.getByteData()[2] = (short)((dataLen - 4 & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)(dataLen - 4 & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);

        Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(byteOperatorVo.getByteData()));
        LogUtil.e(">>>>转义后:"+toHexString(toByte));
        Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
        LogUtil.e(">>>>加包头包尾后:"+toHexString(addHFByte));
        return addHFByte;
    }


    /**
     * 写配置第1页
     */
    public ByteOperatorVo builderWriteConfigPage1(short[] busiByte) {
        // Unframed page 1: the 0x34 record and checksum only, so the length field is n + 4.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {11, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //数据
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x34;
        tlvHeader[2] = (short)((busiByte.length & 0xff00)>>8);
        tlvHeader[3] =  (short)(busiByte.length & 0xff);
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        byteOperatorVo.addArrayBytes(busiByte);
        dataLen = (short)(dataLen + busiByte.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 11;
        byteOperatorVo.getByteData()[1] = 1;

        byteOperatorVo.getByteData()[2] = (short)((dataLen - 4 & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)(dataLen - 4 & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);
        return byteOperatorVo;
    }


    /**
     * 写配置第2页，转义并加包头包尾
     */
    public Short[] builderWriteConfigPage2(short[] busiByte,short writeClientIp) {
        // Page 2 (command 12) with the page number 2 in the 0x1f record; otherwise it is built
        // like builderWriteConfigPage1.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {12, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //数据
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x34;
        tlvHeader[2] = (short)((busiByte.length & 0xff00)>>8);
        tlvHeader[3] = (short)(busiByte.length & 0xff);
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        byteOperatorVo.addArrayBytes(busiByte);
        dataLen = (short)(dataLen + busiByte.length);

        short[] liusH = {00, 0x1f, 00, 02, writeClientIp, 02};

        byteOperatorVo.addArrayBytes(liusH);
        dataLen = (short)(dataLen + liusH.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 12;
        byteOperatorVo.getByteData()[1] = 1;

        byteOperatorVo.getByteData()[2] = (short)((dataLen - 4 & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)(dataLen - 4 & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);

        Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(byteOperatorVo.getByteData()));
        LogUtil.e(">>>>转义后:"+toHexString(toByte));
        Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
        LogUtil.e(">>>>加包头包尾后:"+toHexString(addHFByte));
        return addHFByte;
    }


    /**
     * 写配置第2页
     */
    public ByteOperatorVo builderWriteConfigPage2(short[] busiByte) {
        // Unframed page 2, command 12, length field n + 4.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {12, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //数据
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x34;
        tlvHeader[2] = (short)((busiByte.length & 0xff00)>>8);
        tlvHeader[3] =  (short)(busiByte.length & 0xff);
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        byteOperatorVo.addArrayBytes(busiByte);
        dataLen = (short)(dataLen + busiByte.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 12;
        byteOperatorVo.getByteData()[1] = 1;

        byteOperatorVo.getByteData()[2] = (short)((dataLen - 4 & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)(dataLen - 4 & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);
        return byteOperatorVo;
    }


    /**
     * 写配置第3页，转义并加包头包尾
     */
    public Short[] builderWriteConfigPage3(short[] busiByte,short writeClientIp) {
        // Page 3 (command 13) with the page number 3 in the 0x1f record; otherwise it is built
        // like builderWriteConfigPage1.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {13, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //数据
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x34;
        tlvHeader[2] =  (short)((busiByte.length & 0xff00)>>8);
        tlvHeader[3] =  (short)(busiByte.length & 0xff);
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        byteOperatorVo.addArrayBytes(busiByte);
        dataLen = (short)(dataLen + busiByte.length);

        short[] liusH = {00, 0x1f, 00, 02, writeClientIp, 03};

        byteOperatorVo.addArrayBytes(liusH);
        dataLen = (short)(dataLen + liusH.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 13;
        byteOperatorVo.getByteData()[1] = 1;

        byteOperatorVo.getByteData()[2] = (short)((dataLen - 4 & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)(dataLen - 4 & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);

        Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(byteOperatorVo.getByteData()));
        LogUtil.e(">>>>转义后:"+toHexString(toByte));
        Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
        LogUtil.e(">>>>加包头包尾后:"+toHexString(addHFByte));
        return addHFByte;
    }


    /**
     * 写配置第3页
     */
    public ByteOperatorVo builderWriteConfigPage3(short[] busiByte) {
        // Unframed page 3, command 13, length field n + 4.
        ByteOperatorVo byteOperatorVo = new ByteOperatorVo();
        short[] headCmdByte = {13, 1, 0, 0}; //命令执行
        byteOperatorVo.addArrayBytes(headCmdByte);
        byteOperatorVo.setResultCode(success_flag);
        short[] tlvHeader = new short[4];

        //数据
        tlvHeader[0] = 0;
        tlvHeader[1] = 0x34;
        tlvHeader[2] =  (short)((busiByte.length & 0xff00)>>8);
        tlvHeader[3] =  (short)(busiByte.length & 0xff);
        byteOperatorVo.addArrayBytes(tlvHeader);
        short dataLen = 8;
        byteOperatorVo.addArrayBytes(busiByte);
        dataLen = (short)(dataLen + busiByte.length);


        //回填开头的四位：命令、子命令、数据长度
        byteOperatorVo.getByteData()[0] = 13;
        byteOperatorVo.getByteData()[1] = 1;

        byteOperatorVo.getByteData()[2] = (short)((dataLen - 4 & 0xff00) >> 8);

        byteOperatorVo.getByteData()[3] = (short)(dataLen - 4 & 0xff);

        //校验位
        short[] xybyte = {getVerificationCode(byteOperatorVo.getByteData())};
        byteOperatorVo.addArrayBytes(xybyte);
        return byteOperatorVo;
    }


    /**
     * XOR of every element, low byte returned as a signed byte. Example {3, 5, 0, 2}: 3^5=6,
     * 6^0=6, 6^2=4. Sign-extended negative elements do not disturb the low 8 bits, and an empty
     * array throws.
     */
    public byte getVerificationCode(short[] busiBytes) {
        int tmpValue = busiBytes[0];
        for (int i = 1; i < busiBytes.length; i++) {
            tmpValue = tmpValue ^ busiBytes[i];
        }
        return intToByteArray(tmpValue)[3];

    }

    /**
     * Same XOR but starting at index 4, so the four header elements are excluded; an array of four
     * or fewer elements gives 0.
     */
    public byte getVerificationCodeFrom4(short[] busiBytes) {
        int tmpValue = 0 ;
        if(busiBytes.length > 4){
            tmpValue = busiBytes[4];
         for (int i = 5; i < busiBytes.length; i++) {
            tmpValue = tmpValue ^ busiBytes[i];
          }
        }
        return intToByteArray(tmpValue)[3];

    }


    /**
     * Additive checksum: sums all elements and keeps the low byte, widened back with sign
     * extension. Example {200, 100}: 300 is 0x12C, giving 44; a sum of 200 would come back as -56.
     */
    public short countBytesReturnLow8byte(short[] srcByte){
        int count=0;
        for(int i=0;i<srcByte.length;i++){
            count = count+srcByte[i];
        }
        return (short) intToByteArray(count)[3];
    }

    /**
     * Works in place and returns the same array: the first four elements are XORed with fixed
     * constants, elements 4 to 10 are replaced by businessByte[0..6], and elements 11 to 24 are
     * XORed with yhBytes. srcByte needs at least 11 elements and businessByte at least 7; elements
     * past 24 are left as they are.
     */
    public short[] convert2BussinessByte(short[] srcByte, short[] businessByte) {
       //第一步  固定位计算
        srcByte[0] = (short) (srcByte[0] ^ 7);
        srcByte[1] = (short) (srcByte[1] ^ 38);
        srcByte[2] = (short) (srcByte[2] ^ 31);
        srcByte[3] = (short) (srcByte[3] ^ 84);

        //第二步  业务位
          srcByte[4] = businessByte[0];
          srcByte[5] = businessByte[1];
          srcByte[6] = businessByte[2];
          srcByte[7] = businessByte[3];
          srcByte[8] = businessByte[4];
          srcByte[9] = businessByte[5];
          srcByte[10] = businessByte[6];

        int j =0;
        //异或计算
        for (int i = 11; i < srcByte.length; i++) {
               // Bounds j to yhBytes' 14 entries; shorter arrays simply mask fewer elements.
               if(i< 25) {
                   srcByte[i] = (short) (srcByte[i] ^ yhBytes[j++]);
               }
        }
        return srcByte;
    }


    /**
     * 9位按键异或
     *
     * @return
     */
    public short[] convert2BussinessByteTV(short[] srcByte, int startOffset, int[] yhNum) {
        // Builds a new 9-element code: two fixed leading values, the first source element XOR 7,
        // two elements taken at startOffset and masked with yhNum[0] and yhNum[1], and the last
        // four source elements each masked with their own constant. srcByte needs at least four
        // elements and startOffset + 1 within range.
        short[] busByte = new short[9];
        busByte[0] = 0x30;
        busByte[1] = 0;
        busByte[2] = (short) (srcByte[0] ^ 0x07);

        busByte[3] = (short) (srcByte[startOffset] ^ yhNum[0]);

        busByte[4] = (short) (srcByte[startOffset + 1] ^ yhNum[1]);

        short doushu4 = (short) (srcByte[srcByte.length - 4] ^ 0x5a);
        //倒数第4位按busByte[2]的值再异或
        if (busByte[2] == 0x04) {
            busByte[5] = (short) (doushu4 ^ 0x20);
        } else if (busByte[2] == 0x0A) {
            busByte[5] = (short) (doushu4 ^ 0x08);
        } else if (busByte[2] == 0x21) {
            busByte[5] = (short) (doushu4 ^ 0x10);
        } else {
            busByte[5] = doushu4;
        }

        busByte[6] = (short) (srcByte[srcByte.length - 3] ^ 0x6f);
        busByte[7] = (short) (srcByte[srcByte.length - 2] ^ 0x17);
        busByte[8] = (short) (srcByte[srcByte.length - 1] ^ 0x2a);
        return busByte;
    }


    /**
     * Same layout and extra-mask selection as convert2BussinessByteTV, with different constants
     * for the last four source elements.
     */
    public short[] convert2BussinessByteSTB(short[] srcByte, int startOffset, int[] yhNum) {
        short[] busByte = new short[9];
        busByte[0] = 0x30;
        busByte[1] = 0;
        busByte[2] = (short) (srcByte[0] ^ 0x07);

        busByte[3] = (short) (srcByte[startOffset] ^ yhNum[0]);

        busByte[4] = (short) (srcByte[startOffset + 1] ^ yhNum[1]);

        short daoshu4 = (short) (srcByte[srcByte.length - 4] ^ 0x44);
        //倒数第4位按busByte[2]的值再异或
        if (busByte[2] == 0x04) {
            busByte[5] = (short) (daoshu4 ^ 0x20);
        } else if (busByte[2] == 0x0A) {
            busByte[5] = (short) (daoshu4 ^ 0x08);
        } else if (busByte[2] == 0x21) {
            busByte[5] = (short) (daoshu4 ^ 0x10);
        } else {
            busByte[5] = daoshu4;
        }

        busByte[6] = (short) (srcByte[srcByte.length - 3] ^ 0x37);
        busByte[7] = (short) (srcByte[srcByte.length - 2] ^ 0x14);
        busByte[8] = (short) (srcByte[srcByte.length - 1] ^ 0x33);
        return busByte;
    }


    //控制红外
    public void printConvercontrolCode(String jsonArrayStr) {
        // Parses a JSON array of integers, narrows each to a byte, runs convert2BussinessByte with
        // fixed business values, and then appends the additive checksum inside a new
        // ByteOperatorVo. Any exception, such as a null array or fewer than 11 elements, is caught
        // and logged.
        try {
            JSONArray jsonArray = JsonUtils.getArray(jsonArrayStr);
            short[] sendBytes = new short[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                Integer intx = Integer.parseInt(jsonArray.get(i).toString());
                sendBytes[i] = (short) intx.byteValue();
            }

            short[] businessBytes = {25, 1, 2, 1, 1, 1, 1};

            //控码数据异或并写入业务数据
            sendBytes = convert2BussinessByte(sendBytes, businessBytes);

            short low8byte = countBytesReturnLow8byte(sendBytes);
            ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
            //获取受控码byte
            byteOperatorVo.setByteData(sendBytes);
            byteOperatorVo.addArrayBytes(new short[]{low8byte});
            byteOperatorVo.setLen(sendBytes.length + 1);

        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * 解析socket返回的结果
     *
     * @param bytes
     * @param byteLen
     * @param responseCode
     * @param responseMessage
     * @return
     */
    public ResultCheckVo getSocketResult(short[] bytes, int byteLen, int responseCode, String responseMessage) {
        // Turns a socket reply into a ResultCheckVo. Only when responseCode is 1 and both the
        // array and byteLen reach 10 is the TLV body walked from index 4 for tags 31, 61 and 1;
        // otherwise the response code is 0. Exceptions are caught, so a partly filled object can
        // be returned.
        ResultCheckVo resultCheckVo = new ResultCheckVo();

        try {
            if (bytes.length > 2) {
                resultCheckVo.setCmd(bytes[0]);
                resultCheckVo.setSubCmd(bytes[1]);
            }


            if (1 == responseCode) { //代表请求结果成功
                resultCheckVo.setResponseCode(1);
                resultCheckVo.setResponseMessage(responseMessage);
                if (bytes == null || bytes.length < 10 || byteLen < 10) { //解析返回的结果无效
                    resultCheckVo.setResponseCode(0);
                    if(byteLen == 0){
                        // -8800 is stored in tag1 only when byteLen is 0, which separates an empty
                        // reply from a short one in the returned object.
                        resultCheckVo.setTag1(-8800);
                    }
                    resultCheckVo.setResponseMessage(responseMessage);
                    return resultCheckVo;
                } else {
                    resultCheckVo.setResponseCode(responseCode);
                    resultCheckVo.setCmd(bytes[0]);
                    resultCheckVo.setSubCmd(bytes[1]);
                }

                //第一位是命令，第二位是子命令，第三第四 位是数据部分的长度
                short[] btmp = new short[2];
                short[] dataTemp;
                int position = 0;
                short dataLen;
                position = position + 4;
                while (position < byteLen) {
                    btmp[0] = bytes[position];
                    if (position == byteLen - 1) break;
                    try {
                        btmp[1] = bytes[position + 1];
                    } catch (Exception e) {
                        LogUtil.e(Log.getStackTraceString(e));
                        break;
                    }
                    short tagType = byteArrayToShort(btmp);
                    position += 2;
                    if (position + 1 >= byteLen || position + 1 >= bytes.length) break;
                    btmp[0] = bytes[position];
                    btmp[1] = bytes[position + 1];
                    dataLen = byteArrayToShort(btmp);
                    position += 2;
                    if (dataLen < 0 || position + dataLen > byteLen || position + dataLen > bytes.length) break;
                    dataTemp = new short[dataLen];
                    System.arraycopy(bytes, position, dataTemp, 0, dataLen);
                    // For values longer than two elements only the last two count: {7, 1, 2} gives
                    // 0x0102 = 258.
                    if (31 == tagType) { //取最后两位
                        if(dataTemp.length > 2){
                            resultCheckVo.setTag31(byteArrayToShort(new short[]{dataTemp[dataTemp.length - 2], dataTemp[dataTemp.length - 1]}));
                        }else{
                            resultCheckVo.setTag31(byteArrayToShort(dataTemp));
                        }
                    } else if (61 == tagType) {
                        resultCheckVo.setTag61(newString(dataTemp, UTF_8));
                    } else if (1 == tagType) {
                        //只获取结果
                            if(dataTemp.length > 4){
                                // Only the last four elements are read when the value is longer
                                // than four. A value of exactly 0 or 3 elements makes
                                // byteArrayToInt throw, which the outer catch ends.
                                resultCheckVo.setTag1(byteArrayToInt(new short[]{dataTemp[dataTemp.length -4],dataTemp[dataTemp.length - 3], dataTemp[dataTemp.length - 2], dataTemp[dataTemp.length - 1]}));
                            }else{
                               resultCheckVo.setTag1(byteArrayToInt(dataTemp));
                            }
                    }
                    position += dataLen;
                }
            } else { //不是请求结果成功
                resultCheckVo.setResponseCode(0);
                resultCheckVo.setResponseMessage(responseMessage);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }


        return resultCheckVo;
    }


    /**
     * byte数组转化为十六进制字符串输出
     */
    public String toHexString(byte[] bytes) {
        // Java's %x formats a negative byte as unsigned, so -1 prints as "ff"; each value is
        // followed by a space and the text ends with " \n".
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02x", b)).append(" ");
            }
            sb.append(" \n");
        }
        return sb.toString();
    }

    /**
     * short数组转化为十六进制字符串输出
     */
    public String toHexString(short[] bytes) {
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (short b : bytes) {
                // Masking to the low 8 bits prints 0x1234 as "34" and -1 as "ff".
                sb.append(String.format("%02x", b & 0xff)).append(" ");
            }
            sb.append(" \n");
        }
        return sb.toString();
    }

    /**
     * Short数组转化为十六进制字符串输出
     */
    public String toHexString(Short[] bytes) {
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (short b : bytes) {
                sb.append(String.format("%02x", b & 0xff)).append(" ");
            }
            sb.append(" \n");
        }
        return sb.toString();
    }

    public String toHexString(short[] bytes, int limitLen) {
        // A limit longer than the array is cut down to its length.
        if (limitLen > bytes.length) {
            limitLen = bytes.length;
        }
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (int i = 0; i < limitLen; i++) {
                short b = bytes[i];
                sb.append(String.format("%02x", b & 0xff)).append(" ");
            }
            sb.append(" \n");
        }
        return sb.toString();
    }

    public String toHexString(byte[] bytes, int limitLen) {
        if (limitLen > bytes.length) {
            limitLen = bytes.length;
        }
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (int i = 0; i < limitLen; i++) {
                byte b = bytes[i];
                sb.append(String.format("%02x", b & 0xff)).append(" ");
            }
            sb.append(" \n");
        }
        return sb.toString();
    }

    /**
     * Byte数组的前limitLen位转化为十六进制字符串输出
     */
    public String toHexString(Byte[] bytes, int limitLen) {
        // Same formatting as the other limited variants, but the text ends with "\n" only.
        if (limitLen > bytes.length) {
            limitLen = bytes.length;
        }
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (int i = 0; i < limitLen; i++) {
                byte b = bytes[i];
                sb.append(String.format("%02x", b & 0xff)).append(" ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Two hex digits per element, upper- or lower-case: "0aFF" gives {10, 255}. A trailing odd
     * character is ignored, and null or "" gives null.
     */
    public short[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        short[] d = new short[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (short) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static short charToByte(char c) {
        // Position of c among the 16 digits, or -1 when c is not one of them.
        return (short) "0123456789ABCDEF".indexOf(c);
    }


    //调用这个方法来解析
    public String newString(short[] bytes, String charsetName) {
        // Each element is narrowed to a byte before decoding, so only its low 8 bits count. A null
        // array gives null, and an unknown charset prints the trace and also gives null.
        String s = null;
        if (bytes != null) {
            try {
                byte[] sbyte = new byte[bytes.length];
                for (int i = 0; i < bytes.length; i++) {
                    sbyte[i] = (byte) bytes[i];
                }
                s = new String(sbyte, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return s;
    }


    /**
     * ByteBuffer defaults to big-endian order, so 258 gives {0, 0, 1, 2}.
     */
    public byte[] intToByteArray(int i) {
        return ByteBuffer.allocate(4).putInt(i).array();
    }

    public short[] shortToByteArray(short i) {
        short[] result = new short[2];
        // Big-endian split with each half passed through byte: 300 gives {1, 44}, and 200 gives
        // {0, -56}.
        result[0] = (short) (byte) ((i >> 8) & 0xff);
        result[1] = (short) (byte) (i & 0xff);
        return result;
    }

    /**
     * Encodes as UTF-8; a null string or any encoding exception yields an empty array instead of
     * null.
     */
    public byte[] stringTobytes(String str) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes(UTF_8);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * One element is returned unmasked, so it may be negative or above 255. Two go through
     * byteArrayToShort and are signed ({0xFF, 0xFF} gives -1). Otherwise the first four are read
     * big-endian and masked, extra elements are ignored, and 0 or 3 elements throw.
     */
    public int byteArrayToInt(short[] bytes) {
        int value;
        if (bytes.length == 1) {
            value = bytes[0];
        } else if (bytes.length == 2) {
            value = byteArrayToShort(bytes);
        } else {
            value = 0;
            for (int i = 0; i < 4; i++) {
                int shift = (4 - 1 - i) * 8;
                value += (bytes[i] & 0XFF) << shift;
            }
        }
        return value;
    }

    /**
     * Same rules for byte[]; a single byte is sign-extended, so 0x80 gives -128.
     */
    public int byteArrayToInt(byte[] bytes) {
        int value;
        if (bytes.length == 1) {
            value = bytes[0];
        } else if (bytes.length == 2) {
            value = byteArrayToShort(bytes);
        } else {
            value = 0;
            for (int i = 0; i < 4; i++) {
                int shift = (4 - 1 - i) * 8;
                value += (bytes[i] & 0XFF) << shift;
            }
        }
        return value;
    }

    /**
     * A single element is returned as-is; otherwise the first two are masked and combined
     * big-endian, and the compound += narrows the result to a short, so {0x80, 0} gives -32768. An
     * empty array throws.
     */
    public short byteArrayToShort(short[] bytes) {
        short value;
        if (bytes.length == 1) {
            value = bytes[0];
        } else {
            value = 0;
            for (int i = 0; i < 2; i++) {
                int shift = (2 - 1 - i) * 8;
                value += (bytes[i] & 0XFF) << shift;
            }
        }

        return value;
    }

    /**
     * byte[] counterpart with the same rules; a single byte is sign-extended, so 0xFF gives -1.
     */
    public short byteArrayToShort(byte[] bytes) {
        short value ;
        if(bytes.length ==1){
            value = (short) bytes[0];
        }else{
            value =0;
            for (int i = 0; i < 2; i++) {
                int shift = (2 - 1 - i) * 8;
                value += (bytes[i] & 0XFF) << shift;
            }
        }
        return value;
    }

    /**
     * There is no mask here, so %x prints a Short as unsigned 16 bits: -1 gives "ffff" and 300
     * gives "12c".
     */
    public String toHexString(List<Short> listReceiveBytes) {
        StringBuffer sb = new StringBuffer();
        if (listReceiveBytes != null) {
            for (Short b : listReceiveBytes) {
                sb.append(String.format("%02x", b)).append(" ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
