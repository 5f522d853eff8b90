/*
 * A Parcelable list item holding key text, value, type, an extra message and sort letters as
 * strings. The Parcel constructor reads the five strings in the same order that writeToParcel
 * writes them. The getters for keyText, value and vtype return "" in place of null; othermsg and
 * sortLetters come back as stored.
 */
package com.torretix.main.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseVo implements Parcelable {
	/** 列表项的key值 **/
	private String keyText;
	/** 列表项的value值 **/
	private String value;

	private String vtype;

	private String othermsg;

	private String sortLetters; // 显示数据拼音的首字母

	public BaseVo() {
		super();
	}

	/**
	 * Passes "" as vtype, while the no-argument constructor leaves it null; getVtype() returns ""
	 * for both.
	 */
	public BaseVo(String keyText, String value) {
		this(keyText, value, "");
	}

	public BaseVo(String keyText, String value, String vtype) {
		super();
		this.keyText = keyText;
		this.value = value;
		this.vtype = vtype;
	}

	/**
	 * Read order must match writeToParcel exactly; a field added to one method but not the other
	 * shifts every later string.
	 */
	public BaseVo(Parcel in) {
		keyText = in.readString();
		value = in.readString();
		vtype = in.readString();
		othermsg = in.readString();
		sortLetters = in.readString();
	}

	/**
	 * @return value
	 */
	public String getValue() {
		return (this.value == null ? "" : this.value);
	}

	/**
	 * @param value
	 *            要设置的 value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return keyText
	 */
	public String getKeyText() {
		return (this.keyText == null ? "" : this.keyText);
	}

	/**
	 * @param keyText
	 *            要设置的 keyText
	 */
	public void setKeyText(String keyText) {
		this.keyText = keyText;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * @return vtype
	 */
	public String getVtype() {
		return (this.vtype == null ? "" : this.vtype);
	}

	/**
	 * @param vtype
	 *            要设置的 vtype
	 */
	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	/**
	 * @return othermsg
	 */
	public String getOthermsg() {
		return othermsg;
	}

	/**
	 * @param othermsg
	 *            要设置的 othermsg
	 */
	public void setOthermsg(String othermsg) {
		this.othermsg = othermsg;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so a null shows as "null" here even where its getter would return
		// "".
		return "BaseVo{" + "keyText='" + keyText + '\'' + ", value='" + value + '\'' + ", vtype='" + vtype + '\'' + ", othermsg='" + othermsg + '\''
				+ ", sortLetters='" + sortLetters + '\'' + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(keyText);
		dest.writeString(value);
		dest.writeString(vtype);
		dest.writeString(othermsg);
		dest.writeString(sortLetters);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public BaseVo createFromParcel(Parcel in) {
			return new BaseVo(in);
		}

		@Override
		public BaseVo[] newArray(int size) {
			return new BaseVo[size];
		}
	};
}
