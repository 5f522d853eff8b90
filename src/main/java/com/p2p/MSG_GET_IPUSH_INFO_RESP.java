/*
 * Reads the flag and the result from the first two bytes of a reply of at least 104 bytes; shorter
 * replies keep 0 and 1.
 */
package com.p2p;

public class MSG_GET_IPUSH_INFO_RESP
{
	byte bEnable;//推送是否开启 0==关闭 1==开启
	byte nResult;//结果
	public static final int MY_LEN = 104;
	public MSG_GET_IPUSH_INFO_RESP(byte [] b){
		bEnable = 0;
		nResult = 1;
		if(b.length >= MY_LEN){
			bEnable = b[0];//是否开启
			nResult = b[1];//结果
		}
	}
	public int get_bEnable(){
		// Masking with 0xff gives the byte unsigned, so a stored -1 comes back as 255.
		return bEnable & 0xff;
	}
	public int get_nResult(){
		return nResult & 0xff;
	}
}
