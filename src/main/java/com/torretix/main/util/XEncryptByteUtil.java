/*
 * Frames and unframes byte packets held as Short values, and builds a two-part client request id.
 * replaceCharacterByte escapes 0x7D and 0x7E, and addHeadAndFoot2Byte wraps the result in 0x7E
 * flags. On the receiving side, getOutBusinessByte cuts one flag-to-flag frame out of a list of
 * received bytes. removeHeadAndFoot2Byte and resumeCharacterByte then strip the flags and undo the
 * escapes. getInstance hands out one lazily built instance, so its counter and constants are
 * shared by whoever uses it.
 */
package com.torretix.main.util;

import com.torretix.main.pojo.ReceiBytesVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XEncryptByteUtil {
	/**
	 * Volatile so the double-checked locking in getInstance never publishes a half-built object;
	 * the second null check inside the lock stops two threads that both passed the first check
	 * from each creating one.
	 */
	private static volatile XEncryptByteUtil xEncryptByteUtil=null;
	
	public static XEncryptByteUtil getInstance() {
		if (xEncryptByteUtil == null) {
			synchronized (XEncryptByteUtil.class) {
				if (xEncryptByteUtil == null) {
					xEncryptByteUtil = new XEncryptByteUtil();
				}
				
			}
		}
		return xEncryptByteUtil;
    }
	


	 // 数据包头尾
    private short flagByte = 0x7e;
    private short removeByte=0x54;
    
    private short escapeOne=0x01;
    private short escapeTwo=0x02;
    private short escapeByte=0x7d;
    
    /**
     * Per-instance counter behind getRandomForClientId, read and written only under that method's
     * lock.
     */
    private int clientIdindex=1;
    /**
     * -------------------------------------------处理字符串 部分 -------------------------------------------------------
     */
    /**
     * 生成客户端请求 uuid
     * @return
     */
    public short[] getClientRequestUUID(){
    	
    	short wifiIpLast=getWifiIpForClientId();
    	// The cast to byte wraps values above 127, so a counter value of 254 becomes -2.
    	short clientIndex=(short)(byte)getRandomForClientId();

    	return new short[]{wifiIpLast,clientIndex}; 
    }
    
    /**
     * 获取GatewayIp
     */
    public  String getGatewayIp(){
    	int ipaddress = SharedPreferencesUtils.getInstance().getIntValByKey("gatewayip", 1);
		String ip = intToIp(ipaddress);
		LogUtil.e("ip="+ip);
		return ip;
	}
    
    /**
     * 获取 wifi ip 的最后一位
     */
    public short getWifiIpForClientId(){
    	int ipaddress = SharedPreferencesUtils.getInstance().getIntValByKey("wifiip", 1);
		String ip = intToIp(ipaddress);
		// Under the byte order intToIp uses, the top byte holds the fourth octet: 0x6401A8C0 gives
		// 0x64, which is 100.
		int lastW=(ipaddress >> 24) & 0xff;
		LogUtil.e("WIFI IP地址为:"+ip+" 最后一位为:"+lastW);
		return (short)lastW;
    }
    
    /**
     * 获取客户端序号（超过 254 后从 1 重新开始）
     */
    public synchronized int getRandomForClientId(){
		  // The counter moves by one per call:
		  // from the start value 1 the results are 2, 3, ... 254, then 1, then 2 again.
		  if(clientIdindex>=254){
			  clientIdindex=1;
			  return clientIdindex;
		  }
		  return ++clientIdindex;
    }
    
    /**
	 * ip数值转换为字符串ip
	 * @param num
	 * @return
	 */
	public String intToIp(int num) {
		return new StringBuffer().append(num & 0xff).append(".")
				.append((num >> 8) & 0xff).append(".")
				.append((num >> 16) & 0xff).append(".")
				.append((num >> 24) & 0xff).toString();
	}
    
    /*Short[]转short[] */
	public short[] toPrimitives(Short[] oBytes)  
	{  
	    // Unboxes element by element, so a null element throws NullPointerException.
	    short[] bytes = new short[oBytes.length];  
	  
	    for(int i = 0; i < oBytes.length; i++) {  
	        bytes[i] = oBytes[i];  
	    }  
	  
	    return bytes;  
	}  
	
	/*Byte[]转byte[] */
	public byte[] toPrimitives(Byte[] oBytes)  
	{  
	    byte[] bytes = new byte[oBytes.length];  
	  
	    for(int i = 0; i < oBytes.length; i++) {  
	        bytes[i] = oBytes[i];  
	    }  
	  
	    return bytes;  
	}
	
	/*short[]转Short[] */
	public Short[] toObjects(short[] bytesPrim) {
		  
	    Short[] bytes = new Short[bytesPrim.length];
	    int i = 0;
	    for (short b : bytesPrim) bytes[i++] = b; // Autoboxing  
	  
	    return bytes;  
	}  
	
	/**
     * 反转义 功能
     * @param srcByte
     * @return
     */
    public Short[] resumeCharacterByte(Short [] srcByte) {
    	// Null is returned unchanged. Otherwise 0x7D 0x02 becomes 0x7E and 0x7D 0x01 becomes 0x7D,
    	// so [7D,02,05,7D,01] becomes [7E,05,7D].
    	if(srcByte!=null){
    		List<Short> resultByteList= new ArrayList<Short>();
    		int i=0;
    		while(i<srcByte.length){
    			// The bounds check keeps a trailing lone 0x7D, or a 0x7D followed by any other
    			// value, as an ordinary byte instead of reading past the end.
    			if(srcByte[i]==0x7D&&(i+1)<srcByte.length){
        			if(srcByte[i+1]==0x02){
    					resultByteList.add(flagByte);
    					i+=2;
    				}else if(srcByte[i+1]==0x01){
    					resultByteList.add(escapeByte);
    					i+=2;
    				}else{
    					resultByteList.add(srcByte[i]);
    					i++;
    				}
        		}else {
        			resultByteList.add(srcByte[i]);
        			i++;
    			}
    	    		
    		}
    		Short[] returnByte=new Short[resultByteList.size()];
    		srcByte=resultByteList.toArray(returnByte);
    	}
	
    	return srcByte;
    }
    
    /**
     * 转义 功能
     * @param srcByte
     * @return
     */
    public Short[] replaceCharacterByte(Short [] srcByte) {
    	
    	// 0x7D is escaped in the first pass and 0x7E in the second; the other order would make the
    	// second pass re-escape the 0x7D inserted for each 0x7E. Example: [7E,7D] becomes
    	// [7E,7D,01], then [7D,02,7D,01]. Null input comes back unchanged.
    	List<Short> listByte= new ArrayList<Short>();
    	if(srcByte!=null){
    		for(Short tmpByte:srcByte){
    			if(tmpByte==escapeByte){
    				listByte.add(tmpByte);
    				listByte.add(escapeOne);
    			}else {
    				listByte.add(tmpByte);
    			}
    		}
    		
    		List<Short> returnListByte= new ArrayList<Short>();
    		Short[] replaceByte=new Short[listByte.size()];
    		replaceByte=listByte.toArray(replaceByte);
    		
    		for(Short tmpByte:replaceByte){
    			if(tmpByte==flagByte){
    				returnListByte.add(escapeByte);
    				returnListByte.add(escapeTwo);
    			}else {
    				returnListByte.add(tmpByte);
    			}
    		}
    		Short[] returnByte=new Short[returnListByte.size()];
    		srcByte=returnListByte.toArray(returnByte);
    	}
    	return srcByte;
    }
    
    /**
     * 加头部  和尾部  功能
     * @param srcByte
     * @return
     */
    public Short[] addHeadAndFoot2Byte(Short [] srcByte) {
    	if(srcByte!=null){
    		List<Short> resultByteList= new ArrayList<Short>();
    		// An empty array yields just [7E,7E].
    		resultByteList.add(flagByte);
    		for(Short tmpByte:srcByte){
    			resultByteList.add(tmpByte);
    		}
    		resultByteList.add(flagByte);
    		
    		Short[] returnByte=new Short[resultByteList.size()];
    		srcByte=resultByteList.toArray(returnByte);
    	}
    	
    	return srcByte;
    }
    /**
     * 去头部 和尾部  功能
     * @param srcByte
     * @return
     */
    public static Short[] removeHeadAndFoot2Byte(Short [] srcByte) {
    	if(srcByte!=null){
    		List<Short> resultByteList= new ArrayList<Short>();
    		// Drops the first and last elements without checking that they are flags. Arrays of
    		// length 0 or 1 give an empty array, and [7E,01,7E] gives [01].
    		for(int i=1;i<srcByte.length-1;i++){
    			resultByteList.add(srcByte[i]);
    		}
    		
    		Short[] returnByte=new Short[resultByteList.size()];
    		srcByte=resultByteList.toArray(returnByte);
    	}
    	
    	return srcByte;
    }
        /**
	  * 获取有效字节数组
	  */
	 public ReceiBytesVo getOutBusinessByte(CopyOnWriteArrayList<Short> listBytes){
		 if(listBytes!=null){
			 int allLen=listBytes.size();
			 CopyOnWriteArrayList<Short> resultByteList= new CopyOnWriteArrayList<Short>();
			 CopyOnWriteArrayList<Short> leftByteList= new CopyOnWriteArrayList<Short>();
			 boolean isStart=false;
			 boolean isSuccess=false;
			 int startindex = 0;
			 // Scanning starts at index 0 only when the list opens with 0x7E followed by a byte
			 // other than 0x7E or 0x54. Otherwise it starts at the second flag of the first
			 // adjacent 0x7E 0x7E pair, or stays at 0 if there is no such pair.
			 if(!( allLen > 1
					 &&listBytes.get(0)==flagByte
					 &&listBytes.get(1)!=flagByte
					 &&listBytes.get(1)!=removeByte
					 )){
			 // 需要 找到  两个7E  后 来判断是否是 有效  7E  !!!
				 for(int i=0;i<allLen-1;i++){
					 if(listBytes.get(i)==flagByte
							 &&listBytes.get(i+1)==flagByte
							 ){
						 startindex= i+1;
						 break;
					 }
				 }
			 }
			 
			 //!!! 先循环 找出 结束时候的 index
			 int lastEndByteIndex=startindex;
			 LogUtil.e("startindex===="+startindex);
			 // 开始找7E !!!!
			 for(int i=startindex;i<allLen;i++){
				 
				 // The first flag opens a frame and the next one closes it, and both flags are
				 // kept. Example: [7E,7E,01,02,7E,05] starts at 1, yields [7E,01,02,7E] and leaves
				 // [05].
				 if(listBytes.get(i)==flagByte){
					 if(isStart){
						 resultByteList.add(listBytes.get(i));
						 lastEndByteIndex=i+1;
						 isSuccess=true;
						 break;
					 }
					 isStart=true;
					 resultByteList.add(listBytes.get(i));
				 }else if(isStart){
					 resultByteList.add(listBytes.get(i));
				 }
			 }
			 
			 // 获取 剩余字节数组
			 if(lastEndByteIndex<allLen){
				leftByteList.addAll(listBytes.subList(lastEndByteIndex,allLen));
			 }
			 
			 ReceiBytesVo receiBytesVo=new ReceiBytesVo();
			 receiBytesVo.setSucess(isSuccess);
			 // 从头开始 解析 !
			 if(!isSuccess){
				 // Without a closing flag, the input list object itself becomes the leftover.
				 // posByte still holds whatever was gathered after an opening flag.
				 leftByteList=listBytes;
			 }
			 receiBytesVo.setListBytes(leftByteList);
			 
			 Short[] returnByte=new Short[resultByteList.size()];
			 returnByte=resultByteList.toArray(returnByte);
			 receiBytesVo.setPosByte(returnByte);
			 return receiBytesVo;
		 }
		 
		 
		 // Null input gives null, not a result object.
		 return null;
	 }
    
}
