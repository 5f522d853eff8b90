/*
 * Declares the builders that turn a command code and its arguments into outgoing frames, returned
 * as boxed Short arrays, plus one that takes a raw byte command and returns a boxed Byte array.
 * Callers pick the builder for the action and pass the command value themselves. The interface
 * fixes only the argument shapes, and implementations decide the frame layout.
 */
package com.torretix.main.tlv;

public interface TLVServiceInterface {
	
	/**
	 * 【根据命令组装数据命令】
	 */

	public Short[] toBulderGetZwaveTemperature(short cmd,short FillData);   //发送   获取温度


	/**
	 * Query-style builders here take only a command and a fill value, with no device addressing.
	 */
	public Short[] toGetSysconfig(short cmd , short fillData);

	public Short[] toSetRepeaterInStudyMode(short cmd, short fillData);

	/**
	 * Device actions from here on share one shape: device id, repeater UUID, config result,
	 * command, the room and zone flags, and a room or zone address. The thermostat and curtain
	 * variants add their own extra arguments.
	 */
	public Short[] toBuilderOpenSSOAlarm(String deviceId, int repeaterUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseAlarm(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseSSOAlarm(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderOpendAlarm(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseLocked(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderOpendLocked(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderOptThemostat(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress, short[] tempupdown, short[] opterdata);

	public Short[] toBuilderOptWinCurtain(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress, int moveType);

	public Short[] toBuilderOpenSocket(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseSocket(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderGetSystemConfigByteNewX(short cmd, short fillData);

	/**
	 * Scene builders start from an already prepared short payload plus a result code and command;
	 * the second also takes a gateway device name.
	 */
	public Short[] toBuilderAddValidCodeScence(short[] validbytes, short resultcode, short command);

	public Short[] toBuilderAddHead2ZwareScence(short[] validbytes, short resultcode, short command, String gatwayDeviceName);

	/**
	 * Repeater master setup is the only builder that takes a mac, an API key, a page index and a
	 * flag int besides the result and command.
	 */
	public Short[] toBuilderSetRepeaterMaster(String deviceId, String mac, String kr_nam, String apikey, int curpageIndex, int istreator, short ConfigResult, short cmd);

	public Short[] toBuilderOpenSwitch1(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderOpenSwitch2(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderOpenSwitch3(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderOpenOneSwitch1(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseSwitch1(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseSwitch2(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseSwitch3(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);

	public Short[] toBuilderCloseOneSwitch1(String DeviceId, int repeatUUid, short ConfigResult, short cmd, boolean isRoom, boolean isZone, int roomZoneAdress);
	
	/**
	 * The only method that works in bytes: its input is a primitive byte array and its output is
	 * boxed Byte values.
	 */
	public Byte[] toAddLen2WpsRequestCmd(byte[] cmd);

    public Short[] toBulderGetTemperature(short type,short command);

}
