/*
 * Builds outgoing binary command frames for a device protocol in which most fields are
 * type-length-value records with two-byte types and two-byte lengths, held one byte per short. A
 * full message is a four-byte head (an SDU id, a feature byte and a two-byte body length), a body
 * of such records that ends with the anypath record 0x001F carrying ipbyte and radombyte, and a
 * one-byte XOR checksum from getVerificationCode over everything before it. Builders collect bytes
 * in a LinkedList so the head can be prepended with addFirst once the body size is known, and they
 * take the checksum only after the head is in place. The system-config, repeater and temperature
 * builders then escape the bytes and wrap them in head and foot markers through XEncryptByteUtil,
 * while the device-command and scene builders return unescaped bytes, and with isFullMode false
 * return only the body records. The singleton reference is the only state, and builders with a try
 * block log any exception and return null.
 */
package com.torretix.main.tlv;

import android.util.Log;

import com.torretix.main.util.Config;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.XEncryptByteUtil;

import java.util.LinkedList;

/**
 * Each public method builds and returns a new array from its arguments and constants alone, so
 * calls do not depend on one another or on call order.
 */
public class TLVServiceImpl implements TLVServiceInterface
{
	/**
	 * volatile lets other threads see the fully constructed instance that the double-checked lock
	 * in getInstance publishes, not a half-initialised one.
	 */
	private static volatile TLVServiceImpl tlvServiceImpl = null;
	
	public static TLVServiceImpl getInstance()
	{
		// The unlocked check skips synchronisation once the instance exists; the second check
		// inside the lock stops two threads that both saw null from each creating an instance.
		if(tlvServiceImpl == null)
		{
			synchronized (TLVServiceImpl.class)
			{
				if(tlvServiceImpl == null)
				{
					tlvServiceImpl = new TLVServiceImpl();
				}
			}
		}
		
		return tlvServiceImpl;
	}
	
	/**
	 * XORs all values of busiByte together and keeps the lowest 8 bits as the checksum byte.
	 * Example: the ten system-config values 01 01 00 06 00 1F 00 02 fold to 0x1B, then with ipbyte
	 * 0x05 and radombyte 0x03 the result is 0x1B^0x05=0x1E and 0x1E^0x03=0x1D, so the checksum is
	 * 0x1D. An empty array throws ArrayIndexOutOfBoundsException at busiByte[0]; every caller here
	 * passes at least the four head bytes or ten fixed bytes.
	 */
	private short getVerificationCode(short[] busiByte)
	{
		int tmpValue = busiByte[0];
        for (int i = 1; i < busiByte.length; i++) 
        {
        	// Shorts widen to int before the XOR; a negative short from a sign-extended string
        	// byte also sets the upper bits, but those bits are dropped when only the low byte is
        	// kept, so the result equals the XOR of the raw 8-bit values.
        	tmpValue = tmpValue ^ busiByte[i];
        }
        
        // Index 3 of the big-endian split is value & 0xFF, the lowest byte of the running XOR.
        return  intToByteArray(tmpValue)[3];
	}
	
	//此处高->低索引
    private short[] intToByteArray(int value) 
    { 
        // Splits value into four entries of 0..255, highest byte at index 0: 0x12345678 gives
        // {0x12, 0x34, 0x56, 0x78}. The & 0xFF mask after each shift keeps negative ints from
        // producing negative entries, so -1 gives {0xFF, 0xFF, 0xFF, 0xFF}.
        short[] destByte = {
                (short) ((value >> 24) & 0xFF),
                (short) ((value >> 16) & 0xFF),
                (short) ((value >> 8) & 0xFF),  
                (short) (value & 0xFF)
        };  
        return destByte;
    }

	/**
	 * Returns the framed system-config request whose unescaped content is always eleven bytes: SDU
	 * id 0x01, feature 0x01, body length 0x0006, the anypath record 0x001F with length 0x0002 and
	 * the two given bytes, then the checksum. There is no try block, so an exception from
	 * XEncryptByteUtil or TLVParseUtils reaches the caller instead of turning into null.
	 */
	@Override
	public Short[] toGetSysconfig(short ipbyte,short radombyte)
	{
		ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
		// busiLen 10 is the four head bytes plus the six anypath bytes; the checksum is added
		// later, so it is not counted here.
		short busiLen = 10;
		
		short[] busiByte = new short[busiLen];
		// Index 0 is the SDU id and index 1 the feature byte; indices 2 and 3 hold the body length
		// high byte first.
		busiByte[0] = 0x01;
		busiByte[1] = 0x01;
		busiByte[2] = 0x00;
		// The six counted bytes are the anypath record's two type bytes, two length bytes and two
		// value bytes; the head and checksum are outside this count.
		busiByte[3] = 0x06;//anypath长度
		busiByte[4] = 0x00;
		busiByte[5] = 0x1F;
		busiByte[6] = 0x00;
		busiByte[7] = 0x02;
		busiByte[8] = ipbyte;//anypath顺从IP地址的第三段后2位
		busiByte[9] = radombyte;//anypath TLV 顺从通讯上下文的低2位
		
		byteOperatorVo.setByteData(busiByte);
		byteOperatorVo.setLen(busiLen);
		// The checksum is taken over the ten values just stored, before anything else is appended,
		// so it covers the whole head and body but not itself.
		short[] xybyte = new short[] {getVerificationCode(byteOperatorVo.getByteData())};
		
		// The checksum is appended before escaping, so it is computed on unescaped content and
		// then passes through the escaping step together with the other bytes.
		byteOperatorVo.addArrayBytes(xybyte);
		
		// toObjects boxes the primitive values so replaceCharacterByte can work on Short[];
		// escaping runs only after the length field and checksum are fixed, so both describe the
		// unescaped content.
		Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.
				getInstance().toObjects(byteOperatorVo.getByteData()));
		LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
		
