/*
 * Maps one ORMLite table row with four plain string columns keyed by the string codeIndexId.
 * ORMLite builds instances through the empty public constructor and fills the annotated fields.
 * The class is Serializable, so a whole row can go through Java serialization.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AcCodeLiberay implements Serializable{
	private static final long serialVersionUID = -1318427340170333316L;

	public AcCodeLiberay() {

	}
	@DatabaseField
	private String deviceType;
	@DatabaseField
	private String productor;
	@DatabaseField
	private String codeId;
	@DatabaseField
	private String codeLibery;
	/**
	 * DAO queryForId, update and deleteById go by this value.
	 */
	@DatabaseField(id = true)
	private String codeIndexId;

	public String getProductor() {
		return productor;
	}

	public void setProductor(String productor) {
		this.productor = productor;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getCodeLibery() {
		return codeLibery;
	}

	public void setCodeLibery(String codeLibery) {
		this.codeLibery = codeLibery;
	}

	public String getCodeIndexId() {
		return codeIndexId;
	}

	public void setCodeIndexId(String codeIndexId) {
		this.codeIndexId = codeIndexId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


}
