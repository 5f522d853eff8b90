/*
 * Holds a growable buffer of byte values widened into shorts, alongside a separate length counter.
 * The add methods append input by allocating a new array and copying both parts, then set len to
 * the new total. The plain setters replace the buffer without touching len.
 */
package com.torretix.main.tlv;

public class ByteOperatorVo extends BasetlvVo{
	
	private short[] byteData =new short[0];
	private int len=0;
	public ByteOperatorVo() {
		super();
	}
	public ByteOperatorVo(int resultCode) {
		super();
		setResultCode(resultCode);
	}
	public short[] getByteData() {
		return byteData;
	}
	public void setByteData(short[] byteData) {
		this.byteData = byteData;
	}
	/**
	 * Each byte is sign-extended, so byte -1 is stored as -1, not 255; null or empty input yields
	 * an empty array.
	 */
	public void setByteData(byte[] byteData) {
		if(byteData!=null && byteData.length>0){
			short[] byteDataV=new short[byteData.length];
			for (int i = 0; i < byteData.length; i++) {
				byteDataV[i]=(short)byteData[i];
			}
			this.byteData = byteDataV;
		}else{
			this.byteData = new short[0];
		}
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	
	/**
	 * Appending 2 values to 3 existing ones gives a 5-element array and len 5; when the buffer is
	 * empty, the caller's array is kept as is, not copied.
	 */
	public void addArrayBytes(short[] byteData){
		if(byteData!=null && byteData.length!=0){
			if(this.byteData!=null && this.byteData.length!=0){
				//数据合并
				short[] datas=new short[this.byteData.length+byteData.length];
				System.arraycopy(this.byteData, 0, datas, 0, this.byteData.length);
				System.arraycopy(byteData, 0, datas, this.byteData.length, byteData.length);
				
				setByteData(datas);
			}else{
				this.byteData=byteData;
			}
			setLen(this.byteData.length);
		}
	}
	public void addArrayBytes(byte[] byteData){
		if(byteData!=null && byteData.length!=0){
			if(this.byteData!=null && this.byteData.length!=0){
				//数据合并			
				short[] byteDataV=new short[byteData.length];
				for (int i = 0; i < byteData.length; i++) {
					byteDataV[i]=(short)byteData[i];
				}			
				short[] datas=new short[this.byteData.length+byteDataV.length];
				System.arraycopy(this.byteData, 0, datas, 0, this.byteData.length);
				System.arraycopy(byteDataV, 0, datas, this.byteData.length, byteDataV.length);
				
				setByteData(datas);
			}else{				
				short[] byteDataV=new short[byteData.length];
				for (int i = 0; i < byteData.length; i++) {
					byteDataV[i]=(short)byteData[i];
				}
				this.byteData=byteDataV;
			}
			setLen(this.byteData.length);
		}
	}
}