		// Head and foot are added last, around the already escaped bytes, so the markers
		// themselves do not go through replaceCharacterByte.
		Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
		LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
		
		return addHFByte;
	}
	
	@Override
	public Short[] toSetRepeaterInStudyMode(short ipbyte,short radombyte)
	{
		// Same steps as toGetSysconfig with SDU id 0x02; with ipbyte 0x05 and radombyte 0x03 the
		// checksum is 0x02^0x01^0x06^0x1F^0x02^0x05^0x03 = 0x1E, one bit pattern away from the
		// 0x1D of the system-config request because only the id differs.
		ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
		short busiLen = 10;
		
		short[] busiByte = new short[busiLen];
		// Only this first value separates the message from toGetSysconfig; the length, anypath
		// record and escape-then-frame order are unchanged.
		busiByte[0] = 0x02;
		busiByte[1] = 0x01;
		busiByte[2] = 0x00;
		busiByte[3] = 0x06;//anypath长度
		busiByte[4] = 0x00;
		busiByte[5] = 0x1F;
		busiByte[6] = 0x00;
		busiByte[7] = 0x02;
		busiByte[8] = ipbyte;//anypath顺从IP地址的第三段后2位
		busiByte[9] = radombyte;//anypath TLV 顺从通讯上下文的低2位
		
		byteOperatorVo.setByteData(busiByte);
		byteOperatorVo.setLen(busiLen);
		// The checksum again covers the ten values before escaping, so changing the SDU id above
		// automatically changes this byte as well.
		short[] xybyte = new short[] {getVerificationCode(byteOperatorVo.getByteData())};
		
		byteOperatorVo.addArrayBytes(xybyte);
		
		Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.
				getInstance().toObjects(byteOperatorVo.getByteData()));
		LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
		
		Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
		LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
		
		// Like toGetSysconfig, any exception propagates and the result is never null on a normal
		// return.
		return addHFByte;
	}
	/**
	 * 构造获取系统配置的byte（newX）
	 * @param ipbyte IP地址的第三段后2位
	 * @param radombyte 通讯上下文的低2位
	 */
	@Override
	public Short[] toBuilderGetSystemConfigByteNewX(short ipbyte,short radombyte)
	{
		// Builds the same eleven-byte layout with SDU id 0x0A and feature 0x05; with ipbyte 0x05
		// and radombyte 0x03 the fold is 0x0A^0x05=0x0F, ^0x06=0x09, ^0x1F=0x16, ^0x02=0x14,
		// ^0x05=0x11, ^0x03=0x12, so the checksum is 0x12.
		ByteOperatorVo byteOperatorVo = new ByteOperatorVo(1);
		short busiLen = 10;
		
		short[] busiByte = new short[busiLen];
		// Both head values differ from toGetSysconfig here, while the length 0x0006 stays the same
		// because the body is still only the anypath record.
		busiByte[0] = 0x0A;
		busiByte[1] = 0x05;
		busiByte[2] = 0x00;
		busiByte[3] = 0x06;//anypath长度
		busiByte[4] = 0x00;
		busiByte[5] = 0x1F;
		busiByte[6] = 0x00;
		busiByte[7] = 0x02;
		busiByte[8] = ipbyte;//anypath顺从IP地址的第三段后2位
		busiByte[9] = radombyte;//anypath TLV 顺从通讯上下文的低2位
		
		byteOperatorVo.setByteData(busiByte);
		byteOperatorVo.setLen(busiLen);
		// The checksum covers the new head values too, so a receiver comparing it with 0x1D from
		// toGetSysconfig would see a different byte for the same ipbyte and radombyte.
		short[] xybyte = new short[] {getVerificationCode(byteOperatorVo.getByteData())};
		
		byteOperatorVo.addArrayBytes(xybyte);
		
		Short[] toByte = XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.
				getInstance().toObjects(byteOperatorVo.getByteData()));
		LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
		
		Short[] addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
		LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
		
		return addHFByte;
	}

	@Override
	public Short[] toBuilderSetRepeaterMaster(String account, String wifiSSID, String mac, String ip, int longitude, int dimension,short ipbyte,short radombyte)
	{
		// Body records are appended in order account 0x000C, SSID 0x000D, IP 0x0011, MAC 0x0012,
		// longitude 0x000E, dimension 0x000F and anypath 0x001F; the head (SDU id 0x03, feature
		// 0x07, length) is prepended afterwards, then the checksum is appended and the result
		// escaped and framed.
		LinkedList<Short> byteList = new LinkedList<Short>();
		// Stays null unless every step succeeds, since it is assigned only at the final framing
		// step; a null return means an exception was logged.
		Short[] addHFByte = null;
		try
		{
			SharedPreferencesUtils instance = SharedPreferencesUtils.getInstance();
			// The country code comes from shared preferences under the key countrycode, with
			// Config.Default_countrycode when nothing is stored.
			String countrycode = instance.getStringValByKey("countrycode",Config.Default_countrycode);
			// The account record carries the value from RemoteUtils.getCountryCodeTrimV, a colon
			// and the account; this is the only builder in the class that prefixes the account
			// this way, the device builders send account unchanged.
			byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(RemoteUtils.getCountryCodeTrimV(countrycode)+":"+account);
			// Every record type in this method is written as two bytes with 0x00 as the high byte,
			// so only the low byte tells the records apart.
			byteList.add((short)0x00);
			byteList.add((short)0x0C);
			
			//添加用户名的字符长度
			short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
			// The length is the encoded byte count of accbyte, not the character count, so
			// characters that encode to several bytes make it larger; the two values from
			// shortToByteArray are appended in their array order.
			for (int i=0; i<accLenByte.length; i++) 
			{
				byteList.add(accLenByte[i]);
			}
			
			//添加用户名
			for (int i=0; i<accbyte.length; i++) 
			{
				// Casting a Java byte to short sign-extends, so bytes 0x80 to 0xFF enter the list
				// as negative shorts, for example 0xE4 becomes -28; getVerificationCode keeps only
				// the low 8 bits, which the extension does not change.
				byteList.add((short)accbyte[i]);
			}
			
			//添加Wifissid
			byte[] ssidbyte = TLVParseUtils.getInstance().stringTobytes(wifiSSID);
			// The SSID, IP and MAC records repeat the account pattern of type, byte-count length
			// and value; the IP and MAC are sent as their text bytes, not as packed numbers.
			byteList.add((short)0x00);
			byteList.add((short)0x0D);
			
			//添加Wifissid的字符长度
			short[] ssidLenbyte = TLVParseUtils.getInstance().shortToByteArray((short)ssidbyte.length);
			for (int i=0; i<ssidLenbyte.length; i++) 
			{
				byteList.add(ssidLenbyte[i]);
			}
			
			//添加WifissId
			for (int i=0; i<ssidbyte.length; i++) 
			{
				byteList.add((short)ssidbyte[i]);
			}
			
			//添加Wifio IP地址
			byte[] ipbytes = TLVParseUtils.getInstance().stringTobytes(ip);
			// Record 0x0011 holds the IP string's bytes; an eight-character dotted address becomes
			// a twelve-byte record, four header bytes plus eight value bytes.
			byteList.add((short)0x00);
			byteList.add((short)0x11);
			
			//添加Wifi Ip地址的字符长度
			short[] ipLenbyte = TLVParseUtils.getInstance().shortToByteArray((short)ipbytes.length);
			for (int i=0; i<ipLenbyte.length; i++) 
			{
				byteList.add(ipLenbyte[i]);
			}
			
			//添加Wifi Ip
			for (int i=0; i<ipbytes.length; i++) 
			{
				byteList.add((short)ipbytes[i]);
			}
			
			//添加Wifio Mac地址
			byte[] macbytes = TLVParseUtils.getInstance().stringTobytes(mac);
			byteList.add((short)0x00);
			byteList.add((short)0x12);
			
			//添加Wifio mac地址的字符长度
			short[] macLenbyte = TLVParseUtils.getInstance().shortToByteArray((short)macbytes.length);
			for (int i=0; i<macLenbyte.length; i++) 
			{
				byteList.add(macLenbyte[i]);
			}
			
			//添加Wifio MAc
			for (int i=0; i<macbytes.length; i++) 
			{
				byteList.add((short)macbytes[i]);
			}
			
			//添加经纬度
			LogUtil.e("longitude=="+longitude+" dimension="+dimension);
			// longitude and dimension are sent as signed ints in whatever byte order
			// TLVParseUtils.intToByteArray uses, after the log line records their decimal values.
			byte[] longitudeByte = TLVParseUtils.getInstance().intToByteArray(longitude);
			byteList.add((short)0x00);
			byteList.add((short)0x0E);
			
			// The length is fixed at 0x0004 rather than taken from longitudeByte.length, so the
			// byte array from intToByteArray has to be four long for the record to parse as
			// declared.
			byteList.add((short)0x00);
			byteList.add((short)0x04);
			for (int i=0; i<longitudeByte.length; i++) 
			{
				byteList.add((short)longitudeByte[i]);
			}
			
			// The dimension record 0x000F uses the same fixed four-byte layout as the longitude
			// record directly before it.
			byte[] dimensionByte = TLVParseUtils.getInstance().intToByteArray(dimension);
			byteList.add((short)0x00);
			byteList.add((short)0x0F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x04);
			for (int i=0; i<dimensionByte.length; i++) 
			{
				byteList.add((short)dimensionByte[i]);
			}
			
			
			//添加anypath
			byteList.add((short)0x00);
			// The anypath record is the last body record, so ipbyte and radombyte end up just
			// before the checksum.
			byteList.add((short)0x1F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x02);
			// ipbyte and radombyte are added as given; only their low 8 bits survive the
			// checksum's low-byte reduction.
			byteList.add(ipbyte);
			byteList.add(radombyte);
			
			
			//计算SDU总长度
			short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
			//添加总长度到byte数组中
			byteList.addFirst(allLenByte[1]);
			// The size is read before anything is prepended, so the length field counts only the
			// body records. Example: a 6-byte account string (10), a 4-byte SSID (8), an 8-byte IP
			// string (12), a 17-byte MAC string (21), longitude (8), dimension (8) and anypath (6)
			// give 73 = 0x0049. Because addFirst pushes to the front, inserting index 1 before
			// index 0 leaves the two length values in array order; the (short) cast would wrap a
			// body above 32767 bytes.
			byteList.addFirst(allLenByte[0]);
			
			//添加特征表字节
			byteList.addFirst((short)0x07);
			
			//添加SDUID字节
			byteList.addFirst((short)0x03);
			
			// After the last addFirst the list reads SDU id 0x03, feature 0x07, length high,
			// length low, body; the id is prepended last so it ends up first. With the 73-byte
			// body above the list now holds 77 values.
			Short[] dataByte = new Short[byteList.size()];
			
			// toArray fills the presized array; this first copy exists only to feed
			// getVerificationCode, so the checksum covers the head and body but not itself.
			dataByte = byteList.toArray(dataByte);
			
			//计算验证码
			short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
			
			//添加验证码
			byteList.addLast(xyByte);
			
			// The checksum was added to the list, not to the array, so a second copy is needed to
			// include it; in the example above it has 78 values before escaping.
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			//验证码计算完毕，在进行转义
			Short[] toByte = 
					XEncryptByteUtil.getInstance().replaceCharacterByte(dataByte);
			LogUtil.e(">>>>转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
			
			//加包头包尾
			addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
			LogUtil.e(">>>>加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
		} 
		catch (Exception e)
		{
			// Any exception from the preference lookup, encoding or escaping is logged with its
			// stack trace and the method returns null, so callers need a null check.
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			// The finally block only logs and runs on success and failure alike; it does not alter
			// the returned value.
			LogUtil.e("finally...");
		}
		// Either the escaped and framed message or null, never a partly built array.
		return addHFByte;
	}

	
	/**
	 * 构造获取温度的SDU消息
	 */
	@Override
	public Short[] toBulderGetTemperature(short ipbyte,short radombyte)
	{
		// Builds the temperature request: a body holding only the anypath record, head SDU id 0x06
		// and feature 0x01, then checksum, escaping and framing as in the system-config builders.
		// The body is 6 bytes, so the length is 0x0006 and the unescaped frame is 4 + 6 + 1 = 11
		// bytes.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加anypath
			byteList.add((short)0x00);
			// The anypath record is the only body record here, so this size fixes the length field
			// at 6.
			byteList.add((short)0x1F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x02);
			byteList.add(ipbyte);
			byteList.add(radombyte);
			
			
			//计算SDU总长度
			short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
			//添加总长度到byte数组中
			byteList.addFirst(allLenByte[1]);
			// With ipbyte 0x05 and radombyte 0x03 the list becomes 06 01 00 06 00 1F 00 02 05 03,
			// whose XOR checksum is 0x1A.
			byteList.addFirst(allLenByte[0]);
			
			//添加特征表字节
			byteList.addFirst((short)0x01);
			
			//添加SDUID字节
			byteList.addFirst((short)0x06);
			
			// The head is already in the list when this copy is made, so the checksum covers all
			// ten values including the SDU id and length.
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//计算验证码
			short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
			
			//添加验证码
			byteList.addLast(xyByte);
			
			// Rebuilt after the checksum so the escaping step receives all eleven values.
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			//验证码计算完毕，在进行转义
			Short[] toByte = 
					XEncryptByteUtil.getInstance().replaceCharacterByte(dataByte);
			LogUtil.e(">>>>转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
			
			//加包头包尾
			addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
			LogUtil.e(">>>>加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		// Null only if an exception occurred and was logged; otherwise the escaped and framed
		// request.
		return addHFByte;
	}

	
	/**
	 * 构造获取ZWave节点的温度值SDU
	 */
	@Override
	public Short[] toBulderGetZwaveTemperature(short ipbyte,short radombyte)
	{
		// Produces the same bytes as toBulderGetTemperature for the same ipbyte and radombyte, SDU
		// id 0x06 and feature 0x01 included; nothing in the body identifies a node.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加anypath
			byteList.add((short)0x00);
			byteList.add((short)0x1F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x02);
			byteList.add(ipbyte);
			byteList.add(radombyte);
			
			
			//计算SDU总长度
			short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
			//添加总长度到byte数组中
			byteList.addFirst(allLenByte[1]);
			// The same prepend order as in the other builders applies: length values, then
			// feature, then SDU id, each pushed to the front.
			byteList.addFirst(allLenByte[0]);
			
			//添加特征表字节
			byteList.addFirst((short)0x01);
			
			//添加SDUID字节
			byteList.addFirst((short)0x06);
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//计算验证码
			short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
			
			//添加验证码
			byteList.addLast(xyByte);
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			//验证码计算完毕，在进行转义
			Short[] toByte = 
					XEncryptByteUtil.getInstance().replaceCharacterByte(dataByte);
			LogUtil.e(">>>>转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
			
			//加包头包尾
			addHFByte = XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
			LogUtil.e(">>>>加包头包尾后:"+TLVParseUtils.getInstance().toHexString(addHFByte));
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}

	/**
	 * 构造开门锁的SDU
	 */
	@Override
	public Short[] toBuilderOpendLocked(String account, int nuid,short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag)
	{
		// Builds the unlock command body: command record 0x0046 with three bytes, report record
		// 0x004A, a one-byte 0x0048 record, the account record 0x000C unless isScence, the optFlag
		// record 0x004F and the node record 0x0047. With isFullMode it appends anypath, prepends
		// head SDU id 0x1E and feature 0x07, and appends the checksum; otherwise it returns the
		// body records alone. The result is never escaped or framed.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv

			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {(short)0x62,(short)0x01,0x01};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command record's length is written as a 0x00 high byte and zwareCmdByte.length
			// as the low byte, which only describes the array correctly while it stays under 256
			// bytes.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			// For this three-byte command the record takes 2 + 2 + 3 = 7 bytes of the body.
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加监听的通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {(short)0x62,(short)0x03,0x01};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The report record carries the command bytes with the second element changed from
			// 0x01 to 0x03 and the same last element.
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			// The 0x0048 record is written with a fixed length of 1 and value 0x00, five bytes in
			// all; its value is the literal 0x00 added below, not anything computed from the
			// intToByteArray call above.
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			// The single value byte that follows is always 0x00 in this builder.
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				// The account is encoded as given, without a country-code prefix; when isScence is
				// true the record is left out, shortening the body by 4 plus the account's byte
				// count.
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			// The optFlag record has type 0x004F and a fixed length of one byte.
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			// optFlag is narrowed to short and stored as the single value byte declared above, so
			// callers must keep it within 0..255 for the declared length to match the value.
			byteList.add((short)optFlag);
			
			//添加nodeID
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			// Only the last element of the array from TLVParseUtils.intToByteArray is sent, under
			// a fixed length of 1, so the node id travels as one byte and the other elements are
			// dropped.
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00); 
			byteList.add((short)0x01);
			// The byte is cast to short with sign extension, so a last element of 0x80 or above
			// enters the list as a negative short.
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				// The length counts the body including anypath but not the head or checksum. With
				// a 5-byte account and isScence false: command 7 + report 7 + 0x0048 record 5 +
				// account 9 + optFlag 5 + node 5 + anypath 6 = 44 = 0x002C.
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			// Copied after the head is prepended so that, in isFullMode, the checksum covers the
			// head as well as the body; for the example above the copy has 48 values.
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			// When isFullMode is false nothing was added since the first copy, so this copy equals
			// it and holds only the body, 38 bytes in the example above; in isFullMode it holds 49
			// with the checksum.
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			// The bytes are returned without replaceCharacterByte or addHeadAndFoot2Byte, unlike
			// the system-config builders.
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		// Null after a logged exception, for example a null account when isScence is false if
		// stringTobytes does not accept it.
		return addHFByte;
	}
	
	/**
	 * 构造关门锁的SDU
	 */
	@Override
	public Short[] toBuilderCloseLocked(String account, int nuid,short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag)
	{
		// Same record layout and length arithmetic as toBuilderOpendLocked, with 0xFF instead of
		// 0x01 as the last element of both the command and report bytes, which also changes the
		// checksum in isFullMode.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {(short)0x62,(short)0x01,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command record still declares a length of 3, since only a value changed, not the
			// array size.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {(short)0x62,(short)0x03,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加nodeID
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			// As in the unlock builder, only the last element of the node array is sent under a
			// fixed one-byte length.
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				// The body length ignores the head and checksum, so switching between open and
				// close does not change it for the same account.
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			// Returned unescaped and unframed; the isFullMode flag alone decides whether head,
			// anypath and checksum are present.
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}

	
	/**
	 * 构造开报设备的SDU
	 */
	@Override
	public Short[] toBuilderOpendAlarm(String account, int nuid,short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag)
	{
		// Same record sequence as the lock builders, with command bytes {0x20, 0x01, 0xFF} and
		// report bytes {0x20, 0x03, 0xFF}; with a 5-byte account and isFullMode the body is again
		// 44 bytes and the result 49.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {(short)0x20,(short)0x01,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// Record type 0x0046 carries the command and 0x004A further down the report bytes, the
			// same types used by every device builder here.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {(short)0x20,(short)0x03,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			// The node record here follows the same layout with no blank line between its parts:
			// type 0x0047, length 0x0001, last array element.
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			// In isFullMode this copy already contains SDU id 0x1E, feature 0x07 and the length,
			// so the checksum computed from it covers them.
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}
	
	/**
	 * 构造关报设备的SDU
	 */
	@Override
	public Short[] toBuilderCloseAlarm(String account, int nuid,short ipbyte,short radombyte,boolean isFullMode,boolean isScence,int optFlag)
	{
		// Same layout as toBuilderOpendAlarm with 0x00 as the last element of both the command and
		// report bytes.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {(short)0x20,(short)0x01,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command bytes {0x20, 0x01, 0x00} keep the record at seven bytes, the same as the
			// open variant.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {(short)0x20,(short)0x03,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			// The 0x0048 record's value 0x00 is added after a blank line here, but the record is
			// still type, length 0x0001 and one value byte.
			byteList.add((short)0x01);
			
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);

			byteList.add((short)0x00);
			byteList.add((short)0x01);

			byteList.add((short)optFlag);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			// Node id is again reduced to the last element of the intToByteArray result.
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			// Unescaped result; null if the try block failed and logged an exception.
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}

	
	/**
	 * 构造开SSO报警的SUD Telegram
	 */
	@Override
	public Short[] toBuilderOpenSSOAlarm(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag)
	{
		// Sends a five-byte command {0x5B, 0x03, 0x00, 0x01, 0x02} and, unlike the lock and alarm
		// builders, no 0x004A report record. With a 5-byte account and isFullMode the body is 9 +
		// 5 + 9 + 5 + 5 + 6 = 39 bytes, so the result is 44.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {(short)0x5B,(short)0x03,(short)0x00,(short)0x01,(short)0x02};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command record here is 2 + 2 + 5 = 9 bytes, two more than the three-byte
			// commands.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			// The 0x0048 record directly follows the command record because there is no report
			// record in this builder.
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				// Length 39 in the example above is written as the values 0x00 and 0x27 in front
				// of the body.
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}
	
	/**
	 * 构造关闭SSO报警的SUD Telegram
	 */
	@Override
	public Short[] toBuilderCloseSSOAlarm(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag)
	{
		// Same layout as toBuilderOpenSSOAlarm with 0x01 as the last command element instead of
		// 0x02, so lengths match and only the checksum differs.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {(short)0x5B,(short)0x03,(short)0x00,(short)0x01,(short)0x01};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// Again no report record follows the command record.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}

	/**
	 * 构造开关窗帘的SUD Telegram
	 */
	@Override
	public Short[] toBuilderOptWinCurtain(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag, int status)
	{
		// status becomes the third element of both the command {0x26, 0x01, status} and report
		// {0x26, 0x03, status} bytes after a (short) cast, so it must lie in 0..255 to fit one
		// byte; the record layout otherwise matches the lock builders.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {(short)0x26,(short)0x01,(short)status};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// With status the command record stays 7 bytes long, so the body length does not
			// depend on the status value.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {(short)0x26,(short)0x03,(short)status};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The report record repeats status in the same position, keeping the two records
			// consistent for any status.
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			// optFlag and status are independent values; optFlag goes in its own 0x004F record
			// while status only appears inside the two command records.
			byteList.add((short)optFlag);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}
	
	/**
	 * 构造操作温控器的SUD Telegram
	 */
	@Override
	public Short[] toBuilderOptThemostat(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag,short[] sendcmd,short[] sendcmdReport)
	{
		// The caller supplies the command bytes in sendcmd and optionally the report bytes in
		// sendcmdReport. A null sendcmd throws NullPointerException at sendcmd.length, which is
		// caught and turns into a null return. Example: a 4-byte sendcmd, no report, isScence true
		// and isFullMode true give a body of 8 + 5 + 5 + 5 + 6 = 29 bytes and a 34-byte result.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = sendcmd;
			
			//添加tlv头部
			byteList.add((short)0x00);
			// sendcmd is used directly, not copied, and its values are boxed into the list as
			// given.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			// The low length byte is sendcmd.length narrowed to short, so it matches only for
			// commands under 256 bytes.
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加监听通道
			//添加zwara的telegram
			if((sendcmdReport != null) && (sendcmdReport.length > 0))
			{
				// A null array and an empty array both skip the report record, so no 0x004A record
				// with length 0 is ever written.
				short[] reportCmdByte = sendcmdReport;
				
				//添加tlv头部
				byteList.add((short)0x00);
				byteList.add((short)0x4A);
				
				//添加zware的长度
				byteList.add((short)0x00);
				byteList.add((short)reportCmdByte.length);
				
				//添加数据域数据
				for (int i = 0; i < reportCmdByte.length; i++) 
				{
					byteList.add(reportCmdByte[i]);
				}
			}
			
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				// The length counts the report record only when one was written, since it is taken
				// from the list size.
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		// Null after a logged exception, including the null-sendcmd case above.
		return addHFByte;
	}
	
	/**
	 * 构造开开关1的SUD Telegram
	 */
	@Override
	public Short[] toBuilderOpenSwitch1(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag)
	{
		// Uses seven-byte command bytes and a different record order from the lock builders:
		// command, account, optFlag, then report, the 0x0048 record and node. The report bytes
		// swap the third and fourth elements (0x00, 0x01 becomes 0x01, 0x00) and use 0x03 in sixth
		// place. With a 5-byte account and isFullMode: 11 + 9 + 5 + 11 + 5 + 5 + 6 = 52 = 0x0034
		// body bytes and a 57-byte result.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x60,0x0D,0x00,0x01,0x25,0x01,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command record is 2 + 2 + 7 = 11 bytes.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			// optFlag comes before the report record here, unlike the lock, alarm and curtain
			// builders.
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x60,0x0D,0x01,0x00,0x25,0x03,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The report record sits between the optFlag record and the 0x0048 record in this
			// builder.
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				// Because the size is read after anypath is added, the 52-byte example yields the
				// values 0x00 and 0x34.
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			// The finally log includes the account string on both success and failure.
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}

	/**
	 * 构造关闭开关1的SDU
	 */
	@Override
	public Short[] toBuilderCloseSwitch1(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence,int optFlag)
	{
		// Same record order as toBuilderOpenSwitch1 with 0x00 as the last element of both
		// seven-byte arrays; lengths are unchanged.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x60,0x0D,0x00,0x01,0x25,0x01,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The fourth command element 0x01 matches the open variant; only the last element
			// differs.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x60,0x0D,0x01,0x00,0x25,0x03,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The report bytes keep the swapped third and fourth elements, 0x01 then 0x00.
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}

	
	/**
	 * 构造开开关2的SUD Telegram
	 */
	@Override
	public Short[] toBuilderOpenSwitch2(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence,int optFlag)
	{
		// Logs the account on entry and again in finally; the command uses 0x02 as its fourth
		// element and the report uses 0x02 as its third, otherwise matching toBuilderOpenSwitch1.
		LogUtil.e("account===="+account);
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x60,0x0D,0x00,0x02,0x25,0x01,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// Record type, length and value are laid out exactly as in the switch 1 builder, so
			// the 52-byte example body applies here too.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x60,0x0D,0x02,0x00,0x25,0x03,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The report record's third element is 0x02 where the command has it in fourth place.
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}

	/**
	 * 构造关闭开关2的SUD Telegram
	 */
	@Override
	public Short[] toBuilderCloseSwitch2(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence,int optFlag)
	{
		// Same as toBuilderOpenSwitch2 with 0x00 as the last element of both arrays.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x60,0x0D,0x00,0x02,0x25,0x01,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// Only the final command value differs from the open variant, so record lengths and
			// order are identical.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x60,0x0D,0x02,0x00,0x25,0x03,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}
	
	/**
	 * 构造开开关3的SUD Telegram
	 */
	@Override
	public Short[] toBuilderOpenSwitch3(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence,int optFlag)
	{
		// Same as the switch 1 and 2 builders with 0x03 as the command's fourth element and the
		// report's third.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x60,0x0D,0x00,0x03,0x25,0x01,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command record keeps its length of 7 in its low length byte.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x60,0x0D,0x03,0x00,0x25,0x03,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The report record follows the optFlag record, as in the other multi-switch builders.
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}

	/**
	 * 构造关闭开关3的SUD Telegram
	 */
	@Override
	public Short[] toBuilderCloseSwitch3(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence,int optFlag)
	{
		// Same as toBuilderOpenSwitch3 with 0x00 as the last element of both arrays.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x60,0x0D,0x00,0x03,0x25,0x01,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// Record layout and length are unchanged from the open variant; only one value and the
			// checksum differ.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x60,0x0D,0x03,0x00,0x25,0x03,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			// Only the last element of the node array is sent here as in every device builder.
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}

	
	/**
	 * 为一条已经加好tlv头的命令前加上SDU前缀并加上账号和anypath
	 */
	@Override
	public Short[] toBuilderAddHead2ZwareScence(short[] souceByte,short ipbyte,short radombyte,String account)
	{
		// Copies souceByte unchanged as the start of the body, then always appends the account
		// record and anypath, prepends SDU id 0x1E, feature 0x07 and the body length, and appends
		// the checksum. A body from a device builder called with isFullMode false and isScence
		// true has exactly the parts this method adds missing. The result is not escaped or
		// framed.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			for (short b : souceByte)
			{
				// Each value is boxed into the list as given; a null souceByte throws
				// NullPointerException, which is caught and returned as null.
				byteList.add(b);
			}
			
			//添加账号
			byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
			// The account record is added unconditionally here, after all the given records, and
			// without a country-code prefix.
			byteList.add((short)0x00);
			byteList.add((short)0x0C);
			
			//添加账号的字符长度
			short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
			for (int i=0; i<accLenByte.length; i++) 
			{
				byteList.add(accLenByte[i]);
			}
			
			//添加账号
			for (int i=0; i<accbyte.length; i++) 
			{
				byteList.add((short)accbyte[i]);
			}
			
			//添加anypath
			byteList.add((short)0x00);
			// anypath is appended last so that ipbyte and radombyte sit directly before the
			// checksum, as in the other builders.
			byteList.add((short)0x1F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x02);
			byteList.add(ipbyte);
			byteList.add(radombyte);
			
			
			//计算SDU总长度
			short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
			//添加总长度到byte数组中
			byteList.addFirst(allLenByte[1]);
			// Example: a 29-byte body from toBuilderOpendLocked with isScence true, plus a 5-byte
			// account record (9) and anypath (6), gives 44 = 0x002C, the same length as calling
			// that builder with isFullMode true and the account included.
			byteList.addFirst(allLenByte[0]);
			
			//添加特征表字节
			byteList.addFirst((short)0x07);
			
			//添加SDUID字节
			byteList.addFirst((short)0x1E);
			
			Short[] dataByte = new Short[byteList.size()];
			
			// Copied after the head is prepended so the checksum covers SDU id, feature, length
			// and body.
			dataByte = byteList.toArray(dataByte);
			
			//计算验证码
			short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
			
			//添加验证码
			byteList.addLast(xyByte);
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			// The returned array is 4 + body + 1 values long, 49 in the example above.
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}

	/**
	 * 为一条指令添加验证码
	 */
	@Override
	public Short[] toBuilderAddValidCodeScence(short[] souceByte,short ipbyte,short radombyte)
	{
		// Puts souceByte as the value of one 0x0028 record, then the anypath record, behind head
		// values 0x04 and 0x01 and a length computed up front, and appends the checksum; nothing
		// is escaped or framed.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加tlv 头
			byteList.add((short)0x04);
			// Unlike the other builders the head is appended in order at the start, not prepended
			// with addFirst.
			byteList.add((short)0x01);
			
			//添加长度
			short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)(souceByte.length+4+6));
			// souceByte.length + 4 + 6 is the body size: the 0x0028 record's type and length
			// bytes, its value, and the six anypath bytes. A 16-byte souceByte gives 26 = 0x001A
			// and a returned array of 2 + 2 + 26 + 1 = 31 values. Since the sum is fixed before
			// the body is built, adding or removing a record below means changing this sum.
			for (int i=0; i<accLenByte.length; i++) 
			{
				byteList.add(accLenByte[i]);
			}
			
			//添加唯一标识
			byteList.add((short)0x00);
			// Type 0x0028 carries souceByte as its value; its own length is just souceByte.length.
			byteList.add((short)0x28);
			
			//添加唯一标识长度
			short[] sourceLenByte = TLVParseUtils.getInstance().shortToByteArray((short)souceByte.length);
			// Both this length and the one above go through a (short) cast, so a souceByte above
			// 32767 values would wrap them.
			for (int i=0; i<sourceLenByte.length; i++) 
			{
				byteList.add(sourceLenByte[i]);
			}
			
			//添加唯一内容
			for (short b : souceByte)
			{
				// Each value is boxed as given; a null souceByte has already thrown at
				// souceByte.length above and led to a null return.
				byteList.add(b);
			}
			
			//添加anypath
			byteList.add((short)0x00);
			// anypath is last in the body, matching the 6 counted in the length above.
			byteList.add((short)0x1F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x02);
			byteList.add(ipbyte);
			byteList.add(radombyte);
			
			Short[] dataByte = new Short[byteList.size()];
			
			// The checksum covers the head values 0x04 and 0x01, the length and the whole body.
			dataByte = byteList.toArray(dataByte);
			
			//计算验证码
			short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
			
			//添加验证码
			byteList.addLast(xyByte);
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			// Null only after a logged exception.
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally...");
		}
		return addHFByte;
	}

	/**
	 * 为WPs请求添加一个长度字段，后面紧跟着WPs请求内容
	 */
	@Override
	public Byte[] toAddLen2WpsRequestCmd(byte[] requestbytes)
	{
		// Prefixes the request with its byte count from TLVParseUtils.intToByteArray and returns
		// the prefix and the request boxed as Byte. The count covers only the request, not the
		// prefix, and the prefix width is whatever intToByteArray returns. With no try block, a
		// null requestbytes throws NullPointerException to the caller.
		LinkedList<Byte> byteList = new LinkedList<Byte>();
		
		int len = requestbytes.length;
		
		// len is the request's byte count alone; the prefix bytes are not added to it.
		byte[] lenbyte = TLVParseUtils.getInstance().intToByteArray(len);
		
		for (byte b : lenbyte)
		{
			byteList.add(b);
		}
		
		// The request follows the prefix unchanged, with no checksum, escaping or framing.
		for (byte b : requestbytes)
		{
			byteList.add(b);
		}
		
		Byte[] dataByte = new Byte[byteList.size()];
		
		dataByte = byteList.toArray(dataByte);
		
		// Never null on a normal return; an empty request yields just the length prefix.
		return dataByte;
	}
	
	/**
	 * 构造开开关1的SUD Telegram
	 */
	@Override 
	public Short[] toBuilderOpenOneSwitch1(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag)
	{
		// Three-byte command {0x25, 0x01, 0xFF} and report {0x25, 0x03, 0xFF} in the multi-switch
		// record order (command, account, optFlag, report, 0x0048 record, node). With a 5-byte
		// account and isFullMode: 7 + 9 + 5 + 7 + 5 + 5 + 6 = 44 body bytes and a 49-byte result.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x25,0x01,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command record is 2 + 2 + 3 = 7 bytes, four fewer than the seven-byte
			// multi-switch commands.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x25,0x03,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The report record again comes after the optFlag record rather than straight after
			// the command.
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}

	/**
	 * 构造关闭开关1的SUD Telegram
	 */
	@Override
	public Short[] toBuilderCloseOneSwitch1(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence,int optFlag)
	{
		// Same as toBuilderOpenOneSwitch1 with 0x00 as the last element of both three-byte arrays.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x25,0x01,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// Only the final value differs from the open variant, so record lengths and the
			// 44-byte example body are unchanged.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x25,0x03,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}
	
	
	/**
	 * 构造开插座的SUD Telegram
	 */
	@Override 
	public Short[] toBuilderOpenSocket(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag)
	{
		// Produces the same bytes as toBuilderOpenOneSwitch1 for the same arguments: identical
		// command, report, record order and head.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x25,0x01,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// Type 0x0046 with the three-byte command, laid out as in the single-switch builder.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x25,0x03,(short)0xFF};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		} 
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		return addHFByte;
	}

	/**
	 * 构造关闭插座的SUD Telegram
	 */
	@Override
	public Short[] toBuilderCloseSocket(String account, int nuid,
			short ipbyte, short radombyte, boolean isFullMode, boolean isScence,int optFlag)
	{
		// Produces the same bytes as toBuilderCloseOneSwitch1 for the same arguments.
		LinkedList<Short> byteList = new LinkedList<Short>();
		Short[] addHFByte = null;
		try
		{
			//添加SDU的tlv
			
			//添加zwara的telegram
			short[] zwareCmdByte = new short[] {0x25,0x01,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			// The command record keeps length 3 with value bytes {0x25, 0x01, 0x00}.
			byteList.add((short)0x46);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)zwareCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < zwareCmdByte.length; i++) 
			{
				byteList.add(zwareCmdByte[i]);
			}
			
			//添加账号
			if(!isScence)
			{
				byte[] accbyte = TLVParseUtils.getInstance().stringTobytes(account);
				byteList.add((short)0x00);
				byteList.add((short)0x0C);
				
				//添加账号的字符长度
				short[] accLenByte = TLVParseUtils.getInstance().shortToByteArray((short)accbyte.length);
				for (int i=0; i<accLenByte.length; i++) 
				{
					byteList.add(accLenByte[i]);
				}
				
				//添加账号
				for (int i=0; i<accbyte.length; i++) 
				{
					byteList.add((short)accbyte[i]);
				}
			}
			
			//添加操作类型SDU
			byteList.add((short)0x00);
			byteList.add((short)0x4F);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			
			byteList.add((short)optFlag);
			
			//添加监听通道
			//添加zwara的telegram
			short[] reportCmdByte = new short[] {0x25,0x03,(short)0x00};
			
			//添加tlv头部
			byteList.add((short)0x00);
			byteList.add((short)0x4A);
			
			//添加zware的长度
			byteList.add((short)0x00);
			byteList.add((short)reportCmdByte.length);
			
			//添加数据域数据
			for (int i = 0; i < reportCmdByte.length; i++) 
			{
				byteList.add(reportCmdByte[i]);
			}
			
			//添加空闲时间
			TLVParseUtils.getInstance().intToByteArray(0);
			byteList.add((short)0x00);
			byteList.add((short)0x48);
			
			//添加时间长度
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)0x00);
			
			//添加nodeid
			byte[] nuidByte = TLVParseUtils.getInstance().intToByteArray(nuid);
			byteList.add((short)0x00);
			byteList.add((short)0x47);
			
			byteList.add((short)0x00);
			byteList.add((short)0x01);
			byteList.add((short)nuidByte[nuidByte.length - 1]);
			
			//如果是普通节点则添加anypath和SDU头,否则是场景就不添加
			if(isFullMode)
			{
				//添加anypath
				byteList.add((short)0x00);
				byteList.add((short)0x1F);
				
				byteList.add((short)0x00);
				byteList.add((short)0x02);
				byteList.add(ipbyte);
				byteList.add(radombyte);
				
				//计算SDU总长度
				short[] allLenByte = TLVParseUtils.getInstance().shortToByteArray((short)byteList.size());
				//添加总长度到byte数组中
				byteList.addFirst(allLenByte[1]);
				byteList.addFirst(allLenByte[0]);
				
				//添加特征表字节
				byteList.addFirst((short)0x07);
				
				//添加SDUID字节
				byteList.addFirst((short)0x1E);
			}
			
			Short[] dataByte = new Short[byteList.size()];
			
			dataByte = byteList.toArray(dataByte);
			
			//如果是普通节点添加验证码
			if(isFullMode)
			{
				//计算验证码
				short xyByte = getVerificationCode(XEncryptByteUtil.getInstance().toPrimitives(dataByte));
				//添加验证码
				byteList.addLast(xyByte);
			}
			
			dataByte = new Short[byteList.size()];
			dataByte = byteList.toArray(dataByte);
			
			addHFByte = dataByte;
		}
		catch (Exception e)
		{
			LogUtil.e(Log.getStackTraceString(e));
		}
		finally 
		{
			LogUtil.e("finally..."+account);
		}
		// Unescaped bytes, with head, anypath and checksum only when isFullMode is true, or null
		// after a logged exception.
		return addHFByte;
	}
}
