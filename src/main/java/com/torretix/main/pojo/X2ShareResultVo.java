/*
 * Carries a result code, a share id and a list of share request items.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

public class X2ShareResultVo {
	private int resultCode;
	/**
	 * This is a primitive int, so it reads 0 when never set.
	 */
	private int shareid;
	private List<X2ShareRequestVo> sharerequest = null;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public List<X2ShareRequestVo> getSharerequest() {
		// An unset list reads as a new empty list that is not stored, so additions to it are
		// dropped.
		return sharerequest==null?new ArrayList<X2ShareRequestVo>():sharerequest;
	}

	public void setSharerequest(List<X2ShareRequestVo> sharerequest) {
		this.sharerequest = sharerequest;
	}

	public int getShareid() {
		return shareid;
	}

	public void setShareid(int shareid) {
		this.shareid = shareid;
	}

	@Override
	public String toString() {
		return "X2ShareResultVo [resultCode=" + resultCode + ", shareid="
				+ shareid + ", sharerequest=" + sharerequest + "]";
	}
	
	
}
