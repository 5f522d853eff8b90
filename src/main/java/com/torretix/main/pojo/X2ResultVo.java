/*
 * Holds one result: a result code, three timestamp strings, an app version object and lists of
 * remote-ip, remote, scene, share, appliance-status, not-ready-appliance and room items. Setters
 * store what they are given. Getters give back an empty string or empty list in place of null, so
 * callers can read and iterate without null checks. The one exception is appversion, which is
 * returned as stored.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

public class X2ResultVo {

	private int resultCode;
	private String lastupdatetime;
	private String lastsyntime;
	private String serverlastupdatetime;
	private List<X2RemoteIpVo> iremotesip = null;// 红外转发器 ID
	private List<X2RemoteVo> remote = null;// 详细类容
	private List<X2SceneVo> scene = null;
	private List<X2SharesVo> shares = null;
	private List<X2AppliancestatusVo> appliancestatus = null;//电器状态列表
	private AppversionVo appversion;
	private List<X2NotreadyapplianceVo> notreadyappliance;

    private List<X2RoomVo > rooms = null;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getLastupdatetime() {
		// A null value reads as the empty string. The lastsyntime and serverlastupdatetime getters
		// follow the same rule.
		return lastupdatetime==null?"":lastupdatetime;
	}

	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}

	

	public List<X2RemoteIpVo> getIremotesip() {
		// When the field is unset, each call builds a new empty list that is not stored, so
		// anything added to it is lost. Call the setter first if the list must be changed in
		// place. The scene, remote, shares, appliancestatus and notreadyappliance getters behave
		// the same way.
		return iremotesip==null?new ArrayList<X2RemoteIpVo>():iremotesip;
	}

	public void setIremotesip(List<X2RemoteIpVo> iremotesip) {
		this.iremotesip = iremotesip;
	}

	public List<X2RemoteVo> getRemote() {
		return remote==null?new ArrayList<X2RemoteVo>():remote;
	}

	public void setRemote(List<X2RemoteVo> remote) {
		this.remote = remote;
	}

	public List<X2SceneVo> getScene() {
		return scene==null?new ArrayList<X2SceneVo>():scene;
	}

	public void setScene(List<X2SceneVo> scene) {
		this.scene = scene;
	}
	
	public List<X2SharesVo> getShares() {
		return shares==null?new ArrayList<X2SharesVo>():shares;
	}

	public void setShares(List<X2SharesVo> shares) {
		this.shares = shares;
	}

	public List<X2AppliancestatusVo> getAppliancestatus() {
		return appliancestatus==null?new ArrayList<X2AppliancestatusVo>():appliancestatus;
	}

	public void setAppliancestatus(List<X2AppliancestatusVo> appliancestatus) {
		this.appliancestatus = appliancestatus;
	}

	public String getLastsyntime() {
		return lastsyntime==null?"":lastsyntime;
	}

	public void setLastsyntime(String lastsyntime) {
		this.lastsyntime = lastsyntime;
	}

	public String getServerlastupdatetime() {
		return serverlastupdatetime==null?"":serverlastupdatetime;
	}

	public void setServerlastupdatetime(String serverlastupdatetime) {
		this.serverlastupdatetime = serverlastupdatetime;
	}

	public AppversionVo getAppversion() {
		// This can return null, because unlike the string and list getters it has no default.
		return appversion;
	}

	public void setAppversion(AppversionVo appversion) {
		this.appversion = appversion;
	}

	public List<X2NotreadyapplianceVo> getNotreadyappliance() {
		return notreadyappliance==null?new ArrayList<X2NotreadyapplianceVo>():notreadyappliance;
	}
	
	/**
	 * Joins the names of the not-ready appliances with commas and no trailing separator. For
	 * example, names A, B and C give "A,B,C", and an unset or empty list gives "". A null name is
	 * appended as the text "null".
	 */
	public String getNotreadyapplianceStr() {
		StringBuffer stringBuffer = new StringBuffer();
		if(getNotreadyappliance().size() > 0){
			for(int i = 0; i < getNotreadyappliance().size(); i++){
				X2NotreadyapplianceVo tmpX2NotreadyapplianceVo = getNotreadyappliance().get(i);
				// Only the last element is written without a comma after it.
				if(i == (getNotreadyappliance().size()-1)){
					stringBuffer.append(tmpX2NotreadyapplianceVo.getName());
				}else{
					stringBuffer.append(tmpX2NotreadyapplianceVo.getName()).append(",");
				}
			}
		}
		return stringBuffer.toString();
	}

	public void setNotreadyappliance(List<X2NotreadyapplianceVo> notreadyappliance) {
		this.notreadyappliance = notreadyappliance;
	}

    public List<X2RoomVo> getRooms() {
        // Unlike the other list getters, this one keeps the list it creates. Later calls therefore
        // return the same instance, and additions to it persist.
        if(rooms==null)
        {
            rooms = new ArrayList<X2RoomVo>();
        }
        return rooms;
    }

    public void setRooms(List<X2RoomVo> rooms) {
        this.rooms = rooms;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset values show as null rather than the getter defaults. The
        // rooms list is not part of this text.
        return "X2ResultVo{" +
                "resultCode=" + resultCode +
                ", lastupdatetime='" + lastupdatetime + '\'' +
                ", lastsyntime='" + lastsyntime + '\'' +
                ", serverlastupdatetime='" + serverlastupdatetime + '\'' +
                ", iremotesip=" + iremotesip +
                ", remote=" + remote +
                ", scene=" + scene +
                ", shares=" + shares +
                ", appliancestatus=" + appliancestatus +
                ", appversion=" + appversion +
                ", notreadyappliance=" + notreadyappliance +
                '}';
    }
}
