/*
 * Groups notification items under one report date, and bases equality and hashing on that date
 * alone. Two groups with the same date are therefore equal whatever items they hold, which lets
 * hash sets and list lookups such as indexOf find a group by its date.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Title: X2NotifiyMsgGroupVo
 * </p>
 *
 */
public class X2NotifiyMsgGroupVo {
	private String reportdate;

	/**
	 * Starts as an empty list, so items can be added right after construction.
	 */
	private List<X2NotifiyMsgItemVo> listX2NotifiyMsgItemVo = new ArrayList<X2NotifiyMsgItemVo>();

	public String getReportdate() {
		return reportdate == null ? "" : reportdate;
	}

	public void setReportdate(String reportdate) {
		this.reportdate = reportdate;
	}

	/**
	 * If the list was set to null, each call returns a new empty list, and items added to that
	 * list are not kept in the group.
	 */
	public List<X2NotifiyMsgItemVo> getListX2NotifiyMsgItemVo() {
		return listX2NotifiyMsgItemVo == null ? new ArrayList<X2NotifiyMsgItemVo>()
				: listX2NotifiyMsgItemVo;
	}

	public void setListX2NotifiyMsgItemVo(
			List<X2NotifiyMsgItemVo> listX2NotifiyMsgItemVo) {
		this.listX2NotifiyMsgItemVo = listX2NotifiyMsgItemVo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only reportdate enters the hash, which matches equals; a null date hashes to 31 * 1 + 0
		// = 31.
		result = prime * result
				+ ((reportdate == null) ? 0 : reportdate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		X2NotifiyMsgGroupVo other = (X2NotifiyMsgGroupVo) obj;
		if (reportdate == null) {
			if (other.reportdate != null)
				return false;
		} else if (!reportdate.equals(other.reportdate))
			return false;
		return true;
	}

}
